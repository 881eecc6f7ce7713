/*
 * Parcelable wrapper that carries a SocialMagazine across a Parcel. write sends an identity number
 * followed by name, id and type, and read builds the object back in the same order. An
 * IdentityCollection shared within one write or read pass means an object seen again is sent as
 * just its number and comes back as the same instance.
 */
package com.evdavia.android.guidatvfree.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SocialMagazine$$Parcelable
    implements Parcelable, ParcelWrapper<SocialMagazine>
{

    public static final Parcelable.Creator<SocialMagazine$$Parcelable> CREATOR = new Parcelable.Creator<SocialMagazine$$Parcelable>() {


        @Override
        public SocialMagazine$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level read starts a fresh IdentityCollection, so identities are only shared
            // within one parcel pass.
            return new SocialMagazine$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public SocialMagazine$$Parcelable[] newArray(int size) {
            return new SocialMagazine$$Parcelable[size] ;
        }

    }
    ;
    private SocialMagazine magazine$$0;

    public SocialMagazine$$Parcelable(SocialMagazine magazine$$2) {
        magazine$$0 = magazine$$2;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(magazine$$0, parcel, flags, (new IdentityCollection()));
    }

    public static void write(SocialMagazine magazine$$1, Parcel parcel, int flags, IdentityCollection identityMap) {
        // -1 means this instance has not been written in this pass yet.
        int identity = identityMap.getKey(magazine$$1);
        if (identity!= -1) {
            parcel.writeInt(identity);
        } else {
            // put assigns the next identity number, and that number is written ahead of the fields
            // so that read can find it first.
            parcel.writeInt(identityMap.put(magazine$$1));
            parcel.writeString(magazine$$1.name);
            parcel.writeString(magazine$$1.id);
            parcel.writeString(magazine$$1.type);
        }
    }

    public static SocialMagazine read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                // A reserved identity means the object is still being built further up the read,
                // so returning it would hand out a half-filled instance.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
             return ((SocialMagazine) identityMap.get(identity));
        }

        // The reserved key marks this object as under construction until its fields are read.
        int key = identityMap.reserve();
        SocialMagazine magazine$$3 = new SocialMagazine();
        identityMap.put(key, magazine$$3);
        magazine$$3.name=(parcel.readString());
        magazine$$3.id=(parcel.readString());
        magazine$$3.type=(parcel.readString());
        // Maps the identity that was read from the parcel to the finished object, so later
        // references to that number resolve to this same instance.
        identityMap.put(identity, magazine$$3);
        return magazine$$3;
    }

    @Override
    public SocialMagazine getParcel() {
        return magazine$$0;
    }

}
