/*
 * Callback contract that hands a finished Twitter request back to its caller, together with the
 * exception that ended it if there was one.
 */
package com.evdavia.android.guidatvfree.utils;

/**
 * Told on the main thread when a TwitterManager request ends; ex is null on success.
 */
public interface TwitterRequestHandler {

	public void requestEnded(TwitterManager.TwitterRequest request, Exception ex);
}
