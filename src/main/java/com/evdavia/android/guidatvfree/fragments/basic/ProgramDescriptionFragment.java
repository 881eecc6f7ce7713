/*
 * Fragment that shows a program's description in a ProgramDescriptionTabView. newInstance puts the
 * program into the argument bundle under "program", and onCreateView unwraps it from there for the
 * view.
 */
package com.evdavia.android.guidatvfree.fragments.basic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.views.ProgramDescriptionTabView;

import org.parceler.Parcels;

public class ProgramDescriptionFragment extends BaseProgramFragment {

	/**
	 * Create instances only through this factory, since onCreateView reads getArguments() and
	 * expects the bundle to exist.
	 */
	public static Fragment newInstance(TvProgram program) {
		Bundle args = new Bundle();
		args.putParcelable("program", Parcels.wrap(program));
        Fragment fragment = new ProgramDescriptionFragment();
        fragment.setArguments(args);
        return fragment;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		ProgramDescriptionTabView descriptionView=new ProgramDescriptionTabView(getActivity());
		// Without the "program" key the view is returned empty. A later setProgram call can still
		// fill it, because the view is registered on the next line.
		if(getArguments().containsKey("program")) descriptionView.setProgram((TvProgram)Parcels.unwrap(getArguments().getParcelable("program")));
		// Registers the view with the base class so that BaseProgramFragment.setProgram can reach
		// it.
		programView=descriptionView;
		return descriptionView;
	}
}
