package com.garteno.sdgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshBase;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.HomeActivity;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.sdgb.view.dialog.NoTitleDialog;
import com.garteno.shenghuo.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * Shared set-up of the app's tests: the backend replacement runs on the loopback port that the
 * build reserved (the system property server.url, which AppInfo.URL.server_url reads), and the
 * helpers wait for the app's requests to come back on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** Seeded account of the server replacement (user id 1). */
	public static final String SEED_PHONE = "13800000000", SEED_PASSWORD = "123456";

	protected static final BackendServer SERVER = startServer();

	private static BackendServer startServer() {
		try {
			int port = new URL(System.getProperty("server.url")).getPort();
			return BackendServer.start(port);
		} catch (Exception e) {
			throw new IllegalStateException("server.url must name a free loopback port", e);
		}
	}

	/** Screens of this test by how far their life has come: created, started, resumed. */
	private static final Map<Activity, Integer> screens = new LinkedHashMap<Activity, Integer>();

	@Before
	public void resetAppState() {
		screens.clear();
		AppInfo.LOGIN_INFO = null;
		AppInfo.personInfoBean = null;
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) { screens.put(a, 1); }
			public void onActivityStarted(Activity a) { screens.put(a, 2); }
			public void onActivityResumed(Activity a) { screens.put(a, 3); }
			public void onActivityPaused(Activity a) { screens.put(a, 2); }
			public void onActivityStopped(Activity a) { screens.put(a, 1); }
			public void onActivitySaveInstanceState(Activity a, Bundle b) { }
			public void onActivityDestroyed(Activity a) { screens.remove(a); }
		});
	}

	/** Ends the screens a test left open, so that their timers and subscriptions stop with the test. */
	@After
	public void closeScreens() {
		List<Activity> open = new ArrayList<Activity>(screens.keySet());
		Collections.reverse(open);
		for (Activity activity : open) {
			close(activity);
		}
	}

	/** Ends a screen as leaving it does: paused, stopped and destroyed as far as its life has come. */
	protected static void close(Activity activity) {
		Instrumentation instrumentation = new Instrumentation();
		Integer state = screens.get(activity);
		if (state != null && state == 3) {
			instrumentation.callActivityOnPause(activity);
		}
		if (state != null && state >= 2) {
			instrumentation.callActivityOnStop(activity);
		}
		if (screens.containsKey(activity)) {
			instrumentation.callActivityOnDestroy(activity);
		}
	}

	@After
	public void resetStandIns() throws Exception {
		// screens a test left open must not receive the next test's events
		Field inner = com.android.pc.ioc.event.EventBus.class.getDeclaredField("bus");
		inner.setAccessible(true);
		de.greenrobot.event.EventBus bus = (de.greenrobot.event.EventBus) inner.get(com.android.pc.ioc.event.EventBus.getDefault());
		Field subscribers = de.greenrobot.event.EventBus.class.getDeclaredField("typesBySubscriber");
		subscribers.setAccessible(true);
		for (Object subscriber : new ArrayList<Object>(((Map<?, ?>) subscribers.get(bus)).keySet())) {
			bus.unregister(subscriber);
		}
		cn.smssdk.SMSSDK.unregisterAllEventHandler();
		payment.TestPayments.answer(payment.PaymentService.Result.UNPAID);
		SERVER.clearAnswers();
	}

	/** Runs the main looper until cond holds (requests answer on background threads); a view not yet seen is waited for too. */
	protected static void waitUntil(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			String why = "";
			try {
				if (cond.getAsBoolean()) {
					return;
				}
			} catch (AssertionError e) {
				why = ": " + e.getMessage();
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + why);
			}
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Lets delayed main-thread work (timers of the screens) run. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (view == null) {
			fail("no view " + id);
		}
		tap(view);
	}

	protected static void type(Activity activity, int id, String text) {
		View field = activity.findViewById(id);
		seen(field);
		((EditText) field).setText(text);
	}

	private static String name(View v) {
		return v == null ? "nothing" : v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
	}

	/** The window (or the row no window holds) of a view, laid out: the looper runs; a row is measured at the screen's width. */
	private static View laidOut(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		View root = view.getRootView();
		if (!root.isAttachedToWindow() && (root.isLayoutRequested() || root.getWidth() == 0)) {
			int w = root.getWidth() > 0 ? root.getWidth() : 720;
			ViewGroup.LayoutParams lp = root.getLayoutParams();
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(lp != null && lp.height > 0 ? lp.height : 0, lp != null && lp.height > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED));
			root.layout(0, 0, w, root.getMeasuredHeight());
		}
		return root;
	}

	/**
	 * Fails unless a person sees the view: it and its parents shown, with room, at least half of it (as far as the window
	 * is large) inside its window or its row; a view in a scrolling parent is first scrolled into view. The part seen,
	 * in the window's coordinates.
	 */
	protected static Rect seen(View view) {
		assertNotNull("no view", view);
		laidOut(view);
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		laidOut(view);
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getVisibility() != View.VISIBLE) {
				fail(name(view) + " is not shown (" + name(v) + ")");
			}
		}
		Rect r = new Rect();
		View root = view.getRootView();
		if (view.getWidth() <= 0 || view.getHeight() <= 0 || !view.getGlobalVisibleRect(r) || !r.intersect(0, 0, root.getWidth(), root.getHeight())
				|| r.width() * 2 < Math.min(view.getWidth(), root.getWidth()) || r.height() * 2 < Math.min(view.getHeight(), root.getHeight())) {
			fail(name(view) + " has no room in its window: " + view.getWidth() + "x" + view.getHeight() + ", seen " + r);
		}
		return r;
	}

	/** The view that takes a touch at x,y of v, as dispatchTouchEvent picks it: the top child under the point, else v if clickable. */
	private static View taker(View v, float x, float y) {
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View c = g.getChildAt(i);
				float cx = x + g.getScrollX() - c.getLeft() - c.getTranslationX(), cy = y + g.getScrollY() - c.getTop() - c.getTranslationY();
				View t = c.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0 && cx < c.getWidth() && cy < c.getHeight() ? taker(c, cx, cy) : null;
				if (t != null) {
					return t;
				}
			}
		}
		return v.isClickable() || v.isLongClickable() ? v : null;
	}

	protected static String lastToast() {
		CharSequence t = ShadowToast.getTextOfLatestToast();
		return t == null ? null : t.toString();
	}

	/** Text of the latest toast, also when ZZToast.myToast shows it in its own view. */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		View v = t == null ? null : t.getView();
		if (v != null && v.findViewById(R.id.tv_toast) != null) {
			return text(v, R.id.tv_toast);
		}
		return lastToast();
	}

	protected static void waitForToast(final String text) {
		waitUntil("toast " + text, () -> text.equals(toast()));
	}

	protected static String text(View root, int id) {
		View v = root.findViewById(id);
		assertNotNull("no view " + id, v);
		return text(v);
	}

	/** The text of a view a person sees. */
	protected static String text(View v) {
		seen(v);
		return ((TextView) v).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** A tap in the middle of the part of the view seen: the view must be the one that takes it; then the main looper runs. */
	protected static void tap(View view) {
		Rect r = seen(view);
		View t = taker(view.getRootView(), r.exactCenterX(), r.exactCenterY());
		if (t != view) {
			fail(name(view) + " does not take its tap, " + name(t) + " does");
		}
		view.performClick();
		idleFor(0);
	}

	protected static void tap(View root, int id) {
		tap(root.findViewById(id));
	}

	/** A tap in the middle of a label seen: the view that takes it there (the label or its parent) is clicked. */
	protected static void tapOn(View label) {
		Rect r = seen(label);
		View t = taker(label.getRootView(), r.exactCenterX(), r.exactCenterY());
		assertNotNull(name(label) + " takes no tap", t);
		t.performClick();
		idleFor(0);
	}

	/** Every tile a grid shows has the height of the first, so no tile runs under the next row or is cut. */
	protected static void tilesOfOneHeight(GridView grid) {
		seen(grid);
		for (int i = 1; i < grid.getChildCount(); i++) {
			assertEquals("tile " + i, grid.getChildAt(0).getHeight(), grid.getChildAt(i).getHeight());
		}
	}

	/**
	 * Sets a screen up as Android starts it (AppTestBase ends it after the test). A screen of a
	 * singleTask launch mode that is open already takes the intent instead, and the screens above it end.
	 */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		try {
			if (app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
				List<Activity> open = new ArrayList<Activity>(screens.keySet());
				for (int i = 0; i < open.size(); i++) {
					if (open.get(i).getClass() == cls) {
						for (int above = open.size() - 1; above > i; above--) {
							close(open.get(above));
						}
						return cls.cast(toFront(open.get(i), intent));
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static HomeActivity openHome() {
		return open(HomeActivity.class, null);
	}

	/** Forgets the screens started so far, so that the next one read is the one started next. */
	protected static void forgetStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// drained
		}
	}

	/** The screen started next (all screens start through one queue); it must be of the class given. */
	protected static Intent started(Class<?> cls) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen started, expected " + cls.getSimpleName(), i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Opens the screen started next, as Android would. */
	protected static <T extends Activity> T openNext(Class<T> cls) {
		return open(cls, started(cls));
	}

	/** Clicks a view and opens the screen the click starts, as Android would. */
	protected static <T extends Activity> T clickOpen(Activity from, int id, Class<T> cls) {
		forgetStarted();
		click(from, id);
		return openNext(cls);
	}

	/** A list itself, or the list inside a pull-to-refresh view. */
	private static AbsListView listOf(View list) {
		return (AbsListView) (list instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) list).getRefreshableView() : list);
	}

	/** The adapter of a list's data rows (without the pull-to-refresh header). */
	private static Adapter data(View list) {
		Adapter a = listOf(list).getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** How many data rows a list has. */
	protected static int count(View list) {
		return data(list).getCount();
	}

	/** Data row index as the list's adapter makes it. */
	protected static View row(View list, int index) {
		return data(list).getView(index, null, listOf(list));
	}

	/** Taps data row index: the list position counts the pull-to-refresh header. */
	protected static void tapRow(View list, int index) {
		AbsListView lv = listOf(list);
		int p = index + (lv.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) lv.getAdapter()).getHeadersCount() : 0);
		lv.performItemClick(tappedRow(lv, row(lv, index)), p, p);
		idleFor(0);
	}

	/** A row of a list a person sees, that leaves its tap to the list (no view in it takes a tap in its middle). */
	protected static View tappedRow(View list, View row) {
		seen(list);
		Rect r = seen(row);
		View t = taker(row, r.exactCenterX(), r.exactCenterY());
		if (t != null) {
			fail("the row does not take its tap, " + name(t) + " does");
		}
		return row;
	}

	/** Drags a pull-to-refresh view past its threshold and lets go: up at its end (next page) or down at its top (reload). */
	protected static void pull(PullToRefreshBase<?> ptr, boolean up) {
		View inner = ptr.getRefreshableView();
		if (inner instanceof ScrollView) {
			inner.scrollTo(0, up ? 1 << 20 : 0);
			idleFor(10);
		} else {
			// a tall layout shows the whole list, so both its ends are in view
			inner.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
			inner.layout(0, 0, 720, 10000);
		}
		int from = up ? 2000 : 0;
		long t = SystemClock.uptimeMillis();
		ptr.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		ptr.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		ptr.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 2000 - from, 0));
		ptr.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 2000 - from, 0));
	}

	/** Pulls a list down to reload it: at once, before the answer, the list counts none of the rows it dropped. */
	protected static void pullDownToReload(PullToRefreshBase<?> ptr) {
		pull(ptr, false);
		AbsListView list = listOf(ptr);
		assertEquals("rows the list counts before the answer",
				list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount() : 0, list.getCount());
	}

	/** Opens a home tab whose list request fails, and goes back to the first tab before the answer: the loading ends. */
	protected static void leaveTabBeforeAFailedAnswer(HomeActivity home, int tab, String endpoint) {
		SERVER.setAnswer(endpoint, null);
		Dialog loading;
		synchronized (SERVER) { // the server answers nothing while the test holds it
			click(home, tab);
			loading = ShadowDialog.getLatestDialog();
			click(home, R.id.tv_tab_index);
		}
		waitUntil("answer", () -> !loading.isShowing());
	}

	/** The latest dialog, a NoTitleDialog, as its layout. */
	protected static View noTitleDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		return ((NoTitleDialog) d).getView();
	}

	/** A screen that the screens above it covered comes back to the front with a new intent. */
	private static Activity toFront(Activity activity, Intent intent) {
		Instrumentation instrumentation = new Instrumentation();
		if (screens.get(activity) == 3) {
			instrumentation.callActivityOnPause(activity);
		}
		if (screens.get(activity) == 2) {
			instrumentation.callActivityOnStop(activity);
		}
		instrumentation.callActivityOnNewIntent(activity, intent);
		instrumentation.callActivityOnRestart(activity);
		instrumentation.callActivityOnStart(activity);
		instrumentation.callActivityOnResume(activity);
		idleFor(0);
		return activity;
	}

	/** Logs in through the app's own log-in screen, as a person does. */
	protected static void logIn(String account, String password) {
		logIn(open(LoginActivity.class, null), account, password);
	}

	/** Logs in on the log-in screen that a job started and follows it to the home screen it starts. */
	protected static HomeActivity logInFromJob(String account) {
		logIn(openNext(LoginActivity.class), account, "123456");
		return openNext(HomeActivity.class);
	}

	private static void logIn(LoginActivity login, String account, String password) {
		type(login, R.id.et_account, account);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		waitUntil("log-in", () -> login.isFinishing() && AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("id") != null);
	}

	private static int users;

	/** A new account made straight on the server (test set-up, not a job): its phone, password 123456. */
	protected static String newUser() {
		String phone = "137" + String.format("%08d", ++users); // the server is new in each test run
		if (!"0".equals(call("register", "account", phone, "password", "123456", "type", "1", "clientid", "test").get("code").getAsString())) {
			fail("could not register " + phone);
		}
		return phone;
	}

	/** Logs in a new account through the log-in screen and returns its phone. */
	protected static String logInNewUser() {
		String phone = newUser();
		logIn(phone, "123456");
		return phone;
	}

	/** A new account with one delivery address in each area given (the first is its default), logged in on the log-in screen; its user id. */
	protected static String logInNewUserWithAddresses(String... areas) {
		String phone = newUser();
		String id = userId(phone);
		for (int i = 1; i <= areas.length; i++) {
			call("addUsersPosition", "userid", id, "receivedname", "收货人" + i, "phone", phone, "pcnum", "20000" + i,
					"area", areas[i - 1], "address", "测试路 " + i + " 号");
		}
		call("setUsersPosition", "userid", id, "mailid", call("getUsersPosition", "userid", id).getAsJsonArray("positionList").get(0).getAsJsonObject().get("id").getAsString());
		logIn(phone, "123456");
		return id;
	}

	protected static void logInSeedUser() {
		logIn(SEED_PHONE, SEED_PASSWORD);
	}

	/** The phone of a user's first delivery address. */
	protected static String phoneOf(String userid) {
		return call("getUsersPosition", "userid", userid).getAsJsonArray("positionList").get(0).getAsJsonObject().get("phone").getAsString();
	}

	/** The id of the user logged in. */
	protected static String myId() {
		return AppInfo.LOGIN_INFO.get("id");
	}

	/** The server's id of a phone account (password 123456). */
	protected static String userId(String phone) {
		return call("login", "account", phone, "password", "123456", "type", "1").get("id").getAsString();
	}

	protected static int credits(String userid) {
		return call("getCreditListByUserId", "userid", userid, "page", "1").get("credits").getAsInt();
	}

	/** A form POST straight to mobile/<endpoint>.do of the server replacement (test set-up and checks, not a job). */
	protected static JsonObject call(String endpoint, String... keyValues) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < keyValues.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			return send(endpoint, "application/x-www-form-urlencoded", form.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A POST of the body given to mobile/<endpoint>.do; its JSON answer. */
	protected static JsonObject send(String endpoint, String type, byte[] body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(AppInfo.URL.server_url + "mobile/" + endpoint + ".do").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		c.getOutputStream().write(body);
		return JsonParser.parseString(new String(readAll(c.getInputStream()), "UTF-8")).getAsJsonObject();
	}

	protected static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
