/*
 * Drives search end to end under Robolectric with the SystemSearch shadow installed, so the
 * platform's SearchManager can find the app's searchable activity. Each test starts GuidaTV and
 * opens search from the drawer or the options menu. It then checks SearchActivity's result list,
 * its channel filter and the detail it opens. It also checks the recent-query suggestions, which
 * the suggestions helper reads back through the content resolver. The last test builds a
 * TvProgramsAdapter directly to check how a row view is recycled between two kinds of item.
 */
package com.evdavia.android.guidatvfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evdavia.android.guidatvfree.adapters.TvProgramsAdapter;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.model.TvProgramEpisode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Search (issue 7): GuidaTV's drawer row or search menu item opens the system search, which
 * hands the query to SearchActivity; queries are kept by ProgramsSearchProvider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemSearch.class)
public class SearchTest extends AppTestBase {

	@Test
	public void drawerSearchListsMatchesFiltersThemAndOpensTheTappedOne() throws Exception {
		GuidaTV app = Screen.startApp();
		Screen.drawerRow(app, 6);
		// The query goes through the system search to SearchActivity; waiting for one expected
		// title makes sure the results have loaded before the screen text is read.
		SearchActivity search = Screen.waitFor(Screen.search(app, "calcio"), "Calciomercato");

		String screen = Screen.texts(search);
		assertTrue(screen, screen.contains("Champions League Calcio Live"));

		// The Sky filter must drop matches from other channels: the Champions League row goes away
		// while Calciomercato stays, and waitFor returns the same activity so the calls chain.
		search.onOptionsItemSelected(new RoboMenuItem(R.id.channels_filter_sky));
		screen = Screen.texts(Screen.waitFor(search, "Calciomercato"));
		assertFalse(screen, screen.contains("Champions League"));
		assertTrue(screen, screen.contains("Sky"));

		Screen.tapRow(search, "Calciomercato");
		assertEquals("Calciomercato L'Originale", Screen.detailProgram(search).name);
	}

	@Test
	public void menuSearchWithNoMatchShowsNoResults() throws Exception {
		GuidaTV app = Screen.startApp();
		shadowOf(app).clickMenuItem(R.id.action_search);
		SearchActivity search = Screen.waitFor(Screen.search(app, "zzzz"), "Nessun risultato.");

		assertTrue(Screen.texts(search), Screen.texts(search).contains("Nessun risultato."));
	}

	@Test
	public void queryIsSuggestedUntilTheHistoryIsCleared() throws Exception {
		GuidaTV app = Screen.startApp();
		Screen.drawerRow(app, 6);
		SearchActivity search = Screen.search(app, "Ballando");

		// The provider saves the query off the main path, so idle until the prefix Ball returns
		// exactly that one saved query before asserting.
		Backend.idleUntil(() -> suggestions("Ball").equals("Ballando"));
		assertEquals("Ballando", suggestions("Ball"));

		// No idle comes between clearing and the check, so the history must already be empty when
		// the menu item returns.
		search.onOptionsItemSelected(new RoboMenuItem(SearchActivity.MENU_SEARCH_CLEAR));
		assertEquals("", suggestions("Ball"));
	}

	@Test
	public void aTextRowsViewIsNotReusedForAProgramRow() throws Exception {
		GuidaTV app = Screen.startApp();
		// The first item has only a name and the second has an episode with a start time, so the
		// adapter gets one item of each kind.
		TvProgram text = new TvProgram(), program = new TvProgram();
		text.name = "Oggi";
		program.name = "Calciomercato";
		program.episode = new TvProgramEpisode();
		program.episode.startTime = "21:00";
		TvProgramsAdapter adapter = new TvProgramsAdapter(app, new ArrayList<>(List.of(text, program)), true, false, -1);
		android.widget.FrameLayout list = new android.widget.FrameLayout(app);

		// The view built for position 0 is handed back as convertView for position 1; the program
		// row must still end up with its name in label_name.
		View row = adapter.getView(1, adapter.getView(0, null, list), list);
		assertEquals("Calciomercato", ((TextView) row.findViewById(R.id.label_name)).getText().toString());
	}

	/** The recent queries the provider offers for what the user types, as the search dialog asks. */
	static String suggestions(String typed) {
		// Builds the same URI the search dialog queries, the authority followed by the standard
		// search_suggest_query path.
		Uri uri = Uri.parse("content://" + ProgramsSearchProvider.AUTHORITY + "/"
				+ SearchManager.SUGGEST_URI_PATH_QUERY);
		StringBuilder found = new StringBuilder();
		// The typed text goes as the single selection argument; the query column of every returned
		// row is appended, so no match gives an empty string and two matches give one joined
		// string.
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, " ?",
				new String[] { typed }, null)) {
			while (cursor.moveToNext())
				found.append(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
		}
		return found.toString();
	}
}
