package com.garteno.sdgb.utils.common.util;

import com.garteno.sdgb.utils.common.service.impl.ImageCache;

/**
 * Hands out the one image cache of the app; needs no Context, so static initialisers can call it.
 */
public class CacheManager {

	private static ImageCache imageCache;

	public static synchronized ImageCache getImageCache() {
		if (imageCache == null) {
			imageCache = new ImageCache();
		}
		return imageCache;
	}
}
