/*
 * Shows each social list directly as GuidaTV's content fragment, then checks its rows and where
 * they lead. The image provider is created before every test. Tapping a row opens LiveActivity or
 * ProgramDetailActivity, which is read once its expected text appears. The last test checks that
 * leaving the comments list while it still loads leaves its refresh timer unset.
 */
package com.evdavia.android.guidatvfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evdavia.android.guidatvfree.fragments.ChartFragment;
import com.evdavia.android.guidatvfree.fragments.DailyLivesFragment;
import com.evdavia.android.guidatvfree.fragments.SocialFragment;
import com.evdavia.android.guidatvfree.views.SocialView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The social lists that GuidaTV's drawer has no row for, shown as its content fragment: the
 * trending chart, today's lives and the latest comments.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialListsTest extends AppTestBase {

	@Before
	public void images() {
		Screen.createImageProvider();
	}

	@Test
	public void trendingChartRowsOpenTheirLiveOrShowItUnavailable() throws Exception {
		GuidaTV app = Screen.startApp();
		// The chart is created for the live kind; waiting for Report Inchiesta means the rows have
		// loaded before the heading is read.
		Screen.showContent(app, ChartFragment.newInstance("live"));
		Screen.waitFor(app, "Report Inchiesta");
		assertTrue(Screen.texts(app).contains("Trending su Twitter"));

		Screen.tapRow(app, "Champions League Calcio Live");
		// A row whose live can be loaded opens a LiveActivity that fills with that live's posts.
		LiveActivity live = Screen.waitFor(Screen.next(app, LiveActivity.class), "Gol! Che azione #UCL");
		assertTrue(Screen.texts(live).contains("Luca Rossi"));

		// Report Inchiesta has no live config in the replacement's data (404).
		Screen.tapRow(app, "Report Inchiesta");
		LiveActivity unavailable = Screen.waitFor(Screen.next(app, LiveActivity.class), "Tweet non disponibili.");
		assertTrue(Screen.texts(unavailable), Screen.texts(unavailable).contains("Tweet non disponibili."));
	}

	@Test
	public void todaysLivesOpenTheirLive() throws Exception {
		GuidaTV app = Screen.startApp();
		Screen.showContent(app, new DailyLivesFragment());
		Screen.waitFor(app, "Grande Fratello Live");
		String screen = Screen.texts(app);
		assertTrue(screen, screen.contains("In onda su Rai 1 alle 21:00"));
		assertTrue(screen, screen.contains("Champions League Calcio Live"));

		Screen.tapRow(app, "Grande Fratello Live");
		LiveActivity live = Screen.waitFor(Screen.next(app, LiveActivity.class), "Televoto aperto! #GF");
		assertTrue(Screen.texts(live).contains("Grande Fratello Live"));
	}

	@Test
	public void latestCommentsShowWhoSaidWhatAndOpenTheProgram() throws Exception {
		// Points the graph image base URL at the local backend's port before the app starts, so
		// the list's image requests reach it.
		System.setProperty("guidatv.graph.url", "http://127.0.0.1:" + Backend.start().getPort() + "/img/graph/");
		GuidaTV app = Screen.startApp();
		Screen.showContent(app, new SocialFragment());
		Screen.waitFor(app, "Che coreografia stasera!");
		String screen = Screen.texts(app);
		assertTrue(screen, screen.contains("Ultimi commenti"));
		assertTrue(screen, screen.contains("Giulia ➤ Ballando con le Stelle:"));

		Screen.tapRow(app, "Chi uscirà questa settimana?");
		ProgramDetailActivity detail = Screen.waitFor(Screen.next(app, ProgramDetailActivity.class), "Grande Fratello Live");
		// The comment's program opens at section index 2; the default 0 also stands for a missing
		// extra, so a nonzero value proves it was passed.
		assertEquals(2, detail.getIntent().getIntExtra("sectionIndex", 0));
		app.onBackPressed();   // leaving the list stops its one-minute refresh
	}

	@Test
	public void commentsLeftWhileLoadingStartNoRefresh() throws Exception {
		GuidaTV app = Screen.startApp();
		// Resetting the static nextLoadDate to 0 makes the new list load for real, so it is still
		// loading when it is left.
		ProgramDetailTest.set(SocialView.class, null, "nextLoadDate", 0L);   // no comments saved by an earlier list
		Screen.showContent(app, new SocialFragment());
		// The view is kept so its refreshTimer field can still be read after another fragment
		// replaces it.
		View comments = app.getContentFragment().getView();

		Screen.showContent(app, new DailyLivesFragment());
		// All background work is finished first, so any refresh that a late load would schedule is
		// already set when the field is read.
		Screen.awaitBackgroundWork();
		assertNull(ProgramDetailTest.get(SocialView.class, comments, "refreshTimer"));
	}
}
