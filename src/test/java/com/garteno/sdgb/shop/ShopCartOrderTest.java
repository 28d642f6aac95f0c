/*
 * Exercises the cart, order confirmation, invoice editing, cancelling and payment by tapping
 * through the real screens in Robolectric against the test server. Cart contents, addresses and
 * logins are prepared on the server through ShopTestSupport helpers. SERVER.answerNext replaces
 * the next answer of a named call, so tests can check how a screen reacts to an empty, HTML or
 * error body. The private helpers open the cart or buy a good and then wait until the list or
 * order layout has filled, because the screens load asynchronously. atHour shifts the default time
 * zone so the payment sheet sees a chosen local hour, and pay taps the named method on that sheet.
 */
package com.garteno.sdgb.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.pc.ioc.event.EventBus;
import com.garteno.sdgb.entity.center.AddrBean;
import com.garteno.sdgb.entity.center.OrdersBean;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshBase;
import com.garteno.sdgb.utils.swipe.SwipeLayout;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.GoodInfoActivity;
import com.garteno.sdgb.view.activity.GoodOrderActivity;
import com.garteno.sdgb.view.activity.HomeActivity;
import com.garteno.sdgb.view.activity.InvoiceEditActivity;
import com.garteno.sdgb.view.activity.ShoppingCarActivity;
import com.garteno.sdgb.view.activity.ToBuyActivity;
import com.garteno.sdgb.view.activity.myCenter.MyAddrActivity;
import com.garteno.sdgb.view.adapter.ShoppingCarListAdapter;
import com.garteno.sdgb.view.dialog.ChoiceDialog;
import com.garteno.sdgb.view.dialog.MyIntentSureCollectDataDialog;
import com.garteno.sdgb.view.dialog.NoTitleDialog;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import payment.PaymentService;
import payment.TestPayments;

/** Cart, order confirmation, invoice, cancel and payment (J32-J40). */
public class ShopCartOrderTest extends ShopTestSupport {

	/**
	 * Unwraps the pull-to-refresh container to reach the ListView that holds the rows.
	 */
	private static ListView list(Activity a, int id) {
		return (ListView) ((PullToRefreshBase<?>) a.findViewById(id)).getRefreshableView();
	}

	/** The cart as a person opens it: the cart button in the home header. */
	private ShoppingCarActivity openCart(int items) {
		forgetStarted();
		click(openHome(), R.id.rl_car);
		ShoppingCarActivity cart = openNext(ShoppingCarActivity.class);
		ListView l = list(cart, R.id.lv_goods);
		// Waits for laid-out rows as well as the count: with items > 0 at least one row with a
		// check box must exist, and with 0 there must be none. openCart(0) therefore also works
		// for an empty cart.
		waitUntil("cart", () -> count(l) == items && !rows(l, R.id.cb_check).isEmpty() == (items > 0));
		return cart;
	}

	/** Ticks the "all" box of the bottom bar (the rows' boxes have the same id); the screen then lays itself out. */
	private static void selectAll(Activity cart) {
		// The bar's box is found through the submit button's parent because every row's box shares
		// the id cb_check, so a lookup on the activity could return a row's box.
		tap((View) cart.findViewById(R.id.btn_submit).getParent(), R.id.cb_check);
		rows(list(cart, R.id.lv_goods), R.id.cb_check);
	}

	private static String total(Activity cart) {
		return text(cart, R.id.tv_count_price);
	}

	/** Buy now on a good with the given quantity: the order is made when its screen opens. */
	private GoodOrderActivity buyNow(String goodId, int quantity) {
		GoodInfoActivity good = openGood(goodId);
		click(good, R.id.tv_pay);
		ToBuyActivity buy = openNext(ToBuyActivity.class);
		// The quantity screen is taken to start at one, so quantity − 1 plus clicks reach the
		// wanted count; for 2 that is one click.
		for (int i = 1; i < quantity; i++) {
			click(buy, R.id.ll_plus);
		}
		click(buy, R.id.btn_submit);
		GoodOrderActivity order = openNext(GoodOrderActivity.class);
		// The order is created when this screen opens, so the test waits until at least one order
		// view has been added to ll_goods.
		waitUntil("order", () -> ((LinearLayout) order.findViewById(R.id.ll_goods)).getChildCount() > 0);
		return order;
	}

