/*
 * Tests sign-up on RegisterActivity, reached through the log-in screen's rl_right: phone and
 * e-mail sign-up with codes, QQ log-in from that screen, the user agreement page and the form's
 * checks. fill types the account and both passwords, and registeredAndHome taps register, confirms
 * the success dialog, checks that HomeActivity starts and that the account is saved in LOGINUSER.
 * Codes are read from the smssdk.code.<phone> system property or SERVER.lastEmailCode, and
 * serverAccepts tells whether the server now takes an account and password. A further code request
 * on the same screen needs idleFor(60000) first, so the code button takes taps again.
 */
package com.garteno.sdgb.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.webkit.WebView;

import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.HomeActivity;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.sdgb.view.activity.RegisterActivity;
import com.garteno.sdgb.view.activity.UserAgreementActivity;
import com.garteno.shenghuo.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;


/** Issue 10 (register) and issue 7's SMS and sign-in stand-ins through the register screen: J5-J8. */
public class RegisterTest extends AuthTestSupport {

	/**
	 * Opens a new log-in screen and goes from there to sign-up, as a user would.
	 */
	private RegisterActivity openRegister() {
		return clickOpen(open(LoginActivity.class), R.id.rl_right, RegisterActivity.class);
	}

	private static void fill(RegisterActivity reg, String account, String pw, String repw) {
		type(reg, R.id.et_account, account);
		type(reg, R.id.et_password, pw);
		type(reg, R.id.et_repassword, repw);
	}

