/*
 * An abstract Handler that turns a posted message into typed callbacks. A JSONObject or JSONArray
 * payload goes to its own method, an Exception goes to handleError, and any other payload is
 * ignored. Exceptions thrown by the two JSON callbacks also end up in handleError.
 */
package com.evdavia.android.guidatvfree.data;

import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JSONHandler extends Handler {
	public abstract void handleJSONArray(JSONArray data) throws Exception;

	public abstract void handleJSONObject(JSONObject data) throws Exception;

	public abstract void handleError(Exception e);

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		try {
			// handle
			if(msg.obj instanceof JSONObject) {
				handleJSONObject((JSONObject)msg.obj);
				
			} else if(msg.obj instanceof JSONArray) {
				handleJSONArray((JSONArray)msg.obj);
				
			} else if(msg.obj instanceof Exception) {
				handleError((Exception)msg.obj);
			}

		} catch (Exception e) {
			e.printStackTrace();
			handleError(e);
		}
	}
}