	/** Checks the cart's selection out: the order screen, once it shows n orders. */
	private GoodOrderActivity checkOut(ShoppingCarActivity cart, int n) {
		click(cart, R.id.btn_submit);
		GoodOrderActivity order = openNext(GoodOrderActivity.class);
		waitUntil("orders", () -> ((LinearLayout) order.findViewById(R.id.ll_goods)).getChildCount() == n);
		return order;
	}

	private static String orderId(GoodOrderActivity order, int i) {
		// Each child of ll_goods is one order, and its tv_taste_code view holds the order id used
		// for server lookups.
		return text(((LinearLayout) order.findViewById(R.id.ll_goods)).getChildAt(i), R.id.tv_taste_code);
	}

	@Test
	public void j32_viewTheCart() {
		String id = userId(logInNewUser());
		addToCart(id, "101", 2);
		addToCart(id, "107", 1);
		ShoppingCarActivity cart = openCart(2);
		List<View> rows = rows(list(cart, R.id.lv_goods), R.id.cb_check);
		assertEquals("全麦早餐饼干", text(rows.get(0), R.id.tv_shoptitle));
		assertEquals("2", text(rows.get(0), R.id.tv_count));
		assertEquals("50.00", text(rows.get(0), R.id.tv_price));
		assertEquals("东北五常大米", text(rows.get(1), R.id.tv_shoptitle));
	}

	@Test
	public void j33_j35_selectChangeQuantitiesSeeTotalAndCheckOut() {
		String id = logInNewUserWithAddresses(SHANGHAI);
		addToCart(id, "103", 1);
		addToCart(id, "110", 2);
		ShoppingCarActivity cart = openCart(2);
		ListView l = list(cart, R.id.lv_goods);
		tap(rows(l, R.id.cb_check).get(0), R.id.cb_check);
		// Ticking only the first row: good 103 costs 9.90. Plus makes 2 pieces (19.80), and of the
		// two minus taps only the first takes effect.
		assertEquals("9.90", total(cart));
		tap(rows(l, R.id.cb_check).get(0), R.id.ll_plus);
		assertEquals("19.80", total(cart));
		tap(rows(l, R.id.cb_check).get(0), R.id.ll_minus);
		tap(rows(l, R.id.cb_check).get(0), R.id.ll_minus);
		// at one piece "minus" changes nothing, the total neither
		assertEquals("1", text(rows(l, R.id.cb_check).get(0), R.id.tv_count));
		assertEquals("9.90", total(cart));
		tap(rows(l, R.id.cb_check).get(0), R.id.ll_plus);
		assertEquals("19.80", total(cart));

		// all: the second row (2 x 19.90) joins
		selectAll(cart);
		// Selecting all adds the second row: 19.80 + 2 × 19.90 = 59.60.
		assertEquals("59.60", total(cart));

		assertEquals("59.60", text(checkOut(cart, 2), R.id.tv_goods_price));
		// Checking out removes both ordered goods from the cart on the server.
		assertEquals(0, cartSize(id));
	}

	@Test
	public void j33_aMemberPaysTheMemberPriceTheCartShows() {
		logInSeedUser();
		addToCart(myId(), "102", 1);
		ShoppingCarActivity cart = openCart(1);
		View row = rows(list(cart, R.id.lv_goods), R.id.cb_check).get(0);
		assertEquals("18.00", text(row, R.id.tv_price));
		tap(row, R.id.cb_check);
		// The seed user's price of 18.00 is the same in the row, in the total and on the order
		// screen.
		assertEquals("18.00", total(cart));
		assertEquals("18.00", text(checkOut(cart, 1), R.id.tv_goods_price));
	}

