/*
 * Writes a TvProgramEpisode into an Android Parcel and reads it back, field by field, in one
 * shared order. That order is: key, date, hasVideo and saved as ints, formattedDate, channelHeader
 * as an int, name, channel, startTime, detail, then id, endTime and source. Channel and detail go
 * to TvChannel$$Parcelable and TvProgramDetail$$Parcelable with the same IdentityCollection, so a
 * channel reached from several episodes in one parcel is written once and rebuilt as one shared
 * instance. Each top-level writeToParcel or createFromParcel call starts a new collection.
 */
package com.evdavia.android.guidatvfree.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TvProgramEpisode$$Parcelable
    implements Parcelable, ParcelWrapper<com.evdavia.android.guidatvfree.model.TvProgramEpisode>
{

    private com.evdavia.android.guidatvfree.model.TvProgramEpisode tvProgramEpisode$$0;

    public TvProgramEpisode$$Parcelable(com.evdavia.android.guidatvfree.model.TvProgramEpisode tvProgramEpisode$$2)
    {
        tvProgramEpisode$$0 = tvProgramEpisode$$2;
    }

    public com.evdavia.android.guidatvfree.model.TvProgramEpisode getParcel()
    {
        return tvProgramEpisode$$0;
    }

    public void writeToParcel(Parcel parcel$$0, int i)
    {
        write(tvProgramEpisode$$0, parcel$$0, i, new IdentityCollection());
    }

    public static void write(com.evdavia.android.guidatvfree.model.TvProgramEpisode tvProgramEpisode$$1, Parcel parcel$$1, int i, IdentityCollection identitycollection$$0)
    {
        // getKey returns -1 for an episode not yet in this parcel; otherwise only its key is
        // written.
        int i$$0 = identitycollection$$0.getKey(tvProgramEpisode$$1);
        if (i$$0 != -1)
        {
            parcel$$1.writeInt(i$$0);
        } else
        {
            parcel$$1.writeInt(identitycollection$$0.put(tvProgramEpisode$$1));
            parcel$$1.writeString(tvProgramEpisode$$1.date);
            // Booleans are written as 1 or 0, and read maps only 1 back to true.
            if (tvProgramEpisode$$1.hasVideo)
            {
                parcel$$1.writeInt(1);
            } else
            {
                parcel$$1.writeInt(0);
            }
            if (tvProgramEpisode$$1.saved)
            {
                parcel$$1.writeInt(1);
            } else
            {
                parcel$$1.writeInt(0);
            }
            parcel$$1.writeString(tvProgramEpisode$$1.formattedDate);
            if (tvProgramEpisode$$1.channelHeader)
            {
                parcel$$1.writeInt(1);
            } else
            {
                parcel$$1.writeInt(0);
            }
            parcel$$1.writeString(tvProgramEpisode$$1.name);
            // The channel sits between name and startTime; write and read must keep it there, or
            // every later field shifts.
            com.evdavia.android.guidatvfree.model.TvChannel$$Parcelable.write(tvProgramEpisode$$1.channel, parcel$$1, i, identitycollection$$0);
            parcel$$1.writeString(tvProgramEpisode$$1.startTime);
            // The detail, with its video, is written inline before id, endTime and source.
            com.evdavia.android.guidatvfree.model.TvProgramDetail$$Parcelable.write(tvProgramEpisode$$1.detail, parcel$$1, i, identitycollection$$0);
            parcel$$1.writeString(tvProgramEpisode$$1.id);
            parcel$$1.writeString(tvProgramEpisode$$1.endTime);
            parcel$$1.writeString(tvProgramEpisode$$1.source);
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public static com.evdavia.android.guidatvfree.model.TvProgramEpisode read(Parcel parcel$$2, IdentityCollection identitycollection$$1)
    {
        int i = parcel$$2.readInt();
        com.evdavia.android.guidatvfree.model.TvProgramEpisode tvProgramEpisode$$7;
        if (identitycollection$$1.containsKey(i))
        {
            // A known key that is still reserved marks an object referenced during its own
            // construction, so reading throws.
            if (identitycollection$$1.isReserved(i)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (com.evdavia.android.guidatvfree.model.TvProgramEpisode)identitycollection$$1.get(i);
        }
        com.evdavia.android.guidatvfree.model.TvProgramEpisode episode = new com.evdavia.android.guidatvfree.model.TvProgramEpisode();
        // The episode is registered before the channel and detail are read, so back-references
        // within them can resolve.
        identitycollection$$1.put(identitycollection$$1.reserve(), episode);
        episode.date = parcel$$2.readString();
        boolean flag;
        boolean flag1;
        boolean flag2;
        if (parcel$$2.readInt() == 1)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        episode.hasVideo = flag;
        if (parcel$$2.readInt() == 1)
        {
            flag1 = true;
        } else
        {
            flag1 = false;
        }
        episode.saved = flag1;
        episode.formattedDate = parcel$$2.readString();
        if (parcel$$2.readInt() == 1)
        {
            flag2 = true;
        } else
        {
            flag2 = false;
        }
        episode.channelHeader = flag2;
        episode.name = parcel$$2.readString();
        // Sharing the collection means an earlier channel key returns the instance already built.
        episode.channel = com.evdavia.android.guidatvfree.model.TvChannel$$Parcelable.read(parcel$$2, identitycollection$$1);
        episode.startTime = parcel$$2.readString();
        episode.detail = com.evdavia.android.guidatvfree.model.TvProgramDetail$$Parcelable.read(parcel$$2, identitycollection$$1);
        episode.id = parcel$$2.readString();
        episode.endTime = parcel$$2.readString();
        episode.source = parcel$$2.readString();
        tvProgramEpisode$$7 = episode;
        // The episode is also stored under the key from the parcel, so later references with that
        // key reuse it.
        identitycollection$$1.put(i, tvProgramEpisode$$7);
        return tvProgramEpisode$$7;
    }

    /**
     * The static CREATOR lets Android rebuild the wrapper from a parcel; getParcel then gives the
     * episode.
     */
    public static final android.os.Parcelable.Creator CREATOR = new android.os.Parcelable.Creator() {

        public com.evdavia.android.guidatvfree.model.TvProgramEpisode$$Parcelable createFromParcel(Parcel parcel)
        {
            return new com.evdavia.android.guidatvfree.model.TvProgramEpisode$$Parcelable(com.evdavia.android.guidatvfree.model.TvProgramEpisode$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public com.evdavia.android.guidatvfree.model.TvProgramEpisode$$Parcelable[] newArray(int i)
        {
            // Returns an array of the given length with all entries null.
            return new com.evdavia.android.guidatvfree.model.TvProgramEpisode$$Parcelable[i];
        }

    }
;

}
