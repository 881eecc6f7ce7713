/*
 * Immutable-in-practice value holder filled in one step through its constructor.
 */
package com.evdavia.android.guidatvfree.model;

public class FacebookPost {

	public String title;
	public String image;
	public String link;
	public String caption;
	public String description;
	
	public FacebookPost(String title, String image, String link, String caption, String description) {
		this.title=title;
		this.image=image;
		this.link=link;
		this.caption=caption;
		this.description=description;
	}
}
