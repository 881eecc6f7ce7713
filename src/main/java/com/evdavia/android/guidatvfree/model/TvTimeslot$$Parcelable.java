/*
 * Carries a TvTimeslot through an Android Parcel as an identity key followed by its four strings.
 * write and read share one IdentityCollection per pass, so a timeslot referenced twice is written
 * once and read back as a single instance. read takes name, from, id and to in the same order
 * write puts them.
 */
package com.evdavia.android.guidatvfree.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TvTimeslot$$Parcelable
    implements Parcelable, ParcelWrapper<TvTimeslot>
{

    private TvTimeslot tvTimeslot$$0;

    /**
     * Each createFromParcel uses a new IdentityCollection, so keys from one parcel never resolve
     * against another.
     */
    public static final Parcelable.Creator<TvTimeslot$$Parcelable> CREATOR = new Parcelable.Creator<TvTimeslot$$Parcelable>() {


        public TvTimeslot$$Parcelable createFromParcel(Parcel parcel$$1) {
            return new TvTimeslot$$Parcelable(read(parcel$$1, new IdentityCollection()));
        }

        public TvTimeslot$$Parcelable[] newArray(int size) {
            return new TvTimeslot$$Parcelable[size] ;
        }

    } ;

    public TvTimeslot$$Parcelable(TvTimeslot tvTimeslot$$2) {
        tvTimeslot$$0 = tvTimeslot$$2;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(tvTimeslot$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(TvTimeslot tvTimeslot$$1, Parcel parcel$$2, int flags$$2, IdentityCollection identityCollection$$0) {
        // A value of -1 means the timeslot is new in this pass. A known key is written alone and
        // no fields follow it.
        int identity$$0 = identityCollection$$0 .getKey(tvTimeslot$$1);
        if (identity$$0 != -1) {
            parcel$$2 .writeInt(identity$$0);
        }
         else {
            // The key written here is the one read later stores the rebuilt instance under.
            final int mapped$$1 = identityCollection$$0 .put(tvTimeslot$$1);
            parcel$$2 .writeInt(mapped$$1);
            parcel$$2 .writeString(tvTimeslot$$1 .name);
            parcel$$2 .writeString(tvTimeslot$$1 .from);
            parcel$$2 .writeString(tvTimeslot$$1 .id);
            parcel$$2 .writeString(tvTimeslot$$1 .to);
        }
    }

    public TvTimeslot getParcel() {
        return tvTimeslot$$0;
    }

    public static TvTimeslot read(Parcel parcel$$3, IdentityCollection identityCollection$$1) {
        int identity$$1 = parcel$$3 .readInt();
        // A reserved but unfilled key means a reference back to a timeslot still being built,
        // which cannot be resolved.
        if (identityCollection$$1 .containsKey(identity$$1)) {
            if (identityCollection$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((TvTimeslot) identityCollection$$1 .get(identity$$1));
        }
         else {
            // The empty object is placed in a reserved slot before its fields are read.
            final int reservation$$0 = identityCollection$$1 .reserve();
            final TvTimeslot tvTimeslot$$3 = new TvTimeslot();
            identityCollection$$1 .put(reservation$$0, tvTimeslot$$3);
            tvTimeslot$$3 .name = parcel$$3 .readString();
            tvTimeslot$$3 .from = parcel$$3 .readString();
            tvTimeslot$$3 .id = parcel$$3 .readString();
            tvTimeslot$$3 .to = parcel$$3 .readString();
            // Storing it under the written key lets later repeats of that key return this
            // instance.
            identityCollection$$1 .put(identity$$1, tvTimeslot$$3);
            return tvTimeslot$$3;
        }
    }

}
