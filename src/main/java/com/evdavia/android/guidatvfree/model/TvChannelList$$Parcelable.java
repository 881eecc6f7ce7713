/*
 * Parcelable wrapper for TvChannelList. It writes the list's identity, then the channel count,
 * then each channel through TvChannel$$Parcelable, passing one IdentityCollection through the
 * whole list. A channel that appears twice is written in full once and only as a number the second
 * time, and on read both positions get the same TvChannel instance.
 */
package com.evdavia.android.guidatvfree.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TvChannelList$$Parcelable
    implements Parcelable, ParcelWrapper<TvChannelList>
{

    public static final Parcelable.Creator<TvChannelList$$Parcelable> CREATOR = new Parcelable.Creator<TvChannelList$$Parcelable>() {


        @Override
        public TvChannelList$$Parcelable createFromParcel(Parcel parcel) {
            return new TvChannelList$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public TvChannelList$$Parcelable[] newArray(int size) {
            return new TvChannelList$$Parcelable[size] ;
        }

    }
    ;
    private TvChannelList tvChannelList$$0;

    public TvChannelList$$Parcelable(TvChannelList tvChannelList$$2) {
        tvChannelList$$0 = tvChannelList$$2;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(tvChannelList$$0, parcel, flags, (new IdentityCollection()));
    }

    public static void write(TvChannelList tvChannelList$$1, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(tvChannelList$$1);
        if (identity!= -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(tvChannelList$$1));
            // -1 stands for a null list, so a null list and an empty list (count 0) survive the
            // round trip as different values.
            if (tvChannelList$$1.channels == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(tvChannelList$$1.channels.size());
                Iterator<TvChannel> iter = tvChannelList$$1.channels.iterator();
                while (iter.hasNext()) {
                    // Passing the same identityMap lets repeated channels inside the list share
                    // one identity.
                    TvChannel$$Parcelable.write(iter.next(), parcel, flags, identityMap);
                }
            }
        }
    }

    public static TvChannelList read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
             return ((TvChannelList) identityMap.get(identity));
        }

        int key = identityMap.reserve();
        TvChannelList tvChannelList$$3 = new TvChannelList();
        identityMap.put(key, tvChannelList$$3);
        ArrayList<TvChannel> tvChannels$$1;
        int count$$1 = parcel.readInt();
        // Any negative count gives a null list, which matches the -1 that write emits.
        if (count$$1 < 0) {
            tvChannels$$1 = null;
        } else {
            tvChannels$$1 = new ArrayList<TvChannel>(count$$1);
            for (int i$$1 = 0; (i$$1 < count$$1); i$$1++) {
                TvChannel value$$1;
                // Each channel is read inline at its position, and reading advances the parcel by
                // that channel's fields, or only by its identity number when it is a repeat.
                value$$1 = (TvChannel) TvChannel$$Parcelable.read(parcel, identityMap);
                tvChannels$$1.add(value$$1);
            }
        }
        tvChannelList$$3.channels=(tvChannels$$1);
        identityMap.put(identity, tvChannelList$$3);
        return tvChannelList$$3;
    }

    @Override
    public TvChannelList getParcel() {
        return tvChannelList$$0;
    }

}
