/*
 * Model of one replay program, filled from JSON by Gson and parcelable through the generated
 * wrapper because of @Parcel. Annotated fields take short attribute-style JSON keys. id,
 * programmaName, onairDatetime and channel have no annotation, so Gson uses their Java names as
 * keys.
 */
package com.evdavia.android.guidatvfree.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class TvReplayProgram {

    @SerializedName("@st")
    public String startTime;

    @SerializedName("@d")
    public String formattedDate;

    @SerializedName("@thumb_url")
    public String thumbURL;

    @SerializedName("@image_url")
    public String imageURL;

    @SerializedName("@dur")
    public String duration;

    @SerializedName("@t")
    public String title;

    @SerializedName("@ext")
    public boolean openExternally;

    @SerializedName("@url")
    public String url;

    /**
     * The "$" key carries the description text.
     */
    @SerializedName("$")
    public String description;

    public String id;

    public String programmaName;

    public Date onairDatetime;

    public TvChannel channel;

    public boolean mustOpenExternally() {
        return openExternally;
    }
}
