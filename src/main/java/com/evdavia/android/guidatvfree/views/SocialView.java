/*
 * Shows the social programs list and refreshes it on a schedule. Each load schedules a Timer that,
 * one minute later, posts to a Handler which forces a new load. Static fields share the last list
 * and a next-load time, so a new view created before that time reuses the saved list. The adapter
 * is built once and only has its list swapped on each load. Detaching stops the timer and any
 * running loader and saves the list.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.adapters.ITvProgramsAdapterHandler;
import com.evdavia.android.guidatvfree.adapters.TvProgramsAdapter;
import com.evdavia.android.guidatvfree.data.IProgramsLoaderHandler;
import com.evdavia.android.guidatvfree.data.ProgramsLoader;
import com.evdavia.android.guidatvfree.data.UrlFactory;
import com.evdavia.android.guidatvfree.model.TvProgram;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SocialView extends BaseLoadingView implements IProgramsLoaderHandler, ITvProgramsAdapterHandler {

    // last saved data
    static ArrayList<TvProgram> savedPrograms;
    /**
     * Epoch milliseconds of the next five-minute boundary after the last load; before it,
     * non-forced starts reuse saved data.
     */
    static long nextLoadDate; // next loading time (refresh in the future)

    ArrayList<TvProgram> programs = null;
    BaseProgramsListView programsView = null;
    ProgramsLoader loader = null;

    Handler refreshHandler = null; // used to refresh data automatically
    Timer refreshTimer = null;

    TvProgramsAdapter adapter = null;

    public SocialView(Context context) {
        super(context);

        // Timer tasks run on a background thread and only send a message; this Handler, bound to
        // the looper of the thread that builds the view, then calls startLoading(true) there.
        refreshHandler = new Handler() {
            public void handleMessage(Message msg) {
                startLoading(true);
            }
        };

        // The content view must already exist here, since it is cast and given this adapter; later
        // loads only replace the adapter's list.
        adapter = new TvProgramsAdapter(getContext(), new ArrayList<TvProgram>(), false, false, null, true);
        adapter.showEndTime = true;

        ((BaseProgramsListView)getContentView()).setProgramsAdapter(adapter);

        adapter.setHandler(this);
    }

    @Override
    public View buildContentView(Context context, Object o) {
        programsView = new BaseProgramsListView(context, "social");
        programsView.setLayoutParams(new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ));

        Log.i("SocialView", "build content view: " + programsView);

        return programsView;
    }

    @Override
    public void emptyProgramsListShown(int filter) {

        showInfo(R.string.social_empty);
    }

    @Override
    public void nonEmptyProgramsListShown(int filter) {

    }

    void notifyLoadError() {
        hideLoader();
        showLoadError(R.string.error_onair);
        Log.i("onairlistview", "programs error");
    }

    @Override
    protected void onDetachedFromWindow() {
        // stop refresh timer, and a load still running, whose result would start a new one
        stopRefreshTimer();
        if(loader != null) loader.stop();
        // Read by later instances in startLoading while the current time is before nextLoadDate.
        savedPrograms = this.programs;

        super.onDetachedFromWindow();
    }

    @Override
    public void programsLoaded(ArrayList<TvProgram> loadedPrograms) {
        hideLoader();

        // calc seconds left to next 5 minutes
        Date now = new Date();
        // Example: at 10:17:20, minutes % 5 is 2, so minutesleft is 3 and secondsleft is 3*60-20 =
        // 160, giving 10:20:00; at 10:15:00 it is a full 300 seconds later.
        int minutes = now.getMinutes();
        int seconds = now.getSeconds();
        int minutesleft = 5 - (minutes % 5);
        if(minutesleft == 0) minutesleft = 5;
        int secondsleft = minutesleft * 60 - seconds;

        // start refresh timer
        stopRefreshTimer();
        // This refresh fires after one minute regardless of nextLoadDate, which only decides when
        // saved data may be reused.
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshHandler.sendEmptyMessage(0);
            }
        }, 1 * 60 * 1000); // schedule a refresh in 1 minute

        // save next load date
        nextLoadDate = new Date(now.getTime() + secondsleft * 1000).getTime();

        this.programs = loadedPrograms;

        adapter.setPrograms(loadedPrograms);
    }

    @Override
    public void programsError(Exception ex) {
        notifyLoadError();
    }

    @Override
    public void retryButtonClicked() {
        startLoading(true);
    }

    @Override
    public void startLoading() {

        startLoading(false);
    }

    void stopRefreshTimer() {
        if(refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    public void startLoading(boolean forceLoading) {

        // skip if already loading
        if(!forceLoading) {
            // A non-forced call never starts a second request while one is running.
            if(loader != null && loader.isRunning())
                return;
        }

        stopRefreshTimer();

        // check if data are still saved
        Date now = new Date();
        // A view that already has its own list keeps it; a fresh view replays the shared list
        // through programsLoaded, which also restarts the timer.
        if( !forceLoading && (programs != null || savedPrograms != null) && now.getTime() < nextLoadDate ) {


            // use saved data
            if(programs == null) {
                programsLoaded(savedPrograms);
            }
            return;
        }

        // Forced or expired: any previous loader is stopped before a new request replaces it.
        if(loader != null) loader.stop();

        showLoader();
        loader = new ProgramsLoader(UrlFactory.getSocialURL());
        loader.start(this);
    }
}
