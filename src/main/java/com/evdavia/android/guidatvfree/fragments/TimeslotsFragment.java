/*
 * Shows TV programs grouped by timeslot for a chosen day, with one pager page per timeslot.
 * onCreate makes the first of DateUtils.getNextDates() the current date, and onCreateView returns
 * a TimeslotsLoadingView that downloads the timeslot list; when the list arrives, timeslotsLoaded
 * builds a tabbed ViewPager and puts it inside that same view. Each page is a BaseProgramsView
 * tagged "timeslot_<position>" and loaded from a URL built from currentDate and its timeslot, and
 * the refresh item, the tab listener and the chat button all find pages again through that tag.
 * Picking a day in the calendar dialog changes currentDate and resets the adapter, so the pages
 * are rebuilt for the new day.
 */
package com.evdavia.android.guidatvfree.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdavia.android.guidatvfree.BaseToolbarActivity;
import com.evdavia.android.guidatvfree.GuidaTV;
import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.data.ChannelsManager;
import com.evdavia.android.guidatvfree.data.DataLoader;
import com.evdavia.android.guidatvfree.data.IDataLoaderHandler;
import com.evdavia.android.guidatvfree.data.JSONLoader;
import com.evdavia.android.guidatvfree.data.UrlFactory;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.model.TvTimeslot;
import com.evdavia.android.guidatvfree.utils.DateUtils;
import com.evdavia.android.guidatvfree.views.BaseLoadingView;
import com.evdavia.android.guidatvfree.views.BaseProgramsView;
import com.evdavia.android.guidatvfree.views.PagerSlidingTabStrip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

public class TimeslotsFragment extends HomeFragment {
	
	ViewPager mViewPager = null;
	
	/**
	 * Days the user can choose from, filled in onCreate; the dialog rows map to this array index
	 * for index, and index 0 is the default.
	 */
	Date dates[] = null;
	/**
	 * Null until the loader parses the list, and the adapter reports zero pages while it is null;
	 * parseData replaces it with a fresh list on every load, including retries.
	 */
	ArrayList<TvTimeslot> timeslots = null;
	/**
	 * Read by getSubtitle and by instantiateItem, so every page's URL depends on it.
	 */
	Date currentDate = null;
	
	/**
	 * Kept in a field so the row click listener can dismiss the dialog.
	 */
	AlertDialog datesDialog = null;
	/**
	 * Created in onCreateView, so showDates depends on the view having been created first.
	 */
	SimpleDateFormat df = null;
	
	TimeslotsLoadingView loadingView = null;
	
	/**
	 * Joins the short weekday and day of currentDate with the name of the channel filter currently
	 * set in ChannelsManager, for example "<weekday> 05 - <filter name>".
	 */
	public String getSubtitle() {
		return new SimpleDateFormat("EE dd").format(currentDate)+" - "+getResources().getString(ChannelsManager.getInstance().getFilterNameResource(ChannelsManager.getInstance().getFilter()));			
	}
	
	@Override
	public String getTitle() {
		return "Fasce orarie";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dates = DateUtils.getNextDates();
		currentDate = dates[0];
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_timeslots, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		df = new SimpleDateFormat("EEEE dd MMMM");
		
		loadingView = new TimeslotsLoadingView(getActivity());
		loadingView.loadOnAttach = true;
		
		return loadingView;
	}
	
