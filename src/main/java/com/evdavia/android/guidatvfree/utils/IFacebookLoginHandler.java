/*
 * Callback that FacebookManager calls once authorization completes and the token has been saved.
 */
package com.evdavia.android.guidatvfree.utils;

public interface IFacebookLoginHandler {

	public void facebookLoggedIn();
}
