package com.garteno.sdgb.center;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garteno.sdgb.AppTestBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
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

	protected static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.gv_1)).getRefreshableView();
	}
}
