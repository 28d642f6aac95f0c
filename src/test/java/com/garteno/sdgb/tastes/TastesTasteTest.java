/*
 * Tests the taste activities reached from home ll_1 and the orders they create: paging and
 * failures, applying (which needs log-in and a default address), confirming a free taste, paying
 * for a 5.00 one, cancelling, leaving with back, and changing an order's address. openTastes waits
 * for the two seeded tastes in home's view tree. applyFor taps a row's apply button and waits for
 * the order screen to show its code. That code is the order id, which orderId reads and the tests
 * pass to SERVER.orderStatus to check status on the server. The statuses seen are 1 after
 * applying, 2 after confirming, and 5 after cancelling.
 */
package com.garteno.sdgb.tastes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garteno.sdgb.AppTestBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.view.activity.GoodInfoActivity;
import com.garteno.sdgb.view.activity.HomeActivity;
import com.garteno.sdgb.view.activity.TasteApplicationsActivity;
import com.garteno.sdgb.view.activity.TasteOrderActivity;
import com.garteno.sdgb.view.activity.myCenter.MyAddrActivity;
import com.garteno.sdgb.view.dialog.NoTitleDialog;
import com.garteno.shenghuo.R;
import com.google.gson.JsonArray;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import payment.PaymentService;
import payment.TestPayments;

/** J17-J21: taste activities (home ll_1) and their orders. Seed: taste 201 free (goods 103), 202 at 5.00 (goods 104). */
public class TastesTasteTest extends AppTestBase {

	/**
	 * Seeded addresses get a street after the area: the first area given gets " 测试路 1 号" and the
	 * second " 测试路 2 号", and the first is the default.
	 */
	private static final String GUANGZHOU = "广东省 广州市 天河区", HANGZHOU = "浙江省 杭州市 西湖区";

	private PullToRefreshListView openTastes(HomeActivity home) {
		click(home, R.id.ll_1);
		// The list view exists in home's tree only once the tab is shown, so the wait checks for
		// null before counting rows.
		waitUntil("taste list", () -> home.findViewById(R.id.lv_taste_applications) != null
				&& count((PullToRefreshListView) home.findViewById(R.id.lv_taste_applications)) == 2);
		return (PullToRefreshListView) home.findViewById(R.id.lv_taste_applications);
	}

	private TasteOrderActivity applyFor(PullToRefreshListView list, int index) {
		tap(row(list, index), R.id.btn_apply);
		TasteOrderActivity order = openNext(TasteOrderActivity.class);
		// The order screen is loaded once its code text is non-empty.
		waitUntil("taste order", () -> text(order, R.id.tv_taste_code).length() > 0);
		return order;
	}

	private static String orderId(TasteOrderActivity order) {
		return text(order, R.id.tv_taste_code);
	}

	@Test
	public void j17_browseTastesPaged() {
		HomeActivity home = openHome();
		PullToRefreshListView list = openTastes(home);
		View first = row(list, 0);
		assertEquals("海苔夹心脆", text(first, R.id.tv_taste_title));
		assertEquals("海苔夹心脆免费试吃，每人限一份。", text(first, R.id.tv_taste_content));
		assertEquals("进口黑巧克力", text(row(list, 1), R.id.tv_taste_title));

		pull(list, true); // page 2 is empty
		waitForToast("没有更多的试吃活动了");
		assertEquals(2, count(list));
		// pull(list, false) reloads from page 1, so the two rows come back.
		pull(list, false); // starts again from page 1
		waitUntil("reload", () -> count(list) == 2);

		tapRow(list, 1);
		// Tapping the row itself, not its apply button, opens the goods detail; the second taste,
		// 202, belongs to goods 104.
		assertEquals("104", started(GoodInfoActivity.class).getStringExtra("id"));
	}

