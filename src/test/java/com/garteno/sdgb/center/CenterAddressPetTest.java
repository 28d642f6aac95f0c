/*
 * Tests the address book, address editor, order address choice and pet screens reached from the
 * centre, for a new logged-in user against SERVER. Addresses are made on the server with
 * addAddress, whose return value is compared with LOGIN_INFO's mailid; list rows are read through
 * list, row and count, and SelectTypeDialog popups are answered with pick. Each case checks the
 * screen and then the server (addressCount, call) after the change.
 */
package com.garteno.sdgb.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.myCenter.MyAddrActivity;
import com.garteno.sdgb.view.activity.myCenter.MyAddrEditActivity;
import com.garteno.sdgb.view.activity.myCenter.MyPetActivity;
import com.garteno.sdgb.view.activity.myOrder.MyOrderContentActivity;
import com.garteno.sdgb.entity.center.OrdersBean;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class CenterAddressPetTest extends CenterTestBase {

	/**
	 * Waits until the list shows expectedRows rows, the number of addresses made beforehand.
	 */
	private static MyAddrActivity openAddresses(int expectedRows) {
		MyAddrActivity a = open(MyAddrActivity.class, fromCenter(R.id.rl_add));
		waitUntil("addresses", () -> count(list(a.getWindow().getDecorView())) == expectedRows);
		return a;
	}

	/** Picks item index of the latest list popup (SelectTypeDialog). */
	private static void pick(int index) {
		// Reads the latest dialog, so pick must come right after the tap that opens the popup.
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_types);
		tapRow(lv, index);
	}

	@Test
	public void j66_listMyAddresses() {
		logInNewUser();
		addAddress("甲");
		addAddress("乙");
		MyAddrActivity a = openAddresses(2);
		ListView lv = list(a.getWindow().getDecorView());
		View first = row(lv, 0);
		assertEquals("甲", text(first, R.id.tv_name));
		assertEquals("甲路 1 号", text(first, R.id.tv_addr));
		assertEquals("200000", text(first, R.id.tv_num));
		assertEquals("13700000001", text(first, R.id.tv_phone));
	}

	@Test
	public void j67_setTheDefaultAddress() {
		String phone = logInNewUser();
		addAddress("甲");
		String second = addAddress("乙");
		MyAddrActivity a = openAddresses(2);
		ListView lv = list(a.getWindow().getDecorView());
		// Setting row 1 as default is done once LOGIN_INFO's mailid equals that address's id; the
		// row's default button is then hidden.
		tap(row(lv, 1), R.id.tv_setdefault);
		waitUntil("default set", () -> second.equals(AppInfo.LOGIN_INFO.get("mailid")));
		assertEquals("修改成功", lastToast());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.tv_setdefault).getVisibility());
		// A fresh server log-in returns the same mailid, so the default is stored on the server
		// too.
		assertEquals(second, call("login", "account", phone, "password", "123456", "type", "1").get("mailid").getAsString());
	}

	@Test
	public void j66_j67_failedAnswersEndTheLoading() {
		logInNewUser();
		// A null getUsersPosition answer makes loading fail; the toast and dismissed dialog show
		// loading ended.
		SERVER.setAnswer("getUsersPosition", null);
		MyAddrActivity a = open(MyAddrActivity.class, fromCenter(R.id.rl_add));
		waitForToast("请求失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		close(a);

		// Removes the failing answer before the list is used again.
		SERVER.clearAnswers();
		addAddress("甲");
		ListView lv = list(openAddresses(1).getWindow().getDecorView());
		SERVER.setAnswer("setUsersPosition", null);
		// Reset so the wait matches the set-default failure and not the earlier load failure.
		org.robolectric.shadows.ShadowToast.reset();
		tap(row(lv, 0), R.id.tv_setdefault);
		waitForToast("请求失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void j68_deleteAnAddress() {
		logInNewUser();
		addAddress("甲");
		addAddress("乙");
		MyAddrActivity a = openAddresses(2);
		ListView lv = list(a.getWindow().getDecorView());
		tap(row(lv, 0), R.id.iv_delete);
		// Deleting row 0 leaves only 乙, in the list and on the server.
		waitUntil("deleted", () -> count(lv) == 1);
		assertEquals("删除成功", lastToast());
		assertEquals("乙", text(row(lv, 0), R.id.tv_name));
		assertEquals(1, addressCount());
	}

	@Test
	public void j68_deletingAnotherAddressKeepsTheDefault() {
		logInNewUser();
		addAddress("甲");
		String second = addAddress("乙");
		MyAddrActivity a = openAddresses(2);
		ListView lv = list(a.getWindow().getDecorView());
		tap(row(lv, 1), R.id.tv_setdefault);
		waitUntil("default set", () -> second.equals(AppInfo.LOGIN_INFO.get("mailid")));
		// Deleting the other address leaves mailid and the hidden default button on the remaining
		// row as they were.
		tap(row(lv, 0), R.id.iv_delete);
		waitUntil("deleted", () -> count(lv) == 1);
		assertEquals(second, AppInfo.LOGIN_INFO.get("mailid"));
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.tv_setdefault).getVisibility());
	}

	/**
	 * The area dialog is filled province, then city, then district; picks are list indexes named
	 * in the comments.
	 */
	private static void chooseArea(MyAddrEditActivity e) {
		click(e, R.id.tv_area);
		Dialog area = ShadowDialog.getLatestDialog();
		tap(area.findViewById(R.id.tv_p));
		pick(2); // 广东省
		tap(area.findViewById(R.id.tv_c));
		pick(1); // 深圳市
		tap(area.findViewById(R.id.tv_d));
		pick(1); // 南山区
		tap(area.findViewById(R.id.btn_submit));
		// Runs pending main-thread work so the chosen area is on the form before it is read.
		idleFor(0);
	}

	@Test
	public void j69_addAndEditAnAddress() {
		String phone = logInNewUser();
		// Built through a controller so the list can be paused while the editor is in front and
		// resumed afterwards.
		ActivityController<MyAddrActivity> list = Robolectric.buildActivity(MyAddrActivity.class, fromCenter(R.id.rl_add)).setup();
		MyAddrActivity a = list.get();
		assertEquals("新增", text(a, R.id.tv_loginstate));
		tapOn(a.findViewById(R.id.tv_loginstate)); // the header's 新增
		list.pause();
		MyAddrEditActivity e = open(MyAddrEditActivity.class, shadowOf(a).getNextStartedActivity());
		type(e, R.id.et_name, "张三");
		type(e, R.id.et_phone, "13712345678");
		type(e, R.id.et_pcnum, "518000");
		chooseArea(e);
		assertEquals("广东省 深圳市 南山区", text(e, R.id.tv_area));
		type(e, R.id.et_addr, "科技园 1 号");
		click(e, R.id.btn_submit);
		waitUntil("added", e::isFinishing);
		close(e);
		assertEquals(1, addressCount());
		// a new address is no default the app does not know of: 设为默认 makes it one
		assertEquals("", call("login", "account", phone, "password", "123456", "type", "1").get("mailid").getAsString());

		// Resuming brings the new address into the list.
		list.resume();
		ListView lv = list(a.getWindow().getDecorView());
		waitUntil("list", () -> count(lv) == 1);
		tap(row(lv, 0), R.id.iv_edit);
		// Lets the edit tap start its screen before that intent is taken.
		idleFor(0);
		MyAddrEditActivity edit = open(MyAddrEditActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("科技园 1 号", text(edit, R.id.et_addr));
		type(edit, R.id.et_name, "李四");
		click(edit, R.id.btn_submit);
		waitUntil("edited", edit::isFinishing);
		// The server's first position shows the new name and the unchanged area.
		JsonObject saved = call("getUsersPosition", "userid", myId()).getAsJsonArray("positionList").get(0).getAsJsonObject();
		assertEquals("李四", saved.get("receivedname").getAsString());
		assertEquals("广东省 深圳市 南山区", saved.get("area").getAsString());
	}

	@Test
	public void j69_addressFormChecksEachField() {
		logInNewUser();
		MyAddrActivity a = open(MyAddrActivity.class, fromCenter(R.id.rl_add));
		// With no addresses the list reports 暂无数据; rl_car then opens an empty editor.
		waitForToast("暂无数据");
		click(a, R.id.rl_car);
		MyAddrEditActivity e = open(MyAddrEditActivity.class, shadowOf(a).getNextStartedActivity());
		// Checks come in field order: name, phone (seven digits fails), area, then street address.
		click(e, R.id.btn_submit);
		assertEquals("请输入收货人", lastToast());
		type(e, R.id.et_name, "张三");
		type(e, R.id.et_phone, "1371234");
		click(e, R.id.btn_submit);
		assertEquals("请输入正确的手机号码", lastToast());
		type(e, R.id.et_phone, "13712345678");
		click(e, R.id.btn_submit);
		assertEquals("请选择所在地区", lastToast());
		// the area picker keeps its order: no city before a province, no district before a city
		click(e, R.id.tv_area);
		Dialog area = ShadowDialog.getLatestDialog();
		tap(area.findViewById(R.id.tv_c));
		assertEquals("请选择省份", lastToast());
		tap(area.findViewById(R.id.tv_p));
		pick(0);
		// A province alone is refused with 请选择城市.
		tap(area.findViewById(R.id.btn_submit));
		assertEquals("请选择城市", lastToast());
		tap(area.findViewById(R.id.tv_c));
		pick(0);
		tap(area.findViewById(R.id.tv_d));
		pick(0);
		tap(area.findViewById(R.id.btn_submit));
		idleFor(0);
		click(e, R.id.btn_submit);
		assertEquals("请输入详细地址", lastToast());
		// No refused submit saved an address.
		assertEquals(0, addressCount());
	}

	@Test
	public void j70_pickAnAddressForAnOrder() {
		logInNewUser();
		String home = addAddress("甲");
		addAddress("乙");
		addOrder("101", home);
		// The first order with status "1" is read from the server as an OrdersBean and handed to
		// the detail screen.
		OrdersBean bean = new Gson().fromJson(call("getOrders", "userid", myId(), "status", "1").getAsJsonArray("orderList").get(0), OrdersBean.class);
		Intent detail = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MyOrderContentActivity.class).putExtra("order", bean);
		MyOrderContentActivity c = open(MyOrderContentActivity.class, detail);
		// rl_top opens the address list with change set to content, where tapping a row picks that
		// address and finishes the list.
		click(c, R.id.rl_top);
		Intent change = shadowOf(c).getNextStartedActivity();
		assertEquals("content", change.getStringExtra("change"));
		MyAddrActivity a = open(MyAddrActivity.class, change);
		ListView lv = list(a.getWindow().getDecorView());
		waitUntil("addresses", () -> count(lv) == 2);
		tapRow(lv, 1);
		assertTrue(a.isFinishing());
		// The detail screen shows the picked address's name, 乙.
		waitUntil("order address", () -> "乙".equals(text(c, R.id.TextView04)));
	}

	/**
	 * Answers chooser item 0, then the gallery result, then the crop result, leaving a 32×32
	 * bitmap as the pet's picture.
	 */
	private static void givePicture(MyPetActivity p) {
		click(p, R.id.iv_1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(p).getNextStartedActivity();
		shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/cat.jpg")));
		Intent crop = shadowOf(p).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void j71_viewAndEditMyPet() {
		logInNewUser();
		MyPetActivity p = open(MyPetActivity.class, fromCenter(R.id.rl_pet));
		// Lets the screen finish starting before the first check.
		idleFor(500);
		// Each save tap checks one field in order: picture, name, birthday, type, breed.
		click(p, R.id.tv_loginstate);
		assertEquals("请选择宠物头像", lastToast());
		givePicture(p);
		click(p, R.id.tv_loginstate);
		assertEquals("请输入宠物昵称", lastToast());
		type(p, R.id.et_name, "球球");
		click(p, R.id.tv_loginstate);
		assertEquals("请选择宠物生日", lastToast());
		click(p, R.id.ll_pickdate);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month index 4 is shown as 5 in the field.
		date.updateDate(2020, 4, 6);
		tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
		idleFor(0);
		assertEquals("2020-5-6", text(p, R.id.et_date));
		click(p, R.id.tv_loginstate);
		assertEquals("请选择宠物类别", lastToast());
		click(p, R.id.ll_type_more);
		// The breed list is refused until a type is chosen.
		assertEquals("请先选择宠物类别", lastToast());
		click(p, R.id.ll_type);
		String[] types = p.getResources().getStringArray(R.array.Text_RoadName);
		// The dog entry is found by its text, so its place in the type array does not matter.
		int dog = java.util.Arrays.asList(types).indexOf("狗狗");
		pick(dog);
		click(p, R.id.tv_loginstate);
		assertEquals("请选择宠物种类", lastToast());
		click(p, R.id.ll_type_more);
		// Entry 0 of Text_TotalInfo is the breed picked just below and expected on reopening.
		String breed = p.getResources().getStringArray(R.array.Text_TotalInfo)[0];
		pick(0);
		click(p, R.id.radioFemale);
		// no picture file can be made: the upload fails, the screen stays
		File picture = new File(Environment.getExternalStorageDirectory(), "pet.jpg");
		// As with user.jpg, a directory at pet.jpg's path stops the picture file being written.
		picture.delete();
		assertTrue(picture.mkdirs());
		click(p, R.id.tv_loginstate);
		waitUntil("upload failed", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(p.isFinishing());
		// Deleting the empty directory frees the path, so the next save goes through and finishes
		// the screen.
		assertTrue(picture.delete());
		click(p, R.id.tv_loginstate);
		waitUntil("pet saved", p::isFinishing);
		assertEquals("宠物信息修改成功", lastToast());

		// A new pet screen must show the saved values read back.
		MyPetActivity again = open(MyPetActivity.class, fromCenter(R.id.rl_pet));
		waitUntil("pet shown", () -> "球球".equals(text(again, R.id.et_name)));
		View root = again.getWindow().getDecorView();
		assertEquals("狗狗", text(root, R.id.et_type));
		assertEquals(breed, text(root, R.id.et_type_more));
		assertEquals("2020-5-6", text(root, R.id.et_date));
		assertTrue(((android.widget.RadioButton) root.findViewById(R.id.radioFemale)).isChecked());
		// a birthday once saved is kept
		assertTrue(!root.findViewById(R.id.ll_pickdate).isEnabled());
	}
}
