/*
 * Parcelable wrapper for TvChannel. write and read walk the same fixed order of 18 fields, with
 * booleans sent as ints and strings sent as strings. Like the other wrappers here, it uses an
 * IdentityCollection so that a channel repeated within one pass, for example in a TvChannelList,
 * is written once and read back as one shared instance.
 */
package com.evdavia.android.guidatvfree.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TvChannel$$Parcelable
    implements Parcelable, ParcelWrapper<TvChannel>
{

    /**
     * The Parcelable contract requires this static CREATOR, which rebuilds the wrapper from a
     * parcel.
     */
    public static final Parcelable.Creator<TvChannel$$Parcelable> CREATOR = new Parcelable.Creator<TvChannel$$Parcelable>() {


        @Override
        public TvChannel$$Parcelable createFromParcel(Parcel parcel) {
            return new TvChannel$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public TvChannel$$Parcelable[] newArray(int size) {
            return new TvChannel$$Parcelable[size] ;
        }

    }
    ;
    private TvChannel tvChannel$$0;

    public TvChannel$$Parcelable(TvChannel tvChannel$$2) {
        tvChannel$$0 = tvChannel$$2;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(tvChannel$$0, parcel, flags, (new IdentityCollection()));
    }

    public static void write(TvChannel tvChannel$$1, Parcel parcel, int flags, IdentityCollection identityMap) {
        // If this channel was already written in this pass, only its identity number goes out.
        int identity = identityMap.getKey(tvChannel$$1);
        if (identity!= -1) {
            parcel.writeInt(identity);
        } else {
            // Field order must match read exactly. Adding, dropping or reordering a field on one
            // side shifts every later value, so a string would be read where an int was written.
            parcel.writeInt(identityMap.put(tvChannel$$1));
            parcel.writeString(tvChannel$$1.skyNumber);
            // Each boolean becomes 1 for true and 0 for false, because the parcel is written with
            // writeInt.
            parcel.writeInt(((((tvChannel$$1.isMediasetPremium)== false)?0:1)));
            parcel.writeInt(tvChannel$$1.index);
            parcel.writeInt(((((tvChannel$$1.isSky)== false)?0:1)));
            parcel.writeString(tvChannel$$1.streamingURL);
            parcel.writeInt(((((tvChannel$$1.isRai)== false)?0:1)));
            parcel.writeString(tvChannel$$1.streamingType);
            parcel.writeInt(((((tvChannel$$1.isMediaset)== false)?0:1)));
            parcel.writeString(tvChannel$$1.vCastId);
            parcel.writeString(tvChannel$$1.lcn);
            parcel.writeString(tvChannel$$1.vCastNumber);
            parcel.writeString(tvChannel$$1.name);
            parcel.writeString(tvChannel$$1.thumbCode);
            parcel.writeInt(((((tvChannel$$1.vCastKo)== false)?0:1)));
            parcel.writeInt(((((tvChannel$$1.isDahlia)== false)?0:1)));
            parcel.writeString(tvChannel$$1.id);
            parcel.writeInt(((((tvChannel$$1.favorite)== false)?0:1)));
            parcel.writeInt(((((tvChannel$$1.hasReplay)== false)?0:1)));
        }
    }

    public static TvChannel read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // Any number already known in this pass is a back-reference to an instance that was read
        // earlier.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
             return ((TvChannel) identityMap.get(identity));
        }

        // Reserves a slot, creates the object and stores it under that key before any field is
        // read.
        int key = identityMap.reserve();
        TvChannel tvChannel$$3 = new TvChannel();
        identityMap.put(key, tvChannel$$3);
        tvChannel$$3.skyNumber=(parcel.readString());
        // Only 1 decodes to true; 0 and any other value give false.
        tvChannel$$3.isMediasetPremium=((parcel.readInt()==1));
        tvChannel$$3.index=(parcel.readInt());
        tvChannel$$3.isSky=((parcel.readInt()==1));
        tvChannel$$3.streamingURL=(parcel.readString());
        tvChannel$$3.isRai=((parcel.readInt()==1));
        tvChannel$$3.streamingType=(parcel.readString());
        tvChannel$$3.isMediaset=((parcel.readInt()==1));
        tvChannel$$3.vCastId=(parcel.readString());
        tvChannel$$3.lcn=(parcel.readString());
        tvChannel$$3.vCastNumber=(parcel.readString());
        tvChannel$$3.name=(parcel.readString());
        tvChannel$$3.thumbCode=(parcel.readString());
        tvChannel$$3.vCastKo=((parcel.readInt()==1));
        tvChannel$$3.isDahlia=((parcel.readInt()==1));
        tvChannel$$3.id=(parcel.readString());
        tvChannel$$3.favorite=((parcel.readInt()==1));
        tvChannel$$3.hasReplay=((parcel.readInt()==1));
        // Ties the identity from the stream to the built channel, so a second occurrence of that
        // number returns it.
        identityMap.put(identity, tvChannel$$3);
        return tvChannel$$3;
    }

    @Override
    public TvChannel getParcel() {
        // Returns the wrapped instance itself, the one passed to the constructor.
        return tvChannel$$0;
    }

}
