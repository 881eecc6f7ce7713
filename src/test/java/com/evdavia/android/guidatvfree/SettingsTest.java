/*
 * Checks that choices made in SettingsActivity, and the drawer's night switch, carry over to the
 * next start of GuidaTV. AppUtils holds its settings in a static instance, so that instance is
 * reset by reflection before each test and again after the screens close. This way no test sees
 * values cached by another. The choose helper finds a preference row by its key, taps it, and
 * picks an entry from the list dialog it opens, idling the main looper after each step.
 */
package com.evdavia.android.guidatvfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.evdavia.android.guidatvfree.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The settings screen of the base menu and the drawer's night switch: what they save is used at
 * the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

	/**
	 * AppUtils keeps the settings for the process, and Robolectric keeps the app's static fields
	 * from test to test while giving each test new preferences: each test starts from its own.
	 */
	@Before
	public void forgetSettings() throws Exception {
		// Setting the static field to null drops the cached settings; a static field is set with
		// null as the target object.
		java.lang.reflect.Field instance = AppUtils.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** The settings are forgotten once the screens have closed, as their last work may read them. */
	@After
	@Override
	public void closeScreens() throws Exception {
		super.closeScreens();
		forgetSettings();
	}

	@Test
	public void savedSettingsAreUsedAtTheNextStart() throws Exception {
		GuidaTV app = Screen.startApp();
		Screen.menu(app, R.id.action_settings);
		SettingsActivity settings = Screen.next(app, SettingsActivity.class);

		// Entries are indexes into each preference's list dialog: 2 for the startup filter, 3 for
		// the startup section, and 1 for channel images and the chat button. The checks below look
		// for their effects: the RAI subtitle, page 3, a hidden logo and a hidden chat button.
		choose(settings, "prefStartupFilter", 2);
		choose(settings, "prefStartupSection", 3);
		choose(settings, "prefChannelImages", 1);
		// Choosing the channel images entry shows an alert that mentions the logos; it must be
		// read before the next choose makes another dialog the latest.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("loghi"));
		choose(settings, "prefChatButton", 1);
		String screen = Screen.texts(settings);
		assertTrue(screen, screen.contains("RAI") && screen.contains("Stasera"));

		// A second startApp plays the next launch, which must read what was saved.
		GuidaTV next = Screen.startApp();
		assertEquals("RAI", next.getSupportActionBar().getSubtitle().toString());
		assertEquals(View.GONE, next.findViewById(R.id.chat_button).getVisibility());
		ViewPager home = next.findViewById(R.id.multiViewHome);
		assertEquals(3, home.getCurrentItem());
		// Switching to page 0 without animation and waiting for a channel name lets the view
		// tagged ChannelsListView be found with its logo laid out.
		home.setCurrentItem(0, false);
		Screen.waitFor(next, "Rai 3");
		assertEquals(View.GONE, home.findViewWithTag("ChannelsListView").findViewById(R.id.image1).getVisibility());
	}

	@Test
	public void nightSwitchRestartsInTheDarkTheme() throws Exception {
		GuidaTV app = Screen.startApp();
		ListView drawer = app.findViewById(R.id.home_drawer);
		// The night switch sits in the drawer's last row; selecting that row and idling lays it
		// out so findViewById can reach the switch.
		drawer.setSelection(drawer.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();

		app.findViewById(R.id.night_mode_switch).performClick();
		// Idling 250 ms of looper time lets the posted restart run, which finishes this activity
		// and starts the next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

		assertTrue(app.isFinishing());
		GuidaTV dark = Screen.next(app, GuidaTV.class);
		TypedValue isDark = new TypedValue();
		// The attribute's data must be nonzero for the assert, which is how the restarted theme
		// shows it is dark.
		dark.getTheme().resolveAttribute(R.attr.theme_is_dark, isDark, true);
		assertTrue(isDark.data != 0);
		drawer = dark.findViewById(R.id.home_drawer);
		int icons = 0;
		// Every drawer row that has listitem_image must show a drawable whose resource name ends
		// in _white. Rows without an icon are skipped, and more than five icons must be counted so
		// an empty drawer cannot pass.
		for (int row = 0; row < drawer.getChildCount(); row++) {
			ImageView icon = drawer.getChildAt(row).findViewById(R.id.listitem_image);
			if (icon != null) {
				icons++;
				assertTrue(dark.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()).endsWith("_white"));
			}
		}
		assertTrue(icons > 5);
	}

	/** Taps the preference with the key and picks the entry of its list dialog. */
	static void choose(SettingsActivity settings, String key, int entry) {
		// Scans the adapter from position 0 until the key matches; there is no bound on the scan,
		// so the key must be among the preferences shown.
		ListView list = settings.findViewById(android.R.id.list);
		ListAdapter preferences = list.getAdapter();
		int position = 0;
		while (!key.equals(((Preference) preferences.getItem(position)).getKey()))
			position++;
		// Clicking the row with a null view opens the preference's list dialog; idling lets it
		// show before one of its items is clicked.
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
