/*
 * A stand-in for Google's User Messaging Platform (UMP) SDK, which is not served by any registry.
 * Consent is never required and no consent form is ever available.
 * This class: the entry point; loading a form always fails (on the main thread, as the real
 * service reports it) because there is no form.
 */
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

	public interface OnConsentFormLoadSuccessListener {
		void onConsentFormLoadSuccess(ConsentForm consentForm);
	}

	public interface OnConsentFormLoadFailureListener {
		void onConsentFormLoadFailure(FormError formError);
	}

	private static ConsentInformation consentInformation;

	private UserMessagingPlatform() {
	}

	public static synchronized ConsentInformation getConsentInformation(Context context) {
		if (consentInformation == null) {
			consentInformation = new ConsentInformation();
		}
		return consentInformation;
	}

	/**
	 * Always fails and never calls successListener, where the real SDK loads a form from its
	 * server.
	 */
	public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
			final OnConsentFormLoadFailureListener failureListener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				failureListener.onConsentFormLoadFailure(new FormError("No available form"));
			}
		});
	}
}
