/*
 * Fragment whose whole UI is a ChannelsListView, built new on each onCreateView call and returned
 * as the root view. It ignores the inflater, container and saved state.
 */
package com.evdavia.android.guidatvfree.fragments.basic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evdavia.android.guidatvfree.views.BaseLoadingView;
import com.evdavia.android.guidatvfree.views.ChannelsListView;

public class ChannelListFragment extends Fragment {
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		BaseLoadingView listView=new ChannelsListView(getActivity());
		// Set before the view is returned, so the list starts loading once the fragment manager
		// attaches it to the window, with no separate load call.
		listView.loadOnAttach=true;
		return listView;
	}
}
