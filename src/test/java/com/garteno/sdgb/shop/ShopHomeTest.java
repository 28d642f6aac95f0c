/*
 * Drives the home tab against the test server: the picture grid and banner pager, praise counts on
 * tiles, the message and cart shortcuts in the header, the unread-message count, and the paged
 * message list. Most tests start from homeWithPictures, so adapter reads happen only after the
 * first picture answer has been bound. Server state is arranged first, through direct calls,
 * SERVER.setOrderStatus, setAnswer or answerNext. The screens are opened afterwards, because what
 * they show is fetched when they load. A pending pull-up is recognised by the footer label
 * 正在载入..., which is the last child of the pull-to-refresh view.
 */
package com.garteno.sdgb.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshBase;
import com.garteno.sdgb.view.activity.GoodInfoActivity;
import com.garteno.sdgb.view.activity.HomeActivity;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.sdgb.view.activity.MyMessageActivity;
import com.garteno.sdgb.view.activity.ShoppingCarActivity;
import com.garteno.sdgb.view.adapter.MyPagerAdapter;
import com.garteno.shenghuo.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Home tab: banner and picture grid, likes, header shortcuts and messages (J11-J16). */
public class ShopHomeTest extends ShopTestSupport {

	/**
	 * Without the wait, getCount would still be zero, because the pictures come from an
	 * asynchronous answer that is merged after the activity is created.
	 */
	private HomeActivity homeWithPictures() {
		HomeActivity home = openHome();
		GridView grid = home.findViewById(R.id.gv_1);
		waitUntil("home pictures", () -> grid.getAdapter().getCount() > 0);
		return home;
	}

	/** Praise count shown on a tile, read from a freshly bound row. */
	private static int likes(GridView grid, int i) {
		// Passing a null convertView binds a new row from the adapter's current data, so a count
		// changed by a reload is seen rather than a stale recycled view. Text that is not an
		// integer fails the test with NumberFormatException.
		return Integer.parseInt(text(grid.getAdapter().getView(i, null, grid), R.id.tv_1));
	}

	@Test
	public void j11_homeShowsBannerAndPictureGrid() {
		HomeActivity home = homeWithPictures();
		GridView grid = home.findViewById(R.id.gv_1);
		// the seed has three pictures linked to a good
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("早餐就吃全麦饼干", text(grid.getAdapter().getView(0, null, grid), R.id.tv_2));
		ViewPager pager = home.findViewById(R.id.pager);
		// The banner is expected to hold as many pages as the grid holds pictures, three for the
		// seed.
		assertEquals(3, pager.getAdapter().getCount());
		// the third caption has 11 characters: its tile keeps the height of the others, the last row is whole
		tilesOfOneHeight(grid);
	}

	@Test
	public void j12_pullUpOnTheGridLoadsMoreWithoutDuplicates() {
		HomeActivity home = homeWithPictures();
		GridView grid = home.findViewById(R.id.gv_1);
		PullToRefreshBase<?> ptr = home.findViewById(R.id.sc_main);
		int before = grid.getAdapter().getCount();
		pull(ptr, true);
		// The label is checked right after the gesture, before the indexReload answer can arrive,
		// so this proves the footer enters its loading state at once.
		assertEquals("正在载入...", ((android.widget.TextView) ptr.getChildAt(ptr.getChildCount() - 1)).getText().toString());
		// the footer shows its refreshing label until the indexReload answer has been merged
		waitUntil("indexReload", () -> !"正在载入...".contentEquals(((android.widget.TextView) ptr.getChildAt(ptr.getChildCount() - 1)).getText()));
		// indexReload answers the same first page: nothing is added twice
		assertEquals(before, grid.getAdapter().getCount());
	}

