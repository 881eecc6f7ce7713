/*
 * A stand-in for Google's User Messaging Platform (UMP) SDK, which is not served by any registry.
 * Consent is never required and no consent form is ever available, so no ConsentForm is ever
 * handed out: this type only exists for the callers' signatures.
 */
package com.google.android.ump;

import android.app.Activity;

import androidx.annotation.Nullable;

public interface ConsentForm {

	void show(Activity activity, OnConsentFormDismissedListener listener);

	interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(@Nullable FormError formError);
	}
}
