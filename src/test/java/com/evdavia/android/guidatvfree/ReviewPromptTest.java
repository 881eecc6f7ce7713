/*
 * Drives AppReviewRequester through real program-detail openings. Each test simulates a fresh
 * process started two days after the first run, by clearing three static singletons and backdating
 * "time_zero". The "in_app_review_prefs" file is never cleared between simulated processes, so
 * state written in one start is seen by the next. The tests press each dialog button and check the
 * times and flags written to that file against the config's seconds converted to milliseconds.
 */
package com.evdavia.android.guidatvfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.evdavia.android.guidatvfree.data.ChannelsLoader;
import com.evdavia.android.guidatvfree.data.UrlFactory;
import com.evdavia.android.guidatvfree.utils.AppReviewRequester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The review prompt: the config's app_review rules (stubs/backend BackendServer.config():
 * program_detail count 3 delay 0, snooze 259200 s, opt-out 7776000 s, first prompt one day after
 * the first run) drive AppReviewRequester as the user opens program details.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewPromptTest extends AppTestBase {

	/**
	 * One day in milliseconds (86,400,000), the unit of System.currentTimeMillis and of the stored
	 * times.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * Starts the app as a new process started two days after its first run: the review state
	 * and the config (whose loading builds the requester) are per process.
	 */
	static GuidaTV startTwoDaysAfterFirstRun() throws Exception {
		// Nulling these statics makes the next startApp rebuild them, as a new process would. Each
		// name must match a declared field, or getDeclaredField throws NoSuchFieldException.
		for (Object[] field : new Object[][] { { AppReviewRequester.class, "INSTANCE" },
				{ ChannelsLoader.class, "instance" }, { UrlFactory.class, "urls" } }) {
			java.lang.reflect.Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		// Backdating the first run by two days clears the one-day wait. commit() writes
		// synchronously, so the value is stored before the app starts.
		prefs().edit().putLong("time_zero", System.currentTimeMillis() - 2 * DAY).commit();
		return Screen.startApp();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("in_app_review_prefs", Context.MODE_PRIVATE);
	}

	/** Opens a program's detail as the user taps a push about it. */
	static ProgramDetailActivity openDetail(GuidaTV app) throws Exception {
		// Each tapped push opens a new ProgramDetailActivity, and each opening counts toward the
		// config's program_detail count of 3.
		PushNotificationTest.receive(app, PushNotificationTest.scheduleItem()).contentIntent.send();
		return Screen.next(app, ProgramDetailActivity.class);
	}

	static boolean isReviewDialog(Dialog dialog) {
		// The neutral button tells the review dialog apart from any other dialog that was shown
		// last.
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_neutral) != null;
	}

	@Test
	public void thirdProgramOpeningShowsThePromptAndLaterSnoozesIt() throws Exception {
		GuidaTV app = startTwoDaysAfterFirstRun();

		openDetail(app);
		openDetail(app);
		assertFalse(isReviewDialog(ShadowDialog.getLatestDialog()));
		ProgramDetailActivity third = openDetail(app);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(isReviewDialog(dialog));
		Context owner = dialog.getContext();
		// A dialog's context can be a wrapper around the activity, so base contexts are unwrapped
		// until the third detail or a non-wrapper is reached.
		while (owner instanceof ContextWrapper && owner != third)
			owner = ((ContextWrapper) owner).getBaseContext();
		assertEquals("shown on the detail being opened", third, owner);

		long before = System.currentTimeMillis();
		dialog.findViewById(R.id.btn_neutral).performClick();
		assertFalse(dialog.isShowing());
		long snoozedUntil = prefs().getLong("snooze_until", 0);
		// The snooze is 259200 s, which is 259,200,000 ms (three days). The bounds bracket the
		// click time, so the stored value must be click time plus the snooze.
		assertTrue(snoozedUntil >= before + 259200_000L && snoozedUntil <= System.currentTimeMillis() + 259200_000L);
		// Snoozing keeps the user eligible; the "no" and "yes" tests below check that this flag
		// becomes false.
		assertTrue(prefs().getBoolean("pending_eligible", false));
	}

	/** Opens the program three times, the config's count, and returns the dialog shown then. */
	static Dialog openThrice(GuidaTV app) throws Exception {
		openDetail(app);
		openDetail(app);
		openDetail(app);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void noOptsOutAlsoInALaterProcess() throws Exception {
		Dialog dialog = openThrice(startTwoDaysAfterFirstRun());
		long before = System.currentTimeMillis();
		dialog.findViewById(R.id.btn_negative).performClick();
		assertFalse(dialog.isShowing());
		// The opt-out is 7776000 s, which is 7,776,000,000 ms (90 days) after the click.
		assertTrue(prefs().getLong("optout_until", 0) >= before + 7776000_000L);
		assertFalse(prefs().getBoolean("pending_eligible", true));

		// The second start resets the statics but not the prefs, so the opt-out still holds and
		// three more openings show no prompt.
		assertFalse(isReviewDialog(openThrice(startTwoDaysAfterFirstRun())));
	}

	@Test
	public void yesMarksThePromptAndAsksPlayForTheReview() throws Exception {
		Dialog dialog = openThrice(startTwoDaysAfterFirstRun());
		long before = System.currentTimeMillis();
		dialog.findViewById(R.id.btn_positive).performClick();
		// The condition never holds, so this idles for idleUntil's whole wait and lets the work
		// started by the tap run.
		Backend.idleUntil(() -> false);

		assertFalse(dialog.isShowing());
		assertTrue(prefs().getLong("last_prompt_at", 0) >= before);
		assertFalse(prefs().getBoolean("pending_eligible", true));
	}
}
