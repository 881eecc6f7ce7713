/*
 * A stand-in for Google's User Messaging Platform (UMP) SDK, which is not served by any registry.
 * Consent is never required and no consent form is ever available.
 * This class: the (empty) parameters of a consent information request.
 */
package com.google.android.ump;

public class ConsentRequestParameters {

	private ConsentRequestParameters() {
	}

	/**
	 * The builder has no setters, unlike the real SDK's.
	 */
	public static class Builder {

		public ConsentRequestParameters build() {
			return new ConsentRequestParameters();
		}
	}
}
