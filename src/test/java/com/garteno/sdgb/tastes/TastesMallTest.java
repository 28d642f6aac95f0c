/*
 * Tests the credit mall reached from the home tab: the list and its search, a good's detail
 * screen, and exchanging credits through a confirmation dialog. openMall waits for all three
 * seeded goods. openCreditGood goes home → mall → row to reach a detail screen. exchangeCount asks
 * the server directly, so a test can compare counts before and after an action. beside reads a
 * label next to a view in its row. The exchange tests check both what the screen shows (dialog
 * text, toast, finishing) and what the server holds (credits, exchange count, orders), across
 * success, bad answers, and each missing precondition.
 */
package com.garteno.sdgb.tastes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garteno.sdgb.AppTestBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.view.activity.HomeActivity;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.sdgb.view.activity.MallScoreActivity;
import com.garteno.sdgb.view.activity.ScoreInfoActivity;
import com.garteno.sdgb.view.activity.myCenter.MyAddrActivity;
import com.garteno.sdgb.view.dialog.NoTitleDialog;
import com.garteno.shenghuo.R;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J41-J43: the credit mall (HomeActivity tv_tab_score). Seed: 301 (50 credits), 302 (200), 303 (500); a new user has 100. */
public class TastesMallTest extends AppTestBase {

	private PullToRefreshListView openMall(MallScoreActivity mall) {
		PullToRefreshListView list = (PullToRefreshListView) mall.findViewById(R.id.lv_mall);
		// Waits for exactly 3 rows, the seeded count; any other number of goods makes the wait
		// time out.
		waitUntil("credit goods", () -> count(list) == 3);
		return list;
	}

	private ScoreInfoActivity openCreditGood(int index) {
		MallScoreActivity mall = clickOpen(openHome(), R.id.tv_tab_score, MallScoreActivity.class);
		tapRow(openMall(mall), index);
		ScoreInfoActivity good = openNext(ScoreInfoActivity.class);
		// The detail is treated as loaded once its title text is non-empty.
		waitUntil("credit good", () -> text(good, R.id.tv_good_title).length() > 0);
		return good;
	}

	private static int exchangeCount(String id) {
		return call("getCreditDetail", "shopid", id).get("exchange_count").getAsInt();
	}

	/** The text of the view beside another in its row: step 1 after it, -1 before it. */
	private static String beside(View root, int id, int step) {
		// step picks a sibling by index: with a row holding tv_good_score then its label, step 1
		// gives the label; step -1 gives the view just before tv_people_count.
		View v = root.findViewById(id);
		ViewGroup row = (ViewGroup) v.getParent();
		return text(row.getChildAt(row.indexOfChild(v) + step));
	}

	@Test
	public void j41_browseAndSearchTheCreditMall() {
		HomeActivity home = openHome();
		TextView tab = home.findViewById(R.id.tv_tab_score);
		assertEquals("积分商城", text(tab));
		// One line means the tab label fits without wrapping.
		assertEquals(1, tab.getLineCount());
		MallScoreActivity mall = clickOpen(home, R.id.tv_tab_score, MallScoreActivity.class);
		PullToRefreshListView list = openMall(mall);
		View first = row(list, 0);
		assertEquals("宠物食盆", text(first, R.id.tv_good_title));
		assertEquals("50", text(first, R.id.tv_good_score));
		assertEquals("积分", beside(first, R.id.tv_good_score, 1));
		// The count comes from the server and is not fixed, because exchanges raise it.
		assertEquals(String.valueOf(exchangeCount("301")), text(first, R.id.tv_people_count));
		assertEquals("已兑换", beside(first, R.id.tv_people_count, -1));
		assertEquals("不锈钢防滑食盆。", text(first, R.id.tv_taste_content));

		type(mall, R.id.et_search, "猫");
		click(mall, R.id.tv_search);
		// The keyword matches one seeded good, so the list must shrink to that one row.
		waitUntil("search", () -> count(list) == 1);
		assertEquals("猫抓板", text(row(list, 0), R.id.tv_good_title));

		type(mall, R.id.et_search, "没有这种东西");
		click(mall, R.id.tv_search);
		// A search with no match shows the toast and also empties the list, instead of leaving the
		// earlier row.
		waitForToast("没有更多的商品了");
		assertEquals(0, count(list));
	}

