package com.evdavia.android.guidatvfree.data;

/**
 * Callbacks from ChannelsManager when the channel filter or the set of favourites changes.
 */
public interface IChannelsManagerHandler {
	public void channelsFilterUpdated(int newFilter);
	
	public void favoriteChannelsUpdated();
}
