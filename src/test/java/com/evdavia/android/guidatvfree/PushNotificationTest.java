/*
 * Checks the app's push handling end to end. Each test starts the app, builds the messaging
 * service under Robolectric, hands it a data-only RemoteMessage, and reads back the notification
 * posted under id 105. The test then fires that notification's content intent and follows the
 * activity it starts. The static reset below runs once before any test of the class, so channel
 * creation happens again here. ReviewPromptTest reuses receive and scheduleItem to open program
 * details the way a tapped push does.
 */
package com.evdavia.android.guidatvfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.evdavia.android.guidatvfree.utils.NotificationUtils;
import com.evdavia.android.guidatvfree.utils.RemoteMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Pushes: Firebase's servers are not rebuilt, so the service is handed a RemoteMessage as Firebase
 * hands it; the notification is posted on its channel and its tap opens what it names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest extends AppTestBase {

	/** Channels are created once per process: start this class's app as a new process does. */
	@BeforeClass
	public static void newProcess() throws Exception {
		// Clears the static flag through reflection so that an earlier test class in the same JVM
		// cannot make the app skip channel creation; the channel assertion in the first test
		// depends on it.
		java.lang.reflect.Field created = NotificationUtils.class.getDeclaredField("notificationChannelCreated");
		created.setAccessible(true);
		created.set(null, false);
	}

	/** Hands the service a message with the given data and returns the notification it posts. */
	static Notification receive(GuidaTV app, Map<String, String> data) {
		// create() runs the service's onCreate before any message arrives, as the system would,
		// and get() returns that instance.
		RemoteMessagingService service = Robolectric.buildService(RemoteMessagingService.class).create().get();
		service.onMessageReceived(new RemoteMessage.Builder("guidatv@fcm.googleapis.com").setData(data).build());
		// The id 105 matches the "notif_id" that both tests send; if the service posts under
		// another id, this returns null.
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(105);
	}

	/** A push for Reazione a Catena (pid 105) on Rai 1 today, in stubs/backend/guide.xml. */
	static Map<String, String> scheduleItem() {
		// The date is computed when the test runs, so the uid "105-<day>" and "d" name a program
		// airing today and the detail screen can find it in today's guide.
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Map.of rejects null values and duplicate keys. The entity JSON is built as an escaped
		// string because data payload values must be strings.
		return Map.of("notif_id", "105", "title", "Reazione a Catena", "body", "Tra poco su Rai 1",
				"android_channel_id", "program_next", "entity_type", "schedule_item",
				"entity_data_json", "{\"pid\":\"105\",\"programma_name\":\"Reazione a Catena\",\"uid\":\"105-" + day
						+ "\",\"d\":\"" + day + "\",\"st\":\"17:00\",\"et\":\"21:00\",\"c\":\"1\"}");
	}

	@Test
	public void scheduleItemPushShowsOnItsChannelAndTapOpensTheProgram() throws Exception {
		// startApp returns once the home screen has loaded, so the push arrives at an app that is
		// already set up.
		GuidaTV app = Screen.startApp();
		Notification notification = receive(app, scheduleItem());

		assertEquals("Reazione a Catena", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Tra poco su Rai 1", notification.extras.getString(Notification.EXTRA_TEXT));
		// getNotificationChannel returns null for an unknown id, so a non-null result proves the
		// channel named in the push exists.
		assertNotNull("channel created at the start",
				app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));

		// Under Robolectric, firing the PendingIntent only records the started activity;
		// Screen.next then consumes that intent and opens the detail.
		notification.contentIntent.send();
		// Waits for text that only the loaded program data provides, so the reads below see the
		// filled screen and not an empty layout.
		ProgramDetailActivity detail = Screen.waitFor(Screen.next(app, ProgramDetailActivity.class), "Gioco a squadre");
		String screen = Screen.texts(detail);
		assertTrue(screen, screen.contains("Reazione a Catena"));
		assertTrue(screen, screen.contains("In onda su Rai 1"));
	}

	@Test
	public void otherPushTapOpensTheApp() throws Exception {
		GuidaTV app = Screen.startApp();
		// This push has no title, channel or entity JSON, so the assertions below check the
		// fallbacks.
		Notification notification = receive(app, Map.of("notif_id", "105", "body", "Novità in Guida TV", "entity_type", "news"));

		assertEquals("Guida TV", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("a push naming no channel shows on the app's channel", "program_next", notification.getChannelId());
		notification.contentIntent.send();
		// The started intent is recorded on the application, because the content intent is sent
		// from outside any activity.
		Intent started = shadowOf(app.getApplication()).getNextStartedActivity();
		assertEquals(GuidaTV.class.getName(), started.getComponent().getClassName());
	}
}
