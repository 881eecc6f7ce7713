/*
 * An exception that carries an HTTP status code in a public field and has no message.
 */
package com.evdavia.android.guidatvfree.data;

public class JSONLoaderNotFoundException extends Exception {
	public int httpStatusCode;
	
	public JSONLoaderNotFoundException(int code) {
		httpStatusCode = code;
	}
}
