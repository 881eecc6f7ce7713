package com.evdavia.android.guidatvfree.data;

/**
 * A generic callback taking one parsed model; ModelParser uses it to hand the channel list to
 * ChannelsLoader.
 */
public interface IModelHandler<T> {
	public void modelParsed(T model);
}
