/*
 * Tests the VCast account and recording screens against a VCastServer that is started once on a
 * free port. Its base URL reaches the app through a system property. Each test creates fresh
 * numbered users and clears the saved credentials, then logs in through the UI or installs a
 * server session directly with loggedIn. Screens are shown as GuidaTV's content and driven by
 * helpers that click, type, fill date and time pickers and pick dialog rows, idling the main
 * looper after each step. The server's recorded users, mails, storages and recordings are then
 * checked as the effect.
 */
package com.evdavia.android.guidatvfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evdavia.android.guidatvfree.data.ChannelsLoader;
import com.evdavia.android.guidatvfree.fragments.DailyLivesFragment;
import com.evdavia.android.guidatvfree.fragments.HomeFragment;
import com.evdavia.android.guidatvfree.fragments.VCastRecordingsFragment;
import com.evdavia.android.guidatvfree.fragments.VCastSettingsFragment;
import com.evdavia.android.guidatvfree.vcast.fragments.VCastProfileLoaderFragment;
import com.evdavia.android.guidatvfree.vcast.fragments.VCastRecordingsInnerFragment;
import com.evdavia.android.guidatvfree.vcast.model.VCastRecording;
import com.evdavia.android.guidatvfree.vcast.utils.VCastDownloadsManager;
import com.evdavia.android.guidatvfree.vcast.utils.VCastManager;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import backend.VCastServer;

/**
 * VCast cloud recordings against the VCast replacement (stubs/backend/backend/VCastServer.java):
 * its screens shown as GuidaTV's content (what the drawer's VCast rows did) and the new-recording
 * activity started from the recordings list.
 */
@RunWith(RobolectricTestRunner.class)
public class VCastTest extends AppTestBase {
	/**
	 * Every user made by newUser gets this password, and the login and change-password steps type
	 * it.
	 */
	static final String PASSWORD = "password1";

	/**
	 * Static, so one server serves every test; it is started only while still null.
	 */
	static VCastServer vcast;
	/**
	 * The counter only grows, so each newUser call gets an email that no earlier test on the same
	 * server has used.
	 */
	static int users = 0;

	@Before
	public void startVCast() throws Exception {
		if (vcast == null) {
			// Port 0 lets the server pick a free port; the URL property and the PATCH verb are set
			// only once, together with the server.
			vcast = VCastServer.start(0);
			System.setProperty("guidatv.vcast.url", vcast.getBaseUrl());
			allowPatch();
		}
		// Credentials are cleared before every test, since the VCastManager instance can carry a
		// session over from the last one.
		VCastManager.getInstance(RuntimeEnvironment.getApplication()).clearCredentials();
	}

	@Test
	public void loginOpensTheProfile() throws Exception {
		String email = newUser(true, "google");
		GuidaTV app = Screen.startApp();
		show(app, new VCastSettingsFragment(), "Registrati");

		tap(app, R.id.vcast_login_button);
		type(app, R.id.vcast_login_username, email);
		type(app, R.id.vcast_login_password, PASSWORD);
		// The first tap on the login button opens the form, whose fields are then filled; the
		// second tap sends it.
		tap(app, R.id.vcast_login_button);

		String screen = Screen.texts(Screen.waitFor(app, "Archivi cloud collegati"));
		assertTrue(screen, screen.contains(email));
	}

	@Test
	public void refusedLoginShowsTheLoginError() throws Exception {
		String email = newUser(true, "google");
		GuidaTV app = Screen.startApp();
		show(app, new VCastSettingsFragment(), "Registrati");

		tap(app, R.id.vcast_login_button);
		type(app, R.id.vcast_login_username, email);
		type(app, R.id.vcast_login_password, "wrong");
		tap(app, R.id.vcast_login_button);

		// A refused login must show the login error, leave no session id, and still offer the
		// forgotten-password link.
		assertEquals(app.getString(R.string.vcast_error_login), waitForMessage(app.getString(R.string.vcast_error_login)));
		assertNull(VCastManager.getInstance(app).getSessionId());
		assertTrue(Screen.texts(app).contains(app.getString(R.string.vcast_forgot_password)));
	}

