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
		// When id is set but type is null, this throws a NullPointerException.
		return id!=null && type.compareTo("photo")==0;
	}

	public boolean isSingleVideoMagazine() {
		// Same rule as isSinglePhotoMagazine: a non-null id with a null type throws.
		return id!=null && type.compareTo("video")==0;
	}
	public SocialMagazine(String type, String id) {
		this.type=type;
		this.id=id;
	}
}
