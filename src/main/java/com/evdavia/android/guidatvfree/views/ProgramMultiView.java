/*
 * Shows one program's detail as two swipeable pages, a description and a schedule, inside a
 * ViewPager that the owning ProgramView creates and feeds. The adapter builds each page fragment
 * from the current program. It records each live fragment in pageViews by position when the
 * fragment is instantiated and drops it when the fragment is destroyed. setProgram stores a new
 * program and pushes it to every recorded fragment, so pages already built follow the change,
 * while pages built later get it through their factory or their arguments. The context must be a
 * BaseMenuActivity, whose support fragment manager hosts the pages.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdavia.android.guidatvfree.BaseMenuActivity;
import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.fragments.MagazineFragment;
import com.evdavia.android.guidatvfree.fragments.basic.BaseProgramFragment;
import com.evdavia.android.guidatvfree.fragments.basic.ProgramDescriptionFragment;
import com.evdavia.android.guidatvfree.fragments.basic.ProgramScheduleFragment;
import com.evdavia.android.guidatvfree.model.TvProgram;

import org.parceler.Parcels;

public class ProgramMultiView extends ViewPager {

    ProgramView programView;
    TvProgram program = null;
    /**
     * Live page fragments keyed by pager position: 0 is the description and 1 the schedule.
     */
    SparseArray<Fragment> pageViews = null;
    int defaultSection;

    public ProgramMultiView(@NonNull Context context, ProgramView programView, int defaultSection) {
        super(context);

        this.defaultSection = defaultSection;
        // FragmentPagerAdapter tags its fragments with the container id, so a fixed id lets
        // fragments restored by the fragment manager be matched to their pages again.
        setId(R.id.multiViewProgram);
        pageViews = new SparseArray<>();
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.programView = programView;

        // With only two pages, a limit of 2 keeps both alive once created, so swiping never
        // destroys either one.
        setOffscreenPageLimit(2);
        setAdapter(new ProgramSectionsAdapter(((BaseMenuActivity) getContext()).getSupportFragmentManager()));

        // Picks the first page shown: 1 opens the schedule, and 0 opens the description.
        setCurrentItem(defaultSection);
    }

    /**
     * Only these two fragment types receive the program; any other fragment is left as it is.
     */
    private void setFragmentProgram(Fragment fragment) {
        if (fragment instanceof BaseProgramFragment)
            ((BaseProgramFragment)fragment).setProgram(program);
        else if (fragment instanceof MagazineFragment)
            ((MagazineFragment)fragment).setProgram(program);
    }

    /**
     * Fragments created after this call are not in pageViews yet, so they pick up the stored
     * program in instantiateItem instead.
     */
    public void setProgram(TvProgram program) {
        this.program = program;

        if (pageViews != null) {
            int n = pageViews.size();

            for (int i = 0; i < n; i++)
                setFragmentProgram(pageViews.get(pageViews.keyAt(i)));
        }
    }

    /**
     * Position 1 maps to the schedule, and every other position falls through to the description,
     * for both the fragment and its tab title.
     */
    public class ProgramSectionsAdapter extends FragmentPagerAdapter {

        public ProgramSectionsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem (ViewGroup container, int position, Object object) {
            // Dropping the entry stops setProgram from reaching a fragment whose page is being
            // torn down.
            pageViews.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 1: // schedule
                    return ProgramScheduleFragment.newInstance(program);
                default:    // description
                    return ProgramDescriptionFragment.newInstance(program);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Resources res = getContext().getResources();
            switch (position) {
                case 1: // schedule
                    return res.getString(R.string.tab_program_schedule);
                default: // description
                    return res.getString(R.string.program_tab_description);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns a fragment the manager already holds when one exists and calls getItem
            // only otherwise, so the program is also written into the arguments here, which
            // reaches reused fragments too.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            if (program != null)
                fragment.getArguments().putParcelable("program", Parcels.wrap(program));

            pageViews.put(position, fragment);
            return fragment;
        }
    }
}