	@Test
	public void registerCreatesAnAccountToConfirm() throws Exception {
		// Built by hand with the new prefix, so no account exists on the server before it is
		// registered.
		String email = "new" + (++users) + "@vcast.example";
		GuidaTV app = Screen.startApp();
		show(app, new VCastSettingsFragment(), "Registrati");

		tap(app, R.id.vcast_register_button);
		type(app, R.id.vcast_register_username, email);
		type(app, R.id.vcast_register_nickname, "nuovo");
		type(app, R.id.vcast_register_password, PASSWORD);
		type(app, R.id.vcast_register_password_confirm, PASSWORD);
		tap(app, R.id.vcast_register_button);

		assertEquals(app.getString(R.string.vcast_confirm_email), waitForMessage(app.getString(R.string.vcast_confirm_email)));
		assertTrue(vcast.hasPassword(email, PASSWORD));
		// The server records each mail as email|text; the confirmation mail must carry the
		// confirm?email= link at the server's base URL.
		assertTrue(vcast.getMails().toString(), vcast.getMails().contains(email + "|Conferma il tuo indirizzo email: "
				+ vcast.getBaseUrl() + "confirm?email=" + email));
		assertTrue(Screen.texts(app).contains("Registrati"));
	}

	@Test
	public void forgotPasswordMailsTheResetOrShowsItsError() throws Exception {
		String email = newUser(true, "google");
		GuidaTV app = Screen.startApp();
		show(app, new VCastSettingsFragment(), "Registrati");
		tap(app, R.id.vcast_login_button);
		tap(app, R.id.vcast_forgot_password_link);

		type(app, R.id.vcast_forgot_password_email, "nobody@vcast.example");
		tap(app, R.id.vcast_forgot_password_button);
		// An unknown address must give the failure message before a known one gets the success
		// message; the same form is reused for both.
		waitForMessage(app.getString(R.string.vcast_forgot_password_ko));

		type(app, R.id.vcast_forgot_password_email, email);
		tap(app, R.id.vcast_forgot_password_button);
		waitForMessage(app.getString(R.string.vcast_forgot_password_ok));
		// Exactly one mail must exist for this user, the reset one.
		assertEquals(List.of(email + "|Reimposta la password"), vcast.getMails().stream().filter(m -> m.startsWith(email)).toList());
	}

	/** A web login's session for an account not yet confirmed and with no storage. */
	@Test
	public void sessionGoesThroughConfirmEmailAndNoStoragesToTheProfile() throws Exception {
		String email = newUser(false);
		GuidaTV app = Screen.startApp();
		VCastSettingsFragment settings = show(app, new VCastSettingsFragment(), "Registrati");

		// Delivers the browser's return URL to onActivityResult with request code 100, carrying a
		// session the server gave to an unconfirmed user with no storage.
		settings.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("url", "vcast://login?sessionId=" + vcast.login(email)));
		// The profile loader fragment is checked only after a pause and resume, as after a return
		// from the browser.
		pauseAndResume(app);
		assertTrue(settings.getChildFragmentManager().findFragmentByTag("vcast_fragment") instanceof VCastProfileLoaderFragment);
		Screen.waitFor(app, app.getString(R.string.vcast_confirm_email));

		// The account is confirmed on the server first, so tapping the confirm button moves on to
		// the storage choice, which lists dropbox.
		vcast.confirm(email);
		tap(app, R.id.vcast_confirm_email_button);
		Screen.waitFor(app, "dropbox");
		assertTrue(Screen.texts(app).contains(app.getString(R.string.vcast_storages_text)));

		ViewGroup buttons = app.findViewById(R.id.storages_container);
		for (int i = 0; i < buttons.getChildCount(); i++)
			if (((TextView) buttons.getChildAt(i).findViewById(R.id.vcast_button_text)).getText().equals("live"))
				buttons.getChildAt(i).performClick();
		assertEquals("vcast://storage?provider=live", browse(app));
		pauseAndResume(app);

