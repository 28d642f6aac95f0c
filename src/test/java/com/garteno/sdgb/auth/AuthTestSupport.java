package com.garteno.sdgb.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.garteno.sdgb.AppTestBase;
import com.garteno.sdgb.verndor.AppInfo;
import com.google.gson.JsonElement;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;

/** Helpers of the auth tests: screens opened as their callers open them, and direct server calls. */
public abstract class AuthTestSupport extends AppTestBase {

	private static int made;

	protected static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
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
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		idleFor(0);
	}

	protected static String newPhone() {
		return "136" + String.format("%08d", ++made);
	}

	protected static String newEmail() {
		return "u" + (++made) + "@example.com";
	}

	/** A new e-mail account made straight on the server (test set-up), password 123456. */
	protected static String newEmailUser() {
		String email = newEmail();
		assertEquals("0", call("register", "account", email, "password", "123456", "type", "2", "validate_code", emailCode(email))
				.get("code").getAsString());
		return email;
	}

	/** A code the server sends to that e-mail address (test set-up): its requests to register, reset or change to it carry it. */
	protected static String emailCode(String email) {
		return call("getPhoneValiCode", "account", email, "type", "2").get("validate_code").getAsString();
	}

	/** Whether the server accepts this account and password now. */
	protected static boolean serverAccepts(String account, String password) {
		return "0".equals(call("login", "account", account, "password", password, "type",
				account.contains("@") ? "2" : "1").get("code").getAsString());
	}

	/** A field of the server's record of a user, as getUserDetail.do answers it (null if it has none). */
	protected static String userDetail(String userid, String field) {
		JsonElement e = call("getUserDetail", "userid", userid).get(field);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	protected static byte[] fetch(String path) {
		try {
			return readAll(new URL(AppInfo.URL.server_url + path).openStream());
		} catch (java.io.IOException e) {
			fail("server has no " + path);
			return null;
		}
	}
}
