/*
 * Plain value holder shaped like the format holder, with public mutable fields and no checks; a
 * null name makes toString return null.
 */
package com.evdavia.android.guidatvfree.vcast.model;

/**
 * One of the recording resolutions allowed by the profile; id is its position in the server list
 * and name the value sent back when recording. The name is what lists show.
 */
public class VCastRecordingResolution {
	public int id;
	public String name;

	public VCastRecordingResolution(int id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
