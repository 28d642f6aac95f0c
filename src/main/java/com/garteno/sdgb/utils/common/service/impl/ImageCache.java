package com.garteno.sdgb.utils.common.service.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.garteno.sdgb.utils.common.entity.FailedReason;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Gets images by URL from memory or, failing that, from the network on a background thread. Every
 * step is reported later on the main thread to the listener set at that moment, so a listener set
 * right after get still hears about it.
 */
public class ImageCache {

	private final ImageMemoryCache memoryCache = new ImageMemoryCache();
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageCache");
			t.setDaemon(true);
			return t;
		}
	});
	private Handler handler;
	private ImageMemoryCache.OnImageCallbackListener listener;

	public void setOnImageCallbackListener(ImageMemoryCache.OnImageCallbackListener listener) {
		this.listener = listener;
	}

	public void get(final String imageUrl, final ImageView view) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPreGet(imageUrl, view);
				}
			}
		});
		final Bitmap cached = memoryCache.get(imageUrl);
		if (cached != null) {
			postSuccess(imageUrl, cached, view, true);
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetNotInCache(imageUrl, view);
				}
			}
		});
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				Throwable error = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(imageUrl).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					error = e;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				if (bitmap != null) {
					memoryCache.put(imageUrl, bitmap);
					postSuccess(imageUrl, bitmap, view, false);
				} else {
					final FailedReason reason = new FailedReason(error);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onGetFailed(imageUrl, null, view, reason);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Empties the memory part; images are fetched again on the next get.
	 */
	public void clear() {
		memoryCache.clear();
	}

	private void postSuccess(final String imageUrl, final Bitmap bitmap, final ImageView view,
			final boolean isInCache) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetSuccess(imageUrl, bitmap, view, isInCache);
				}
			}
		});
	}
}
