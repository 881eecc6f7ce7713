/*
 * Shows the airing schedule of one program as a list with dates and end times, fed by a
 * ProgramScheduleViewModel scoped to the activity. setProgram, startLoading and retry all hand the
 * stored program to the model. The model's list, delivered to the observer, drives the loader, the
 * error view or a new list adapter. Attaching and detaching add and remove that observer. Tapping
 * a row opens a dialog describing that program. The context must be a BaseToolbarActivity.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.evdavia.android.guidatvfree.BaseToolbarActivity;
import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.adapters.TvProgramsAdapter;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.model.data.ViewData;
import com.evdavia.android.guidatvfree.utils.ViewUtils;
import com.evdavia.android.guidatvfree.viewmodel.ProgramScheduleViewModel;

import java.util.ArrayList;

public class ProgramScheduleTabView extends BaseLoadingView implements IBaseProgramView, AdapterView.OnItemClickListener {

    static ArrayList<TvProgram> savedPrograms = null;
    static String savedProgramId = null;

    BaseProgramsListView programsView = null;
    TvProgram program = null;

    ProgramScheduleViewModel viewModel;
    Observer<ViewData<ArrayList<TvProgram>>> observer;

    public ProgramScheduleTabView(@NonNull Context context) {
        super(context);

        BaseToolbarActivity activity = (BaseToolbarActivity) context;
        viewModel = ViewModelProviders.of(activity).get(ProgramScheduleViewModel.class);

        // The observer is bound to the activity while this view is attached (see
        // onDetachedFromWindow) and calls getContentView, so the content view must exist before
        // data arrives.
        viewModel.getPrograms().observe(activity, observer = new Observer<ViewData<ArrayList<TvProgram>>>() {
            @Override
            public void onChanged(@Nullable ViewData<ArrayList<TvProgram>> listData) {
                if (listData.isLoading()) {
                    showLoader();
                    return;
                }

                hideLoader();

                if (listData.hasError()) {
                    showLoadError(R.string.error_generic);
                    return;
                }

                // Each delivery builds a new adapter, so the list always shows the model's latest
                // value.
                TvProgramsAdapter adapter = new TvProgramsAdapter(getContext(), listData.getData(), false, false, -1);
                adapter.showDates = true;
                adapter.showEndTime = true;
                ((BaseProgramsListView) getContentView()).setProgramsAdapter(adapter, ProgramScheduleTabView.this);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This re-adds the observer after a detach. LiveData ignores an observe call for an
        // observer that is already bound to the same owner, so the first attach, which follows the
        // constructor's registration, adds nothing.
        viewModel.getPrograms().observe((BaseToolbarActivity) getContext(), observer);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The ViewModel is shared by the activity's later schedule tabs, so a view that is gone
        // stops observing it.
        viewModel.getPrograms().removeObserver(observer);
        super.onDetachedFromWindow();
    }

    @Override
    public View buildContentView(Context context, Object data) {
        programsView = new BaseProgramsListView(context, "programschedule");
        programsView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return programsView;
    }

    @Override
    public void retryButtonClicked() {
        // Retry resends the stored program to the model.
        startLoading();
    }

    @Override
    public void setProgram(TvProgram program) {
        this.program = program;
        System.out.println("Schedule setProgram");
        // Loading is left to the model; the program is kept here only so that startLoading and
        // retry can resend it.
        viewModel.setProgram(program);
    }

    @Override
    public void startLoading() {
        viewModel.setProgram(program);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        System.out.println("Program clicked: " + i);

        // A fresh description view is made for each tap and shown in a dialog, so the schedule tab
        // stays where it is.
        ProgramDescriptionTabView descriptionView = new ProgramDescriptionTabView(getContext());
        // Position i indexes the list the current adapter was built from, since both come from the
        // model's current value.
        ViewData<ArrayList<TvProgram>> viewData = viewModel.getPrograms().getValue();
        ArrayList<TvProgram> programs = viewData.getData();
        TvProgram item = programs.get(i);
        descriptionView.setProgram(item);

        ViewUtils.buildAlertDialog(getContext(), R.string.title_program, descriptionView).create().show();
    }
}
