/*
 * Drives the replay screens through real taps. Drawer entry 10 opens a channel list leading to
 * ReplayWeekActivity, and entry 11 opens one leading to ReplayChannelProgramsActivity. The helpers
 * wait on page text through Backend.idleUntil or Screen.awaitBackgroundWork before asserting.
 * Replay URLs end with a program code and the day as yyyyMMdd, so the tests compare URL suffixes
 * against dates the activity itself holds. The last test builds the browser's intent directly to
 * check how it handles a result-scheme URL.
 */
package com.evdavia.android.guidatvfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.evdavia.android.guidatvfree.data.ChannelsLoader;
import com.evdavia.android.guidatvfree.model.TvReplayProgram;
import com.evdavia.android.guidatvfree.views.ReplayDailyProgramsListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Replay TV from GuidaTV's drawer against the backend replacement: the week of a channel, the
 * replays of one program, and the in-app browser that opens a replay.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplayTest extends AppTestBase {

	/**
	 * page() also stops waiting when this message appears, so a day with no replays ends the wait
	 * instead of running into the timeout.
	 */
	static final String NO_REPLAY = "Nessun programma in replay per questo giorno.";

	/** Taps the drawer row of the array entry (GuidaTV.initDrawer) and waits for the channel. */
	static GuidaTV drawer(int entry, String channel) throws Exception {
		GuidaTV app = Screen.startApp();
		// Drawer rows are the array index plus one, so entry 10 taps row 11.
		Screen.drawerRow(app, entry + 1);
		return Screen.waitFor(app, channel);
	}

	static ReplayWeekActivity week(String channel) throws Exception {
		GuidaTV app = drawer(10, channel);
		Screen.tapRow(app, channel);
		return Screen.next(app, ReplayWeekActivity.class);
	}

	/** The page a day's tab shows, once loaded. */
	static String page(ReplayWeekActivity week, int day) {
		// Each day's page is tagged "channeltab_<day>"; day 0 is the first tab, whose date is
		// week.dates[0].
		View page = week.mViewPager.findViewWithTag("channeltab_" + day);
		StringBuilder texts = new StringBuilder();
		// Each poll rebuilds the text from scratch (setLength(0)) so stale text from earlier polls
		// never counts. Any ':' found, such as in a time, is treated as a loaded list.
		Backend.idleUntil(() -> {
			texts.setLength(0);
			Screen.collect(page, texts);
			return texts.toString().contains(":") || texts.toString().contains(NO_REPLAY);
		});
		return texts.toString();
	}

	/** The in-app browser a replay row started: the page it loads, with the address hidden. */
	static String openedReplay(Activity from) {
		WebBrowserActivity web = Screen.next(from, WebBrowserActivity.class);
		// The browser shows its address in the subtitle; null here means a replay opens with the
		// address hidden.
		assertNull(web.getSupportActionBar().getSubtitle());
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void weekShowsEachPastDayAndSwitchesChannel() throws Exception {
		ReplayWeekActivity week = week("Rai 1");
		// The tab strip's first child holds one view per tab, and there is one tab per day of the
		// week.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) week.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(7, tabs.getChildCount());
		assertTrue(page(week, 0).contains("Storie Italiane"));

		// The channel switcher is the submenu of the first toolbar item; performIdentifierAction
		// with flags 0 acts like a tap on the matching entry.
		Menu channels = week.getToolbar().getMenu().getItem(0).getSubMenu();
		for (int i = 0; i < channels.size(); i++)
			if (channels.getItem(i).getTitle().equals("Canale 5"))
				channels.performIdentifierAction(channels.getItem(i).getItemId(), 0);
		assertEquals("Canale 5", week.getSupportActionBar().getSubtitle());
		String day = page(week, 0);
		assertTrue(day, day.contains("Mattino Cinque News") && !day.contains("Storie Italiane"));

		Screen.tapRow(week, "Mattino Cinque News");
		// The URL suffix pairs the program code with the first tab's date, which proves the list
		// belongs to that day and to the newly picked channel.
		assertTrue(openedReplay(week).endsWith("/video/R503-" + new SimpleDateFormat("yyyyMMdd").format(week.dates[0])));

		// Its data says this one opens outside the app.
		Screen.tapRow(week, "Uomini e Donne");
		// This row starts an ACTION_VIEW intent and not WebBrowserActivity, so it is read from the
		// shadow directly rather than through openedReplay.
		Intent outside = shadowOf(week).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertTrue(outside.getDataString().contains("/video/R504-"));
	}

	@Test
	public void dayWithoutReplaysShowsEmptyView() throws Exception {
		// Rai 3 has no replays on Sundays (stubs/backend/guide.xml); the past week holds one.
		ReplayWeekActivity week = week("Rai 3");
		Calendar day = Calendar.getInstance();
		int sunday;
		// The loop stops at the first Sunday among the seven tab dates; the comment above says the
		// week holds one.
		for (sunday = 0; sunday < 7; sunday++) {
			day.setTime(week.dates[sunday]);
			if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
				break;
		}
		ViewGroup tabs = (ViewGroup) ((ViewGroup) week.findViewById(R.id.tabs)).getChildAt(0);
		// Clicking the tab selects that day's page, which starts its load.
		tabs.getChildAt(sunday).performClick();

		String page = page(week, sunday);
		assertTrue(page, page.contains(NO_REPLAY) && !page.contains("Agorà Mattina"));
	}

	@Test
	public void programOpensItsReplays() throws Exception {
		GuidaTV app = drawer(11, "Rai 3");
		Screen.tapRow(app, "Rai 3");
		ReplayChannelProgramsActivity programs = Screen.waitFor(
				Screen.next(app, ReplayChannelProgramsActivity.class), "Report Inchiesta");
		assertFalse(Screen.texts(programs).contains("TG Regione"));

		Screen.tapRow(programs, "Report Inchiesta");
		// The latest weekday before today has a replay of it.
		Calendar day = Calendar.getInstance();
		// The do-while always steps back at least one day and then skips weekends. For example,
		// run on a Monday it goes back through Sunday and Saturday to Friday.
		do
			day.add(Calendar.DAY_OF_MONTH, -1);
		while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
		// The replay list shows dates as yyyy-MM-dd while the URL uses yyyyMMdd, which is why the
		// dashes are removed below.
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		ProgramReplayActivity replays = Screen.waitFor(Screen.next(programs, ProgramReplayActivity.class), date);

		Screen.tapRow(replays, date);
		assertTrue(openedReplay(replays).endsWith("/video/R306-" + date.replace("-", "")));
	}

	/** Picks the channel from the activity's toolbar menu as a tap does, without idling. */
	static void pickChannel(BaseToolbarActivity activity, String name) {
		// Unlike Screen.menu, this does not idle, so two calls in a row start their loads back to
		// back.
		Menu channels = activity.getToolbar().getMenu().getItem(0).getSubMenu();
		for (int i = 0; i < channels.size(); i++)
			if (channels.getItem(i).getTitle().equals(name))
				channels.performIdentifierAction(channels.getItem(i).getItemId(), 0);
	}

	/** The address of the first replay a day's page lists. */
	static String firstReplay(ReplayDailyProgramsListView day) {
		// Reads the adapter's first item rather than the rows, so it works whether or not the list
		// has been laid out; it needs at least one item.
		return ((TvReplayProgram) ((ListView) day.getContentView()).getAdapter().getItem(0)).url;
	}

	@Test
	public void channelOrDayChangedWhileLoadingShowsTheLastOne() throws Exception {
		GuidaTV app = drawer(11, "Rai 3");
		Screen.tapRow(app, "Rai 3");
		ReplayChannelProgramsActivity programs = Screen.waitFor(
				Screen.next(app, ReplayChannelProgramsActivity.class), "Report Inchiesta");
		// The second pick comes while the first channel's load may still run; after both finish,
		// only the last channel's programs may show.
		pickChannel(programs, "Canale 5");
		pickChannel(programs, "Rai 1");
		Screen.awaitBackgroundWork();
		String screen = Screen.texts(programs);
		assertTrue(screen, screen.contains("Storie Italiane") && !screen.contains("Mattino Cinque News"));

		// A day's page of the week, changed twice each time: the second change while the first still loads.
		ReplayWeekActivity week = week("Rai 1");
		// Waits for the first day's load so that the changes below start from a settled page.
		page(week, 0);
		ReplayDailyProgramsListView day = week.mViewPager.findViewWithTag("channeltab_0");
		SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
		// Date first, then channel, with no idling between them; the expected URL combines the new
		// channel's code with dates[1].
		day.setDate(week.dates[1]);
		day.setChannel(ChannelsLoader.getInstance().getChannelById("5"));
		Screen.awaitBackgroundWork();
		assertTrue(firstReplay(day), firstReplay(day).endsWith("/video/R503-" + yyyyMMdd.format(week.dates[1])));
		// Channel first, then date, the reverse order, so both orders are checked to end on the
		// last values set.
		day.setChannel(ChannelsLoader.getInstance().getChannelById("1"));
		day.setDate(week.dates[2]);
		Screen.awaitBackgroundWork();
		assertTrue(firstReplay(day), firstReplay(day).endsWith("/video/R103-" + yyyyMMdd.format(week.dates[2])));
	}

	@Test
	public void browserShowsAddressAndReturnsTheUrlAskedFor() throws Exception {
		// As VCastBaseFragment.startFbLogin asks: a result when a "vcast:" url is reached.
		String url = Backend.start().getConfigUrl();
		// The "urlSchemeForResult" extra makes the browser finish with a result once it reaches a
		// URL of that scheme.
		Intent intent = new Intent().putExtra("url", url).putExtra("urlSchemeForResult", "vcast");
		WebBrowserActivity web = Screen.open(WebBrowserActivity.class, intent);
		WebView page = web.findViewById(R.id.webview);
		assertEquals(url, web.getSupportActionBar().getSubtitle());

		// false lets the WebView load the URL itself; a URL of another scheme leaves the browser
		// open.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url + "?next=1"));
		assertFalse(web.isFinishing());
		// true means the browser handled the URL itself: it sets RESULT_OK, puts the URL under
		// "url" and finishes.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "vcast://login?sessionId=S1"));
		assertTrue(web.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		assertEquals("vcast://login?sessionId=S1", shadowOf(web).getResultIntent().getStringExtra("url"));
	}
}
