/*
 * Loads the detail for one program: the URL comes from its episode, DataLoader downloads it, the
 * bytes are parsed as ProgramDetailResponse and merged into the same TvProgram instance, which
 * then goes to the listener. The loader is its own DataLoader handler and forwards success and
 * error to the listener given in start.
 */
package com.evdavia.android.guidatvfree.data;

import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.model.TvProgramEpisode;
import com.evdavia.android.guidatvfree.model.response.ProgramDetailResponse;
import com.evdavia.android.guidatvfree.net.UrlConfig;

public class ProgramDetailLoader extends DataLoader implements IDataLoaderHandler {

	TvProgram program;
	private static final String TAG = "ProgramDetailLoader";
	IProgramDetailLoaderHandler programHandler;

	@Override
	public void dataError(DataLoader loader, Exception error) {
		programHandler.programError(error);
	}

	/**
	 * Returns null when the program has no episode, since the URL needs the episode id, date and
	 * channel.
	 */
	static UrlConfig programURL(TvProgram program) {
		TvProgramEpisode episode = program.episode;

		if (episode != null) {
			return UrlFactory.getProgramDetailURL(episode);
		} else {
			return null;
		}
	}

	@Override
	public void dataLoaded(DataLoader loader) {
		programHandler.programLoaded(program);
	}

	@Override
	protected void parseData(byte[] data) throws Exception {
		ModelParser<ProgramDetailResponse> parser = new ModelParser<ProgramDetailResponse>(ProgramDetailResponse.class);
		ProgramDetailResponse response = parser.parse(data);
		// Mutates the caller's program in place, so program.episode must be non-null here.
		program.episode.detail = response.data.detail;
		program.programData = response.data.programData;
	}

	public void start(IProgramDetailLoaderHandler listener) {
		// The listener is stored before the download starts because both callbacks dereference it.
		this.programHandler = listener;
		super.start(this);
	}

	public ProgramDetailLoader(TvProgram program) {
		super(programURL(program));
		this.program = program;
	}
}
