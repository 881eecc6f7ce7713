/*
 * Helpers for VCast data: a shared date formatter, and a parser that turns a JSON array of
 * recording objects into VCastRecording instances. The parser resolves each channel through
 * ChannelsLoader. It also reads the local "dId", "dStatus" and "dPath" keys that
 * VCastDownloadsManager writes, so the same parser loads the saved downloads file.
 */
package com.evdavia.android.guidatvfree.vcast.utils;

import android.content.Context;

import com.evdavia.android.guidatvfree.data.ChannelsLoader;
import com.evdavia.android.guidatvfree.vcast.model.VCastRecording;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class VCastUtils {
	
	/**
	 * One SimpleDateFormat instance, which is not thread-safe, is shared by every formatDate call,
	 * so calls must come from one thread at a time.
	 */
	static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm");
	
	public static String formatDate(Date d){
		return DATE_FORMAT.format(d);
	}
	
	public static ArrayList<VCastRecording> parseRecordings(Context ctx, JSONArray a)
			throws Exception{
		ChannelsLoader cl = ChannelsLoader.getInstance();
		ArrayList<VCastRecording> ret = new ArrayList<VCastRecording>();
		
		for (int i = 0; i < a.length(); i++) {
			// Each element is parsed on its own. A missing name, id or channelId throws, and that
			// entry is printed and skipped while the others are still returned.
			try {
				JSONObject r = a.getJSONObject(i);
				VCastRecording rec = new VCastRecording();
				
				// base information
				rec.description = r.getString("name");
				rec.id = r.getString("id");
				rec.channelId = r.getString("channelId");
				rec.channel = cl.getChannelByVCastId(rec.channelId);
				rec.storageId = r.optString("provider", null);
				// Integer division truncates: 1572864 bytes (1.5 MB) gives 1, and anything under
				// 1048576 bytes gives 0.
				rec.size = r.optInt("fileSize") / (1024 * 1024);	// MB from bytes
				
				// status information
				rec.setStatus(r.optString("status", null));
				rec.setError(r.optString("error", null));
				
				// extra information
				if (!r.isNull("startDate")) rec.startDate = new Date(r.getLong("startDate"));
				if (!r.isNull("endDate")) rec.endDate = new Date(r.getLong("endDate"));
				
				rec.resolution = r.optString("resolution");
				rec.format = r.optString("format");
				
				// links
				rec.downloadURL = r.optString("downloadUrl", null);
				rec.playerURL = r.optString("playerUrl", null);
				
				// local stuff
				rec.downloadId = r.optLong("dId");
				rec.downloadStatus = r.optInt("dStatus", 0);
				rec.downloadPath = r.optString("dPath", null);		
				
				ret.add(rec);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
}
