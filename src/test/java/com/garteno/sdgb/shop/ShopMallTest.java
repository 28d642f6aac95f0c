/*
 * Exercises the mall tab and a good's page: paging, sorting, category and search filters, reviews,
 * favourites, sharing for credits, add-to-cart and buy-now, including the log-in gates and bad
 * server answers. openMall opens home, switches to the mall tab and waits for goods, while most
 * other tests go straight to a good through openGood. Server state is arranged with direct calls
 * before the screens are opened, or with one-off answers queued by SERVER.answerNext. The screens
 * are then driven by clicks and checked by waiting on what they display. Log-in gates are checked
 * by reading the class of the next started activity from the Robolectric shadow.
 */
package com.garteno.sdgb.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshBase;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.AddCarActivity;
import com.garteno.sdgb.view.activity.GoodInfoActivity;
import com.garteno.sdgb.view.activity.GoodOrderActivity;
import com.garteno.sdgb.view.activity.HomeActivity;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.sdgb.view.activity.ShoppingCarActivity;
import com.garteno.sdgb.view.activity.ToBuyActivity;
import com.garteno.sdgb.view.dialog.NoTitleDialog;
import com.garteno.shenghuo.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Mall list and a good's page: reviews, favourite, share, cart and buy now (J25-J31). */
public class ShopMallTest extends ShopTestSupport {

	/**
	 * Set by openMall so a test can reach the mall's pull view and filter controls on the same
	 * home screen after the list is returned.
	 */
	private HomeActivity home;

	private ListView openMall() {
		home = openHome();
		click(home, R.id.ll_3);
		// The ListView is the refreshable view inside the pull-to-refresh wrapper lv_mall; row
		// counts are taken from it.
		ListView list = (ListView) ((PullToRefreshBase<?>) home.findViewById(R.id.lv_mall)).getRefreshableView();
		waitUntil("mall goods", () -> count(list) > 0);
		return list;
	}

	@Test
	public void j25_mallListsSearchesAndFiltersGoodsPaged() {
		ListView list = openMall();
		// A first page holds ten goods, with the price shown as "¥ " followed by two decimals.
		assertEquals(10, count(list));
		View first = rows(list, R.id.tv_good_title).get(0);
		assertEquals("全麦早餐饼干", text(first, R.id.tv_good_title));
		assertEquals("¥ 25.00", text(first, R.id.tv_good_price));

		PullToRefreshBase<?> ptr = home.findViewById(R.id.lv_mall);
		pull(ptr, true);
		assertEquals("正在载入...", ((android.widget.TextView) ptr.getChildAt(ptr.getChildCount() - 1)).getText().toString());
		// The second page adds two more goods, 12 in all.
		waitUntil("page 2", () -> count(list) == 12);

		// 排序 价格: cheapest first; then category 营养早餐 in that order; then 全部 again
		click(home, R.id.ll_order_type);
		click(home, R.id.tv_order_type_3);
		assertEquals("价格", text(home, R.id.tv_order_type));
		// Choosing a sort order sets its label and closes the drop-down.
		assertEquals(View.GONE, home.findViewById(R.id.ll_order_type_list).getVisibility());
		// The list reloads from page one, back to 10 rows, cheapest first; the wait checks both
		// the count and the first title, so rows left from the earlier page do not pass it.
		waitUntil("by price", () -> count(list) == 10 && "海苔夹心脆".equals(text(row(list, 0), R.id.tv_good_title)));
		assertEquals("进口黑巧克力", text(row(list, 9), R.id.tv_good_title));
		click(home, R.id.ll_pro_type);
		click(home, R.id.tv_pro_type_2);
		// Picking tv_pro_type_2 narrows the list to the two goods of that category.
		waitUntil("category", () -> count(list) == 2);
		assertEquals("低糖燕麦片", text(row(list, 0), R.id.tv_good_title));
		click(home, R.id.ll_pro_type);
		click(home, R.id.tv_pro_type_1);
		// Picking tv_pro_type_1 brings back all goods in price order.
		waitUntil("all", () -> count(list) == 10 && "海苔夹心脆".equals(text(row(list, 0), R.id.tv_good_title)));

		type(home, R.id.et_search, "燕麦");
		click(home, R.id.tv_search);
		waitUntil("search", () -> count(list) == 2);

		// category 营养早餐 (type 30) together with the search word
		click(home, R.id.ll_pro_type);
		ListView categories = home.findViewById(R.id.ac_mall_listView);
		// A category row is clicked through performItemClick with a view from tappedRow; position
		// 0 is combined with the search word still in et_search, leaving one good.
		categories.performItemClick(tappedRow(categories, categories.getChildAt(0)), 0, 0);
		waitUntil("category", () -> count(list) == 1);
		assertEquals("低糖燕麦片", text(rows(list, R.id.tv_good_title).get(0), R.id.tv_good_title));

		type(home, R.id.et_search, "没有这种东西");
		click(home, R.id.tv_search);
		// A search with no match shows a toast and also empties the list, rather than keeping the
		// previous rows.
		waitForToast("没有更多的商品了");
		assertEquals(0, count(list));
	}

