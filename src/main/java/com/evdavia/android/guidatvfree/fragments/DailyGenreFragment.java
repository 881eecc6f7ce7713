/*
 * Shows one genre's programs as swipeable pages, one page per date, with a tab strip of formatted
 * dates above them. The genre comes from the arguments, and the dates come from
 * DateUtils.getNextDates when the view is built. Each page is a BaseProgramsView tagged
 * "dailygenre_<index>". That tag is how the drag listener and the refresh menu item find a page.
 * When a drag begins, the pages on either side are scrolled to the start time of the current
 * page's first visible program.
 */
package com.evdavia.android.guidatvfree.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdavia.android.guidatvfree.GuidaTV;
import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.data.ChannelsManager;
import com.evdavia.android.guidatvfree.data.UrlFactory;
import com.evdavia.android.guidatvfree.model.TvGenre;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.utils.DateUtils;
import com.evdavia.android.guidatvfree.utils.ParcelUtils;
import com.evdavia.android.guidatvfree.views.BaseLoadingView;
import com.evdavia.android.guidatvfree.views.BaseProgramsView;
import com.evdavia.android.guidatvfree.views.PagerSlidingTabStrip;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DailyGenreFragment extends HomeFragment {
    ViewPager mViewPager;
    /**
     * Filled in onCreateView. Its length is the page count, and each entry supplies one page's URL
     * and tab title.
     */
    Date[] dates = null;
    /**
     * With the pattern "EEE dd MMM" in the default locale, a tab shows the short weekday, a
     * two-digit day and the short month name.
     */
    DateFormat df = null;
    TvGenre genre = null;

    /**
     * The genre is stored as a parcel under "genre", which onCreate reads back.
     */
    public static DailyGenreFragment newInstance(TvGenre genre) {
        DailyGenreFragment fr = new DailyGenreFragment();
        fr.setArguments(ParcelUtils.createBundleWithParcel("genre", genre));
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        genre = (TvGenre) ParcelUtils.getParcelable(getArguments(), "genre");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_daily_genre, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        df = new SimpleDateFormat("EEE dd MMM");
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.daily_genre_programs, container, false);

        dates = DateUtils.getNextDates();

        // The pager is built in code and added to the inflated layout only after it has been
        // configured.
        mViewPager = new ViewPager(getActivity());
        mViewPager.setAdapter(new DailyGenrePagerAdapter());
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        tabs.setViewPager(mViewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                System.out.println("STATE: " + state);
                // Acts only when a drag starts, using the page that is current before the swipe
                // moves.
                if(state == ViewPager.SCROLL_STATE_DRAGGING) {
                    int pos = mViewPager.getCurrentItem();
                    BaseProgramsView v = (BaseProgramsView)mViewPager.findViewWithTag("dailygenre_" + pos);
                    System.out.println("V: " + v);
                    if(v == null || v.getProgramsListView() == null)
                        return;
                    TvProgram program = v.getProgramsListView().getFirstVisibleProgram();

                    // scroll the neighbouring pages to the time of the first visible program
                    if(program != null) {
                        if(program.episode != null) {
                            // Visits pos - 1 and pos + 1 only; for example, pos 3 visits pages 2
                            // and 4. Pages the pager has not built are not found by tag and are
                            // skipped. The second argument is true for the later page.
                            for(int i = pos - 1; i <= pos + 1; i+=2) {
                                v = (BaseProgramsView) mViewPager.findViewWithTag("dailygenre_" + i);
                                System.out.println("NEAR: " + v);
                                if(v == null || v.getProgramsListView() == null)
                                    continue;
                                v.setTopProgramTime(program.episode.startTime, i > pos);
                            }
                        }
                    }
                }
            }
        });
        // Restores the page index when the saved state has a "viewpager_index" entry.
        if(savedInstanceState != null && savedInstanceState.containsKey("viewpager_index") && mViewPager != null)
            mViewPager.setCurrentItem(savedInstanceState.getInt("viewpager_index"));

        rootView.addView(mViewPager);


        return rootView;
    }

    @Override
    public String getSubtitle() {
        // The subtitle names the channel filter currently selected in the ChannelsManager
        // singleton.
        return getResources().getString(ChannelsManager.getInstance().getFilterNameResource(ChannelsManager.getInstance().getFilter()));
    }

    @Override
    public String getTitle() {
        return genre != null ? genre.name : null;
    }

    class DailyGenrePagerAdapter extends
            PagerAdapter {


        /**
         * Pages are the views themselves, so destroying one just removes it from the pager.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View)object);
        }

        @Override
        public int getCount() {
            return dates != null ? dates.length : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return df.format(dates[position]);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The URL combines the page's date with the genre id. Only page 0 sets
            // findCurrentProgram. The tag set below is what later findViewWithTag lookups depend
            // on.
            BaseProgramsView v = new BaseProgramsView(getActivity(), "dailygenre_" + position, UrlFactory.getDailyGenreProgramsURL(dates[position], genre.id));
            v.findCurrentProgram = position == 0;
            ((ViewGroup)container).addView(v);
            v.startLoading();
            v.setTag("dailygenre_" + position);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view, so identity is a plain
            // equality check.
            return view.equals(object);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A filter item handled by the activity skips the other branches and goes on to update the
        // toolbar subtitle, then returns true. Refresh reloads only the page that is currently
        // shown.
        if(((GuidaTV)getActivity()).manageFilterMenu(item)) {
            System.out.println("FILTER PRESSED");
        } else if(item.getItemId() == R.id.action_refresh) {
            int pos = mViewPager.getCurrentItem();
            BaseLoadingView v = (BaseLoadingView) mViewPager.findViewWithTag("dailygenre_" + pos);
            v.retryButtonClicked();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
        ((GuidaTV)getActivity()).getSupportActionBar().setSubtitle(ChannelsManager.getInstance().getFilterNameResource(ChannelsManager.getInstance().getFilter()));
        return true;
    }
}
