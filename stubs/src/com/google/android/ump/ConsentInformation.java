/*
 * A stand-in for Google's User Messaging Platform (UMP) SDK, which is not served by any registry.
 * Consent is never required and no consent form is ever available.
 * This class: the consent state; an update always succeeds (called back on the main thread, as
 * the real service does) and leaves the status NOT_REQUIRED with no form available.
 */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

	public static final class ConsentStatus {
		public static final int UNKNOWN = 0;
		public static final int NOT_REQUIRED = 1;
		public static final int REQUIRED = 2;
		public static final int OBTAINED = 3;

		private ConsentStatus() {
		}
	}

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError formError);
	}

	private int consentStatus = ConsentStatus.UNKNOWN;

	ConsentInformation() {
	}

	/**
	 * The activity and params are ignored and failureListener is never called.
	 */
	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
			final OnConsentInfoUpdateSuccessListener successListener,
			OnConsentInfoUpdateFailureListener failureListener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The status is always NOT_REQUIRED, where the real SDK sets it from a server
				// response.
				consentStatus = ConsentStatus.NOT_REQUIRED;
				successListener.onConsentInfoUpdateSuccess();
			}
		});
	}

	public int getConsentStatus() {
		return consentStatus;
	}

	public boolean isConsentFormAvailable() {
		return false;
	}
}
