/*
 * Reaches the settings screen the way a user does, from the home screen's personal-centre tab, and
 * checks each entry it offers. Robolectric shadows expose started intents, the URL a WebView last
 * loaded, the notifications that were posted, and the toasts. Shared AppTestBase helpers provide
 * clicks, waits and server calls. Only the credit and feedback tests log a user in first, and
 * j91_feedbackNeedsLogIn shows that the feedback row leads to the login screen without one. The
 * two update tests differ only in the installed version code that the app compares with the apk
 * served from test resources.
 */
package com.garteno.sdgb.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.garteno.sdgb.AppTestBase;
import com.garteno.sdgb.view.activity.HomeActivity;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.sdgb.view.activity.LogoActivity;
import com.garteno.sdgb.view.activity.myCenter.AboutActivity;
import com.garteno.sdgb.view.activity.myCenter.AboutUsActivity;
import com.garteno.sdgb.view.activity.myCenter.FeedBackActivity;
import com.garteno.sdgb.view.activity.myCenter.MyHelpActivity;
import com.garteno.sdgb.view.activity.myCenter.MySettingActivity;
import com.garteno.sdgb.view.activity.myCenter.UserDealActivity;
import com.garteno.shenghuo.R;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;

/** Issue 15: the settings screen and what it opens (about, share, update, feedback, help, service) and push. */
public class SettingsTest extends AppTestBase {

	/** Home, my-center tab, settings row: as a person reaches the settings. */
	private static MySettingActivity openSettings() {
		HomeActivity home = openHome();
		click(home, R.id.tv_tab_mycenter);
		click(home, R.id.rl_setting);
		return openNext(MySettingActivity.class);
	}

	@Test
	public void j87_aboutShowsVersionAndOpensServiceTerms() {
		MySettingActivity settings = openSettings();
		click(settings, R.id.ll_about);
		AboutActivity about = openNext(AboutActivity.class);
		assertEquals("1.0", text(about, R.id.tv_version));

		click(about, R.id.ll_about);
		UserDealActivity deal = openNext(UserDealActivity.class);
		assertEquals("服务条款", text(deal, R.id.tv_title));
		// The terms page is loaded from the app's assets, not from the network.
		assertEquals("file:///android_asset/deal.htm", shadowOf((WebView) deal.findViewById(R.id.wv_content)).getLastLoadedUrl());
	}

	@Test
	public void j88_shareAppEarnsCredits() throws InterruptedException {
		logInNewUser();
		String id = myId();
		// Credits are read before sharing, so the check is relative and does not depend on what a
		// new user starts with.
		int before = credits(id);
		MySettingActivity settings = openSettings();
		click(settings, R.id.iv_penyou);
		assertEquals("朋友圈分享", lastToast());
		// Waiting for at least the new amount and then asserting the exact amount proves the
		// credits arrived and that one share added no more than 10.
		waitUntil("share credits", () -> credits(id) >= before + 10);
		assertEquals(before + 10, credits(id));

		// from the about page over the (now paused) settings, one share earns once
		click(settings, R.id.ll_about);
		// Pauses the settings screen as Android would when the about page covers it. The about
		// page's share must then earn its own 10, and the paused settings must not add another
		// award.
		new Instrumentation().callActivityOnPause(settings);
		click(openNext(AboutActivity.class), R.id.iv_penyou);
		waitUntil("share credits from about", () -> credits(id) >= before + 20);
		// Twenty rounds of idling and 20 ms sleeps give late callbacks time to run, so a second
		// award would show up as before + 30 in the exact check.
		for (int i = 0; i < 20; i++) {
			idleFor(20);
			Thread.sleep(20);
		}
		assertEquals(before + 20, credits(id));
	}

	@Test
	public void j89_clearCacheEmptiesCacheFolder() throws Exception {
		MySettingActivity settings = openSettings();
		// A file is placed in the app's cache directory, and the clear-cache entry must delete it.
		File cached = new File(settings.getCacheDir(), "img_cache.tmp");
		assertTrue(cached.createNewFile());
		click(settings, R.id.ll_clearcache);
		assertFalse(cached.exists());
		assertEquals("缓存已清除", lastToast());
	}

