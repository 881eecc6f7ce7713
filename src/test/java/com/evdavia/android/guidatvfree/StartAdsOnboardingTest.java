/*
 * Checks what GuidaTV's first start shows besides the guide. First comes a consent step, then an
 * ad banner that stays empty with no ad service. There is also a one-time onboarding dialog whose
 * texts come from the first page of the app_release.json asset. The dialog is compared against the
 * asset itself, so changing the asset's texts needs no change here.
 */
package com.evdavia.android.guidatvfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.util.Scanner;

/**
 * What the start adds to the guide: the consent request and the ad banner after it, and the
 * onboarding of the release read from the shipped asset app_release.json.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAdsOnboardingTest extends AppTestBase {

	@Test
	public void consentThenBannerRunWithoutAnAdService() throws Exception {
		GuidaTV app = Screen.startApp();
		// The wait uses a condition that never holds, so every pending step of consent and banner
		// setup gets its chance to run before the checks.
		Backend.idleUntil(() -> false);

		ViewGroup container = app.findViewById(R.id.ad);
		assertEquals(1, container.getChildCount());
		AdView banner = (AdView) container.getChildAt(0);
		assertEquals("ca-app-pub-0000000000000000/0000000000", banner.getAdUnitId());
		assertEquals(AdSize.BANNER, banner.getAdSize());
		StringBuilder shown = new StringBuilder();
		// Collecting the banner's texts must give an empty string: with no ad service the view
		// shows no text at all.
		Screen.collect(banner, shown);
		assertEquals("no ad service: the banner shows nothing", "", shown.toString());
		assertTrue(Screen.texts(app).contains("Rai 1"));
	}

	@Test
	public void firstStartShowsTheReleaseOnboardingFromTheAsset() throws Exception {
		GuidaTV app = Screen.startApp();
		JSONObject page;
		try (InputStream in = app.getAssets().open("app_release.json")) {
			// The \A delimiter makes the Scanner return the whole stream as one token, which is
			// parsed as one JSON object.
			page = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
					.getJSONObject("onboarding").getJSONArray("pages").getJSONObject(0);
		}

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(page.getString("title"), ((TextView) dialog.findViewById(R.id.dialog_header)).getText().toString());
		assertEquals(page.getString("body"), ((TextView) dialog.findViewById(R.id.page_body)).getText().toString());
		assertEquals(page.getString("positive_label"), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(dialog.isShowing());
		// A second start on the same release must not show another dialog, so the latest alert is
		// still the one just dismissed.
		Screen.startApp();
		assertEquals("seen once per release", dialog, ShadowAlertDialog.getLatestAlertDialog());
	}
}
