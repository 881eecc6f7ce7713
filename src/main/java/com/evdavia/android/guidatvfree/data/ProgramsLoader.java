/*
 * Downloads and parses program lists from XML into TvProgram entries, resolving channel ids to
 * shared channel objects and splitting each element into a program plus, when it has a start time,
 * an episode with a display date. parsePrograms can also insert synthetic channel-header entries
 * into the list. The loader is its own DataLoader handler: parseData stores the list, then
 * dataLoaded or dataError forwards to the listener given in start.
 */
package com.evdavia.android.guidatvfree.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.model.TvProgramEpisode;
import com.evdavia.android.guidatvfree.model.TvProgramList;
import com.evdavia.android.guidatvfree.net.UrlConfig;
import com.evdavia.android.guidatvfree.utils.DateUtils;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProgramsLoader extends DataLoader implements IDataLoaderHandler {
	private static final String TAG = "ProgramsLoader";
	IProgramsLoaderHandler programsHandler;
	public boolean parseDates = false;
	public boolean notCrypted = false;

	ArrayList<TvProgram> programs = null;

	boolean addChannelHeaders;

	@Override
	public void dataError(DataLoader loader, Exception error) {
		programsHandler.programsError(error);
	}

	@Override
	public void dataLoaded(DataLoader loader) {
		programsHandler.programsLoaded(programs);
	}

	@Override
	protected void parseData(byte[] data) throws Exception {
		// The parsed list is kept in the field until dataLoaded hands it to the listener.
		programs = parsePrograms(data, addChannelHeaders);
	}

	public void start(IProgramsLoaderHandler listener) {
		this.programsHandler = listener;
		super.start(this);
	}

	public ProgramsLoader(UrlConfig url) {
		this(url, false);
	}

	public ProgramsLoader(UrlConfig url, boolean addChannelHeaders) {
		super(url);
		this.addChannelHeaders = addChannelHeaders;
	}

	static class ChannelTypeAdapter implements JsonDeserializer<TvChannel> {
		/**
		 * Elements carry only a channel id; it is replaced by the channel object held by the
		 * ChannelsLoader singleton, captured when the adapter is created.
		 */
		ChannelsLoader chLoader = ChannelsLoader.getInstance();

		public ChannelTypeAdapter() {
		}

		@Override
		public TvChannel deserialize(JsonElement element, Type type,
				JsonDeserializationContext context) throws JsonParseException {
			String channelId = element.getAsString();
			TvChannel channel = chLoader.getChannelById(channelId);
			return channel;
		}
	}

	public static class ProgramDateTypeAdapter implements
			JsonDeserializer<String> {
		/**
		 * Produces text such as weekday, two-digit day and short month name in the default locale.
		 */
		private static DateFormat df = new SimpleDateFormat("EEE dd MMM");

		@Override
		public String deserialize(JsonElement element, Type type,
				JsonDeserializationContext context) throws JsonParseException {
			String dateStr = element.getAsString();
			Date date = DateUtils.parseProgramDate(dateStr);
			String formattedDate = df.format(date);
			return formattedDate;
		}
	}

	public static class TvProgramAdapter implements
			JsonDeserializer<TvProgram> {
		private DateFormat df = new SimpleDateFormat("EEE dd MMM");
		/**
		 * Built once for all instances; it deliberately lacks a TvProgram adapter, so the fromJson
		 * calls below do not recurse into this adapter.
		 */
		private static Gson gson;

		static {
			GsonBuilder builder = new GsonBuilder();
			builder.registerTypeAdapter(TvChannel.class,
					new ChannelTypeAdapter());
			ModelParser.BooleanTypeAdapter boolAdapter = new ModelParser.BooleanTypeAdapter();
			builder.registerTypeAdapter(boolean.class, boolAdapter);
			gson = builder.create();
		}

		@Override
		public TvProgram deserialize(JsonElement element, Type type,
				JsonDeserializationContext context) throws JsonParseException {
			// The same element is read twice, once as the program and, below, once as its episode.
			TvProgram program = gson.fromJson(element, TvProgram.class);

			// Only elements carrying a start time describe an episode
			if (element.getAsJsonObject().has("@st")
					|| element.getAsJsonObject().has("st")) {
				// The "@st" form is how the XML wrapper names a start-time attribute.
				program.episode = gson.fromJson(element, TvProgramEpisode.class);
				Date date = DateUtils.parseProgramDate(program.episode.date);
				String formattedDate = df.format(date);
				program.episode.formattedDate = formattedDate;
			}

			return program;
		}
	}

	public static ArrayList<TvProgram> parsePrograms(byte[] data,
			boolean addChannelHeaders) throws Exception {
		ArrayList<TvProgram> pro = null;

		ModelParser<TvProgramList> parser = new ModelParser<TvProgramList>(
				TvProgramList.class) {
			@Override
			protected void processGsonBuilder(GsonBuilder gsonBuilder) {
				// Registering on the XML-wrapping builder routes every program element through
				// TvProgramAdapter.
				gsonBuilder
						.registerTypeAdapter(TvProgram.class,
								new TvProgramAdapter());
			}
		};

		TvProgramList list = parser.parse(data);
		pro = list.programs;

		TvChannel lastChannel = null;
		for (int i = 0; i < pro.size(); i++) {
			TvProgram p = pro.get(i);

			// Episodes whose channel did not resolve stay in the list but get no header and leave
			// lastChannel unchanged.
			if (p.episode != null && p.episode.channel == null) {
				continue;
			}

			// Insert a header entry whenever the channel changes
			if (p.episode != null && addChannelHeaders) {
				TvChannel channel = p.episode.channel;

				// Compares references, so consecutive programs on one channel share a single
				// header; for channels A, A, B the list becomes header A, A, A, header B, B.
				if (channel != lastChannel) {
					TvProgram chp = new TvProgram();
					chp.episode = new TvProgramEpisode();
					chp.episode.channel = p.episode.channel;
					chp.episode.channelHeader = true;
					// Inserting at i shifts the current program to i+1; the i++ below plus the
					// loop's increment step past it, and the loop re-reads size() as the list
					// grows.
					pro.add(i, chp);
					lastChannel = channel;
					i++;
				}
			}
		}

		return pro;
	}
}
