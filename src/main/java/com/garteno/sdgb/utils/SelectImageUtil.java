package com.garteno.sdgb.utils;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * File path of an image the system picker returned.
 */
public class SelectImageUtil {

	/**
	 * Resolves a KitKat document Uri (external storage, downloads or media provider), a content
	 * Uri or a file Uri to a path on the device; null when it has no file behind it.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static String getPath(Context context, Uri uri) {
		boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// "primary:DCIM/a.jpg"
				String[] split = docId.split(":");
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
				}
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// "image:42"
				String[] split = docId.split(":");
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				if (contentUri != null && split.length > 1) {
					return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
				}
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		String column = MediaStore.MediaColumns.DATA;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection,
					selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