	@Test
	public void j12_pullDownReloadsAndAFailedPullUpEnds() {
		HomeActivity home = homeWithPictures();
		GridView grid = home.findViewById(R.id.gv_1);
		PullToRefreshBase<?> ptr = home.findViewById(R.id.sc_main);
		// The count is captured before the praise is added straight on the server. That way only
		// the pull-down reload can bring likes + 1 onto the tile, for example 4 before and 5
		// after.
		int likes = likes(grid, 0);
		call("addPraise", "userid", userId(newUser()), "type", "3", "referenceid", "701");
		pull(ptr, false);
		waitUntil("reload", () -> likes(grid, 0) == likes + 1);

		// A null answer makes indexReload fail; the wait only needs the footer to leave its
		// loading label, so a failed pull-up must still end the refresh.
		SERVER.setAnswer("indexReload", null);
		pull(ptr, true);
		waitUntil("pull-up ends", () -> !"正在载入...".contentEquals(((android.widget.TextView) ptr.getChildAt(ptr.getChildCount() - 1)).getText()));
	}

	@Test
	public void j11_pagerOfMoreThanFiveImagesWrapsToTheFifth() {
		ArrayList<Drawable> images = new ArrayList<Drawable>();
		// Six distinct drawables let assertSame tell which image a page shows.
		for (int i = 0; i < 6; i++) {
			images.add(new ColorDrawable(i));
		}
		MyPagerAdapter pager = new MyPagerAdapter(RuntimeEnvironment.getApplication(), images);
		// The adapter is expected to report one page more than it was given: 7 for 6 images.
		assertEquals(7, pager.getCount());
		// Position 0 of a pager with more than five images is expected to show images.get(4), the
		// fifth image.
		assertSame(images.get(4), ((ImageView) pager.instantiateItem(new ViewPager(RuntimeEnvironment.getApplication()), 0)).getDrawable());
	}

