package com.evdavia.android.guidatvfree.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * One broadcast of a program: times, channel, detail and display flags.
 */
@Parcel
public class TvProgramEpisode {

	// unique id of the program episode
	@SerializedName(value = "@uid", alternate = "uid")
	public String id;

	// day of the episode broadcast
	@SerializedName(value = "@d", alternate = "d")
	public String date;

	// start time of the episode
	@SerializedName(value = "@st", alternate = "st")
	public String startTime;

	// end time of the episode
	@SerializedName(value = "@et", alternate = "et")
	public String endTime;

	// program episode detail object
	public TvProgramDetail detail;

	// human-readable name of the program episode
	public String name;

	// channel which shows the program
	@SerializedName(value = "@c", alternate = "c")
	public TvChannel channel;

	// true if episode is saved
	public boolean saved;

	// true if episode is associated with an on-demand video
	@SerializedName(value = "@has_video", alternate = "has_video")
	public boolean hasVideo;

	// source of the episode
	@SerializedName(value = "@s", alternate = "s")
	public String source;

	// formatted date of the episode
	public String formattedDate;

	// flag telling whether the channel header is drawn
	public boolean channelHeader;

	/**
	 * Recordable only when a channel is present and has a vCastId; a null channel gives false.
	 */
	public boolean isRecordable() {
		return (channel != null && channel.vCastId != null);
	}

}
