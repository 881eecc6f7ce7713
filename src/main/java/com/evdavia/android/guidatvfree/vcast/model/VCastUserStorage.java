/*
 * Plain holder with public mutable fields. The empty constructor leaves every field null or false
 * for field-by-field filling, and the two-argument one leaves enabled false.
 */
package com.evdavia.android.guidatvfree.vcast.model;

/**
 * A cloud storage the recordings can be delivered to (e.g. "google", "live", "vcloud"); enabled
 * means the user has connected it. The name is what lists show.
 */
public class VCastUserStorage {
	public String id;
	public String name;
	public boolean enabled;

	public VCastUserStorage() {
	}

	public VCastUserStorage(String id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
