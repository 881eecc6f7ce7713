/*
 * Exercises the comments chat opened from the home screen against the local backend: loading the
 * board and older pages, the cap on realtime batches, the login demanded before posting, and a
 * report sent through the feedback screen. Several steps reach private members by reflection or
 * use other tests' helpers.
 */
package com.evdavia.android.guidatvfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evdavia.android.guidatvfree.model.CalcioUserSession;
import com.evdavia.android.guidatvfree.utils.AuthUtils;
import com.evdavia.android.guidatvfree.views.FacebookCommentsView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * The comments chat (BaseToolbarActivity's chat button → ChatView → FacebookCommentsView) on the
 * replacement's board, and the report of a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsChatTest extends AppTestBase {

	/** Opens the chat dialog from GuidaTV's chat button and waits for the board's newest comment. */
	static View openChat(GuidaTV app) {
		app.findViewById(R.id.chat_button).performClick();
		// The chat opens as an AlertDialog, so its decor view holds all of the chat's views.
		View chat = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		Backend.idleUntil(() -> Screen.texts(chat).contains("Stasera tutti su Rai 1!"));
		return chat;
	}

	@Test
	public void chatButtonShowsTheBoardAndLoadsOlderComments() throws Exception {
		View chat = openChat(Screen.startApp());
		assertTrue(Screen.texts(chat), Screen.texts(chat).contains("Chi guarda la partita?"));
		// The oldest comment is not on the first page; the load-more button fetches it.
		assertFalse(Screen.texts(chat).contains("Primo commento della giornata!"));

		chat.findViewById(R.id.match_comments_loadmore).performClick();
		Backend.idleUntil(() -> Screen.texts(chat).contains("Primo commento della giornata!"));
		assertTrue(Screen.texts(chat), Screen.texts(chat).contains("Primo commento della giornata!"));
		// Once the last page has loaded, the load-more button hides.
		assertFalse(chat.findViewById(R.id.match_comments_loadmore).isShown());
	}

	@Test
	public void realtimeCommentsPastAHundredKeepTheDateOfEveryShownComment() throws Exception {
		View chat = openChat(Screen.startApp());
		FacebookCommentsView comments = (FacebookCommentsView) MagazineTest.find(chat, v -> v instanceof FacebookCommentsView);
		JSONArray latest = new JSONArray();
		// Builds 101 comments, one past the cap, so exactly one older comment must drop out.
		for (int i = 0; i < 101; i++)
			latest.put(new JSONObject().put("id", "n" + i).put("message", "Nuovo " + i).put("created_time", "2026-12-15T21:00:00+0000")
					.put("from", new JSONObject().put("id", "u" + i).put("name", "Utente " + i)));
		// A realtime batch (mode 2) goes on top, and the oldest comments past the hundredth leave.
		Method parse = FacebookCommentsView.class.getDeclaredMethod("parseJSONComments", JSONObject.class, int.class);
		parse.setAccessible(true);
		parse.invoke(comments, new JSONObject().put("v", 1).put("data", latest), 2);

		// commentDates is also read by reflection; the date view of each shown comment carries a
		// tag commentdate_N that points into this list.
		List<?> dates = (List<?>) ProgramDetailTest.get(FacebookCommentsView.class, comments, "commentDates");
		ViewGroup shown = comments.findViewById(R.id.comments_view);
		for (int i = 0; i < shown.getChildCount(); i++) {
			String tag = (String) shown.getChildAt(i).findViewById(R.id.comment_date).getTag();
			int index = Integer.parseInt(tag.substring("commentdate_".length()));
			// After trimming, every index still shown must lie inside the list and have a date, so
			// no view points past the end or at a dropped entry.
			assertTrue(tag, index < dates.size() && dates.get(index) != null);
		}
	}

	@Test
	public void postingAsksForLoginWithoutSessionAndShowsTheCommentOnTopWithOne() throws Exception {
		GuidaTV app = Screen.startApp();
		View chat = openChat(app);
		((EditText) chat.findViewById(R.id.match_comment_field)).setText("Forza ragazzi!");
		// Posting without a session opens the login dialog instead of sending the comment.
		chat.findViewById(R.id.match_comment_button).performClick();

		// No session: the login dialog offers Facebook and Google; Google's sign-in, answered
		// without an account, leaves no session and nothing is posted.
		View login = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		assertTrue(Screen.texts(login), Screen.texts(login).contains("Accedi con Facebook"));
		login.findViewById(R.id.social_login_google).performClick();
		// The Google button starts the sign-in activity for a result with request code 1111, and
		// answering it with RESULT_CANCELED plays out a sign-in without an account.
		ShadowActivity.IntentForResult signIn = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(1111, signIn.requestCode);
		shadowOf(app).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
		// Every social login ends in failure, so there is still no session.
		assertFalse(AuthUtils.getInstance(app).isSessionValid());

		// With a session the comment is posted and comes back on top of the board.
		CalcioUserSession session = new CalcioUserSession();
		session.sessionId = "utente1";
		AuthUtils.getInstance(app).setCurrentSession(session);
		chat.findViewById(R.id.match_comment_button).performClick();
		// The toast confirms the post was sent before the board is checked.
		Backend.idleUntil(() -> "Commento inviato.".equals(ShadowToast.getTextOfLatestToast()));
		// Advances the paused looper's clock by 1.5 seconds, so work posted with a delay of up to
		// that long runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Backend.idleUntil(() -> Screen.texts(chat).contains("Forza ragazzi!"));
		String screen = Screen.texts(chat);
		// The author line shows the session id, and the new comment must appear before the board's
		// newest earlier comment.
		assertTrue(screen, screen.contains("utente1\n") && screen.indexOf("Forza ragazzi!") < screen.indexOf("Stasera tutti su Rai 1!"));
	}

	@Test
	public void reportedCommentGoesToFeedbackAndReachesTheReplacement() throws Exception {
		// The server reference is kept so the test can read the feedback it received.
		BackendServer server = Backend.start();
		GuidaTV app = Screen.startApp();
		View chat = openChat(app);

		chat.findViewWithTag("social_c6").performClick();
		// The comment's menu opens as a popup window, and its first item is the report.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView items = (ListView) MagazineTest.find(menu, v -> v instanceof ListView);
		items.performItemClick(items.getChildAt(0), 0, 0);
		FeedbackActivity feedback = Screen.next(app, FeedbackActivity.class);
		EditText message = feedback.findViewById(R.id.feedback_messagefield);
		// The feedback screen is prefilled with a report line naming the comment id.
		assertEquals("social_report message_id=c6\n", message.getText().toString());

		message.append("Linguaggio offensivo.");
		feedback.findViewById(R.id.feedback_button).performClick();
		// The text expected in the server's feedback record, including its leading separator.
		String report = "||social_report message_id=c6\nLinguaggio offensivo.";
		Backend.idleUntil(() -> server.getFeedback().contains(report));
		assertTrue(server.getFeedback().toString(), server.getFeedback().contains(report));
	}
}
