package com.evdavia.android.guidatvfree.data;

import com.evdavia.android.guidatvfree.model.TvChannel;

import java.util.ArrayList;

/**
 * Callbacks through which ChannelsLoader reports that a channel load is starting, has finished or
 * has failed, and asks whether to drop the listener after an error.
 */
public interface IChannelsLoaderHandler {

	public void channelsError(Exception e);

	public void channelsLoadStarting();

	public void channelsLoaded(ArrayList<TvChannel> channels);

	public boolean removeOnError();
}
