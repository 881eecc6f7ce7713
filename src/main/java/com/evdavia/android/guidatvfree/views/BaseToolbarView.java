/*
 * Inflates base_toolbar_view into itself when built, so the toolbar's child views exist once the
 * constructor returns.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.evdavia.android.guidatvfree.R;

public class BaseToolbarView extends RelativeLayout {

	public BaseToolbarView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.base_toolbar_view, this);
	}
}
