package com.evdavia.android.guidatvfree.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavia.android.guidatvfree.R;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Process-wide access to Twitter through twitter4j. The app's consumer key and secret are not in
 * the code: they are read from the system properties guidatv.twitter.key and
 * guidatv.twitter.secret (unset means Twitter is not configured and every call fails). The user's
 * access token is kept in the default SharedPreferences, so the login survives restarts.
 */
public class TwitterManager {

	static TwitterManager instance = null;

	static final int MAX_TWEET_LENGTH = 140;

	Context ctx = null;
	Twitter twitter = null;
	/**
	 * True while logging in: the Twitter object then carries no access token, so it can ask for a
	 * request token.
	 */
	boolean loginMode = false;
	Handler mainHandler = new Handler(Looper.getMainLooper());

	public static TwitterManager getInstance(Context ctx) {
		return getInstance(ctx, false);
	}

	/**
	 * With newLogin a fresh instance is made for the OAuth login; it becomes the shared one.
	 */
	public static TwitterManager getInstance(Context ctx, boolean newLogin) {
		if(instance == null || newLogin) {
			instance = new TwitterManager();
			instance.loginMode = newLogin;
		}
		instance.ctx = ctx;
		return instance;
	}

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public boolean isLoggedIn() {
		return getPreferences().getString("twitter_access_token", null) != null;
	}

	public Twitter getTwitter() {
		if(twitter == null) {
			ConfigurationBuilder cb = new ConfigurationBuilder();
			String key = System.getProperty("guidatv.twitter.key");
			String secret = System.getProperty("guidatv.twitter.secret");
			if(key != null && secret != null) {
				cb.setOAuthConsumerKey(key);
				cb.setOAuthConsumerSecret(secret);
				SharedPreferences prefs = getPreferences();
				String token = prefs.getString("twitter_access_token", null);
				if(!loginMode && token != null) {
					cb.setOAuthAccessToken(token);
					cb.setOAuthAccessTokenSecret(prefs.getString("twitter_access_token_secret", null));
				}
			}
			twitter = new TwitterFactory(cb.build()).getInstance();
		}
		return twitter;
	}

	/**
	 * Stores the token of a completed login; the next getTwitter() uses it.
	 */
	public void saveAccessToken(AccessToken accessToken) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString("twitter_access_token", accessToken.getToken());
		editor.putString("twitter_access_token_secret", accessToken.getTokenSecret());
		editor.commit();

		loginMode = false;
		twitter = null;
	}

	/**
	 * Returns false, and sends nothing, when no user is logged in; otherwise the handler gets the
	 * favorited status.
	 */
	public boolean favorite(final Status status, TwitterRequestHandler handler) {
		if(!isLoggedIn())
			return false;

		runRequest(new TwitterRequest() {
			@Override
			Status perform(Twitter t) throws Exception {
				return t.createFavorite(status.getId());
			}
		}, handler);
		return true;
	}

	/**
	 * Returns false, and sends nothing, when no user is logged in; otherwise the handler gets the
	 * retweet.
	 */
	public boolean retweet(final Status status, TwitterRequestHandler handler) {
		if(!isLoggedIn())
			return false;

		runRequest(new TwitterRequest() {
			@Override
			Status perform(Twitter t) throws Exception {
				return t.retweetStatus(status.getId());
			}
		}, handler);
		return true;
	}

	/**
	 * Opens the new-tweet dialog with initialMessage and the cursor at cursorPos. Sending posts the
	 * text and gives the handler the posted status; cancelling gives it a TwitterCancelException.
	 */
	public void showPostDialog(String initialMessage, final TwitterRequestHandler handler, int cursorPos) {
		View view = LayoutInflater.from(ctx).inflate(R.layout.popup_newtweet, null);
		final EditText textField = view.findViewById(R.id.newtweet_textfield);
		final TextView charCounter = view.findViewById(R.id.newtweet_char_counter);

		textField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				charCounter.setText(String.valueOf(MAX_TWEET_LENGTH - s.length()));
			}
		});
		textField.setText(initialMessage);
		textField.setSelection(cursorPos);

		ViewUtils.alertDialogBuilder(ctx)
			.setTitle(R.string.twitter_new_tweet_title)
			.setView(view)
			.setPositiveButton(R.string.twitter_send, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String text = textField.getText().toString();
					runRequest(new TwitterRequest() {
						@Override
						Status perform(Twitter t) throws Exception {
							return t.updateStatus(text);
						}
					}, handler);
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.requestEnded(new TwitterRequest(), new TwitterCancelException());
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					handler.requestEnded(new TwitterRequest(), new TwitterCancelException());
				}
			})
			.show();
	}

	/**
	 * Runs the request on a background thread and reports to the handler on the main thread.
	 */
	void runRequest(final TwitterRequest request, final TwitterRequestHandler handler) {
		final Twitter t = getTwitter();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Exception error = null;
				try {
					request.status = request.perform(t);
				} catch (Exception e) {
					error = e;
				}
				final Exception ex = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						handler.requestEnded(request, ex);
					}
				});
			}
		}).start();
	}

	/**
	 * One call to Twitter; getStatus() is the status it returned (null until it succeeds).
	 */
	public static class TwitterRequest {
		Status status = null;

		Status perform(Twitter t) throws Exception {
			return null;
		}

		public Status getStatus() {
			return status;
		}
	}

	/**
	 * Given to the handler when the user cancelled the request.
	 */
	public static class TwitterCancelException extends Exception {
	}
}
