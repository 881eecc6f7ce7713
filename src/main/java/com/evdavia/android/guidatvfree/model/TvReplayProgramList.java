/*
 * Gson target whose JSON "data" array becomes the list of replay programs.
 */
package com.evdavia.android.guidatvfree.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TvReplayProgramList {

    @SerializedName("data")
    public ArrayList<TvReplayProgram> programs;

}
