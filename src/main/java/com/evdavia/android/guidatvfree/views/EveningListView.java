/*
 * Shows the evening programs from UrlFactory.getEveningURL, loaded by a ProgramsLoader and kept in
 * static fields with the time of loading, so a later instance can reuse them the same day.
 * startLoading either replays that cache or fetches anew. programsLoaded stores the result,
 * installs the adapter and schedules a Timer for the next midnight. The timer fires on its own
 * thread and posts to refreshHandler, which forces a reload on the thread that built the view.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.adapters.TvProgramsAdapter;
import com.evdavia.android.guidatvfree.data.IProgramsLoaderHandler;
import com.evdavia.android.guidatvfree.data.ProgramsLoader;
import com.evdavia.android.guidatvfree.data.UrlFactory;
import com.evdavia.android.guidatvfree.model.TvProgram;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class EveningListView 
	extends BaseLoadingView 
	implements IProgramsLoaderHandler, IListViewHolder {

	BaseProgramsListView programsView = null;
	ProgramsLoader loader = null;
	ArrayList<TvProgram> programs = null;
	
	/**
	 * Shared by every instance. savedDate is set only in programsLoaded, together with the list.
	 */
	static ArrayList<TvProgram> savedPrograms;
	static Date    savedDate;
	
	Handler refreshHandler = null;
	Timer refreshTimer = null;
	
	public EveningListView(Context context) {
		super(context);
		
		setTag("EveningListView");
		
		refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// the day has changed -> force a reload
				startLoading(true);
			}
		};
	}

	@Override
	public View buildContentView(Context context, Object loadParameters) {
		programsView = new BaseProgramsListView(context, "evening");
		programsView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		Log.i("onairlistview", "build content view: "+programsView);
		
		return programsView;
	}

	void notifyLoadError() {
		hideLoader();
		showLoadError(R.string.error_evening);
		Log.i("onairlistview", "programs error");
	}

	@Override
	protected void onDetachedFromWindow() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		// A load still running is stopped too, or its result would start a new timer here.
		if (loader != null)
			loader.stop();
		
		// Saves the list for the next instance; the timer is cancelled so it does not fire while
		// detached. Attached again, the view starts loading again (loadOnAttach).
		savedPrograms = programs;

		super.onDetachedFromWindow();
	}
	
	@Override
	public void programsError(Exception exception) {
		notifyLoadError();
	}
	
	@Override
	public void programsLoaded(ArrayList<TvProgram> programs) {
		
		hideLoader();
		
		this.programs = programs;
		savedPrograms = programs;
		savedDate     = new Date();
		
		// Only one midnight timer is pending at a time.
		if (refreshTimer != null)
			refreshTimer.cancel();
		
		// reload at the start of the next day
		refreshTimer = new Timer();
		// The time is today's midnight plus a day, removing hours and minutes only: a load at
		// 21:37:12 gives 00:00:12 the next day.
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				refreshHandler.sendEmptyMessage(0);
			}
		}, new Date(savedDate.getTime() - (savedDate.getHours() * 60 * 60 * 1000) - (savedDate.getMinutes() * 60 * 1000) + (24 * 60 * 60 * 1000L)));
		
		// Headers and filtering are on, with -1 for no current program.
		TvProgramsAdapter adapter = new TvProgramsAdapter(getContext(), programs, true, true, -1);
		
		((BaseProgramsListView)getContentView()).setProgramsAdapter(adapter);
	}
	
	public void refreshPrograms() {
		if (((BaseProgramsListView)getContentView()).adapter != null)
			((BaseProgramsListView)getContentView()).adapter.applyFilter();
	}
	
	@Override
	public void retryButtonClicked() {
		startLoading(true);
	}
	
	@Override
	public void startLoading() {
		startLoading(false);
	}
	
	@Override
	public ListView getListView() {
		return ((BaseProgramsListView)getContentView()).getListView();
	}
	
	public void startLoading(boolean mustForceReload) {
		if (!mustForceReload && loader != null && loader.isRunning())
			return;
		
		Date now = new Date();
		
		// && binds before ||, so this reloads when forced, when no list exists here or in the
		// cache, or when the cache is from another day. For example, a cache from 22:00 checked at
		// 08:00 the next day differs in getDate.
		if (mustForceReload || programs == null && savedPrograms == null || savedDate.getDate() != now.getDate() || now.getMonth() != savedDate.getMonth() || savedDate.getYear() != now.getYear()) {
			showLoader();
			
			if (loader != null)
				loader.stop();
			
			loader = new ProgramsLoader(UrlFactory.getEveningURL(), true);
			loader.start(this);
		}
		else if (programs == null)
			programsLoaded(savedPrograms);
	}
}
