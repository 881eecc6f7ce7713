package com.evdavia.android.guidatvfree.data;

import com.evdavia.android.guidatvfree.model.TvProgram;

import java.util.ArrayList;

/**
 * Callbacks that deliver a list of TV programs, or the exception raised while loading them.
 */
public interface IProgramsLoaderHandler {

	public void programsError(Exception e);
	
	public void programsLoaded(ArrayList<TvProgram> programs);
	
}
