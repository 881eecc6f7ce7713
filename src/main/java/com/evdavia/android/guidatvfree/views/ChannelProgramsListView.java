/*
 * Shows one channel's programs for one date, fetched by a ProgramsLoader from a URL built from
 * that date and channel. startLoading starts the loader with this view as its handler.
 * programsLoaded installs an adapter and, when the date is today, marks the current program and
 * scrolls to it. programs also serves as a cache: while it is set, an unforced startLoading does
 * nothing, and setChannel, setDate and retry clear it so the next load fetches again.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.adapters.TvProgramsAdapter;
import com.evdavia.android.guidatvfree.data.IProgramsLoaderHandler;
import com.evdavia.android.guidatvfree.data.ProgramsLoader;
import com.evdavia.android.guidatvfree.data.UrlFactory;
import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.model.TvProgram;

import java.util.ArrayList;
import java.util.Date;

public class ChannelProgramsListView extends BaseLoadingView implements IProgramsLoaderHandler {
	BaseProgramsListView programsView = null;
	ProgramsLoader loader = null;
	ArrayList<TvProgram> programs = null;
	TvChannel channel;
	Date currentDate;
	
	public ChannelProgramsListView(Context context, TvChannel channel, Date date) {
		super(context, date);
		this.channel = channel;
		this.currentDate = date;
		
		Log.i("Channelprograms constructor","channel: "+channel);
	}
	
	@Override
	public View buildContentView(Context context, Object loadParameters) {
		// The cast needs loadParameters to be a Date.
		programsView = new BaseProgramsListView(context, "channelprograms_"+ ((Date)loadParameters).toString());
		programsView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		return programsView;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		Log.i("Channel programs view", "detached from window");
	}
	
	@Override
	public void programsError(Exception exception) {
		hideLoader();
		showLoadError(R.string.error_channelprograms);
		Log.i("GuidaTV", "programs error");
	}
	
	@Override
	public void programsLoaded(ArrayList<TvProgram> programs) {
		this.programs = programs;
		int current = -1;
		
		hideLoader();
		
		BaseProgramsListView listView = (BaseProgramsListView)getContentView();
		
		Date currentDateForToday = new Date();
		
		// Checks for the same calendar day on the device clock by comparing "yyyyMMdd" strings of
		// the shown date and of now.
		boolean isToday = DateFormat.format("yyyyMMdd", currentDate).toString()
		                  .compareTo(DateFormat.format("yyyyMMdd", currentDateForToday).toString()) == 0;
		
		if(isToday) {
			String curTime = DateFormat.format("HH:mm", currentDateForToday).toString();
			
			// The current program is the first whose end time, as an "HH:mm" string, is after now.
			// For example, end times of 20:30, 21:15 and 23:00 at 21:00 give index 1. Once now is
			// past every end the last index is taken, and an empty list leaves current at -1.
			for (int index = 0, size = programs.size(); index < size; index++) {
				if (index == size - 1 || 
					programs.get(index).episode.endTime.compareTo(curTime) > 0) {
					current = index;
					break;
				}
			}
		}
		
		TvProgramsAdapter adapter = new TvProgramsAdapter(getContext(), programs, true, false, current);
		listView.setProgramsAdapter(adapter);
		
		if (programs.size() == 0) {
			showInfo(R.string.info_channelprograms_empty);
		} else {
			// Puts the current row a third of the view's height below the top, so earlier programs
			// stay in sight.
			if(current >= 0)
				listView.setSelectionFromTop(current, getHeight() / 3);
		}
	}
	
	@Override
	public void retryButtonClicked() {
		programs = null;
		startLoading();
	}
	
	// Both force the load, so one still running for the old channel or date is stopped.
	public void setChannel(TvChannel c) {
		programs = null;
		channel = c;
		startLoading(true);
	}
	
	public void setDate(Date d) {
		programs = null;
		currentDate = d;
		startLoading(true);
	}
	
	@Override
	public void startLoading() {
		startLoading(false);
	}
	
	public void startLoading(boolean mustForceReload) {
		if (!mustForceReload) {
			if (programs != null)
				return;
			
			if (loader != null && loader.isRunning())
				return;
		}
		
		if (loader != null)
			loader.stop();
		
		showLoader();
		
		Log.i("ChannelProgramsView", "Channels View: "+programsView+", "+programs);
		
		// The replay branch runs only when a caller forces a load while programs is still set.
		if (programs == null) {
			loader = new ProgramsLoader(UrlFactory.getChannelProgramsURL(currentDate, channel));
			loader.start(this);
		}
		else {
			programsLoaded(programs);
		}
				
	}
}
