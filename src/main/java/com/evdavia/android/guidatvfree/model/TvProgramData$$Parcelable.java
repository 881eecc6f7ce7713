/*
 * Writes a TvProgramData into an Android Parcel and reads it back. The sequence is an identity
 * key, the name, then the latestVideos list as a count followed by each entry through
 * TvReplayProgram$$Parcelable. One IdentityCollection is passed through every nested call, so a
 * replay video already written in this parcel is sent again only as its key, and read returns the
 * same instance for it. writeToParcel and CREATOR each start a new collection.
 */
package com.evdavia.android.guidatvfree.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TvProgramData$$Parcelable
    implements Parcelable, ParcelWrapper<com.evdavia.android.guidatvfree.model.TvProgramData>
{

    private com.evdavia.android.guidatvfree.model.TvProgramData tvProgramData$$0;

    public TvProgramData$$Parcelable(com.evdavia.android.guidatvfree.model.TvProgramData tvProgramData$$2)
    {
        tvProgramData$$0 = tvProgramData$$2;
    }

    public com.evdavia.android.guidatvfree.model.TvProgramData getParcel()
    {
        return tvProgramData$$0;
    }

    public void writeToParcel(Parcel parcel$$0, int i)
    {
        write(tvProgramData$$0, parcel$$0, i, new IdentityCollection());
    }

    public static void write(com.evdavia.android.guidatvfree.model.TvProgramData tvProgramData$$1, Parcel parcel$$1, int i, IdentityCollection identitycollection$$0)
    {
        // A key other than -1 means this object was already written, so only the key is emitted.
        int i$$0 = identitycollection$$0.getKey(tvProgramData$$1);
        if (i$$0 != -1)
        {
            parcel$$1.writeInt(i$$0);
        } else
        {
            parcel$$1.writeInt(identitycollection$$0.put(tvProgramData$$1));
            parcel$$1.writeString(tvProgramData$$1.name);
            // null is written as -1 and an empty list as 0, so read can tell them apart and
            // restore either null or an empty ArrayList.
            if (tvProgramData$$1.latestVideos == null)
            {
                parcel$$1.writeInt(-1);
            } else
            {
                parcel$$1.writeInt(tvProgramData$$1.latestVideos.size());
                Iterator<com.evdavia.android.guidatvfree.model.TvReplayProgram> iterator = tvProgramData$$1.latestVideos.iterator();
                while (iterator.hasNext()) 
                {
                    // Each video goes through the same collection, so a replay object listed twice
                    // is written in full only once.
                    com.evdavia.android.guidatvfree.model.TvReplayProgram$$Parcelable.write(iterator.next(), parcel$$1, i, identitycollection$$0);
                }
            }
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public static com.evdavia.android.guidatvfree.model.TvProgramData read(Parcel parcel$$2, IdentityCollection identitycollection$$1)
    {
        int i = parcel$$2.readInt();
        com.evdavia.android.guidatvfree.model.TvProgramData tvProgramData$$7;
        if (identitycollection$$1.containsKey(i))
        {
            // A key that is known but still reserved means a reference to an object still under
            // construction, so reading stops.
            if (identitycollection$$1.isReserved(i)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (com.evdavia.android.guidatvfree.model.TvProgramData)identitycollection$$1.get(i);
        }
        com.evdavia.android.guidatvfree.model.TvProgramData data = new com.evdavia.android.guidatvfree.model.TvProgramData();
        // The data object is registered before the list is read, so nested back-references can
        // find it.
        identitycollection$$1.put(identitycollection$$1.reserve(), data);
        data.name = parcel$$2.readString();
        int i$$1 = parcel$$2.readInt();
        ArrayList<com.evdavia.android.guidatvfree.model.TvReplayProgram> list;
        // Any negative count, not only -1, gives a null list.
        if (i$$1 < 0)
        {
            list = null;
        } else
        {
            // The list is sized to the count read; for example, a count of 3 reads three
            // TvReplayProgram entries in order.
            list = new ArrayList<com.evdavia.android.guidatvfree.model.TvReplayProgram>(i$$1);
            for (int n = 0; n < i$$1; n++) list.add(com.evdavia.android.guidatvfree.model.TvReplayProgram$$Parcelable.read(parcel$$2, identitycollection$$1));
        }
        // When not null, the list is an ArrayList, whatever List type was written.
        data.latestVideos = list;
        tvProgramData$$7 = data;
        // The object is also stored under the key from the parcel, so later references reuse this
        // instance.
        identitycollection$$1.put(i, tvProgramData$$7);
        return tvProgramData$$7;
    }

    public static final android.os.Parcelable.Creator CREATOR = new android.os.Parcelable.Creator() {

        public com.evdavia.android.guidatvfree.model.TvProgramData$$Parcelable createFromParcel(Parcel parcel)
        {
            return new com.evdavia.android.guidatvfree.model.TvProgramData$$Parcelable(com.evdavia.android.guidatvfree.model.TvProgramData$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public com.evdavia.android.guidatvfree.model.TvProgramData$$Parcelable[] newArray(int i)
        {
            return new com.evdavia.android.guidatvfree.model.TvProgramData$$Parcelable[i];
        }

    }
;

}
