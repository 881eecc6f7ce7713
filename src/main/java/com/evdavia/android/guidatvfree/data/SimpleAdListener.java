/*
 * Makes an ad container view visible once an ad loads; a failed load leaves its visibility
 * unchanged.
 */
package com.evdavia.android.guidatvfree.data;

import android.view.View;

import com.google.android.gms.ads.AdListener;

public class SimpleAdListener extends AdListener {
	View adContainer;

	public SimpleAdListener(View adContainer) {
		this.adContainer = adContainer;
	}

	@Override
	public void onAdLoaded() {
		try {
			adContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
