/*
 * Hosts the detail screen for one program out of a list. It inflates a layout holding a tab strip,
 * places a ProgramMultiView pager in it and links the two. currentIndex selects the program;
 * startLoading reads it, sets the toolbar subtitle to its name and pushes it into the pager.
 * gotoProgram moves the index by a delta, skipping channel-header entries, and ignores moves that
 * would leave the list. pause and resume stop and restart comment updates on a comments view found
 * by its tag. The context must be a BaseToolbarActivity.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evdavia.android.guidatvfree.BaseToolbarActivity;
import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.utils.AppReviewRequester;

import java.util.List;

public class ProgramView extends LinearLayout {

    List<TvProgram> programs;
    int currentIndex = 0;
    TvProgram currentProgram = null;
    FacebookCommentsView commentsView = null;
    boolean commentsActive = true;
    public ProgramMultiView multiView;

    public ProgramView(Context context, List<TvProgram> programs, int selectedIndex, int defaultSection) {
        super(context);

        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);

        // With attachToRoot set to true, the layout's children go directly under this
        // LinearLayout, which is where the container and the tab strip are then looked up.
        LayoutInflater.from(context).inflate(R.layout.program_multi_view, this, true);
        ViewGroup viewPagerContainer = findViewById(R.id.viewpager_container);

        multiView = new ProgramMultiView(context, this, defaultSection);
        viewPagerContainer.addView(multiView);

        PagerSlidingTabStrip tabs = findViewById(R.id.tabs);
        // The strip takes its tab count and titles from the pager's adapter.
        tabs.setViewPager(multiView);

        // programs must be set before startLoading, which indexes it with currentIndex.
        currentIndex = selectedIndex;
        this.programs = programs;

        initView();
        startLoading();

        AppReviewRequester.getInstance().trackEventAndMaybePrompt("program_detail");
    }

    void initView() {
        commentsView = findViewWithTag("FacebookCommentsView");
    }


    // skips channel header entries when moving by delta
    int getIndexForDelta(int delta) {
        int i = currentIndex + delta;

        // Example: with currentIndex 3 and delta 1, where entry 4 is a header and entry 5 is not,
        // the result is 5. Running past either end returns an out-of-range index such as -1.
        while (programs != null && i >= 0 && i < programs.size() && programs.get(i).episode != null && programs.get(i).episode.channelHeader)
            i += delta;

        return i;
    }

    public TvProgram getProgram() {
        return currentProgram;
    }

    public void gotoProgram(int delta) {
        int newIndex = getIndexForDelta(delta);

        // An out-of-range index leaves the current program and the screen unchanged.
        if (newIndex >= 0 && newIndex < programs.size()) {
            currentIndex = newIndex;
            startLoading();
            updateArrows();
        }
    }

    public void pause() {
        if (commentsView != null)
            commentsView.stopCommentsUpdates();
    }

    public void resume() {
        // The lookup is repeated here, so a comments view present now is used even if initView
        // found none.
        commentsView = findViewWithTag("FacebookCommentsView");

        if (commentsView != null && currentProgram != null) {
            // The id is copied before updates restart, so the updates follow the current program.
            commentsView.facebookId = currentProgram.facebookId;

            if (commentsActive)
                commentsView.restartCommentsUpdates();
        }
    }

    public void startLoading() {
        // currentIndex must be within programs; the constructor's selectedIndex is used without a
        // check.
        currentProgram = programs.get(currentIndex);
        ((BaseToolbarActivity) getContext()).getSupportActionBar().setSubtitle(currentProgram.name);
        multiView.setProgram(currentProgram);
    }

    void updateArrows() {
    }

    

}
