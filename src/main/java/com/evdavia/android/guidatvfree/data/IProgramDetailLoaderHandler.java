package com.evdavia.android.guidatvfree.data;

import com.evdavia.android.guidatvfree.model.TvProgram;

/**
 * Callbacks that report one loaded TV program, or the exception that stopped it from loading.
 */
public interface IProgramDetailLoaderHandler {

	public void programError(Exception e);
	
	public void programLoaded(TvProgram program);
	
}
