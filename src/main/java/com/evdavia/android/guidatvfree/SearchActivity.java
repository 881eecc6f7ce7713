/*
 * Runs a program search from a search intent, both when the activity is first created and when it
 * is reused with a new intent. It also lets the user filter the results, retry, clear the recent
 * queries or start another search. onCreate passes the launch intent to onNewIntent, which saves
 * the query as a recent suggestion and rebuilds the content around a new SearchListView. filter
 * holds the last value given to setFilter, and the subtitle and the list are refreshed with it.
 */
package com.evdavia.android.guidatvfree;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.evdavia.android.guidatvfree.data.ChannelsManager;
import com.evdavia.android.guidatvfree.views.SearchListView;

public class SearchActivity extends BaseMenuActivity {
	SearchListView searchView;

	static final int MENU_SEARCH_CLEAR = 101;

	int filter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Routing the launch intent through onNewIntent gives the first and any later searches the
		// same path.
		onNewIntent(getIntent());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		menu.add(0, MENU_SEARCH_CLEAR, 2, R.string.menu_search_clear)
				.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Updates getIntent so it returns the latest search rather than the launch intent.
		setIntent(intent);

		String action = intent.getAction();
		// Other actions leave the content untouched; on a first launch that means no content is
		// set and searchView stays null.
		if (Intent.ACTION_SEARCH.equals(action)) {
			String query = intent.getStringExtra(SearchManager.QUERY);

			// salvo la query nel database
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					this, "com.evdavia.android.guidatvfree.ProgramsSearchProvider",
					SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
			// Saves the query under the provider authority in query-only mode, so the second
			// argument, a second display line, is null.
			suggestions.saveRecentQuery(query, null);

			ViewGroup rootView = (ViewGroup) LayoutInflater.from(this).inflate(
					R.layout.search, null);

			// search list view
			searchView = new SearchListView(this, query);
			
			// Each new search starts with the subtitle showing the unfiltered option.
			getSupportActionBar().setSubtitle(R.string.channels_filter_all);

			// List view
			((ViewGroup) rootView.findViewById(R.id.list_parent))
					.addView(searchView);

			setContentView(rootView);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (manageFilterMenu(item)) {
			getSupportActionBar().setSubtitle(
					ChannelsManager.getInstance().getFilterNameResource(filter));
			// searchView exists only after a search intent has been handled.
			searchView.refreshFilter(filter);
			return true;
		} else if (item.getItemId() == R.id.action_refresh) {
			searchView.retryButtonClicked();
			return true;
		} else if (item.getItemId() == MENU_SEARCH_CLEAR) {
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					this, "com.evdavia.android.guidatvfree.ProgramsSearchProvider",
					SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
			// Removes every saved query for that provider authority.
			suggestions.clearHistory();
			return true;
		} else if (item.getItemId() == R.id.action_search) {
			onSearchRequested();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected boolean setFilter(int newFilter) {
		this.filter = newFilter;
		return true;
	}
}
