/*
 * Tests the special offers reached from home ll_2: the paged list, reloads and server failures,
 * leaving while a request is pending, the offer detail, and sharing for credits. openOffers waits
 * for the two seeded offers, and openFirstOffer taps the first row and waits for the picture
 * pager's adapter as the sign that the detail has loaded. The failure tests make the server answer
 * with an HTML page and expect a timeout toast, the loading dialog closed, and the rows kept.
 */
package com.garteno.sdgb.tastes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.garteno.sdgb.AppTestBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.view.activity.HomeActivity;
import com.garteno.sdgb.view.activity.OfferInfoActivity;
import com.garteno.sdgb.view.activity.SpecialOffersActivity;
import com.garteno.shenghuo.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J22-J24: special offers (home ll_2). Seed: offers 401 and 402. */
public class TastesOfferTest extends AppTestBase {

	private PullToRefreshListView openOffers(SpecialOffersActivity offers) {
		PullToRefreshListView list = (PullToRefreshListView) offers.findViewById(R.id.lv_special_offers);
		waitUntil("offers", () -> count(list) == 2);
		return list;
	}

	private OfferInfoActivity openFirstOffer(HomeActivity home) {
		SpecialOffersActivity offers = clickOpen(home, R.id.ll_2, SpecialOffersActivity.class);
		tapRow(openOffers(offers), 0);
		OfferInfoActivity offer = openNext(OfferInfoActivity.class);
		waitUntil("offer", () -> ((ViewPager) offer.findViewById(R.id.pager)).getAdapter() != null);
		return offer;
	}

	@Test
	public void j22_browseSpecialOffersPaged() {
		SpecialOffersActivity offers = clickOpen(openHome(), R.id.ll_2, SpecialOffersActivity.class);
		PullToRefreshListView list = openOffers(offers);
		View first = row(list, 0);
		assertEquals("早餐满 50 减 10", text(first, R.id.tv_offer_title));
		// Prices show a "¥ " prefix and two decimals.
		assertEquals("¥ 40.00", text(first, R.id.tv_offer_price));
		assertEquals("¥ 50.00", text(first, R.id.tv_offer_old_price));
		assertEquals("零食第二件半价", text(row(list, 1), R.id.tv_offer_title));

		// pull(list, true) asks for the next page.
		pull(list, true); // page 2 is empty
		waitForToast("没有更多的优惠活动了");
		assertEquals(2, count(list));
	}

	@Test
	public void j22_offersReloadAndSayWhenTheServerFails() {
		SpecialOffersActivity offers = clickOpen(openHome(), R.id.ll_2, SpecialOffersActivity.class);
		PullToRefreshListView list = openOffers(offers);
		pullDownToReload(list);
		waitUntil("reload", () -> count(list) == 2);

		// setAnswer keeps giving this answer for onsaleList until it is cleared, so the next-page
		// request fails.
		SERVER.setAnswer("onsaleList", "<html>error</html>");
		pull(list, true);
		waitForToast("连接超时");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, count(list));
	}

	@Test
	public void j22_leavingOffersBeforeTheAnswerClosesTheDialog() {
		HomeActivity home = openHome();
		// With the server held, the loading dialog is still up when the screen closes, so closing
		// the screen is what must dismiss it.
		synchronized (SERVER) { // the server answers nothing while the test holds it
			SpecialOffersActivity offers = clickOpen(home, R.id.ll_2, SpecialOffersActivity.class);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			close(offers);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void j23_viewOfferWithPicturesAndDescription() {
		OfferInfoActivity offer = openFirstOffer(openHome());
		assertEquals("401", offer.getIntent().getStringExtra("id"));
		View screen = offer.getWindow().getDecorView();
		assertEquals("早餐满 50 减 10", text(screen, R.id.tv_offer_title));
		assertEquals("¥ 40.00", text(screen, R.id.tv_price));
		assertEquals("¥ 50.00", text(screen, R.id.tv_old_price));
		// Offer 401 has one picture, so its pager has one page.
		assertEquals(1, ((ViewPager) offer.findViewById(R.id.pager)).getAdapter().getCount());
		String html = shadowOf((WebView) offer.findViewById(R.id.tv_offer_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("满 50 元立减 10 元"));
	}

	@Test
	public void j23_offerWithoutIdOrUnknownId() {
		// With no id extra the screen shows one toast; with id 999, which is not seeded, it shows
		// another.
		open(OfferInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), OfferInfoActivity.class));
		waitForToast("未找到商品");
		open(OfferInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), OfferInfoActivity.class).putExtra("id", "999"));
		waitForToast("暂无优惠活动");
	}

	@Test
	public void j23_offerSaysWhenTheServerFails() {
		SERVER.setAnswer("onsaleDetail", "<html>error</html>");
		open(OfferInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), OfferInfoActivity.class).putExtra("id", "401"));
		waitForToast("连接超时");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void j24_shareOfferEarnsCreditsOnceAfterTheLogInDetour() throws InterruptedException {
		HomeActivity home = openHome();
		click(openFirstOffer(home), R.id.iv_share);
		// Sharing while logged out leads to log-in. logInFromJob must return to the same home
		// instance, and the detail is opened again from there.
		assertSame(home, logInFromJob(newUser()));

		String userid = myId();
		int before = credits(userid);
		click(openFirstOffer(home), R.id.iv_share);
		// Waits for at least 10 more credits, then sleeps 300 ms and idles so any second award
		// would land. The exact +10 check then proves credits were given once.
		waitUntil("share credits", () -> credits(userid) >= before + 10);
		Thread.sleep(300);
		idleFor(0);
		assertEquals(before + 10, credits(userid));
	}
}
