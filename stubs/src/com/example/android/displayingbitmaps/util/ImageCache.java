/*
 * A small replacement of the classes of Google's "DisplayingBitmaps" sample, which are on no
 * registry. Only what the app calls is here.
 * This class: the memory cache of decoded bitmaps (an LruCache sized as a share of the VM's
 * maximum memory). There is no disk cache: the directory name is accepted and not used.
 */
package com.example.android.displayingbitmaps.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache {

	private final LruCache<String, Bitmap> memoryCache;

	ImageCache(ImageCacheParams params) {
		memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// sizes in kilobytes, like memCacheSize
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	void addBitmapToMemCache(String data, Bitmap bitmap) {
		memoryCache.put(data, bitmap);
	}

	Bitmap getBitmapFromMemCache(String data) {
		return memoryCache.get(data);
	}

	public static class ImageCacheParams {
		// kilobytes; 5 MB until setMemCacheSizePercent is called
		int memCacheSize = 5 * 1024;

		/**
		 * Both arguments are ignored: there is no disk cache, unlike the sample's class.
		 */
		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
		}

		/**
		 * Sizes the memory cache as a share of the VM's maximum memory (0.25f = a quarter).
		 */
		public void setMemCacheSizePercent(float percent) {
			// No range check here; the sample's class rejects percents outside 0.01 to 0.8.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
