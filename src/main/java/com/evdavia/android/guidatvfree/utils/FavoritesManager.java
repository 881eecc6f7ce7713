/*
 * Keeps the user's favorite TV programs in memory and in a private JSON file. The file is loaded
 * on construction, and the whole file is rewritten, sorted by name, after each change. Programs
 * are matched by id. Enabling or disabling notifications also subscribes to or unsubscribes from a
 * per-program push topic, and adds the program to the favorites first if it is missing.
 */
package com.evdavia.android.guidatvfree.utils;

import android.content.Context;
import android.util.Log;

import com.evdavia.android.guidatvfree.model.TvProgram;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoritesManager {
	static final String FILENAME = "favorite_programs";

	private static final String TAG = "FavoritesManager";

	/**
	 * Not null once the constructor returns. Kept in case-insensitive name order after each load
	 * and save.
	 */
	ArrayList<TvProgram> programs = null;
	/**
	 * Filled only by a successful load with the ids whose notif flag is true. Later changes do not
	 * update it, and it stays null when the file is missing.
	 */
	ArrayList<String> enabledNotificationProgramIds = null;
	
	public FavoritesManager(Context ctx) {
		loadFavorites(ctx);
	}

	private void sortFavorites() {
		// sort favorites by name
		Collections.sort(programs, new Comparator<TvProgram>() {
			public int compare(TvProgram item1, TvProgram item2) {
				return item1.name.compareToIgnoreCase(item2.name);
			}
		});
	}
	
	/**
	 * For example, a program with id "42" maps to the topic "program_42".
	 */
	private String topicForProgram(TvProgram program) {
		return "program_" + program.id;
	}

	/**
	 * Adding a missing program first guarantees that the loop finds a match. Only that entry's
	 * flag changes, and the file is saved once.
	 */
	private void updateNotifications(Context ctx, TvProgram program, boolean notificationStatus) throws Exception {
		
		if (!isFavorite(program)) 
			addFavorite(ctx, program);
		
		for(int i=0; i<programs.size(); i++) {
			
			TvProgram currProgram = programs.get(i); 
			
			if(currProgram.id.compareTo(program.id) == 0) {
				currProgram.notificationsEnabled = notificationStatus;
				saveFavorites(ctx);
				break;
			}
		}
	}
	
	/**
	 * Stores a trimmed copy holding only id, name, fb id, type and subtype. There is no duplicate
	 * check, so callers test isFavorite first, as updateNotifications does.
	 */
	public void addFavorite(Context ctx, TvProgram program) throws Exception {
		
		TvProgram addProgram = new TvProgram();
		addProgram.id = program.id;
		// get the name from program data, if set, or from
		// program, if program data is not set
		if (program.programData != null && program.programData.name != null)
			addProgram.name = program.programData.name;
		else
			addProgram.name = program.name;
		
		addProgram.facebookId = program.facebookId;
		addProgram.type = program.type;
		addProgram.subtype = program.subtype;
		
		programs.add(addProgram);
		
		saveFavorites(ctx);
	}

	/**
	 * Unsubscribes before changing the local flag, so if unsubscribing throws, the stored flag
	 * stays unchanged.
	 */
	public void disableNotifications(Context ctx, TvProgram program) throws Exception {
		PushServicesUtils.unsubscribeFromTopic(ctx, topicForProgram(program));
		updateNotifications(ctx, program, false);
	}

	public void enableNotifications(Context ctx, TvProgram program) throws Exception {
		NotificationUtils.requestNotificationsPermission(ctx);
		PushServicesUtils.subscribeToTopic(ctx, topicForProgram(program));
		updateNotifications(ctx, program, true);
	}
	
	/**
	 * Returns the live list, so any change a caller makes to it alters this manager's state.
	 */
	public ArrayList<TvProgram> getPrograms() {
		return programs;
	}
	
	public boolean isFavorite(TvProgram program) {

		if(programs == null)
			return false;

		for(int i=0; i<programs.size(); i++) {
			Log.d(TAG, "isFavorite: " + programs.get(i).id + ", " + program.id);
			if(programs.get(i).id.compareTo(program.id) == 0)
				return true;
		}

		return false;
	}

	/**
	 * Joins all lines of the file into one JSON string; dropping the line breaks does not affect
	 * parsing. A missing id or name is read as an empty string, missing fb, type and subtype as
	 * null, and a missing notif as false. A missing file yields an empty list, and other errors
	 * are swallowed. Each stream is closed in its own try because any of them may still be null.
	 */
	public void loadFavorites(Context ctx) {

		FileInputStream fis = null;
		InputStreamReader fisReader = null;
		BufferedReader reader = null;
		
		try
		{
            fis = ctx.openFileInput(FILENAME);
            fisReader = new InputStreamReader(fis);
            reader = new BufferedReader(fisReader);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
            	sb.append(line);
            }
			
            System.out.println("FAV LOADED: "+sb.toString());
            
            JSONObject jObj = new JSONObject(sb.toString());
			JSONArray jArray = jObj.getJSONArray("programs");

			programs = new ArrayList<TvProgram>();
			enabledNotificationProgramIds = new ArrayList<String>();
			for(int i=0; i<jArray.length(); i++) {

				JSONObject obj = jArray.getJSONObject(i);

				TvProgram prg = new TvProgram();
				prg.id = obj.optString("id");
				prg.name = obj.optString("name");
				prg.facebookId = obj.optString("fb", null);
				prg.type = obj.optString("type", null);
				prg.subtype = obj.optString("subtype", null);
				prg.notificationsEnabled = obj.optBoolean("notif", false);
				if (prg.notificationsEnabled)
					enabledNotificationProgramIds.add(prg.id);

				programs.add(prg);
			}
			
			sortFavorites();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			programs = new ArrayList<TvProgram>();
		}
		catch (Exception e) {

		}

		finally {
			try { reader.close(); } catch(Exception e) { }
			try { fisReader.close(); } catch(Exception e) { }
			try { fis.close(); } catch(Exception e) { }
		}

		// Ensures the list is never null, even after a parse error on the first load.
		if(programs == null)
			programs = new ArrayList<TvProgram>();
	}

	/**
	 * Uses the same id lookup as isFavorite but returns the stored flag. A program that is not a
	 * favorite reports false.
	 */
	public boolean notificationsEnabled(TvProgram program) {
		if(programs == null)
			return false;

		for(int i=0; i<programs.size(); i++) {
			Log.d(TAG, "isFavorite: " + programs.get(i).id + ", " + program.id);
			if(programs.get(i).id.compareTo(program.id) == 0)
				return programs.get(i).notificationsEnabled;
		}

		return false;
	}			

	/**
	 * Notifications are disabled first, which already saves the file. The entry is then removed
	 * and the file is saved again.
	 */
	public void removeFavorite(Context ctx, TvProgram program) throws Exception {

		for(int i=0; i<programs.size(); i++) {
			if(programs.get(i).id.compareTo(program.id) == 0) {
				// if notifications are enabled, disable them
				if (notificationsEnabled(program))
					disableNotifications(ctx, program);

				programs.remove(i);
				saveFavorites(ctx);
				break;
			}
		}
	}

	/**
	 * Sorts and then overwrites the whole file in private mode. Any write or close failure is
	 * rethrown only after the stream has been closed; if both fail, the close error is the one
	 * thrown.
	 */
	public void saveFavorites(Context ctx) throws Exception {
		
		sortFavorites();
		FileOutputStream fos = null;
		Exception fail = null;
		
		try {
			fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			fos.write(serializePrograms());
		}
		catch (Exception e) {
			fail = e;
		} 
		finally {
			if (fos != null) {
				try { fos.close(); } catch(Exception e) { fail = e; }
			}
		}
		
		if (fail != null)
			throw fail;
	}

	/**
	 * Produces, for example, {"programs":[{"id":"42","name":"News","notif":true}]}. org.json's put
	 * drops a key whose value is null, so a null fb, type or subtype is left out and reads back as
	 * null in loadFavorites.
	 */
	byte[] serializePrograms() throws Exception {
		
		JSONObject jObjRoot = new JSONObject();
		JSONArray jArray = new JSONArray();
		
		for(int i=0; i<programs.size(); i++) {
			
			TvProgram prg = programs.get(i);
			JSONObject jObj = new JSONObject();
			jObj.put("id", prg.id);
			jObj.put("name", prg.name);
			jObj.put("fb", prg.facebookId);
			jObj.put("type", prg.type);
			jObj.put("subtype", prg.subtype);
			jObj.put("notif", prg.notificationsEnabled);
			
			jArray.put(jObj);	
		}
		
		jObjRoot.put("programs", jArray);
		String jsonStr = jObjRoot.toString();
		Log.d(TAG, "serializePrograms: " + jsonStr);
		return jsonStr.getBytes();
	}
}
