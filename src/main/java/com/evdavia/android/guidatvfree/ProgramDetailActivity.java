/*
 * Shows the detail of one or more programs in a ProgramView, which is built only after
 * ChannelsLoader reports the channel list as loaded. The programs come either from a single
 * program given as JSON under entity_data_json, or from a wrapped list with a start index and an
 * optional section. Until the view exists, the menu, pause and resume handlers leave it alone.
 * Once it is built, the back and forward menu items step through the list, and action bar tabs
 * switch its inner pages. Results from other activities go to FacebookManager, and a successful
 * request 200 shows a recording confirmation.
 */
package com.evdavia.android.guidatvfree;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evdavia.android.guidatvfree.data.ChannelsLoader;
import com.evdavia.android.guidatvfree.data.IChannelsLoaderHandler;
import com.evdavia.android.guidatvfree.data.ProgramsLoader;
import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.utils.FacebookManager;
import com.evdavia.android.guidatvfree.views.ProgramView;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class ProgramDetailActivity extends BaseMenuActivity implements ActionBar.TabListener {
	
	private static final String TAG = "ProgramDetailActivity";
	/**
	 * Intent extra keys that callers use for the Parceler-wrapped program list and for the index
	 * to open first.
	 */
	public static String EXTRA_PROGRAMS = "EXTRA_PROGRAMS";
	public static String EXTRA_PROGRAM_INDEX = "EXTRA_PROGRAM_INDEX";
	
	ProgramView programView = null;

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FacebookManager.getInstance(this).authorizeCallback(requestCode, resultCode, data);
		
		// Request code 200 with RESULT_OK shows the new-recording toast; any other result only
		// reaches the base class and FacebookManager.
		if(requestCode == 200 && resultCode == RESULT_OK) {
			Toast.makeText(this, R.string.vcast_new_recording_ok, Toast.LENGTH_SHORT).show();
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        System.out.println("PROGRAM DETAIL");
        setTitle(R.string.header_program);
                
        // A notification can start the app right here: the program's channel and the review rules
        // (ProgramView) come with the channel list and the config, so they are loaded first.
        ChannelsLoader.getInstance().start(new IChannelsLoaderHandler() {
            // On a load error the activity closes, because the view is never built without
            // channels.
            public void channelsError(Exception e) { finish(); }
            public void channelsLoadStarting() { }
            public void channelsLoaded(ArrayList<TvChannel> channels) { showPrograms(); }
            public boolean removeOnError() { return true; }
        });
    }

    /**
     * Builds the program list from the intent. The JSON extra wins when it is present, and the
     * section index defaults to 0.
     */
    void showPrograms() {
        int mProgramIndex = 0;
        int mCurrentSection = 0;

        List<TvProgram> mPrograms = null;
        
        if(getIntent().hasExtra("entity_data_json")) {
            // single program passed as JSON
            Gson mProgramDeserializer = new GsonBuilder()
                    .registerTypeAdapter(TvProgram.class, new ProgramsLoader.TvProgramAdapter())
                    .create();

            TvProgram program = mProgramDeserializer.fromJson(getIntent().getStringExtra("entity_data_json"), TvProgram.class);

            mPrograms = new ArrayList<TvProgram>();
            mPrograms.add(program);
            mProgramIndex = 0;

            Log.d(TAG, "onCreate: "+program.id+", "+program.replayId+", "+program.name+", "+program.episode.id);

        }
        else
        {
            // The list arrives wrapped with Parceler under EXTRA_PROGRAMS; if the index extra is
            // missing, the first program opens.
            mPrograms = (List<TvProgram>)Parcels.unwrap(getIntent().getParcelableExtra(EXTRA_PROGRAMS));
            mProgramIndex = getIntent().getIntExtra(EXTRA_PROGRAM_INDEX, 0);

            if(getIntent().hasExtra("sectionIndex"))
                mCurrentSection = getIntent().getIntExtra("sectionIndex", 0);
        }
        
        // setContentView replaces whatever showed while loading, and programView becomes non-null
        // only here, which the menu and lifecycle methods rely on.
        programView = new ProgramView(this, mPrograms, mProgramIndex, mCurrentSection);
        setContentView(programView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.program_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (programView == null) // the channel list is still loading
			return super.onOptionsItemSelected(item);
		if (item.getItemId() == R.id.action_back) {
			// Steps one program back or forward through the list held by ProgramView.
			programView.gotoProgram(-1);
			return true;
		}
		else if (item.getItemId() == R.id.action_forward) {
			programView.gotoProgram(1);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Selecting a tab moves the view's inner pager to the tab's position.
        programView.multiView.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
	
	@Override
	protected void onPause() {
		// programView stays null until the channels load, so pause and resume reach it only after
		// showPrograms has run.
		if(programView!=null)
			programView.pause();
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		if(programView!=null)
			programView.resume();
		
		super.onResume();
	}
	
}
