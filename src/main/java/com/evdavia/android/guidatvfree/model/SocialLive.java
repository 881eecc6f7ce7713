package com.evdavia.android.guidatvfree.model;

import org.parceler.Parcel;

@Parcel
public class SocialLive {

	public String id;
	public String name;

	public SocialLive() {
	}

	public SocialLive(String id, String name) {
		this.id=id;
		this.name=name;
	}
}
