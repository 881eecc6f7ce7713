/*
 * Shows the locally downloaded recordings and, while attached to a window, polls Android's
 * DownloadManager once a second for unfinished entries. refreshInProgressIds collects the
 * DownloadManager ids of recordings not yet successful. reloadDownloadStatuses queries those ids,
 * maps each row back to its recording and updates its state and progress text. It then either
 * tells the fragment that downloads changed or just redraws. Tapping a finished entry plays its
 * local file; tapping an unfinished one, or long-pressing any entry, offers to cancel or delete
 * it.
 */
package com.evdavia.android.guidatvfree.vcast.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.vcast.fragments.VCastRecordingsInnerFragment;
import com.evdavia.android.guidatvfree.vcast.model.VCastRecording;

import java.util.ArrayList;
import java.util.Hashtable;

public class VCastLocalRecordingsView extends VCastBaseRecordingsView {
	
	DownloadManager dlManager;
	UIUpdater uiUpdater;
	/**
	 * Ids queried on each poll; rebuilt whenever the list is set or regrouped, and whenever a
	 * state change is seen.
	 */
	long[] updateIds = null;
	/**
	 * Maps a DownloadManager id back to its recording; it is only written with put, so a newer
	 * recording with the same id replaces the older one.
	 */
	Hashtable<Long, VCastRecording> downloadIdMap = null;
	
	public VCastLocalRecordingsView(VCastRecordingsInnerFragment fragment) {
		super(fragment);
		downloadIdMap = new Hashtable<Long, VCastRecording>();
	
		dlManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
		
		uiUpdater = new UIUpdater(new Runnable() {
		    @Override 
		    public void run() {
		    	reloadDownloadStatuses();
		    }
		});
	}
	
