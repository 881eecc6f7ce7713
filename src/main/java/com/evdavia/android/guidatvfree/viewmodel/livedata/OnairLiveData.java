/*
 * Publishes the list of programs on air now and reloads it through the auto-refresh base class.
 * Each load stops the previous ProgramsLoader, sets a loading state and starts a new loader. The
 * loader's callbacks set either the list or the error. Any value that is not a loading state
 * restarts the refresh interval.
 */
package com.evdavia.android.guidatvfree.viewmodel.livedata;

import com.evdavia.android.guidatvfree.data.IProgramsLoaderHandler;
import com.evdavia.android.guidatvfree.data.ProgramsLoader;
import com.evdavia.android.guidatvfree.data.UrlFactory;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.model.data.ViewData;
import com.evdavia.android.guidatvfree.net.UrlConfig;

import java.util.ArrayList;

public class OnairLiveData extends AutorefreshableLiveData<ArrayList<TvProgram>> implements IProgramsLoaderHandler {
    ProgramsLoader loader;


    public OnairLiveData() {
        super();
        // 1000 * 60 = 60000 ms: while observers are active, the base class schedules the next load
        // one minute after each result or error.
        setRefreshInterval(1000 * 60);
        // Loading starts in the constructor, so a value is already in flight before any observer
        // attaches.
        load();
    }

    public void load() {
        refresh();
    }

    private void refresh() {
        UrlConfig programsURL = UrlFactory.getOnAirURL(false);
        // A new loader replaces the reference each time; the earlier one is stopped, so only the
        // latest load delivers.
        if (loader != null)
            loader.stop();
        loader = new ProgramsLoader(programsURL);
        loader.parseDates = true;

        // set loading view data
        setValue(new ViewData<>(true));

        loader.start(this);
    }


    // LOADER CALLBACKS

    @Override
    public void programsLoaded(ArrayList<TvProgram> programs) {
        setValue(new ViewData<>(programs));
    }

    @Override
    public void programsError(Exception e) {
        setValue(new ViewData<>(e));
    }

}
