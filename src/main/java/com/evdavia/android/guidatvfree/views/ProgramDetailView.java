/*
 * Shows the details of one TV program picked from a list and lets the user step through the list,
 * share the program, search for it on the web or save it to a device calendar. The constructor
 * wires the buttons and calls startLoading, which fills the header fields. startLoading then
 * either shows a detail already on the episode or starts a ProgramDetailLoader, whose
 * programLoaded and programError callbacks fill the text area. Saving runs run, then
 * saveCalendarEvent, then showCalendarsDialog, then saveEventInCalendar. The found calendars are
 * kept in a list that calendarsAdapter also reads, and the button label is updated through
 * saveCalendarHandler.
 */
package com.evdavia.android.guidatvfree.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.data.IProgramDetailLoaderHandler;
import com.evdavia.android.guidatvfree.data.ProgramDetailLoader;
import com.evdavia.android.guidatvfree.model.FacebookPost;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.utils.DateUtils;
import com.evdavia.android.guidatvfree.utils.FacebookManager;
import com.evdavia.android.guidatvfree.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the loader's callback target and as a Runnable whose run starts the calendar save flow.
 */
public class ProgramDetailView extends LinearLayout implements IProgramDetailLoaderHandler, Runnable {

	Button saveCalendarButton = null;
	/**
	 * Position of the shown entry in programs; changed only through gotoProgram, then read by
	 * startLoading.
	 */
	int currentIndex = 0;
	TvProgram currentProgram = null;
	TextView detailView = null;
	ProgramDetailLoader loader = null;
	Handler saveCalendarHandler = null;

	View upArrow = null;
	View downArrow = null;

	/**
	 * Kept as a field so the OK listener can look up the alarm checkbox inside the dialog's own
	 * view.
	 */
	AlertDialog calendarsDialog = null;
	/**
	 * Set by showCalendarsDialog and read by the OK listener; saveCalendarEvent uses a local of
	 * the same name to pass the value in.
	 */
	String calendarUriPrefix = null;
	/**
	 * Each entry is a pair of calendar id and display name; filled by saveCalendarEvent and read
	 * by calendarsAdapter and the OK listener.
	 */
	ArrayList<String[]> calendars = null;
	/**
	 * Not reset between dialogs, so a new dialog starts with the previous choice marked.
	 */
	int selectedCalendarIndex = 0;
	BaseAdapter calendarsAdapter = null;
	/**
	 * True only when the second provider variant answered, which makes saveEventInCalendar add a
	 * timezone value.
	 */
	boolean icsCalendarProvider = false;

	AlertDialog searchDialog = null;

	boolean loadNextEpisodes = false;

	List<TvProgram> programs;

	public ProgramDetailView(Context context, List<TvProgram> programs, int index) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(VERTICAL);

		LayoutInflater.from(context).inflate(R.layout.program_view, this, true);

		currentIndex = index;
		this.programs = programs;

