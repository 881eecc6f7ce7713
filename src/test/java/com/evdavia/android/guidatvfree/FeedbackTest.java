/*
 * Tests for the base menu's info dialog and the feedback form. The send helper fills the three
 * fields, taps the button and waits for a new alert dialog, then returns its message.
 * Backend.server's feedback list shows what actually reached the stub.
 */
package com.evdavia.android.guidatvfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The base menu's info dialog and feedback form; the feedback goes to the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends AppTestBase {

	@Test
	public void infoShowsTheAppVersion() throws Exception {
		GuidaTV app = Screen.startApp();

		Screen.menu(app, R.id.action_info);

		TextView version = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.view_subtitle);
		// The dialog's subtitle must equal the versionName the package manager reports for the
		// app.
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
				version.getText().toString());
	}

	@Test
	public void feedbackReachesTheBackend() throws Exception {
		GuidaTV app = Screen.startApp();
		Screen.menu(app, R.id.action_feedback);
		FeedbackActivity feedback = Screen.next(app, FeedbackActivity.class);

		String answer = send(feedback, "Anna", "anna@example.org", "Manca Rai 4 & Rai 5");

		assertEquals(app.getString(R.string.feedback_sent), answer);
		// The stub stores each feedback as name, email and message joined by "|". The "&" must
		// reach it unchanged.
		assertTrue(Backend.server.getFeedback().contains("Anna|anna@example.org|Manca Rai 4 & Rai 5"));
	}

	@Test
	public void emptyOrRefusedFeedbackShowsTheError() throws Exception {
		GuidaTV app = Screen.startApp();
		Screen.menu(app, R.id.action_feedback);
		FeedbackActivity feedback = Screen.next(app, FeedbackActivity.class);
		// The count taken here lets the last checks prove that neither rejected send reached the
		// backend.
		int received = Backend.server.getFeedback().size();

		// An empty message gets its own error, while a blank one gets the general error. Nothing
		// is stored either way.
		assertEquals(app.getString(R.string.feedback_message_empty), send(feedback, "Anna", "", ""));
		assertEquals(app.getString(R.string.feedback_error), send(feedback, "Anna", "", "   "));
		assertEquals(received, Backend.server.getFeedback().size());
		// After a failed send the button is enabled again, so the user can retry.
		assertTrue(feedback.findViewById(R.id.feedback_button).isEnabled());
	}

	/** Fills in the form, taps Send and returns the message of the dialog that answers. */
	static String send(FeedbackActivity feedback, String name, String email, String message) {
		((EditText) feedback.findViewById(R.id.feedback_namefield)).setText(name);
		((EditText) feedback.findViewById(R.id.feedback_emailfield)).setText(email);
		((EditText) feedback.findViewById(R.id.feedback_messagefield)).setText(message);
		// Keeping the previous dialog lets the wait spot a new one by identity, even if both have
		// the same message.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		feedback.findViewById(R.id.feedback_button).performClick();
		Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
