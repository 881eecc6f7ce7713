package com.evdavia.android.guidatvfree.data;

/**
 * Receives a DataLoader's outcome: parsed successfully, or failed with an exception.
 */
public interface IDataLoaderHandler {
	public void dataError(DataLoader dataloader, Exception e);
	
	public void dataLoaded(DataLoader dataloader);
}
