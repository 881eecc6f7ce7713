/*
 * Flattens a TvGenre tree into an Android Parcel and rebuilds it, keeping shared and cyclic
 * references intact. write emits an identity key, then the parent genre, the subgenre list, the
 * name and the id. It recurses through one IdentityCollection, so a genre already written is sent
 * as its key alone. read consumes the same sequence in the same order and returns the registered
 * instance when a key repeats. writeToParcel and CREATOR each start a fresh collection, so sharing
 * is tracked only within one top-level parcel.
 */
package com.evdavia.android.guidatvfree.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TvGenre$$Parcelable
    implements Parcelable, ParcelWrapper<com.evdavia.android.guidatvfree.model.TvGenre>
{

    private com.evdavia.android.guidatvfree.model.TvGenre tvGenre$$0;

    public TvGenre$$Parcelable(com.evdavia.android.guidatvfree.model.TvGenre tvGenre$$2)
    {
        tvGenre$$0 = tvGenre$$2;
    }

    public com.evdavia.android.guidatvfree.model.TvGenre getParcel()
    {
        return tvGenre$$0;
    }

    public void writeToParcel(Parcel parcel$$0, int i)
    {
        write(tvGenre$$0, parcel$$0, i, new IdentityCollection());
    }

    public static void write(com.evdavia.android.guidatvfree.model.TvGenre tvGenre$$1, Parcel parcel$$1, int i, IdentityCollection identitycollection$$0)
    {
        // getKey gives -1 for an unseen genre, and a seen genre is written as its key only, which
        // breaks the parent/subgenre cycle. Example: writing child C puts C first, then writes
        // parent P; P's subgenres include C, so C is emitted as just its key.
        int i$$0 = identitycollection$$0.getKey(tvGenre$$1);
        if (i$$0 != -1)
        {
            parcel$$1.writeInt(i$$0);
        } 
        else
        {
            parcel$$1.writeInt(identitycollection$$0.put(tvGenre$$1));
            write(tvGenre$$1.parentGenre, parcel$$1, i, identitycollection$$0);
            // A null list is written as -1 and an empty list as 0, so read can restore null rather
            // than an empty list.
            if (tvGenre$$1.subgenres == null)
            {
                parcel$$1.writeInt(-1);
            } else
            {
                parcel$$1.writeInt(tvGenre$$1.subgenres.size());
                Iterator<com.evdavia.android.guidatvfree.model.TvGenre> iterator = tvGenre$$1.subgenres.iterator();
                while (iterator.hasNext()) 
                {
                    write(iterator.next(), parcel$$1, i, identitycollection$$0);
                }
            }
            // The name comes before the id, and read must take them in this same order.
            parcel$$1.writeString(tvGenre$$1.name);
            parcel$$1.writeString(tvGenre$$1.id);
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public static com.evdavia.android.guidatvfree.model.TvGenre read(Parcel parcel$$2, IdentityCollection identitycollection$$1)
    {
        int i = parcel$$2.readInt();
        com.evdavia.android.guidatvfree.model.TvGenre tvGenre$$7;
        if (identitycollection$$1.containsKey(i))
        {
            // A key that exists but is still only reserved belongs to an object referenced while
            // it is being built, so reading stops.
            if (identitycollection$$1.isReserved(i)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (com.evdavia.android.guidatvfree.model.TvGenre)identitycollection$$1.get(i);
        }
        // The new genre is registered before its parent and subgenres are read, so nested reads
        // that refer back to it can resolve it.
        int i$$1 = identitycollection$$1.reserve();
        com.evdavia.android.guidatvfree.model.TvGenre genre = new com.evdavia.android.guidatvfree.model.TvGenre();
        identitycollection$$1.put(i$$1, genre);
        genre.parentGenre = read(parcel$$2, identitycollection$$1);
        int i$$2 = parcel$$2.readInt();
        ArrayList<com.evdavia.android.guidatvfree.model.TvGenre> list;
        if (i$$2 < 0)
        {
            list = null;
        } else
        {
            list = new ArrayList<com.evdavia.android.guidatvfree.model.TvGenre>(i$$2);
            for (int n = 0; n < i$$2; n++) list.add(read(parcel$$2, identitycollection$$1));
        }
        genre.subgenres = list;
        genre.name = parcel$$2.readString();
        genre.id = parcel$$2.readString();
        tvGenre$$7 = genre;
        // The genre is also stored under the key taken from the parcel, so later references with
        // that key return this same instance.
        identitycollection$$1.put(i, tvGenre$$7);
        return tvGenre$$7;
    }

    public static final android.os.Parcelable.Creator CREATOR = new android.os.Parcelable.Creator() {

        public com.evdavia.android.guidatvfree.model.TvGenre$$Parcelable createFromParcel(Parcel parcel)
        {
            return new com.evdavia.android.guidatvfree.model.TvGenre$$Parcelable(com.evdavia.android.guidatvfree.model.TvGenre$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public com.evdavia.android.guidatvfree.model.TvGenre$$Parcelable[] newArray(int i)
        {
            return new com.evdavia.android.guidatvfree.model.TvGenre$$Parcelable[i];
        }

    }
;

}
