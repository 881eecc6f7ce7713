/*
 * Name and thumbnail of a SocialItem's author.
 */
package com.evdavia.android.guidatvfree.model;

public class SocialItemAuthor {
	public String name;
	public String thumb;
}
