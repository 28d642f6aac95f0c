/*
 * Tests the personal centre and profile screens: the centre tab's header and log-in gate before
 * and after log-in, log-out, nickname, avatar, phone and e-mail changes, and the answer
 * CheckMessagesModel posts on the event bus. myCenter builds a new HomeActivity and returns the
 * centre tab's view; openProfile opens PersonalActivity from that view and waits for
 * AppInfo.personInfoBean, which the profile cases need before they type. Each change is checked on
 * the server through userDetail or call, and SERVER.setAnswer or answerNext makes a request fail
 * so the toast, the dismissed progress dialog and the screen left open can be checked.
 */
package com.garteno.sdgb.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.android.pc.ioc.event.EventBus;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.model.CheckMessagesModel;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.GoodInfoActivity;
import com.garteno.sdgb.view.activity.HomeActivity;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.sdgb.view.activity.myCenter.ChangeEmailActivity;
import com.garteno.sdgb.view.activity.myCenter.ChangePhoneActivity;
import com.garteno.sdgb.view.activity.myCenter.MyAddrActivity;
import com.garteno.sdgb.view.activity.myCenter.MyAnswerActivity;
import com.garteno.sdgb.view.activity.myCenter.MyCollectActivity;
import com.garteno.sdgb.view.activity.myCenter.MyFootPrintActivity;
import com.garteno.sdgb.view.activity.myCenter.MyIntegralActivity;
import com.garteno.sdgb.view.activity.myCenter.MyPetActivity;
import com.garteno.sdgb.view.activity.myCenter.MyPostActivity;
import com.garteno.sdgb.view.activity.myCenter.MySettingActivity;
import com.garteno.sdgb.view.activity.myCenter.PersonalActivity;
import com.garteno.sdgb.view.activity.myOrder.MyOrderActivity;
import com.garteno.shenghuo.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;


/** Issue 10 (log out, personal centre, profile): J10, J60-J65. */
public class ProfileTest extends AuthTestSupport {

	/**
	 * SCREENS holds, at the same index, the screen each entry opens once logged in, so both arrays
	 * must keep one order and length.
	 */
	private static final int[] ENTRIES = { R.id.rl_personal, R.id.rl_add, R.id.rl_pet, R.id.rl_order, R.id.rl_integral,
			R.id.rl_path, R.id.rl_collect, R.id.rl_answer, R.id.rl_posts };
	private static final Class<?>[] SCREENS = { PersonalActivity.class, MyAddrActivity.class, MyPetActivity.class,
			MyOrderActivity.class, MyIntegralActivity.class, MyFootPrintActivity.class, MyCollectActivity.class,
			MyAnswerActivity.class, MyPostActivity.class };

	/** The personal-centre tab of a new home screen (its own views: the home tab has look-alike ids). */
	private View myCenter() {
		HomeActivity home = open(HomeActivity.class);
		click(home, R.id.tv_tab_mycenter);
		ViewGroup content = (ViewGroup) home.findViewById(R.id.fl_home_content);
		// The last child of fl_home_content is the view the tab click just added, so lookups stay
		// within the centre tab and skip the home tab's look-alike ids.
		return content.getChildAt(content.getChildCount() - 1);
	}

	private PersonalActivity openProfile() {
		View center = myCenter();
		forgetStarted();
		tap(center, R.id.rl_personal);
		// forgetStarted just above makes openNext take the screen started by this tap and not an
		// older one.
		PersonalActivity p = openNext(PersonalActivity.class);
		// Waits for the profile data so the checks and typing that follow do not run before it has
		// loaded.
		waitUntil("profile", () -> AppInfo.personInfoBean != null);
		return p;
	}

