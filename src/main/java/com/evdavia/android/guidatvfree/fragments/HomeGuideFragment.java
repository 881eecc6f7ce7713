/*
 * Hosts the TV guide home as a ViewPager of tabs filled by SectionsPagerAdapter, with a
 * PagerSlidingTabStrip above it. The starting tab comes from the startup setting, or from the
 * index saved under VIEWPAGER_INDEX when the fragment is re-created. setListViewForChat hands the
 * list of the visible tab to the activity's chat. It runs each time the pager settles after a
 * scroll, and once from a delayed background task after the view is created. While the user drags
 * between the two on-air tabs, the scroll position of one list is copied to the other. The menu
 * and dialog helpers share the hosting GuidaTV activity and the ChannelsManager channel filter.
 */
package com.evdavia.android.guidatvfree.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdavia.android.guidatvfree.BaseToolbarActivity;
import com.evdavia.android.guidatvfree.GuidaTV;
import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.data.ChannelsManager;
import com.evdavia.android.guidatvfree.fragments.basic.ChannelListFragment;
import com.evdavia.android.guidatvfree.fragments.basic.EveningListFragment;
import com.evdavia.android.guidatvfree.fragments.basic.OnairListFragment;
import com.evdavia.android.guidatvfree.model.SocialMagazine;
import com.evdavia.android.guidatvfree.utils.AppUtils;
import com.evdavia.android.guidatvfree.views.IListViewHolder;
import com.evdavia.android.guidatvfree.views.OnAirListView;
import com.evdavia.android.guidatvfree.views.PagerSlidingTabStrip;

import java.util.HashMap;

public class HomeGuideFragment extends HomeFragment {

	/**
	 * Bundle key under which onSaveInstanceState stores the selected tab, read back in
	 * onCreateView.
	 */
	final static String VIEWPAGER_INDEX = "viewpager_index";
	ViewPager mViewPager = null;
	ProgressDialog loader = null;
	boolean chatButtonListViewAttached = false;
	HashMap<Integer, Bundle> tabStates = null;

	
	public HomeGuideFragment() {
		super();
		
	}
	
	@Override
	public String getTitle() {
		return "Guida TV";
	}
	
	/**
	 * Subtitle is the display name of the channel filter currently held by the ChannelsManager
	 * singleton.
	 */
	@Override
	public String getSubtitle() {
		return getResources().getString(ChannelsManager.getInstance().getFilterNameResource(ChannelsManager.getInstance().getFilter()));
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main, container, false);
		