	@Test
	public void j90_checkUpdateDownloadsApkWithProgressNotification() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Uses the external files directory and falls back to the cache directory when there is
		// none.
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getCacheDir();
		File apk = new File(dir, "app_12.apk");
		// Removes any leftover file, so the length check below only sees this download.
		apk.delete();
		int size;
		// The apk served from test resources gives the expected byte length of the finished
		// download.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("server/upload/apk/app_12.apk")) {
			size = in.readAllBytes().length;
		}
		MySettingActivity settings = openSettings();
		click(settings, R.id.ll_checkversion);
		waitForToast("开始更新版本");
		// The download counts as complete once the file holds exactly as many bytes as the served
		// apk.
		waitUntil("apk downloaded", () -> apk.length() == size);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// the progress notification ends at 100%, no longer ongoing
		waitUntil("progress notification", () -> shadowOf(nm).getAllNotifications().stream()
				.anyMatch(n -> (n.flags & Notification.FLAG_ONGOING_EVENT) == 0));
	}

	@Test
	public void j90_updateCheckSaysNewestWhenInstalledVersionMatchesFile() {
		Context app = RuntimeEnvironment.getApplication();
		// The installed version is set to 12 in both the int and the long field. Whichever one the
		// app reads then equals the served apk's version, which leads to the "newest" toast.
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		installed.versionCode = 12;
		installed.setLongVersionCode(12);
		MySettingActivity settings = openSettings();
		click(settings, R.id.ll_checkversion);
		waitForToast("已是最新版本");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// No download starts, so no progress notification is posted.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void j91_sendFeedback() {
		logInNewUser();
		MySettingActivity settings = openSettings();
		click(settings, R.id.ll_opinion);
		FeedBackActivity feed = openNext(FeedBackActivity.class);
		type(feed, R.id.et_content, "希望增加更多门店");
		// On the feedback screen, the button with id btn_login submits the text.
		click(feed, R.id.btn_login);
		waitForToast("反馈意见已提交");
		assertTrue(feed.isFinishing());
	}

	@Test
	public void j91_feedbackNeedsLogIn() {
		MySettingActivity settings = openSettings();
		click(settings, R.id.ll_opinion);
		// Without a logged-in user, the feedback row starts the login screen instead of the
		// feedback screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j92_helpPage() {
		MySettingActivity settings = openSettings();
		click(settings, R.id.ll_help);
		MyHelpActivity help = openNext(MyHelpActivity.class);
		assertEquals("帮助", text(help, R.id.tv_title));
		assertFalse(text(help, R.id.tv_help).isEmpty());
	}

	@Test
	public void j93_callServiceAndOpenChat() {
		MySettingActivity settings = openSettings();
		click(settings, R.id.ll_phone);
		Intent call = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02400000000", call.getDataString());

		click(settings, R.id.ll_qq);
		Intent chat = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, chat.getAction());
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=1234567890", chat.getDataString());
		// a device without the messenger app: the entry says so
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(settings, R.id.ll_qq);
		assertEquals("请先安装QQ", toast());
	}

	@Test
	public void j94_pushPayloadShowsNotificationThatOpensApp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Delivers a push payload as the push SDK would. Idling the main looper then lets the app
		// post its notification before the count is checked.
		PushManager.getInstance().pushMessage(app, "task1", "msg1", "新品上架啦".getBytes("UTF-8"));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新品上架啦", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Firing the notification's content intent must start LogoActivity.
		n.contentIntent.send();
		assertEquals(LogoActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j95_companyPageFromAbout() {
		MySettingActivity settings = openSettings();
		click(settings, R.id.ll_about);
		AboutActivity about = openNext(AboutActivity.class);
		click(about, R.id.ll_we);
		AboutUsActivity us = openNext(AboutUsActivity.class);
		assertEquals("公司基本介绍", text(us, R.id.tv_title));
		assertEquals("file:///android_asset/about.htm", shadowOf((WebView) us.findViewById(R.id.wv_content)).getLastLoadedUrl());
	}
}
