/*
 * Tests of the launch screen fed by the stub backend: the channel list and on-air titles, the
 * on-air list's refresh timers, a channel's programs and the evening list. rai1OnAir works out the
 * title expected at the current clock time from a copy of the stub's schedule. timers counts the
 * java.util.Timer threads still alive, which lets a test see how many refreshes are pending.
 */
package com.evdavia.android.guidatvfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.evdavia.android.guidatvfree.fragments.DailyLivesFragment;
import com.evdavia.android.guidatvfree.viewmodel.OnairViewModel;
import com.evdavia.android.guidatvfree.views.EveningListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: GuidaTV from its launcher intent shows the home guide from the backend
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeGuideTest extends AppTestBase {

	@Test
	public void launcherShowsChannelsAndOnAirTitles() throws Exception {
		String screen = Screen.texts(Screen.startApp());

		assertTrue(screen, screen.contains("Rai 1"));
		assertTrue(screen, screen.contains("In onda"));
		assertTrue(screen, screen.contains(rai1OnAir()));
	}

	/** What Rai 1 airs now in the replacement's data (stubs/backend/guide.xml). */
	static String rai1OnAir() {
		// "HH:mm" strings are zero-padded, so comparing them as strings orders them the same way
		// as times.
		String now = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date());
		String[][] schedule = { { "06:00", "Rai News Notte" }, { "09:30", "Unomattina Estate" },
				{ "13:30", "Storie Italiane" }, { "17:00", "La Vita in Diretta" },
				{ "21:00", "Reazione a Catena" } };
		// Each entry's time is when its title stops airing. The first entry later than now gives
		// the title on air. For example, at 10:15 the first later time is 13:30, so that entry's
		// title is returned. After 21:00 the fallback title is returned.
		for (String[] program : schedule)
			if (now.compareTo(program[0]) < 0)
				return program[1];
		return "Ballando con le Stelle";
	}

	/** The refresh timers (java.util.Timer threads) waiting once the app's work has ended. */
	static int timers() throws InterruptedException {
		// The sleep gives cancelled timers' threads time to end. The count covers every "Timer-"
		// thread in the process, so tests compare counts with each other rather than with a fixed
		// number.
		Screen.awaitBackgroundWork();
		Thread.sleep(100);
		int timers = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().startsWith("Timer-"))
				timers++;
		return timers;
	}

	@Test
	public void onAirListKeepsOneRefreshPendingWhileShown() throws Exception {
		GuidaTV app = Screen.startApp();
		// This is the same view model the on-air list uses, because it is scoped to the app's
		// content fragment.
		OnairViewModel onAir = ViewModelProviders.of(app.getContentFragment()).get(OnairViewModel.class);
		int shown = timers();

		// a refresh (the retry's, or one posted by the timer) while the next one is pending
		onAir.refresh();
		// A refresh while another is pending must cancel that one, keeping the number of timer
		// threads the same.
		assertEquals("a refresh replaces the pending one", shown, timers());

		// the user leaves the app, and a refresh ends after that
		Screen.opened.get(0).pause().stop();
		onAir.refresh();
		// A refresh that ends after the app is stopped must not schedule another, so one timer
		// fewer is left.
		assertEquals("none pending once the app is left", shown - 1, timers());

		Screen.opened.get(0).start().resume();
		assertEquals("pending again on return", shown, timers());
	}

	@Test
	public void channelRowOpensItsPrograms() throws Exception {
		GuidaTV app = Screen.startApp();

		Screen.tapRow(app, "Rai 1");
		ChannelProgramsActivity programs = Screen.waitFor(
				Screen.next(app, ChannelProgramsActivity.class), "Reazione a Catena");

		String screen = Screen.texts(programs);
		assertTrue(screen, screen.contains("Rai 1"));
		assertTrue(screen, screen.contains("Reazione a Catena"));

		// Picked while the channel picked before still loads, the pages show the last one.
		ReplayTest.pickChannel(programs, "Canale 5");
		// The second pick comes while the first still loads. The pages must end up with the second
		// channel's programs only.
		ReplayTest.pickChannel(programs, "Rai 2");
		Screen.awaitBackgroundWork();
		screen = Screen.texts(programs);
		assertTrue(screen, screen.contains("I Fatti Vostri") && !screen.contains("Mattino Cinque News"));
	}

	@Test
	public void eveningLeftWhileLoadingStartsNoRefresh() throws Exception {
		GuidaTV app = Screen.startApp();
		// The static saved list is cleared by reflection, so the evening list has to load and does
		// not reuse another test's data.
		ProgramDetailTest.set(EveningListView.class, null, "savedPrograms", null);   // none saved by an earlier list
		Screen.findText(app.getWindow().getDecorView(), "Stasera").performClick();
		View evening = app.getWindow().getDecorView().findViewWithTag("EveningListView");

		// The content is replaced before the evening load ends, so the finished load must leave
		// refreshTimer null.
		Screen.showContent(app, new DailyLivesFragment());
		Screen.awaitBackgroundWork();
		assertNull(ProgramDetailTest.get(EveningListView.class, evening, "refreshTimer"));
	}
}
