/*
 * Hosts the VCast recordings list inside the VCast base fragment and adds menu items to refresh
 * the list or open the new-recording activity. createContentFragment keeps the inner list fragment
 * in a field, so the refresh item and a successful result from the new-recording activity can
 * reload it.
 */
package com.evdavia.android.guidatvfree.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.VCastNewRecordingActivity;
import com.evdavia.android.guidatvfree.vcast.fragments.VCastBaseFragment;
import com.evdavia.android.guidatvfree.vcast.fragments.VCastRecordingsInnerFragment;

public class VCastRecordingsFragment extends VCastBaseFragment {
	
	/**
	 * Null until createContentFragment runs; the refresh item and onActivityResult use it without
	 * a null check.
	 */
	VCastRecordingsInnerFragment fragment = null;
	
	public String getSubtitle() {
		return null;
	}
	
	@Override
	public String getTitle() {
		return "Registrazioni";
	}
	
	@Override
	protected Fragment createContentFragment() {
		
		fragment = new VCastRecordingsInnerFragment();
		return fragment;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 200 matches the request code used by showNewRecordingScreen; a cancelled result or any
		// other code does nothing here.
		if(requestCode == 200 && resultCode == Activity.RESULT_OK) {
			
			Toast.makeText(getActivity(), R.string.vcast_new_recording_ok, Toast.LENGTH_SHORT).show();
			fragment.startLoad();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.vcast_recordings_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int itemId = item.getItemId();
		
		if(itemId == R.id.action_new) {
			showNewRecordingScreen();
			return true;
		} else if(itemId == R.id.action_refresh) {
			fragment.startLoad();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	public void showNewRecordingScreen() {
		Intent i = new Intent(getActivity(), VCastNewRecordingActivity.class);
		startActivityForResult(i, 200);
	}
	
	/**
	 * Callback pair for an access-token request: one method receives the response text, the other
	 * signals failure.
	 */
	public interface AccessTokenLoaderHandler {
		void accessTokenLoaded(String response);
		void accessTokenError();
	}
}
