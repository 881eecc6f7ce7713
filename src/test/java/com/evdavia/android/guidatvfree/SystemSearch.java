/*
 * A Robolectric shadow for SearchManager that answers getSearchableInfo from the app's manifest.
 * It reads the activity's meta-data and falls back to the application's. It then scans the
 * package's ACTION_SEARCH activities for either the asking activity itself or the default that was
 * named. An unknown component gives null rather than an exception.
 */
package com.evdavia.android.guidatvfree;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

/**
 * The part of Android's search service that Robolectric leaves out (its SearchManager finds no
 * searchable): an activity searches with its own android.app.searchable declaration, or with the
 * one of the ACTION_SEARCH activity named by android.app.default_searchable (on the activity or
 * the application). The search dialog itself is the platform's.
 */
@Implements(SearchManager.class)
public class SystemSearch extends ShadowSearchManager {
	static final String DEFAULT_SEARCHABLE = "android.app.default_searchable";

	@Implementation
	protected SearchableInfo getSearchableInfo(ComponentName activity) {
		try {
			return searchable(activity);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	static SearchableInfo searchable(ComponentName activity) throws PackageManager.NameNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		PackageManager pm = context.getPackageManager();
		ActivityInfo info = pm.getActivityInfo(activity, PackageManager.GET_META_DATA);
		// The activity's own bundle is used only when it names a default searchable; otherwise the
		// application's meta-data is read, which may itself be null.
		Bundle meta = info.metaData != null && info.metaData.containsKey(DEFAULT_SEARCHABLE) ? info.metaData
				: pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
		String name = meta == null ? null : meta.getString(DEFAULT_SEARCHABLE);
		// A leading dot is relative to the package: .SearchActivity in package p becomes
		// p.SearchActivity, which matches the full class names of the resolved activities.
		if (name != null && name.startsWith("."))
			name = activity.getPackageName() + name;
		for (ResolveInfo searching : pm.queryIntentActivities(
				new Intent(Intent.ACTION_SEARCH).setPackage(activity.getPackageName()), PackageManager.GET_META_DATA)) {
			ActivityInfo candidate = searching.activityInfo;
			// The first ACTION_SEARCH activity that is either the caller or its named default
			// supplies the searchable info; if none matches, the result is null.
			if (candidate.name.equals(activity.getClassName()) || candidate.name.equals(name))
				return SearchableInfo.getActivityMetaData(context, candidate, 0);
		}
		return null;
	}
}