		// The pager is created in code and given a fixed id, so the child fragment manager can
		// find the pages it creates on re-creation.
		mViewPager = new ViewPager(getActivity());
		mViewPager.setId(R.id.multiViewHome);
		mViewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup)view.findViewById(R.id.main_content)).addView(mViewPager);

		// Set up the ViewPager with the sections adapter.
		SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager());

		mViewPager.setAdapter(adapter);

		// A fresh start jumps to the configured startup tab without animation, while a re-creation
		// restores the tab saved in onSaveInstanceState.
		if (savedInstanceState == null) {
			// displays in viewpager initial section
			int startupSection = AppUtils.getInstance(getActivity()).getSettingsManager().getStartupSection();
			mViewPager.setCurrentItem(startupSection, false);
		} else if (savedInstanceState != null){
			// restore selected tab on fragment re-creation
			if (savedInstanceState.containsKey(VIEWPAGER_INDEX) && mViewPager != null)
				mViewPager.setCurrentItem(savedInstanceState.getInt(VIEWPAGER_INDEX));
		}

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)view.findViewById(R.id.tabs);
		tabs.setViewPager(mViewPager);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {}

			// Only the scroll-state callback does work: IDLE re-attaches the chat list, and
			// DRAGGING syncs the on-air lists before the neighbour tab slides in.
			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					setListViewForChat(mViewPager.getCurrentItem());
				}

				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					// keep the scroll position in sync between the two on-air tabs
					int currentItem = mViewPager.getCurrentItem();
					// Tab 1 holds the list tagged onair_0 and tab 2 the one tagged onair_1. For
					// example, on tab 1 prevIndex is 0 and index is 1, so the list being left
					// (onair_0) is read and onair_1 is positioned. On tab 2, onair_1 is read and
					// onair_0 is positioned.
					if (currentItem == 1 || currentItem == 2) {
						int prevIndex = currentItem - 1;
						int index = currentItem % 2;
						OnAirListView prevView = (OnAirListView)mViewPager.findViewWithTag("onair_" + prevIndex);
						OnAirListView curView = (OnAirListView)mViewPager.findViewWithTag("onair_" + index);
						System.out.println("CURVIEW: " + prevView + ", " + curView);
						if (prevView != null && curView != null) {
							// The first visible child's top offset, 0 when the list has no
							// children, is reapplied with the first visible position so the other
							// list lines up to the pixel.
							View firstItem = prevView.getProgramsView().getChildAt(0);
							int curTop = 0;
							if (firstItem != null) {
								curTop = firstItem.getTop();
							}
							int curIndex = prevView.getProgramsView().getFirstVisiblePosition();
							curView.getProgramsView().setSelectionFromTop(curIndex, curTop);
						}

					}
				}
			}

		});

		return view;
	}

	/**
	 * When the activity's manageFilterMenu consumes the item, the action bar subtitle is refreshed
	 * with the new filter name and the event is reported as handled. Any other item goes to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (((GuidaTV)getActivity()).manageFilterMenu(item)) {
			((GuidaTV)getActivity()).getSupportActionBar().setSubtitle(ChannelsManager.getInstance().getFilterNameResource(ChannelsManager.getInstance().getFilter()));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mViewPager != null)
			outState.putInt(VIEWPAGER_INDEX, mViewPager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// just sleep :)
				try {
					// The wait runs off the main thread. If it is interrupted, the task just
					// finishes early and onPostExecute runs on the UI thread as usual.
					Thread.sleep(3000);
				} catch (Exception ignored) { }
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The chat is attached only while this view is still the fragment's.
				if (getView() == view)
					setListViewForChat(mViewPager.getCurrentItem());
			}

		}.execute();
	}

	/**
	 * The tab index is read from the pager itself, not from the argument. Each tab index maps to
	 * the tag its list view carries, and any other index falls back to the channel list tag.
	 * findViewWithTag only finds pages currently attached to the pager. When nothing matches, the
	 * chat is left unchanged. A matched view must implement IListViewHolder.
	 */
	void setListViewForChat(int position) {
		int currentItem = mViewPager.getCurrentItem();
		String tag = "ChannelsListView";
		switch (currentItem) {
		case 0:
			tag = "ChannelsListView";
			break;
		case 1:
			tag = "onair_0";
			break;
		case 2:
			tag = "onair_1";
			break;
		case 3:
			tag = "EveningListView";
			break;
		case 4:
			tag = "MagazineView";
			break;
		}
		View view = mViewPager.findViewWithTag(tag);
		if (view != null) {
			ListView lv = (ListView)((IListViewHolder)view).getListView();
			((BaseToolbarActivity)getActivity()).showChat(lv);
		}
	}


	// ------------ ADAPTER
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		int viewsCount = 0;

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			notifyDataSetChanged();
		}

		/**
		 * Positions 0 and any unlisted position fall through to a ChannelListFragment.
		 * FragmentPagerAdapter calls this only when its fragment manager holds no fragment for
		 * that position yet.
		 */
		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				break;
			case 1:
				return OnairListFragment.newInstance(false);
			case 2:
				return OnairListFragment.newInstance(true);
			case 3:
				return new EveningListFragment();
			case 4:
				return MagazineFragment.newInstance(new SocialMagazine("global", null));

			default:
				break;
			}
			return new ChannelListFragment();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Resources res = getResources();
			switch (position) {
			case 0:
				return res.getString(R.string.tab_home);
			case 1:
				return res.getString(R.string.tab_onair);
			case 2:
				return res.getString(R.string.onair_filter_next);
			case 3:
				return res.getString(R.string.tab_evening);
			case 4:
				return res.getString(R.string.tab_magazine);
			default:
				return res.getString(R.string.tab_home);
			}
		}

		/**
		 * The pager shows positions 0 to 3: channels, on air, next, evening.
		 */
		@Override
		public int getCount() {
			return 4;
		}
	}

	public static class PagerFragment extends Fragment {


		public PagerFragment() {
			super();
		}

		/**
		 * The position travels in the arguments bundle, so it survives re-creation through the
		 * no-argument constructor.
		 */
		public static Fragment newInstance(int position) {
			Bundle b = new Bundle();
			b.putInt("position", position);
			PagerFragment f = new PagerFragment();
			f.setArguments(b);
			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				@Nullable ViewGroup container,
				@Nullable Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_pager, container, false);
			int pos = getArguments().getInt("position", -1);
			// The view id is offset by 1000, so position 2 gives id 1002. A missing argument reads
			// as -1 and gives id 999.
			view.setId(pos + 1000);
			((TextView)view.findViewById(R.id.mytext)).setText("POSITION: " + getArguments().getInt("position", -1));
			return view;
		}

	}

	/**
	 * Builds a one-button alert on the host activity. Any exception while building or showing it
	 * is swallowed, so a failed dialog never reaches the caller.
	 */
	void showDialog(int icon, String title, String text) {
		try {
			new AlertDialog.Builder(getActivity())
			.setIcon(icon)
			.setTitle(title)
			.setMessage(text)
			.setNeutralButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		} catch (Exception ignored) { }
	}

	void showError(int messageResource) {
		showError(getResources().getString(messageResource));
	}

	void showInfo(String message) {
		showDialog(android.R.drawable.ic_dialog_info, getResources().getString(R.string.info_title), message);
	}

	void showError(String message) {
		showDialog(android.R.drawable.ic_dialog_alert, getResources().getString(R.string.error_title), message);
	}

}
