package com.evdavia.android.guidatvfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does (its launcher intent) against the backend replacement, follows
 * the activities it starts, and reads what the screen shows.
 */
public class Screen {

	public static GuidaTV startApp() throws Exception {
		Backend.start();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return waitFor(Robolectric.buildActivity(GuidaTV.class, intent).setup().get(), "LCN");
	}

	/** Starts the activity that the given one has just started. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + expected.getSimpleName() + ", started " + intent);
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Idles until the activity shows the text (or a while has passed), and returns it. */
	public static <T extends Activity> T waitFor(T activity, String text) {
		Backend.idleUntil(() -> texts(activity).contains(text));
		return activity;
	}

	/** The visible texts of the activity's view tree, one a line. */
	public static String texts(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		return texts.toString();
	}

	static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	/** Taps the row of a list shown by the activity whose text holds the given one. */
	public static void tapRow(Activity activity, String text) {
		ListView list = findList(activity.getWindow().getDecorView(), text);
		if (list == null)
			throw new AssertionError("no row with " + text + " in\n" + texts(activity));
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder row = new StringBuilder();
			collect(list.getChildAt(i), row);
			if (row.toString().contains(text)) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
	}

	static ListView findList(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof ListView) {
			StringBuilder texts = new StringBuilder();
			collect(view, texts);
			if (texts.toString().contains(text))
				return (ListView) view;
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = findList(((ViewGroup) view).getChildAt(i), text);
				if (list != null)
					return list;
			}
		return null;
	}

	/** Shows the fragment as GuidaTV's content fragment, as its drawer rows do (GuidaTV.showContentFragment). */
	public static void showContent(GuidaTV app, com.evdavia.android.guidatvfree.fragments.HomeFragment fragment) throws Exception {
		java.lang.reflect.Method show = GuidaTV.class.getDeclaredMethod("showContentFragment",
				com.evdavia.android.guidatvfree.fragments.HomeFragment.class);
		show.setAccessible(true);
		show.invoke(app, fragment);
	}

	/**
	 * Creates Picasso's content provider, declared in the manifest as Picasso's own manifest does:
	 * Robolectric creates no provider by itself, and Picasso.get() takes its context from it.
	 */
	public static void createImageProvider() {
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
	}

	/** The visible texts of a view tree (a dialog's, say), one a line. */
	public static String texts(View view) {
		StringBuilder texts = new StringBuilder();
		collect(view, texts);
		return texts.toString();
	}
}
