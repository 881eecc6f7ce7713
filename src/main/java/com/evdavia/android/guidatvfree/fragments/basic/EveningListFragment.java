package com.evdavia.android.guidatvfree.fragments.basic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evdavia.android.guidatvfree.views.BaseLoadingView;
import com.evdavia.android.guidatvfree.views.EveningListView;

public class EveningListFragment extends Fragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		BaseLoadingView listView=new EveningListView(getActivity());
		// The list loads (or reuses today's saved programs) once it is attached to a window.
		listView.loadOnAttach=true;
		return listView;
	}
}