	@Test
	public void j34_deleteAnItemAlsoFromTheSelection() {
		String id = logInNewUserWithAddresses(SHANGHAI);
		addToCart(id, "103", 1);
		addToCart(id, "110", 1);
		ShoppingCarActivity cart = openCart(2);
		ListView l = list(cart, R.id.lv_goods);
		selectAll(cart);
		assertEquals("29.80", total(cart));
		View row = rows(l, R.id.cb_check).get(0);
		((SwipeLayout) row.findViewById(R.id.swipe)).toggle(true); // swiped open
		tap(row, R.id.ll_delete);
		// The test waits for the server delete first. Then the list drops to one row and the total
		// drops to the remaining good's 19.90, so the deleted good has also left the selection.
		waitUntil("deleted", () -> cartSize(id) == 1);
		assertEquals(1, count(l));
		assertEquals("19.90", total(cart));

		// the deleted good is not ordered
		assertEquals("快充数据线", text(checkOut(cart, 1).findViewById(R.id.ll_goods), R.id.tv_offer_title));
	}

	@Test
	public void j32_j34_cartAnswersWithoutBody() {
		String id = userId(logInNewUser());
		addToCart(id, "103", 1);
		addToCart(id, "110", 1);
		// Only the next cart answer is replaced with an HTML page. The first openCart therefore
		// sees no rows and a toast, and the second one loads both goods normally.
		SERVER.answerNext("getShopcartByUserId", "<html>busy</html>");
		openCart(0);
		waitForToast("没有更多的商品了");
		ShoppingCarActivity cart = openCart(2);
		// The delete gets an empty body and must end in the timeout toast.
		SERVER.answerNext("deleteShopcart", "");
		View row = rows(list(cart, R.id.lv_goods), R.id.cb_check).get(0);
		((SwipeLayout) row.findViewById(R.id.swipe)).toggle(true);
		tap(row, R.id.ll_delete);
		waitForToast("连接超时");
	}

	@Test
	public void j35_checkOutGates() {
		// nothing selected: nothing happens
		String id = userId(logInNewUser());
		// Adds eleven goods, 101 to 111, one more than the ten an order allows.
		for (int i = 101; i <= 111; i++) {
			addToCart(id, String.valueOf(i), 1);
		}
		ShoppingCarActivity cart = openCart(11);
		click(cart, R.id.btn_submit);
		// With nothing selected, submit starts no screen and the cart stays open.
		assertNull(shadowOf(cart).getNextStartedActivity());
		assertFalse(cart.isFinishing());

		// more than 10 goods, also those out of sight
		selectAll(cart);
		click(cart, R.id.btn_submit);
		assertEquals("最多支持10个商品同时下订单", toast());
		assertNull(shadowOf(cart).getNextStartedActivity());

		// a selection but no default address: asked to add one
		tap(rows(list(cart, R.id.lv_goods), R.id.cb_check).get(0), R.id.cb_check);
		click(cart, R.id.btn_submit);
		assertNull(shadowOf(cart).getNextStartedActivity());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("您还没有[默认]收获地址，是否添加？", text(((NoTitleDialog) dialog).getView(), R.id.tv_content));
	}

