/*
 * Abstract tabbed container: subclasses supply the page count, tab labels and a builder for each
 * page. The constructor creates one tab and one page per index and shows only the selected page.
 * Tabs report taps through tabClicked, which swaps the visible page. The selected index for each
 * type is saved in a static array when the view detaches and restored the next time a view of that
 * type is built. resetIndexes clears both saved entries, and type must be 0 or 1 to fit the array.
 */
package com.evdavia.android.guidatvfree.views;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavia.android.guidatvfree.R;

public abstract class MultiView extends LinearLayout implements IMultiViewTabHandler {

    boolean high;
    int type;
    /**
     * One slot per type, shared by all instances; -1 means no index has been saved yet.
     */
    static int[] staticIndexes = { -1, -1 };


    public MultiView(Context context, int type) {
        this(context, false, false, type);
    }

    public static void resetIndexes() {
        staticIndexes[0] = -1;
        staticIndexes[1] = -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public View getCurrentView() { return currentView; }

    protected View currentView = null;
    View[] mainViews = null;
    MultiViewTab[] tabs = null;
    int currentIndex = 0;
    protected boolean iconTabs = false;

    public MultiView(Context context, boolean high, boolean iconTabs, int type) {
        super(context);
        this.high = high;
        this.type = type;

        LayoutInflater.from(context).inflate(high ? R.layout.multi_view_high : R.layout.multi_view, this, true);
        int viewCount = getViewCount();

        ViewGroup tabsView = (ViewGroup) findViewById(R.id.multi_tabs_view);
        ViewGroup mainView = (ViewGroup) findViewById(R.id.multi_main_view);

        // The context must be an Activity. The screen width is split evenly and the leftover
        // pixels go one each to the first tabs, e.g. width 1080 with 7 views gives tabWidth 154
        // and remainder 2, so tabs 0 and 1 get 155.
        int viewWidth = ((Activity)getContext()).getWindowManager().getDefaultDisplay().getWidth();
        int tabWidth = viewWidth / viewCount;
        int remainder = viewWidth - viewCount * tabWidth;

        // A saved index wins; a negative one falls back to the subclass default. Any value past
        // the end, saved or default, becomes 0, e.g. a saved 4 when only 3 views exist.
        currentIndex = staticIndexes[type];
        System.out.println("MATCH VIEW INDEX: " + currentIndex);
        if (currentIndex < 0) {
            currentIndex = getDefaultViewIndex();
        }
        if (currentIndex >= viewCount) {
            currentIndex = 0;
        }

        int[] tabNames = getTabNames();

        mainViews = new View[viewCount];
        tabs = new MultiViewTab[viewCount];
        for (int i = 0; i < viewCount; i++) {
            MultiViewTab tab = new MultiViewTab(getContext(), this, i, tabWidth + (i < remainder ? 1 : 0), iconTabs);
            // With five or more tabs the labels use a 16dip text size.
            if (viewCount >= 5) {
                TextView label = ((TextView) tab.findViewById(R.id.tab_label));
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            }
            tab.setLabel(tabNames[i]);
            tabsView.addView(tab);
            tabs[i] = tab;

            tab.setActive(i == currentIndex);

            // Every page is built up front; unselected ones are GONE, so they take no space until
            // tabClicked shows them.
            View view = buildViewforIndex(i);
            mainViews[i] = view;
            mainView.addView(view);
            view.setVisibility(i == currentIndex ? View.VISIBLE : View.GONE);
        }
        this.currentView = mainViews[currentIndex];
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        System.out.println("MULTIVIEW DETACHED: " + type + ", " + currentIndex);
        // Saving on detach is what lets the next instance of this type reopen on the same page.
        staticIndexes[type] = currentIndex;
    }

    protected int getDefaultViewIndex() { return 0; }

    protected abstract View buildViewforIndex(int index);
    protected abstract int getViewCount();
    protected abstract int[] getTabNames();

    /**
     * Hiding a tab does not change the selected page or hide its content.
     */
    public void setTabVisible(int index, boolean visible) {
        ViewGroup tabsView = (ViewGroup) findViewById(R.id.multi_tabs_view);
        View view = tabsView.getChildAt(index);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void tabClicked(int index) {
        // Tapping the already selected tab does nothing.
        if (index != this.currentIndex) {
            View view = currentView;
            view.setVisibility(View.GONE);
            tabs[this.currentIndex].setActive(false);

            this.currentIndex = index;
            currentView = mainViews[index];
            currentView.setVisibility(View.VISIBLE);
            tabs[this.currentIndex].setActive(true);
        }
    }
}