	@Test
	public void j60_myCenterHeaderAndLoginGateOfEachEntry() {
		View center = myCenter();
		// Logged out, the header shows the name Gambol and the 登录 (log in) button.
		assertEquals("Gambol", text(center, R.id.textView1));
		assertEquals("登录", text(center, R.id.tv_loginstate));
		// Every entry, tapped while logged out, leads to LoginActivity; settings below opens its
		// own screen even then.
		for (int id : ENTRIES) {
			forgetStarted();
			tap(center, id);
			started(LoginActivity.class);
		}
		forgetStarted();
		tap(center, R.id.rl_setting);
		started(MySettingActivity.class);

		String phone = logInNewUser();
		// Two footprint entries are saved under FOOTER in the MYCENTER preferences before the tab
		// is built again, so the footprint row counts 2.
		RuntimeEnvironment.getApplication().getSharedPreferences("MYCENTER", Context.MODE_PRIVATE).edit()
				.putString("FOOTER", "[{\"shopid\":\"1\",\"createdate\":\"2024-01-01 10:00:00\"},"
						+ "{\"shopid\":\"2\",\"createdate\":\"2024-01-02 10:00:00\"}]").commit();
		// A new home screen is built so the header reflects the log-in.
		center = myCenter();
		assertEquals(phone, text(center, R.id.textView1));
		assertEquals("注销", text(center, R.id.tv_loginstate));
		assertEquals("2", text(center.findViewById(R.id.rl_path), R.id.tv_num));
		// Logged in, each entry opens the screen at its index in SCREENS.
		for (int i = 0; i < ENTRIES.length; i++) {
			forgetStarted();
			tap(center, ENTRIES[i]);
			started(SCREENS[i]);
		}
	}

