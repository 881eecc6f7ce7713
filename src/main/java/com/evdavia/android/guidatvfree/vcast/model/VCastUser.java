/*
 * Holds an account's enabled flag, subscription and expiry, hour and storage counts, and recording
 * feature flags as public fields.
 */
package com.evdavia.android.guidatvfree.vcast.model;

import java.util.Date;

public class VCastUser {
	// username dell'utente e' nel campo email...
	public String email;
	public boolean enabled;
	public Date subscriptionExpiration;
	public String subscription;
	public int hoursNumber;
	public int storageCount;
	public boolean recurringRecordings;
	public boolean parallelRecordings;
	public boolean hdEnabled;
}
