package com.evdavia.android.guidatvfree.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SocialLive$$Parcelable
    implements Parcelable, ParcelWrapper<SocialLive>
{

    public static final Parcelable.Creator<SocialLive$$Parcelable> CREATOR = new Parcelable.Creator<SocialLive$$Parcelable>() {


        @Override
        public SocialLive$$Parcelable createFromParcel(Parcel parcel) {
            return new SocialLive$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public SocialLive$$Parcelable[] newArray(int size) {
            return new SocialLive$$Parcelable[size] ;
        }

    }
    ;
    private SocialLive live$$0;

    public SocialLive$$Parcelable(SocialLive live$$2) {
        live$$0 = live$$2;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(live$$0, parcel, flags, (new IdentityCollection()));
    }

    /**
     * An object already written in this pass is written only as its identity int, so shared
     * references are kept. Otherwise the identity is written, then name and id.
     */
    public static void write(SocialLive live$$1, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(live$$1);
        if (identity!= -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(live$$1));
            parcel.writeString(live$$1.name);
            parcel.writeString(live$$1.id);
        }
    }

    /**
     * This must read fields in exactly the order write stores them: name, id. A known
     * identity returns the instance already built.
     */
    public static SocialLive read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
             return ((SocialLive) identityMap.get(identity));
        }

        // The slot is reserved before the fields are filled. If that slot is met again during the
        // read, the reserved check above throws instead of recursing.
        int key = identityMap.reserve();
        SocialLive live$$3 = new SocialLive();
        identityMap.put(key, live$$3);
        live$$3.name=(parcel.readString());
        live$$3.id=(parcel.readString());
        identityMap.put(identity, live$$3);
        return live$$3;
    }

    @Override
    public SocialLive getParcel() {
        return live$$0;
    }

}
