/*
 * Shows programs taken from a view model that is scoped to the home fragment, listing either the
 * first program of each channel or the ones after it. The constructor subscribes to the model's
 * program data. While loading, the loader is shown; on error, a load error is shown; otherwise the
 * data is filtered and placed in a new adapter on the program list that buildContentView creates.
 * Retry asks the model to refresh, and startLoading does nothing because the observer drives
 * loading.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.evdavia.android.guidatvfree.GuidaTV;
import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.adapters.TvProgramsAdapter;
import com.evdavia.android.guidatvfree.fragments.HomeFragment;
import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.model.TvProgramEpisode;
import com.evdavia.android.guidatvfree.model.data.ViewData;
import com.evdavia.android.guidatvfree.viewmodel.OnairViewModel;

import java.util.ArrayList;

public class OnAirListView extends BaseLoadingView implements IListViewHolder {

    ViewGroup programsView = null;
    TvProgramsAdapter adapter = null;
    OnairViewModel viewModel;
    ArrayList<TvProgram> programs;
    boolean showNextPrograms;

    public OnAirListView(Context context) {
        this(context, false);
    }

    public OnAirListView(Context context, boolean showNextPrograms) {
        super(context, showNextPrograms);
        // The tag tells the "now" and "next" instances apart; the same string is given to the
        // inner program list in buildContentView.
        setTag("onair_" + (showNextPrograms ? 1 : 0));
        this.showNextPrograms = showNextPrograms;
        // The context must be the GuidaTV activity. Because the model is scoped to the home
        // fragment, both instances share one model, and the observer stops with the fragment's
        // lifecycle.
        final HomeFragment contentFragment = ((GuidaTV) context).getContentFragment();
        viewModel = ViewModelProviders.of(contentFragment).get(OnairViewModel.class);

        viewModel.getPrograms().observe(contentFragment, new Observer<ViewData<ArrayList<TvProgram>>>() {
            @Override
            public void onChanged(@Nullable ViewData<ArrayList<TvProgram>> data) {
                // Each emission is assumed non-null.
                if (data.isLoading()) {
                    showLoader();
                } else {
                    hideLoader();
                    if (data.hasError()) {
                        showLoadError(R.string.error_generic);
                    } else {
                        // A new adapter is built on every data emission, so the list always
                        // reflects the latest filtered data.
                        adapter = new TvProgramsAdapter(getContext(), filterPrograms(data.getData()), false, true, -1);
                        adapter.showEndTime = true;
                        getProgramsView().setProgramsAdapter(adapter);
                    }
                }
            }
        });


    }

    // Keeps the first program per channel (on air now), or the following ones when showing next programs
    ArrayList<TvProgram> filterPrograms(ArrayList<TvProgram> allPrograms) {
        // Programs are expected in runs per channel, with the current one first, and channels are
        // compared by reference. For example, channels A,A,A,B,B keep A1 and B1 in "now" mode and
        // A2, A3 and B2 in "next" mode. Programs without an episode are skipped and do not change
        // lastChannel.
        TvChannel lastChannel = null;
        ArrayList<TvProgram> ret = new ArrayList<TvProgram>();
        for (TvProgram program : allPrograms) {

            if (program.episode == null) continue;

            if ((!showNextPrograms && program.episode.channel != lastChannel) ||
                (showNextPrograms && program.episode.channel == lastChannel)) {
                ret.add(program);
            }
            lastChannel = program.episode.channel;
        }
        return ret;
    }

    @Override
    public View buildContentView(Context context, Object showNextPrograms) {

        // The data argument is cast to boolean, so it must be the showNextPrograms flag.
        programsView = new BaseProgramsListView(context, "onair_" + ((boolean) showNextPrograms ? "1" : "0"));
        programsView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return programsView;

    }

    /**
     * The content view is the BaseProgramsListView built in buildContentView.
     */
    public BaseProgramsListView getProgramsView() {
        return (BaseProgramsListView) getContentView();
    }

    @Override
    public void startLoading() {

    }

    @Override
    public void retryButtonClicked() {
        // Refreshing the model sends new emissions to the observer above, which redraws the list
        // or the error.
        viewModel.refresh();
    }

    @Override
    public ListView getListView() {
        return getProgramsView().getListView();
    }
}
