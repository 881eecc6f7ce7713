package com.evdavia.android.guidatvfree.utils;

import android.content.Context;

/**
 * Singleton holding the app-wide settings and favorites managers, both built once from the
 * application context.
 */
public class AppUtils {

	static AppUtils instance;

	SettingsManager settingsManager;
	FavoritesManager favoritesManager;

	AppUtils(Context ctx) {
		settingsManager = new SettingsManager(ctx);
		favoritesManager = new FavoritesManager(ctx);
	}

	public static AppUtils getInstance(Context c) {
		if(instance == null)
			instance = new AppUtils(c.getApplicationContext());

		return instance;
	}

	public SettingsManager getSettingsManager() {
		return settingsManager;
	}

	public FavoritesManager getFavoritesManager() {
		return favoritesManager;
	}
}
