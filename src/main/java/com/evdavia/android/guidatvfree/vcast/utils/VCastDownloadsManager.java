/*
 * Keeps an in-memory list of downloaded recordings, backed by a private app file that holds JSON
 * shaped as {"downloads":[...]}. The list is loaded lazily: each public accessor calls setupOk,
 * which reads the file once through loadDownloads and VCastUtils.parseRecordings. Each add or
 * remove then rewrites the whole file through saveDownloads and serializeDownloads. A missing file
 * yields an empty list rather than an error.
 */
package com.evdavia.android.guidatvfree.vcast.utils;

import android.content.Context;

import com.evdavia.android.guidatvfree.vcast.model.VCastRecording;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VCastDownloadsManager {
	static final String FILENAME = "vcast_downloads";
	
	Context ctx = null;
	/**
	 * Stays null until the first load; once loadDownloads has run it is never null again, even
	 * when the file is missing or unreadable.
	 */
	ArrayList<VCastRecording> downloads = null;
	
	public VCastDownloadsManager(Context ctx){
		this.ctx = ctx;
	}
	
	public void addDownload(VCastRecording r) throws Exception{
		setupOk();		
		// Inserting at index 0 keeps the newest download first, both in the list and in the saved
		// file.
		downloads.add(0, r);	
		saveDownloads();
	}
	
	/**
	 * Only the listed fields are copied; storageId, the two URLs, downloadId and downloadPath are
	 * not carried over to the copy.
	 */
	public VCastRecording createDownload(VCastRecording r){
		VCastRecording copy = new VCastRecording();
		
		copy.description = r.description;
		copy.id = r.id;
		copy.channel = r.channel;
		copy.channelId = r.channelId;
		copy.size = r.size;
		copy.startDate = r.startDate;
		copy.endDate = r.endDate;
		copy.resolution = r.resolution;
		copy.format = r.format;
		
		return copy;
	}
	
	public ArrayList<VCastRecording> getDownloads(){
		setupOk();
		return downloads;
	}
	
	public void loadDownloads() throws Exception{
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader bufferedReader = null;
		Exception ex = null;
		
		try {
			fis = ctx.openFileInput(FILENAME);		           
			isr = new InputStreamReader(fis);
			bufferedReader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line;
			
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}
			
			System.out.println("FAV LOADED: " + sb.toString());
	
			JSONObject o = new JSONObject(sb.toString());
			JSONArray a = o.getJSONArray("downloads");
			
			downloads = VCastUtils.parseRecordings(ctx, a);
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (Exception e) {
			// Other failures are kept and rethrown only after every stream is closed; a later
			// close failure overwrites the one kept here.
			ex = e;
		} finally{
			try {
				try {
					if (bufferedReader != null) bufferedReader.close();
				} catch (Exception e) {
					ex = e;
				}
				if (isr != null) isr.close();
			} catch (Exception e) {
				ex = e;
			}	
			
			if (fis != null){
				try{
					fis.close();
				}catch(Exception e){
					ex = e;
				}
			}
		}
		
		// Runs even after a parse failure, so a failed load still leaves a usable empty list
		// before the exception is rethrown.
		if (downloads == null) downloads = new ArrayList<VCastRecording>();
		
		if (ex != null) throw ex;
	}
	
	public void removeDownload(VCastRecording r) throws Exception{
		setupOk();
		// Removes the first element equal to r; if none matches, the file is still rewritten with
		// the same contents.
		downloads.remove(r);		
		saveDownloads();
	}
	
	public void saveDownloads() throws Exception{
		FileOutputStream fos = null;
		Exception ex = null;
		
		try {
			// MODE_PRIVATE replaces the file's previous contents, so each save writes the full
			// list.
			fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			fos.write(serializeDownloads());
		} catch (Exception e) {
			ex = e;
		} finally{
			if (fos != null){
				try{
					fos.close();
				}catch(Exception e){
					ex = e;
				}
			}
		}
		
		if (ex != null) throw ex;
	}
	
	byte[] serializeDownloads() throws Exception{
		JSONObject jroot = new JSONObject();
		JSONArray jdownloads = new JSONArray();
		
		for (int i = 0; i < downloads.size(); i++) {
			VCastRecording r = downloads.get(i);
			JSONObject jr = new JSONObject();
			
			jr.put("name", r.description);
			jr.put("id", r.id);
			jr.put("channelId", r.channelId);
			jr.put("provider", r.storageId);
			// size is held in MB, so the value is scaled back up: a size of 150 is written as
			// 157286400.
			jr.put("fileSize", r.size * 1024L * 1024L);	// bytes, as parseRecordings reads them
			// With org.json, putting null removes the key, so a missing date is simply absent and
			// parseRecordings' isNull check skips it.
			jr.put("startDate", r.startDate != null ? r.startDate.getTime() : null);
			jr.put("endDate", r.endDate != null ? r.endDate.getTime() : null);
			jr.put("resolution", r.resolution);
			jr.put("format", r.format);
			jr.put("downloadUrl", r.downloadURL);
			jr.put("playerUrl", r.playerURL);
			
			// local stuff
			jr.put("dId", r.downloadId);
			jr.put("dPath", r.downloadPath);
			
			jdownloads.put(jr);
		}
		
		jroot.put("downloads", jdownloads);
		
		return jroot.toString().getBytes();
	}
	
	/**
	 * Loads only while the list is null. Load errors are printed and swallowed, and the result
	 * reports whether a list now exists.
	 */
	boolean setupOk(){
		if (downloads == null){
			try{
				loadDownloads();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return (downloads != null);
	}
	
	
}
