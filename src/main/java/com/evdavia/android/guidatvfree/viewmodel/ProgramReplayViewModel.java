/*
 * Loads the replay episodes of one TV program and publishes them as a LiveData of ViewData, which
 * moves from a loading state to a list or an error. setProgram stores the program and calls load.
 * load stops any earlier loader and starts a ReplayProgramsLoader, which reports back through
 * dataLoaded or dataError. getPrograms must have run before load, because load writes to the
 * LiveData it creates.
 */
package com.evdavia.android.guidatvfree.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evdavia.android.guidatvfree.data.DataLoader;
import com.evdavia.android.guidatvfree.data.IDataLoaderHandler;
import com.evdavia.android.guidatvfree.data.ReplayProgramsLoader;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.model.TvReplayProgram;
import com.evdavia.android.guidatvfree.model.data.ViewData;

import java.util.ArrayList;

public class ProgramReplayViewModel extends ViewModel implements IDataLoaderHandler {
    private MutableLiveData<ViewData<ArrayList<TvReplayProgram>>> programsData;
    ReplayProgramsLoader loader;

    TvProgram program;


    // LIVE DATA

    public MutableLiveData<ViewData<ArrayList<TvReplayProgram>>> getPrograms() {
        if (programsData == null) {
            programsData = new MutableLiveData<>();
        }
        return programsData;
    }

    public void setProgram(TvProgram p) {
        program = p;
        load();
    }

    /**
     * The earlier loader is stopped and dropped first, so this holds at most one loader.
     */
    public void load() {
        // load
        if (loader != null) {
            loader.stop();
            loader = null;
        }
        // With no replay id nothing is published, so observers keep the last state that was set.
        if (program.replayId == null) {
            return;
        }

        loader = new ReplayProgramsLoader(program);

        // set loading view data
        programsData.setValue(new ViewData<>(true));

        loader.start(this);
    }



    // LOADER CALLBACKS

    @Override
    public void dataLoaded(DataLoader l) {
        // The callback receives the generic loader, so it is cast back to read the programs it
        // parsed.
        programsData.setValue(new ViewData<>(((ReplayProgramsLoader)l).programList.programs));
    }

    @Override
    public void dataError(DataLoader l, Exception e) {
        programsData.setValue(new ViewData<>(e));
    }
}
