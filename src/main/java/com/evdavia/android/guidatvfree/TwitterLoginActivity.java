package com.evdavia.android.guidatvfree;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evdavia.android.guidatvfree.utils.TwitterManager;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterLoginActivity extends Activity {
	WebView webview;
	/**
	 * The request token is created with this callback address, so a resource URL starting with it
	 * marks the end of the login.
	 */
	String authRedirectURL = "oauth://com.evdavia.guidatv";
	TwitterManager twitterManager;
	String authURL = null;

	public static final int ACTIVITY_CODE = 1;

	class MyJavaScriptInterface {
		@SuppressWarnings("unused")
		public void processHTML(String html) {
			System.out.println("HTML: " + html);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.out.println("SAVED STATE: " + savedInstanceState);

		twitterManager = TwitterManager.getInstance(this, true);

		webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setVisibility(View.VISIBLE);

		// workaround divertendo il redirect
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);

				if (url.compareTo("https://api.twitter.com/oauth/authenticate") != 0
						&& url.startsWith(authRedirectURL)) {
					// Hides the page as soon as the callback appears, before the token exchange
					// starts.
					webview.setVisibility(View.GONE);
					final Uri uri = Uri.parse(url);
					final String oauthToken = uri
							.getQueryParameter("oauth_token");
					final String oauthVerifier = uri
							.getQueryParameter("oauth_verifier");

					// A callback without both parameters closes the activity with no result set.
					if (oauthToken != null && oauthVerifier != null) {
						new AsyncTask<String, Void, Void>() {
							@Override
							protected Void doInBackground(String... params) {
								try {
									AccessToken actok = twitterManager
											.getTwitter().getOAuthAccessToken(
													params[1]);
									twitterManager.saveAccessToken(actok);

									setResult(ACTIVITY_CODE);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// termino l'activity, with no result set when the exchange failed
								finish();
								return null;
							}
						}.execute(oauthToken, oauthVerifier);
					} else {
						finish();
					}
				}
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// indexOf returning 0 means the URL starts with the login error page address.
				if (url != null && url.indexOf("https://mobile.twitter.com/login/error") == 0) {
					webview.loadUrl(authURL);
					Toast.makeText(TwitterLoginActivity.this, "Username/password errati, controlla i dati e riprova.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		setContentView(webview);

		// carico con twitter4j la webpage di authenticazione
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					RequestToken requestToken = twitterManager.getTwitter().getOAuthRequestToken(authRedirectURL);
					authURL = requestToken.getAuthenticationURL();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The WebView is used on the main thread only. Without a request token the user is
				// told and the screen closes, so a new tap tries again.
				if (authURL != null) {
					webview.loadUrl(authURL);
				} else {
					Toast.makeText(TwitterLoginActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}.execute((Void[]) null);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		System.out.println("SAVE INSTANCE");
		// The URL is saved only after the request token has arrived.
		if (authURL != null)
			outState.putString("auth_url", authURL);
		super.onSaveInstanceState(outState);
	}
}
