package com.garteno.sdgb.utils.common.service.impl;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;

import com.garteno.sdgb.utils.common.entity.FailedReason;

/**
 * Bitmaps kept in memory by image URL, at most an eighth of the VM heap, least recently used first
 * out.
 */
public class ImageMemoryCache {

	/**
	 * Steps of one ImageCache.get; view is the view that was given to get.
	 */
	public interface OnImageCallbackListener {
		void onPreGet(String imageUrl, View view);

		void onGetSuccess(String imageUrl, Bitmap loadedImage, View view, boolean isInCache);

		void onGetNotInCache(String imageUrl, View view);

		void onGetFailed(String imageUrl, Bitmap loadedImage, View view, FailedReason failedReason);
	}

	private final LruCache<String, Bitmap> cache;

	public ImageMemoryCache() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
			}
		};
	}

	public Bitmap get(String imageUrl) {
		return cache.get(imageUrl);
	}

	public void put(String imageUrl, Bitmap bitmap) {
		cache.put(imageUrl, bitmap);
	}

	public void clear() {
		cache.evictAll();
	}
}
