package com.evdavia.android.guidatvfree;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.evdavia.android.guidatvfree.utils.NotificationUtils;

/**
 * Application: holds the application context for the loaders, creates the notification channels
 * and tracks the activity being created or resumed, on which the review pre-prompt is shown (a
 * program detail asks for it while it is created, after the previous activity has paused).
 */
public class GuidaTVApp extends Application implements Application.ActivityLifecycleCallbacks {
	public static Context context;

	static Activity currentActivity;

	public static Context getContext() {
		return context;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();
		registerActivityLifecycleCallbacks(this);
		NotificationUtils.createNotificationChannels(this);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (currentActivity == activity)
			currentActivity = null;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		currentActivity = activity;
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
