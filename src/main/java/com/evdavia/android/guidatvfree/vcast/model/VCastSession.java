/*
 * Carries either a loaded profile or a nonzero error code; isValid requires errorCode 0 and a
 * non-null profile.
 */
package com.evdavia.android.guidatvfree.vcast.model;

public class VCastSession {
	public static final int ERROR_UNKNOWN = 1;
	public static final int ERROR_NO_USER_STORAGES = 2;
	public static final int ERROR_MUST_CONFIRM_EMAIL = 3;
	
	public int errorCode = 0;
	public VCastProfile profile = null;

	public boolean isValid() {
		return errorCode == 0 && profile != null;
	}
}