	// this variable is needed to store wether the chat button listview is attached or not
	boolean chatButtonListViewAttached = false;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The activity handles the filter items, and the subtitle is reset afterwards because it
		// contains the filter name.
		if(((GuidaTV)getActivity()).manageFilterMenu(item)) {
			// set subtitle
			((GuidaTV)getActivity()).getSupportActionBar().setSubtitle(getSubtitle());
			return true;
		} else if(item.getItemId()==R.id.action_calendar) {
			showDates();
			return true;
		} else if(item.getItemId()==R.id.action_refresh) {
			
			// Pages are found by the tag "timeslot_<position>" set in instantiateItem. Until the
			// timeslot list has loaded there is no pager, and the loading view's own retry applies.
			if(mViewPager!=null) {
				BaseLoadingView pv = (BaseLoadingView)mViewPager.findViewWithTag("timeslot_"+mViewPager.getCurrentItem());
				pv.retryButtonClicked();
			}
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds a new list dialog on each call, with one row per entry in dates formatted with df;
	 * tapping row i makes dates[i] the current date.
	 */
	void showDates() {
		
		ListView lv = new ListView(getActivity());
		lv.setCacheColorHint(Color.WHITE);
		lv.setBackgroundColor(Color.WHITE);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// change the date
				currentDate = dates[position];
				
				// set subtitle
				((GuidaTV)getActivity()).getSupportActionBar().setSubtitle(getSubtitle());
				
				// refresh view; a pager built later reads the new date itself
				if(mViewPager!=null)
					mViewPager.setAdapter(mViewPager.getAdapter());
				
				// The dialog is rebuilt on every showDates call, so this one is done with.
				datesDialog.dismiss();
			}
		});
		
		// Rows keep the same order as dates, so the clicked position indexes dates directly.
		String sDates[] = new String[dates.length];
		for(int i=0;i<sDates.length;i++)
			sDates[i] = df.format(dates[i]);
		
		lv.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.listitem_text, sDates));
		
		datesDialog = new AlertDialog.Builder(getActivity()).setView(lv).create();
		datesDialog.show();
	}
	
	/**
	 * Runs from the loader's success handler after hideLoader, once timeslots is filled; it builds
	 * the pager, picks the starting page, connects the tabs and replaces the loading view's
	 * content.
	 */
	void timeslotsLoaded() {
		
		// init
		ViewGroup v = (ViewGroup)LayoutInflater.from(getActivity()).inflate(R.layout.daily_genre_programs, null);
		mViewPager = new ViewPager(getActivity());
		
		// set adapter
		mViewPager.setAdapter(new TimeslotsAdapter());
		
		// set current page
		String now = DateFormat.format("kk:mm", new Date()).toString();
		// Picks the first timeslot whose "to" value sorts after now; both are zero-padded "kk:mm"
		// strings, so string order matches time order. At 14:30, with slots ending "12:00" and
		// "15:00", index 1 is picked; if no slot ends later, page 0 stays selected.
		for(int i=0;i<timeslots.size();i++) {
			if(timeslots.get(i).to.compareTo(now)>0) {
				mViewPager.setCurrentItem(i);
				break;
			}
		}
		
		// get tabs
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
		// The tab strip is bound to the pager and receives the page listener, so page events reach
		// the code below through the strip.
		tabs.setViewPager(mViewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
				System.out.println("STATE: "+state);
				// When a drag starts, the channel of the first visible program on the current page
				// becomes the top header of both neighbouring pages, so the page being swiped in
				// opens at the same channel.
				if(state==ViewPager.SCROLL_STATE_DRAGGING) {
					int currentPosition = mViewPager.getCurrentItem();
					
					BaseProgramsView v = (BaseProgramsView)mViewPager.findViewWithTag("timeslot_"+currentPosition);
					System.out.println("V: "+v);
					// Pages that are not instantiated or have no list yet are skipped.
					if(v==null || v.getProgramsListView()==null)
						return;
					
					TvProgram firstVisible = v.getProgramsListView().getFirstVisibleProgram();
					if(firstVisible!=null && firstVisible.episode!=null) {
			
						// i moves in steps of 2, so only currentPosition-1 and currentPosition+1
						// are visited; a position outside the range matches no tag and fails the
						// null check.
						for(int i=currentPosition-1;i<=currentPosition+1;i+=2) {
					
							BaseProgramsView pv = (BaseProgramsView)mViewPager.findViewWithTag("timeslot_"+i);
							System.out.println("NEAR: "+pv);
							if(pv!=null && pv.getProgramsListView()!=null) {
								
								pv.setTopHeader(firstVisible.episode.channel);
							}
						}
					}
				}
			}
			
			@Override
			public void onPageSelected(int position) {
				// setup chat button
				((BaseToolbarActivity)getActivity()).showChat(((BaseProgramsView)mViewPager.findViewWithTag("timeslot_"+position)).getListView());
			}
		});
		
		v.addView(mViewPager);
		
		// Replaces the loading view's content with the tabs and pager layout.
		loadingView.setContentView(v);
	}
	
	/**
	 * Downloads the timeslot list and switches between loader, error and content; buildContentView
	 * returns null because timeslotsLoaded sets the content itself.
	 */
	class TimeslotsLoadingView extends BaseLoadingView {

		DataLoader loader = null;

		public TimeslotsLoadingView(Context context) {
			super(context);
		}

		@Override
		public View buildContentView(Context context, Object data) {
			return null;
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
		}

		@Override
		public void startLoading() {

			showLoader();

			// parseData resets timeslots and calls parseTags, which calls parsingTag for each tag
			// it finds.
			loader = new DataLoader(UrlFactory.getTimeslotsURL()) {
				@Override
				protected void parseData(byte[] data) throws Exception {
					
					// init
					timeslots = new ArrayList<TvTimeslot>();
					
					// parse tags
					parseTags(data);
				}

				// handles tags
				@Override
				protected boolean parsingTag(String tag, XmlPullParser parser) {
		
					// timeslot tag
					if(tag.compareTo("timeslot")==0) {
						
						// add timeslot
						TvTimeslot ts = new TvTimeslot();
						// Each "timeslot" element becomes one TvTimeslot in document order, and
						// that order is the page order; a missing attribute leaves its field null.
						ts.id = parser.getAttributeValue(null, "id");
						ts.name = parser.getAttributeValue(null, "name");
						ts.from = parser.getAttributeValue(null, "from");
						ts.to = parser.getAttributeValue(null, "to");
						timeslots.add(ts);
					}
		
					return false;
				}
			}.start(new IDataLoaderHandler() {
				@Override
				public void dataLoaded(DataLoader dataLoader) {
					hideLoader();
					timeslotsLoaded();
				}
		
				@Override
				public void dataError(DataLoader dataLoader, Exception e) {
					// Failures show an error message, and retryButtonClicked runs the whole
					// download again.
					showError(JSONLoader.getDisplayErrorMessage(e));
				}
			});
		}
	
		@Override
		public void retryButtonClicked() {
			// Starts a new download and replaces the loader field.
			startLoading();
		}
	}
	
	class TimeslotsAdapter extends PagerAdapter {
		
		@Override
	    public int getCount() {
			// Zero pages while the list has not loaded, so a pager that already exists stays
			// empty.
			return (timeslots!=null) ? timeslots.size() : 0;
	    }

	    @Override
	    public boolean isViewFromObject(View arg0, Object arg1) {
	        // Each page's key object is the page view itself, as instantiateItem returns it.
	        return arg0.equals(arg1);
	    }
	    
	    @Override
	    public void destroyItem(View container, int position, Object object) {
	        ((ViewPager) container).removeView((View) object);
	    }
	    
	    @Override
	    public Object instantiateItem(View container, int position) {
	    	
	    	// The URL is built from currentDate when the page is created, so a new date takes
	    	// effect only when pages are instantiated again.
	    	BaseProgramsView dv = new BaseProgramsView(getActivity(), "timeslot_"+position, UrlFactory.getTimeslotProgramsURL(currentDate, timeslots.get(position)));
	    	dv.getProgramsListView().passAllProgramsToDetail = false;
	    	// This tag is how refresh, the drag handler and the chat code find the page.
	    	dv.setTag("timeslot_"+position);
	    	dv.showProgramHeaders = true;
			((ViewGroup)container).addView(dv);
			dv.startLoading();
			
			// if it's the first view attach chat listview
			if(!chatButtonListViewAttached && position==mViewPager.getCurrentItem()) {
				chatButtonListViewAttached = true;
				((BaseToolbarActivity)getActivity()).showChat(dv.getListView());
			}
			
			return dv;
	    }
	    
	    @Override
	    public CharSequence getPageTitle (int position) {
	    	// The tab title is the slot's range, for example "20:00 - 22:00".
	    	TvTimeslot ts = timeslots.get(position);
	    	return ts.from+" - "+ts.to;
	    }
	}
}
