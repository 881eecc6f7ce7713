package com.evdavia.android.guidatvfree.model;

import org.parceler.Parcel;

@Parcel
public class SocialMagazine {
	
	public String type;
	public String id;
	public String name;

	public SocialMagazine() {
	}

	public boolean isSinglePhotoMagazine() {
		// A magazine without a type is neither a single-photo nor a single-video one.
		return id!=null && "photo".equals(type);
	}

	public boolean isSingleVideoMagazine() {
		return id!=null && "video".equals(type);
	}
	public SocialMagazine(String type, String id) {
		this.type=type;
		this.id=id;
	}
}
