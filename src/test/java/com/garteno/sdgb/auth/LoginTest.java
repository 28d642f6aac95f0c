/*
 * Tests the log-in paths against the test server SERVER: automatic log-in from the saved LOGINUSER
 * preferences when LogoActivity starts, typed log-in on LoginActivity with its field checks and
 * server refusals, and QQ or Sina Weibo log-in whose user is taken from sharesdk system
 * properties. Each case sets up state (saved preferences, a one-off server answer, system
 * properties), triggers a screen, waits for HomeActivity or a toast, and then checks
 * AppInfo.LOGIN_INFO, the preferences and whether the screen finished. SERVER.answerNext affects
 * only the next request of that name, so error pages and empty answers are queued right before the
 * tap they are meant for.
 */
package com.garteno.sdgb.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.HomeActivity;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.sdgb.view.activity.LogoActivity;
import com.garteno.shenghuo.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 10 (log in) and issue 3/7 through the log-in screen: J2, J3, J4. */
public class LoginTest extends AuthTestSupport {

	/**
	 * Writes here use commit, which is synchronous, so the saved values are on disk before the
	 * next screen opens.
	 */
	private static SharedPreferences loginPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
	}

	@Test
	public void j2_autoLoginAtStartWithSavedAccount() {
		// A fresh user per test keeps the cases apart; id is the value LOGIN_INFO must hold after
		// the automatic log-in.
		String phone = newUser();
		String id = userId(phone);
		// Type "1" goes with a phone account, the same type LOGIN_INFO shows after a typed phone
		// log-in in j3; autoLogin true asks the start screen to log in with this account.
		loginPrefs().edit().putString("USERACCOUNT", phone).putString("PASSWORD", "123456").putString("type", "1")
				.putBoolean("autoLogin", true).commit();
		// Called before each start so that a HomeActivity start recorded earlier cannot satisfy
		// waitForStart.
		forgetStarted();
		open(LogoActivity.class);
		waitForStart(HomeActivity.class);
		assertEquals(id, AppInfo.LOGIN_INFO.get("id"));
		assertNotNull(AppInfo.LOGIN_INFO.get("sid"));

		// a saved password the server no longer takes: home all the same, not logged in
		AppInfo.LOGIN_INFO = null;
		loginPrefs().edit().putString("PASSWORD", "wrong99").commit();
		forgetStarted();
		open(LogoActivity.class);
		waitForStart(HomeActivity.class);
		// LOGIN_INFO was cleared just above, so null proves the refused password set up no
		// session.
		assertNull(AppInfo.LOGIN_INFO);

		// an empty answer: home all the same, not logged in
		loginPrefs().edit().putString("PASSWORD", "123456").commit();
		// The password is put back to the right one first, so the empty body is the only reason
		// this log-in can fail; LOGIN_INFO is still null from the case before.
		SERVER.answerNext("login", "");
		forgetStarted();
		open(LogoActivity.class);
		waitForStart(HomeActivity.class);
		assertNull(AppInfo.LOGIN_INFO);
	}

	@Test
	public void j3_logInWithPhoneOrEmailRemembersAccount() {
		String phone = newUser();
		String id = userId(phone);
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_account, phone);
		type(login, R.id.et_password, "123456");
		// Ticks remember, so REMEMBER is saved as "1" and the next log-in screen is filled in
		// again.
		click(login, R.id.tv_remember_account);
		forgetStarted();
		click(login, R.id.btn_login);
		waitForStart(HomeActivity.class);
		assertEquals("登录成功", lastToast());
		assertEquals(id, AppInfo.LOGIN_INFO.get("id"));
		assertEquals(phone, AppInfo.LOGIN_INFO.get("username"));
		assertEquals("1", AppInfo.LOGIN_INFO.get("type"));
		assertNotNull(AppInfo.LOGIN_INFO.get("sid"));
		// A successful log-in also finishes the log-in screen.
		assertTrue(login.isFinishing());
		assertEquals("1", loginPrefs().getString("REMEMBER", null));
		assertTrue(loginPrefs().getBoolean("autoLogin", false));
		// A new log-in screen must show the remembered account and password, with iv_checked
		// visible as the ticked remember mark.
		LoginActivity again = open(LoginActivity.class);
		assertEquals(phone, text(again, R.id.et_account));
		assertEquals("123456", text(again, R.id.et_password));
		assertEquals(View.VISIBLE, again.findViewById(R.id.iv_checked).getVisibility());

		// an e-mail account (type 2), "remember" unticked: the next log-in screen starts empty
		String email = newEmailUser();
		AppInfo.LOGIN_INFO = null;
		// Only the account is typed: the password field still holds 123456 from the remembered
		// prefill, which is also the e-mail user's password.
		type(again, R.id.et_account, email);
		// Remember was ticked by the first log-in, so this tap unticks it and REMEMBER becomes
		// "0".
		click(again, R.id.check_area);
		forgetStarted();
		click(again, R.id.btn_login);
		waitForStart(HomeActivity.class);
		assertEquals("2", AppInfo.LOGIN_INFO.get("type"));
		// The expected id comes from logging the e-mail account in on the server directly with
		// type "2".
		assertEquals(call("login", "account", email, "password", "123456", "type", "2").get("id").getAsString(), AppInfo.LOGIN_INFO.get("id"));
		assertEquals("0", loginPrefs().getString("REMEMBER", null));
		assertEquals("", text(open(LoginActivity.class), R.id.et_account));
	}

	@Test
	public void j3_logInChecksFieldsAndShowsServerRefusal() {
		LoginActivity login = open(LoginActivity.class);
		forgetStarted();
		// With nothing typed the account is reported missing first; the password is checked only
		// once an account is there.
		click(login, R.id.btn_login);
		assertEquals("请输入您的账号", lastToast());
		type(login, R.id.et_account, SEED_PHONE);
		click(login, R.id.btn_login);
		assertEquals("请输入您的密码", lastToast());
		type(login, R.id.et_password, "wrong99");
		click(login, R.id.btn_login);
		waitForToast("账号或密码错误");
		assertNull(AppInfo.LOGIN_INFO);
		assertFalse(login.isFinishing());
		// Null shows that no screen was started after the refused log-in.
		assertNull(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		// an error page for an answer: told as a failed request, and the wait dialog goes
		type(login, R.id.et_password, SEED_PASSWORD);
		// An HTML error page in place of an answer is reported with the same 连接超时 toast as a
		// failed request, and the progress dialog must be dismissed.
		SERVER.answerNext("login", "<html>502 Bad Gateway</html>");
		click(login, R.id.btn_login);
		waitForToast("连接超时");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(AppInfo.LOGIN_INFO);
		assertFalse(login.isFinishing());
	}

	@Test
	public void j4_logInWithQqOrSinaWeibo() {
		// nanoTime suffixes give third-party user ids that differ between runs, so each log-in
		// makes a new account.
		String qqUser = "qz" + System.nanoTime(), sinaUser = "wb" + System.nanoTime();
		// The properties are cleared in finally so no third-party user is left behind for other
		// tests.
		try {
			System.setProperty("sharesdk.user.name", "小橘");
			System.setProperty("sharesdk.user.id", qqUser);
			LoginActivity login = open(LoginActivity.class);
			forgetStarted();
			click(login, R.id.iv_qq_login);
			waitForStart(HomeActivity.class);
			// the server's own id replaces the QQ user id, and its session is kept
			assertEquals(call("authLogin", "authCode", qqUser, "username", "小橘", "type", "0").get("id").getAsString(),
					AppInfo.LOGIN_INFO.get("id"));
			assertEquals("小橘", AppInfo.LOGIN_INFO.get("username"));
			// QQ log-in leaves type "3" in LOGIN_INFO, although authLogin is called with type "0"
			// for QQ and "1" for Sina below.
			assertEquals("3", AppInfo.LOGIN_INFO.get("type"));
			assertNotNull(AppInfo.LOGIN_INFO.get("sid"));

			// Cleared between the two log-ins so the id checked next comes from the Sina log-in
			// alone.
			AppInfo.LOGIN_INFO = null;
			System.setProperty("sharesdk.user.id", sinaUser);
			login = open(LoginActivity.class);
			forgetStarted();
			click(login, R.id.iv_sina_login);
			waitForStart(HomeActivity.class);
			// authLogin with the same authCode returns the account the Sina log-in just made, so
			// its id is the expected one.
			assertEquals(call("authLogin", "authCode", sinaUser, "username", "小橘", "type", "1").get("id").getAsString(),
					AppInfo.LOGIN_INFO.get("id"));

			// an error page for an answer: told as a failed request, and the wait dialog goes
			SERVER.answerNext("authLogin", "<html>502 Bad Gateway</html>");
			// No forgetStarted here: this case checks the toast, the dismissed dialog and that the
			// screen stays open.
			login = open(LoginActivity.class);
			click(login, R.id.iv_qq_login);
			waitForToast("连接超时");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(login.isFinishing());
		} finally {
			System.clearProperty("sharesdk.user.id");
			System.clearProperty("sharesdk.user.name");
		}
	}
}
