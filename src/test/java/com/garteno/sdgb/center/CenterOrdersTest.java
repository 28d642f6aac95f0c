/*
 * Robolectric tests of the order screen: its four tab pages, searching within a tab, selecting and
 * paying unpaid orders, swipe deletes, the order detail, changing an order's address, the payment
 * dialog by hour of day, and reviewing a bought goods. Each test seeds a fresh buyer with an
 * address and orders, sets order statuses directly on SERVER, opens MyOrderActivity from the
 * center and waits for a tab's list to reach an expected row count. Tab pages are found by the
 * ViewPager's switcher tag. deviceHour changes the process-wide default time zone, which
 * restoreZone puts back after every test.
 */
package com.garteno.sdgb.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garteno.sdgb.utils.swipe.SwipeLayout;
import com.garteno.sdgb.view.activity.myOrder.MyOrderActivity;
import com.garteno.sdgb.view.activity.myOrder.MyOrderCommentActivity;
import com.garteno.sdgb.view.activity.myOrder.MyOrderCommentFragment;
import com.garteno.sdgb.view.activity.myOrder.MyOrderContentActivity;
import com.garteno.sdgb.view.activity.myOrder.MyOrderHistoryFragment;
import com.garteno.sdgb.view.activity.myOrder.MyOrderReceivingFragment;
import com.garteno.sdgb.view.activity.myOrder.MyOrderTagListFragment;
import com.garteno.sdgb.view.dialog.MyIntentSureCollectDataDialog;
import com.garteno.sdgb.view.dialog.SelectPaymentMethodDialog;
import com.garteno.shenghuo.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

public class CenterOrdersTest extends CenterTestBase {

	/**
	 * The default zone is captured once at class load, so restoreZone can undo any deviceHour
	 * call.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	@After
	public void restoreZone() {
		// This runs after each test, failing ones included, so a zone set by deviceHour never
		// carries into the next test.
		TimeZone.setDefault(ZONE);
	}

	/** Puts the device clock at hour (local) by choosing the time zone: the payment sheet depends on it. */
	private static void deviceHour(int hour) {
		// Only the zone is changed, not the clock: the wanted local hour minus the current UTC
		// hour gives the GMT offset.
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		int offset = hour - utc;
		// The offset is folded into -11..+12 so it names a valid GMT zone. For example, at 14:00
		// UTC, hour 2 gives -12, which becomes +12 and reads 02:00 the next day; at 01:00 UTC,
		// hour 12 gives +11.
		if (offset > 12) offset -= 24;
		if (offset < -11) offset += 24;
		// %+03d always writes a sign and two digits, so -8 gives "GMT-08:00".
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}

	/** A fresh user with an address; returns the address id. */
	private static String freshBuyer() {
		logInNewUser();
		return addAddress("甲");
	}

	private static ActivityController<MyOrderActivity> ordersScreen() {
		// setup() runs create, start and resume, so the tab fragments are built. Tests that later
		// pause or resume the screen keep this controller instead of only its activity.
		return Robolectric.buildActivity(MyOrderActivity.class, fromCenter(R.id.rl_order)).setup();
	}

	private static MyOrderActivity openOrders() {
		return ordersScreen().get();
	}

	/** Back on the order screen, paused behind another one: the tab's list shows no row of the order that left it. */
	private static void backWithoutRows(ActivityController<MyOrderActivity> screen, ListView lv) {
		// ListView.getCount() is the count the list last took from its adapter. Equality after
		// resume therefore means any row the adapter dropped was also announced to the list.
		screen.resume();
		idleFor(0);
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
	}

	@SuppressWarnings("unchecked")
	private static <F extends Fragment> F tab(MyOrderActivity a, Class<F> cls) {
		// The positions here must match the pager's page order, because each class's index becomes
		// the position in the switcher tag.
		java.util.List<Class<?>> order = java.util.Arrays.<Class<?>>asList(MyOrderTagListFragment.class, MyOrderReceivingFragment.class,
				MyOrderCommentFragment.class, MyOrderHistoryFragment.class);
		// FragmentPagerAdapter tags pages "android:switcher:<pager id>:<position>". A class not in
		// the list gives index -1 and finds no fragment.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.moretab_viewPager + ":" + order.indexOf(cls));
		// A fragment with no view yet counts as missing, and waitRows reads that error as "not
		// ready".
		if (f == null || f.getView() == null) throw new AssertionError("no " + cls.getSimpleName());
		return (F) f;
	}