	@Test
	public void j13_likeAndUnlikeAPictureNeedsLogIn() {
		HomeActivity home = homeWithPictures();
		GridView grid = home.findViewById(R.id.gv_1);
		View row = grid.getAdapter().getView(0, null, grid);
		tap(row, R.id.ll_1);
		// getNextStartedActivity takes the intent off the shadow's queue, so each check sees the
		// intent started by the tap just before it.
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// A one-element array lets the anonymous observer count changes through a local that stays
		// effectively final. The observer is registered before the log-in, so only changes after
		// it are counted.
		int[] reloads = {0};
		grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				reloads[0]++;
			}
		});
		logInNewUser();
		// A fresh HomeActivity is opened for the logged-in user, so the grid is looked up again
		// from it as grid2.
		home = homeWithPictures();
		// back home, the grid is loaded again for the user: the likes are read from that answer
		waitUntil("pictures for the user", () -> reloads[0] > 0);
		GridView grid2 = home.findViewById(R.id.gv_1);
		int likes = likes(grid2, 0);
		// Each tap binds a new row so its listener acts on the current like state: the first tap
		// is expected to raise the count by one, the second to bring it back to the captured
		// value.
		tap(grid2.getAdapter().getView(0, null, grid2), R.id.ll_1);
		waitUntil("like", () -> likes(grid2, 0) == likes + 1);
		tap(grid2.getAdapter().getView(0, null, grid2), R.id.ll_1);
		waitUntil("unlike", () -> likes(grid2, 0) == likes);
	}

	@Test
	public void j14_pictureOpensItsGood() {
		HomeActivity home = homeWithPictures();
		GridView grid = home.findViewById(R.id.gv_1);
		tapRow(grid, 0);
		GoodInfoActivity good = openNext(GoodInfoActivity.class);
		waitUntil("good", () -> text(good, R.id.tv_good_title).length() > 0);
		assertEquals("全麦早餐饼干", text(good, R.id.tv_good_title));
		// The good's page is opened with the picture's good id as the string extra id.
		assertEquals("101", good.getIntent().getStringExtra("id"));
	}

	@Test
	public void j15_headerMessagesAndCartNeedLogIn() {
		HomeActivity home = homeWithPictures();
		click(home, R.id.rl_messages);
		// Logged out, both shortcuts lead to LoginActivity; the queue is read after each click, so
		// the two assertions see different intents.
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home, R.id.rl_car);
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		logInNewUser();
		// The same home activity is used after log-in, so the shortcuts must check the log-in
		// state at click time rather than when the screen was built.
		click(home, R.id.rl_messages);
		assertEquals(MyMessageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home, R.id.rl_car);
		assertEquals(ShoppingCarActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** An order of a new user logged in: each change of its status leaves the user a message. */
	private static String orderOfNewUser() {
		// The user gets a Shanghai address, because the order needs a mailid; the first entry of
		// positionList supplies it.
		String id = logInNewUserWithAddresses(SHANGHAI);
		String mailid = call("getUsersPosition", "userid", id).getAsJsonArray("positionList").get(0).getAsJsonObject().get("id").getAsString();
		// One unit of good 101 is ordered, and the id of the first entry in orderList is returned.
		return call("addOrder", "userid", id, "mailid", mailid, "shopList", "[{\"shopid\":\"101\",\"num\":\"1\"}]")
				.getAsJsonArray("orderList").get(0).getAsJsonObject().get("id").getAsString();
	}

	@Test
	public void j15_headerCountsUnreadMessagesUntilTheyAreRead() {
		String order = orderOfNewUser();
		// Two status changes are expected to leave two unread messages, shown as "2" once tv_num
		// becomes visible.
		SERVER.setOrderStatus(order, 2);
		SERVER.setOrderStatus(order, 3);
		HomeActivity home = homeWithPictures();
		waitUntil("count", () -> home.findViewById(R.id.tv_num).getVisibility() == View.VISIBLE);
		assertEquals("2", text(home, R.id.tv_num));
		click(home, R.id.rl_messages);
		// The count is hidden as soon as the shortcut is tapped, before the message screen has
		// loaded anything.
		assertEquals(View.GONE, home.findViewById(R.id.tv_num).getVisibility());
		MyMessageActivity messages = openNext(MyMessageActivity.class);
		ListView list = (ListView) ((PullToRefreshBase<?>) messages.findViewById(R.id.lv_message)).getRefreshableView();
		// Waiting until both messages are listed lets the message screen fetch them, which is what
		// marks them read.
		waitUntil("messages read", () -> count(list) == 2);
		// One further status change after reading is expected to show "1" on a newly opened home.
		SERVER.setOrderStatus(order, 2);
		HomeActivity back = openHome();
		waitUntil("new count", () -> back.findViewById(R.id.tv_num).getVisibility() == View.VISIBLE);
		assertEquals("1", text(back, R.id.tv_num));
		// an empty or non-JSON count answer leaves the count as it was
		for (String body : new String[] { "", "<html>error</html>" }) {
			SERVER.answerNext("getMessagesCountByTask", body);
			HomeActivity again = openHome();
			// A bad count answer produces no visible event to wait on, so the loop waits one
			// second of wall time and then checks that the count still reads "1".
			long asked = System.currentTimeMillis();
			waitUntil("count answered", () -> System.currentTimeMillis() - asked > 1000);
			assertEquals("1", text(again, R.id.tv_num));
		}
	}

	@Test
	public void j16_readMyMessagesPaged() {
		String order = orderOfNewUser();
		for (int i = 0; i < 11; i++) {
			// i % 2 alternates the status between 2 and 3 over eleven changes, giving eleven
			// messages: one more than a first page of ten.
			SERVER.setOrderStatus(order, 2 + i % 2);
		}
		HomeActivity home = homeWithPictures();
		click(home, R.id.rl_messages);
		MyMessageActivity messages = openNext(MyMessageActivity.class);
		PullToRefreshBase<?> ptr = messages.findViewById(R.id.lv_message);
		ListView list = (ListView) ptr.getRefreshableView();
		// Header views are subtracted because the pull list counts its header rows in the
		// adapter's total.
		waitUntil("first page", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 10);
		pull(ptr, true);
		waitUntil("second page", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 11);
		pull(ptr, true);
		// A pull-up past the last message shows the 暂无消息 toast and leaves the eleven rows in
		// place.
		waitForToast("暂无消息");
		assertEquals(11, list.getAdapter().getCount() - list.getHeaderViewsCount());
		// Pulling down restarts from page one, so the list drops back from 11 to 10.
		pullDownToReload(ptr);
		waitUntil("first page again", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 10);
	}
}
