package com.evdavia.android.guidatvfree;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.evdavia.android.guidatvfree.fragments.ProgramTypesFragment;
import com.evdavia.android.guidatvfree.utils.ParcelUtils;

import java.util.ArrayList;

public class ProgramTypesActivity extends BaseMenuActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The "genres" extra is read as a raw list and handed to the fragment as is.
		ArrayList genres = (ArrayList) ParcelUtils.getParcelable(getIntent(), "genres");
		// Tagged "home_fragment" like the content fragments of the other screens; a fragment
		// restored with the activity is replaced, not covered.
		ft.replace(R.id.base_toolbar_page_content, ProgramTypesFragment.newInstance(genres), "home_fragment").commit();
	}
}
