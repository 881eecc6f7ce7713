/*
 * Writes a TvProgramDetail into an Android Parcel as an identity key, its description and its
 * video, and reads them back in that order. The video goes to TvReplayProgram$$Parcelable with the
 * same IdentityCollection, so a video shared elsewhere in the parcel is emitted once and
 * referenced by key afterwards. Top-level writeToParcel and CREATOR calls each begin a fresh
 * collection.
 */
package com.evdavia.android.guidatvfree.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TvProgramDetail$$Parcelable
    implements Parcelable, ParcelWrapper<com.evdavia.android.guidatvfree.model.TvProgramDetail>
{

    private com.evdavia.android.guidatvfree.model.TvProgramDetail tvProgramDetail$$0;

    public TvProgramDetail$$Parcelable(com.evdavia.android.guidatvfree.model.TvProgramDetail tvProgramDetail$$2)
    {
        tvProgramDetail$$0 = tvProgramDetail$$2;
    }

    public com.evdavia.android.guidatvfree.model.TvProgramDetail getParcel()
    {
        return tvProgramDetail$$0;
    }

    public void writeToParcel(Parcel parcel$$0, int i)
    {
        write(tvProgramDetail$$0, parcel$$0, i, new IdentityCollection());
    }

    public static void write(com.evdavia.android.guidatvfree.model.TvProgramDetail tvProgramDetail$$1, Parcel parcel$$1, int i, IdentityCollection identitycollection$$0)
    {
        // -1 marks a detail not yet written; any other key is written alone.
        int i$$0 = identitycollection$$0.getKey(tvProgramDetail$$1);
        if (i$$0 != -1)
        {
            parcel$$1.writeInt(i$$0);
        } else
        {
            parcel$$1.writeInt(identitycollection$$0.put(tvProgramDetail$$1));
            parcel$$1.writeString(tvProgramDetail$$1.description);
            // The video is written after the description, and read takes it second as well.
            com.evdavia.android.guidatvfree.model.TvReplayProgram$$Parcelable.write(tvProgramDetail$$1.video, parcel$$1, i, identitycollection$$0);
        }
    }

    /**
     * A value of 0 means there are no file descriptors in the written data.
     */
    public int describeContents()
    {
        return 0;
    }

    public static com.evdavia.android.guidatvfree.model.TvProgramDetail read(Parcel parcel$$2, IdentityCollection identitycollection$$1)
    {
        int i = parcel$$2.readInt();
        com.evdavia.android.guidatvfree.model.TvProgramDetail tvProgramDetail$$7;
        if (identitycollection$$1.containsKey(i))
        {
            // A key that is present but still reserved signals an instance loop, so reading
            // throws.
            if (identitycollection$$1.isReserved(i)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (com.evdavia.android.guidatvfree.model.TvProgramDetail)identitycollection$$1.get(i);
        }
        com.evdavia.android.guidatvfree.model.TvProgramDetail detail = new com.evdavia.android.guidatvfree.model.TvProgramDetail();
        // Registering the detail before reading the video lets nested references back to it
        // resolve.
        identitycollection$$1.put(identitycollection$$1.reserve(), detail);
        detail.description = parcel$$2.readString();
        detail.video = com.evdavia.android.guidatvfree.model.TvReplayProgram$$Parcelable.read(parcel$$2, identitycollection$$1);
        tvProgramDetail$$7 = detail;
        // The detail is also stored under the parcel's key, so later references reuse this object.
        identitycollection$$1.put(i, tvProgramDetail$$7);
        return tvProgramDetail$$7;
    }

    public static final android.os.Parcelable.Creator CREATOR = new android.os.Parcelable.Creator() {

        // Wraps the rebuilt detail; callers get the TvProgramDetail itself through getParcel.
        public com.evdavia.android.guidatvfree.model.TvProgramDetail$$Parcelable createFromParcel(Parcel parcel)
        {
            return new com.evdavia.android.guidatvfree.model.TvProgramDetail$$Parcelable(com.evdavia.android.guidatvfree.model.TvProgramDetail$$Parcelable.read(parcel, new IdentityCollection()));
        }

        // Returns an array of the given length with null entries.
        public com.evdavia.android.guidatvfree.model.TvProgramDetail$$Parcelable[] newArray(int i)
        {
            return new com.evdavia.android.guidatvfree.model.TvProgramDetail$$Parcelable[i];
        }

    }
;

}
