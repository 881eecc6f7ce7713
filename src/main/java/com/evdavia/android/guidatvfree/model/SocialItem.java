/*
 * Holder for one item of a social feed: its network, text, author and media, plus display fields.
 */
package com.evdavia.android.guidatvfree.model;

import android.text.Spannable;

import java.util.ArrayList;
import java.util.Date;

public class SocialItem {
	public String type;
	public String network;
	public String text;
	public boolean aggregate;
	public Date createdDate;
	public ArrayList<SocialItemMedia> media;
	public SocialItemAuthor author;

	public String url;
	public String title;
	public Spannable htmlText;
	public String sharedBy;
	/**
	 * -1 is the default and means no header image has been set.
	 */
	public int headerImage=-1;
	public boolean isHeader=false;
	public SocialMagazine magazine;
	public SocialLive live;
}
