/*
 * Lists the replay videos of one program, loaded through a ProgramReplayViewModel scoped to the
 * activity. The constructor subscribes to the model's list and only then hands the model the
 * program. The observer switches between loader, error, empty notice and a list showing dates. A
 * tap opens the video at that position in the model's current list. The context must be a
 * BaseToolbarActivity.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;

import com.evdavia.android.guidatvfree.BaseToolbarActivity;
import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.utils.NavigationUtils;
import com.evdavia.android.guidatvfree.adapters.TvReplayProgramsAdapter;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.model.TvReplayProgram;
import com.evdavia.android.guidatvfree.model.data.ViewData;
import com.evdavia.android.guidatvfree.utils.ViewUtils;
import com.evdavia.android.guidatvfree.viewmodel.ProgramReplayViewModel;

import java.util.ArrayList;

public class ProgramReplayView extends BaseLoadingView implements AdapterView.OnItemClickListener {

    ProgramReplayViewModel viewModel;

    public ProgramReplayView(@NonNull Context context, TvProgram program) {
        super(context);

        BaseToolbarActivity activity = (BaseToolbarActivity) getContext();
        // Because the model is scoped to the activity, it and its last list are shared with
        // anything else in the same activity asking for this class.
        viewModel = ViewModelProviders.of(activity).get(ProgramReplayViewModel.class);

        // The observer is registered before setProgram below so that the result for this program
        // reaches it. The subscription ends with the activity's lifecycle.
        viewModel.getPrograms().observe(activity, listData -> {
            if (listData.isLoading()) {
                showLoader();
                return;
            }

            hideLoader();

            if (listData.hasError()) {
                showLoadError(R.string.error_channelprograms);
                return;
            }

            if (listData.getData().size() == 0) {
                showInfo(R.string.info_replayprograms_empty);
                return;
            }

            TvReplayProgramsAdapter adapter = new TvReplayProgramsAdapter(getContext(), listData.getData(), false);
            // Adds each row's date to the list.
            adapter.showDate = true;
            ((ListView) getContentView()).setAdapter(adapter);
        });

        viewModel.setProgram(program);
    }

    @Override
    public View buildContentView(Context context, Object data) {
        AdapterView view = ViewUtils.buildBaseListView(context);
        view.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void retryButtonClicked() {
        // Retry asks the model to load again; startLoading below is empty because the model drives
        // all loading.
        viewModel.load();
    }

    @Override
    public void startLoading() {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the same list the adapter was built from, since both come from the
        // model's current value.
        ViewData<ArrayList<TvReplayProgram>> viewData = viewModel.getPrograms().getValue();
        ArrayList<TvReplayProgram> programs = viewData.getData();
        TvReplayProgram item = programs.get(i);
        NavigationUtils.gotoVideo(getContext(), item);
    }
}
