/*
 * Image loader singleton. It sets up an ImageFetcher with a cache under the "thumbs" directory for
 * direct bitmap lookups, while loadCachedImage hands display to Picasso. Subclasses can override
 * the loading image and thumbnail size hooks, and the constructor reads them.
 */
package com.evdavia.android.guidatvfree.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.example.android.displayingbitmaps.util.ImageCache;
import com.example.android.displayingbitmaps.util.ImageFetcher;
import com.squareup.picasso.Picasso;

public class ImageRetriever {

	private static final String IMAGE_CACHE_DIR = "thumbs";

	private ImageFetcher mImageFetcher;

	static ImageRetriever instance;

	ImageRetriever(Context c) {
		ImageCache.ImageCacheParams cacheParams =	new ImageCache.ImageCacheParams(c, IMAGE_CACHE_DIR);
		// Allows the memory cache up to 25% of the app's available memory.
		cacheParams.setMemCacheSizePercent(0.25f);                               

		int mImageThumbSize = getThumbSize();

		mImageFetcher = new ImageFetcher(c, mImageThumbSize);

		// A resource id of 0 means no loading image is set.
		if(getLoadingPhotoResource() > 0)
			mImageFetcher.setLoadingImage(getLoadingPhotoResource());

		mImageFetcher.addImageCache(cacheParams);
	}

	public static ImageRetriever getInstance(Context c) {

		if(instance == null)
			instance = new ImageRetriever(c);

		return instance;
	}


	public Bitmap getCachedBitmap(String url) {

		return mImageFetcher.getCachedBitmap(url);		
	}

	/**
	 * Picasso fetches and caches the image by itself; this path does not use mImageFetcher or its
	 * cache.
	 */
	public void loadCachedImage(String imgUrl, ImageView target, Bitmap placeholder) {
		Picasso.get().load(imgUrl).into(target);
	}

	public void loadCachedImage(String imgUrl, ImageView target) {
		loadCachedImage(imgUrl, target, null);
	}

	/**
	 * Called from the constructor, so an override runs before any subclass field initializers have
	 * run.
	 */
	protected int getLoadingPhotoResource() {
		return 0;
	}

	protected int getThumbSize() {
		return 100;
	}
}
