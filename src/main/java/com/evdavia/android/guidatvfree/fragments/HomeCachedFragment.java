package com.evdavia.android.guidatvfree.fragments;

import android.os.Bundle;
import android.widget.ImageView;

import com.example.android.displayingbitmaps.util.ImageCache;
import com.example.android.displayingbitmaps.util.ImageFetcher;

/**
 * Home screen that shows remote thumbnails: onCreate builds an image fetcher sized by
 * getThumbSize(), showing getLoadingPhotoResource() (0 for none) while an image loads, with a
 * memory cache of up to a quarter of memory.
 */
public abstract class HomeCachedFragment extends HomeFragment {

	private static final String IMAGE_CACHE_DIR = "thumbs";

	private ImageFetcher mImageFetcher;

	protected abstract int getLoadingPhotoResource();

	protected abstract int getThumbSize();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f);

		mImageFetcher = new ImageFetcher(getActivity(), getThumbSize());
		if(getLoadingPhotoResource() > 0)
			mImageFetcher.setLoadingImage(getLoadingPhotoResource());
		mImageFetcher.addImageCache(cacheParams);
	}

	protected void loadCachedImage(String url, ImageView imageView) {
		mImageFetcher.loadImage(url, imageView);
	}
}
