/*
 * Static helpers shared by the UI tests. startApp must come first: it starts the backend, gives
 * AsyncTasks a fresh thread pool and launches GuidaTV. Every activity started through open or next
 * is recorded in `opened`, and AppTestBase calls close after each test to tear them down in
 * reverse order. collect walks only visible views, and texts, tapRow, tapText and the find methods
 * are built on it. Each tap idles the main looper so the handlers it posts run before the test
 * continues.
 */
package com.evdavia.android.guidatvfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as Android does (its launcher intent) against the backend replacement, follows
 * the activities it starts, and reads what the screen shows.
 */
public class Screen {
	/**
	 * Controllers in start order, shared across tests; close walks it backwards so the newest
	 * screen closes first, then clears it.
	 */
	static final List<ActivityController<?>> opened = new ArrayList<>();
	/**
	 * The current test's AsyncTask pool; it is null between tests.
	 */
	static ExecutorService tasks;

	public static GuidaTV startApp() throws Exception {
		Backend.start();
		// AsyncTasks run side by side, as on a device: one process per test would not queue them
		// behind the earlier tests' (the home guide's start sleeps 3 s in one).
		tasks = Executors.newCachedThreadPool();
		// Robolectric's paused AsyncTask shadow runs background work on this executor instead of
		// its default one.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// The launcher intent comes from the package manager, so the manifest's launcher entry
		// decides what starts.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// "LCN" appearing on the home screen marks it as loaded.
		return waitFor(open(GuidaTV.class, intent), "LCN");
	}

	/** Starts the activity with the intent as Android does, to be closed at the test's end. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		opened.add(controller);
		// setup() drives the activity through create, start, post-create, resume and visible, as a
		// launch does.
		return controller.setup().get();
	}

	/**
	 * Ends what the test started, as leaving the app does (AppTestBase, at every test's end): the
	 * app's background work finishes and delivers to its screens, then its dialogs and screens
	 * close (which stops their timers and detaches their views), so none of it reaches the next
	 * test.
	 */
	public static void close() throws InterruptedException {
		// The first wait delivers pending work while its screens are still open; the second
		// catches work that closing started.
		awaitBackgroundWork();
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
			dialog.dismiss();
		for (int i = opened.size() - 1; i >= 0; i--)
			opened.get(i).close();
		opened.clear();
		awaitBackgroundWork();
		// shutdown() lets running tasks finish but accepts no new ones.
		if (tasks != null)
			tasks.shutdown();
		tasks = null;
	}

	/**
	 * Idles the main looper until, twice in a row, no other thread runs the app's code (a sleep
	 * in it, such as the home guide's 3 s, is cut short), or 20 s have passed: the app's requests
	 * and tasks have ended and delivered.
	 */
	public static void awaitBackgroundWork() throws InterruptedException {
		// The package name with a trailing dot, so only frames of this package's classes count as
		// the app's code.
		String app = Screen.class.getPackage().getName() + ".";
		long end = System.currentTimeMillis() + 20000;
		// `quiet` counts consecutive passes with no app code running; any busy pass resets it to
		// 0. The loop ends after 2 quiet passes or after 20 s, sleeping 10 ms between passes.
		for (int quiet = 0; quiet < 2 && System.currentTimeMillis() < end; Thread.sleep(10)) {
			boolean busy = false;
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
				for (StackTraceElement frame : thread.getValue())
					if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith(app)) {
						busy = true;
						// A thread whose top frame is a sleep is interrupted, which cuts waits
						// like the 3 s one short.
						if (thread.getValue()[0].getMethodName().startsWith("sleep"))
							thread.getKey().interrupt();
						// This leaves only the loop over this thread's frames; the other threads
						// are still checked.
						break;
					}
			// Each pass idles the main looper so that results posted by background threads are
			// delivered, which may start more work.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			quiet = busy ? 0 : quiet + 1;
		}
	}

	/** Starts the activity that the given one has just started. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The started intent is consumed here; a missing one or one for another class throws,
		// naming what was started.
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + expected.getSimpleName() + ", started " + intent);
		return open(expected, intent);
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
		// A view that is not VISIBLE hides its whole subtree, so texts on hidden pages or gone
		// views are never read.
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
				// Child indexes count only the rows on screen, so the first visible position is
				// added to get the adapter position. For example, child 2 with first visible
				// position 5 is position 7.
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
		// The search is depth-first and returns the first ListView whose text contains the given
		// text, so an outer list is found before a list nested inside it.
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

	/** Taps the visible view of the activity that shows exactly the given text (a tab, a label). */
	public static void tapText(Activity activity, String text) {
		View view = findText(activity.getWindow().getDecorView(), text);
		if (view == null)
			throw new AssertionError("no " + text + " in\n" + texts(activity));
		view.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static View findText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		// contentEquals requires the whole text to match, unlike tapRow, which only needs the text
		// to be contained.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the drawer row of GuidaTV (row = array index + 1, see GuidaTV.initDrawer). */
	public static void drawerRow(GuidaTV app, int row) {
		ListView drawer = app.findViewById(R.id.home_drawer);
		// No row view is passed; the position and the id are both the row number.
		drawer.performItemClick(null, row, row);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Types the query into the platform's search dialog that the activity has opened (needs the
	 * SystemSearch shadow) and submits it; returns the SearchActivity that Android starts.
	 */
	public static SearchActivity search(Activity from, String query) {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (!(dialog instanceof android.app.SearchDialog) || !dialog.isShowing())
			throw new AssertionError("no search dialog open, latest dialog: " + dialog);
		// The search field belongs to the platform, so its id is looked up by name in the
		// "android" package.
		android.widget.SearchView field = dialog.findViewById(
				dialog.getContext().getResources().getIdentifier("search_view", "id", "android"));
		// Passing true submits the query, which makes the platform start SearchActivity.
		field.setQuery(query, true);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return next(from, SearchActivity.class);
	}

	/**
	 * The program that the ProgramDetailActivity the given activity has just started shows, read
	 * from its intent as that activity reads it (the detail screen itself is another job's).
	 */
	public static com.evdavia.android.guidatvfree.model.TvProgram detailProgram(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !ProgramDetailActivity.class.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected ProgramDetailActivity, started " + intent);
		java.util.List<com.evdavia.android.guidatvfree.model.TvProgram> programs = org.parceler.Parcels
				.unwrap(intent.getParcelableExtra(ProgramDetailActivity.EXTRA_PROGRAMS));
		return programs.get(intent.getIntExtra(ProgramDetailActivity.EXTRA_PROGRAM_INDEX, 0));
	}

	/** Picks the item (or submenu item) with the id from the activity's toolbar menu, as a tap does. */
	public static void menu(BaseToolbarActivity activity, int id) {
		// Idling first gives the menu time to be inflated; performIdentifierAction returns false
		// when no item has the id.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		if (!activity.getToolbar().getMenu().performIdentifierAction(id, 0))
			throw new AssertionError("no menu item " + activity.getResources().getResourceEntryName(id));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Shows the fragment as GuidaTV's content fragment, as its drawer rows do (GuidaTV.showContentFragment). */
	public static void showContent(GuidaTV app, com.evdavia.android.guidatvfree.fragments.HomeFragment fragment) throws Exception {
		// The method is private, so it is reached through reflection; its name and parameter type
		// must match the declaration exactly.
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
		// setupContentProvider creates the provider and runs its onCreate, which gives Picasso its
		// context.
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
	}

	/** The visible texts of a view tree (a dialog's, say), one a line. */
	public static String texts(View view) {
		StringBuilder texts = new StringBuilder();
		collect(view, texts);
		return texts.toString();
	}
}