	@Test
	public void j60_centreScreensBackWithoutLogInOpenTheLogInScreen() {
		// the system brings a screen back after the app was restarted: no one is logged in
		open(GoodInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), GoodInfoActivity.class).putExtra("id", "102"));
		// Each screen is created directly with a null intent and no log-in; it must start
		// LoginActivity and finish itself.
		for (Class<? extends Activity> screen : Arrays.asList(MyAddrActivity.class, MyIntegralActivity.class,
				MyFootPrintActivity.class, MyCollectActivity.class, MyAnswerActivity.class)) {
			forgetStarted();
			Activity a = open(screen, null);
			started(LoginActivity.class);
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void j10_logOutFromMyCenter() {
		logInNewUser();
		// logInNewUser leaves autoLogin on, which the log-out must turn off.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE)
				.getBoolean("autoLogin", false));
		View center = myCenter();
		forgetStarted();
		// On the centre tab rl_car logs out: LOGIN_INFO is cleared, autoLogin turned off and
		// LoginActivity started.
		tap(center, R.id.rl_car);
		started(LoginActivity.class);
		assertNull(AppInfo.LOGIN_INFO);
		// The default true makes a missing key fail the check, so autoLogin must be stored as
		// false.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE)
				.getBoolean("autoLogin", true));
	}

	@Test
	public void j61_viewMyProfile() {
		String phone = logInNewUser();
		String email = newEmail();
		// The e-mail is bound on the server directly, with the code from emailCode, so the profile
		// has an address to show.
		call("editEmail", "userid", myId(), "email", email, "type", "2", "validate_code", emailCode(email));
		PersonalActivity p = openProfile();
		waitUntil("name shown", () -> phone.equals(text(p, R.id.tv_name)));
		assertEquals("VIP0级", text(p, R.id.textView2));
		// The phone shows its first seven digits then four stars, e.g. 13812345678 gives
		// 1381234****.
		assertEquals(phone.substring(0, 7) + "****", text(p.findViewById(R.id.rl_changephone), R.id.TextView07));
		assertEquals("****" + email.substring(4), text(p, R.id.TextView02));
	}

	@Test
	public void j62_changeNickname() {
		logInNewUser();
		PersonalActivity p = openProfile();
		type(p, R.id.tv_name, "阿黄的主人");
		// On this screen the header's tv_loginstate saves; success updates LOGIN_INFO and the
		// server and then finishes the screen.
		click(p, R.id.tv_loginstate);
		waitForToast("修改成功");
		assertEquals("阿黄的主人", AppInfo.LOGIN_INFO.get("username"));
		assertEquals("阿黄的主人", userDetail(myId(), "username"));
		assertTrue(p.isFinishing());
	}

	@Test
	public void j62_j63_failedChangesLeaveTheProfileUsable() throws Exception {
		logInNewUser();
		PersonalActivity p = openProfile();
		// setAnswer with null makes every editUserName request fail for the rest of this test.
		SERVER.setAnswer("editUserName", null);
		type(p, R.id.tv_name, "阿黄的主人");
		click(p, R.id.tv_loginstate);
		waitForToast("请求失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(p.isFinishing());

		// no picture file can be made: the avatar is not sent
		File user = new File(Environment.getExternalStorageDirectory(), "user.jpg");
		// Any old file is removed so mkdirs can succeed; a directory at user.jpg's path stops the
		// avatar file being written there.
		user.delete();
		assertTrue(user.mkdirs());
		click(p, R.id.iv_1);
		// Item 0 of the chooser picks a local picture; the gallery result is answered first, then
		// the crop request it leads to, whose result carries the bitmap.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity sp = shadowOf(p);
		sp.receiveResult(sp.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/dog.jpg")));
		sp.receiveResult(sp.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)));
		// There is no toast to wait for, so idleFor(20) and 20 ms sleeps alternate twenty times,
		// about 400 ms, before checking that nothing was sent.
		for (int i = 0; i < 20; i++) {
			idleFor(20);
			Thread.sleep(20);
		}
		// delete succeeds on a directory only while it is empty, so true shows it stayed in place
		// and empty.
		assertTrue(user.delete());
		// An empty avatar_url on the server shows no avatar was uploaded.
		assertEquals("", userDetail(myId(), "avatar_url"));
	}

	@Test
	public void j63_changeAvatar() throws Exception {
		logInNewUser();
		PersonalActivity p = openProfile();
		// A real JPEG in the cache directory is picked so the crop request can carry its Uri.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dog.jpg");
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		click(p, R.id.iv_1);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(0);// 选择本地图片
		ShadowActivity sp = shadowOf(p);
		// The gallery request must use ACTION_GET_CONTENT, and its result must start the crop
		// action on the same Uri.
		ShadowActivity.IntentForResult gallery = sp.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		sp.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = sp.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		// A red 32×32 bitmap is the crop result the app turns into user.jpg in external storage
		// and uploads.
		Bitmap cropped = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		sp.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		waitForToast("个人头像修改成功");
		String avatar = AppInfo.LOGIN_INFO.get("avatar_url");
		assertNotNull(avatar);
		assertEquals(avatar, userDetail(myId(), "avatar_url"));
		byte[] sent = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "user.jpg").toPath());
		assertTrue(sent.length > 0);
		// The bytes served at the new avatar address must equal the user.jpg file the app wrote.
		assertArrayEquals(sent, fetch(avatar));
	}

	@Test
	public void j64_changePhoneWithSmsCode() {
		logInNewUser();
		String newPhone = newPhone();
		ChangePhoneActivity change = clickOpen(openProfile(), R.id.rl_changephone, ChangePhoneActivity.class);
		type(change, R.id.et_phone, newPhone);
		click(change, R.id.btn_code);
		waitForToast("验证码已经发送");
		// The SMS code for a number is read from the smssdk.code.<phone> system property.
		type(change, R.id.et_code, System.getProperty("smssdk.code." + newPhone));
		click(change, R.id.btn_submit);
		waitForToast("修改成功");
		assertTrue(change.isFinishing());
		assertEquals(newPhone, userDetail(myId(), "phone"));
		// The account's password 123456 must log in under the new number.
		assertTrue(serverAccepts(newPhone, "123456"));
	}

	@Test
	public void j65_changeEmailWithEmailCode() {
		logInNewUser();
		String oldEmail = newEmail(), email = newEmail();
		call("editEmail", "userid", myId(), "email", oldEmail, "type", "2", "validate_code", emailCode(oldEmail));
		ChangeEmailActivity change = clickOpen(openProfile(), R.id.rl_mail, ChangeEmailActivity.class);
		// The change screen opens with the current e-mail filled in.
		assertEquals(oldEmail, text(change, R.id.et_mail));
		type(change, R.id.et_mail, email);
		click(change, R.id.btn_code);
		waitForToast("验证码已发送");
		// lastEmailCode gives the code SERVER last issued for that address.
		type(change, R.id.et_code, SERVER.lastEmailCode(email));
		click(change, R.id.btn_submit);
		waitForToast("修改成功");
		assertTrue(change.isFinishing());
		assertEquals(email, userDetail(myId(), "email"));
	}

	@Test
	public void j62_j64_j65_profileChecksNameNumberAddressAndCodes() {
		String phone = logInNewUser();
		PersonalActivity p = openProfile();
		// An empty nickname is refused before any save and the screen stays.
		type(p, R.id.tv_name, "");
		click(p, R.id.tv_loginstate);
		assertEquals("请输入用户名称", lastToast());
		assertFalse(p.isFinishing());

		ChangePhoneActivity cp = clickOpen(p, R.id.rl_changephone, ChangePhoneActivity.class);
		// Seven digits fail the phone format check.
		type(cp, R.id.et_phone, "1234567");
		click(cp, R.id.btn_code);
		assertEquals("手机号码格式不正确", lastToast());
		String newPhone = newPhone();
		type(cp, R.id.et_phone, newPhone);
		idleFor(60000); // the code button takes taps again after its minute
		click(cp, R.id.btn_code);
		waitForToast("验证码已经发送");
		String code = System.getProperty("smssdk.code." + newPhone);
		// Any code but the one sent: 1000, or 1001 when 1000 happens to be the sent code.
		type(cp, R.id.et_code, code.equals("1000") ? "1001" : "1000");
		click(cp, R.id.btn_submit);
		waitForToast("验证码错误");
		assertEquals(phone, userDetail(myId(), "phone"));
		SERVER.answerNext("editPhone", "<html>502 Bad Gateway</html>"); // an error page: told as a failed request
		type(cp, R.id.et_code, code);
		click(cp, R.id.btn_submit);
		waitForToast("请求失败");
		assertEquals(phone, userDetail(myId(), "phone"));

		ChangeEmailActivity ce = clickOpen(p, R.id.rl_mail, ChangeEmailActivity.class);
		type(ce, R.id.et_mail, "not-an-address");
		click(ce, R.id.btn_submit);
		assertEquals("邮箱格式不正确", lastToast());
		String email = newEmail();
		type(ce, R.id.et_mail, email);
		// Submitting before any code was requested is refused with 验证码有误.
		type(ce, R.id.et_code, "123456");
		click(ce, R.id.btn_submit);
		assertEquals("验证码有误", lastToast());
		click(ce, R.id.btn_code);
		waitForToast("验证码已发送");
		// The x prefix makes a code that differs from the one sent.
		type(ce, R.id.et_code, "x" + SERVER.lastEmailCode(email));
		click(ce, R.id.btn_submit);
		assertEquals("验证码有误", lastToast());
		// Null shows this user never had an e-mail bound.
		assertNull(userDetail(myId(), "email"));

		// error pages for answers: told as failed requests
		SERVER.answerNext("editEmail", "<html>502 Bad Gateway</html>");
		type(ce, R.id.et_code, SERVER.lastEmailCode(email));
		click(ce, R.id.btn_submit);
		// A failed save on the e-mail screen shows 网络请求失败, unlike the phone screen's 请求失败.
		waitForToast("网络请求失败");
		assertNull(userDetail(myId(), "email"));
		SERVER.answerNext("getPhoneValiCode", "<html>502 Bad Gateway</html>");
		// The minute of idle time frees the code button before the failing code request.
		idleFor(60000);
		click(ce, R.id.btn_code);
		waitForToast("连接超时");
	}

	/** Takes the answers posted on the event bus. */
	public static class Answers {
		/**
		 * Filled by onEventMainThread and read inside waitUntil.
		 */
		final List<RequestEntityFragmentEntity> got = new ArrayList<RequestEntityFragmentEntity>();

		/**
		 * Records every RequestEntityFragmentEntity the bus delivers to this registered object.
		 */
		public void onEventMainThread(RequestEntityFragmentEntity e) {
			got.add(e);
		}
	}

	@Test
	public void checkMessagesPostsItsAnswer() {
		logInNewUser();
		Answers answers = new Answers();
		EventBus.getDefault().register(answers);
		CheckMessagesModel.getInstance().checkMessages(RuntimeEnvironment.getApplication(), myId());
		// Exactly one answer, with key 990005, must arrive.
		waitUntil("answer posted", () -> answers.got.size() == 1 && answers.got.get(0).getResponseEntity().getKey() == 990005);
	}
}