	@Test
	public void j36_confirmTheOrderMadeOnOpening() {
		String id = logInNewUserWithAddresses(SHANGHAI);
		GoodOrderActivity order = buyNow("106", 2);
		View root = order.getWindow().getDecorView();
		assertEquals("收货人1", text(root, R.id.tv_name));
		assertEquals(phoneOf(id), text(root, R.id.tv_mp_num));
		assertEquals("上海市 徐汇区 测试路 1 号", text(root, R.id.tv_address));
		View item = ((LinearLayout) order.findViewById(R.id.ll_goods)).getChildAt(0);
		assertEquals("酱香卤鸭脖", text(item, R.id.tv_offer_title));
		assertEquals("56.00", text(item, R.id.tv_count_price));
		assertEquals("待付款", text(item, R.id.tv_order_state));
		assertEquals("个人", text(item, R.id.tv_invoice));
		assertEquals("56.00", text(root, R.id.tv_goods_price));
		// The server holds the new order at status 1, matching the unpaid state shown on the
		// screen.
		assertEquals(1, SERVER.orderStatus(orderId(order, 0)));
	}

	@Test
	public void j36_anOrderAnswerWithoutAnOrderLeavesNothingToPay() {
		logInNewUserWithAddresses(SHANGHAI);
		// Each pair holds the replaced addOrder body and the toast it must cause: an empty body,
		// an error code with a message, and an HTML page.
		String[][] answers = {{"", "连接超时"}, {"{\"code\":\"1\",\"message\":\"请选择商品\"}", "请选择商品"}, {"<html>busy</html>", "连接超时"}};
		for (String[] answer : answers) {
			SERVER.answerNext("addOrder", answer[0]);
			GoodInfoActivity good = openGood("106");
			click(good, R.id.tv_pay);
			ToBuyActivity buy = openNext(ToBuyActivity.class);
			click(buy, R.id.btn_submit);
			GoodOrderActivity order = openNext(GoodOrderActivity.class);
			waitForToast(answer[1]);
			click(order, R.id.tv_submit);
			// With no order made, the pay button opens no payment sheet.
			assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no payment sheet, the wait dialog gone
		}
	}

	@Test
	public void j37_changeTheDeliveryAddressLeavesTheEarlierOrderAlone() {
		String userid = logInNewUserWithAddresses(SHANGHAI, SHANGHAI);
		HomeActivity home = openHome();
		GoodOrderActivity earlier = buyNow("106", 1);
		String earlierId = orderId(earlier, 0);
		forgetStarted();
		// At 12 o'clock local time submit opens the payment sheet. An unpaid result sends the app
		// back home.
		atHour(12, () -> {
			click(earlier, R.id.tv_submit);
			pay("支付宝"); // unpaid: the app goes home
		});
		// The existing home screen is brought back rather than a new one created.
		assertSame(home, openNext(HomeActivity.class));

		GoodOrderActivity order = buyNow("106", 1);
		click(order, R.id.rl_top);
		MyAddrActivity addresses = openNext(MyAddrActivity.class);
		ListView l = list(addresses, R.id.gv_1);
		waitUntil("addresses", () -> count(l) == 2);
		int position = 0;
		List<View> rows = rows(l, R.id.tv_addr);
		// Finds the second receiver's row; the position stays 0 if no row matches.
		for (int i = 0; i < rows.size(); i++) {
			if ("收货人2".equals(text(rows.get(i), R.id.tv_name))) {
				position = i;
			}
		}
		// ListView item positions count header views, so the header count is added to the row
		// index.
		l.performItemClick(tappedRow(l, rows.get(position)), position + l.getHeaderViewsCount(), 0);
		assertTrue(addresses.isFinishing());
		View root = order.getWindow().getDecorView();
		waitUntil("address changed", () -> "收货人2".equals(text(root, R.id.tv_name)));
		assertEquals("上海市 徐汇区 测试路 2 号", text(root, R.id.tv_address));
		JsonArray unpaid = call("getOrders", "userid", userid, "status", "1").getAsJsonArray("orderList");
		assertEquals(2, unpaid.size());
		for (int i = 0; i < unpaid.size(); i++) {
			JsonObject o = unpaid.get(i).getAsJsonObject();
			// Both unpaid orders remain. The earlier one keeps receiver 1, and only the new order
			// moves to receiver 2.
			assertEquals(o.get("id").getAsString().equals(earlierId) ? "收货人1" : "收货人2", o.get("receivedname").getAsString());
		}
	}

