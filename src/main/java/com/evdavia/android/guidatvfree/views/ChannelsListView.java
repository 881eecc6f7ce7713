/*
 * Shows the channel list loaded by the shared ChannelsLoader, either all channels or only
 * favorites. startLoading asks ChannelsLoader to load under the key "favorites" or "channels" with
 * this view as its handler, and channelsLoaded installs a TvChannelsAdapter plus the item click
 * listener. With the context-only constructor a tap opens ChannelProgramsActivity with the tapped
 * position; with the boolean constructor a tap toggles the channel's favorite state. The adapter
 * reports an empty or non-empty list, which swaps the list for a box whose button opens
 * FavoriteChannelsActivity.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.evdavia.android.guidatvfree.ChannelProgramsActivity;
import com.evdavia.android.guidatvfree.FavoriteChannelsActivity;
import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.adapters.ITvChannelsAdapterHandler;
import com.evdavia.android.guidatvfree.adapters.TvChannelsAdapter;
import com.evdavia.android.guidatvfree.data.ChannelsLoader;
import com.evdavia.android.guidatvfree.data.ChannelsManager;
import com.evdavia.android.guidatvfree.data.IChannelsLoaderHandler;
import com.evdavia.android.guidatvfree.model.TvChannel;

import java.util.ArrayList;

public class ChannelsListView extends BaseLoadingView implements IChannelsLoaderHandler, ITvChannelsAdapterHandler, IListViewHolder {
	public ListView channelsView = null;
	boolean isFavoritesList = false;
	TvChannelsAdapter adapter = null;
	AdapterView.OnItemClickListener onClickListener;
	View emptyFavoriteView = null;
	boolean mustShowEmpty = false;
	
	public ChannelsListView(Context context, boolean favoritesList) 
	{	
		// The chained constructor gets a null listener, which the toggle listener below replaces.
		this(context, null);
		
		onClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toggleFavorite(view, position);
			}
		};
		
		isFavoritesList = favoritesList;
	}
	
	/**
	 * The position indexes ChannelsLoader's channel list. After the toggle, the star is shown and
	 * set from the channel's favorite flag.
	 */
	private void toggleFavorite(View listItem, int channelIndex) {
		TvChannel channel = ChannelsLoader.getInstance().getChannels().get(channelIndex);
		ChannelsManager.getInstance().toggleFavorite(getContext(), channel);
		
		CheckBox box = (CheckBox) listItem.findViewById(R.id.image_star);
		box.setVisibility(VISIBLE);
		box.setChecked(channel.favorite);
	}
	
	@Override
	public View buildContentView(Context context, Object loadParameters) {
		FrameLayout contentView = new FrameLayout(context);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		LayoutInflater.from(context).inflate(R.layout.programs_list_view, contentView, true);
		
		return contentView;
	}

	@Override
	public void channelsError(Exception exception) {
		hideLoader();
		showLoadError(R.string.error_channels, exception);
	}

	@Override
	public void channelsLoadStarting() {
		showLoader();
	}

	@Override
	public void channelsLoaded(ArrayList<TvChannel> channels) {
		hideLoader();
		
		adapter = new TvChannelsAdapter(getContext(), channels, isFavoritesList, this);
		channelsView.setAdapter(adapter);
		channelsView.setOnItemClickListener(onClickListener);
		
		// Only the full list registers its adapter with ChannelsManager, under the key "channels".
		if (!isFavoritesList)
			ChannelsManager.getInstance().addHandler("channels", adapter);
	}
	
	public ChannelsListView(Context context) {
		this(context, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(parent.getContext(), ChannelProgramsActivity.class);
				
				intent.putExtra(ChannelProgramsActivity.EXTRA_CHANNEL_INDEX, position);
				
				parent.getContext().startActivity(intent);
			}
		});
	}
	
	public ChannelsListView(Context context, AdapterView.OnItemClickListener onClickListener) {
		super(context);
		
		this.onClickListener = onClickListener;
		
		// findViewWithTag can locate the view by this tag.
		setTag("ChannelsListView");
		
		// When this view is not found, setFavoriteBoxVisibility keeps the request in mustShowEmpty
		// instead of switching views.
		emptyFavoriteView = findViewById(R.id.empty_channels_box);
		channelsView = (ListView) findViewById(R.id.programs_list);
		
		Button emptyChannelsButton = (Button) findViewById(R.id.channels_empty_button);
		emptyChannelsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getContext().startActivity(new Intent(getContext(), FavoriteChannelsActivity.class));
			}
		});
	}
	
	@Override
	public void emptyChannelsListShown() {
		setFavoriteBoxVisibility(true);
	}

	@Override
	public boolean removeOnError() {
		// keep this view when loading fails
		return false;
	}
	
	@Override
	public void retryButtonClicked() {
		startLoading();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// The favorites list loads each time it is attached; the full list waits for an explicit
		// startLoading.
		if (isFavoritesList)
			startLoading();
		
		// Applies a deferred request to show the empty box; a deferred false is not applied here.
		if (mustShowEmpty)
			setFavoriteBoxVisibility(mustShowEmpty);
	}
	
	public void refreshChannels() {
		if(adapter != null)
			adapter.applyFilter();
	}
	
	void setFavoriteBoxVisibility(boolean shouldShow) {
		if (emptyFavoriteView != null) {
			if (shouldShow) {
				channelsView.setVisibility(GONE);
				emptyFavoriteView.setVisibility(VISIBLE);
			} else {
				emptyFavoriteView.setVisibility(GONE);
				channelsView.setVisibility(VISIBLE);
			}
		} else
			mustShowEmpty = shouldShow;
	}
	
	@Override
	public void nonEmptyChannelsListShown() {
		setFavoriteBoxVisibility(false);
	}
	
	@Override
	public void startLoading() {
		ChannelsLoader.getInstance().start(this, isFavoritesList ? "favorites" : "channels");
	}
	
	@Override
	public ListView getListView() {
		// Looks the list up by id on each call instead of using channelsView.
		return (ListView) findViewById(R.id.programs_list);
	}
}
