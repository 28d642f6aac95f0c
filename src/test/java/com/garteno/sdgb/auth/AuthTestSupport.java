package com.garteno.sdgb.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.android.pc.ioc.event.EventBus;
import com.garteno.sdgb.AppTestBase;
import com.garteno.sdgb.verndor.AppInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Helpers of the auth tests: screens opened as their callers open them, and direct server calls. */
public abstract class AuthTestSupport extends AppTestBase {

	private final List<Activity> opened = new ArrayList<Activity>();
	private static int made;

	/** Screens of one test stay subscribed to the shared event bus otherwise (some never unregister). */
	@After
	public void unsubscribeScreens() {
		for (Activity a : opened) {
			EventBus.getDefault().unregister(a);
		}
	}

	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		opened.add(a);
		return a;
	}

	protected <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Forgets the screens started so far, so that the next one read is the one started next. */
	protected static void forgetStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** The screen started last; it must be of the class given. */
	protected static Intent started(Class<?> cls) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen started, expected " + cls.getSimpleName(), i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Clicks a view and opens the screen the click starts, as Android would. */
	protected <T extends Activity> T clickOpen(Activity from, int id, Class<T> cls) {
		forgetStarted();
		click(from, id);
		return open(cls, started(cls));
	}

	protected static void waitForToast(final String text) {
		waitUntil("toast " + text, () -> text.equals(lastToast()));
	}

	protected static void waitForStart(final Class<?> cls) {
		waitUntil("start of " + cls.getSimpleName(), () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return i != null && cls.getName().equals(i.getComponent().getClassName());
		});
	}

	/** Waits for the app's message dialog with that text and presses its positive button. */
	protected static void confirmDialog(final String message) {
		waitUntil("dialog " + message, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(0);
	}

	protected static String newPhone() {
		return "136" + String.format("%08d", (System.nanoTime() / 1000 + made++) % 100000000L);
	}

	protected static String newEmail() {
		return "u" + System.nanoTime() + (made++) + "@example.com";
	}

	/** A new e-mail account made straight on the server (test set-up), password 123456. */
	protected static String newEmailUser() {
		String email = newEmail();
		assertEquals("0", call("register", "account", email, "password", "123456", "type", "2").get("code"));
		return email;
	}

	/** Whether the server accepts this account and password now. */
	protected static boolean serverAccepts(String account, String password) {
		return "0".equals(call("login", "account", account, "password", password, "type",
				account.contains("@") ? "2" : "1").get("code"));
	}

	/** The server's record of a user, as getUserDetail.do answers it. */
	protected static Map<String, Object> userDetail(String userid) {
		return call("getUserDetail", "userid", userid);
	}

	/** A form POST to mobile/<endpoint>.do of the server replacement. */
	protected static Map<String, Object> call(String endpoint, String... kv) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(AppInfo.URL.server_url + "mobile/" + endpoint + ".do").openConnection();
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return new Gson().fromJson(new String(read(c.getInputStream()), "UTF-8"), new TypeToken<Map<String, Object>>() {
			}.getType());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static byte[] fetch(String path) {
		try {
			return read(new URL(AppInfo.URL.server_url + path).openStream());
		} catch (java.io.IOException e) {
			fail("server has no " + path);
			return null;
		}
	}

	protected static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
