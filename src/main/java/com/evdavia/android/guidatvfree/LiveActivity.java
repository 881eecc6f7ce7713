/*
 * Shows live tweets for one SocialLive taken from the intent: its name becomes the subtitle, and a
 * LiveFragment tagged home_fragment fills magazine_root.
 */
package com.evdavia.android.guidatvfree;

import android.os.Bundle;

import com.evdavia.android.guidatvfree.fragments.LiveFragment;
import com.evdavia.android.guidatvfree.model.SocialLive;
import com.evdavia.android.guidatvfree.utils.ParcelUtils;

public class LiveActivity extends BaseMenuActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        SocialLive live = (SocialLive) ParcelUtils.getParcelable(getIntent(), "live");
       
        setTitle("Live tweets");
        getSupportActionBar().setSubtitle(live.name);
        setContentView(R.layout.live_activity);
        
        // executePendingTransactions runs the commit at once, so the fragment is attached by the
        // end of onCreate.
        getSupportFragmentManager().beginTransaction().replace(R.id.magazine_root, LiveFragment.newInstance(live), "home_fragment").commit();
        getSupportFragmentManager().executePendingTransactions();
    }
}
