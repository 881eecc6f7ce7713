/*
 * A stand-in for Google's User Messaging Platform (UMP) SDK, which is not served by any registry.
 * Consent is never required and no consent form is ever available.
 * This class: the error handed to the failure listeners.
 */
package com.google.android.ump;

/**
 * No getErrorCode, unlike the real SDK.
 */
public class FormError {

	private final String message;

	FormError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
