/*
 * Holds a list of programs; the list starts out null.
 */
package com.evdavia.android.guidatvfree.model;

import java.util.ArrayList;

public class TvProgramList {

	public ArrayList<TvProgram> programs;

	public TvProgramList() {
	}
}
