package com.evdavia.android.guidatvfree.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class TvProgram {

	// unique id of the program
	@SerializedName(value = "@pid", alternate = "pid")
	public String id = null;

	// id of the replay program, if any
	@SerializedName(value = "@rid", alternate = "rid")
	public String replayId = null;

	// human-readable name of the program
	@SerializedName(value = "$", alternate = "programma_name")
	public String name = null;
	
	// program type
	@SerializedName(value = "@t", alternate = "t")
	public String type = null;

	// program subtype
	@SerializedName(value = "@tt", alternate = "tt")
	public String subtype = null;

	// url of the picture representing the program
	@SerializedName(value = "@image_url", alternate = "image_url")
	public String imageURL = null;

	// url of the thumbnail representing the program
	@SerializedName(value = "@thumb", alternate = "thumb")
	public String thumbUrl = null;

	// time of the last fb comment
	@SerializedName(value = "@fb_time")
	public String fbCommentTime = null;

	// author of the last fb comment
	@SerializedName(value = "@fb_from")
	public String fbCommentFrom = null;

	// text of the last fb comment
	@SerializedName(value = "@fb_text")
	public String fbCommentText = null;

	// name attached to the last fb comment
	@SerializedName(value = "@fb_name")
	public String fbCommentName = null;

	// id of the magazine associated to the program
	@SerializedName(value = "@sid", alternate = "sid")
	public String magazineId = null;

	// true if the program has live episodes
	@SerializedName(value = "@lv", alternate = "lv")
	public boolean hasLive = false;

	// facebook id of the program
	@SerializedName(value = "@fb")
	public String facebookId = null;

	// position of the program in its list
	public int index = 0;

	// program episode
	public TvProgramEpisode episode = null;

	// program extra data
	public TvProgramData programData;

	// flag marking the program as the next episode
	public boolean isNextEpisode = false;

	// flag used to keep track of current notifications status
	public boolean notificationsEnabled = false;

	/**
	 * No-argument constructor needed for JSON parsing and unparceling.
	 */
	public TvProgram() {
	}

	/**
	 * True only when the whole chain episode, detail and video is present; any null link gives
	 * false.
	 */
	public boolean hasOnDemandVideo() {
		return (episode != null && episode.detail != null && episode.detail.video != null);
	}

}
