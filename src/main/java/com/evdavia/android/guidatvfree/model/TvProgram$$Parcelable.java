/*
 * Writes a TvProgram into an Android Parcel and reads it back, field by field, in one fixed order
 * that write and read must share. Booleans travel as ints and strings as parcel strings. The
 * nested episode and program data go to TvProgramEpisode$$Parcelable and TvProgramData$$Parcelable
 * with the same IdentityCollection, so an object reached twice in one parcel is written once and
 * afterwards sent only as its identity key. Each top-level writeToParcel or createFromParcel call
 * starts a new collection.
 */
package com.evdavia.android.guidatvfree.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TvProgram$$Parcelable
    implements Parcelable, ParcelWrapper<com.evdavia.android.guidatvfree.model.TvProgram>
{

    private com.evdavia.android.guidatvfree.model.TvProgram tvProgram$$0;

    public TvProgram$$Parcelable(com.evdavia.android.guidatvfree.model.TvProgram tvProgram$$2)
    {
        tvProgram$$0 = tvProgram$$2;
    }

    public com.evdavia.android.guidatvfree.model.TvProgram getParcel()
    {
        return tvProgram$$0;
    }

    public void writeToParcel(Parcel parcel$$0, int i)
    {
        write(tvProgram$$0, parcel$$0, i, new IdentityCollection());
    }

    public static void write(com.evdavia.android.guidatvfree.model.TvProgram tvProgram$$1, Parcel parcel$$1, int i, IdentityCollection identitycollection$$0)
    {
        // A result of -1 from getKey means the program is not yet written; otherwise only the key
        // is emitted, and read returns the earlier instance.
        int i$$0 = identitycollection$$0.getKey(tvProgram$$1);
        if (i$$0 != -1)
        {
            parcel$$1.writeInt(i$$0);
        } else
        {
            // The key from put goes first, and read uses it to register the instance.
            parcel$$1.writeInt(identitycollection$$0.put(tvProgram$$1));
            // true is written as 1 and false as 0; read treats only 1 as true.
            if (tvProgram$$1.hasLive)
            {
                parcel$$1.writeInt(1);
            } else
            {
                parcel$$1.writeInt(0);
            }
            parcel$$1.writeString(tvProgram$$1.facebookId);
            if (tvProgram$$1.isNextEpisode)
            {
                parcel$$1.writeInt(1);
            } else
            {
                parcel$$1.writeInt(0);
            }
            parcel$$1.writeInt(tvProgram$$1.index);
            // The episode, with its nested channel and detail, is written inline here, so read
            // must call TvProgramEpisode$$Parcelable.read at the same point.
            com.evdavia.android.guidatvfree.model.TvProgramEpisode$$Parcelable.write(tvProgram$$1.episode, parcel$$1, i, identitycollection$$0);
            if (tvProgram$$1.notificationsEnabled)
            {
                parcel$$1.writeInt(1);
            } else
            {
                parcel$$1.writeInt(0);
            }
            // Eight strings follow, then the program data, then four more strings; moving any one
            // of them shifts every later read onto the wrong field.
            parcel$$1.writeString(tvProgram$$1.type);
            parcel$$1.writeString(tvProgram$$1.fbCommentTime);
            parcel$$1.writeString(tvProgram$$1.fbCommentText);
            parcel$$1.writeString(tvProgram$$1.fbCommentName);
            parcel$$1.writeString(tvProgram$$1.subtype);
            parcel$$1.writeString(tvProgram$$1.imageURL);
            parcel$$1.writeString(tvProgram$$1.fbCommentFrom);
            parcel$$1.writeString(tvProgram$$1.name);
            com.evdavia.android.guidatvfree.model.TvProgramData$$Parcelable.write(tvProgram$$1.programData, parcel$$1, i, identitycollection$$0);
            parcel$$1.writeString(tvProgram$$1.id);
            parcel$$1.writeString(tvProgram$$1.replayId);
            parcel$$1.writeString(tvProgram$$1.thumbUrl);
            parcel$$1.writeString(tvProgram$$1.magazineId);
        }
    }

    /**
     * A value of 0 means the parcel holds no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }

    public static com.evdavia.android.guidatvfree.model.TvProgram read(Parcel parcel$$2, IdentityCollection identitycollection$$1)
    {
        int i = parcel$$2.readInt();
        com.evdavia.android.guidatvfree.model.TvProgram tvProgram$$7;
        if (identitycollection$$1.containsKey(i))
        {
            // A key that is known but still reserved means the object is referenced while it is
            // being built, so deserialization is aborted.
            if (identitycollection$$1.isReserved(i)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (com.evdavia.android.guidatvfree.model.TvProgram)identitycollection$$1.get(i);
        }
        com.evdavia.android.guidatvfree.model.TvProgram program = new com.evdavia.android.guidatvfree.model.TvProgram();
        // The program is registered under a new reserved key before the nested reads, so
        // back-references during them can resolve.
        identitycollection$$1.put(identitycollection$$1.reserve(), program);
        boolean flag;
        boolean flag1;
        // Any value other than 1 reads as false, matching the 1 or 0 written for hasLive.
        if (parcel$$2.readInt() == 1)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        program.hasLive = flag;
        program.facebookId = parcel$$2.readString();
        if (parcel$$2.readInt() == 1)
        {
            flag1 = true;
        } else
        {
            flag1 = false;
        }
        program.isNextEpisode = flag1;
        program.index = parcel$$2.readInt();
        // Sharing the collection means an episode or channel seen earlier in this parcel comes
        // back as the same object.
        program.episode = com.evdavia.android.guidatvfree.model.TvProgramEpisode$$Parcelable.read(parcel$$2, identitycollection$$1);
        boolean flag2;
        if (parcel$$2.readInt() == 1)
        {
            flag2 = true;
        } else
        {
            flag2 = false;
        }
        program.notificationsEnabled = flag2;
        program.type = parcel$$2.readString();
        program.fbCommentTime = parcel$$2.readString();
        program.fbCommentText = parcel$$2.readString();
        program.fbCommentName = parcel$$2.readString();
        program.subtype = parcel$$2.readString();
        program.imageURL = parcel$$2.readString();
        program.fbCommentFrom = parcel$$2.readString();
        program.name = parcel$$2.readString();
        // The program data is read between name and id, mirroring write.
        program.programData = com.evdavia.android.guidatvfree.model.TvProgramData$$Parcelable.read(parcel$$2, identitycollection$$1);
        program.id = parcel$$2.readString();
        program.replayId = parcel$$2.readString();
        program.thumbUrl = parcel$$2.readString();
        program.magazineId = parcel$$2.readString();
        tvProgram$$7 = program;
        // The program is also stored under the parcel's own key, so later references with that key
        // reuse this instance.
        identitycollection$$1.put(i, tvProgram$$7);
        return tvProgram$$7;
    }

    /**
     * Android finds the unwrapping code through this static CREATOR; createFromParcel returns the
     * wrapper, and getParcel yields the TvProgram.
     */
    public static final android.os.Parcelable.Creator CREATOR = new android.os.Parcelable.Creator() {

        public com.evdavia.android.guidatvfree.model.TvProgram$$Parcelable createFromParcel(Parcel parcel)
        {
            return new com.evdavia.android.guidatvfree.model.TvProgram$$Parcelable(com.evdavia.android.guidatvfree.model.TvProgram$$Parcelable.read(parcel, new IdentityCollection()));
        }

        // Returns an array of the requested length with every slot null.
        public com.evdavia.android.guidatvfree.model.TvProgram$$Parcelable[] newArray(int i)
        {
            return new com.evdavia.android.guidatvfree.model.TvProgram$$Parcelable[i];
        }

    }
;

}
