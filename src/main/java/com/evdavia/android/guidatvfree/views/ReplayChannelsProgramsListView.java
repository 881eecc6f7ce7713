/*
 * Lists the replay programs of one channel, fetched by a ProgramsLoader from the channel's replay
 * URL and cached in programs. A non-forced startLoading does nothing while a list is cached or a
 * load is running. A forced load, used when the channel changes, first stops any running loader.
 * The loader reports back through programsLoaded or programsError. A tap opens
 * ProgramReplayActivity with the chosen program parcelled under "program".
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.evdavia.android.guidatvfree.ProgramReplayActivity;
import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.adapters.TvProgramsAdapter;
import com.evdavia.android.guidatvfree.data.DataLoader;
import com.evdavia.android.guidatvfree.data.IProgramsLoaderHandler;
import com.evdavia.android.guidatvfree.data.ProgramsLoader;
import com.evdavia.android.guidatvfree.data.UrlFactory;
import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.utils.ViewUtils;

import java.util.ArrayList;

import org.parceler.Parcels;

public class ReplayChannelsProgramsListView extends BaseLoadingView implements IProgramsLoaderHandler, AdapterView.OnItemClickListener {


    TvChannel channel;
    ProgramsLoader loader = null;
    ArrayList<TvProgram> programs = null;

    public ReplayChannelsProgramsListView(@NonNull Context context, TvChannel channel) {
        super(context);
        this.channel = channel;
        loadOnAttach = true;
        Log.i("Channelprograms constructor", "channel: " + this.channel);
    }

    @Override
    public View buildContentView(Context context, Object data) {
        AdapterView view = ViewUtils.buildBaseListView(context);
        view.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void retryButtonClicked() {
        // Clearing the cache makes the following startLoading fetch again instead of showing the
        // cached list.
        programs = null;
        startLoading();
    }

    /**
     * Forced, so a load still running for the previous channel is stopped rather than kept.
     */
    public void setChannel(TvChannel channel) {
        programs = null;
        this.channel = channel;
        startLoading(true);
    }

    void programsLoaded() {
        hideLoader();
        TvProgramsAdapter adapter = new TvProgramsAdapter(getContext(), programs, false, false, 0);
        ListView view = (ListView) getContentView();
        view.setAdapter(adapter);

        // An empty result still gets its empty adapter, and then the no-programs notice is shown.
        if (programs.size() == 0)
            showInfo(R.string.info_channelprograms_empty);
    }

    @Override
    public void startLoading() {
        startLoading(false);
    }

    public void startLoading(boolean force) {
        if (!force) {
            if (programs != null)
                return;

            if (loader != null && loader.isRunning())
                return;
        }

        // This is reached on a forced call or after the old loader has finished, so a loader still
        // running is stopped before the next step.
        if (loader != null)
            loader.stop();

        showLoader();

        // Only a null cache starts a fetch; with a cached list, the adapter is rebuilt from it
        // directly.
        if (programs == null) {
            loader = new ProgramsLoader(UrlFactory.getReplayChannelProgramsURL(channel));
            loader.start(this);
        } else {
            programsLoaded();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the cached list that the current adapter was built from.
        TvProgram item = programs.get(i);
        Intent intent = new Intent(getContext(), ProgramReplayActivity.class);
        intent.putExtra("program", Parcels.wrap(item));
        getContext().startActivity(intent);
    }

    @Override
    public void programsError(Exception e) {
        hideLoader();
        e.printStackTrace();
        showLoadError(R.string.error_channelprograms);
        Log.i("GuidaTV", "programs error");
    }

    @Override
    public void programsLoaded(ArrayList<TvProgram> programs) {
        // The cache is set first because programsLoaded() reads it.
        this.programs = programs;
        programsLoaded();
    }

}
