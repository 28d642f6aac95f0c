/*
 * Drives the forgotten-password screen, opened from the login screen's link, through resets of a
 * phone account and of an e-mail account, then asks the server directly whether the old or new
 * password logs in. Each reset fills both password fields and the code, taps the reset button,
 * confirms the success dialog and expects the login screen to start while the reset screen
 * finishes. The check test keeps one screen open and walks it through each input rule, a wrong
 * code and answers replaced with SERVER.answerNext, asserting the toasts and that the password
 * stays 123456.
 */
package com.garteno.sdgb.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.garteno.sdgb.view.activity.FindPasswordActivity;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.shenghuo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Issue 10 (forgotten password): J9 for a phone and for an e-mail account. */
public class FindPasswordTest extends AuthTestSupport {

	private FindPasswordActivity openFind() {
		return clickOpen(open(LoginActivity.class), R.id.tv_forget_password, FindPasswordActivity.class);
	}

	/**
	 * Sets all three reset fields on every call, so each check step states its whole input rather
	 * than relying on what an earlier step left.
	 */
	private static void newPassword(FindPasswordActivity find, String pw, String repw, String code) {
		type(find, R.id.et_password, pw);
		type(find, R.id.et_repassword, repw);
		type(find, R.id.et_validate_num, code);
	}

	/** The screen keeps the e-mail code it was sent; it shows no sign of its arrival. */
	private static void waitForEmailCode(final FindPasswordActivity find, final String email) {
		// Reads the private field local_validate_num by reflection and passes only once it equals
		// the last code the server recorded for that address; a missing field ends the test with
		// IllegalStateException instead of a timeout.
		waitUntil("e-mail code on the screen", () -> {
			try {
				java.lang.reflect.Field f = FindPasswordActivity.class.getDeclaredField("local_validate_num");
				f.setAccessible(true);
				return SERVER.lastEmailCode(email) != null && SERVER.lastEmailCode(email).equals(f.get(find));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	private static void resetAndBackToLogin(FindPasswordActivity find) {
		forgetStarted();
		click(find, R.id.btn_register);
		confirmDialog("恭喜您密码重置成功");
		started(LoginActivity.class);
		// After its success dialog the reset screen must also be finishing, not only have started
		// the login screen.
		assertTrue(find.isFinishing());
	}

	@Test
	public void j9_resetPasswordOfPhoneAccount() {
		for (int i = 0; i < 2; i++) { // a second reset: the first screen, closed, answers no more
			ShadowToast.reset();
			String phone = newUser();
			FindPasswordActivity find = openFind();
			type(find, R.id.et_account, phone);
			click(find, R.id.btn_send_validate_num);
			waitForToast("验证码已发送");
			// The phone's code comes from the system property keyed by that phone number.
			newPassword(find, "newpw1", "newpw1", System.getProperty("smssdk.code." + phone));
			resetAndBackToLogin(find);
			assertTrue(serverAccepts(phone, "newpw1"));
			assertFalse(serverAccepts(phone, "123456"));
			close(find);
		}
		// Two rounds give two dialogs that are not progress dialogs, one success dialog per reset,
		// so the closed first screen showed nothing during the second reset.
		assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog)).count());
	}

	@Test
	public void j9_resetPasswordOfEmailAccount() {
		String email = newEmailUser();
		FindPasswordActivity find = openFind();
		type(find, R.id.et_account, email);
		idleFor(60000); // the code button takes taps again after its minute
		click(find, R.id.btn_send_validate_num);
		waitForEmailCode(find, email);
		newPassword(find, "newpw2", "newpw2", SERVER.lastEmailCode(email));
		resetAndBackToLogin(find);
		assertTrue(serverAccepts(email, "newpw2"));
	}

	@Test
	public void j9_resetChecksAccountPasswordAndCode() {
		FindPasswordActivity find = openFind();
		click(find, R.id.btn_send_validate_num);
		// These checks need no request, so the toast is read right after the click; the
		// unknown-account check at 276 waits for the server's answer.
		assertEquals("请填写您的账号", lastToast());
		type(find, R.id.et_account, "abc");
		click(find, R.id.btn_send_validate_num);
		assertEquals("账号格式不正确", lastToast());
		type(find, R.id.et_account, newPhone());
		click(find, R.id.btn_send_validate_num);
		waitForToast("该用户不存在");

		String phone = newUser();
		type(find, R.id.et_account, phone);
		newPassword(find, "", "", "");
		click(find, R.id.btn_register);
		assertEquals("请填写您的新密码", lastToast());
		newPassword(find, "new", "new", "");
		click(find, R.id.btn_register);
		assertEquals("密码为6-12位数字或字母组合", lastToast());
		newPassword(find, "newpw3", "newpw4", "");
		click(find, R.id.btn_register);
		assertEquals("两次密码不一致", lastToast());
		newPassword(find, "newpw3", "newpw3", "");
		click(find, R.id.btn_register);
		assertEquals("请输入验证码", lastToast());
		click(find, R.id.btn_send_validate_num);
		waitForToast("验证码已发送");
		String code = System.getProperty("smssdk.code." + phone);
		// Chooses a code certain to differ from the one sent: 1000, or 1001 when the sent code is
		// 1000.
		newPassword(find, "newpw3", "newpw3", code.equals("1000") ? "1001" : "1000");
		click(find, R.id.btn_register);
		waitForToast("验证码错误");
		assertTrue(serverAccepts(phone, "123456"));

		// e-mail account: a code other than the one sent
		String email = newEmailUser();
		type(find, R.id.et_account, email);
		idleFor(60000); // the code button takes taps again after its minute
		click(find, R.id.btn_send_validate_num);
		waitForEmailCode(find, email);
		// The leading x makes the entered code differ from the sent one.
		newPassword(find, "newpw3", "newpw3", "x" + SERVER.lastEmailCode(email));
		click(find, R.id.btn_register);
		assertEquals("验证码有误", lastToast());
		assertTrue(serverAccepts(email, "123456"));

		// error pages and empty answers: told as failed requests, and the wait dialog goes
		SERVER.answerNext("editPassword", "");
		newPassword(find, "newpw3", "newpw3", SERVER.lastEmailCode(email));
		click(find, R.id.btn_register);
		waitForToast("连接超时");
		// The wait dialog must be gone after the failed request.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(serverAccepts(email, "123456"));
		ShadowToast.reset();
		// One error page goes to the account check and the next to the code request, so each of
		// the two requests behind the code button is shown failing.
		SERVER.answerNext("checkUser", "<html>502 Bad Gateway</html>");
		idleFor(60000);
		click(find, R.id.btn_send_validate_num);
		waitForToast("连接超时");
		ShadowToast.reset();
		SERVER.answerNext("getPhoneValiCode", "<html>502 Bad Gateway</html>");
		idleFor(60000);
		click(find, R.id.btn_send_validate_num);
		waitForToast("连接超时");
	}
}
