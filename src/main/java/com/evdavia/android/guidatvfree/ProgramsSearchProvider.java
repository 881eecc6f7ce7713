/*
 * Keeps recent search queries as suggestions; the authority and mode given to setupSuggestions
 * must match those used when queries are saved.
 */
package com.evdavia.android.guidatvfree;

import android.content.SearchRecentSuggestionsProvider;

public class ProgramsSearchProvider extends SearchRecentSuggestionsProvider {
	public final static String AUTHORITY = "com.evdavia.android.guidatvfree.ProgramsSearchProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;
	
	public ProgramsSearchProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
