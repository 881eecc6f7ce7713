package com.evdavia.android.guidatvfree.fragments.basic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evdavia.android.guidatvfree.views.OnAirListView;

public class OnairListFragment extends Fragment {

	/**
	 * next=false lists the programs on air now, next=true the following ones. The flag travels in
	 * the arguments bundle so it survives re-creation.
	 */
	public static Fragment newInstance(boolean next) {
		Bundle args = new Bundle();
		args.putBoolean("next", next);
		Fragment fragment = new OnairListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view gets its data from OnairViewModel, so no load call is needed here.
		return new OnAirListView(getActivity(), getArguments().getBoolean("next"));
	}
}
