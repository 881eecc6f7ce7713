/*
 * Runs one HTTP request on its own thread and posts the parsed JSON back to a JSONHandler. start
 * spawns a thread that calls run. run builds the request with createHttpRequest (encrypted by
 * default), applies the post data and the beforeRequest hook, loads synchronously, calls
 * afterRequest, then parses the body according to jsonMode. It sends either the result or the
 * caught exception as a Message. stop sets a volatile flag and stops the request, so a result that
 * finishes later is not sent.
 */
package com.evdavia.android.guidatvfree.data;

import android.os.Message;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.net.CryptedHttpRequest;
import com.evdavia.android.guidatvfree.net.HttpRequest;
import com.evdavia.android.guidatvfree.net.UrlConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONLoader implements Runnable {
	static int MAX_RETRIES = 1;
	
	public static int MODE_OBJECT = 0;
	public static int MODE_ARRAY = 1;
	public static int MODE_RAW = 2;
	
	int current_tries = 0;
	volatile boolean stopped = false;
	
	public volatile HttpRequest req = null;
	
	protected UrlConfig url;
	
	protected JSONHandler handler;
	String postData;
	
	int jsonMode;
	
	boolean hex2bytes = false;
	
	public JSONLoader(UrlConfig url, JSONHandler handler, int jsonMode) {
		this(url, null, handler, jsonMode);
	}
	
	public JSONLoader(UrlConfig url, String postData, JSONHandler handler, int jsonMode) {
		this.url = url;
		this.postData = postData;
		this.handler = handler;
		this.jsonMode = jsonMode;
	}

	/**
	 * Maps every exception to the same network error string.
	 */
	public static int getDisplayErrorMessage(Exception e) {
		return R.string.error_network;
	}
	

	protected void afterRequest(HttpRequest request) {
		
	}
	
	protected void beforeRequest(HttpRequest req) {
		
	}
	
	protected HttpRequest createHttpRequest(UrlConfig url) throws Exception {
		return new CryptedHttpRequest().setURL(url);
	}
	
	@Override
	public void run() {
		Exception appE = null;
		Object result = null;

		try {
			req = createHttpRequest(url);
			
			// post data
			req.setPostData(postData);

			beforeRequest(req);
			
			// The timeout grows by 2500 per previous try from a base of 3000, e.g. 3000 when
			// current_tries is 0 and 5500 when it is 1.
			req.timeout = current_tries * 2500 + 3000;
			
			byte[] responseData = req.loadSync();
			// Checked right after the blocking load, so a stop issued meanwhile skips afterRequest
			// and parsing entirely.
			if(stopped)
				return;
			
			afterRequest(req);
			
			String responseString = new String(responseData);

			// MODE_RAW wraps the whole body as the string value of a "response" key. MODE_OBJECT
			// parses the body as a JSON object, and any other mode value parses it as a JSONArray.
			if(jsonMode==JSONLoader.MODE_RAW) {
				result = new JSONObject();
				((JSONObject)result).put("response", responseString);
				
			} else if(jsonMode==JSONLoader.MODE_OBJECT) {
				result = new JSONObject(responseString);
				
			} else {
				result = new JSONArray(responseString);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
			appE = e;
		}

		// The message targets the handler. A caught exception takes precedence over the result,
		// and nothing is sent if stop was called during parsing.
		Message msg = Message.obtain(handler);
		if (appE != null)
			msg.obj = appE;
		else
			msg.obj = result;

		// deliver
		if(!stopped)
			handler.sendMessage(msg);
	}

	/**
	 * Each call starts another thread running this same instance.
	 */
	public JSONLoader start() {
		new Thread(this).start();
		return this;
	}
	
	public void stop() {
		System.out.println("JSONLoader STOP");
		
		stopped = true;
		
		if(req!=null) {
			req.stop();
		}
	}
}
