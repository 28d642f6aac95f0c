package com.garteno.sdgb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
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
	private final Map<Activity, Integer> screens = new LinkedHashMap<Activity, Integer>();

	@Before
	public void resetAppState() {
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
		Instrumentation instrumentation = new Instrumentation();
		for (Activity activity : open) {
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
	}

	/** Runs the main looper until cond holds (requests answer on background threads). */
	protected static void waitUntil(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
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
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String lastToast() {
		CharSequence t = ShadowToast.getTextOfLatestToast();
		return t == null ? null : t.toString();
	}

	/** Logs in through the app's own log-in screen, as a person does. */
	protected static void logIn(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, com.garteno.shenghuo.R.id.et_account, account);
		type(login, com.garteno.shenghuo.R.id.et_password, password);
		click(login, com.garteno.shenghuo.R.id.btn_login);
		waitUntil("log-in", () -> login.isFinishing() && AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("id") != null);
	}

	private static int users;

	/** A new account made straight on the server (test set-up, not a job): its phone, password 123456. */
	protected static String newUser() {
		String phone = "137" + String.format("%08d", System.nanoTime() % 100000000L + users++);
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(AppInfo.URL.server_url + "mobile/register.do").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(("account=" + phone + "&password=123456&type=1&clientid=test").getBytes("UTF-8"));
			if (c.getResponseCode() != 200 || !new String(readAll(c.getInputStream()), "UTF-8").contains("\"code\":\"0\"")) {
				fail("could not register " + phone);
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return phone;
	}

	private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	/** Logs in a new account through the log-in screen and returns its phone. */
	protected static String logInNewUser() {
		String phone = newUser();
		logIn(phone, "123456");
		return phone;
	}

	protected static void logInSeedUser() {
		logIn(SEED_PHONE, SEED_PASSWORD);
	}
}
