package com.evdavia.android.guidatvfree.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evdavia.android.guidatvfree.model.CalcioUser;
import com.evdavia.android.guidatvfree.model.CalcioUserSession;

import org.json.JSONObject;

/**
 * Process-wide holder of the stored session; only the session id is persisted, never the user.
 */
public class AuthUtils {

	static AuthUtils instance = null;

	Context ctx = null;
	CalcioUserSession session = null;

	public static AuthUtils getInstance(Context ctx) {
		if(instance==null) {
			// The context kept is the application context of the latest caller's, and the
			// session is loaded from preferences only on first creation.
			instance = new AuthUtils();
			instance.ctx = ctx.getApplicationContext();
			instance.load();
		} else {
			instance.ctx = ctx.getApplicationContext();
		}
		return instance;
	}

	private void load() {
		// se c'è errore sul tag, non sovrascrivo la sessione già caricata
		// se l'id è null,  non sovrascrivo la sessione già caricata
		try {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
			String json = sharedPreferences.getString("user_session", null);
			if (json != null) {
				JSONObject obj = new JSONObject(json);
				obj = obj.getJSONObject("session");
				// A missing id leaves session null, so the user counts as not authenticated.
				String id = obj.optString("id",null);
				if(id!=null) {
					session = new CalcioUserSession();
					session.sessionId = id;
				}
			}
		} catch(Exception e) {
			// invalid session or not tracked tag session
			e.printStackTrace();
		}
	}

	private void save() {
		try {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if(session!=null) {
				JSONObject s = new JSONObject();
				s.put("id", session.sessionId);
				JSONObject obj = new JSONObject();
				obj.put("session", s);
				editor.putString("user_session", obj.toString());
			} else {
				editor.remove("user_session");
			}
			// commit writes synchronously, so the session is on disk before the call returns.
			editor.commit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void clearSession() {
		setCurrentSession(null);
	}

	public CalcioUserSession getCurrentSession() {
		return session;
	}

	public String getCurrentSessionId() {
		// Empty string rather than null, so callers can concatenate it without a check.
		return session!=null?session.sessionId:"";
	}

	public CalcioUser getCurrentUser() {
		return session!=null?session.user:null;
	}

	public boolean isSessionValid() {
		return session!=null;
	}

	public boolean isUserAuthenticated() {
		return session!=null;
	}

	public void setCurrentSession(CalcioUserSession session) {
		this.session = session;
		save();
	}

}
