/*
 * Wraps the new-recording screen in the VCast base fragment. newInstance wraps the program with
 * Parceler and stores it under the "program" argument, and createContentFragment unwraps it and
 * passes it to VCastNewRecordingInnerFragment.
 */
package com.evdavia.android.guidatvfree.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.vcast.fragments.VCastBaseFragment;
import com.evdavia.android.guidatvfree.vcast.fragments.VCastNewRecordingInnerFragment;

import org.parceler.Parcels;

public class VCastNewRecordingFragment extends VCastBaseFragment {
	
	public static Fragment newInstance(TvProgram program) {
		Fragment f = new VCastNewRecordingFragment();
		
		// init arguments
		Bundle args = new Bundle();
		args.putParcelable("program", Parcels.wrap(program));
		f.setArguments(args);
		
		return f;
	}
	
	public String getSubtitle() {
		return null;
	}
	
	@Override
	public String getTitle() {
		return "Registra programma";
	}
	
	@Override
	protected Fragment createContentFragment() {
		
		TvProgram program = null;
		// With no arguments or no "program" key, the inner fragment gets a null program.
		if(getArguments()!=null && getArguments().containsKey("program"))
			program = (TvProgram)Parcels.unwrap(getArguments().getParcelable("program"));
		
		return VCastNewRecordingInnerFragment.newInstance(program);
	}
}
