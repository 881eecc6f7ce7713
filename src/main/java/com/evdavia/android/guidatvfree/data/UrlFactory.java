/*
 * Builds UrlConfig objects for each backend endpoint from a URL id plus placeholder/value pairs.
 * getURL looks up the id's template in the static urls table, substitutes the values and copies
 * the table's crypt mode. While the table is unset it returns a "URL:" string built from the id
 * instead of a real address. Date arguments are formatted as eight digits, year, month and day, by
 * getDateString.
 */
package com.evdavia.android.guidatvfree.data;

import android.net.Uri;
import android.text.format.DateFormat;

import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.model.TvProgramEpisode;
import com.evdavia.android.guidatvfree.model.TvTimeslot;
import com.evdavia.android.guidatvfree.net.NetUtils;
import com.evdavia.android.guidatvfree.net.UrlConfig;

import java.util.Date;
import java.util.Hashtable;

public class UrlFactory {

	static final String CHANNELS_VERSION = "36";
	static final String REMOTE_VERSION = "16";

	public static final String URL_CONFIG = "http://config-host.example/italy/config/19.txt";
	/**
	 * Null until assigned; getURL switches to its "URL:" fallback while it is null.
	 */
	static Hashtable<String, UrlConfig> urls;

	public static UrlConfig getBaseURL(String command) {
		return getBaseURL(command, 1, null);
	}

	public static UrlConfig getChannelProgramsURL(Date date, TvChannel channel) {
		String datestr = getDateString(date);

		return getURL("programs", "[PAGE]", datestr, "[ID]", channel.id);
	}

	public static UrlConfig getChannelsURL() {
		return getURL("channels", "[ID]", CHANNELS_VERSION);
	}

	public static UrlConfig getChartURL(String type) {
		return getURL("chart", "[TYPE]", type);
	}

	public static UrlConfig getDailyGenreProgramsURL(Date day, String genreId) {
		String date = getDateString(day);

		return getURL("dailygenre", "[PAGE]", date, "[ID]", genreId);
	}

	public static String getDateString(Date day) {
		// Uses the default time zone, so the same instant can give a different day on another
		// device.
		String date = DateFormat.format("yyyyMMdd", day).toString();
		return date;
	}

	public static UrlConfig getDownloadURL() {
		return getURL("shared");
	}

	public static UrlConfig getEveningURL() {
		String day = getDateString(new Date());

		return getURL("evening", "[PAGE]", day, "[ID]", REMOTE_VERSION);
	}

	public static UrlConfig getFullGenreProgramsURL(String genreId) {
		return getURL("fullgenre", "[ID]", genreId);
	}

	public static UrlConfig getLiveConfigURL(String id) {
		return getURL("liveconfig", "[ID]", id);
	}

	public static UrlConfig getLiveTweetsURL(String id) {
		return getURL("livetweets", "[ID]", id);
	}

	public static UrlConfig getMagazineURL(String urlPostfix, String channelId) {
		// A null channelId selects the general magazine template; otherwise the per-channel
		// template also gets the [ID] value.
		if(channelId == null) {
			return getURL("magazine", "[TYPE]", urlPostfix);
		}
		else {
			return getURL("programmagazine", "[TYPE]", urlPostfix, "[ID]", channelId);
		}
	}

	public static UrlConfig getOnAirURL(boolean onair_next) {
		return getURL(onair_next ? "onair_next" : "onair", "[ID]",
				REMOTE_VERSION);
	}

	public static UrlConfig getProgramDetailURL(TvProgramEpisode episode) {
		// episode.channel must be non-null.
		return getURL("program", "[ID]", episode.id, "[DATE]",
				episode.date, "[CHANNEL]", episode.channel.id);
	}

	public static UrlConfig getProgramScheduleURL(TvProgram episode) {
		return getURL("programschedule", "[ID]", episode.id);
	}

	public static UrlConfig getProgramTypesURL() {
		return getURL("programtypes");
	}

	public static UrlConfig getReplayChannelDailyURL(Date day, TvChannel channel) {
		String date = getDateString(day);
		return getURL("replay_daily", "[ID]", channel.id, "[PAGE]", date);
	}

	public static UrlConfig getReplayChannelProgramsURL(TvChannel channel) {
		return getURL("replay_channelprograms", "[ID]", channel.id);
	}

	public static UrlConfig getReplayChannelsURL() {
		return getURL("replay_channels");
	}

	public static UrlConfig getReplayProgramURL(TvProgram program) {
		return getURL("replay_program", "[ID]", program.replayId);
	}

	public static UrlConfig getSearchURL(String query) {
		return getURL("search", "[QUERY]", NetUtils.urlEncode(query), "[ID]",
				REMOTE_VERSION);
	}

	public static UrlConfig getSocialURL() {
		return getURL("social");
	}

	public static UrlConfig getTimeslotProgramsURL(Date day, TvTimeslot ts) {
		String date = getDateString(day);
		return getURL("timeslotprograms", "[PAGE]", date, "[TIMESLOT_ID]",
				ts.id);
	}

	public static UrlConfig getTimeslotsURL() {
		return getURL("timeslots");
	}

	public static UrlConfig getTodayLivesURL() {
		String date = getDateString(new Date());
		return getURL("daily_lives", "[DATE]", date);
	}

	// keys: the url id followed by placeholder/value pairs
	public static UrlConfig getURL(String... keys) {
		UrlConfig url = new UrlConfig();
		// The first key is the table key and the start of the composite id.
		url.id = keys[0];

		// Pairs start at index 1; a trailing key without a value is ignored.
		for (int i = 1; i < keys.length - 1; i += 2) {
			// Any null value makes the whole result null, which callers such as
			// ProgramDetailLoader pass on.
			if (keys[i + 1] == null) {
				return null;
			}
			// The id gets the URI-encoded value, so getChartURL("a b") yields the id
			// "chart,[TYPE],a%20b".
			url.id = url.id + "," + keys[i] + ","
					+ Uri.encode(keys[i + 1]);
		}

		String u = null;
		if (urls == null) {
			u = "URL:" + url.id;
		} else {
			// The key must exist in the table, since its template and crypt mode are read
			// directly.
			UrlConfig config = urls.get(keys[0]);
			url.cryptMode = config.cryptMode;
			u = config.url;
			for (int i = 1; i < keys.length - 1; i += 2) {
				String val = keys[i + 1];
				// Substitutes the raw, unencoded value at every occurrence of the placeholder,
				// which is why getSearchURL encodes the query itself.
				u = u.replace(keys[i], val);
			}
		}

		url.url = u;

		return url;
	}

	/**
	 * Defaults the crypt mode to 1.
	 */
	public static UrlConfig getBaseURL(String command, String... params) {
		return getBaseURL(command, 1, params);
	}

	/**
	 * Builds a command-style config: the command's url from the table, its params read as
	 * placeholder/value pairs as in getURL, and the given crypt mode; params may be null.
	 */
	public static UrlConfig getBaseURL(String command, int cryptMode, String... params) {
		UrlConfig url = new UrlConfig();
		url.id = command;
		url.cryptMode = cryptMode;
		url.params = params;
		// getURL with no pairs returns the template unchanged, or "URL:" plus the command while
		// the table is unset; the crypt mode passed in replaces the table's.
		url.url = getURL(command).url;
		// The null check lets params be null, and an odd final param is ignored.
		for (int i = 0; params != null && i < params.length - 1; i += 2)
			url.url = url.url.replace(params[i], params[i + 1]);
		return url;
	}
}
