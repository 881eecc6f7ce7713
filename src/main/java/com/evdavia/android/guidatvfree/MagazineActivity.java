/*
 * Opens one social magazine: the SocialMagazine from the intent supplies the subtitle and a
 * MagazineFragment, which is placed in magazine_root under the tag home_fragment and committed at
 * once.
 */
package com.evdavia.android.guidatvfree;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.evdavia.android.guidatvfree.fragments.MagazineFragment;
import com.evdavia.android.guidatvfree.model.SocialMagazine;
import com.evdavia.android.guidatvfree.utils.ParcelUtils;

public class MagazineActivity extends BaseMenuActivity {
	
	ViewPager mViewPager = null;
	
	String magazineId = null;
	String magazineName = null;
	
	/**
	 * Maps pager positions 0, 1 and 2 to tab titles; any other position falls back to the first
	 * title, Tweets.
	 */
	String magazineTitleForPage(int pos) {
		switch(pos) {
			case 0:
				return "Tweets";
			case 1:
				return "Foto";
			case 2:
				return "Video";
		}
		
		return "Tweets";
	}
	
	/**
	 * Maps the same positions to magazine types, with text as the fallback, so a page's title and
	 * type stay paired; for example, position 1 gives Foto and photo.
	 */
	String magazineTypeForPage(int pos) {
		switch(pos) {
			case 0:
				return "text";
			case 1:
				return "photo";
			case 2:
				return "video";
		}
		
		return "text";
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Callers wrap it with ParcelUtils. It must be present, since its name is used below.
        SocialMagazine magazine = (SocialMagazine) ParcelUtils.getParcelable(getIntent(), "magazine");
        
        setTitle("Magazine");
        getSupportActionBar().setSubtitle(magazine.name);
        
        setContentView(R.layout.magazine_activity);
        getSupportFragmentManager().beginTransaction().replace(R.id.magazine_root, MagazineFragment.newInstance(magazine), "home_fragment").commit();
        getSupportFragmentManager().executePendingTransactions();
    }
}
