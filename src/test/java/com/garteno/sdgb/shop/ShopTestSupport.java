package com.garteno.sdgb.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garteno.sdgb.AppTestBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshBase;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the shop tests (set-up straight on the server, pulls, rows, toasts). */
abstract class ShopTestSupport extends AppTestBase {

	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/** Opens a screen with the intent its caller built; it is closed after the test (its event-bus registration goes). */
	<T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		screens.add(c);
		return c.get();
	}

	/** Forgets the screens started so far (the log-in screen starts home, for one). */
	static void forgetStarted() {
		while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// drained
		}
	}

	/** Opens the screen that the given one has just started. */
	<T extends Activity> T openNext(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	@After
	public void closeScreens() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			try {
				screens.get(i).pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished
			}
		}
		screens.clear();
	}

	/** Posts a form to the server replacement (test set-up and reading its state). */
	static JsonObject post(String endpoint, String... keyValues) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < keyValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(AppInfo.URL.server_url + "mobile/" + endpoint + ".do").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(body.toString().getBytes("UTF-8"));
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			return new Gson().fromJson(new String(out.toByteArray(), "UTF-8"), JsonObject.class);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String userId(String phone) {
		return post("login", "account", phone, "password", "123456", "type", "1").get("id").getAsString();
	}

	/** A new account with the given number of addresses (the first is its default), logged in on the log-in screen. */
	static String logInNewUserWithAddresses(int addresses) {
		String phone = newUser();
		String id = userId(phone);
		for (int i = 1; i <= addresses; i++) {
			post("addUsersPosition", "userid", id, "receivedname", "收货人" + i, "phone", phone, "pcnum", "20000" + i,
					"area", "上海市 上海市 徐汇区", "address", "测试路 " + i + " 号");
		}
		logIn(phone, "123456");
		return id;
	}

	static void addToCart(String userid, String shopid, int num) {
		post("addShopcart", "userid", userid, "shopid", shopid, "num", String.valueOf(num));
	}

	static int cartSize(String userid) {
		return post("getShopcartByUserId", "userid", userid).getAsJsonArray("shopcarts").size();
	}

	static int credits(String userid) {
		return post("getCreditListByUserId", "userid", userid, "page", "1").get("credits").getAsInt();
	}

	/** Text of the latest toast, also when ZZToast shows it with its own view. */
	static String toast() {
		String t = lastToast();
		if (t != null && t.length() > 0) {
			return t;
		}
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null || toast.getView() == null) {
			return t;
		}
		TextView tv = toast.getView().findViewById(R.id.tv_toast);
		return tv != null ? tv.getText().toString() : findText(toast.getView());
	}

	private static String findText(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String s = findText(((ViewGroup) view).getChildAt(i));
				if (s != null) {
					return s;
				}
			}
		}
		return null;
	}

	/** Drags the pull-to-refresh view up at its end, as a finger does, past the load threshold. */
	static void pullUp(PullToRefreshBase<?> ptr) {
		View inner = ptr.getRefreshableView();
		if (inner instanceof ScrollView) {
			inner.scrollTo(0, 1 << 20);
			idleFor(10);
		} else if (inner instanceof AbsListView) {
			// a tall layout shows the whole list, so its end is in view
			rows((AbsListView) inner, View.NO_ID);
		}
		long t = android.os.SystemClock.uptimeMillis();
		ptr.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 2000, 0));
		ptr.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		ptr.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 0, 0));
		ptr.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 0, 0));
	}

	/** The laid-out rows of a list that hold a view with the given id (skips pull headers). */
	static List<View> rows(AbsListView list, int id) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<View> l = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(id) != null) {
				l.add(list.getChildAt(i));
			}
		}
		return l;
	}

	static String text(View root, int id) {
		View v = root.findViewById(id);
		if (v == null) {
			fail("no view " + id);
		}
		return ((TextView) v).getText().toString();
	}
}
