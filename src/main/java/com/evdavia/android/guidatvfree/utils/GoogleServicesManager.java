/*
 * Holds a single Google sign-in client and the last signed-in account. login starts the sign-in
 * activity with request code 1111; the host must pass the result to handleGoogleSigninResult,
 * which stores the account and notifies the registered handler. A session counts as valid only
 * while an account is held, and logout just forgets it locally.
 */
package com.evdavia.android.guidatvfree.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleServicesManager {

	public static GoogleServicesManager instance;
	
	Context ctx = null;
	GoogleApiClient gClient = null;
	GoogleSignInAccount account = null;
	
	GoogleSigninHandler handler = null;
	
	/**
	 * The first call builds the client with this context. Later calls only replace ctx, and the
	 * client keeps the context it was built with.
	 */
	public static GoogleServicesManager getInstance(Context ctx) {
		
		if(instance == null) {
			instance = new GoogleServicesManager();
			instance.ctx = ctx;
			instance.init();
		}
		else
			instance.ctx = ctx;
		
		return instance;
	}
	
	public String getToken() {
		
		if(account != null)
			return account.getIdToken();
		return null;
	}
	
	public void handleGoogleSigninResult(GoogleSignInResult result) {
		
		System.out.println("GOOGLE LOGIN: "+result.getStatus()+", "+result.getSignInAccount()+", "+result.isSuccess());
		
		// The assignment runs only when isSuccess is true. A failed result keeps the previous
		// account, while a success carrying a null account clears it and reports an error.
		if(result.isSuccess() && (account = result.getSignInAccount()) != null) {
			if(handler != null)
				handler.googleLoginSuccess();
		}
		else {
			if(handler != null)
				handler.googleLoginError();
		}
	}
	
	void init() {
		
		// Requests the profile, the id and an ID token, so that getToken can return the token
		// after sign-in.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestProfile().requestId()
        .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
        .build();
		
		gClient = new GoogleApiClient.Builder(ctx)
	    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
	    .build();
	}
	
	public boolean isSessionValid() {
		
		return account != null;
	}
	
	public void login(Activity host, GoogleSigninHandler handler) {
		
		this.handler = handler;
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(gClient);
		host.startActivityForResult(signInIntent, 1111);
	}
	
	public void logout() {
		
		account = null;
	}
	
	public interface GoogleSigninHandler {
		public void googleLoginSuccess();
		public void googleLoginError();
	}
}
