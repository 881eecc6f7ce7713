/*
 * Tests of the program detail, opened either from the on-air row of the home guide or from a
 * notification's intent, checked against the stub backend's data. openFromNotification builds the
 * same PendingIntent that NotificationUtils builds, and airing writes the notification's program
 * JSON. That lets the tests choose the day, times and extras of an airing. The reflection helpers
 * get and set reach private and static fields, so forgetLoadedConfig can make the app behave like
 * a fresh process on a cold start. The tests cover favourites, notifications, share, search and
 * calendar intents, the airing panels, the schedule tab and the error case.
 */
package com.evdavia.android.guidatvfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.ListView;

import com.evdavia.android.guidatvfree.data.ChannelsLoader;
import com.evdavia.android.guidatvfree.data.UrlFactory;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.utils.AppReviewRequester;
import com.evdavia.android.guidatvfree.utils.AppUtils;
import com.evdavia.android.guidatvfree.utils.FavoritesManager;
import com.evdavia.android.guidatvfree.utils.NotificationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Program detail (ProgramDetailActivity) from a row of the home guide's on-air tab and from a
 * notification, against the backend replacement (stubs/backend/guide.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramDetailTest extends AppTestBase {
	/**
	 * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000. It is used to step back and forward
	 * a day from now.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	@Before
	public void setUp() {
		Screen.createImageProvider();
	}

	/**
	 * Set by openRai1OnAir and by some tests, so they can still open drawer rows after a detail is
	 * shown.
	 */
	GuidaTV app;

	/** The detail of what Rai 1 airs now, opened from its row in the home guide's on-air tab. */
	ProgramDetailActivity openRai1OnAir() throws Exception {
		// Taps the on-air tab and then the row of the title rai1OnAir expects now. It waits until
		// the detail shows its "In onda su" line.
		app = Screen.startApp();
		Screen.tapText(app, "In onda");
		Screen.tapRow(Screen.waitFor(app, HomeGuideTest.rai1OnAir()), HomeGuideTest.rai1OnAir());
		return Screen.waitFor(Screen.next(app, ProgramDetailActivity.class), "In onda su");
	}

	/** The detail opened by a notification of an airing, with the intent NotificationUtils builds. */
	static ProgramDetailActivity openFromNotification(String json) throws Exception {
		// entity_type and entity_data_json are the notification data fields that NotificationUtils
		// reads here. The saved intent of the PendingIntent is opened directly as the activity.
		Map<String, String> data = new HashMap<>();
		data.put("entity_type", "schedule_item");
		data.put("entity_data_json", json);
		Intent intent = shadowOf(NotificationUtils.buildPendingIntent(RuntimeEnvironment.getApplication(), data, 1)).getSavedIntent();
		return Screen.open(ProgramDetailActivity.class, intent);
	}

	/** A notification's program (entity_data_json): an airing of the given day, with more fields. */
	static String airing(String pid, String name, String uid, Date day, String st, String et, String channel, String more) {
		// The uid gets "-" plus the day in yyyyMMdd form appended, and d is that same day. For
		// example, uid "999" becomes "999-" followed by the date. more is appended raw, so it must
		// start with a comma. No value is escaped, so none may hold a quote.
		String d = new SimpleDateFormat("yyyyMMdd").format(day);
		return "{\"pid\":\"" + pid + "\",\"programma_name\":\"" + name + "\",\"uid\":\"" + uid + "-" + d + "\",\"d\":\"" + d
				+ "\",\"st\":\"" + st + "\",\"et\":\"" + et + "\",\"c\":\"" + channel + "\"" + more + "}";
	}

	static String dialogTexts(Dialog dialog) {
		StringBuilder texts = new StringBuilder();
		Screen.collect(dialog.getWindow().getDecorView(), texts);
		return texts.toString();
	}

	@Test
	public void onAirRowShowsTheAiringAndItsDescription() throws Exception {
		String screen = Screen.texts(openRai1OnAir());

		assertTrue(screen, screen.contains(HomeGuideTest.rai1OnAir()));
		assertTrue(screen, screen.contains("Rai 1\nLCN: 1"));
		// The airing line shows today's date in dd/MM/yyyy form, because the program is on air
		// now.
		assertTrue(screen, screen.contains("In onda su Rai 1 il " + new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
		assertTrue(screen, screen.contains("Replay del canale"));
		assertTrue(screen, screen.contains("Diretta streaming"));
	}

	@Test
	public void menuStepsToTheNextAndPreviousProgramOfTheList() throws Exception {
		ProgramDetailActivity detail = openRai1OnAir();

		// Each step loads another program asynchronously, so the checks wait for the new airing
		// line before reading the screen.
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_forward));
		String next = Screen.texts(Screen.waitFor(detail, "In onda su Rai 2"));
		assertTrue(next, next.contains("Rai 2\nLCN: 2"));

		detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_back));
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_back));
		String back = Screen.texts(Screen.waitFor(detail, "In onda su Rai 1"));
		assertTrue(back, back.contains("Rai 1\nLCN: 1"));
	}

	@Test
	public void favouriteLabelAddsTheProgramWhichTheFavouritesOpenAtItsNextAiring() throws Exception {
		ProgramDetailActivity detail = openRai1OnAir();
		FavoritesManager favorites = AppUtils.getInstance(detail).getFavoritesManager();
		TvProgram program = detail.programView.getProgram();
		// If the program is already a favourite from stored state, it is removed first, so the
		// next click always adds it.
		if (favorites.isFavorite(program))
			detail.findViewById(R.id.favorite_label).performClick();

		detail.findViewById(R.id.favorite_label).performClick();
		assertTrue(favorites.isFavorite(program));
		// Favourites are written to the app's "favorite_programs" file, and the program's name
		// must appear in its raw bytes.
		assertTrue(new String(Files.readAllBytes(detail.getFileStreamPath("favorite_programs").toPath())).contains(program.name));

		// Drawer row 5 lists the favourites. Opening one shows its next episode.
		Screen.drawerRow(app, 5);
		Screen.tapRow(app, program.name);
		ProgramDetailActivity favourite = Screen.waitFor(Screen.next(app, ProgramDetailActivity.class), "In onda su");
		String screen = Screen.texts(favourite);
		assertTrue(screen, screen.contains("Prossimo episodio"));
		assertTrue(screen, screen.contains("Rai 1\nLCN: 1"));

		favourite.findViewById(R.id.favorite_label).performClick();
		assertFalse(favorites.isFavorite(program));
		// Removing the favourite from this detail also rewrites the stored file.
		assertFalse(new String(Files.readAllBytes(detail.getFileStreamPath("favorite_programs").toPath())).contains(program.name));
	}

	@Test
	public void notificationsLabelTurnsTheProgramNotificationsOnAndOff() throws Exception {
		ProgramDetailActivity detail = openRai1OnAir();
		FavoritesManager favorites = AppUtils.getInstance(detail).getFavoritesManager();
		TvProgram program = detail.programView.getProgram();
		if (favorites.notificationsEnabled(program))
			detail.findViewById(R.id.notifications_label).performClick();

		// Turning notifications on also makes the program a favourite, changes the label, shows a
		// toast and asks for POST_NOTIFICATIONS.
		detail.findViewById(R.id.notifications_label).performClick();
		assertTrue(favorites.notificationsEnabled(program));
		assertTrue(favorites.isFavorite(program));
		assertTrue(Screen.texts(detail).contains("Disattiva notifiche"));
		assertEquals("Notifiche attivate", ShadowToast.getTextOfLatestToast());
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);

		detail.findViewById(R.id.notifications_label).performClick();
		assertFalse(favorites.notificationsEnabled(program));
		assertEquals("Notifiche disattivate", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSearchAndCalendarStartTheirIntents() throws Exception {
		ProgramDetailActivity detail = openRai1OnAir();
		TvProgram program = detail.programView.getProgram();

		detail.findViewById(R.id.program_share).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is the name, " - ", the channel, the formatted date, " alle " and the
		// start time.
		assertEquals(program.name + " - Rai 1 " + program.episode.formattedDate + " alle " + program.episode.startTime,
				share.getStringExtra(Intent.EXTRA_TEXT));

		detail.findViewById(R.id.program_search).performClick();
		AlertDialog engines = ShadowAlertDialog.getLatestAlertDialog();
		((ListView) shadowOf(engines).getView()).performItemClick(null, 1, 1);
		Intent search = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		assertTrue(search.getDataString(), search.getDataString().startsWith("http://www.youtube.com/results?search_query="
				+ android.net.Uri.encode(program.name)));

		detail.findViewById(R.id.program_save_calendar).performClick();
		Intent event = shadowOf(detail).getNextStartedActivity();
		// The event's times are parsed from the episode's yyyyMMdd date and HH:mm times in the
		// default time zone, as the activity's extras are expected to be.
		SimpleDateFormat time = new SimpleDateFormat("yyyyMMdd HH:mm");
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals(time.parse(program.episode.date + " " + program.episode.startTime).getTime(),
				event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(time.parse(program.episode.date + " " + program.episode.endTime).getTime(),
				event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		assertTrue(event.getStringExtra("description").contains("In onda su Rai 1"));
	}

	@Test
	public void airingPanelsOpenVideoStreamAndReplays() throws Exception {
		Screen.startApp();
		// An airing from yesterday has already ended, so the detail offers its on-demand video.
		Date yesterday = new Date(System.currentTimeMillis() - DAY);
		String day = new SimpleDateFormat("yyyyMMdd").format(yesterday);
		ProgramDetailActivity detail = Screen.waitFor(openFromNotification(
				airing("106", "Ballando con le Stelle", "106", yesterday, "21:00", "23:59", "1",
				",\"rid\":\"R106\",\"sid\":\"s106\",\"lv\":\"1\"")), "Che serata!");
		Screen.waitFor(detail, "Guarda il video");

		detail.findViewById(R.id.ondemand_video_panel).performClick();
		Intent video = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), video.getComponent().getClassName());
		// The video address ends with the rid, "-" and the airing's yyyyMMdd day.
		assertTrue(video.getStringExtra("url"), video.getStringExtra("url").endsWith("/video/R106-" + day));

		Screen.tapText(detail, "Diretta streaming");
		// The stream for channel "1" opens in WebBrowserActivity, with an address ending in the
		// channel id.
		assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra("url").endsWith("/live/1"));

		Screen.tapText(detail, "Replay del canale");
		assertEquals(ReplayWeekActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		Screen.tapText(detail, "Tutte le repliche");
		assertEquals(ProgramReplayActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// This airing has no extra fields. Its channel's stream opens as a plain view intent
		// instead of through WebBrowserActivity.
		ProgramDetailActivity canale5 = Screen.waitFor(openFromNotification(
				airing("506", "Grande Fratello Live", "506", yesterday, "20:40", "23:59", "5", "")), "In onda su Canale 5");
		Screen.tapText(canale5, "Diretta streaming");
		Intent stream = shadowOf(canale5).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, stream.getAction());
		assertTrue(stream.getDataString().endsWith("/live/5"));
	}

	@Test
	public void scheduleTabListsTheNextAiringsAndShowsOneInADialog() throws Exception {
		ProgramDetailActivity detail = openRai1OnAir();
		Date tomorrow = new Date(System.currentTimeMillis() + DAY);

		Screen.tapText(detail, "Programmazione");
		// Schedule rows are labelled "EEE dd MMM". Tomorrow's row opens a dialog whose airing line
		// loads asynchronously, hence the wait.
		String row = new SimpleDateFormat("EEE dd MMM").format(tomorrow);
		Screen.tapRow(Screen.waitFor(detail, row), row);

		Dialog dialog = ShadowDialog.getLatestDialog();
		String onAir = "In onda su Rai 1 il " + new SimpleDateFormat("dd/MM/yyyy").format(tomorrow);
		Backend.idleUntil(() -> dialogTexts(dialog).contains(onAir));
		assertTrue(dialogTexts(dialog), dialogTexts(dialog).contains(onAir));
	}

	@Test
	public void airingWithoutDetailShowsTheDetailError() throws Exception {
		Screen.startApp();
		// The stub has no detail for uid 999, so the detail shows its error. The calendar still
		// works from the notification's own times.
		ProgramDetailActivity detail = Screen.waitFor(openFromNotification(
				airing("105", "Reazione a Catena", "999", new Date(), "17:00", "21:00", "1", "")), "Impossibile caricare");

		assertTrue(Screen.texts(detail), Screen.texts(detail).contains("Impossibile caricare il programma."));
		detail.findViewById(R.id.program_save_calendar).performClick();
		assertEquals(Intent.ACTION_EDIT, shadowOf(detail).getNextStartedActivity().getAction());
	}

	@Test
	public void calendarEventEndsPastMidnightAndNeedsAnAiring() throws Exception {
		app = Screen.startApp();
		// The end time of 00:30 is earlier on the clock than the 23:30 start, so the event ends on
		// the next day. That gives 60 × 60 × 1000 = 3,600,000 ms.
		ProgramDetailActivity late = Screen.waitFor(openFromNotification(
				airing("106", "Ballando con le Stelle", "106", new Date(), "23:30", "00:30", "1", "")), "In onda su Rai 1");
		late.findViewById(R.id.program_save_calendar).performClick();
		Intent event = shadowOf(late).getNextStartedActivity();
		assertEquals(60 * 60 * 1000, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)
				- event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

		// A favourite with no next airing has no time to save nor airing to share.
		FavoritesManager favorites = AppUtils.getInstance(app).getFavoritesManager();
		TvProgram ended = new TvProgram();
		ended.id = "999";
		ended.name = "Programma Concluso";
		// Id 999 has no next airing, so the detail shows that no episode follows.
		favorites.addFavorite(app, ended);
		Screen.drawerRow(app, 5);
		Screen.tapRow(app, ended.name);
		ProgramDetailActivity detail = Screen.waitFor(Screen.next(app, ProgramDetailActivity.class), "Nessun altro episodio");
		detail.findViewById(R.id.program_save_calendar).performClick();
		detail.findViewById(R.id.program_share).performClick();
		// Neither the calendar nor the share click starts anything without an airing. The
		// favourite is then removed, so later tests do not see it.
		assertNull(shadowOf(detail).getNextStartedActivity());
		favorites.removeFavorite(app, ended);
	}

	@Test
	public void coldStartFromANotificationLoadsTheConfigFirst() throws Exception {
		// Only the backend is started, with no app launch. Together with forgetLoadedConfig, the
		// notification opens a detail in a fresh state.
		Backend.start();
		forgetLoadedConfig();

		ProgramDetailActivity detail = Screen.waitFor(openFromNotification(
				airing("105", "Reazione a Catena", "105", new Date(), "17:00", "21:00", "1", "")), "In onda su Rai 1");

		String screen = Screen.texts(detail);
		assertTrue(screen, screen.contains("Rai 1\nLCN: 1"));
		// The review counter for details reaching 1 shows the review rules were loaded before the
		// detail counted itself.
		assertEquals(1, detail.getSharedPreferences("in_app_review_prefs", 0).getInt("count_program_detail", 0));
	}

	/** What a new process has: no url table, no channels, no review rules. */
	static void forgetLoadedConfig() throws Exception {
		// Resets the loader's state to 0, drops its channels and empties its map in place. It also
		// clears the static url table and the review requester's instance.
		ChannelsLoader loader = ChannelsLoader.getInstance();
		set(ChannelsLoader.class, loader, "state", 0);
		set(ChannelsLoader.class, loader, "channels", null);
		((Map<?, ?>) get(ChannelsLoader.class, loader, "channelsMap")).clear();
		set(UrlFactory.class, null, "urls", null);
		set(AppReviewRequester.class, null, "INSTANCE", null);
	}

	static Object get(Class<?> type, Object object, String name) throws Exception {
		// getDeclaredField finds only fields declared on that exact class. For static fields
		// object is null.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	static void set(Class<?> type, Object object, String name, Object value) throws Exception {
		// Writes the value with access checks turned off, so private and static fields can be
		// reset as well.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(object, value);
	}
}
