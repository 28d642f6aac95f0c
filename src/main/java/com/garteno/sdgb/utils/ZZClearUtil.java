package com.garteno.sdgb.utils;

import android.content.Context;

import com.garteno.sdgb.verndor.AppInfo;

import java.io.File;

/**
 * Empties what the app keeps as cache; account, settings and databases stay.
 */
public class ZZClearUtil {

	/**
	 * Deletes the contents of the app's cache folders, internal and external.
	 */
	public static void cleanApplicationData(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	/**
	 * Empties the image caches held in memory and the image loader's disk cache.
	 */
	public static void clearCache(Context context) {
		AppInfo.IMAGE_CACHE.clear();
		if (AppInfo.imageLoader.isInited()) {
			AppInfo.imageLoader.clearMemoryCache();
			AppInfo.imageLoader.clearDiskCache();
		}
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			file.delete();
		}
	}
}