        findViewById(R.id.program_share).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                // Shared text follows the pattern "name - channel date alle start", e.g. "News -
                // Rai 1 12/03 alle 20:00".
                sendIntent.putExtra(		android.content.Intent.EXTRA_TEXT, 
                        		currentProgram.name + " - " 
                        		+ currentProgram.episode.channel.name + " " 
                        		+ currentProgram.episode.formattedDate + " alle " 
                        		+ currentProgram.episode.startTime );
                ProgramDetailView.this.getContext().startActivity(sendIntent);
            }
        });
        
        findViewById(R.id.program_facebook).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description falls back to an empty string while the episode has no detail
                // loaded.
                FacebookPost fbPost = new FacebookPost(currentProgram.name + " - " + currentProgram.episode.channel.name 
                        + " " + currentProgram.episode.formattedDate + " alle " + currentProgram.episode.startTime,
                        "http://www.appmaker.example/m/android/guidatv/channels/ch" + currentProgram.episode.channel.id + ".png", 
                        "http://www.appmaker.example/apps/guidatv-android", "appmaker.example", currentProgram.episode.detail != null ? currentProgram.episode.detail.description : "");
                FacebookManager.getInstance(getContext()).share((Activity)getContext(), fbPost);
            }
        });
        
		findViewById(R.id.program_search).setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
		    showSearchDialog();
			
		}});
		
		saveCalendarButton = (Button)findViewById(R.id.program_save_calendar);
		saveCalendarButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Called directly, so the calendar query runs on the thread that handles the
				// click.
				run();
			}});

		downArrow = findViewById(R.id.program_next_button);
		downArrow.setOnClickListener(new OnClickListener(){
		public void onClick(View v) {
		    gotoProgram(+1);
		}});
		upArrow = findViewById(R.id.program_prev_button);
		upArrow.setOnClickListener(new OnClickListener(){
		public void onClick(View v) {
		    gotoProgram(-1);
		}});

		detailView = (TextView)findViewById(R.id.program_detail);

		updateArrows();
		
		// The message's what field carries a string resource id, which handleMessage passes
		// straight to setText.
		saveCalendarHandler = new Handler(){
			public void handleMessage(Message msg) {
				saveCalendarButton.setText(msg.what);
			}};
		
		// Attached to the list only in showCalendarsDialog, after saveCalendarEvent has rebuilt
		// calendars, so getCount reads a filled list.
		calendarsAdapter = new BaseAdapter(){
			@Override
			public View getView(int pos, View row, ViewGroup container) {
				if( row == null ){
					row = LayoutInflater.from(getContext()).inflate(R.layout.listitem_calendar, null);
				}

				// A failure to set the label is only printed, and the row is still returned with
				// its radio image.
				try{
    				TextView label = (TextView)row.findViewById(R.id.calendar_label);
    				label.setText(calendars.get(pos)[1]);
				}catch(Exception e){
				    e.printStackTrace();
				}

				ImageView image = (ImageView)row.findViewById(R.id.image_selected);
				// The radio image reflects selectedCalendarIndex, and it is redrawn when the item
				// click calls notifyDataSetChanged.
				image.setBackgroundResource(pos==selectedCalendarIndex ? android.R.drawable.radiobutton_on_background : android.R.drawable.radiobutton_off_background );
				
				return row;
			}

			@Override
			public int getCount() {
				return calendars.size();
			}

			@Override
			public Object getItem(int pos) {
				// Items are read from calendars by position, so this value is never used for
				// display.
				return "";
			}

			@Override
			public long getItemId(int pos) {
				return pos;
			}};
		
		startLoading();
	}
	
	/**
	 * Stops any running loader before starting another, then shows the progress view and hides the
	 * text until a callback arrives.
	 */
	public void startLoading(){
		if(loader != null){
			loader.stop();
		}
		
		findViewById(R.id.program_loader).setVisibility(View.VISIBLE);
		detailView.setVisibility(View.GONE);
		
		currentProgram = programs.get(currentIndex);
		
		// If the channel drawable fails, the error is ignored and the previous image stays.
		try{
			ImageView imageView = (ImageView)findViewById(R.id.program_channel);
			imageView.setBackgroundDrawable(UIUtils.getChannelDrawable(getContext(), currentProgram.episode.channel));
		}catch(Exception e){
		}
		
		((TextView)findViewById(R.id.program_title)).setText(currentProgram.name);
		
		TextView chLCN = (TextView)findViewById(R.id.program_channel_lcn);
		String lcn = currentProgram.episode.channel.getNumberLabel();
		// An empty channel number hides its label rather than showing a blank one.
		if (lcn.length() > 0){
		    chLCN.setText(lcn);
		    chLCN.setVisibility(View.VISIBLE);
		}else{
		    chLCN.setVisibility(View.GONE);
		}
		
		
		TextView type = (TextView)findViewById(R.id.program_type);
		if (currentProgram.type!=null && currentProgram.type.length()>0){
			type.setText(currentProgram.type);
			type.setVisibility(View.VISIBLE);
		}else{
			type.setVisibility(View.GONE);
		}
		
		((TextView)findViewById(R.id.program_time)).setText(currentProgram.episode.startTime + " - " +currentProgram.episode.endTime);
		((TextView)findViewById(R.id.program_date)).setText(currentProgram.episode.formattedDate);
		((TextView)findViewById(R.id.program_channel_name)).setText(currentProgram.episode.channel.name);
		
		// Resets the save button, because an earlier save on another program may have disabled or
		// relabelled it.
		saveCalendarButton.setText(R.string.program_save_calendar);
		saveCalendarButton.setEnabled(true);
		
		// When the episode already carries a detail, it is shown at once without a loader.
		// programLoaded checks currentProgram.episode.detail and ignores its argument.
		if( currentProgram.episode.detail != null ) {
    		programLoaded(currentProgram);
		}else{
    		loader = new ProgramDetailLoader(programs.get(currentIndex));
    		loader.start(this);
		}
	}

	/**
	 * Steps by delta from the current index and skips entries flagged as channel headers. The
	 * result can be -1 or programs.size() when nothing is left in that direction. For example,
	 * with index 3, size 6 and headers at 4 and 5, delta +1 gives 6, which is out of range.
	 */
	int getIndexForDelta(int delta){
	    int index = currentIndex + delta;
	    while(programs!=null && index>=0 && index<programs.size() && programs.get(index).episode.channelHeader)
	        index += delta;
	    return index;
	};

	void gotoProgram(int delta){
        int next = getIndexForDelta(delta);
	    // An out-of-range target is ignored, so the view stays on the current program.
	    if (next>=0 && next<programs.size()){
            currentIndex = next;
            startLoading();
            updateArrows();
	    }
	}

	void updateArrows(){
	    // Each arrow is enabled only when getIndexForDelta finds a non-header entry in its
	    // direction.
	    upArrow.setEnabled(getIndexForDelta(-1) >= 0);
	    downArrow.setEnabled(getIndexForDelta(+1) < programs.size());
	}
	
	void notifyLoadError() {
		findViewById(R.id.program_loader).setVisibility(View.INVISIBLE);
		detailView.setText(R.string.program_detail_error);
		detailView.setVisibility(View.VISIBLE);

    	Log.i("ProgramDetail", "programs error");
	}

	@Override
	public void programError(Exception e) {
		notifyLoadError();
	}

	@Override
	public void programLoaded(TvProgram program) {
		// A completed load that still left no detail is treated as an error.
		if(currentProgram.episode.detail == null){
			notifyLoadError();
		}else{
	        findViewById(R.id.program_loader).setVisibility(View.INVISIBLE);
			detailView.setText(currentProgram.episode.detail.description);
			detailView.setVisibility(View.VISIBLE);
			
	        Log.i("ProgramDetailView", "program loaded");
		}
	}

	@Override
	public void run(){
		// Any exception from the query or dialog setup is printed, and the button label changes to
		// the error text.
		try{
			saveCalendarEvent();
		}catch(Exception e){
			e.printStackTrace();
			saveCalendarHandler.sendEmptyMessage(R.string.program_save_calendar_error);
		}
	}

	private void saveCalendarEvent() {
		String[][] projections = new String[][] {
			new String[] { "_id", "name" },
			new String[] { "_id", "calendar_displayName" },
			new String[] { "_id", "name" }
		};
		String[] queries = new String[] {
			"access_level>300",
			"calendar_access_level>300",
			"access_level>300"
		};
		String[] uris = new String[] {
			"content://calendar/",
			"content://com.android.calendar/",
			"content://com.android.calendar/"
        };
		Cursor cursor = null;
		String calendarUriPrefix = null;
		int cursorNameIndex = 0;
		for(int i=0; cursor==null && i<uris.length; i++){
			// A missing provider may return null or throw; both cases fall through to the next
			// variant.
			try{
				cursor = getContext().getContentResolver().query(Uri.parse(uris[i] + "calendars"), projections[i], queries[i], null, null);
				if(cursor != null){
					icsCalendarProvider = i == 1;
					calendarUriPrefix = uris[i];
					cursorNameIndex = cursor.getColumnIndex(projections[i][1]);
				}
			}catch(Exception e){
				//NULL (O exception in caso di CalendarProvider non esistente) -> procedo con il prossimo
			}
		}
		
		// The list is rebuilt on every save attempt, so stale calendars from a previous run are
		// dropped.
		this.calendars = new ArrayList<String[]>();
		String calendarId = null;
		if (cursor != null && cursor.moveToFirst()) {
			// The _ID constant is "_id", which matches the first column of every projection.
			int id = cursor.getColumnIndex(CalendarContract.Calendars._ID);
			String name;
			do {
				name = cursor.getString(cursorNameIndex);
				calendarId = cursor.getString(id);
				this.calendars.add(new String[]{ calendarId, name });
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();

		// calendarId is non-null only if at least one row was read. With no calendars, only a log
		// line is written and the button keeps its label.
		if(calendarId != null){
			showCalendarsDialog(calendarUriPrefix);
		}else{
			Log.i("Program Detail", "No CALENDARS");
		}
	}

	void showCalendarsDialog(String prefix) {
		this.calendarUriPrefix = prefix;

		View dialogContent = LayoutInflater.from(getContext()).inflate(R.layout.calendars_dialog, null);
		ListView list = (ListView)dialogContent.findViewById(R.id.calendars_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				selectedCalendarIndex = index;
				System.out.println("CAL INDEX: " + index);
				calendarsAdapter.notifyDataSetChanged();
			}
		});
		list.setAdapter(calendarsAdapter);
		
		calendarsDialog = new AlertDialog.Builder(getContext())
			.setTitle(R.string.program_save_dialog)
			.setView(dialogContent)
			.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener(){
    			public void onClick(DialogInterface dialog, int which) {
    				boolean alarm = ((CheckBox)calendarsDialog.findViewById(R.id.alarm_checkbox)).isChecked();
    
    				saveCalendarButton.setEnabled(false);
    				saveCalendarButton.setText(R.string.program_save_calendar_saving);
    				
    				// The success text is set before the insert, so a thrown exception replaces it
    				// with the error text.
    				int message = 0;
    				try{
    					message = R.string.program_save_calendar_ok;
    					// selectedCalendarIndex picks the calendar id, which is element 0 of the
    					// pair.
    					saveEventInCalendar(calendars.get(selectedCalendarIndex)[0], calendarUriPrefix, alarm);
    					// Marked only once the event is written; a failed insert throws above.
    					currentProgram.episode.saved = true;
    				} catch(Exception e) {
    					e.printStackTrace();
    					message = R.string.program_save_calendar_error;
    				}
    				// The label change goes through the handler, so both the success and the error
    				// outcome update the button the same way.
    				saveCalendarHandler.sendEmptyMessage(message);
    				
    				dialog.dismiss();
    			}}).create();
		calendarsDialog.show();
	}
	
	private void saveEventInCalendar(String calendarId, String calendarUriPrefix, boolean alarm) {
		
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		// The title becomes "name (channel)", or just the name when the episode has no channel.
		values.put(CalendarContract.Events.TITLE, currentProgram.name + (currentProgram.episode.channel!=null ? (" (" + currentProgram.episode.channel.name + ")") : ""));
		values.put(CalendarContract.Events.DESCRIPTION, currentProgram.episode.detail != null ? currentProgram.episode.detail.description : null );
		if (icsCalendarProvider){
			values.put("eventTimezone", "+01:00");
		}
		// Both times are parsed against the same date, so a program ending after midnight parses
		// to an end before its start.
		long dtstart = DateUtils.parseProgramDateTime(currentProgram.episode.date, currentProgram.episode.startTime).getTime();
		long dtend = DateUtils.parseProgramDateTime(currentProgram.episode.date, currentProgram.episode.endTime).getTime();
		// Adds one day in that case. For example, a 23:30 start and a 00:30 end parse 23 hours
		// apart the wrong way, and adding 86,400,000 ms puts the end one hour after the start.
		if( dtend < dtstart){
			dtend += 24*60*60*1000;
		}
		values.put(CalendarContract.Events.DTSTART, dtstart);
		values.put(CalendarContract.Events.DTEND, dtend);
		values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
		if (alarm){
			values.put(CalendarContract.Events.HAS_ALARM, 1);
		}
		
        Uri event = getContext().getContentResolver().insert(Uri.parse(calendarUriPrefix + "events"), values);
        // No uri means that nothing was written.
        if (event == null)
        	throw new IllegalStateException("calendar event not inserted");
        
        if (alarm){
        	
        	System.out.println("AL: " + event.getLastPathSegment());
        	Uri reminder_uri = Uri.parse(calendarUriPrefix + "reminders");
        	values = new ContentValues();
        	// The reminder links to the new event through the id taken from the last path segment
        	// of the URI the insert returned.
        	values.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(event.getLastPathSegment()));
        	values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        	// The alert fires 10 minutes before the start; the result of this insert is only
        	// printed and not checked.
        	values.put(CalendarContract.Reminders.MINUTES, 10);
        
        
        	Uri uri2 = getContext().getContentResolver().insert(reminder_uri, values);
        	System.out.println("ALARM URI: " + uri2);
        }
        
	}
	
	
    /**
     * The index follows the order of the list in showSearchDialog: 0 Google, 1 YouTube, 2 IMDb and
     * 3 Wikipedia. Any other value also gives Google. The program name is URI-encoded before it is
     * added to the query.
     */
    String getSearchURL(int searchEngineIndex) {

        String query = Uri.encode(currentProgram.name);

        if (searchEngineIndex==1) {
            return "http://www.youtube.com/results?search_query=" + query + "&oq=" + query;
        } else if(searchEngineIndex==3) {
            return "http://it.wikipedia.org/w/index.php?title=Speciale%3ARicerca&fulltext=1&search=" + query;
        } else if(searchEngineIndex==2) {
            return "http://www.imdb.it/find?s=all&q=" + query;
        } else {
            return "http://www.google.com/search?q=" + query;
        }
    }
    
    /**
     * A new list and dialog are built on each call. The dialog is stored in searchDialog so the
     * item click can dismiss it before opening the chosen search URL.
     */
    void showSearchDialog(){
        ListView list = new ListView(getContext());
        list.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        list.setCacheColorHint(0xFFFFFFFF);
        list.setBackgroundColor(0xFFFFFFFF);
        
        list.setAdapter( new ArrayAdapter(getContext(), R.layout.listitem_text, new String[]{"Google", "YouTube", "IMDb", "Wikipedia"}) );
        list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                searchDialog.dismiss();
                Intent locIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getSearchURL(pos)));
                getContext().startActivity(locIntent);
            }
        });
        
        searchDialog = new AlertDialog.Builder(getContext()).setTitle(R.string.program_searchdialog_title).setView(list).create();
        searchDialog.show();
    }
}
