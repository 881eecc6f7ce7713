/*
 * Hosts the main screen: a navigation drawer whose rows choose which section fragment fills the
 * content area, and that section is always looked up by the tag home_fragment. DrawerAdapter
 * renders three parallel arrays of entries between a top padding row and a bottom row that holds a
 * night mode switch. Drawer clicks go through showContentFragment, which keeps the home guide
 * beneath the current section so that this method's pushes never stack deeper than one entry.
 * Every back stack change copies the title from the current section. Toggling night mode saves the
 * setting and restarts the activity with its own intent.
 */
package com.evdavia.android.guidatvfree;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evdavia.android.guidatvfree.data.ChannelsManager;
import com.evdavia.android.guidatvfree.fragments.ChartFragment;
import com.evdavia.android.guidatvfree.fragments.DailyGenreFragment;
import com.evdavia.android.guidatvfree.fragments.FavoriteProgramsFragment;
import com.evdavia.android.guidatvfree.fragments.HomeFragment;
import com.evdavia.android.guidatvfree.fragments.HomeGuideFragment;
import com.evdavia.android.guidatvfree.fragments.MagazineFragment;
import com.evdavia.android.guidatvfree.fragments.ProgramTypesFragment;
import com.evdavia.android.guidatvfree.fragments.ReplayChannelsFragment;
import com.evdavia.android.guidatvfree.fragments.TimeslotsFragment;
import com.evdavia.android.guidatvfree.fragments.VCastRecordingsFragment;
import com.evdavia.android.guidatvfree.fragments.VCastSettingsFragment;
import com.evdavia.android.guidatvfree.model.SocialMagazine;
import com.evdavia.android.guidatvfree.model.TvGenre;
import com.evdavia.android.guidatvfree.utils.AppUtils;
import com.evdavia.android.guidatvfree.utils.ThemeManager;
import com.evdavia.android.guidatvfree.utils.apprelease.AppReleaseManager;

public class GuidaTV extends BaseMenuActivity implements FragmentManager.OnBackStackChangedListener, CompoundButton.OnCheckedChangeListener {
	
	DrawerLayout mDrawerLayout = null;
	
