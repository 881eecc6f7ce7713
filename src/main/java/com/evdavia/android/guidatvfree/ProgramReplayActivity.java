/*
 * Replays one program: the TvProgram from the intent extra program is handed to a
 * ProgramReplayView, which fills the screen under the title Replay TV.
 */
package com.evdavia.android.guidatvfree;

import android.os.Bundle;

import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.utils.ParcelUtils;
import com.evdavia.android.guidatvfree.views.ProgramReplayView;

public class ProgramReplayActivity extends BaseMenuActivity {
	
	ProgramReplayView programView = null;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		
        
        System.out.println("PROGRAM REPLAY");
        setTitle("Replay TV");
        
        // The program must be in the intent, because the view is built from it directly.
        TvProgram p = (TvProgram)ParcelUtils.getParcelable(getIntent(), "program");
        programView = new ProgramReplayView(this, p);
        setContentView(programView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
