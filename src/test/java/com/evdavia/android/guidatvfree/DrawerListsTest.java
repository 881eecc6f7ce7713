/*
 * Robolectric tests that open the drawer's lists through the Screen helper and check what they
 * show against the stub backend's data. Each test starts the app, picks a drawer row by its index,
 * waits for a known text, and then taps rows or menu items and asserts on the collected screen
 * text. Loading is asynchronous, so Backend.idleUntil is used wherever a result has to land before
 * it can be checked. The shared helpers shownDay, texts and find read the pager's loaded day,
 * gather a view's text and search a view tree by type.
 */
package com.evdavia.android.guidatvfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.evdavia.android.guidatvfree.fragments.TimeslotsFragment;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.utils.AppUtils;
import com.evdavia.android.guidatvfree.utils.DateUtils;
import com.evdavia.android.guidatvfree.utils.FavoritesManager;
import com.evdavia.android.guidatvfree.views.BaseProgramsView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The drawer's lists (issue 6): time slots, categories, films and sport by day, favourite
 * programs, each against the backend replacement (stubs/backend/guide.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerListsTest extends AppTestBase {

	/** Rai 1's first program in each time slot of the data. */
	static final Map<String, String> RAI1_BY_SLOT = Map.of("06:00 - 12:00", "Unomattina Estate",
			"12:00 - 18:00", "La Vita in Diretta", "18:00 - 24:00", "Ballando con le Stelle",
			"00:00 - 06:00", "Rai News Notte");

	@Test
	public void timeslotsShowTheSlotProgramsByChannelForThePickedDay() throws Exception {
		GuidaTV app = Screen.startApp();
		// Drawer row 3 opens the time slots. Waiting for the first channel's "LCN: 1" makes sure a
		// page has loaded before the pager is searched.
		Screen.drawerRow(app, 3);
		Screen.waitFor(app, "LCN: 1");
		ViewPager pager = find(app.getWindow().getDecorView(), ViewPager.class);
		// The title of the current page is the key into RAI1_BY_SLOT. The test therefore works for
		// whichever slot the clock makes current, as long as that title is exactly one of the four
		// keys.
		String slot = pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString();
		// Pages are tagged "timeslot_" plus their position, which is also how shownDay finds the
		// current one.
		BaseProgramsView page = pager.findViewWithTag("timeslot_" + pager.getCurrentItem());

		String screen = Screen.texts(app);
		assertTrue(screen, screen.contains("06:00 - 12:00") && screen.contains("00:00 - 06:00"));
		// The page must begin with the channel that has LCN 1, so channels are listed starting
		// from that one.
		assertTrue(screen, texts(page).startsWith("Rai 1\nLCN: 1\n"));
		assertTrue(screen, texts(page).contains(RAI1_BY_SLOT.get(slot)));

		shadowOf(app).clickMenuItem(R.id.action_calendar);
		// The calendar action opens an alert dialog whose view is the list of days. Position 1 is
		// the second entry of DateUtils.getNextDates, the day after today.
		ListView days = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		days.performItemClick(null, 1, 1);
		Date tomorrow = DateUtils.getNextDates()[1];
		String day = new SimpleDateFormat("yyyyMMdd").format(tomorrow);
		// The new day loads asynchronously. shownDay returns null until the page has items, so the
		// wait ends only when the new day's programs are shown, not the old ones.
		Backend.idleUntil(() -> day.equals(shownDay(pager)));
		assertEquals(day, shownDay(pager));
		// The subtitle is the picked day in "EE dd" form (weekday abbreviation and day of month)
		// followed by a fixed suffix for all channels.
		assertEquals(new SimpleDateFormat("EE dd").format(tomorrow) + " - Tutti i canali",
				app.getSupportActionBar().getSubtitle());

		// The pager starts again from the day's first slot.
		String shownSlot = pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString();
		// Tapping the first program of the shown slot must open a detail with that same program.
		Screen.tapRow(app, RAI1_BY_SLOT.get(shownSlot));
		assertEquals(RAI1_BY_SLOT.get(shownSlot), Screen.detailProgram(app).name);
	}

	@Test
	public void refreshAndADayPickedBeforeTheSlotsHaveLoadedApplyOnceTheyHave() throws Exception {
		// This test checks that a refresh and a day picked before the pager exists are not lost,
		// but applied once the slots load.
		GuidaTV app = Screen.startApp();
		// Shown as the drawer row shows it, but before its view is attached and starts the load.
		Screen.showContent(app, new TimeslotsFragment());
		// No pager exists yet, so the refresh and day pick below reach the fragment before its
		// view has started loading.
		assertNull(find(app.getWindow().getDecorView(), ViewPager.class));
		shadowOf(app).clickMenuItem(R.id.action_refresh);
		shadowOf(app).clickMenuItem(R.id.action_calendar);
		ListView days = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		days.performItemClick(null, 1, 1);

		String day = new SimpleDateFormat("yyyyMMdd").format(DateUtils.getNextDates()[1]);
		Screen.waitFor(app, "LCN: 1");
		ViewPager pager = find(app.getWindow().getDecorView(), ViewPager.class);
		// The day picked early must be the one finally shown. Without the wait, the first load
		// could still be on screen.
		Backend.idleUntil(() -> day.equals(shownDay(pager)));
		assertEquals(day, shownDay(pager));
	}

	@Test
	public void categoryWithSubgenresOpensThemAndALeafListsItsPrograms() throws Exception {
		GuidaTV app = Screen.startApp();
		// Drawer row 4 lists the categories. "Film" has subgenres, so it opens
		// ProgramTypesActivity instead of a program list.
		Screen.drawerRow(app, 4);
		Screen.tapRow(Screen.waitFor(app, "Film"), "Film");
		ProgramTypesActivity film = Screen.waitFor(Screen.next(app, ProgramTypesActivity.class), "Azione");

		String screen = Screen.texts(film);
		// Subgenres appear in the data's order, joined by newlines as Screen.texts collects them.
		// A genre from another category must not leak in.
		assertTrue(screen, screen.contains("Commedia\nDrammatico\nAzione\n"));
		assertFalse(screen, screen.contains("Informazione"));

		// Recreated, as on a rotation, the screen still shows one list.
		film = (ProgramTypesActivity) Screen.opened.get(Screen.opened.size() - 1).recreate().get();
		assertEquals(1, film.getSupportFragmentManager().getFragments().stream()
				.filter(fragment -> "home_fragment".equals(fragment.getTag())).count());

		Screen.tapRow(film, "Azione");
		// A leaf genre opens FullGenreActivity with only that genre's programs, so a film of
		// another subgenre must be absent.
		FullGenreActivity action = Screen.waitFor(Screen.next(film, FullGenreActivity.class), "Il Gladiatore");
		screen = Screen.texts(action);
		assertTrue(screen, screen.contains("Azione") && screen.contains("Fast and Furious")
				&& screen.contains("Mission Impossible"));
		assertFalse(screen, screen.contains("Pulp Fiction"));

		Screen.tapRow(action, "Il Gladiatore");
		assertEquals("Il Gladiatore", Screen.detailProgram(action).name);
	}

	@Test
	public void genreWithNoProgramsShowsAnEmptyList() throws Exception {
		GuidaTV app = Screen.startApp();
		Screen.drawerRow(app, 4);
		Screen.tapRow(Screen.waitFor(app, "Musica"), "Musica");
		FullGenreActivity music = Screen.next(app, FullGenreActivity.class);
		// An empty list shows no text to wait for, so the test waits for the loader to be hidden
		// instead.
		Backend.idleUntil(() -> music.findViewById(R.id.view_loader).getVisibility() == View.GONE);

		ListView list = music.findViewById(R.id.programs_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Empty data gives a visible list with no items and a hidden error view, not the error
		// screen.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.GONE, music.findViewById(R.id.view_error).getVisibility());
		assertEquals("Musica", music.getTitle());
	}

	@Test
	public void filmAndSportShowADayATabWithThatGenreAndTheFilterApplies() throws Exception {
		GuidaTV app = Screen.startApp();
		// Drawer row 8 shows films, with one tab per day of DateUtils.getNextDates labelled "EEE
		// dd MMM". The title comes first on screen.
		Screen.drawerRow(app, 8);
		String screen = Screen.texts(Screen.waitFor(app, "Il Sorpasso"));
		assertTrue(screen, screen.startsWith("Film\n"));
		for (Date day : DateUtils.getNextDates())
			assertTrue(screen, screen.contains(new SimpleDateFormat("EEE dd MMM").format(day)));

		// Drawer row 9 is sport. It must replace the film list entirely, so a film title must be
		// gone.
		Screen.drawerRow(app, 9);
		screen = Screen.texts(Screen.waitFor(app, "Calciomercato"));
		assertTrue(screen, screen.startsWith("Sport\n"));
		assertTrue(screen, screen.contains("Ciclismo Giro d'Italia") && screen.contains("Champions League"));
		assertFalse(screen, screen.contains("Il Sorpasso"));

		// The Sky filter keeps only those channels, so the sport programs of other channels
		// disappear.
		shadowOf(app).clickMenuItem(R.id.channels_filter_sky);
		screen = Screen.texts(Screen.waitFor(app, "Sky"));
		assertFalse(screen, screen.contains("Champions League") || screen.contains("Ciclismo"));

		Screen.tapRow(app, "Calciomercato");
		// The row is tapped by part of its title, while the detail carries the program's full
		// name.
		assertEquals("Calciomercato L'Originale", Screen.detailProgram(app).name);
	}

	@Test
	public void favouriteProgramIsListedAndALongPressRemovesIt() throws Exception {
		GuidaTV app = Screen.startApp();
		TvProgram program = new TvProgram();
		program.id = "106";
		program.name = "Ballando con le Stelle";
		// The favourite is added straight through FavoritesManager, so drawer row 5 has something
		// to list.
		AppUtils.getInstance(app).getFavoritesManager().addFavorite(app, program);

		Screen.drawerRow(app, 5);
		Screen.tapRow(Screen.waitFor(app, "Ballando"), "Ballando");
		assertEquals("Ballando con le Stelle", Screen.detailProgram(app).name);

		ListView list = Screen.findList(app.getWindow().getDecorView(), "Ballando");
		// A long press on the first row opens a context menu shown as a dialog. Its first item
		// removes the favourite.
		list.showContextMenuForChild(list.getChildAt(0));
		ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		menu.performItemClick(menu.getChildAt(0), 0, 0);

		String screen = Screen.texts(Screen.waitFor(app, "Non hai programmi preferiti."));
		assertTrue(screen, screen.contains("Non hai programmi preferiti."));
		assertFalse(screen, screen.contains("Ballando"));
		// A new FavoritesManager has to read the favourites again, which shows that the removal
		// was stored and not only dropped from the list on screen.
		assertTrue(new FavoritesManager(app).getPrograms().isEmpty());
	}

	/** The day of the programs on the time-slot pager's current page, once loaded. */
	static String shownDay(ViewPager pager) {
		// Finds the current page by the same "timeslot_" tag used by the pager's pages.
		BaseProgramsView page = pager.findViewWithTag("timeslot_" + pager.getCurrentItem());
		// Returns null until the page, its adapter and at least two items exist. The date is then
		// read from item 1 in yyyyMMdd form, which the tests compare against.
		if (page == null || page.getProgramsListView().adapter == null || page.getProgramsListView().adapter.getCount() < 2)
			return null;
		return page.getProgramsListView().adapter.getItem(1).episode.date;
	}

	static String texts(View view) {
		// Gathers the texts under the view through Screen.collect, in the same form as
		// Screen.texts.
		StringBuilder texts = new StringBuilder();
		Screen.collect(view, texts);
		return texts.toString();
	}

	static <T extends View> T find(View view, Class<T> type) {
		// Searches depth-first in pre-order, so the view itself wins before its children. Returns
		// null when nothing in the tree is of the type.
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
