/*
 * Fragment that shows comments in a FacebookCommentsView. It can be built either from a whole
 * program or from a bare id string, and onCreateView checks which of the two argument keys is
 * present.
 */
package com.evdavia.android.guidatvfree.fragments.basic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.views.FacebookCommentsView;

import org.parceler.Parcels;

public class ProgramSocialFragment extends BaseProgramFragment {

	public static Fragment newInstance(TvProgram program) {
		Bundle args = new Bundle();
		args.putParcelable("program", Parcels.wrap(program));
        Fragment fragment = new ProgramSocialFragment();
        fragment.setArguments(args);
        return fragment;
	}
	/**
	 * Stores only "fbId", so onCreateView takes the id branch.
	 */
	public static Fragment newInstance(String facebookId) {
		Bundle args = new Bundle();
		args.putString("fbId", facebookId);
        Fragment fragment = new ProgramSocialFragment();
        fragment.setArguments(args);
        return fragment;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		FacebookCommentsView fbView=new FacebookCommentsView(getActivity(), null, null);
		// "program" is checked first, so when both keys are present the id is ignored. When
		// neither is present the view is returned with no content set.
		if(getArguments().containsKey("program")) fbView.setProgram((TvProgram)Parcels.unwrap(getArguments().getParcelable("program")));
		else if(getArguments().containsKey("fbId")) fbView.setFacebookId(getArguments().getString("fbId"),true);
		// Registered in both branches, so setProgram works on a fragment built from an id.
		programView=fbView;
		return fbView;
	}
}
