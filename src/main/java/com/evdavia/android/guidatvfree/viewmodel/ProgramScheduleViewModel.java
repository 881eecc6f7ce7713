/*
 * Loads the broadcast schedule of one program and exposes it as a LiveData of ViewData that moves
 * from a loading state to a list or an error. setProgram replaces any running loader with a
 * ProgramsLoader built from that program's schedule URL. The loader reports back through
 * programsLoaded or programsError. getPrograms must have run before setProgram, which writes to
 * the LiveData it creates.
 */
package com.evdavia.android.guidatvfree.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evdavia.android.guidatvfree.data.DataLoader;
import com.evdavia.android.guidatvfree.data.IProgramsLoaderHandler;
import com.evdavia.android.guidatvfree.data.ProgramsLoader;
import com.evdavia.android.guidatvfree.data.UrlFactory;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.model.data.ViewData;
import com.evdavia.android.guidatvfree.net.UrlConfig;

import java.util.ArrayList;

public class ProgramScheduleViewModel extends ViewModel implements IProgramsLoaderHandler {
    private MutableLiveData<ViewData<ArrayList<TvProgram>>> programsData;
    ProgramsLoader loader;

    TvProgram program;



    // LIVE DATA

    public MutableLiveData<ViewData<ArrayList<TvProgram>>> getPrograms() {
        if (programsData == null) {
            programsData = new MutableLiveData<>();
        }
        return programsData;
    }


    /**
     * Each call stops and drops the previous loader before starting a new one, so at most one
     * loader is held at a time.
     */
    public void setProgram(TvProgram p) {
        program = p;

        // load
        if (loader != null) {
            loader.stop();
            loader = null;
        }

        UrlConfig programsURL = UrlFactory.getProgramScheduleURL(program);
        loader = new ProgramsLoader(programsURL);
        loader.parseDates = true;

        // set loading view data
        programsData.setValue(new ViewData<>(true));

        loader.start(this);
    }



    // LOADER CALLBACKS

    @Override
    public void programsLoaded(ArrayList<TvProgram> programs) {
        // set program id
        for (TvProgram pr : programs) {
            // Each loaded entry is given the requested program's id, so every schedule row refers
            // back to the program it was loaded for.
            pr.id = program.id;
        }
        programsData.setValue(new ViewData<>(programs));

    }

    @Override
    public void programsError(Exception e) {
        programsData.setValue(new ViewData<>(e));
    }
}
