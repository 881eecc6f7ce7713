/*
 * Tests of magazines opened from the social charts. fromChart puts a ChartFragment of the given
 * type in the app, taps a row and waits for the magazine's text. find searches the view tree by a
 * predicate, and media uses it to pick the view tagged with a SocialItemMedia of a given type. The
 * tests check that videos and links open WebBrowserActivity, that a photo opens a popup, that the
 * live link opens LiveActivity, and that an unavailable magazine offers feedback.
 */
package com.evdavia.android.guidatvfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdavia.android.guidatvfree.fragments.ChartFragment;
import com.evdavia.android.guidatvfree.model.SocialItemMedia;

import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Magazines (MagazineActivity → MagazineFragment) opened from the social charts, shown as
 * GuidaTV's content fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineTest extends AppTestBase {

	@Before
	public void images() {
		Screen.createImageProvider();
	}

	/**
	 * The type picks which chart is shown, such as "program" or "people". row is the entry to tap,
	 * and shown is a text the magazine must display.
	 */
	static MagazineActivity fromChart(String type, String row, String shown) throws Exception {
		GuidaTV app = Screen.startApp();
		Screen.showContent(app, ChartFragment.newInstance(type));
		Screen.tapRow(Screen.waitFor(app, row), row);
		return Screen.waitFor(Screen.next(app, MagazineActivity.class), shown);
	}

	/** The first view of the tree that passes the test. */
	static View find(View view, Predicate<View> test) {
		if (test.test(view))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), test);
			if (found != null)
				return found;
		}
		return null;
	}

	static View media(Activity activity, String type) {
		// Only the first view in tree order with a SocialItemMedia tag of that type is returned.
		return find(activity.getWindow().getDecorView(),
				v -> v.getTag() instanceof SocialItemMedia && ((SocialItemMedia) v.getTag()).type.equals(type));
	}

	@Test
	public void programChartOpensItsMagazineWhoseVideoAndLinkOpenTheBrowser() throws Exception {
		MagazineActivity magazine = fromChart("program", "Grande Fratello Live", "Nomination in arrivo");
		String screen = Screen.texts(magazine);
		assertTrue(screen, screen.contains("Grande Fratello Live"));
		assertTrue(screen, screen.contains("Il meglio della puntata"));

		media(magazine, "video").performClick();
		Intent browser = shadowOf(magazine).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), browser.getComponent().getClassName());
		// The video opens in the app's WebBrowserActivity, with the address passed in the "url"
		// extra.
		assertTrue(browser.getStringExtra("url").endsWith("/video/gf-clip1"));

		TextView text = (TextView) find(magazine.getWindow().getDecorView(),
				v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("Nomination"));
		((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].onClick(text);
		browser = shadowOf(magazine).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("https://www.grandefratello.example/nomination", browser.getStringExtra("url"));
	}

	@Test
	public void photoOpensItsPopupAndTheLiveLinkTheLive() throws Exception {
		MagazineActivity magazine = fromChart("program", "Ballando con le Stelle", "Dietro le quinte delle prove");

		media(magazine, "photo").performClick();
		assertTrue(magazine.popupOpen());
		// The popup loads its content asynchronously. The wait ends when the loading indicator is
		// hidden, and then the caption must show with no error.
		Backend.idleUntil(() -> magazine.findViewById(R.id.popup_loading_indicator).getVisibility() == View.GONE);
		assertTrue(Screen.texts(magazine).contains("Le prove del pomeriggio"));
		assertFalse(magazine.findViewById(R.id.popup_error).isShown());
		// Back first closes the popup and leaves the magazine open.
		magazine.onBackPressed();
		assertFalse(magazine.popupOpen());

		// The live link is found by its exact label and opens the program's LiveActivity.
		find(magazine.getWindow().getDecorView(), v -> v instanceof TextView
				&& ((TextView) v).getText().toString().equals("Vai alla diretta di Ballando con le Stelle")).performClick();
		Screen.waitFor(Screen.next(magazine, LiveActivity.class), "Che serata!");
	}

	@Test
	public void unavailableMagazineOffersFeedback() throws Exception {
		MagazineActivity magazine = fromChart("people", "Ilary Blasi", "Contenuti non disponibili.");
		// A magazine with no content offers a report, and its info button opens the feedback form.
		assertTrue(Screen.texts(magazine).contains("Segnalalo"));

		magazine.findViewById(R.id.view_info_button).performClick();
		Screen.next(magazine, FeedbackActivity.class);
	}
}
