/*
 * Plain timeslot model with four string fields, parcelable via the generated wrapper because of
 * @Parcel.
 */
package com.evdavia.android.guidatvfree.model;

import org.parceler.Parcel;

@Parcel
public class TvTimeslot {

    public String from;
    public String to;
    public String name;
    public String id;

}