	/**
	 * forgetStarted first, so the HomeActivity check matches only this sign-up's start.
	 */
	private static void registeredAndHome(RegisterActivity reg, String account) {
		forgetStarted();
		click(reg, R.id.btn_register);
		confirmDialog("恭喜您注册成功");
		started(HomeActivity.class);
		assertEquals(account, RuntimeEnvironment.getApplication().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE)
				.getString("USERACCOUNT", null));
	}

	@Test
	public void j5_registerWithPhoneAndSmsCode() {
		LoginActivity login = open(LoginActivity.class);
		RegisterActivity first = clickOpen(login, R.id.rl_right, RegisterActivity.class);
		click(first, R.id.rl_right); // 登录: back to the log-in screen that opened it
		assertTrue(first.isFinishing());
		// Going back through rl_right finishes the screen without starting another one.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		close(first);
		for (int i = 0; i < 2; i++) { // a sign-up after the detour, then a second: a closed screen answers no more
			// The first round reopens from the same log-in screen, the second from a new one
			// through openRegister.
			RegisterActivity reg = i == 0 ? clickOpen(login, R.id.rl_right, RegisterActivity.class) : openRegister();
			String phone = newPhone();
			fill(reg, phone, "abc123", "abc123");
			click(reg, R.id.btn_send_validate_num);
			waitForToast("验证码已发送");
			type(reg, R.id.et_validate_num, System.getProperty("smssdk.code." + phone));
			registeredAndHome(reg, phone);
			assertTrue(serverAccepts(phone, "abc123"));
			// Each round's screen is closed so a later success dialog can only come from the next
			// round's screen.
			close(reg);
		}
		// Two dialogs besides progress ones, one success dialog per sign-up, none from the screens
		// already closed.
		assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog)).count());
	}

	@Test
	public void j6_registerWithEmailAndEmailCode() {
		RegisterActivity reg = openRegister();
		String email = newEmail();
		fill(reg, email, "abc123", "abc123");
		idleFor(60000);
		click(reg, R.id.btn_send_validate_num);
		waitForToast("验证码已发送");
		type(reg, R.id.et_validate_num, SERVER.lastEmailCode(email));
		registeredAndHome(reg, email);
		assertTrue(serverAccepts(email, "abc123"));
	}

	@Test
	public void j7_thirdPartyLoginFromRegisterScreen() {
		String qqUser = "qq" + System.nanoTime();
		System.setProperty("sharesdk.user.id", qqUser);
		// The QQ picture address points at a file on the test server, which the app is expected to
		// save as the avatar.
		System.setProperty("sharesdk.user.icon", AppInfo.URL.server_url + "upload/img/red_circle.png");
		try {
			RegisterActivity reg = openRegister();
			SERVER.answerNext("authLogin", "<html>502 Bad Gateway</html>"); // an error page: told as a failed request
			click(reg, R.id.iv_qq_login);
			waitForToast("连接超时");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			forgetStarted();
			click(reg, R.id.iv_qq_login);
			waitForStart(HomeActivity.class);
			// authLogin with the same authCode returns the account the QQ log-in made; with no
			// sharesdk.user.name set, the name is tester.
			assertEquals(call("authLogin", "authCode", qqUser, "username", "tester", "type", "0").get("id").getAsString(),
					AppInfo.LOGIN_INFO.get("id"));
			assertEquals("tester", AppInfo.LOGIN_INFO.get("username"));
			// the QQ picture is kept where the avatar address points
			final File avatar = new File(AppInfo.LOGIN_INFO.get("avatar_url").substring("file:///".length()));
			final byte[] icon = fetch("upload/img/red_circle.png");
			// The picture may be saved after HomeActivity starts, so the test waits for the file
			// to exist with the same bytes; a read error counts as not yet.
			waitUntil("QQ picture saved", () -> {
				try {
					return avatar.exists() && java.util.Arrays.equals(icon, Files.readAllBytes(avatar.toPath()));
				} catch (java.io.IOException e) {
					return false;
				}
			});
		} finally {
			System.clearProperty("sharesdk.user.id");
			System.clearProperty("sharesdk.user.icon");
		}
	}

	@Test
	public void j8_readUserAgreement() throws Exception {
		UserAgreementActivity deal = clickOpen(openRegister(), R.id.tv_user_agreement, UserAgreementActivity.class);
		WebView web = (WebView) deal.findViewById(R.id.wv_content);
		// The WebView must load the deal.htm asset, and that asset must yield at least one byte.
		assertEquals("file:///android_asset/deal.htm", shadowOf(web).getLastLoadedUrl());
		assertTrue(deal.getAssets().open("deal.htm").read() >= 0);
		click(deal, R.id.rl_back);
		assertTrue(deal.isFinishing());
	}

	@Test
	public void j5_j6_registerChecksAccountPasswordCodeAndAgreement() {
		RegisterActivity reg = openRegister();
		// With an empty account the code button reports it before anything else.
		click(reg, R.id.btn_send_validate_num);
		assertEquals("请填写您的账号", lastToast());
		// 12345 fails the account format check.
		type(reg, R.id.et_account, "12345");
		click(reg, R.id.btn_send_validate_num);
		assertEquals("账号格式不正确", lastToast());

		// an account that exists already: the server's refusal is shown
		fill(reg, SEED_PHONE, "abc123", "abc123");
		click(reg, R.id.btn_send_validate_num);
		waitForToast("验证码已发送");
		type(reg, R.id.et_validate_num, System.getProperty("smssdk.code." + SEED_PHONE));
		click(reg, R.id.btn_register);
		waitForToast("该账号已注册");
		// The code is cleared so the missing-code check below can be reached.
		type(reg, R.id.et_validate_num, "");

		String phone = newPhone();
		fill(reg, phone, "", "");
		// Checks come in order: empty password, length (ab1 has 3 characters, under 6), mismatch,
		// then missing code.
		click(reg, R.id.btn_register);
		assertEquals("请填写您的密码", lastToast());
		fill(reg, phone, "ab1", "ab1");
		click(reg, R.id.btn_register);
		assertEquals("密码为6-12位数字或字母组合", lastToast());
		fill(reg, phone, "abc123", "abc124");
		click(reg, R.id.btn_register);
		assertEquals("两次密码不一致", lastToast());
		fill(reg, phone, "abc123", "abc123");
		click(reg, R.id.btn_register);
		assertEquals("请填写您的验证码", lastToast());

		// a phone code the SMS service did not send
		idleFor(60000); // the code button takes taps again after its minute
		click(reg, R.id.btn_send_validate_num);
		waitForToast("验证码已发送");
		String code = System.getProperty("smssdk.code." + phone);
		type(reg, R.id.et_validate_num, code.equals("1000") ? "1001" : "1000");
		click(reg, R.id.btn_register);
		waitForToast("验证码错误");
		assertFalse(serverAccepts(phone, "abc123"));

		// agreement not ticked
		type(reg, R.id.et_validate_num, code);
		// Unticks the agreement, which was ticked; it is ticked again before the e-mail case.
		click(reg, R.id.check_area);
		click(reg, R.id.btn_register);
		assertEquals("注册账号需要同意并勾选《用户协议》", lastToast());

		// an e-mail code other than the one sent
		String email = newEmail();
		click(reg, R.id.check_area);
		fill(reg, email, "abc123", "abc123");
		idleFor(60000);
		click(reg, R.id.btn_send_validate_num);
		waitForToast("验证码已发送");
		assertNotNull(SERVER.lastEmailCode(email));
		type(reg, R.id.et_validate_num, "x" + SERVER.lastEmailCode(email));
		click(reg, R.id.btn_register);
		assertEquals("验证码有误", lastToast());
		assertFalse(serverAccepts(email, "abc123"));

		// error pages and empty answers: told as failed requests, and the wait dialog goes
		SERVER.answerNext("getPhoneValiCode", "<html>502 Bad Gateway</html>");
		idleFor(60000);
		click(reg, R.id.btn_send_validate_num);
		waitForToast("连接超时");
		// Reset so the next wait matches a new 连接超时 toast and not the one just shown.
		ShadowToast.reset();
		SERVER.answerNext("register", "");
		// The right e-mail code is typed, so only the empty register answer can make this fail.
		type(reg, R.id.et_validate_num, SERVER.lastEmailCode(email));
		click(reg, R.id.btn_register);
		waitForToast("连接超时");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(serverAccepts(email, "abc123"));
	}
}
