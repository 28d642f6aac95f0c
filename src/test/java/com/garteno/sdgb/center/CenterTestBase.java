package com.garteno.sdgb.center;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.garteno.sdgb.AppTestBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.HomeActivity;
import com.garteno.shenghuo.R;
import com.google.gson.JsonObject;

/** Helpers of the personal-centre tests (set-up straight on the server, the lists of the screens). */
public abstract class CenterTestBase extends AppTestBase {

	/** Opens the personal centre tab of the home screen, clicks the row and returns the started intent. */
	protected static Intent fromCenter(int rowId) {
		HomeActivity home = openHome();
		click(home, R.id.tv_tab_mycenter);
		click(home, rowId);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertNotNull("nothing started", next);
		return next;
	}

	/** Adds an address of the logged-in user on the server; returns its id. */
	protected static String addAddress(String name) {
		return call("addUsersPosition", "userid", myId(), "receivedname", name, "phone", "13700000001", "pcnum", "200000",
				"area", "上海市 上海市 徐汇区", "address", name + "路 1 号").get("mailid").getAsString();
	}

	/** Places an unpaid order of a good for the logged-in user; returns the order id. */
	protected static String addOrder(String shopid, String mailid) {
		JsonObject o = call("addOrder", "userid", myId(), "mailid", mailid, "shopList", "[{\"shopid\":\"" + shopid + "\",\"num\":\"1\"}]");
		return o.getAsJsonArray("orderList").get(0).getAsJsonObject().get("id").getAsString();
	}

	protected static int addressCount() {
		return call("getUsersPosition", "userid", myId()).getAsJsonArray("positionList").size();
	}

	/**
	 * One row view shows row 0 and then row 1, as scrolling reuses it: it shows row 1's picture only, neither the
	 * picture it had while the next one loads nor row 0's picture coming in late.
	 */
	protected static void reusedRowShowsItsOwnPicture(ListView lv) throws InterruptedException {
		Adapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		ImageView before = (ImageView) a.getView(1, null, lv).findViewById(R.id.iv_image);
		waitUntil("row 1's picture", () -> before.getBackground() != null);
		Thread.sleep(300); // the pictures the rows asked for before are in too
		AppInfo.imageLoader.clearMemoryCache();
		ImageView second = (ImageView) a.getView(1, null, lv).findViewById(R.id.iv_image);
		waitUntil("row 1's picture in memory", () -> second.getBackground() != null);
		View reused = a.getView(0, null, lv);
		ImageView iv = (ImageView) reused.findViewById(R.id.iv_image);
		a.getView(1, reused, lv); // row 1's picture is in memory now, row 0's still loading
		Drawable shown = iv.getBackground();
		waitUntil("row 0's picture", () -> AppInfo.imageLoader.getMemoryCache().keys().size() == 2);
		Thread.sleep(100);
		idleFor(0);
		assertSame(shown, iv.getBackground());
		AppInfo.imageLoader.clearMemoryCache();
		a.getView(0, reused, lv);
		assertNull(iv.getBackground());
	}

	protected static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.gv_1)).getRefreshableView();
	}
}
