/*
 * Holds the channel filter and favourite state as a lazily created singleton. Favourite flags live
 * on the TvChannel objects owned by ChannelsLoader. toggleFavorite flips a flag, notifies each
 * registered IChannelsManagerHandler, then writes the favourite ids to the favorite_channels
 * preferences; getFavoriteIds reads them back when ChannelsLoader marks favourites after a load.
 * setFilter stores the filter and notifies the same handlers, and testChannel decides whether a
 * channel passes a given filter.
 */
package com.evdavia.android.guidatvfree.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evdavia.android.guidatvfree.GuidaTVApp;
import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.model.TvChannel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ChannelsManager {
	
	public static int filtersNum = 5;
	
	// FILTERS
	public static final int FILTER_ALL		 		= 0;
	public static final int FILTER_FAVORITES 		= 1;
	public static final int FILTER_RAI 				= 2;
	public static final int FILTER_SKY 				= 3;
	public static final int FILTER_MEDIASETPREMIUM	= 4;
	public static final int FILTER_MEDIASET			= 5;
	
	
	public static boolean cryptedData = true;
	
	public static ChannelsManager instance;
	/**
	 * Indexed by the FILTER_ constants, so the order must match them: index 0 is all and 5 is
	 * Mediaset. getFilterNameResource throws ArrayIndexOutOfBoundsException for any index outside
	 * 0 to 5.
	 */
	int[] filterNameResources = new int[] {R.string.channels_filter_all, R.string.channels_filter_favorites, R.string.channels_filter_rai, R.string.channels_filter_sky, R.string.channels_filter_mediasetpremium, R.string.channels_filter_mediaset};
	int filter = FILTER_ALL;
	
	public Hashtable<String, String> channelsInfo = null;
	
	/**
	 * Keyed by caller id; adding a handler under an existing id replaces the earlier one.
	 */
	Hashtable<String, IChannelsManagerHandler> handlers = new Hashtable<String, IChannelsManagerHandler>();
	
	ChannelsManager() {
	}
	
	private void favoritesUpdated() {
		Enumeration<IChannelsManagerHandler> ie = handlers.elements();
		while(ie.hasMoreElements()) {
			ie.nextElement().favoriteChannelsUpdated();
		}
	}
	
	
	public static ChannelsManager getInstance() {
		if(instance==null) {
			instance = new ChannelsManager();
		}
		
		return instance;
	}
	
	/**
	 * Rebuilds the favourites string from the loaded channels, e.g. favourites with ids a and c
	 * give "a,c". It does nothing without a context or before channels are loaded. commit writes
	 * synchronously.
	 */
	private void saveSettings(Context context) {
		if(context==null)
			return;
		
		ArrayList<TvChannel> chans = ChannelsLoader.getInstance().getChannels();
		if(chans==null)
			return;
		
		int count = chans.size();
		TvChannel chan;
		
		// favorites
		String favs = "";
		for(int i=0; i<count; i++) {
			chan = chans.get(i);
			if(chan.favorite) {
				if(favs.length()>0) {
					favs += ",";
				}
				
				favs += chan.id;
			}
		}
		SharedPreferences settings = context.getSharedPreferences("favorite_channels", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("channels", favs);
		editor.commit();
	}

	
	public void addHandler(String id, IChannelsManagerHandler handler) {
		handlers.put(id, handler);
	}
	
	public void addToFavorites(TvChannel chan) {
		chan.favorite = true;
		favoritesUpdated();
	}

	public String getChannelsInfo(String key) {
		if(channelsInfo==null || !channelsInfo.containsKey(key))
			return null;
		
		return channelsInfo.get(key);
	}
	
	public String[] getFavoriteIds() {
		// Requires the application context to be available, because the favourites are read from
		// the same preferences file that saveSettings writes.
		Context context = GuidaTVApp.getContext();
		
		String s;
		SharedPreferences settings =  context.getSharedPreferences("favorite_channels", Context.MODE_PRIVATE);
		
		s = settings.getString("channels", "");
		Log.i("LOADSETTINGS", "S: "+s);
		
		// Splits the comma-joined ids written by saveSettings back into separate values.
		return s.split(",");
	}

	public int getFilter() {
		return filter;
	}

	public int getFilterNameResource(int index) {
		return filterNameResources[index];
	}	
	
	public void removeFromFavorites(TvChannel chan) {
		chan.favorite = false;
		favoritesUpdated();
	}
	
	public void removeHandler(String id) {
		handlers.remove(id);
	}
	
	public void setFilter(int filter) {
		this.filter = filter;
		
		Enumeration<IChannelsManagerHandler> ie = handlers.elements();
		while(ie.hasMoreElements()) {
			ie.nextElement().channelsFilterUpdated(this.filter);
		}
	}
	
	/**
	 * Each filter tests a single channel flag; an unknown filter value matches no channel.
	 */
	public boolean testChannel(TvChannel chan, int filter) {
		if(filter==FILTER_ALL) {
			return true;
			
		} else if(filter==FILTER_FAVORITES && chan.favorite) {
			return true;
			
		} else if (filter==FILTER_RAI && chan.isRai) {
			return true;
			
		} else if(filter==FILTER_MEDIASETPREMIUM && chan.isMediasetPremium) {
			return true;
			
		} else if(filter==FILTER_MEDIASET && chan.isMediaset) {
			return true;
			
		} else if(filter==FILTER_SKY && chan.isSky) {
			return true;
		}

		return false;
	}
	
	public void toggleFavorite(Context context, TvChannel chan) {
		if(chan.favorite) {
			removeFromFavorites(chan);
		} else {
			addToFavorites(chan);
		}

		// Saving runs after the handlers are notified. With a null context the change stays in
		// memory only.
		saveSettings(context);
	}
}
