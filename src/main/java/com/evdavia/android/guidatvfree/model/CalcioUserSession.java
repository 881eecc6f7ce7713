/*
 * Pairs a CalcioUser with a session id; both start out null.
 */
package com.evdavia.android.guidatvfree.model;

public class CalcioUserSession {
	public CalcioUser user=null;
	public String sessionId=null;
}
