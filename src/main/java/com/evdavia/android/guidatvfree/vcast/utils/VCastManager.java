/*
 * Process-wide singleton holding the VCast login: username, password, session id and a remember-me
 * value, persisted in the "vcast" SharedPreferences. It also holds an in-memory VCastSession that
 * is never persisted. The stored values are read once, when the first instance is built, and every
 * setter writes all four strings back with commit.
 */
package com.evdavia.android.guidatvfree.vcast.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdavia.android.guidatvfree.vcast.model.VCastSession;

public class VCastManager {

	/**
	 * Created by the first getInstance call; later calls ignore their ctx argument and keep the
	 * first one's.
	 */
	static VCastManager instance = null;
	Context ctx = null;
	String username = null;
	String password = null;
	String sessionId = null;
	String rememberMe = null;
	/**
	 * Held only in memory, so after a restart it is null until setSession and isLoggedIn is false
	 * even when stored credentials exist.
	 */
	VCastSession session = null;
	
	VCastManager(Context ctx){
		this.ctx = ctx;
		loadCredentials();
	}

	public static VCastManager getInstance(Context ctx){
		if (instance == null) instance = new VCastManager(ctx);	
		return instance;
	}
	
	private void loadCredentials(){
		SharedPreferences p = ctx.getSharedPreferences("vcast", Context.MODE_PRIVATE);
		
		username = p.getString("username", null);
		password = p.getString("password", null);
		sessionId = p.getString("sessionId", null);
		rememberMe = p.getString("rememberMe", null);
	}
	
	private void saveCredentials(){
		SharedPreferences p = ctx.getSharedPreferences("vcast", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = p.edit();
		
        editor.putString("username", username);
        editor.putString("password", password);
        editor.putString("sessionId", sessionId);
        editor.putString("rememberMe", rememberMe);
        // commit writes synchronously, so the values are stored when the setter returns.
        editor.commit();
	}
	
	public void clearCredentials(){
		// Putting null removes each key, so a later loadCredentials reads null for all four
		// values, the same as never having logged in.
		setCredentials(null, null, null, null);
		this.session = null;
	}
	
	public String getRememberMe(){
		return rememberMe;
	}
	
	public VCastSession getSession(){
		return session;
	}
	
	public String getSessionId(){
		return sessionId;
	}
	
	public boolean isLoggedIn(){
		return (session != null && session.isValid());
	}
	
	public void setCredentials(String username, String password, String sessionId, String rememberMe){
		this.username = username;
		this.password = password;
		this.sessionId = sessionId;
		this.rememberMe = rememberMe;
		
		saveCredentials();
	}
	
	public void setSession(VCastSession s){
		session = s;
	}
	
	public void updatePassword(String password){
		this.password = password;
		saveCredentials();
	}
}
