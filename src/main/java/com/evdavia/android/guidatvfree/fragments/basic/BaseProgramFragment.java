/*
 * Base for fragments that show one TvProgram through an IBaseProgramView. Each subclass's
 * onCreateView builds the concrete view and stores it in programView, and setProgram then forwards
 * later program changes to that view. onSaveInstanceState stores the program field in the state
 * bundle under "program", wrapped with Parcels.
 */
package com.evdavia.android.guidatvfree.fragments.basic;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.views.IBaseProgramView;

import org.parceler.Parcels;

public class BaseProgramFragment extends Fragment {

	/**
	 * Stays null until a subclass's onCreateView assigns it, so setProgram may only be called
	 * after the view has been created.
	 */
	IBaseProgramView programView = null;
	TvProgram program=null;
	
	public BaseProgramFragment() {
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		System.out.println("FRAG SAVE");
		if(this.program!=null) outState.putParcelable("program", Parcels.wrap(this.program));
		super.onSaveInstanceState(outState);
	}

	/**
	 * Updates the view that is already shown rather than the program field, so the new program is
	 * not what onSaveInstanceState writes.
	 */
	public void setProgram(TvProgram programInfo) {
		this.programView.setProgram(programInfo);
	}
}
