/*
 * A small replacement of the classes of Google's "DisplayingBitmaps" sample, which are on no
 * registry. Only what the app calls is here.
 * This class: a minimal background task. doInBackground runs on one shared background thread
 * (tasks run one after another), onPostExecute runs on the main thread with its result.
 */
package com.example.android.displayingbitmaps.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class AsyncTask<Params, Progress, Result> {

	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncTask");
			t.setDaemon(true);
			return t;
		}
	});

	private static Handler mainHandler;

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
		final Handler handler = getMainHandler();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
		return this;
	}

	private static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
}
