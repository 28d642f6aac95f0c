package com.garteno.sdgb.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garteno.sdgb.AppTestBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshBase;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.HomeActivity;
import com.garteno.shenghuo.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the social tests: server look-ups, lists, pulls, toasts and the image picker. */
public abstract class SocialTestSupport extends AppTestBase {

	/** A form POST straight to the server replacement (test set-up and checks, not a job). */
	static JsonObject api(String path, String... kv) {
		StringBuilder form = new StringBuilder();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			return send(path, "application/x-www-form-urlencoded", form.toString().getBytes("UTF-8"));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A multipart POST with one small image under fileField (test set-up). */
	static JsonObject apiWithImage(String path, String fileField, String... kv) {
		try {
			String b = "----socialtest";
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < kv.length; i += 2) {
				out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n").getBytes("UTF-8"));
			}
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"a.jpg\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
			out.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
			return send(path, "multipart/form-data; boundary=" + b, out.toByteArray());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JsonObject send(String path, String type, byte[] body) throws java.io.IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(AppInfo.URL.server_url + "mobile/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		c.getOutputStream().write(body);
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return JsonParser.parseString(new String(out.toByteArray(), "UTF-8")).getAsJsonObject();
	}

	static String userId() {
		return AppInfo.LOGIN_INFO.get("id");
	}

	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** Sets a screen up as Android starts it; it is destroyed after the test. */
	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		started.add(c);
		return c.setup().get();
	}

	/** Screens left open would go on taking the app's events (timers, pages) in later tests. */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : started) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished or destroyed
			}
		}
		started.clear();
	}

	static HomeActivity openHome() {
		return start(HomeActivity.class, null);
	}

	/** Home screen with the social tab open (its photo page shows first). */
	static HomeActivity openSocial() {
		HomeActivity home = openHome();
		click(home, R.id.tv_tab_social);
		return home;
	}

	/** A view of the social tab's pages (the hidden home tab has views with the same ids). */
	static View social(Activity home, int id) {
		return home.findViewById(R.id.fl_social_content).findViewById(id);
	}

	/** The data rows of a list (without the pull-to-refresh header), as views. */
	static List<View> rows(AbsListView list) {
		Adapter a = list.getAdapter();
		int skip = 0;
		if (a instanceof HeaderViewListAdapter) {
			skip = ((HeaderViewListAdapter) a).getHeadersCount();
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < a.getCount(); i++) {
			views.add(list.getAdapter().getView(i + skip, null, list));
		}
		return views;
	}

	static List<String> rowTexts(AbsListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(list)) {
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
		}
		return texts;
	}

	static int count(AbsListView list) {
		return rows(list).size();
	}

	/** Clicks the data row index as a tap on it does (a list's header row is counted in). */
	static void tapRow(AbsListView list, int index) {
		int skip = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount() : 0;
		list.performItemClick(null, index + skip, 0);
	}

	/** Releases a pull past the threshold, as the finger does: down (reload) or up (next page). */
	@SuppressWarnings("unchecked")
	static void pull(PullToRefreshBase<?> view, boolean up) {
		try {
			java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			f.setAccessible(true);
			PullToRefreshBase.OnRefreshListener2<View> l = (PullToRefreshBase.OnRefreshListener2<View>) f.get(view);
			if (up) {
				l.onPullUpToRefresh((PullToRefreshBase<View>) view);
			} else {
				l.onPullDownToRefresh((PullToRefreshBase<View>) view);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Text of the latest toast, also when it shows a custom view (ZZToast.myToast). */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		if (t.getView() != null && t.getView().findViewById(R.id.tv_toast) != null) {
			return ((TextView) t.getView().findViewById(R.id.tv_toast)).getText().toString();
		}
		return lastToast();
	}

	static void waitToast(final String text) {
		waitUntil("toast " + text, () -> text.equals(toast()));
	}

	/** A finger's tap: it reaches the click listener only while the view is clickable. */
	static void tap(View view) {
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static void assertStarted(Activity from, Class<?> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
	}

	/**
	 * Picks a picture the test wrote, as the gallery and the crop screen would answer: taps
	 * iv_add_photo, the dialog's "选择本地图片", then answers the gallery with the file and the crop
	 * with its bitmap.
	 */
	static void pickPhoto(Activity activity, String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		OutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		click(activity, R.id.iv_add_photo);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap picked = BitmapFactory.decodeFile(file.getPath());
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picked));
	}
}
