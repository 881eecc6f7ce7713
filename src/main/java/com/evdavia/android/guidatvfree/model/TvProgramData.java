/*
 * Holds a program name and its latest replay videos; an unset list stays null.
 */
package com.evdavia.android.guidatvfree.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class TvProgramData {

    @SerializedName("@name")
    public String name;

    @SerializedName("videos")
    List<TvReplayProgram> latestVideos;

}
