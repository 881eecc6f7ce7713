/*
 * Fragment that shows a program's schedule in a ProgramScheduleTabView. newInstance wraps the
 * program into the arguments under "program", and onCreateView unwraps it into a new view, which
 * it then registers as programView.
 */
package com.evdavia.android.guidatvfree.fragments.basic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.views.ProgramScheduleTabView;

import org.parceler.Parcels;

public class ProgramScheduleFragment extends BaseProgramFragment {

	/**
	 * The bundle built here is what onCreateView reads, so a fragment made through the no-argument
	 * constructor has no arguments to read.
	 */
	public static Fragment newInstance(TvProgram program) {
		Bundle args = new Bundle();
		args.putParcelable("program", Parcels.wrap(program));
        Fragment fragment = new ProgramScheduleFragment();
        fragment.setArguments(args);
        return fragment;
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		ProgramScheduleTabView scheduleView=new ProgramScheduleTabView(getActivity());
		// The program is unwrapped from the arguments on every view creation, so a recreated view
		// shows the original argument, not a program set later through setProgram.
		if(getArguments().containsKey("program")) scheduleView.setProgram((TvProgram)Parcels.unwrap(getArguments().getParcelable("program")));
		programView=scheduleView;
		return scheduleView;
	}
}
