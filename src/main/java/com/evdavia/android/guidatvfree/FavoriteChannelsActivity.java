package com.evdavia.android.guidatvfree;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evdavia.android.guidatvfree.views.ChannelsListView;

/**
 * Edits the favourite channels: every channel is listed with its star, and tapping a row toggles
 * it in the favourites (ChannelsListView in favourites mode calls ChannelsManager.toggleFavorite).
 */
public class FavoriteChannelsActivity extends BaseToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle(R.string.menu_favorite_channels);
		getSupportActionBar().setSubtitle(R.string.favorite_channels_subtitle);

		ViewGroup rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.favorite_channels, null);
		setContentView(rootView);

		// The favourites list loads by itself each time it is attached to a window.
		((ViewGroup) rootView.findViewById(R.id.list_parent)).addView(new ChannelsListView(this, true));
	}
}
