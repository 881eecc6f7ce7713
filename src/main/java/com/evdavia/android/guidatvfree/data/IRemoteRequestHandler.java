package com.evdavia.android.guidatvfree.data;

/**
 * Receives the raw bytes of a finished remote request, or its exception; BaseRemoteRequest calls
 * it.
 */
public interface IRemoteRequestHandler {
	public void onError(Exception e);
	
	public void onSuccess(byte[] data);
}
