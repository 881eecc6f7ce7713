/*
 * Shows search results for one query as a program list, loading them from the search URL when the
 * view is attached to a window. Static fields hold the last query, its results and when they were
 * saved. The constructor reuses those results when the query matches and the save was on the same
 * calendar day, so startLoading skips the request and hands the list straight to programsLoaded.
 * Detaching writes the current state back, and retry clears the list so a new request is made.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.adapters.TvProgramsAdapter;
import com.evdavia.android.guidatvfree.data.IProgramsLoaderHandler;
import com.evdavia.android.guidatvfree.data.ProgramsLoader;
import com.evdavia.android.guidatvfree.data.UrlFactory;
import com.evdavia.android.guidatvfree.model.TvProgram;

import java.util.ArrayList;
import java.util.Date;

public class SearchListView extends BaseLoadingView implements IProgramsLoaderHandler {

    ProgramsLoader loader = null;
    BaseProgramsListView programsView = null;
    /**
     * Results for searchQuery; null means startLoading must fetch them, non-null means they are
     * replayed without a request.
     */
    ArrayList<TvProgram> programs = null;
    String searchQuery;

    // last saved data
    static String savedQuery;
    static ArrayList<TvProgram> savedPrograms;
    static Date savedDate;

    public SearchListView(Context context, String query) {
        super(context);

        searchQuery = query;

        // check if data are still saved
        Date now = new Date();
        // Comparing the query first keeps savedDate from being read when nothing was saved:
        // equals(null) is false, and savedQuery and savedDate are always written together. Only
        // day, month and year are compared, so results saved at 23:59 are dropped at 00:01.
        if( searchQuery != null && searchQuery.equals(savedQuery) &&
            now.getDate() == savedDate.getDate() &&
            now.getMonth() == savedDate.getMonth() &&
            now.getYear() == savedDate.getYear() ) {
            programs = savedPrograms;
        }
    }

    void notifyLoadError() {
        hideLoader();
        showLoadError(R.string.error_search);
        Log.i("onairlistview", "programs error");
    }

    @Override
    public View buildContentView(Context context, Object o) {
        programsView = new BaseProgramsListView(context, "search");
        programsView.setLayoutParams(new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ));

        Log.i("onairlistview", "build content view: " + programsView);

        return programsView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Log.i("BaseLoadingView", "onAttachedToWindow: " + this);
        startLoading();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // save programs
        savedQuery = this.searchQuery;
        savedPrograms = this.programs;
        savedDate = new Date();

    }

    @Override
    public void programsLoaded(ArrayList<TvProgram> loadedPrograms) {
        hideLoader();

        this.programs = loadedPrograms;

        Log.i("onairlistview", "programs loaded: " + loadedPrograms.size() + ", " + getContentView());

        // Enables dates and end times on this adapter; loadedPrograms must be non-null, since its
        // size is read for logging and for the empty check.
        TvProgramsAdapter adapter = new TvProgramsAdapter(
                getContext(),
                loadedPrograms,
                false,
                false,
                -1);
        adapter.showDates = true;
        adapter.showEndTime = true;

        ((BaseProgramsListView)getContentView()).setProgramsAdapter(adapter);

        // show message if no results
        if(loadedPrograms.size() == 0)
            showInfo(R.string.info_search_noresults);
    }

    @Override
    public void programsError(Exception ex) {
        notifyLoadError();
    }

    public void refreshFilter(int filter) {

        // Does nothing while the content view or its adapter is still null; otherwise it filters
        // in place and asks the view to redraw the list.
        BaseProgramsListView v = (BaseProgramsListView)getContentView();
        if(v != null) {
            TvProgramsAdapter adapter = v.adapter;
            if(adapter != null) {
                adapter.applyFilter(filter);
                v.refreshAdapter();
            }
        }

    }

    @Override
    public void retryButtonClicked() {

        programs = null; // make sure programs are requested again
        startLoading();
    }

    @Override
    public void startLoading() {
        // start loading only if no programs loaded
        if(programs == null) {

            showLoader();
            // Stops and drops any earlier request before starting a new one for the same query.
            if(loader != null) {
                loader.stop();
                loader = null;
            }
            loader = new ProgramsLoader(UrlFactory.getSearchURL(searchQuery));
            loader.notCrypted = true;
            loader.parseDates = true;
            loader.start(this);

        } else {
            // Cached results are handled synchronously, as if just loaded, so they get the same
            // adapter setup and empty-result message.
            programsLoaded(programs);
        }
    }
}
