/*
 * Shows a list of TV programs in a BaseProgramsListView, either from a list given at construction
 * or from one fetched from a UrlConfig by a ProgramsLoader. startLoading starts the loader with
 * this view as its handler, and the loader reports back through programsLoaded or programsError.
 * programsLoaded installs a new adapter and then scrolls to a requested start time or channel
 * header. setTopProgramTime and setTopHeader store their target while no programs are loaded, so a
 * scroll can be requested before the data arrives. On detach, ChannelsManager is asked to remove
 * the handler kept under sectionId.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.adapters.TvProgramsAdapter;
import com.evdavia.android.guidatvfree.data.ChannelsManager;
import com.evdavia.android.guidatvfree.data.IProgramsLoaderHandler;
import com.evdavia.android.guidatvfree.data.ProgramsLoader;
import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.model.TvProgramEpisode;
import com.evdavia.android.guidatvfree.net.UrlConfig;

import java.util.ArrayList;
import java.util.Date;

public class BaseProgramsView extends BaseLoadingView implements IProgramsLoaderHandler {
	/**
	 * The loader of the latest load. startLoading stops it before creating another, and a running
	 * loader blocks an unforced start.
	 */
	ProgramsLoader loader = null;
	ArrayList<TvProgram> programs = null;
	String sectionId = null;
	UrlConfig url = null;
	
	public boolean showProgramHeaders = false; 		// should show program headers?
	public boolean filterable = true;				// should the list be filterable?
	
	private String startTopTime = null;				// first visible item from top is the program starting at this time
	private TvChannel startChannelHeader = null;	// first visible item from top is this channel header
	public boolean findCurrentProgram = false;		// shall I set the first visible item as the program starting at current time?
	
	/**
	 * Builds the list from the given programs right away, so showProgramHeaders and filterable act
	 * with their defaults here (no headers, filterable). url stays null, so startLoading never
	 * fetches.
	 */
	public BaseProgramsView(Context context, ArrayList<TvProgram> programs) {
		super(context);
		programsLoaded(programs);
	}
	
	public BaseProgramsView(Context context, String sectionId, UrlConfig url) {
		super(context, sectionId);
		this.sectionId = sectionId;
		this.url = url;
	}
	
	@Override
	public View buildContentView(Context context, Object loadParameters) {
		// The cast needs loadParameters to be a String or null; anything else throws
		// ClassCastException.
		BaseProgramsListView listView = new BaseProgramsListView(context, (String)loadParameters);
		
		listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		return listView;
	}
	
	public ListView getListView() {
		return getProgramsListView().getListView();
	}
	
	public BaseProgramsListView getProgramsListView() {
		return (BaseProgramsListView)getContentView();
	}

	void notifyLoadError() {
		hideLoader();
		showLoadError(R.string.error_evening);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		System.out.println("REMOVING PROGRAMS HANDLER: " + sectionId);
		
		if (sectionId != null)
			ChannelsManager.getInstance().removeHandler(sectionId);
	}
	
	@Override
	public void programsError(Exception exception) {
		notifyLoadError();
	}
	
	@Override
	public void programsLoaded(ArrayList<TvProgram> programs) {
		
		hideLoader();
		
		this.programs = programs;
		
		// The -1 is the value ChannelProgramsListView passes when no program is current.
		TvProgramsAdapter adapter = new TvProgramsAdapter(getContext(), programs, showProgramHeaders, filterable, -1);
		
		((BaseProgramsListView)getContentView()).setProgramsAdapter(adapter);
		
		// With findCurrentProgram, the current time in 24-hour "HH:mm" form (00 to 23, as the
		// programs' times) becomes the target, unless a time was already requested.
		if (findCurrentProgram && startTopTime == null) {
        	startTopTime = DateFormat.format("HH:mm", new Date()).toString();
        }
		
		// A requested time wins over a requested channel header.
		if (startTopTime != null)
			setTopProgramTime(startTopTime, false);
		else if (startChannelHeader != null)
			setTopHeader(startChannelHeader);
	}
	
	public void refreshPrograms() {
		if (((BaseProgramsListView)getContentView()).adapter != null)
			((BaseProgramsListView)getContentView()).adapter.applyFilter();
	}
	
	@Override
	public void retryButtonClicked() {
		startLoading(true);
	}
	
	// set the channel header to be the top visible element
	public void setTopHeader(TvChannel header) {
		// Scans from the end and stops at the last entry that is a header for this very TvChannel
		// object (compared with ==), or at index 0 if none matches. For example, with headers of A
		// at 0 and B at 5, asking for B selects 5. If the programs or the list are not there yet,
		// the header is kept for programsLoaded.
		if (programs != null && getProgramsListView() != null) {
			for (int index = programs.size() - 1; index >= 0; index--) {
				TvProgram program = programs.get(index);
				
				if (index == 0 || (program.episode != null && program.episode.channelHeader && program.episode.channel == header)) {
					getProgramsListView().setSelectionFromTop(index, 0);
					break;
				}
			}
		} else
			startChannelHeader = header;
	}
	
	// set the program to be the top visible element
	public void setTopProgramTime(String time, boolean mustApplyFirst) {
		// Picks the last program that starts at or before time, since "HH:mm" strings compare in
		// time order. For example, starts of 20:30, 21:15 and 23:00 with time "21:40" select
		// 21:15. Entries without an episode are skipped, index 0 is the fallback, and an empty
		// list selects nothing.
		if (programs != null && getProgramsListView() != null) {
			for (int index = programs.size() - 1; index >= 0; index--) {
				TvProgram program = programs.get(index);
				
				if (index == 0 || (program.episode != null && program.episode.startTime.compareTo(time) <= 0)) {
					if (mustApplyFirst)
						index = Math.min(programs.size() - 1, index);
					
					getProgramsListView().setSelectionFromTop(index, 0);
					break;
				}
			}
		} else
			startTopTime = time;
	}
	
	@Override
	public void startLoading() {
		startLoading(false);
	}
	
	public void startLoading(boolean mustForceReload) {
		if (url != null) {
			if (!mustForceReload && loader != null && loader.isRunning())
				return;
			
			showLoader();
		
			if (loader != null)
				loader.stop();
			
			loader = new ProgramsLoader(url, showProgramHeaders);
			loader.start(this);
		}
	}
}
