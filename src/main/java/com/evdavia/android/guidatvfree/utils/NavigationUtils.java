/*
 * Opens video replays and legal pages. A replay goes either to an external viewer through an
 * implicit ACTION_VIEW intent or to the in-app WebBrowserActivity, and the legal pages always use
 * WebBrowserActivity. WebBrowserActivity reads the page address from the "url" extra.
 */
package com.evdavia.android.guidatvfree.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evdavia.android.guidatvfree.WebBrowserActivity;
import com.evdavia.android.guidatvfree.model.TvReplayProgram;

public class NavigationUtils {

	public static void gotoVideo(Context ctx, TvReplayProgram tvReplayProgram) {
		
		Intent intent;
		
		// Replays that must open externally go to whatever app handles the URL. The others open in
		// the in-app browser with hideURL set, so the address is hidden only for videos.
		if(tvReplayProgram.mustOpenExternally()) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tvReplayProgram.url));
		}
		else {
			intent = new Intent(ctx, WebBrowserActivity.class);
			intent.putExtra("url", tvReplayProgram.url);
			intent.putExtra("hideURL", true);
		}
		
		ctx.startActivity(intent);
	}

	/**
	 * hideURL is not set here, so the in-app browser shows the address for this page and the terms
	 * page alike.
	 */
	public static void showPrivacy(Context ctx) {
		Intent intent = new Intent(ctx, WebBrowserActivity.class);
		intent.putExtra("url", "http://appsite.example/privacy-policy");
		ctx.startActivity(intent);
	}

	public static void showTermsAndConditions(Context ctx) {
		Intent intent = new Intent(ctx, WebBrowserActivity.class);
		intent.putExtra("url", "http://appsite.example/terms-and-conditions");
		ctx.startActivity(intent);
	}	
}
