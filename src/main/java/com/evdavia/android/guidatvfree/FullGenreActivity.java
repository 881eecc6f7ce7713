/*
 * Lists the programs of one genre: the TvGenre passed in the intent supplies the window title and
 * the id for the programs URL, and a BaseProgramsView built from that URL becomes the whole
 * content view.
 */
package com.evdavia.android.guidatvfree;

import android.os.Bundle;

import com.evdavia.android.guidatvfree.data.UrlFactory;
import com.evdavia.android.guidatvfree.model.TvGenre;
import com.evdavia.android.guidatvfree.utils.ParcelUtils;
import com.evdavia.android.guidatvfree.views.BaseLoadingView;
import com.evdavia.android.guidatvfree.views.BaseProgramsView;

public class FullGenreActivity extends BaseMenuActivity {

	TvGenre genre = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		genre = (TvGenre) ParcelUtils.getParcelable(getIntent(), "genre");
		// The genre extra must be present, since its id and name are read straight away with no
		// null check.
		BaseLoadingView programsView = new BaseProgramsView(this, "fullgenreprograms", UrlFactory.getFullGenreProgramsURL(genre.id));
		programsView.loadOnAttach = true;
		setContentView(programsView);
		setTitle(genre.name);
	}

}