	@Test
	public void j42_viewCreditGood() {
		// Read before opening, so it equals what the detail screen shows.
		int count = exchangeCount("301");
		ScoreInfoActivity good = openCreditGood(0);
		assertEquals("301", good.getIntent().getStringExtra("id"));
		View screen = good.getWindow().getDecorView();
		assertEquals("宠物食盆", text(screen, R.id.tv_good_title));
		assertEquals("50", text(screen, R.id.tv_score));
		assertEquals("积分", beside(screen, R.id.tv_score, 1));
		assertEquals(String.valueOf(count), text(screen, R.id.tv_people_count));
		assertEquals("已兑换", beside(screen, R.id.tv_people_count, -1));
		WebView content = (WebView) good.findViewById(R.id.tv_good_content);
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("不锈钢防滑食盆"));

		// The first iv_down click expands the description to WRAP_CONTENT; the second restores the
		// height it started with.
		int collapsed = content.getLayoutParams().height;
		click(good, R.id.iv_down);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, content.getLayoutParams().height);
		click(good, R.id.iv_down);
		assertEquals(collapsed, content.getLayoutParams().height);
	}

	@Test
	public void j43_exchangeCreditsForAGood() {
		// A new user starts with 100 credits, and good 301 costs 50.
		String userid = logInNewUserWithAddresses("广东省 广州市 天河区");
		int count = exchangeCount("301");
		ScoreInfoActivity good = openCreditGood(0);
		click(good, R.id.btn_exchange);
		waitUntil("confirmation", () -> ShadowDialog.getLatestDialog() instanceof NoTitleDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		View dialog = noTitleDialog();
		assertEquals("是否确定兑换，兑换后将用掉您50积分", text(dialog, R.id.tv_content));
		tap(dialog, R.id.tv_ok);
		// The detail screen finishes only when the exchange succeeds.
		waitUntil("exchanged", good::isFinishing);
		assertEquals("兑换成功，请到“我的订单”中查看详情", lastToast());

		// 100 − 50 leaves 50, and exactly one order for the good is listed under status "2".
		assertEquals(50, credits(userid));
		assertEquals(count + 1, exchangeCount("301"));
		JsonArray orders = call("getOrders", "userid", userid, "status", "2").getAsJsonArray("orderList");
		assertEquals(1, orders.size());
		assertEquals("宠物食盆", orders.get(0).getAsJsonObject().get("shopname").getAsString());
	}

	@Test
	public void j43_anExchangeAnswerWithoutAnOrderIsNoExchange() {
		logInNewUserWithAddresses("广东省 广州市 天河区");
		ScoreInfoActivity good = openCreditGood(0);
		// Three bad answers: an empty body, a JSON body with code "1" and a message, and an HTML
		// page. answerNext affects only the next addOrder call. The JSON message is shown as the
		// toast; the other two give the connection-timeout toast. The screen stays open each time,
		// so the loop can try again.
		for (String body : new String[] {"", "{\"code\":\"1\",\"message\":\"服务器错误\"}", "<html>busy</html>"}) {
			SERVER.answerNext("addOrder", body);
			click(good, R.id.btn_exchange);
			waitUntil("confirmation", () -> ShadowDialog.getLatestDialog() instanceof NoTitleDialog && ShadowDialog.getLatestDialog().isShowing());
			tap(noTitleDialog(), R.id.tv_ok);
			waitForToast(body.startsWith("{") ? "服务器错误" : "连接超时");
			assertFalse(good.isFinishing());
		}
	}

	@Test
	public void j43_exchangeNeedsLogInAnAddressAndEnoughCredits() {
		// The third good costs 500, more than a new user's 100, so the last step runs into the
		// shortage.
		ScoreInfoActivity good = openCreditGood(2); // 500 credits
		click(good, R.id.btn_exchange);
		started(LoginActivity.class);

		logInNewUser(); // no address
		// Clears the activities recorded as started, so the next started() check sees only the
		// address screen.
		forgetStarted();
		click(good, R.id.btn_exchange);
		View dialog = noTitleDialog();
		assertEquals("您还没有[默认]收获地址，是否添加？", text(dialog, R.id.tv_content));
		tap(dialog, R.id.tv_ok);
		started(MyAddrActivity.class);

		String userid = logInNewUserWithAddresses("广东省 广州市 天河区");
		click(good, R.id.btn_exchange);
		waitForToast("您的积分不足");
		// The latest dialog is still the earlier address prompt, now closed; the shortage is found
		// before any confirmation opens.
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no confirmation
		// The balance stays at 100: nothing was spent.
		assertEquals(100, credits(userid));
	}
}
