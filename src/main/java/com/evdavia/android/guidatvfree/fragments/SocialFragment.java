/*
 * Shows the latest comments by returning a SocialView as the fragment's view, with no loading or
 * data handling in the fragment itself. The title is fixed and there is no subtitle.
 */
package com.evdavia.android.guidatvfree.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evdavia.android.guidatvfree.views.BaseLoadingView;
import com.evdavia.android.guidatvfree.views.SocialView;

public class SocialFragment extends HomeFragment {

	public SocialFragment() {
		super();
	}
	
	@Override
	public String getTitle() {
		return "Ultimi commenti";
	}
	
	@Override
	public String getSubtitle() {
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		BaseLoadingView sv = new SocialView(getActivity());
		// With loadOnAttach set, the view starts its own load when attached to the window.
		sv.loadOnAttach = true;
		return sv;
	}

}
