/*
 * Tells whether the default locale's country is Italy by comparing its ISO 3166 three-letter code,
 * ignoring case, with "ita".
 */
package com.evdavia.android.guidatvfree.utils;

import java.util.Locale;

public class LocaleUtils {

	public static boolean isItalian() {
		 return Locale.getDefault().getISO3Country().toLowerCase().compareTo("ita")==0;
	}
}