	void deleteDownload(){
		VCastRecording vr = getRecording(clickedIndex);
		// DownloadManager.remove cancels an unfinished download and deletes the file of a finished
		// one; the returned count is only printed.
		int removed = dlManager.remove(vr.downloadId);
		
		System.out.println("REMOVED: " + removed);
		
		removeRecordingFromList(vr);
		// The entry is dropped from the visible list first, then handed to the fragment.
		fragment.removeDownload(vr);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Polling runs only between attach and detach, so a detached view issues no queries.
		startDownloadUpdates();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopDownloadUpdates();
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VCastRecording vr = getRecording(position);
		
		if (vr.isSuccess()) {
			startPlayback(vr, vr.downloadPath, null);
		} else {
			promptDeleteDownload(position);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		promptDeleteDownload(position);
		return true;
	}
	
	void promptDeleteDownload(int index){
		// Stored because deleteDownload reads the index later, from the dialog's click listener.
		clickedIndex = index;
		VCastRecording vr = getRecording(index);
	
		ListView v = new ListView(getContext());
		ArrayAdapter<String> a = new ArrayAdapter<String>(
				getContext(),
				android.R.layout.simple_list_item_1,
				new String[]{
				    vr.isInProgress() ? "Annulla download" : "Elimina download"
				});
		
		v.setAdapter(a);
		v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (currentDialog != null) {
					currentDialog.dismiss();
					currentDialog = null;
				}
				
				deleteDownload();
			}
		});
		
		currentDialog = new AlertDialog.Builder(getContext())
				.setView(v)
				.show();
		
	}
	
	@Override
	public void refreshGroups() {
		super.refreshGroups();
		refreshInProgressIds();
	}
	
	void refreshInProgressIds(){
		ArrayList<Long> ids = new ArrayList<Long>();
		
		for (VCastRecording vr : recordings){
			if (!vr.isSuccess()) {
				// Every recording not yet successful is polled, failed ones included.
				Long j = new Long(vr.downloadId);
				downloadIdMap.put(j, vr);
				ids.add(j);
			}
		}
		
		updateIds = new long[ids.size()];
		
		for (int i = 0; i < ids.size(); i++){
			updateIds[i] = ids.get(i);
		}
	}
	
	void reloadDownloadStatuses(){
		// When no download is pending nothing is queried, though the timer keeps firing.
		if (updateIds != null && updateIds.length > 0){
			DownloadManager.Query q = new DownloadManager.Query().setFilterById(updateIds);
			Cursor c = dlManager.query(q);
			boolean refresh = false;
			
			System.out.println("DOWNLOADS REFRESH");	
			
			if (c.moveToFirst()){
				while (!c.isAfterLast()){
					long did = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
					int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
					System.out.println("DOWNLOAD ID: " + did);
					
					VCastRecording vr = downloadIdMap.get(new Long(did));
					
					if (vr != null){
						// Only a change of downloadStatus counts as a change; new progress text
						// alone does not.
						int oldStatus = vr.downloadStatus;
						
						if (status == DownloadManager.STATUS_SUCCESSFUL){
							vr.downloadStatus = VCastRecording.STATE_SUCCESS;
						}else if (status == DownloadManager.STATUS_FAILED){
							vr.downloadStatus = VCastRecording.STATE_ERROR;
						}else{
							vr.downloadStatus = VCastRecording.STATE_INPROGRESS;
							int total = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
							int current = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
							// Multiplying by 100L in long arithmetic avoids int overflow: total
							// 200000000 and current 50000000 give 5000000000 / 200000000 = 25%. An
							// unknown total (-1) shows 0%.
							long percent = total > 0 ? (current * 100L) / total : 0;
							vr.status = "Download in corso: " + (int) percent + "%";
						}
						
						if (vr.downloadStatus != oldStatus){
							refresh = true;
						}
					}
					
					c.moveToNext();
				}
			}
			c.close();
			
			// On a state change the fragment is notified and the pending ids are rebuilt, so
			// finished downloads stop being polled; otherwise refreshData is called so new
			// percentages can show.
			if (refresh){
				fragment.downloadsUpdated();
				refreshInProgressIds();
			}else{
				refreshData();
			}
		}
	}
	
	@Override
	public void setRecordings(ArrayList<VCastRecording> recs) {
		super.setRecordings(recs);
		System.out.println("LOCAL RECORDINGS: " + recs.size());
		// Rebuilding after each new list keeps the polled ids in step with the recordings shown.
		refreshInProgressIds();
	}
	
	@Override
	protected void showEmptyList() {
		showInfo(R.string.vcast_downloads_empty);
	}
	
	public void startDownloadUpdates(){
		uiUpdater.startUpdates();
	}
	
	public void stopDownloadUpdates(){
		uiUpdater.stopUpdates();
	}
	
	/**
	 * Repeats a runnable on the main thread. startUpdates runs it at once, and each run posts the
	 * next one after UPDATE_INTERVAL milliseconds; stopUpdates removes the pending post.
	 */
	class UIUpdater {
	    // Create a Handler
	    private Handler mHandler = new Handler(Looper.getMainLooper());
	    private Runnable mStatusChecker;
	    private int UPDATE_INTERVAL = 1000;

	    /**
	     * Creates an UIUpdater object, that can be used to
	     * perform UIUpdates on a specified time interval.
	     * 
	     * @param uiUpdater A runnable containing the update routine.
	     */
	    public UIUpdater(final Runnable uiUpdater) {
	        mStatusChecker = new Runnable() {
	            @Override
	            public void run() {
	                // Run the passed runnable
	                uiUpdater.run();
	                // Re-run it after the update interval
	                mHandler.postDelayed(this, UPDATE_INTERVAL);
	            }
	        };
	    }

	    /**
	     * Creates an UIUpdater object, that can be used to
	     * perform UIUpdates on a custom interval.
	     * 
	     * @param uiUpdater A runnable containing the update routine.
	     * @param UPDATE_INTERVAL The interval over which the routine
	     * should run (milliseconds).
	     */
	    public UIUpdater(final Runnable uiUpdater, final int UPDATE_INTERVAL) {
	        this(uiUpdater);
	        this.UPDATE_INTERVAL = UPDATE_INTERVAL;
	    }

	    /**
	     * Starts execution of the passed Runnable on the
	     * interval defined in the constructor.
	     */
	    public synchronized void startUpdates() {
	        // The first run happens right away on the caller's thread. Each call starts its own
	        // chain of posts, but all chains share mStatusChecker, so one removeCallbacks clears
	        // them all.
	        mStatusChecker.run();
	    }

	    /**
	     * Stops execution of the passed Runnable.
	     */
	    public synchronized void stopUpdates() {
	        mHandler.removeCallbacks(mStatusChecker);
	    }
	}
}
