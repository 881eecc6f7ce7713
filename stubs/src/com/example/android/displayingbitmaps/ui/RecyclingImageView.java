/*
 * A small replacement of the classes of Google's "DisplayingBitmaps" sample, which are on no
 * registry. Only what the app calls is here.
 * This class: the ImageView the app builds in code for tweet media thumbnails.
 */
package com.example.android.displayingbitmaps.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * Plain ImageView without the sample's drawable recycling.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}
}
