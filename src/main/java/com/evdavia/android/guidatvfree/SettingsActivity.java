/*
 * Shows the app preferences from R.layout.preferences inside a custom layout with a toolbar, and
 * keeps the summary of each of the three list preferences equal to its selected entry. onCreate
 * builds a ListView with the android.R.id.list id that PreferenceActivity uses and attaches an
 * empty preference screen. It then loads the preference resource into that screen and sets the
 * first summaries. setupPreferences registers a listener that refreshes the summary of the changed
 * preference and makes the app read its settings again; onDestroy unregisters that listener.
 * Changing the channel image setting also shows a notice that it applies at the next start.
 */
package com.evdavia.android.guidatvfree;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.evdavia.android.guidatvfree.utils.AppUtils;

public class SettingsActivity extends PreferenceActivity {	
	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly, and
	 * onDestroy needs the same instance to unregister it.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener listener = null;
	
	private ListView preferenceView;
	private LinearLayout rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.settings_header, null);
		// create a listview with id = android.R.id.list
		preferenceView = new ListView(this);
		preferenceView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// PreferenceActivity looks for the list with this id, so this ListView becomes the list
		// that shows the preferences.
		preferenceView.setId(android.R.id.list);
		((Toolbar)rootView.findViewById(R.id.app_toolbar)).setTitle(R.string.app_name);

		PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(this);
		preferenceView.setAdapter(preferenceScreen.getRootAdapter());

		rootView.addView(preferenceView);

		if (rootView != null)
			setContentView(rootView);

		// The screen has to be set before addPreferencesFromResource, which inflates the resource
		// into the current preference screen.
		setPreferenceScreen(preferenceScreen);
		addPreferencesFromResource(R.layout.preferences);

		// set summary to selected item
		
		ListPreference lp = (ListPreference) findPreference("prefStartupFilter");		
		// getEntry is the label of the stored value, or null when no entry matches, which leaves
		// the summary empty.
		lp.setSummary(lp.getEntry());
		lp = (ListPreference) findPreference("prefStartupSection");
		lp.setSummary(lp.getEntry());
		lp = (ListPreference) findPreference("prefChannelImages");
		lp.setSummary(lp.getEntry());
		// The notice is shown and true is returned, so the new value is still saved.
		lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				try {
					new AlertDialog.Builder(SettingsActivity.this).setMessage("La nuova impostazione dei loghi dei canali sar\u00e0 effettiva al prossimo avvio dell'app").setPositiveButton(android.R.string.ok, null).show();
				} catch (Exception e) {}
				return true;
			}
		});

		setupPreferences();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Removes the listener registered in setupPreferences.
		preferences.unregisterOnSharedPreferenceChangeListener(listener);
	}

	void setupPreferences() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// compareTo returning 0 means the keys are equal. Changes to any other key skip
				// the summaries but still make the app read its settings again.
				if (key.compareTo("prefStartupFilter") == 0) {
					ListPreference lp = (ListPreference) findPreference("prefStartupFilter");
					lp.setSummary(lp.getEntry());
				} else if (key.compareTo("prefStartupSection") == 0) {
					ListPreference lp = (ListPreference) findPreference("prefStartupSection");
					lp.setSummary(lp.getEntry());
				} else if (key.compareTo("prefChannelImages") == 0) {
					ListPreference lp = (ListPreference) findPreference("prefChannelImages");
					lp.setSummary(lp.getEntry());
				}
				
				// leggo le impostazioni
				AppUtils.getInstance(SettingsActivity.this).getSettingsManager().readSettings();
			}
		};
		preferences.registerOnSharedPreferenceChangeListener(listener);
	}

	public void socialConfirm() {
		System.out.println("SOCIAL CONFIRM");
	}
}