		String screen = Screen.texts(Screen.waitFor(app, "Archivi cloud collegati"));
		assertTrue(screen, screen.contains(email));
	}

	@Test
	public void loggedMenuShowsThePlanAndManagesPasswordStoragesAndLogout() throws Exception {
		String email = newUser(true, "google");
		GuidaTV app = Screen.startApp();
		loggedIn(app, email);
		show(app, new VCastSettingsFragment(), "Archivi cloud collegati");
		String screen = Screen.texts(app);
		assertTrue(screen, screen.contains("Free"));
		assertTrue(screen, screen.contains("10 ore disponibili"));
		// The next reset is the first day of the following month, built with
		// withDayOfMonth(1).plusMonths(1) and formatted dd/MM/yyyy.
		assertTrue(screen, screen.contains("Prossimo reset ore: "
				+ LocalDate.now().withDayOfMonth(1).plusMonths(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))));

		Screen.tapRow(app, "Cambio password");
		type(app, R.id.vcast_register_old_password, PASSWORD);
		type(app, R.id.vcast_register_password, "nuovapassword");
		type(app, R.id.vcast_register_password_confirm, "nuovapassword");
		// Changing the password needs the old one and the new one twice; the server must then
		// accept the new password.
		tap(app, R.id.vcast_change_password_button);
		waitForMessage(app.getString(R.string.vcast_change_password_ok));
		assertTrue(vcast.hasPassword(email, "nuovapassword"));

		Screen.tapRow(Screen.waitFor(app, "Archivi cloud collegati"), "live");
		// Tapping a storage that is not connected leads to its connect page; after the return and
		// a resume, its row must become checked.
		assertEquals("vcast://storage?provider=live", browse(app));
		pauseAndResume(app);
		Backend.idleUntil(() -> checked(app, "live"));
		assertTrue(checked(app, "live"));

		Screen.tapRow(app, "google");
		// Removing a checked storage asks for confirmation; the positive button leaves only live
		// on the server, and the google row unchecked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.idleUntil(() -> !checked(app, "google"));
		assertEquals(java.util.Set.of("live"), vcast.storages(email));
		assertFalse(checked(app, "google"));

		Screen.tapRow(app, "Logout");
		Screen.waitFor(app, "Registrati");
		assertNull(VCastManager.getInstance(app).getSessionId());
	}

	@Test
	public void screensLeftWhileTheyLoadOpenAgain() throws Exception {
		String email = newUser(true, "google");
		GuidaTV app = Screen.startApp();
		loggedIn(app, email);
		// Left for another screen at once, while the session loads; then while the profile
		// reloads, as each resume of the logged menu does.
		Screen.showContent(app, new VCastRecordingsFragment());
		Screen.showContent(app, new DailyLivesFragment());
		// Each time a screen is left, background work is awaited so its loads end with no screen
		// to fill; the last show must still reach the profile with the email.
		Screen.awaitBackgroundWork();
		show(app, new VCastSettingsFragment(), "Archivi cloud collegati");
		Screen.showContent(app, new DailyLivesFragment());
		Screen.awaitBackgroundWork();

		show(app, new VCastSettingsFragment(), "Archivi cloud collegati");
		assertTrue(Screen.texts(app), Screen.texts(app).contains(email));
	}

	@Test
	public void recordingsListDeletesAndRetriesOnAnotherStorage() throws Exception {
		String email = newUser(true, "google");
		// Times are in milliseconds from now: two recordings ended two hours ago and one starts a
		// day ahead. The past one on live, a storage this user lacks, is the one listed under
		// Errori and later retried on google.
		long now = System.currentTimeMillis(), hour = 3600000;
		vcast.addRecording(email, "Telegiornale della sera", "rai1", "google", now - 3 * hour, now - 2 * hour);
		vcast.addRecording(email, "Partita di calcio", "canale5", "live", now - 3 * hour, now - 2 * hour);
		vcast.addRecording(email, "Concerto di Natale", "rai2", "google", now + 24 * hour, now + 26 * hour);
		GuidaTV app = Screen.startApp();
		loggedIn(app, email);
		show(app, new VCastRecordingsFragment(), "Telegiornale della sera");
		String screen = Screen.texts(app);
		for (String text : new String[] { "Errori", "Partita di calcio", "Nessun cloud selezionato", "In attesa",
				"Concerto di Natale", "Rec prenotata", "Disponibili", "Rec caricata su cloud" })
			assertTrue(screen, screen.contains(text));

		Screen.tapRow(app, "Concerto di Natale");
		tapDialogRow("Elimina registrazione");
		// Deleting must drop the row from the list; the refresh then shows the server no longer
		// returns it, leaving 2 recordings.
		Backend.idleUntil(() -> !Screen.texts(app).contains("Concerto di Natale"));
		shadowOf(app).clickMenuItem(R.id.action_refresh);
		Screen.waitFor(app, "Telegiornale della sera");
		assertFalse(Screen.texts(app).contains("Concerto di Natale"));
		assertEquals(2, vcast.recordings(email).size());

		Screen.tapRow(app, "Partita di calcio");
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		// The retry dialog's storage field opens a list; google must show in the field before the
		// positive button sends the retry.
		retry.findViewById(R.id.vcast_rec_storage).performClick();
		tapDialogRow("google");
		assertEquals("google", ((TextView) retry.findViewById(R.id.vcast_rec_storage)).getText().toString());
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.idleUntil(() -> !Screen.texts(app).contains("Errori"));
		screen = Screen.texts(app);
		assertFalse(screen, screen.contains("Nessun cloud selezionato"));
		assertTrue(screen, screen.contains("Partita di calcio"));
	}

	@Test
	public void newRecordingIsSavedAndListed() throws Exception {
		// This user has both storages, so the form can offer live.
		String email = newUser(true, "google", "live");
		GuidaTV app = Screen.startApp();
		loggedIn(app, email);
		show(app, new VCastRecordingsFragment(), app.getString(R.string.vcast_recordings_empty));

		shadowOf(app).clickMenuItem(R.id.action_new);
		// Waiting for the 10 ore text means the form has its account data before it is filled.
		VCastNewRecordingActivity form = Screen.waitFor(Screen.next(app, VCastNewRecordingActivity.class), "10 ore");
		type(form, R.id.vcast_newrec_name, "Concerto");
		tap(form, R.id.vcast_newrec_channel);
		tapDialogRow("Rai 2");
		LocalDate day = LocalDate.now().plusDays(1);
		// DatePicker months are zero-based, hence getMonthValue() - 1.
		tap(form, R.id.vcast_newrec_date);
		((DatePicker) dialogContent()).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		ok();
		setTime(form, R.id.vcast_newrec_starttime, 21, 0);
		setTime(form, R.id.vcast_newrec_endtime, 22, 30);
		tap(form, R.id.vcast_newrec_format);
		tapDialogRow("mkv");
		tap(form, R.id.vcast_newrec_resolution);
		tapDialogRow("HD");
		tap(form, R.id.vcast_newrec_storage);
		tapDialogRow("live");
		tap(form, R.id.vcast_newrec_repetitions);
		tapDialogRow("Lunedì");
		tapDialogRow("Venerdì");
		// The repetitions dialog stays open while days are ticked, so it is dismissed by hand
		// before the summary Lunedì, Venerdì is read.
		ShadowDialog.getLatestDialog().dismiss();
		String screen = Screen.texts(form);
		assertTrue(screen, screen.contains("Lunedì, Venerdì"));

		shadowOf(form).clickMenuItem(R.id.action_accept);
		Backend.idleUntil(form::isFinishing);
		long start = day.atTime(21, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		// The server stores a recording as
		// name|channel|storage|start|end|format|resolution|weekdays. From 21:00 to 22:30 is 90 *
		// 60000 = 5400000 ms, and Monday and Friday are saved as 2 and 6.
		assertEquals(List.of("Concerto|rai2|live|" + start + "|" + (start + 90 * 60000) + "|mkv|HD|[2, 6]"), vcast.recordings(email));

		// Hands the form's result code and intent back to GuidaTV as the activity result, after
		// which the list must show the new booking with its 21:00 - 22:30 times.
		shadowOf(app).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		screen = Screen.texts(Screen.waitFor(app, "Concerto"));
		assertTrue(screen, screen.contains("Rec prenotata"));
		assertTrue(screen, screen.contains("21:00 - 22:30"));
	}

	/**
	 * The form left while its session refresh still runs; then a recording whose date is changed
	 * after its times (23:30 to 00:30), repeated on one weekday.
	 */
	@Test
	public void newRecordingSurvivesLeavingAndKeepsItsTimesOnAnotherDayAndOneWeekday() throws Exception {
		String email = newUser(true, "google");
		GuidaTV app = Screen.startApp();
		loggedIn(app, email);
		show(app, new VCastRecordingsFragment(), app.getString(R.string.vcast_recordings_empty));
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(app).clickMenuItem(R.id.action_new);
		Screen.next(app, VCastNewRecordingActivity.class);
		Screen.opened.get(Screen.opened.size() - 1).close();	// left before its session refresh ends
		Screen.awaitBackgroundWork();
		// Leaving the form before its refresh ends must raise no dialog on GuidaTV: the latest
		// alert is still the one from before.
		assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());

		shadowOf(app).clickMenuItem(R.id.action_new);
		VCastNewRecordingActivity form = Screen.waitFor(Screen.next(app, VCastNewRecordingActivity.class), "10 ore");
		type(form, R.id.vcast_newrec_name, "Film");
		tap(form, R.id.vcast_newrec_channel);
		tapDialogRow("Rai 2");
		// The times are set before the date, and 00:30 is earlier than 23:30. Changing the date
		// afterwards must keep both times, with the end on the following day.
		setTime(form, R.id.vcast_newrec_starttime, 23, 30);
		setTime(form, R.id.vcast_newrec_endtime, 0, 30);
		LocalDate day = LocalDate.now().plusDays(3);
		tap(form, R.id.vcast_newrec_date);
		((DatePicker) dialogContent()).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		ok();
		tap(form, R.id.vcast_newrec_repetitions);
		tapDialogRow("Lunedì");
		ShadowDialog.getLatestDialog().dismiss();

		shadowOf(form).clickMenuItem(R.id.action_accept);
		Backend.idleUntil(form::isFinishing);
		long start = day.atTime(23, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		long end = day.plusDays(1).atTime(0, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		// Format and resolution are left alone, so mp4 and SD are saved; Monday alone gives [2],
		// and the end is at 00:30 of day plus one.
		assertEquals(List.of("Film|rai2|google|" + start + "|" + end + "|mp4|SD|[2]"), vcast.recordings(email));
	}

	/**
	 * A download that the recordings screen keeps (addDownload) of a recording without dates: its
	 * Downloads tab lists it, and its file holds it.
	 */
	@Test
	public void downloadsTabListsAKeptDownloadWithoutDates() throws Exception {
		String email = newUser(true, "google");
		GuidaTV app = Screen.startApp();
		loggedIn(app, email);
		VCastRecordingsFragment recordings = show(app, new VCastRecordingsFragment(), app.getString(R.string.vcast_recordings_empty));
		VCastRecording recording = new VCastRecording();
		// Built with no start or end dates; addDownload gets it together with 7 and a file path.
		// Afterwards the Downloads tab lists it, and the download manager's first entry has its
		// description.
		recording.channel = ChannelsLoader.getInstance().getChannelByVCastId("rai2");
		recording.description = "Film della notte";
		recording.id = "r9";
		recording.channelId = "rai2";
		((VCastRecordingsInnerFragment) recordings.getChildFragmentManager().findFragmentByTag("vcast_fragment"))
				.addDownload(recording, 7, "/sdcard/Download/r9.mp4");
		String screen = Screen.texts(Screen.waitFor(app, "Film della notte"));
		assertTrue(screen, screen.contains("Downloads"));
		assertEquals("Film della notte", new VCastDownloadsManager(app).getDownloads().get(0).description);
	}

	static String newUser(boolean confirmed, String... storages) {
		// Emails are numbered from the shared counter, so the first call gives user followed by 1
		// and the next user followed by 2.
		String email = "user" + (++users) + "@vcast.example";
		vcast.addUser(email, PASSWORD, confirmed, storages);
		return email;
	}

	/** The session an earlier login left. */
	static void loggedIn(Activity app, String email) {
		// Stores a session the server issued, together with the email and password, so the screens
		// open already logged in without the login form.
		VCastManager.getInstance(app).setCredentials(email, PASSWORD, vcast.login(email), null);
	}

	/** Shows the fragment as GuidaTV's content, as its drawer rows do. */
	static <T extends HomeFragment> T show(GuidaTV app, T fragment, String text) throws Exception {
		Screen.showContent(app, fragment);
		Screen.waitFor(app, text);
		return fragment;
	}

	/** The user leaves GuidaTV (for the browser) and comes back to it. */
	static void pauseAndResume(Activity app) {
		// Calls Activity's lifecycle methods by reflection so that only pause and resume run;
		// performResume takes a boolean and a reason string.
		ReflectionHelpers.callInstanceMethod(Activity.class, app, "performPause");
		ReflectionHelpers.callInstanceMethod(Activity.class, app, "performResume",
				ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "resume()"));
	}

	static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling after each click runs what the click posted, so the next step sees its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void setTime(Activity activity, int id, int hour, int minute) {
		// The picker is fetched again for each setter because dialogContent always reads the
		// latest dialog.
		tap(activity, id);
		((TimePicker) dialogContent()).setHour(hour);
		((TimePicker) dialogContent()).setMinute(minute);
		ok();
	}

	static View dialogContent() {
		// The picker is the first child of the dialog_content container in the latest dialog.
		return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getChildAt(0);
	}

	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles until the latest dialog shows the message; returns the message shown. */
	static String waitForMessage(String message) {
		// Polls the latest alert's message; message() gives null when there is no dialog or it has
		// no message, which never equals the expected text.
		Backend.idleUntil(() -> message.equals(message()));
		return message();
	}

	static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Taps the row holding the text in a list of the latest dialog. */
	static void tapDialogRow(String text) {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// findList gives the dialog's list that holds the text, or null, in which case the loop
		// does not run and the error is thrown.
		ListView list = Screen.findList(dialog.getWindow().getDecorView(), text);
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			StringBuilder row = new StringBuilder();
			Screen.collect(list.getChildAt(i), row);
			if (row.toString().contains(text)) {
				// Child indexes count from the first visible row, so the adapter position adds
				// getFirstVisiblePosition: child 2 with row 5 first visible is position 7.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in the dialog");
	}

	/** Whether the logged menu's row of the storage is checked. */
	static boolean checked(Activity app, String storage) {
		// Only rows with a storage label are looked at; a missing list or no matching row reads as
		// unchecked.
		ListView list = Screen.findList(app.getWindow().getDecorView(), "Archivi cloud collegati");
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			TextView label = list.getChildAt(i).findViewById(R.id.vcast_storage_label);
			if (label != null && label.getText().toString().equals(storage))
				return ((CheckBox) list.getChildAt(i).findViewById(R.id.vcast_storage_checkbox)).isChecked();
		}
		return false;
	}

	/**
	 * Waits for the app to open the storage's connect page in WebBrowserActivity and does what the
	 * browser does: opens it with the session cookie; returns where the page sends the browser back.
	 */
	static String browse(Activity app) throws Exception {
		Backend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("vcast", page.getStringExtra("urlSchemeForResult"));
		HttpURLConnection connection = (HttpURLConnection) new URL(page.getStringExtra("url")).openConnection();
		// Redirects are not followed, so the Location header, where the page sends the browser
		// back, can be read.
		connection.setInstanceFollowRedirects(false);
		// The cookie extra from the intent is sent as the request's Cookie header, as the browser
		// would send it.
		connection.setRequestProperty("Cookie", page.getStringExtra("cookie"));
		return connection.getHeaderField("Location");
	}

	/**
	 * Android's HttpURLConnection sends PATCH (the retry request); the JVM's knows no such verb.
	 * It gets PATCH in place of TRACE, which the app never sends.
	 */
	static void allowPatch() throws Exception {
		Field methods = HttpURLConnection.class.getDeclaredField("methods");
		methods.setAccessible(true);
		String[] verbs = (String[]) methods.get(null);
		// Only the first TRACE is swapped; once it is gone, a later call finds -1 and changes
		// nothing.
		int trace = Arrays.asList(verbs).indexOf("TRACE");
		if (trace >= 0)
			verbs[trace] = "PATCH";
	}
}