	/** A pull-down reload of the two tastes, then a next page that comes as an error page. */
	private static void reloadThenFail(PullToRefreshListView list) {
		// Used for both hosts of the list: the home tab and TasteApplicationsActivity.
		pullDownToReload(list);
		waitUntil("reload", () -> count(list) == 2);
		SERVER.setAnswer("getForetasteList", "<html>error</html>");
		pull(list, true);
		waitForToast("连接超时");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, count(list));
	}

	@Test
	public void j17_tastesReloadAndSayWhenTheServerFails() {
		reloadThenFail(openTastes(openHome()));
		// Clearing the answers lets the second list load. Resetting toasts keeps the second
		// timeout wait from matching the first toast.
		SERVER.clearAnswers();
		ShadowToast.reset();
		TasteApplicationsActivity applications = open(TasteApplicationsActivity.class, null);
		PullToRefreshListView list = (PullToRefreshListView) applications.findViewById(R.id.lv_taste_applications);
		waitUntil("taste list", () -> count(list) == 2);
		reloadThenFail(list);
	}

	@Test
	public void j17_leavingTastesBeforeAFailedAnswer() {
		// The shared helper leaves the ll_1 tab before a failing getForetasteList answer arrives.
		leaveTabBeforeAFailedAnswer(openHome(), R.id.ll_1, "getForetasteList");
	}

	@Test
	public void j18_applyForTasteCreatesItsOrder() {
		logInNewUserWithAddresses(GUANGZHOU);
		HomeActivity home = openHome();
		TasteOrderActivity order = applyFor(openTastes(home), 0);
		View screen = order.getWindow().getDecorView();
		assertEquals("待付款", text(screen, R.id.tv_order_state));
		// Taste 201 is free, so its cost shows 0.00.
		assertEquals("0.00", text(screen, R.id.tv_transport_costs));
		// The default address, which is the first one given, fills the order.
		assertEquals(GUANGZHOU + " 测试路 1 号", text(screen, R.id.tv_address));
		View item = ((android.view.ViewGroup) screen.findViewById(R.id.ll_goods)).getChildAt(0);
		assertEquals("海苔夹心脆", text(item, R.id.tv_offer_title));
		// Status 1 right after applying.
		assertEquals(1, SERVER.orderStatus(orderId(order)));
	}

	@Test
	public void j18_applyingNeedsLogInAndADefaultAddress() {
		HomeActivity home = openHome();
		PullToRefreshListView list = openTastes(home);
		tap(row(list, 0), R.id.btn_apply);

		// the log-in returns to the one home, where the list waits
		assertSame(home, logInFromJob(newUser())); // no address yet
		// Logged in now but with no address, so apply shows the address prompt instead of an
		// order.
		tap(row(list, 0), R.id.btn_apply);
		View dialog = noTitleDialog();
		assertEquals("您还没有[默认]收获地址，是否添加？", text(dialog, R.id.tv_content));
		tap(dialog, R.id.tv_ok);
		started(MyAddrActivity.class);
	}

	@Test
	public void j19_confirmFreeTaste() {
		logInNewUserWithAddresses(GUANGZHOU);
		HomeActivity home = openHome();
		TasteOrderActivity order = applyFor(openTastes(home), 0);
		// A free taste is confirmed by submit alone, with no payment, and its status moves to 2.
		click(order, R.id.tv_submit);
		waitUntil("confirmed", order::isFinishing);
		assertEquals("申请成功，请到“我的中心”-“我的订单”-“待收货”一栏中查看", lastToast());
		assertEquals(2, SERVER.orderStatus(orderId(order)));
	}

	@Test
	public void j19_payTasteFailsUntilThePaymentGoesThrough() {
		logInNewUserWithAddresses(GUANGZHOU);
		HomeActivity home = openHome();
		TasteOrderActivity order = applyFor(openTastes(home), 1);
		// Taste 202's price of 5.00 shows in this field.
		assertEquals("5.00", text(order, R.id.tv_transport_costs));
		click(order, R.id.tv_submit); // the payment stand-in answers unpaid
		View dialog = noTitleDialog();
		assertEquals("付款失败", text(dialog, R.id.tv_content));
		assertEquals("重新尝试", text(dialog, R.id.tv_ok));

		// The retry in the same dialog uses the PAID answer set here.
		TestPayments.answer(PaymentService.Result.PAID);
		tap(dialog, R.id.tv_ok);
		assertEquals("付款成功", lastToast());
	}

	@Test
	public void j20_cancelTasteOrder() {
		logInNewUserWithAddresses(GUANGZHOU);
		HomeActivity home = openHome();
		TasteOrderActivity order = applyFor(openTastes(home), 1);
		click(order, R.id.tv_submit); // a failed payment first: its dialog is used again
		click(order, R.id.rl_right);
		View dialog = noTitleDialog();
		assertEquals("是否取消订单", text(dialog, R.id.tv_content));
		assertEquals("取消", text(dialog, R.id.tv_cancel));
		tap(dialog, R.id.tv_ok);
		waitUntil("cancelled", order::isFinishing);
		// The cancelled order has status 5 on the server.
		assertEquals(5, SERVER.orderStatus(orderId(order)));
	}

	@Test
	public void j20_backOffersToCancelOnlyAFreeTaste() {
		logInNewUserWithAddresses(GUANGZHOU);
		HomeActivity home = openHome();
		PullToRefreshListView list = openTastes(home);
		TasteOrderActivity paid = applyFor(list, 1);
		// Back from a paid taste's order just finishes and leaves the order at status 1.
		click(paid, R.id.rl_back);
		assertTrue(paid.isFinishing());
		assertEquals(1, SERVER.orderStatus(orderId(paid)));

		TasteOrderActivity free = applyFor(list, 0);
		// Back from a free taste's order asks before leaving; confirming cancels it to status 5.
		click(free, R.id.rl_back);
		assertFalse(free.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof NoTitleDialog);
		tap(noTitleDialog(), R.id.tv_ok);
		waitUntil("cancelled", free::isFinishing);
		assertEquals(5, SERVER.orderStatus(orderId(free)));
	}

	@Test
	public void j20_backLeavesATasteWhoseOrderFailed() {
		logInNewUserWithAddresses(GUANGZHOU);
		PullToRefreshListView list = openTastes(openHome());
		// A null answer makes the order request fail. The screen stays open with no order: submit
		// and cancel do nothing to the server, and back finishes at once.
		SERVER.setAnswer("addOrder", null);
		tap(row(list, 0), R.id.btn_apply);
		TasteOrderActivity order = openNext(TasteOrderActivity.class);
		waitForToast("连接超时");
		click(order, R.id.tv_submit); // no order: nothing to pay or cancel
		click(order, R.id.rl_right);
		tap(noTitleDialog(), R.id.tv_ok);
		click(order, R.id.rl_back);
		assertTrue(order.isFinishing());

		SERVER.clearAnswers();
		SERVER.answerNext("addOrder", ""); // an empty answer is a failed request too
		tap(row(list, 0), R.id.btn_apply);
		openNext(TasteOrderActivity.class);
		waitForToast("连接超时");
	}

	@Test
	public void j21_changeTasteOrderAddressLeavesEarlierOrdersAlone() {
		String userid = logInNewUserWithAddresses(GUANGZHOU, HANGZHOU);
		HomeActivity home = openHome();
		PullToRefreshListView list = openTastes(home);
		// The first order takes the default Guangzhou address; back finishes it and close destroys
		// it.
		TasteOrderActivity earlier = applyFor(list, 1);
		String earlierId = orderId(earlier);
		click(earlier, R.id.rl_back);
		close(earlier);

		TasteOrderActivity order = applyFor(list, 1);
		// rl_top opens the address list. Tapping its second row sets the Hangzhou address on this
		// order only.
		click(order, R.id.rl_top);
		MyAddrActivity addresses = openNext(MyAddrActivity.class);
		PullToRefreshListView addrList = (PullToRefreshListView) addresses.findViewById(R.id.gv_1);
		waitUntil("addresses", () -> count(addrList) == 2);
		tapRow(addrList, 1);
		String hangzhou = HANGZHOU + " 测试路 2 号";
		waitUntil("new address", () -> hangzhou.equals(text(order, R.id.tv_address)));
		// The phone number shown is the logged-in user's.
		assertEquals(phoneOf(userid), text(order, R.id.tv_mp_num));

		JsonArray unpaid = call("getOrders", "userid", userid, "status", "1").getAsJsonArray("orderList");
		for (int i = 0; i < unpaid.size(); i++) {
			String id = unpaid.get(i).getAsJsonObject().get("id").getAsString();
			String area = unpaid.get(i).getAsJsonObject().get("area").getAsString();
			// Each unpaid order keeps its own area: the earlier one stays Guangzhou and the new
			// one is Hangzhou. The order id is the message when this fails.
			assertEquals(id, id.equals(earlierId) ? GUANGZHOU : HANGZHOU, area);
		}
		assertEquals(2, unpaid.size());
	}
}
