/*
 * Pairs an episode description with a replay video; Gson fills both from the description and video
 * JSON keys.
 */
package com.evdavia.android.guidatvfree.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class TvProgramDetail {

	// human-readable description of the program episode
	@SerializedName("description")
	public String description;

	@SerializedName("video")
	public TvReplayProgram video;

}
