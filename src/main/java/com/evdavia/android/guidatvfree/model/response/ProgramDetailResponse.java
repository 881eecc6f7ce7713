/*
 * Gson target for a program detail reply. The top-level "data" object holds the schedule item as
 * detail plus the program data, and either stays null when its key is absent.
 */
package com.evdavia.android.guidatvfree.model.response;

import com.google.gson.annotations.SerializedName;
import com.evdavia.android.guidatvfree.model.TvProgramData;
import com.evdavia.android.guidatvfree.model.TvProgramDetail;

public class ProgramDetailResponse {

    public static class Data {
        @SerializedName("schedule_item")
        public TvProgramDetail detail;

        @SerializedName("program_data")
        public TvProgramData programData;
    }

    public Data data;

}