	@Test
	public void j38_editTheOrderInvoice() {
		String id = logInNewUserWithAddresses(SHANGHAI);
		GoodOrderActivity order = buyNow("106", 1);
		View item = ((LinearLayout) order.findViewById(R.id.ll_goods)).getChildAt(0);
		tap(item, R.id.rl_invoice);
		// The intent is read before openNext so that it can be handed back through receiveResult,
		// because the test passes the invoice screen's result to the order screen itself.
		Intent started = shadowOf(order).peekNextStartedActivityForResult().intent;
		InvoiceEditActivity invoice = openNext(InvoiceEditActivity.class);
		click(invoice, R.id.rb_company);
		type(invoice, R.id.et_invoice_desc, "办公用品");
		// a company invoice needs its title
		click(invoice, R.id.btn_submit);
		assertEquals("请输入发票抬头", toast());
		type(invoice, R.id.et_invoice_title, "测试公司");
		click(invoice, R.id.btn_submit);
		waitUntil("invoice saved", invoice::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(invoice).getResultCode());
		shadowOf(order).receiveResult(started, Activity.RESULT_OK, shadowOf(invoice).getResultIntent());
		assertEquals("测试公司", text(item, R.id.tv_invoice));
		assertEquals("办公用品", text(item, R.id.tv_invoice_info));
		// The company title is also stored on the server order, not only shown.
		String stored = call("getOrders", "userid", id, "status", "1").getAsJsonArray("orderList").get(0).getAsJsonObject().get("tickettitle").getAsString();
		assertEquals("测试公司", stored);
	}

