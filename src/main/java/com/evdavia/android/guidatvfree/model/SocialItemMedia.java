/*
 * One media attachment of a SocialItem.
 */
package com.evdavia.android.guidatvfree.model;

public class SocialItemMedia {

	public String type;
	public String link;
	public String description;
	public String thumb;
}
