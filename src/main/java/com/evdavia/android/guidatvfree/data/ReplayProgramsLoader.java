/*
 * Downloads a replay listing, either for one program or for one channel's day, parses it into
 * TvReplayProgramList, then derives each item's air date-time from its date text and start time.
 */
package com.evdavia.android.guidatvfree.data;

import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.model.TvReplayProgram;
import com.evdavia.android.guidatvfree.model.TvReplayProgramList;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReplayProgramsLoader extends DataLoader {
	private static final String TAG = "ReplayProgramsLoader";
	public TvReplayProgramList programList = null;

	@Override
	protected void parseData(byte[] data) throws Exception {
		ModelParser<TvReplayProgramList> parser = new ModelParser<TvReplayProgramList>(TvReplayProgramList.class);
		programList = parser.parse(data);

		// Expects formattedDate as yyyy-MM-dd and startTime as HH:mm joined by a space; text that
		// does not match throws ParseException out of parseData.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		for (TvReplayProgram p : programList.programs) {
			// Items missing either part keep onairDatetime unset.
			if (p.startTime != null && p.formattedDate != null) {
				Date d = sdf.parse(p.formattedDate + " " + p.startTime);
				p.onairDatetime = d;
			}
		}
	}

	public ReplayProgramsLoader(TvProgram replayProgram) {
		super(UrlFactory.getReplayProgramURL(replayProgram));
	}

	public ReplayProgramsLoader(Date date, TvChannel channel) {
		super(UrlFactory.getReplayChannelDailyURL(date, channel));
	}
}