	@Test
	public void j39_cancelTheJustCreatedOrders() {
		logInNewUserWithAddresses(SHANGHAI);
		GoodOrderActivity order = buyNow("106", 1);
		String orderid = orderId(order, 0);
		click(order, R.id.rl_right);
		NoTitleDialog dialog = (NoTitleDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否取消订单", text(dialog.getView(), R.id.tv_content));
		tap(dialog.getView(), R.id.tv_ok);
		waitUntil("cancelled", order::isFinishing);
		// After cancelling, the server holds the order at status 5.
		assertEquals(5, SERVER.orderStatus(orderid));
	}

	@Test
	public void j37_j39_addressAndCancelAnswersWithoutBodyChangeNothing() {
		String userid = logInNewUserWithAddresses(SHANGHAI, SHANGHAI);
		GoodOrderActivity order = buyNow("106", 1);
		View root = order.getWindow().getDecorView();
		SERVER.answerNext("editMailidForOrders", "");
		JsonArray addresses = call("getUsersPosition", "userid", userid).getAsJsonArray("positionList");
		// The address screen hands its pick over the event bus, so posting the second address has
		// the same effect without opening that screen.
		EventBus.getDefault().post(new Gson().fromJson(addresses.get(1), AddrBean.class)); // picked on the address screen
		waitForToast("连接超时");
		assertEquals("收货人1", text(root, R.id.tv_name));

		SERVER.answerNext("backOrders", "<html>busy</html>");
		// Clears earlier toasts, so the wait below only matches the cancel's timeout toast and not
		// the earlier address one.
		ShadowToast.reset();
		click(order, R.id.rl_right);
		tap(noTitleDialog(), R.id.tv_ok);
		waitForToast("连接超时");
		assertFalse(order.isFinishing());
		// The failed cancel leaves the order unpaid at status 1.
		assertEquals(1, SERVER.orderStatus(orderId(order, 0)));
	}

	/** Runs with the local clock at the given hour (the payment sheet reads Calendar's local time). */
	private static void atHour(int hour, Runnable r) {
		TimeZone zone = TimeZone.getDefault();
		try {
			Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			int now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
			// Picks the offset that makes local time hour:05. For UTC 20:30 (1230 minutes) and
			// hour 12: 725 − 1230 = −505, and (−505 % 1440 + 1440) % 1440 = 935 minutes, i.e.
			// +15:35, so the local time is 12:05. The double modulo keeps the result within
			// 0–1439.
			int offset = ((hour * 60 + 5 - now) % 1440 + 1440) % 1440;
			TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "shop-test"));
			r.run();
		} finally {
			// Restores the real zone even when the runnable throws, so later tests see normal
			// time.
			TimeZone.setDefault(zone);
		}
	}

	private static void pay(String method) {
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet instanceof ChoiceDialog);
		ViewGroup buttons = sheet.findViewById(R.id.dialog_button_add_button_linearLayout);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// Taps each button whose text equals the method name.
			if (method.equals(text(buttons.getChildAt(i)))) {
				tap(buttons.getChildAt(i));
			}
		}
		// Idles afterwards so the payment result callbacks run before the caller checks toasts.
		idleFor(10);
	}

	@Test
	public void j40_payByEitherMethodAnswersUnpaidOutsideHoursCall() {
		logInNewUserWithAddresses(SHANGHAI);
		GoodOrderActivity order = buyNow("106", 1);
		String orderid = orderId(order, 0);
		forgetStarted();
		atHour(12, () -> {
			click(order, R.id.tv_submit);
			pay("支付宝");
		});
		// By default the payment answers unpaid: the app shows the failure toast, goes home, and
		// the order stays at status 1.
		assertEquals("付款失败，请到“我的中心”-“我的订单”-“待付款”一栏中查看", toast());
		assertEquals(HomeActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, SERVER.orderStatus(orderid));

		atHour(12, () -> {
			click(order, R.id.tv_submit);
			pay("微信");
		});
		assertEquals("付款失败", toast());

		// The next payment answers paid, which changes the toast to the success text.
		TestPayments.answer(PaymentService.Result.PAID);
		atHour(12, () -> {
			click(order, R.id.tv_submit);
			pay("支付宝");
		});
		assertEquals("付款成功，请到“我的中心”-“我的订单”-“待付款”一栏中查看", toast());

		// At 3 o'clock submit shows a MyIntentSureCollectDataDialog instead of the payment sheet.
		atHour(3, () -> click(order, R.id.tv_submit));
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyIntentSureCollectDataDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void orderRowsReusedShowTheirOwnPictureAndSwipe() {
		// Two orders with status 2 and status 1 and different pictures, so a reused row can show
		// the wrong picture or the wrong swipe state.
		ArrayList<OrdersBean> orders = new Gson().fromJson("[{\"status\":2,\"img\":\"upload/img/teal_bar.png\"},{\"status\":1,\"img\":\"upload/img/blue_triangle.png\"}]",
				new TypeToken<ArrayList<OrdersBean>>() { }.getType());
		ShoppingCarListAdapter adapter = new ShoppingCarListAdapter(openHome(), orders);
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, parent);
		View picture = row.findViewById(R.id.iv_mainiv);
		waitUntil("picture", () -> picture.getBackground() != null);
		Drawable first = picture.getBackground();
		// After the cache is cleared, the second picture must come from the server, and the stale
		// one must not stay meanwhile.
		AppInfo.imageLoader.clearMemoryCache(); // the next picture comes from the server, later

		// the row reused for the second order: the first order's picture goes, the row swipes open as its status allows
		assertSame(row, adapter.getView(1, row, parent));
		assertNotSame(first, picture.getBackground());
		// Lays the row out 720 px wide, then drags left from x 700 to x 100. For a status 1 order
		// this opens the delete area.
		row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 720, row.getMeasuredHeight());
		long t = SystemClock.uptimeMillis();
		row.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 700, 10, 0));
		row.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 10, 0));
		row.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 10, 0));
		assertEquals(View.VISIBLE, ((View) row.findViewById(R.id.ll_delete).getParent()).getVisibility());
	}
}
