/*
 * Groups a user's account, recording info, storage lists, formats and resolutions. Every list
 * starts null, while storageMap starts empty.
 */
package com.evdavia.android.guidatvfree.vcast.model;

import java.util.ArrayList;
import java.util.Hashtable;

public class VCastProfile {
	public VCastUser user = null;
	public VCastRecordingInfo recordingInfo = null;
	public ArrayList<VCastUserStorage> userStorages = null;
	public ArrayList<VCastUserStorage> availableStorages = null;
	public ArrayList<VCastRecordingFormat> recFormats = null;
	public ArrayList<VCastRecordingResolution> recResolutions = null;
	public Hashtable<String, VCastUserStorage> storageMap = new Hashtable<String, VCastUserStorage>();
}
