/*
 * Stand-in for the com.android.pc framework's downloader (com.android.pc.ioc.download.FileLoaderManager):
 * downloads a file in the background with a progress notification. Written from its callers in this code.
 */
package com.android.pc.ioc.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileLoaderManager {

	private static final String CHANNEL = "download";

	/** Downloads url into the app's files dir, showing its progress in a notification. */
	public static void downloadUpdate(final String url, final NotfiEntity entity) {
		final Context context = currentApplication();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				download(context, url, entity);
			}
		}, "FileLoaderManager");
		t.setDaemon(true);
		t.start();
	}

	private static void download(Context context, String url, NotfiEntity entity) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int id = url.hashCode();
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getCacheDir();
		}
		File file = new File(dir, Uri.parse(url).getLastPathSegment());
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int shown = -1;
			int n;
			notify(context, nm, id, entity, 0);
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				if (percent != shown) {
					shown = percent;
					notify(context, nm, id, entity, percent);
				}
			}
			out.close();
			in.close();
			notify(context, nm, id, entity, 100);
		} catch (Exception e) {
			file.delete();
			nm.cancel(id);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void notify(Context context, NotificationManager nm, int id, NotfiEntity entity, int percent) {
		RemoteViews views = new RemoteViews(context.getPackageName(), entity.getLayout_id());
		views.setImageViewResource(entity.getIcon_id(), context.getApplicationInfo().icon);
		views.setProgressBar(entity.getProgress_id(), 100, percent, false);
		views.setTextViewText(entity.getProgress_txt_id(), percent + "%");
		Intent intent;
		if (entity.getClazz() != null && Activity.class.isAssignableFrom(entity.getClazz())) {
			intent = new Intent(context, entity.getClazz());
		} else {
			intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Download", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_download).setContent(views).setOngoing(percent < 100)
				.setAutoCancel(true).setOnlyAlertOnce(true);
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		nm.notify(id, builder.build());
	}

	/** The running Application (the callers pass no Context). */
	private static Context currentApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
