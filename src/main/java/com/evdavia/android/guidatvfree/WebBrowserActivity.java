package com.evdavia.android.guidatvfree;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * In-app web page. Extras: "url" (page to open), "hideURL" (true keeps the address out of the
 * subtitle), "cookie" (set for the url before loading, e.g. "JSESSIONID=..."), "urlSchemeForResult"
 * (when the page navigates to a url with that scheme, the activity finishes with RESULT_OK and that
 * url in the result extra "url").
 */
public class WebBrowserActivity extends BaseToolbarActivity {
	WebView webview;
	boolean hideURL = false;
	String urlSchemeForResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String url = getIntent().getStringExtra("url");
		hideURL = getIntent().getBooleanExtra("hideURL", false);
		urlSchemeForResult = getIntent().getStringExtra("urlSchemeForResult");

		if (getIntent().hasExtra("cookie"))
			CookieManager.getInstance().setCookie(url, getIntent().getStringExtra("cookie"));

		setContentView(R.layout.webbrowser);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The return url (e.g. "vcast://...") is handed back to the caller instead of
				// being loaded.
				if (urlSchemeForResult != null && url.startsWith(urlSchemeForResult + ":")) {
					Intent result = new Intent();
					result.putExtra("url", url);
					setResult(RESULT_OK, result);
					finish();
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (!hideURL)
					getSupportActionBar().setSubtitle(url);
			}
		});

		if (!hideURL)
			getSupportActionBar().setSubtitle(url);

		webview.loadUrl(url);
	}

}
