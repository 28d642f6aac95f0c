package com.garteno.sdgb.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Writes images into the app's folder on external storage, &lt;external storage&gt;/sdgb/&lt;name&gt;.
 */
public class NetImgUtil {

	private static File getDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "sdgb");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * The bitmap as a JPEG at full quality; filename may start with "/". True when it was written.
	 */
	public static boolean saveBitmap2file(Bitmap bmp, String filename) {
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(new File(getDir(), filename));
			return bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Downloads the image at url into filename on a background thread; the call returns at once.
	 */
	public static void saveInternetImage2SD(final String url, final String filename) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(new File(getDir(), filename));
					try {
						byte[] buffer = new byte[4096];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						out.close();
						in.close();
					}
				} catch (IOException e) {
					Log.e("NetImgUtil", "save " + url + " failed", e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}
}
