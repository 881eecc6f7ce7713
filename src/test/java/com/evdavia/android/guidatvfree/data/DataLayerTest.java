/*
 * Runs the app's ChannelsLoader, ProgramsLoader and DataLoader against the local Backend and
 * checks the parsed results. Each test first loads channels, because that load also fills
 * UrlFactory.urls, which every later URL builder reads. Loader callbacks write into the shared
 * fields, and Backend.idleUntil polls until one of them is set. Any recorded error then fails the
 * test through assertNull.
 */
package com.evdavia.android.guidatvfree.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdavia.android.guidatvfree.Backend;
import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.model.TvProgram;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

/**
 * The data layer against the backend replacement: config, channels, program lists and the crypted
 * list, through the app's own loaders.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	ArrayList<TvChannel> channels;
	ArrayList<TvProgram> programs;
	/**
	 * Never reset, so once a load fails, every later wait in the same test ends at once and fails
	 * on this error.
	 */
	Exception error;

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	ArrayList<TvChannel> loadChannels() {
		ChannelsLoader.getInstance().start(new IChannelsLoaderHandler() {
			public void channelsError(Exception e) { error = e; }
			public void channelsLoadStarting() { }
			public void channelsLoaded(ArrayList<TvChannel> list) { channels = list; }
			public boolean removeOnError() { return true; }
		});
		// Stops on either outcome, so a failed load fails at assertNull instead of waiting
		// forever.
		Backend.idleUntil(() -> channels != null || error != null);
		assertNull(error);
		return channels;
	}

	ArrayList<TvProgram> loadPrograms(ProgramsLoader loader) {
		// Cleared so that the wait below ends on this load's list and not on a list left from an
		// earlier call in the same test.
		programs = null;
		loader.start(new IProgramsLoaderHandler() {
			public void programsError(Exception e) { error = e; }
			public void programsLoaded(ArrayList<TvProgram> list) { programs = list; }
		});
		Backend.idleUntil(() -> programs != null || error != null);
		assertNull(error);
		return programs;
	}

	@Test
	public void channelsLoaderLoadsConfigAndChannels() {
		ArrayList<TvChannel> list = loadChannels();

		assertNotNull(UrlFactory.urls);
		assertTrue(UrlFactory.urls.containsKey("programs"));
		assertFalse(list.isEmpty());
		TvChannel first = list.get(0);
		assertEquals(0, first.index);
		assertNotNull(first.name);
		assertNotNull(first.thumbBitmap);
		// The lookup by id must return the very instance the loader delivered.
		assertEquals(first, ChannelsLoader.getInstance().getChannelById(first.id));
	}

	@Test
	public void programsLoaderLoadsOneChannelDay() {
		// Channels come first: they fill the url table that getChannelProgramsURL reads.
		TvChannel channel = loadChannels().get(0);

		ArrayList<TvProgram> list = loadPrograms(
				new ProgramsLoader(UrlFactory.getChannelProgramsURL(new Date(), channel)));

		assertFalse(list.isEmpty());
		for (TvProgram program : list) {
			assertEquals(channel.id, program.episode.channel.id);
			assertEquals(UrlFactory.getDateString(new Date()), program.episode.date);
		}
	}

	@Test
	public void onAirListHasEveryChannelNow() {
		ArrayList<TvChannel> channelList = loadChannels();

		ArrayList<TvProgram> list = loadPrograms(new ProgramsLoader(UrlFactory.getOnAirURL(false)));

		// The on-air list follows channel order, so its first and last programs belong to the
		// first and last channels.
		assertEquals(channelList.get(0).id, list.get(0).episode.channel.id);
		assertEquals(channelList.get(channelList.size() - 1).id,
				list.get(list.size() - 1).episode.channel.id);
	}

	@Test
	public void searchFindsMatchingProgramsOnly() {
		loadChannels();
		TvProgram any = loadPrograms(new ProgramsLoader(UrlFactory.getOnAirURL(false))).get(0);
		// The first word of a program that is on air now, so the search below has at least that
		// program to find.
		String word = any.name.split(" ")[0];

		ArrayList<TvProgram> found = loadPrograms(new ProgramsLoader(UrlFactory.getSearchURL(word)));
		assertFalse(found.isEmpty());
		for (TvProgram program : found)
			assertTrue(program.name.toLowerCase().contains(word.toLowerCase()));

		// A query that matches nothing must give an empty list, not an error.
		assertTrue(loadPrograms(new ProgramsLoader(UrlFactory.getSearchURL("zzqx nothing"))).isEmpty());
	}

	@Test
	public void cryptedListIsDecrypted() {
		loadChannels();
		// The served config must mark the timeslots list as crypted (mode 1).
		assertEquals(1, UrlFactory.getTimeslotsURL().cryptMode);
		final StringBuilder text = new StringBuilder();

		new DataLoader(UrlFactory.getTimeslotsURL()) {
			@Override
			protected void parseData(byte[] data) {
				// Gets the body after the loader has handled the crypt mode, so XML text here
				// shows decryption took place.
				text.append(new String(data));
			}
		}.start(new IDataLoaderHandler() {
			public void dataLoaded(DataLoader loader) { }
			public void dataError(DataLoader loader, Exception e) { error = e; }
		});
		// Waits on the parsed text, since dataLoaded does nothing here.
		Backend.idleUntil(() -> text.length() > 0 || error != null);

		assertNull(error);
		assertTrue(text.toString(), text.toString().trim().startsWith("<"));
		assertTrue(text.toString().contains("<timeslot "));
	}
}
