/*
 * Tests of live tweets and the Twitter login, reached from a program's detail. liveProgram walks
 * from the home guide through a channel's programs to the detail of a program that has a live,
 * waiting at each step for the stub's texts. The login test shows two paths: with no consumer key
 * the request token fails and the login closes, and with a saved access token the live searches
 * Twitter instead of reading the stub's tweets.
 */
package com.evdavia.android.guidatvfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evdavia.android.guidatvfree.fragments.LiveFragment;
import com.evdavia.android.guidatvfree.utils.TwitterManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import twitter4j.auth.AccessToken;

/**
 * Live tweets (LiveActivity → LiveFragment) from a program's detail, and the Twitter login.
 * Twitter itself is never called: its consumer key (a setting) is not set here.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTweetsTest extends AppTestBase {

	@Before
	public void images() {
		// Runs before each test, so images requested by the detail and live screens can be served.
		Screen.createImageProvider();
	}

	/** Rai 1's Ballando con le Stelle, a program with a live (sid s106) in the replacement's data. */
	static ProgramDetailActivity liveProgram() throws Exception {
		GuidaTV app = Screen.startApp();
		Screen.tapRow(app, "Rai 1");
		ChannelProgramsActivity programs = Screen.waitFor(Screen.next(app, ChannelProgramsActivity.class), "Ballando con le Stelle");
		Screen.tapRow(programs, "Ballando con le Stelle");
		// Waiting for a tweet text from the stub makes sure the detail's tweets have loaded before
		// the test goes on.
		return Screen.waitFor(Screen.next(programs, ProgramDetailActivity.class), "Che serata!");
	}

	@Test
	public void detailShowsLatestTweetsAndItsLivePanelOpensTheLive() throws Exception {
		ProgramDetailActivity detail = liveProgram();
		assertTrue(Screen.texts(detail), Screen.texts(detail).contains("La giuria stasera è severa #ballando"));
		// The live panel is shown only for a program that has a live, which this one does.
		assertTrue(detail.findViewById(R.id.twitter_live_panel).isShown());

		detail.findViewById(R.id.twitter_live_panel).performClick();
		LiveActivity live = Screen.waitFor(Screen.next(detail, LiveActivity.class), "Tango perfetto");
		String screen = Screen.texts(live);
		assertTrue(screen, screen.contains("Ballando con le Stelle"));
		assertTrue(screen, screen.contains("Giulia Bianchi"));

		live.findViewById(R.id.fab_tweet).performClick();
		Intent tweet = shadowOf(live).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		// The tweet button opens a view intent whose text is the program's hashtag URL-encoded,
		// with "#" becoming "%23".
		assertEquals("http://www.twitter.com/intent/tweet?text=%23ballando", tweet.getDataString());
	}

	@Test
	public void loginEndsInTheRequestErrorAndASavedTokenSearchesTwitterInstead() throws Exception {
		ProgramDetailActivity detail = liveProgram();
		detail.findViewById(R.id.twitter_live_panel).performClick();
		LiveActivity live = Screen.waitFor(Screen.next(detail, LiveActivity.class), "Giulia Bianchi");

		// Logged out, the first row opens the login; Twitter is not configured, so the request
		// token fails: no login page is loaded, the user is told and the login closes.
		Screen.tapRow(live, "Giulia Bianchi");
		TwitterLoginActivity login = Screen.next(live, TwitterLoginActivity.class);
		Screen.awaitBackgroundWork();
		// Without a request token no auth URL is built, so the web view never loads a page.
		assertNull(login.authURL);
		assertNull(shadowOf(login.webview).getLastLoadedUrl());
		assertEquals(login.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());

		// With a saved access token the user is logged in: the live searches Twitter (which
		// fails here) instead of reading the replacement's livetweets.
		TwitterManager.getInstance(login).saveAccessToken(new AccessToken("1-token", "secret"));
		// The token saved through one TwitterManager instance is seen through another one, so the
		// login state is shared.
		assertTrue(TwitterManager.getInstance(live).isLoggedIn());
		detail.findViewById(R.id.twitter_live_panel).performClick();
		LiveActivity loggedIn = Screen.next(detail, LiveActivity.class);
		Screen.awaitBackgroundWork();
		loggedIn.findViewById(R.id.fab_tweet).performClick();
		assertNotNull(shadowOf(loggedIn).getNextStartedActivity());   // the live config came
		assertFalse(loggedIn.findViewById(R.id.view_loader).isShown());   // the search ended
		assertFalse(Screen.texts(loggedIn), Screen.texts(loggedIn).contains("Giulia Bianchi"));

		// A live left while a refresh still searches schedules no refresh once that search ends.
		View view = loggedIn.getSupportFragmentManager().findFragmentByTag("home_fragment").getView();
		((LiveFragment.LiveView) view).retryButtonClicked();
		Screen.opened.get(Screen.opened.size() - 1).close();
		Screen.awaitBackgroundWork();
		// A refreshTimer left null shows the finished search scheduled nothing for the closed
		// screen.
		assertNull(ProgramDetailTest.get(LiveFragment.LiveView.class, view, "refreshTimer"));
	}
}
