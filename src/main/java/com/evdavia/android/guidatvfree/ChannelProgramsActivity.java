package com.evdavia.android.guidatvfree;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdavia.android.guidatvfree.adapters.TvChannelsAdapter;
import com.evdavia.android.guidatvfree.data.ChannelsLoader;
import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.utils.DateUtils;
import com.evdavia.android.guidatvfree.utils.UIUtils;
import com.evdavia.android.guidatvfree.views.ChannelProgramsListView;
import com.evdavia.android.guidatvfree.views.PagerSlidingTabStrip;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Programs of one channel day by day: one pager page per date from today on, with the channel
 * menu to switch channel without leaving the activity.
 */
public class ChannelProgramsActivity extends BaseMenuActivity {
	ViewPager mViewPager;
	Date[] dates = null;
	List<TvChannel> channels = null;
	MenuItem channelItem;

	int channelIndex = 0;

	DateFormat df = null;

	public static final String EXTRA_CHANNEL_INDEX = "channel_index";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The index is the row position in the channel list the user tapped, which shows the
		// channels passing the current filter, so the same filtered list is rebuilt here.
		channels = TvChannelsAdapter.getFilteredChannels(ChannelsLoader.getInstance().getChannels(), false);
		channelIndex = getIntent().getIntExtra(EXTRA_CHANNEL_INDEX, 0);

		ViewGroup rootView = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.channel_programs, null);
		setContentView(rootView);

		df = new SimpleDateFormat("EEE dd MMM");
		// Today first, then the following six days.
		dates = DateUtils.getNextDates();

		mViewPager = new ViewPager(this);
		mViewPager.setAdapter(new SectionsPagerAdapter());
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(mViewPager);

		if (savedInstanceState != null
				&& savedInstanceState.containsKey("viewpager_index")) {
			mViewPager.setCurrentItem(savedInstanceState.getInt("viewpager_index"));
		}

		setTitle(channels.get(channelIndex).name);

		((ViewGroup) rootView.findViewById(R.id.list_parent))
				.addView(mViewPager);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.channel_menu, menu);
		// update dinamico
		try {
			channelItem = menu.getItem(0);
			if (channelItem == null)
				return super.onCreateOptionsMenu(menu);
			Menu channelsMenu = channelItem.getSubMenu();
			if (channelsMenu == null)
				return super.onCreateOptionsMenu(menu);
			channelsMenu.clear();
			// Submenu ids are the channel index plus 300, as in ReplayWeekActivity.
			for (int n = 0; n < channels.size(); ++n) {
				channelsMenu.addSubMenu(0, n + 300, n, channels.get(n).name);
			}
			UIUtils.setChannelImage(this, channelItem, channels.get(channelIndex));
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
			channelIndex = menuItemId - 300;
			TvChannel channel = channels.get(channelIndex);
			UIUtils.setChannelImage(this, channelItem, channel);
			setTitle(channel.name);

			// The pages already built reload for the new channel; pages built later read
			// channelIndex.
			for (int i = 0; i < dates.length; i++) {
				View page = mViewPager.findViewWithTag("channeltab_" + i);
				if (page != null)
					((ChannelProgramsListView) page).setChannel(channel);
			}
			return true;
		}

		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (mViewPager != null)
			outState.putInt("viewpager_index", mViewPager.getCurrentItem());

		super.onSaveInstanceState(outState);
	}

	/**
	 * Each page is a ChannelProgramsListView for the channel at channelIndex and the date at the
	 * same position, tagged "channeltab_" plus its position.
	 */
	public class SectionsPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(View collection, int position) {
			ChannelProgramsListView lv = new ChannelProgramsListView(
					ChannelProgramsActivity.this, channels.get(channelIndex),
					dates[position]);
			((ViewGroup) collection).addView(lv);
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
			return view.equals(object);
		}

		@Override
		public int getCount() {
			return dates != null ? dates.length : 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return df.format(dates[position]);
		}
	}
}
