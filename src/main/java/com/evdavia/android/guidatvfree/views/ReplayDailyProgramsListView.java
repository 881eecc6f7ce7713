/*
 * Lists one channel's replay videos for one day, fetched by a ReplayProgramsLoader for the current
 * date and channel and cached in programs. A non-forced startLoading returns while a list is
 * cached or a load is running. Changing the date or the channel clears the cache and forces a new
 * load, stopping the running loader. The loader reports through dataLoaded, which reads the list
 * from the loader, or through dataError. A tap opens the video for that row.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.utils.NavigationUtils;
import com.evdavia.android.guidatvfree.adapters.TvReplayProgramsAdapter;
import com.evdavia.android.guidatvfree.data.DataLoader;
import com.evdavia.android.guidatvfree.data.IDataLoaderHandler;
import com.evdavia.android.guidatvfree.data.JSONLoaderNotFoundException;
import com.evdavia.android.guidatvfree.data.ReplayProgramsLoader;
import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.model.TvReplayProgram;
import com.evdavia.android.guidatvfree.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Date;

public class ReplayDailyProgramsListView extends BaseLoadingView implements IDataLoaderHandler, AdapterView.OnItemClickListener {


    TvChannel channel;
    Date currentDate;
    ReplayProgramsLoader loader = null;
    ArrayList<TvReplayProgram> programs = null;

    public ReplayDailyProgramsListView(@NonNull Context context, TvChannel channel, Date currentDate) {
        super(context, currentDate);
        this.channel = channel;
        this.currentDate = currentDate;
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
        programs = null;
        startLoading();
    }

    /**
     * The cache is cleared and the load forced, or startLoading would return early on the cached
     * list or a load still running for the old day or channel.
     */
    public void setDate(Date date) {
        programs = null;
        this.currentDate = date;
        startLoading(true);
    }

    /**
     * The cache is cleared and the load forced for the same reason as in setDate.
     */
    public void setChannel(TvChannel channel) {
        programs = null;
        this.channel = channel;
        startLoading(true);
    }

    void programsLoaded() {
        hideLoader();
        TvReplayProgramsAdapter adapter = new TvReplayProgramsAdapter(getContext(), programs, false);
        ListView view = (ListView) getContentView();
        view.setAdapter(adapter);

        // An empty day still gets its empty adapter, and then the no-replays notice is shown.
        if (programs.size() == 0)
            showInfo(R.string.info_replaydailyprograms_empty);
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

        // This is reached on a forced call or once the old loader has finished, so a running
        // loader is stopped first.
        if (loader != null)
            loader.stop();

        showLoader();

        // Only a null cache starts a fetch; otherwise the adapter is rebuilt from the cached list.
        if (programs == null) {
            loader = new ReplayProgramsLoader(currentDate, channel);
            loader.start(this);
        } else {
            programsLoaded();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the cached list the current adapter was built from.
        TvReplayProgram item = programs.get(i);
        NavigationUtils.gotoVideo(getContext(), item);
    }

    @Override
    public void dataError(DataLoader loader, Exception e) {
        hideLoader();
        e.printStackTrace();
        // A not-found error is treated as a day without replays, so the empty notice appears
        // instead of the retry error.
        if (e instanceof JSONLoaderNotFoundException)
            showInfo(R.string.info_replaydailyprograms_empty);
        else
            showLoadError(R.string.error_channelprograms);
        Log.i("GuidaTV", "programs error");
    }

    @Override
    public void dataLoaded(DataLoader loader) {
        // The cast holds because ReplayProgramsLoader is the only loader type started with this
        // view as its handler.
        this.programs = ((ReplayProgramsLoader) loader).programList.programs;
        programsLoaded();
    }
}
