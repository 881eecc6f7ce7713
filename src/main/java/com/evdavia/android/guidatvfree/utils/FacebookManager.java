/*
 * Wraps the Facebook SDK client as a lazily created singleton that restores a saved access token
 * from the default shared preferences and writes it back after a successful login. share stores
 * the post and opens the feed dialog at once if the session is valid; otherwise it runs the login
 * flow, and the login callback opens the dialog. Login only finishes if the host activity forwards
 * its activity results to authorizeCallback. comment posts a message to a Graph object
 * synchronously.
 */
package com.evdavia.android.guidatvfree.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.evdavia.android.guidatvfree.model.FacebookPost;

public class FacebookManager {

	/**
	 * Shared instance; getInstance creates it only when null, while initialize always replaces it.
	 */
	static FacebookManager instance = null;
	
	Facebook facebook = null;
	String FILENAME = "AndroidSSO_data";
	private SharedPreferences mPrefs;
	/**
	 * Activity and post kept between share and the login callback, so the feed dialog can open
	 * after login completes.
	 */
	private Activity tempResultHandler = null;
	private FacebookPost tempFacebookPost = null;
	/**
	 * Only the most recently registered handler is kept; it is called from the authorize
	 * onComplete callback.
	 */
	IFacebookLoginHandler loginHandler = null;
	
	public static FacebookManager getInstance(Context ctx) {
		
		if (instance == null) {
			FacebookManager.initialize(ctx);
		}
		
		return instance;
	}
	
	private FacebookManager(Context ctx) {
		
		initFacebook(ctx);
	}
	
	/**
	 * Also called by logoutLocal to replace the client. A missing token or a zero expiry is not
	 * applied, so the new client keeps its own defaults; the preference keys must match the ones
	 * written in showLoginScreen and removed in logoutLocal.
	 */
	private void initFacebook(Context ctx) {
		
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		String access_token = mPrefs.getString("access_token", null);
		long expires = mPrefs.getLong("access_expires", 0);
		
		System.out.println("FACEBOOKMANAGER: "+(access_token != null)+", "+expires);
		
		if(access_token != null) {
			facebook.setAccessToken(access_token);
		}
		if(expires != 0) {
			facebook.setAccessExpires(expires);
		}
	}
	
	public static void initialize(Context ctx) {
		instance = new FacebookManager(ctx);		
	}
	
	/**
	 * Does nothing when no post is pending. Maps the post's image, caption, title, description and
	 * link to the feed parameters picture, caption, name, description and link. The listener
	 * callbacks are empty, so the dialog's outcome is not reported to anyone.
	 */
	private void showShareDialog(Activity host) {
		
		if(tempFacebookPost == null)
			return;
		
		Bundle bundle = new Bundle();
		
		bundle.putString("picture", tempFacebookPost.image);

		bundle.putString("caption", tempFacebookPost.caption);
		
		bundle.putString("name", tempFacebookPost.title);
		
		bundle.putString("description", tempFacebookPost.description);
		
		bundle.putString("link", tempFacebookPost.link);
		
		tempResultHandler = host;
    	
		facebook.dialog(host, "feed", bundle, new Facebook.DialogListener() {
            @Override
            public void onComplete(Bundle values) {
            	
            }  

            @Override
            public void onFacebookError(FacebookError error) { 

            }  

            @Override
            public void onError(DialogError e) { 

            }  

            @Override
            public void onCancel() { 

            }  
        });
	}
	
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		facebook.authorizeCallback(requestCode, resultCode, data);
		
	}

	/**
	 * Runs the Graph request on the calling thread. The message is sent as bytes under the
	 * "message" key to the object path id. Failures are printed and not rethrown, so callers
	 * cannot tell whether the comment was posted.
	 */
	public void comment(String id, String message) {
		
		Bundle bundle = new Bundle();
		bundle.putByteArray("message", message.getBytes());
        try {            
            String response = facebook.request(id, bundle, "POST");
            System.out.println("COMMENT RES: "+response);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public String getAccessToken() {
		return facebook.getAccessToken();
	}
	
	public boolean isSessionValid() {
		return facebook.isSessionValid();
	}
	
	public void logout(Context ctx) throws Exception {
		facebook.logout(ctx);
	}
	
	/**
	 * Removes only the stored token and expiry and does not call the SDK logout. It then rebuilds
	 * the client, which now starts without a token.
	 */
	public void logoutLocal(Context ctx) {

		SharedPreferences.Editor editor = mPrefs.edit();
		editor.remove("access_token");
		editor.remove("access_expires");
		editor.commit();
		
		initFacebook(ctx);
	}

	public void share(Activity host, FacebookPost shareData) {
		
		tempFacebookPost = shareData;
		
		if(facebook.isSessionValid()) {
			
			showShareDialog(host);
		}
		else {
			tempResultHandler = host;
			// The callback reads the tempResultHandler field rather than host, so a later share
			// call made before login finishes changes which activity shows the dialog.
			showLoginScreen(tempResultHandler, new IFacebookLoginHandler() {
				
				@Override
				public void facebookLoggedIn() {
					showShareDialog(tempResultHandler);
					
				}
			});
		}
	}
	
	public void showLoginScreen(Activity host, IFacebookLoginHandler handler) {
		
		loginHandler = handler;
		
		// Asks for the publish_actions permission. onComplete saves the token and expiry before
		// notifying the handler, so the next launch restores the session. Errors and cancellation
		// are only logged, and the handler is not called in those cases.
		facebook.authorize(host, new String[] {"publish_actions"},
				new Facebook.DialogListener() {
            @Override
            public void onComplete(Bundle values) {
            	 
            	SharedPreferences.Editor editor = mPrefs.edit();
    			editor.putString("access_token", facebook.getAccessToken());
    			editor.putLong("access_expires", facebook.getAccessExpires());
    			editor.commit();
                loginHandler.facebookLoggedIn();
            }                    

            @Override
            public void onFacebookError(FacebookError error) {  
            	
            	System.out.println("FACEBOOK ERROR");            	
            }  

            @Override
            public void onError(DialogError e) {  
            	
            	System.out.println("AUTH ERROR");
            }  

            @Override
            public void onCancel() {  
            	
            	System.out.println("AUTH REMOVED");
            }  
        });  
	}
}
