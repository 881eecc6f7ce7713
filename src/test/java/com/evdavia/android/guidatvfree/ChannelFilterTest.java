/*
 * Drives the home screen through the menu filters and the favourites screen, checking the visible
 * texts, the action bar subtitle and the stored favourites preference.
 */
package com.evdavia.android.guidatvfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evdavia.android.guidatvfree.data.ChannelsLoader;
import com.evdavia.android.guidatvfree.data.ChannelsManager;
import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.views.OnAirListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel filter of the menus and the favourite channels it shows, against the backend
 * replacement (stubs/backend/guide.xml: Rai 1-3 are RAI, Canale 5 and Italia 1 Mediaset).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelFilterTest extends AppTestBase {

	/** The filter and the channels' stars outlive a test (static), so the next test starts clean. */
	@After
	public void allChannelsNoFavourites() {
		// This subclass @After runs before the base class closes the screens.
		ChannelsManager.getInstance().setFilter(ChannelsManager.FILTER_ALL);
		for (TvChannel channel : ChannelsLoader.getInstance().getChannels())
			channel.favorite = false;
	}

	@Test
	public void filterNarrowsTheOpenListsAndNamesItself() throws Exception {
		GuidaTV app = Screen.startApp();
		OnAirListView onAir = app.findViewById(R.id.multiViewHome).findViewWithTag("onair_0");
		// Waits for the background load, since the adapter stays null until the on-air programmes
		// have arrived.
		Backend.idleUntil(() -> onAir.getProgramsView().adapter != null);
		List<TvProgram> onAirRai = new ArrayList<>();
		// The expected list is taken before filtering and in adapter order, so the assertion below
		// checks that the filter keeps exactly those programmes, in the same order.
		for (TvProgram program : onAir.getProgramsView().adapter.getCurrentPrograms())
			if (program.episode.channel.isRai)
				onAirRai.add(program);

		Screen.menu(app, R.id.channels_filter_rai);

		assertEquals("RAI", app.getSupportActionBar().getSubtitle().toString());
		String screen = Screen.texts(app);
		assertTrue(screen, screen.contains("Rai 3"));
		assertFalse(screen, screen.contains("Canale 5"));
		assertEquals(onAirRai, onAir.getProgramsView().adapter.getCurrentPrograms());
	}

	@Test
	public void starredChannelShowsUnderFavouritesFilter() throws Exception {
		GuidaTV app = Screen.startApp();
		Screen.menu(app, R.id.action_favorites);
		FavoriteChannelsActivity favourites = Screen.waitFor(Screen.next(app, FavoriteChannelsActivity.class), "Rai 2");
		// Tapping a row toggles its star, so this single tap stars the channel.
		Screen.tapRow(favourites, "Rai 2");
		favourites.finish();

		Screen.menu(app, R.id.channels_filter_favorites);

		String screen = Screen.texts(app);
		assertTrue(screen, screen.contains("Rai 2"));
		assertFalse(screen, screen.contains("Rai 1"));
		// With exactly one channel starred, the stored string is exactly "2".
		assertEquals("2", app.getSharedPreferences("favorite_channels", 0).getString("channels", null));
	}

	@Test
	public void emptyFavouritesOfferTheChoiceAndAnUnstarredChannelLeaves() throws Exception {
		GuidaTV app = Screen.startApp();
		Screen.menu(app, R.id.channels_filter_favorites);
		View choose = app.findViewById(R.id.multiViewHome).findViewWithTag("ChannelsListView")
				.findViewById(R.id.channels_empty_button);
		// With no favourite, the empty view and its button are shown instead of a list.
		assertTrue(choose.isShown());

		choose.performClick();
		FavoriteChannelsActivity favourites = Screen.waitFor(Screen.next(app, FavoriteChannelsActivity.class), "Sky TG24");
		Screen.tapRow(favourites, "Sky TG24");
		// The home list updates while the favourites screen is still open: the button hides as
		// soon as one channel is starred.
		assertFalse(choose.isShown());
		assertTrue(Screen.texts(app).contains("Sky TG24"));

		// A second tap removes the star, which brings the empty view back and leaves an empty
		// string, not null, in the preference.
		Screen.tapRow(favourites, "Sky TG24");
		assertTrue(choose.isShown());
		assertEquals("", app.getSharedPreferences("favorite_channels", 0).getString("channels", null));
	}
}
