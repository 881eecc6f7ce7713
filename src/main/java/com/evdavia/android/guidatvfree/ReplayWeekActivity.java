/*
 * Shows a week of replay listings for one channel as swipeable pages, one per date from
 * DateUtils.getReplayDates, with a tab strip titled by the formatted dates. onCreate inflates the
 * layout, builds the ViewPager with SectionsPagerAdapter, reads the channel list and index from
 * the intent and restores the saved page. It then adds the pager to the layout. Pages are built
 * lazily by instantiateItem from the shared channelIndex and dates fields, so a channel change
 * takes effect by assigning the adapter again, which rebuilds the pages. Both the options submenu
 * and the channel dialog work this way. onSaveInstanceState stores the current page for the next
 * onCreate.
 */
package com.evdavia.android.guidatvfree;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdavia.android.guidatvfree.adapters.TvChannelsAdapter;
import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.utils.DateUtils;
import com.evdavia.android.guidatvfree.utils.ParcelUtils;
import com.evdavia.android.guidatvfree.utils.UIUtils;
import com.evdavia.android.guidatvfree.views.PagerSlidingTabStrip;
import com.evdavia.android.guidatvfree.views.ReplayDailyProgramsListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReplayWeekActivity extends BaseMenuActivity implements
		ActionBar.TabListener {
	ViewPager mViewPager;
	Date[] dates = null;
	List<TvChannel> channels = null;
	AlertDialog channelsDialog = null;
	MenuItem channelItem;

	int channelIndex = 0;

	DateFormat df = null;

	boolean chatButtonListViewAttached = false;

	public static String EXTRA_CHANNEL_INDEX = "channel_index";
	public static String EXTRA_CHANNELS = "channels";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ViewGroup rootView = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.channel_programs, null);
		setContentView(rootView);

		// Formats page titles as short weekday, two-digit day and short month, in the default
		// locale.
		df = new SimpleDateFormat("EEE dd MMM");
		// dates sets both the page count and the page titles; when it is null the pager has no
		// pages.
		dates = DateUtils.getReplayDates();

		mViewPager = new ViewPager(this);
		mViewPager.setAdapter(new SectionsPagerAdapter());
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(mViewPager);

		channelIndex = getIntent().getIntExtra(EXTRA_CHANNEL_INDEX, 0);
		channels = (List<TvChannel>) ParcelUtils.getParcelable(getIntent(),
				EXTRA_CHANNELS);

		// Restores the page written under the same key by onSaveInstanceState.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("viewpager_index")) {
			if (mViewPager != null)
				mViewPager.setCurrentItem(savedInstanceState
						.getInt("viewpager_index"));
		}

		setTitle("Replay");

		// inserisco la lista risultati nel root layout
		((ViewGroup) rootView.findViewById(R.id.list_parent))
				.addView(mViewPager);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.channel_menu, menu);
		// update dinamico
		try {
			if (menu == null)
				return super.onCreateOptionsMenu(menu);
			channelItem = menu.getItem(0);
			if (channelItem == null)
				return super.onCreateOptionsMenu(menu);
			Menu channelsMenu = channelItem.getSubMenu();
			if (channelsMenu == null)
				return super.onCreateOptionsMenu(menu);
			channelsMenu.clear();
			if (channels != null) {
				for (int n = 0; n < channels.size(); ++n) {
					channelsMenu.addSubMenu(0, n + 300, n, channels.get(n).name);
				}
				UIUtils.setChannelImage(this, channelItem,
						channels.get(channelIndex));
			}
		} catch (Exception e) {
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuItemId = item.getItemId();

		if (super.onOptionsItemSelected(item)) {
			return true;
		} else if (menuItemId >= 300 && menuItemId < 1000) {
			// Undoes the +300 item id offset used when the submenu was filled, so id 302 selects
			// channel 2.
			channelIndex = menuItemId - 300;
			UIUtils.setChannelImage(this, channelItem, channels.get(channelIndex));
			getSupportActionBar().setSubtitle(channels.get(channelIndex).name);

			// aggiorno
			PagerAdapter adapter = mViewPager.getAdapter();
			int idx = mViewPager.getCurrentItem();
			mViewPager.setAdapter(adapter);
			mViewPager.setCurrentItem(idx);
			return true;
		}

		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The page index is saved under the key that onCreate checks on restore.
		if (mViewPager != null)
			outState.putInt("viewpager_index", mViewPager.getCurrentItem());

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
		// Keeps the pager on the same position as the selected action bar tab.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
	}

	void setCurrentDate(int index) {
		PagerAdapter adapter = mViewPager.getAdapter();
		// Makes the pager ask the adapter again for its count and its pages.
		adapter.notifyDataSetChanged();
	}

	void showChannelsDialog() {
		ListView v = new ListView(this);
		v.setCacheColorHint(Color.WHITE);
		v.setBackgroundColor(Color.WHITE);
		v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TvChannelsAdapter adapter = (TvChannelsAdapter) parent
						.getAdapter();
				TvChannel channel = (TvChannel) adapter.getItem(position);
				// The tapped item's index field is used as the position in channels and becomes
				// the channel used for all pages.
				int index = channel.index;
				channel = channels.get(index);
				channelIndex = index;
				// Setting the adapter again rebuilds every page for the new channel.
				mViewPager.setAdapter(mViewPager.getAdapter());

				channelsDialog.hide();
			}
		});

		TvChannelsAdapter adapter = new TvChannelsAdapter(this, channels, false,
				null);
		v.setAdapter(adapter);

		// dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.channels_dialog_title).setView(v);
		channelsDialog = builder.create();
		channelsDialog.show();
	}

	/**
	 * Each page is a ReplayDailyProgramsListView for the current channel and the date at that
	 * position. It is added to the container and starts loading as soon as it is created.
	 */
	public class SectionsPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(View collection, int position) {
			ReplayDailyProgramsListView lv = new ReplayDailyProgramsListView(
					ReplayWeekActivity.this, channels.get(channelIndex),
					dates[position]);
			((ViewGroup) collection).addView(lv);
			// Tags a page by its position, for example "channeltab_2" for the third date.
			lv.setTag("channeltab_" + position);
			lv.startLoading();
			return lv;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the view and the key object are the
			// same instance.
			return view.equals(object);
		}

		@Override
		public int getCount() {
			return dates != null ? dates.length : 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Uses the same position as instantiateItem, so each tab title matches the date its
			// page loads.
			return df.format(dates[position]);
		}
	}
}
