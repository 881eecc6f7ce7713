/*
 * Genre tree node: addSubgenre links a child to its parent and creates the subgenre list lazily.
 */
package com.evdavia.android.guidatvfree.model;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class TvGenre {

	public TvGenre parentGenre = null;
	public ArrayList<TvGenre> subgenres = null;

	public String id, name;

	public TvGenre(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public void addSubgenre(TvGenre subgenre) {
		subgenre.parentGenre = this;
		if (subgenres == null) subgenres = new ArrayList<TvGenre>();
		subgenres.add(subgenre);
	}

	/**
	 * TvGenre$$Parcelable.read calls this constructor and fills the fields afterwards.
	 */
	public TvGenre() {
	}

}
