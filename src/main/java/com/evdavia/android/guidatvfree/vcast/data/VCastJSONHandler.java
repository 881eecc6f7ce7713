/*
 * Receives the outcome of a VCast request: data, a data error with its status, an authentication
 * demand, a redirect target, or an exception.
 */
package com.evdavia.android.guidatvfree.vcast.data;

import org.json.JSONObject;

public interface VCastJSONHandler
{

	public void handleAuthenticationRequired();
	
	public void handleData(JSONObject json);
	
	public void handleDataError(int statusCode, JSONObject json);
	
	public void handleError(Exception e);
	
	public void handleRedirect(String redirect);
	
}
