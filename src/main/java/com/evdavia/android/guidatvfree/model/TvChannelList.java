/*
 * Holder for the "channels" JSON array, also passed between components with Parcels.
 */
package com.evdavia.android.guidatvfree.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class TvChannelList {

	@SerializedName("channels") public ArrayList<TvChannel> channels;
}
