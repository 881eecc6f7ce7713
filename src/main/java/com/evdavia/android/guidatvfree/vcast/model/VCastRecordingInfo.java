/*
 * Holds two integer time figures, total and recorded, with no unit given.
 */
package com.evdavia.android.guidatvfree.vcast.model;

public class VCastRecordingInfo {
	public int totalTime;
	public int recordingTime;
}
