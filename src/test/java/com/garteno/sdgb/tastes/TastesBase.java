package com.garteno.sdgb.tastes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garteno.sdgb.AppTestBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.HomeActivity;
import com.garteno.sdgb.view.dialog.NoTitleDialog;
import com.garteno.shenghuo.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Helpers of the tastes / offers / credit-mall tests (no tests here). */
abstract class TastesBase extends AppTestBase {

	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Screens stay subscribed to the app-wide event bus until destroyed: close them all. */
	@After
	public void destroyScreens() {
		for (ActivityController<?> c : opened) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished and torn down
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** Tears a screen down as Android does after it finished. */
	protected void close(Activity a) {
		for (ActivityController<?> c : opened) {
			if (c.get() == a) {
				c.pause().stop().destroy();
				opened.remove(c);
				return;
			}
		}
	}

	protected HomeActivity home() {
		return open(HomeActivity.class, null);
	}

	/** Clicks and opens the screen that the click started, as Android would. */
	protected <T extends Activity> T clickOpen(Activity from, int id, Class<T> cls) {
		click(from, id);
		return open(cls, started(from, cls));
	}

	protected static Intent started(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	protected static void forgetStarted(Activity a) {
		while (shadowOf(a).getNextStartedActivity() != null) {
			// drop intents started by earlier steps
		}
	}

	protected static int rows(PullToRefreshListView list) {
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	/** A row's view as its adapter makes it (index counts data rows, not the header). */
	protected static View row(PullToRefreshListView list, int index) {
		ListView lv = list.getRefreshableView();
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(index, null, lv);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps a data row: the list position counts the pull-to-refresh header. */
	protected static void tapRow(PullToRefreshListView list, int index) {
		ListView lv = list.getRefreshableView();
		lv.performItemClick(null, index + lv.getHeaderViewsCount(), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the list up from its end past the threshold and lets go. */
	protected static void pullUp(PullToRefreshListView list) {
		drag(list, 900, 100);
	}

	/** Drags the list down from its top past the threshold and lets go. */
	protected static void pullDown(PullToRefreshListView list) {
		drag(list, 100, 900);
	}

	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, toY, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latest dialog, a NoTitleDialog, as its layout. */
	protected static View noTitleDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		return ((NoTitleDialog) d).getView();
	}

	protected static void tap(View root, int id) {
		root.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- set-up straight on the server (not jobs) ----

	protected static JsonObject call(String endpoint, String... keyValues) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < keyValues.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(AppInfo.URL.server_url + "mobile/" + endpoint + ".do").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(form.toString().getBytes("UTF-8"));
			try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
				return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new account with the given delivery addresses (the first is its default); logged in through the app. Returns its user id. */
	protected static String logInNewUserWithAddresses(String... areas) {
		String phone = newUser();
		String id = call("login", "account", phone, "password", "123456", "type", "1").get("id").getAsString();
		for (String area : areas) {
			call("addUsersPosition", "userid", id, "receivedname", "收货人" + area.length(), "phone", phone,
					"pcnum", "100000", "area", area, "address", area + "路 1 号");
		}
		logIn(phone, "123456");
		return id;
	}

	protected static int credits(String userid) {
		return call("getCreditListByUserId", "userid", userid, "page", "1").get("credits").getAsInt();
	}

}