	/**
	 * Null until initDrawer runs, which is why onPostCreate, onConfigurationChanged and
	 * onOptionsItemSelected check it first.
	 */
	ActionBarDrawerToggle mDrawerToggle = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true, true);
		
		// The saved startup filter is applied only on a fresh start, so an activity recreated from
		// saved state keeps the filter chosen during the session.
		if(savedInstanceState == null) {
			// ask for the startup filter!
			int startupFilterId = AppUtils.getInstance(this).getSettingsManager().getStartupFilter();
			ChannelsManager.getInstance().setFilter(startupFilterId);
		}
		
		getSupportActionBar().setSubtitle(ChannelsManager.getInstance().getFilterNameResource(ChannelsManager.getInstance().getFilter()));
		
		initDrawer();
		
		getSupportFragmentManager().addOnBackStackChangedListener(this);
		
		// With nothing restored, the home guide is shown with the channel chat; when the framework
		// has restored fragments, only the title and subtitle are brought back in line with the
		// restored section.
		if(getSupportFragmentManager().getBackStackEntryCount() == 0 && getContentFragment() == null) {
			showChat(null);
			showContentFragment(new HomeGuideFragment());
		}
		else {
			updateTitle();
		}
		
		AppReleaseManager releaseManager = AppReleaseManager.getInstance(this);
		if(releaseManager.needsOnboarding())
			releaseManager.showOnboarding();
	}
	
	/**
	 * Turns parallel arrays into drawer rows: index i of textIds, iconIds and headers describes
	 * one entry, so all three must be the same length (getCount reads one array and
	 * getItemViewType another). List positions are shifted by one for the top padding row, and one
	 * bottom row follows, so 12 entries make 14 rows.
	 */
	class DrawerAdapter extends BaseAdapter {

        int[] textIds;
        int[] iconIds;
        boolean[] headers;

        public DrawerAdapter(int[] titleIds, int [] iconIds, boolean[] headers) {
            this.textIds = titleIds;
            this.iconIds = iconIds;
            this.headers = headers;
        }
        
        public int getCount() {
            return textIds.length+2;
        }

        public Object getItem(int position) {
            return new Integer(position);
        }

        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Four view types keep convertView recycling inside a single layout. With 12 entries,
         * position 0 is type 0 and position 13 (headers.length+1) is type 3. Position 7 reads
         * headers[6], which is a header, so it gets type 1.
         */
        public int getItemViewType(int position) {
            if(position==0) {
                // top padding item
                return 0;
            }
            else if(position==headers.length+1) {
                // bottom item
                return 3;
            }
            else if(headers[position-1]) {
                // header
                return 1;
            }
            else {
                // drawer item
                return 2;
            }
        }
        
        public int getViewTypeCount() {
            return 4;
        }
        
        /**
         * Recycled top and bottom rows are returned as they are, since they carry no per-position
         * content; entry rows rebind their text and, for non-headers, their icon on every call.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            
            if(position == 0 ) {
                if(convertView==null) {
                    return LayoutInflater.from(GuidaTV.this).inflate(R.layout.listitem_drawer_top, null);
                }
                else {
                    return convertView;
                }
            }
            else if(type == 3) {
                // bottom item
                if(convertView==null) {
                    View bottomView = LayoutInflater.from(GuidaTV.this).inflate(R.layout.listitem_drawer_bottom, null);
                    // The switch starts from the stored theme setting and reports to the
                    // activity's onCheckedChanged; it is wired only when the row is first
                    // inflated.
                    Switch toggle = (Switch)bottomView.findViewById(R.id.night_mode_switch);
                    toggle.setChecked(AppUtils.getInstance(GuidaTV.this).getSettingsManager().useDarkTheme());
                    toggle.setOnCheckedChangeListener(GuidaTV.this);
                    return bottomView;
                }
                else
                {
                    return convertView;
                }
            }
            else {
                // Skips past the top padding row so that position indexes the arrays; for example,
                // list position 2 becomes entry 1, drawer_tvguide.
                position--;
            }

            if(headers[position]) {
                if(convertView==null) {
                    convertView = LayoutInflater.from(GuidaTV.this).inflate(R.layout.listitem_header, null);
                }
                ((TextView)convertView.findViewById(R.id.label_header)).setText(textIds[position]);
            }
            else {
                if(convertView==null) {
                    convertView = LayoutInflater.from(GuidaTV.this).inflate(R.layout.listitem_drawer, null);
                }
                ((ImageView)convertView.findViewById(R.id.listitem_image)).setImageResource(ThemeManager.getInstance(convertView.getContext()).themedResourceId(iconIds[position]));
                ((TextView)convertView.findViewById(R.id.league_label)).setText(textIds[position]);
            }
            
            
            return convertView;
        }
    }

	private ListView mDrawerList;
    
	/**
	 * Must run after the content holding drawer_layout and home_drawer exists, which is why
	 * onCreate calls it only after super.onCreate. It ties the toggle to the toolbar, fills the
	 * list and routes clicks.
	 */
	private void initDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, getToolbar(), R.string.drawer_open, R.string.drawer_close) {

        	/** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Rebuilds the options menu so its items can reflect whether the drawer is open or
                // closed.
                supportInvalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
            	super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu();
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mDrawerList = (ListView) findViewById(R.id.home_drawer);
        
        // Headers sit at entries 0, 6 and 9 and have icon 0, because header rows show no icon;
        // every other entry opens a section.
        mDrawerList.setAdapter(new DrawerAdapter(new int[] {
        		R.string.drawer_title_guide,
        		R.string.drawer_tvguide,
        		R.string.drawer_timeslots,
                R.string.drawer_categories,
                R.string.drawer_favorites,
                R.string.drawer_search,
                R.string.drawer_title_daybyday,
                R.string.drawer_daybyday_film,
                R.string.drawer_daybyday_sport,
                R.string.drawer_title_replay,
                R.string.drawer_replay_week,
                R.string.drawer_replay_programs,
        }, new int[] {
        		0,
        		R.drawable.appbar_tv,
        		R.drawable.appbar_clock,
        		R.drawable.appbar_list,
                R.drawable.appbar_heart_outline,
                R.drawable.appbar_magnify,
        		0,
                R.drawable.appbar_movie_clapper,
                R.drawable.appbar_sport_football,
        		0,
        		R.drawable.appbar_calendar,
        		R.drawable.appbar_list
        }, new boolean[] {
        		true,
        		false,
        		false,
                false,
                false,
                false,
        		true,
        		false,
        		false,
        		true,
        		false,
        		false
        }));
        
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
                // List indexes 0 to 4 (the top row, the guide header, and the guide, timeslot and
                // category entries) show the channel chat; every later row hides it.
                if(index < 5)
                    showChat(null);
                else
                    hideChat();

				// index-1 turns the list position back into an entry index of the arrays. For
				// example, tapping list row 8 gives case 7, the film day-by-day entry, which opens
				// DailyGenreFragment for genre "4". Header rows match no case, so they only get
				// checked and close the drawer.
				switch(index-1) {
					case 1:
						showContentFragment(new HomeGuideFragment());
					break;
                	case 2:
                		showContentFragment(new TimeslotsFragment());
                	break;
                	case 3:
                		showContentFragment(new ProgramTypesFragment());
                	break;
                	case 4:
                		showContentFragment(new FavoriteProgramsFragment());
                	break;
                	case 5:
                		// Search starts through the activity's search request rather than by
                		// swapping in a fragment.
                		onSearchRequested();
                		break;
                	case 7:
                		showContentFragment(DailyGenreFragment.newInstance(new TvGenre("4","Film")));
                	break;
                	case 8:
                		showContentFragment(DailyGenreFragment.newInstance(new TvGenre("11","Sport")));
                		break;
                	case 10:
                		showContentFragment(ReplayChannelsFragment.newInstance(0));
                	break;
                    case 11:
                        showContentFragment(ReplayChannelsFragment.newInstance(1));
                    break;
                    case 13:
                        showContentFragment(new VCastRecordingsFragment());
                    break;
                    case 14:
                        showContentFragment(new VCastSettingsFragment());
                    break;
                    case 16:
                        showContentFragment(MagazineFragment.newInstance(new SocialMagazine("live", null)));
                    break;
                    case 17:
                        showContentFragment(MagazineFragment.newInstance(new SocialMagazine("text", null)));
                    break;
                    case 18:
                        showContentFragment(MagazineFragment.newInstance(new SocialMagazine("photo", null)));
                    break;
                    case 19:
                        showContentFragment(MagazineFragment.newInstance(new SocialMagazine("video", null)));
                    break;
                    case 21:
                        showContentFragment(ChartFragment.newInstance("program"));
                    break;
                    case 22:
                        showContentFragment(ChartFragment.newInstance("people"));
                    break;
                    case 23:
                        showContentFragment(ChartFragment.newInstance("live"));
                    break;
				}
				
				// Runs for every row, whatever the switch did: the tapped row is marked checked
				// and the drawer closes.
				mDrawerList.setItemChecked(index, true);
		        mDrawerLayout.closeDrawer(mDrawerList);
			}
		});
        
        // Make the drawer toggle clickable
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        
        // Brings the toolbar icon in line with the drawer's current open or closed state.
        mDrawerToggle.syncState();
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if(mDrawerToggle != null)
        	mDrawerToggle.syncState();
    }
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        if(mDrawerToggle != null)
        	mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
    	if(mDrawerToggle != null &&
    			mDrawerToggle.onOptionsItemSelected(item))
    	{
    		return true;
    	}

        // Handle other action bar items...
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Keeps the home guide as the only fragment beneath the current section. Asking for the guide
     * while it is showing does nothing. With one entry on the stack, it first pops back to the
     * guide and stops there if the guide was requested. Example: guide, then timeslots (stack 1),
     * then categories: the pop returns to the guide, then categories replaces it and is pushed, so
     * pressing back from any section lands on the guide.
     */
    private void showContentFragment(HomeFragment frag) {
    	HomeFragment contentFragment = getContentFragment();

        if(contentFragment != null && contentFragment instanceof HomeGuideFragment && frag instanceof HomeGuideFragment)
            return;

        if(getSupportFragmentManager().getBackStackEntryCount() == 1) {
            // go back to the home guide, and stop there if that is the requested fragment
            getSupportFragmentManager().popBackStackImmediate();
            if(frag instanceof HomeGuideFragment)
                return;
        }
    	
    	// contentFragment was read before the pop, so after a pop it is still non-null and the new
    	// section is pushed. Only a fragment placed while nothing was showing goes in without a
    	// back stack entry.
    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    	
    	if(contentFragment != null)
    		ft.addToBackStack("backhome");
    	    	
    	ft.replace(R.id.base_toolbar_page_content, frag, "home_fragment").commit();
    	// Runs the commit now, so getContentFragment and the back stack listener see the new
    	// section as soon as this returns.
    	getSupportFragmentManager().executePendingTransactions();
    }
    
    /**
     * Copies title and subtitle from the current section; with no section showing, the previous
     * title stays.
     */
    private void updateTitle() {
    	HomeFragment fragment = getContentFragment();
    	if(fragment!=null) {
    		setTitle(fragment.getTitle());
        	getSupportActionBar().setSubtitle(fragment.getSubtitle());
    	}
    }
    
    /**
     * Every section is committed with the tag home_fragment, so this finds the one currently in
     * the content area, or returns null before any has been added.
     */
    public HomeFragment getContentFragment() {
		return (HomeFragment) getSupportFragmentManager().findFragmentByTag("home_fragment");
    }

    /**
     * Back is consumed by the first layer that can take it: an open popup (left to the base
     * class), then the drawer, then the section's own nested screens, and only then the activity's
     * back stack or finish.
     */
    @Override
    public void onBackPressed() {
    	if(popupOpen())
		{
    		super.onBackPressed();
    		return;
		}
    	
    	if(mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
    		mDrawerLayout.closeDrawers();
    		return;
    	}
    	
        Fragment generic = getSupportFragmentManager().findFragmentByTag("home_fragment");
        // Sections with nested screens keep them on their child fragment manager, so those screens
        // pop before the section itself is left.
        if(generic.getChildFragmentManager().getBackStackEntryCount() > 0)
        {
            // pop something from its own back stack
            generic.getChildFragmentManager().popBackStackImmediate();
        }
    	else {
			super.onBackPressed();

            // After returning to the guide, the chat that later drawer rows hid is shown again.
            if(getContentFragment() instanceof HomeGuideFragment) {
                // home guide, bring back channel chat
                showChat(null);
            }
    	}
    }

	@Override
	public void onBackStackChanged() {
		// Each push or pop changes the current section, so the title follows it.
		updateTitle();
	}

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView.getId() == R.id.night_mode_switch) {
            final boolean darkTheme = buttonView.isChecked();
            final Activity ctx = (Activity)buttonView.getContext();
            // The choice is saved before the restart, so the new instance reads the new theme
            // setting.
            AppUtils.getInstance(ctx).getSettingsManager().setDarkTheme(darkTheme);

            // restart the activity to apply the theme
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = ctx.getIntent();
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    ctx.finish();
                    ctx.startActivity(i);

                }
            }, 250);
        }
    }
}
