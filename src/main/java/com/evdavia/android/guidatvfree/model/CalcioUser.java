/*
 * Plain holder for a user's id and name.
 */
package com.evdavia.android.guidatvfree.model;

public class CalcioUser {
	public String id;
	public String name;
}
