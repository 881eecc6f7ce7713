package com.evdavia.android.guidatvfree;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdavia.android.guidatvfree.data.ChannelsManager;
import com.evdavia.android.guidatvfree.utils.ViewUtils;

/**
 * Base of the screens with the app menu: the page with or without the navigation drawer, the
 * common options menu (settings, feedback, favourite channels, info, search), the channel-filter
 * menu items and the image popup that Back closes first.
 */
public class BaseMenuActivity extends BaseToolbarActivity {

	/**
	 * Menu item ids of the channel filters, indexed by the ChannelsManager FILTER_ constants.
	 */
	static final int[] FILTER_MENU_IDS = new int[] {
			R.id.channels_filter_all,
			R.id.channels_filter_favorites,
			R.id.channels_filter_rai,
			R.id.channels_filter_sky,
			R.id.channels_filter_mediasetpremium,
			R.id.channels_filter_mediaset
	};

	boolean showBaseMenu = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, false, false);
	}

	/**
	 * hasDrawer picks the page holding the navigation drawer (drawer_layout, home_drawer) instead
	 * of the plain page; showBaseMenu adds the app menu (base_menu) to the options menu. Only the
	 * main screen passes true for both.
	 */
	protected void onCreate(Bundle savedInstanceState, boolean hasDrawer, boolean showBaseMenu) {
		this.showBaseMenu = showBaseMenu;
		super.onCreate(savedInstanceState, hasDrawer ? R.layout.home : R.layout.inner_activity_view);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (showBaseMenu)
			getMenuInflater().inflate(R.menu.base_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		} else if (id == R.id.action_feedback) {
			startActivity(new Intent(this, FeedbackActivity.class));
			return true;
		} else if (id == R.id.action_favorites) {
			startActivity(new Intent(this, FavoriteChannelsActivity.class));
			return true;
		} else if (id == R.id.action_info) {
			showInfo();
			return true;
		} else if (id == R.id.action_search) {
			onSearchRequested();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	void showInfo() {
		View infoView = LayoutInflater.from(this).inflate(R.layout.info_view, null);
		((TextView) infoView.findViewById(R.id.view_subtitle)).setText(BuildConfig.VERSION_NAME);
		ViewUtils.buildAlertDialog(this, R.string.menu_info, infoView)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * Handles the channel-filter menu items (the submenu of action_filter) and returns true for
	 * them, once the filter is set; callers then refresh the subtitle from the filter. Any other
	 * item returns false.
	 */
	public boolean manageFilterMenu(MenuItem item) {
		int id = item.getItemId();
		for (int filter = 0; filter < FILTER_MENU_IDS.length; filter++) {
			if (FILTER_MENU_IDS[filter] == id)
				return setFilter(filter);
		}
		return false;
	}

	/**
	 * Applies the filter to every channel and program list. SearchActivity overrides it to keep
	 * the filter for its results only.
	 */
	protected boolean setFilter(int filter) {
		ChannelsManager.getInstance().setFilter(filter);
		return true;
	}

	/**
	 * True while an image popup (root popup_root, put by LiveFragment or MagazineFragment into
	 * base_toolbar_page_content) is open.
	 */
	public boolean popupOpen() {
		return findViewById(R.id.popup_root) != null;
	}

	/**
	 * An open image popup is closed first.
	 */
	@Override
	public void onBackPressed() {
		if (popupOpen()) {
			View popup = findViewById(R.id.popup_root);
			((ViewGroup) popup.getParent()).removeView(popup);
			return;
		}
		super.onBackPressed();
	}
}