	@Test
	public void j25_mallReloadsWhileShowingGoods() {
		ListView list = openMall();
		pullDownToReload(home.findViewById(R.id.lv_mall));
		// A pull-down reload with goods already shown is expected to end on the first ten again.
		waitUntil("reload", () -> count(list) == 10);
	}

	@Test
	public void j25_leavingTheMallBeforeAFailedAnswer() {
		// The mall tab's button and the name of the request whose answer fails are handed to the
		// shared helper.
		leaveTabBeforeAFailedAnswer(openHome(), R.id.ll_3, "getShopList");
	}

	@Test
	public void j26_goodDetailShowsPicturesReviewsAndRecordsFootprint() {
		ListView list = openMall();
		// Item positions count the list's pull header, so position 1 opens the first good.
		list.performItemClick(tappedRow(list, rows(list, R.id.tv_good_title).get(0)), 1, 0);
		GoodInfoActivity good = openNext(GoodInfoActivity.class);
		waitUntil("good detail", () -> text(good, R.id.tv_good_title).length() > 0);
		View root = good.getWindow().getDecorView();
		assertEquals("全麦早餐饼干", text(root, R.id.tv_good_title));
		assertEquals("25.00", text(root, R.id.tv_price));
		// The seed's good 101 has two pictures, eight buyers and one review of each kind.
		assertEquals(2, ((ViewPager) good.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals("8", text(root, R.id.tv_people_count));
		assertEquals("1", text(root, R.id.tv_good_eval_mal));
		assertEquals("1", text(root, R.id.tv_normal_eval_mal));
		assertEquals("1", text(root, R.id.tv_bad_eval_mal));
		ListView reviews = (ListView) ((PullToRefreshBase<?>) good.findViewById(R.id.lv_mall)).getRefreshableView();
		assertEquals(1, count(reviews));
		String footprints = good.getSharedPreferences("MYCENTER", Context.MODE_PRIVATE).getString("FOOTER", "");
		// The footprint list in SharedPreferences MYCENTER under FOOTER must contain the id with
		// its quotes, so a longer id that merely contains 101 cannot match.
		assertTrue(footprints, footprints.contains("\"101\""));
	}

	@Test
	public void j26_theDescriptionArrowFoldsAndUnfolds() {
		GoodInfoActivity good = openGood("101");
		View content = good.findViewById(R.id.tv_good_content);
		seen(good.findViewById(R.id.iv_down));
		// The folded height is captured first; each wait compares against it, since the unfold
		// runs asynchronously.
		int folded = content.getMeasuredHeight(); // a WebView here is measured, not framed
		click(good, R.id.iv_down);
		waitUntil("unfolded", () -> content.getMeasuredHeight() != folded);
		click(good, R.id.iv_down);
		waitUntil("folded", () -> content.getMeasuredHeight() == folded);
	}

	@Test
	public void j27_filterReviewsAndLoadMoreAtTheEnd() {
		GoodInfoActivity good = openGood("101");
		ListView reviews = (ListView) ((PullToRefreshBase<?>) good.findViewById(R.id.lv_mall)).getRefreshableView();
		click(good, R.id.ll_bad_evaluation);
		// Each filter replaces the list with the single seed review of that kind, checked by count
		// and content together.
		waitUntil("bad reviews", () -> count(reviews) == 1 && "有几块碎了。".equals(text(rows(reviews, R.id.eval_content).get(0), R.id.eval_content)));
		click(good, R.id.ll_normal_evaluation);
		waitUntil("middle reviews", () -> count(reviews) == 1 && "味道一般，包装不错。".equals(text(rows(reviews, R.id.eval_content).get(0), R.id.eval_content)));

		// a second page of reviews arrives when the finger lifts at the end of the page, and gets room on it
		String user = logInNewUserWithAddresses(SHANGHAI);
		// Eleven orders of good 112 are each given status 3 and praised with score 1, which the
		// bad filter lists: one more review than a page of ten.
		for (int i = 0; i < 11; i++) {
			String order = call("addOrder", "userid", user, "mailid", AppInfo.LOGIN_INFO.get("mailid"), "shopList", "[{\"shopid\":\"112\"}]")
					.getAsJsonArray("orderList").get(0).getAsJsonObject().get("id").getAsString();
			SERVER.setOrderStatus(order, 3);
			call("praiseOrder", "orderid", order, "userid", user, "score", "1", "content", "不好玩");
		}
		GoodInfoActivity toy = openGood("112");
		ListView bad = (ListView) ((PullToRefreshBase<?>) toy.findViewById(R.id.lv_mall)).getRefreshableView();
		click(toy, R.id.ll_bad_evaluation);
		waitUntil("first page", () -> count(bad) == 10);
		// The list's height is fixed in its layout params to fit its rows inside the scroll view,
		// so it is recorded to show the list grows with the second page.
		int height = bad.getLayoutParams().height;
		View scroll = toy.findViewById(R.id.scrollView);
		// Scrolling to 1 << 20 (1048576 px) is clamped to the bottom of the page; the ACTION_UP
		// that follows is the finger lifting there, which asks for the next page.
		scroll.scrollTo(0, 1 << 20);
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		waitUntil("next page", () -> count(bad) == 11);
		assertTrue(bad.getLayoutParams().height > height);
		// every review can be read at the end of the page, the last too (the list does not scroll in the page)
		List<View> shown = rows(bad, R.id.eval_content);
		assertEquals(11, shown.size());
		scroll.scrollTo(0, 1 << 20);
		View last = shown.get(10).findViewById(R.id.eval_content);
		Rect part = new Rect();
		// The last review counts as readable when at least half its height lies in its global
		// visible rect, for example 60 of 100 px.
		assertTrue("the last review is cut", last.getGlobalVisibleRect(part) && part.height() * 2 >= last.getHeight());
	}

	@Test
	public void j28_favouriteAndUnfavouriteAGoodNeedsLogIn() {
		GoodInfoActivity good = openGood("105");
		click(good, R.id.iv_heart);
		// Logged out, the heart starts LoginActivity instead of favouriting.
		assertEquals(LoginActivity.class.getName(), shadowOf(good).getNextStartedActivity().getComponent().getClassName());

		logInNewUser();
		// back on the same screen after the log-in detour, the heart still takes taps
		View root = good.getWindow().getDecorView();
		// The count is read after the log-in on the same screen; each tap is expected to move it
		// by one and back.
		int hearts = Integer.parseInt(text(root, R.id.tv_heart_count));
		click(good, R.id.iv_heart);
		waitUntil("favourite", () -> text(root, R.id.tv_heart_count).equals(String.valueOf(hearts + 1)));
		click(good, R.id.iv_heart);
		waitUntil("unfavourite", () -> text(root, R.id.tv_heart_count).equals(String.valueOf(hearts)));
	}

	@Test
	public void j29_shareAGoodEarnsCredits() {
		GoodInfoActivity good = openGood("104");
		click(good, R.id.iv_share);
		assertEquals(LoginActivity.class.getName(), shadowOf(good).getNextStartedActivity().getComponent().getClassName());

		String id = userId(logInNewUser());
		// The good is reopened after the log-in so its page reflects the logged-in user.
		good = openGood("104");
		// Credits are read before each share; the checks use at least +10, so other credits
		// granted in the meantime do not fail them.
		int before = credits(id);
		click(good, R.id.iv_share);
		View dialog = noTitleDialog();
		// The dialog's default choice is expected to share to WeChat Moments, as the toast shows.
		tap(dialog, R.id.tv_ok);
		assertEquals("朋友圈分享", toast());
		waitUntil("credits for WeChat Moments", () -> credits(id) >= before + 10);

		int middle = credits(id);
		click(good, R.id.iv_share);
		dialog = noTitleDialog();
		((RadioButton) dialog.findViewById(R.id.share_sina)).setChecked(true);
		tap(dialog, R.id.tv_ok);
		assertEquals("新浪微博分享", toast());
		waitUntil("credits for Weibo", () -> credits(id) >= middle + 10);

		// the credits' answer comes with no body
		SERVER.answerNext("addCredits", "");
		click(good, R.id.iv_share);
		tap(noTitleDialog(), R.id.tv_ok);
		waitForToast("网络请求失败");
	}

	@Test
	public void j30_addToTheCartWithAQuantity() {
		String id = userId(logInNewUser());
		GoodInfoActivity good = openGood("103");
		click(good, R.id.tv_add_car);
		AddCarActivity add = openNext(AddCarActivity.class);
		// Plus, plus, minus from 1 leaves 2, and 2 × 9.90 gives the 19.80 shown.
		click(add, R.id.ll_plus);
		click(add, R.id.ll_plus);
		click(add, R.id.ll_minus);
		assertEquals("2", text(add, R.id.tv_count));
		assertEquals("19.80", text(add, R.id.tv_cost));
		click(add, R.id.btn_submit);
		// The add screen finishes only after the server confirms, so waiting for isFinishing waits
		// for that answer.
		waitUntil("added", () -> add.isFinishing());
		ShoppingCarActivity cart = openNext(ShoppingCarActivity.class);
		ListView list = (ListView) ((PullToRefreshBase<?>) cart.findViewById(R.id.lv_goods)).getRefreshableView();
		waitUntil("cart", () -> count(list) == 1);
		assertEquals("2", text(rows(list, R.id.tv_count).get(0), R.id.tv_count));
		// The server cart holds one entry, carrying the chosen quantity 2.
		assertEquals(1, cartSize(id));
	}

	@Test
	public void j31_buyNowWithAQuantity() {
		logInNewUserWithAddresses(SHANGHAI);
		GoodInfoActivity good = openGood("103");
		click(good, R.id.tv_pay);
		ToBuyActivity buy = openNext(ToBuyActivity.class);
		click(buy, R.id.ll_plus);
		click(buy, R.id.ll_plus);
		// Two plus taps from 1 give 3 units, and 3 × 9.90 = 29.70.
		assertEquals("29.70", text(buy, R.id.tv_cost));
		click(buy, R.id.btn_submit);
		GoodOrderActivity order = openNext(GoodOrderActivity.class);
		waitUntil("order", () -> ((android.widget.LinearLayout) order.findViewById(R.id.ll_goods)).getChildCount() == 1);
		// The order screen carries the quantity and total from the buy screen: one line, 3 units,
		// 29.70.
		assertEquals("3", text(order.findViewById(R.id.ll_goods), R.id.tv_count));
		assertEquals("29.70", text(order, R.id.tv_goods_price));
	}

	@Test
	public void j31_aMemberPaysTheMemberPriceTheGoodShows() {
		logInSeedUser();
		GoodInfoActivity good = openGood("101");
		// The seed user sees the member price 24.00 instead of the 25.00 listed in the mall, and
		// the same price must reach the buy screen and the order.
		assertEquals("24.00", text(good, R.id.tv_price));
		click(good, R.id.tv_pay);
		ToBuyActivity buy = openNext(ToBuyActivity.class);
		assertEquals("24.00", text(buy, R.id.tv_cost));
		click(buy, R.id.btn_submit);
		GoodOrderActivity order = openNext(GoodOrderActivity.class);
		waitUntil("order", () -> ((android.widget.LinearLayout) order.findViewById(R.id.ll_goods)).getChildCount() == 1);
		assertEquals("24.00", text(order, R.id.tv_goods_price));
	}

	@Test
	public void j30_j31_cartAndBuyNowGates() {
		// not logged in: both buttons send to the log-in screen and close the good
		GoodInfoActivity good = openGood("103");
		click(good, R.id.tv_add_car);
		assertEquals(LoginActivity.class.getName(), shadowOf(good).getNextStartedActivity().getComponent().getClassName());
		// The add-to-cart gate also finishes the good's page, so a new page is opened for the
		// buy-now check.
		assertTrue(good.isFinishing());
		good = openGood("103");
		click(good, R.id.tv_pay);
		assertEquals(LoginActivity.class.getName(), shadowOf(good).getNextStartedActivity().getComponent().getClassName());

		// logged in without an address: buy now asks for one instead of opening the order
		logInNewUser();
		GoodInfoActivity good2 = openGood("103");
		click(good2, R.id.tv_pay);
		// With no address no activity starts; the prompt dialog is shown instead.
		assertNull(shadowOf(good2).getNextStartedActivity());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您还没有[默认]收获地址，是否添加？", text(((NoTitleDialog) dialog).getView(), R.id.tv_content));
		assertTrue(dialog.isShowing());
		// the share dialog after the prompt is a share dialog
		tap(((NoTitleDialog) dialog).getView(), R.id.tv_cancel);
		click(good2, R.id.iv_share);
		assertNotNull(noTitleDialog().findViewById(R.id.share_sina));
	}

	@Test
	public void j26_j27_aGoodOrReviewPageThatDidNotLoadTakesNoTaps() {
		// a next page of reviews that comes with no body
		SERVER.answerNext("getPraisePagedByShopId", "");
		View scroll = openGood("101").findViewById(R.id.scrollView);
		scroll.scrollTo(0, 1 << 20);
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		waitForToast("连接超时");

		// the server knows no such good; then a good's answer with no body: its buttons do nothing
		logInNewUserWithAddresses(SHANGHAI);
		// Each row holds a good id, a body for the detail answer or null to keep the server's own
		// answer, and the expected toast; 999 relies on the server not knowing that good.
		String[][] answers = {{"999", null, "该商品不存在"}, {"103", "", "连接超时"}};
		for (String[] answer : answers) {
			if (answer[1] != null) {
				SERVER.answerNext("getPraiseByShopId", answer[1]);
			}
			GoodInfoActivity good = open(GoodInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), GoodInfoActivity.class).putExtra("id", answer[0]));
			waitForToast(answer[2]);
			// forgetStarted clears the intents started so far, so the null check covers only the
			// three button taps.
			forgetStarted();
			for (int button : new int[] {R.id.iv_heart, R.id.tv_pay, R.id.tv_add_car}) {
				click(good, button);
			}
			assertNull(shadowOf(good).getNextStartedActivity());
		}
	}

	@Test
	public void j30_addingToTheCartWithoutAnAnswerOrAfterTheLogInIsGone() {
		logInNewUser();
		click(openGood("103"), R.id.tv_add_car);
		// started hands back the intent that opened AddCarActivity, so the screen can be reopened
		// with the same extras later.
		Intent intent = started(AddCarActivity.class);
		AddCarActivity add = open(AddCarActivity.class, intent);
		for (String body : new String[] {"", "<html>busy</html>"}) {
			SERVER.answerNext("addShopcart", body);
			click(add, R.id.btn_submit);
			waitForToast("连接超时");
			// After a failed answer the add screen stays open for another try.
			assertFalse(add.isFinishing());
			// Resetting the toasts keeps the next waitForToast from matching the previous one.
			ShadowToast.reset();
		}

		AppInfo.LOGIN_INFO = null; // Android restarted the app on the add-to-cart screen
		add = open(AddCarActivity.class, intent);
		// Submitting with no log-in info sends the user to LoginActivity and finishes the add
		// screen.
		click(add, R.id.btn_submit);
		started(LoginActivity.class);
		assertTrue(add.isFinishing());
	}
}
