/*
 * Carries a TvReplayProgram through an Android Parcel by writing and reading its fields in one
 * fixed order. The static write and read methods share an IdentityCollection that maps each object
 * to an integer key. An object met a second time in the same pass is written only as its key. The
 * nested channel goes through TvChannel$$Parcelable with the same collection, so a channel shared
 * by several programs stays one instance. read must consume values in exactly the order write
 * produces them.
 */
package com.evdavia.android.guidatvfree.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TvReplayProgram$$Parcelable
    implements Parcelable, ParcelWrapper<TvReplayProgram>
{

    /**
     * The wrapped program; writeToParcel serialises it and getParcel returns it.
     */
    private TvReplayProgram tvReplayProgram$$0;

    /**
     * Android calls this to rebuild wrappers. Each createFromParcel starts a fresh
     * IdentityCollection, so instance sharing holds only within one read pass.
     */
    public static final Parcelable.Creator<TvReplayProgram$$Parcelable> CREATOR = new Parcelable.Creator<TvReplayProgram$$Parcelable>() {


        public TvReplayProgram$$Parcelable createFromParcel(Parcel parcel$$1) {
            return new TvReplayProgram$$Parcelable(read(parcel$$1, new IdentityCollection()));
        }

        public TvReplayProgram$$Parcelable[] newArray(int size) {
            return new TvReplayProgram$$Parcelable[size] ;
        }

    } ;

    public TvReplayProgram$$Parcelable(TvReplayProgram tvReplayProgram$$2) {
        tvReplayProgram$$0 = tvReplayProgram$$2;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(tvReplayProgram$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(TvReplayProgram tvReplayProgram$$1, Parcel parcel$$2, int flags$$2, IdentityCollection identityCollection$$0) {
        // getKey gives -1 when this program has not been written yet in this pass. Otherwise only
        // its key is written, so a repeated reference costs a single int.
        int identity$$0 = identityCollection$$0 .getKey(tvReplayProgram$$1);
        if (identity$$0 != -1) {
            parcel$$2 .writeInt(identity$$0);
        }
         else {
            // The program is registered before its fields are written, so a nested write that
            // reaches this same program finds its key instead of recursing.
            final int mapped$$1 = identityCollection$$0 .put(tvReplayProgram$$1);
            parcel$$2 .writeInt(mapped$$1);
            TvChannel$$Parcelable.write(tvReplayProgram$$1 .channel, parcel$$2, flags$$2, identityCollection$$0);
            parcel$$2 .writeString(tvReplayProgram$$1 .description);
            parcel$$2 .writeString(tvReplayProgram$$1 .title);
            parcel$$2 .writeString(tvReplayProgram$$1 .url);
            // The Date goes through Java serialization and read casts it back to Date.
            parcel$$2 .writeSerializable(tvReplayProgram$$1 .onairDatetime);
            parcel$$2 .writeString(tvReplayProgram$$1 .duration);
            parcel$$2 .writeString(tvReplayProgram$$1 .programmaName);
            parcel$$2 .writeString(tvReplayProgram$$1 .formattedDate);
            parcel$$2 .writeString(tvReplayProgram$$1 .imageURL);
            parcel$$2 .writeString(tvReplayProgram$$1 .startTime);
            parcel$$2 .writeString(tvReplayProgram$$1 .id);
            // The boolean is stored as the int 1 or 0 and read back as readInt() == 1.
            parcel$$2 .writeInt(tvReplayProgram$$1 .openExternally ? 1 : 0);
            parcel$$2 .writeString(tvReplayProgram$$1 .thumbURL);
        }
    }

    public TvReplayProgram getParcel() {
        return tvReplayProgram$$0;
    }

    public static TvReplayProgram read(Parcel parcel$$3, IdentityCollection identityCollection$$1) {
        // The first int is always the identity key that write emitted.
        int identity$$1 = parcel$$3 .readInt();
        // A known key means the program was already read in this pass and the same instance is
        // returned. A key that is only reserved means it is still being built, which is a loop and
        // fails.
        if (identityCollection$$1 .containsKey(identity$$1)) {
            if (identityCollection$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((TvReplayProgram) identityCollection$$1 .get(identity$$1));
        }
         else {
            // An empty program fills a fresh reserved slot before any fields are read, so nested
            // reads that point back to it resolve to this instance.
            final int reservation$$0 = identityCollection$$1 .reserve();
            final TvReplayProgram tvReplayProgram$$3 = new TvReplayProgram();
            identityCollection$$1 .put(reservation$$0, tvReplayProgram$$3);
            final TvChannel tvChannel$$0 = TvChannel$$Parcelable.read(parcel$$3, identityCollection$$1);
            tvReplayProgram$$3 .channel = tvChannel$$0;
            tvReplayProgram$$3 .description = parcel$$3 .readString();
            tvReplayProgram$$3 .title = parcel$$3 .readString();
            tvReplayProgram$$3 .url = parcel$$3 .readString();
            tvReplayProgram$$3 .onairDatetime = ((Date) parcel$$3 .readSerializable());
            tvReplayProgram$$3 .duration = parcel$$3 .readString();
            tvReplayProgram$$3 .programmaName = parcel$$3 .readString();
            tvReplayProgram$$3 .formattedDate = parcel$$3 .readString();
            tvReplayProgram$$3 .imageURL = parcel$$3 .readString();
            tvReplayProgram$$3 .startTime = parcel$$3 .readString();
            tvReplayProgram$$3 .id = parcel$$3 .readString();
            tvReplayProgram$$3 .openExternally = parcel$$3 .readInt() == 1;
            tvReplayProgram$$3 .thumbURL = parcel$$3 .readString();
            // The instance is also stored under the writer's key, so later references carrying
            // that key return this same object.
            identityCollection$$1 .put(identity$$1, tvReplayProgram$$3);
            return tvReplayProgram$$3;
        }
    }

}
