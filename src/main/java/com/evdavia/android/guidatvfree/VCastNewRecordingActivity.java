/*
 * Hosts VCastNewRecordingFragment for the TvProgram in the optional "program" extra, passing null
 * when the extra is absent, inside the layout's fragment container.
 */
package com.evdavia.android.guidatvfree;

import android.os.Bundle;

import com.evdavia.android.guidatvfree.fragments.VCastNewRecordingFragment;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.utils.ParcelUtils;

public class VCastNewRecordingActivity extends BaseToolbarActivity  {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TvProgram program = getIntent().hasExtra("program")?(TvProgram)ParcelUtils.getParcelable(getIntent(), "program") : null;
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.vcast_newrecording_activity);
		getSupportFragmentManager().beginTransaction().replace(R.id.vcast_fragment_container, VCastNewRecordingFragment.newInstance(program), "vcast_newrecording_fragment").commit();
		// Runs the commit at once, so the fragment is attached and can be found by its tag when
		// onCreate returns.
		getSupportFragmentManager().executePendingTransactions();
	}
}