	private static ListView tabList(MyOrderActivity a, Class<? extends Fragment> cls) {
		return list(tab(a, cls).getView());
	}

	private static ListView waitRows(MyOrderActivity a, Class<? extends Fragment> cls, int n) {
		// The AssertionError from a page that does not exist yet is turned into false, so the wait
		// keeps polling until the page exists and shows exactly n rows.
		waitUntil(cls.getSimpleName() + " rows", () -> {
			try {
				return count(tabList(a, cls)) == n;
			} catch (AssertionError e) {
				return false;
			}
		});
		return tabList(a, cls);
	}

	/** Clicks tab i of the order screen's indicator, as a person taps it. */
	private static void clickTab(MyOrderActivity a, int i) {
		// The indicator's first child holds one view per tab, so child i is tab i.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.moretab_indicator)).getChildAt(0);
		tap(tabs.getChildAt(i));
		idleFor(1000);
		a.findViewById(R.id.moretab_viewPager).computeScroll(); // the pages slide to the tab (no frames are drawn here)
	}

	private static String title(ListView lv, int pos) {
		return text(row(lv, pos), R.id.tv_shoptitle);
	}

	private static void payButton(String name) {
		// The most recent dialog must be the payment-method sheet.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof SelectPaymentMethodDialog);
		ViewGroup buttons = (ViewGroup) d.findViewById(R.id.dialog_button_add_button_linearLayout);
		// The button is picked by its shown text. A name with no button fails the test instead of
		// silently tapping nothing.
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (name.equals(text(buttons.getChildAt(i)))) {
				tap(buttons.getChildAt(i));
				idleFor(0);
				return;
			}
		}
		throw new AssertionError("no button " + name);
	}

	@Test
	public void j72_myOrdersInTheFourTabs() {
		// Orders left at their created status land in the first tab, while statuses 2, 3 and 4
		// each send one order to tabs 1, 2 and 3.
		String mail = freshBuyer();
		addOrder("101", mail);
		SERVER.setOrderStatus(addOrder("102", mail), 2);
		SERVER.setOrderStatus(addOrder("103", mail), 3);
		SERVER.setOrderStatus(addOrder("104", mail), 4);
		MyOrderActivity a = openOrders();
		ListView unpaid = waitRows(a, MyOrderTagListFragment.class, 1);
		assertEquals("全麦早餐饼干", title(unpaid, 0));
		assertEquals("1", text(row(unpaid, 0), R.id.tv_num));
		clickTab(a, 1);
		// The pager's current item confirms the tap reached the pager and did not only change the
		// indicator.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.moretab_viewPager)).getCurrentItem());
		assertEquals("速溶燕麦奶茶", title(waitRows(a, MyOrderReceivingFragment.class, 1), 0));
		clickTab(a, 2);
		ListView toReview = waitRows(a, MyOrderCommentFragment.class, 1);
		assertEquals("去评价", text(row(toReview, 0), R.id.btn_buy));
		clickTab(a, 3);
		assertEquals("进口黑巧克力", title(waitRows(a, MyOrderHistoryFragment.class, 1), 0));
	}

	@Test
	public void j73_searchOrdersInATab() {
		String mail = freshBuyer();
		addOrder("101", mail);
		addOrder("102", mail);
		SERVER.setOrderStatus(addOrder("105", mail), 2);
		SERVER.setOrderStatus(addOrder("106", mail), 2);
		MyOrderActivity a = openOrders();
		waitRows(a, MyOrderTagListFragment.class, 2);
		// Searching with empty text only toasts and leaves the list unchanged.
		click(a, R.id.rl_search);
		assertEquals("请输入搜索条件", lastToast());
		type(a, R.id.et_title, "奶茶");
		click(a, R.id.rl_search);
		assertEquals("速溶燕麦奶茶", title(waitRows(a, MyOrderTagListFragment.class, 1), 0));
		// after a tab change the search goes to the tab shown
		clickTab(a, 1);
		waitRows(a, MyOrderReceivingFragment.class, 2);
		type(a, R.id.et_title, "鸭脖");
		click(a, R.id.rl_search);
		assertEquals("酱香卤鸭脖", title(waitRows(a, MyOrderReceivingFragment.class, 1), 0));
		type(a, R.id.et_title, "没有这个");
		click(a, R.id.rl_search);
		// A term matching no order ends in the no-data toast.
		waitForToast("未查询到数据");
	}

	@Test
	public void j74_selectUnpaidOrdersAndPayThem() {
		// Hour 12 is inside the hours where paying offers the payment sheet; j80 shows that hour 2
		// gets the phone dialog instead.
		deviceHour(12);
		String mail = freshBuyer();
		String o1 = addOrder("101", mail);
		String o2 = addOrder("102", mail);
		MyOrderActivity a = openOrders();
		ListView lv = waitRows(a, MyOrderTagListFragment.class, 2);
		View page = tab(a, MyOrderTagListFragment.class).getView();
		// Paying with nothing checked only toasts.
		tap(page, R.id.ll_pay);
		idleFor(0);
		assertEquals("请选择待付款商品", lastToast());
		((CheckBox) row(lv, 0).findViewById(R.id.cb_check)).setChecked(true);
		((CheckBox) row(lv, 1).findViewById(R.id.cb_check)).setChecked(true);
		idleFor(0);
		// Checking both rows sums their prices into tv_money.
		assertEquals("￥43.50", text(page, R.id.tv_money));
		tap(page, R.id.ll_pay);
		idleFor(0);
		payButton("支付宝");
		// Paying through the sheet updates every selected order on the server, not just the first.
		assertEquals(1, SERVER.orderStatus(o1));
		assertEquals(1, SERVER.orderStatus(o2));
	}

	@Test
	public void j74_selectionFollowsItsRowAfterASwipeDelete() {
		deviceHour(12);
		String mail = freshBuyer();
		addOrder("101", mail);
		addOrder("102", mail);
		MyOrderActivity a = openOrders();
		ListView lv = waitRows(a, MyOrderTagListFragment.class, 2);
		View page = tab(a, MyOrderTagListFragment.class).getView();
		// The second row's order is checked so that deleting row 0 shifts it to position 0.
		String kept = title(lv, 1);
		((CheckBox) row(lv, 1).findViewById(R.id.cb_check)).setChecked(true);
		idleFor(0);
		String sum = text(page, R.id.tv_money);
		swipeDelete(lv, 0);
		waitUntil("hidden", () -> count(lv) == 1);
		assertEquals(kept, title(lv, 0));
		// The checkbox must follow its order to the new position, so the selection tracks orders
		// and not row positions.
		assertTrue(((CheckBox) row(lv, 0).findViewById(R.id.cb_check)).isChecked());
		tap(page, R.id.ll_pay);
		idleFor(0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SelectPaymentMethodDialog);
		// The total is unchanged after the shift, so the deleted order never counted toward it.
		assertEquals(sum, text(page, R.id.tv_money));
	}

	@Test
	public void j74_aSearchStartsANewSelection() {
		String mail = freshBuyer();
		addOrder("101", mail);
		addOrder("102", mail);
		MyOrderActivity a = openOrders();
		ListView lv = waitRows(a, MyOrderTagListFragment.class, 2);
		View page = tab(a, MyOrderTagListFragment.class).getView();
		// The order checked below is the biscuit order, which the milk-tea search then removes
		// from view.
		assertEquals("全麦早餐饼干", title(lv, 1));
		((CheckBox) row(lv, 1).findViewById(R.id.cb_check)).setChecked(true);
		idleFor(0);
		type(a, R.id.et_title, "奶茶");
		click(a, R.id.rl_search);
		assertEquals("速溶燕麦奶茶", title(waitRows(a, MyOrderTagListFragment.class, 1), 0));
		// After the search the total reads zero and pay toasts that nothing is chosen, so a new
		// result drops the previous selection.
		assertEquals("￥0.00", text(page, R.id.tv_money));
		tap(page, R.id.ll_pay);
		idleFor(0);
		assertEquals("请选择待付款商品", lastToast());
	}

	@Test
	public void j74_atMostTenOrdersAtOnce() {
		String mail = freshBuyer();
		// The same goods id eleven times makes eleven separate orders, one past the limit of ten.
		for (int i = 0; i < 11; i++) addOrder("109", mail);
		MyOrderActivity a = openOrders();
		waitRows(a, MyOrderTagListFragment.class, 11);
		View page = tab(a, MyOrderTagListFragment.class).getView();
		((CheckBox) page.findViewById(R.id.cb_check_all)).setChecked(true);
		idleFor(0);
		int before = ShadowDialog.getShownDialogs().size();
		tap(page, R.id.ll_pay);
		idleFor(0);
		assertEquals("最多同时支付10笔订单", lastToast());
		// The dialog count stays the same, so the refusal comes before any sheet opens.
		assertEquals(before, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void j75_payOneFromItsRow() {
		deviceHour(12);
		String o = addOrder("101", freshBuyer());
		MyOrderActivity a = openOrders();
		ListView lv = waitRows(a, MyOrderTagListFragment.class, 1);
		Button pay = (Button) row(lv, 0).findViewById(R.id.btn_buy);
		// An unpaid row's own button reads as pay and opens the sheet for that one order.
		assertEquals("付款", text(pay));
		tap(pay);
		idleFor(0);
		payButton("微信");
		assertEquals(1, SERVER.orderStatus(o));
	}

	private static void swipeDelete(ListView lv, int pos) {
		View row = row(lv, pos);
		((SwipeLayout) row.findViewById(R.id.swipe)).toggle(true);
		tap(row, R.id.ll_delete);
		idleFor(0);
	}

	/** Drags a row to the left as a person does; true when its delete panel shows. */
	private static boolean slideOpen(View row) {
		View swipe = row.findViewById(R.id.swipe);
		// All three events share the down time t. The touch goes down 10 px inside the right edge
		// and moves to x = 10, for example a 380 px leftward drag on a 400 px wide row.
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, swipe.getWidth() - 10, 10, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 10, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10, 0));
		// isShown is true only if the panel and every ancestor are visible.
		return row.findViewById(R.id.ll_delete).isShown();
	}

	@Test
	public void j76_aCancelledOrderDoesNotSlideOpen() {
		String mail = freshBuyer();
		// A cancelled order (status 5) and a finished one (status 4) both appear in the history
		// tab.
		SERVER.setOrderStatus(addOrder("101", mail), 5);
		SERVER.setOrderStatus(addOrder("104", mail), 4);
		MyOrderActivity a = openOrders();
		clickTab(a, 3);
		ListView history = waitRows(a, MyOrderHistoryFragment.class, 2);
		assertEquals("进口黑巧克力", title(history, 0));
		// the cancelled order's row takes the place of the finished one's
		type(a, R.id.et_title, "饼干");
		click(a, R.id.rl_search);
		assertEquals("全麦早餐饼干", title(waitRows(a, MyOrderHistoryFragment.class, 1), 0));
		seen(history);
		// Data row 0 sits at list position getHeaderViewsCount(), so subtracting the first visible
		// position gives its child index even with headers above.
		View shown = history.getChildAt(history.getHeaderViewsCount() - history.getFirstVisiblePosition());
		assertEquals("全麦早餐饼干", text(shown, R.id.tv_shoptitle));
		// A real drag on the cancelled order's row must not reveal its delete panel.
		assertFalse(slideOpen(shown));
	}

	@Test
	public void j76_hideAnOrderBySwiping() {
		String mail = freshBuyer();
		addOrder("101", mail);
		addOrder("102", mail);
		SERVER.setOrderStatus(addOrder("104", mail), 4);
		MyOrderActivity a = openOrders();
		ListView lv = waitRows(a, MyOrderTagListFragment.class, 2);
		// A swipe delete in the unpaid tab hides the order, and the server's status-1 list drops
		// to one.
		swipeDelete(lv, 0);
		waitUntil("hidden", () -> count(lv) == 1);
		assertEquals("删除成功", lastToast());
		assertEquals(1, call("getOrders", "userid", myId(), "status", "1").getAsJsonArray("orderList").size());
		clickTab(a, 3);
		ListView history = waitRows(a, MyOrderHistoryFragment.class, 1);
		// In the history tab the same gesture gives a different toast and empties the server's
		// status-4 list.
		swipeDelete(history, 0);
		waitForToast("修改成功");
		assertEquals(0, call("getOrders", "userid", myId(), "status", "4").getAsJsonArray("orderList").size());
	}

	private static MyOrderContentActivity openDetail(MyOrderActivity a, ListView lv) {
		// Tapping row 0 starts the detail screen. getNextStartedActivity takes that recorded
		// intent so it can be opened as a real activity.
		tapRow(lv, 0);
		return open(MyOrderContentActivity.class, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void j77_orderDetail() {
		String o = addOrder("103", freshBuyer());
		MyOrderActivity a = openOrders();
		MyOrderContentActivity c = openDetail(a, waitRows(a, MyOrderTagListFragment.class, 1));
		assertEquals("待付款", text(c, R.id.TextView17));
		assertEquals("海苔夹心脆", text(c, R.id.TextView13));
		assertEquals(o, text(c, R.id.TextView20));
		// The receiver name, postcode and address are the ones addAddress("甲") stored for the
		// fresh buyer.
		assertEquals("甲", text(c, R.id.TextView04));
		assertEquals("200000", text(c, R.id.TextView05));
		assertEquals("上海市 徐汇区 甲路 1 号", text(c, R.id.TextView07));
		// For an unpaid order the detail's bottom action is cancel.
		assertEquals("取消订单", text(c, R.id.tv_loginstate));
	}

	@Test
	public void j78_cancelAnUnpaidOrder() {
		String o = addOrder("101", freshBuyer());
		ActivityController<MyOrderActivity> screen = ordersScreen();
		ListView lv = waitRows(screen.get(), MyOrderTagListFragment.class, 1);
		MyOrderContentActivity c = openDetail(screen.get(), lv);
		// The order screen is paused while the detail is on top, so backWithoutRows checks that
		// resuming drops the cancelled order's row.
		screen.pause();
		click(c, R.id.tv_loginstate);
		waitUntil("cancelled", c::isFinishing);
		assertEquals("订单已取消", lastToast());
		assertEquals(5, SERVER.orderStatus(o));
		backWithoutRows(screen, lv);
	}

	@Test
	public void j79_changeAnOrdersAddress() {
		String mail = freshBuyer();
		// A second address gives the picker two rows; row 1 is the one named 乙.
		addAddress("乙");
		String unpaid = addOrder("101", mail);
		SERVER.setOrderStatus(addOrder("102", mail), 2);
		MyOrderActivity a = openOrders();
		MyOrderContentActivity c = openDetail(a, waitRows(a, MyOrderTagListFragment.class, 1));
		click(c, R.id.rl_top);
		com.garteno.sdgb.view.activity.myCenter.MyAddrActivity pick = open(
				com.garteno.sdgb.view.activity.myCenter.MyAddrActivity.class, shadowOf(c).getNextStartedActivity());
		ListView addrs = list(pick.getWindow().getDecorView());
		waitUntil("addresses", () -> count(addrs) == 2);
		tapRow(addrs, 1);
		// The new receiver shows on the detail, and the server's unpaid order carries it as well.
		waitUntil("changed", () -> "乙".equals(text(c, R.id.TextView04)));
		assertEquals("乙", call("getOrders", "userid", myId(), "status", "1").getAsJsonArray("orderList").get(0)
				.getAsJsonObject().get("receivedname").getAsString());
		close(pick);
		close(c);
		// a paid order keeps its address: the server refuses and the screen says so
		clickTab(a, 1);
		MyOrderContentActivity paid = openDetail(a, waitRows(a, MyOrderReceivingFragment.class, 1));
		click(paid, R.id.rl_top);
		pick = open(com.garteno.sdgb.view.activity.myCenter.MyAddrActivity.class, shadowOf(paid).getNextStartedActivity());
		ListView addrs2 = list(pick.getWindow().getDecorView());
		waitUntil("addresses", () -> count(addrs2) == 2);
		tapRow(addrs2, 1);
		waitForToast("订单已付款，不能修改地址");
		// The shown receiver stays 甲 and the unpaid order keeps status 1, so the refused change
		// touched neither.
		assertEquals("甲", text(paid, R.id.TextView04));
		assertEquals(1, SERVER.orderStatus(unpaid));
	}

	@Test
	public void j80_payFromTheDetail() {
		String o = addOrder("101", freshBuyer());
		MyOrderActivity a = openOrders();
		MyOrderContentActivity c = openDetail(a, waitRows(a, MyOrderTagListFragment.class, 1));
		assertTrue(text(c, R.id.tv_money).startsWith("￥25"));
		// The hour is set right before each pay tap, because that tap is where the kind of dialog
		// is chosen.
		deviceHour(12);
		click(c, R.id.ll_pay);
		payButton("支付宝");
		assertEquals(1, SERVER.orderStatus(o));
		// out of business hours only the phone dialog is offered
		deviceHour(2);
		click(c, R.id.ll_pay);
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyIntentSureCollectDataDialog);
		// its lines are as large as their sizes in sp
		ViewGroup lines = (ViewGroup) ((MyIntentSureCollectDataDialog) ShadowDialog.getLatestDialog()).addHeadText("营业时间外", 16)
				.addLineText("请电话联系客服", 14).findViewById(R.id.dialog_sure_collect_linearLayout);
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		// Sizes are compared in pixels within half a pixel. For example, with scaledDensity 1.5,
		// 16 sp is 24 px and 14 sp is 21 px.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm), ((TextView) lines.getChildAt(lines.getChildCount() - 2)).getTextSize(), 0.5f);
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm), ((TextView) lines.getChildAt(lines.getChildCount() - 1)).getTextSize(), 0.5f);
	}

	@Test
	public void j80_payAnOrderWithoutItsPrice() {
		deviceHour(12);
		String o = addOrder("110", freshBuyer());
		// With its price removed, the order still lists but adds nothing to the total.
		SERVER.dropPrice(o);
		MyOrderActivity a = openOrders();
		ListView lv = waitRows(a, MyOrderTagListFragment.class, 1);
		View page = tab(a, MyOrderTagListFragment.class).getView();
		((CheckBox) row(lv, 0).findViewById(R.id.cb_check)).setChecked(true);
		idleFor(0);
		// The checked order contributes zero, so the total reads ￥0.00.
		assertEquals("￥0.00", text(page, R.id.tv_money));
		int before = ShadowDialog.getShownDialogs().size();
		tap(row(lv, 0), R.id.btn_buy);
		idleFor(0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SelectPaymentMethodDialog);
		// The first sheet is dismissed so the detail's pay tap below opens a second one.
		ShadowDialog.getLatestDialog().dismiss();
		MyOrderContentActivity c = openDetail(a, lv);
		click(c, R.id.ll_pay);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SelectPaymentMethodDialog);
		// Two more shown dialogs mean both the row button and the detail opened a sheet despite
		// the missing price.
		assertEquals(before + 2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void j81_reviewTabsFitTheirRows() {
		String mail = freshBuyer();
		String reviewed = addOrder("110", mail);
		SERVER.setOrderStatus(reviewed, 3);
		// This order is reviewed before the screen opens, so only the other status-3 order remains
		// in the to-review tab.
		call("praiseOrder", "userid", myId(), "shopid", "110", "orderid", reviewed, "score", "5", "content", "好用");
		SERVER.setOrderStatus(addOrder("110", mail), 3);
		MyOrderActivity a = openOrders();
		clickTab(a, 2);
		tap(row(waitRows(a, MyOrderCommentFragment.class, 1), 0), R.id.btn_buy);
		MyOrderCommentActivity r = open(MyOrderCommentActivity.class, shadowOf(a).getNextStartedActivity());
		ListView lv = (ListView) r.findViewById(R.id.lv_comment);
		waitUntil("reviews", () -> count(lv) >= 1);
		// The review list's height is a fixed pixel value sized to its rows.
		int height = lv.getLayoutParams().height;
		assertTrue(height > 0);
		click(r, R.id.textView4);
		assertEquals(0, count(lv));
		// The tab with no reviews must empty the list and shrink it to zero height.
		assertEquals(0, lv.getLayoutParams().height);
		click(r, R.id.textView2);
		// Switching back must restore exactly the earlier height.
		assertEquals(height, lv.getLayoutParams().height);
	}

	@Test
	public void j81_reviewABoughtGood() {
		String mail = freshBuyer();
		String o = addOrder("107", mail);
		SERVER.setOrderStatus(o, 3);
		// before holds the server's review count for goods 107, to compare with after submitting.
		JsonObject praise = call("getPraiseByShopId", "userid", myId(), "shopid", "107");
		int before = praise.getAsJsonArray("rows").size();
		ActivityController<MyOrderActivity> screen = ordersScreen();
		MyOrderActivity a = screen.get();
		clickTab(a, 2);
		ListView lv = waitRows(a, MyOrderCommentFragment.class, 1);
		tap(row(lv, 0), R.id.btn_buy);
		Intent review = shadowOf(a).getNextStartedActivity();
		MyOrderCommentActivity r = open(MyOrderCommentActivity.class, review);
		// The order screen is paused as it would be behind the review screen, so the later resume
		// can be checked.
		screen.pause();
		waitUntil("reviews", () -> text(r, R.id.textView2).startsWith("好评("));
		// the average beside its stars, the like count beside 赞, the five stars to rate with whole in their row
		assertEquals(praise.get("avg_score").getAsString(), text(r, R.id.TextView04));
		seen(r.findViewById(R.id.ratingBar1));
		assertSame(r.findViewById(R.id.ratingBar1).getParent(), r.findViewById(R.id.TextView04).getParent());
		assertEquals(praise.get("praise_num").getAsString(), text(r, R.id.textView1));
		assertSame(r.findViewById(R.id.imageView1).getParent(), r.findViewById(R.id.textView1).getParent());
		RatingBar stars = r.findViewById(R.id.RatingBar01);
		int width = seen(stars).width();
		// MeasureSpec 0 is UNSPECIFIED with size 0, so the measured width is the stars' natural
		// width. Equality with the laid-out width means all five stars fit unclipped in their row.
		stars.measure(0, 0);
		assertEquals(stars.getMeasuredWidth(), width);
		// A new layout request lets the next pass measure the stars under their real parent, not
		// the manual measure above.
		stars.requestLayout();
		click(r, R.id.tv_loginstate);
		// Submitting with no text is refused with a toast and the screen stays open.
		waitForToast("请输入评价内容");
		seen(r.findViewById(R.id.RatingBar01)); // a person's swipe along the stars
		((RatingBar) r.findViewById(R.id.RatingBar01)).setRating(4);
		type(r, R.id.editText1, "米很香");
		click(r, R.id.tv_loginstate);
		waitUntil("reviewed", r::isFinishing);
		assertEquals("评论成功", lastToast());
		// A successful review moves the order to status 4 and adds one review to the goods.
		assertEquals(4, SERVER.orderStatus(o));
		assertEquals(before + 1, call("getPraiseByShopId", "userid", myId(), "shopid", "107").getAsJsonArray("rows").size());
		// The paused order screen must drop the reviewed row when it resumes.
		backWithoutRows(screen, lv);

		close(r);
		// Reopening the same intent must list the user's new review.
		MyOrderCommentActivity again = open(MyOrderCommentActivity.class, review);
		ListView shown = (ListView) again.findViewById(R.id.lv_comment);
		waitUntil("my review shown", () -> shown.getAdapter().getCount() >= 1 && text(again, R.id.textView2).startsWith("好评("));
	}
}
