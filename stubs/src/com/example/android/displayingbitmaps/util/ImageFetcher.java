/*
 * A small replacement of the classes of Google's "DisplayingBitmaps" sample, which are on no
 * registry. Only what the app calls is here.
 * This class: loads an image URL into an ImageView. The download (HttpURLConnection) and the
 * decoding (BitmapFactory, subsampled down to about the requested size) run on background
 * threads; the bitmap goes into the ImageCache's memory cache and is set on the view on the main
 * thread, unless the view has been given another URL in the meantime.
 */
package com.example.android.displayingbitmaps.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageFetcher {
	private static final String TAG = "ImageFetcher";

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageFetcher");
			t.setDaemon(true);
			return t;
		}
	});

	private final int imageSize;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	// the URL each view is waiting for (main thread only)
	private final Map<ImageView, String> pendingViews = new WeakHashMap<ImageView, String>();
	private int loadingImageResId = 0;
	private ImageCache imageCache;

	/**
	 * imageSize is the target width and height in pixels; 0 or less keeps the full size.
	 */
	public ImageFetcher(Context context, int imageSize) {
		this.imageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		loadingImageResId = resId;
	}

	public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
		imageCache = new ImageCache(cacheParams);
	}

	/**
	 * The bitmap already in the memory cache for url, or null.
	 */
	public Bitmap getCachedBitmap(String url) {
		return imageCache.getBitmapFromMemCache(url);
	}

	public void loadImage(final String url, final ImageView imageView) {
		if (url == null) {
			return;
		}
		// addImageCache must have been called first; the sample's ImageWorker skips the memory
		// cache when it has none.
		Bitmap cached = imageCache.getBitmapFromMemCache(url);
		if (cached != null) {
			pendingViews.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		// Shows the loading resource directly, with no fade-in and no AsyncDrawable holding the
		// task as in the sample.
		imageView.setImageResource(loadingImageResId);
		pendingViews.put(imageView, url);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Every miss downloads again, since there is no disk cache, unlike the sample.
				final Bitmap bitmap = downloadBitmap(url);
				if (bitmap != null) {
					imageCache.addBitmapToMemCache(url, bitmap);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Earlier requests for this view still run; only their result is dropped
						// here, where the sample cancels them.
						if (url.equals(pendingViews.get(imageView))) {
							pendingViews.remove(imageView);
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				});
			}
		});
	}

	private Bitmap downloadBitmap(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return decodeSampledBitmap(out.toByteArray());
		} catch (Exception e) {
			Log.w(TAG, "downloadBitmap " + url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private Bitmap decodeSampledBitmap(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		// largest power of two that keeps both sides at least imageSize
		int inSampleSize = 1;
		if (imageSize > 0) {
			while (options.outWidth / (inSampleSize * 2) >= imageSize
					&& options.outHeight / (inSampleSize * 2) >= imageSize) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
