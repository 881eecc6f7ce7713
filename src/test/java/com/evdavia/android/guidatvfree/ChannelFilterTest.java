package com.evdavia.android.guidatvfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evdavia.android.guidatvfree.data.ChannelsLoader;
import com.evdavia.android.guidatvfree.data.ChannelsManager;
import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.views.OnAirListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel filter of the menus and the favourite channels it shows, against the backend
 * replacement (stubs/backend/guide.xml: Rai 1-3 are RAI, Canale 5 and Italia 1 Mediaset).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelFilterTest {

	/** The filter and the channels' stars outlive a test (static), so the next test starts clean. */
	@After
	public void allChannelsNoFavourites() {
		ChannelsManager.getInstance().setFilter(ChannelsManager.FILTER_ALL);
		for (TvChannel channel : ChannelsLoader.getInstance().getChannels())
			channel.favorite = false;
	}

	@Test
	public void filterNarrowsTheOpenListsAndNamesItself() throws Exception {
		GuidaTV app = Screen.startApp();
		OnAirListView onAir = app.findViewById(R.id.multiViewHome).findViewWithTag("onair_0");
		Backend.idleUntil(() -> onAir.getProgramsView().adapter != null);
		List<TvProgram> onAirRai = new ArrayList<>();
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
	public void filteredSearchResultOpensTheTappedProgram() throws Exception {
		Screen.startApp();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "a")).setup().get();
		Backend.idleUntil(() -> Screen.texts(search).contains(":"));

		Screen.menu(search, R.id.channels_filter_mediaset);
		ListView results = search.findViewById(R.id.programs_list);
		StringBuilder firstRow = new StringBuilder();
		Screen.collect(results.getChildAt(0), firstRow);
		results.performItemClick(results.getChildAt(0), 0, 0);

		assertEquals("Mediaset", search.getSupportActionBar().getSubtitle().toString());
		Intent detail = shadowOf(search).getNextStartedActivity();
		List<TvProgram> programs = Parcels.unwrap(detail.getParcelableExtra(ProgramDetailActivity.EXTRA_PROGRAMS));
		TvProgram opened = programs.get(detail.getIntExtra(ProgramDetailActivity.EXTRA_PROGRAM_INDEX, -1));
		assertTrue(firstRow.toString(), firstRow.toString().contains(opened.name));
		assertTrue(opened.name, opened.episode.channel.isMediaset);
	}

	@Test
	public void starredChannelShowsUnderFavouritesFilter() throws Exception {
		GuidaTV app = Screen.startApp();
		Screen.menu(app, R.id.action_favorites);
		FavoriteChannelsActivity favourites = Screen.waitFor(Screen.next(app, FavoriteChannelsActivity.class), "Rai 2");
		Screen.tapRow(favourites, "Rai 2");
		favourites.finish();

		Screen.menu(app, R.id.channels_filter_favorites);

		String screen = Screen.texts(app);
		assertTrue(screen, screen.contains("Rai 2"));
		assertFalse(screen, screen.contains("Rai 1"));
		assertEquals("2", app.getSharedPreferences("favorite_channels", 0).getString("channels", null));
	}

	@Test
	public void emptyFavouritesOfferTheChoiceAndAnUnstarredChannelLeaves() throws Exception {
		GuidaTV app = Screen.startApp();
		Screen.menu(app, R.id.channels_filter_favorites);
		View choose = app.findViewById(R.id.multiViewHome).findViewWithTag("ChannelsListView")
				.findViewById(R.id.channels_empty_button);
		assertTrue(choose.isShown());

		choose.performClick();
		FavoriteChannelsActivity favourites = Screen.waitFor(Screen.next(app, FavoriteChannelsActivity.class), "Sky TG24");
		Screen.tapRow(favourites, "Sky TG24");
		assertFalse(choose.isShown());
		assertTrue(Screen.texts(app).contains("Sky TG24"));

		Screen.tapRow(favourites, "Sky TG24");
		assertTrue(choose.isShown());
		assertEquals("", app.getSharedPreferences("favorite_channels", 0).getString("channels", null));
	}
}
