package com.garteno.sdgb.center;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.garteno.sdgb.AppTestBase;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.HomeActivity;
import com.garteno.shenghuo.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Helpers of the personal-centre tests (set-up straight on the server, row access of the lists). */
public abstract class CenterTestBase extends AppTestBase {

	/** Opens the personal centre tab of the home screen, clicks the row and returns the started intent. */
	protected static Intent fromCenter(int rowId) {
		HomeActivity home = start(HomeActivity.class, null);
		click(home, R.id.tv_tab_mycenter);
		click(home, rowId);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertNotNull("nothing started", next);
		return next;
	}

	private static final Map<Activity, ActivityController<?>> OPEN = new LinkedHashMap<Activity, ActivityController<?>>();

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		OPEN.put(c.get(), c);
		return c.get();
	}

	protected static ActivityController<?> controller(Activity a) {
		return OPEN.get(a);
	}

	/** Ends a screen as leaving it does (screens keep their bus subscriptions until destroyed). */
	protected static void close(Activity a) {
		ActivityController<?> c = OPEN.remove(a);
		try {
			c.pause().stop().destroy();
		} catch (RuntimeException e) {
			c.destroy();
		}
	}

	@After
	public void closeScreens() {
		for (Activity a : new ArrayList<Activity>(OPEN.keySet())) {
			try {
				close(a);
			} catch (RuntimeException ignored) {
				// already gone
			}
		}
	}

	/** Posts a form straight to the server (test set-up); returns the JSON answer. */
	protected static JsonObject post(String what, String... keyValues) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < keyValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(AppInfo.URL.server_url + "mobile/" + what + ".do").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(body.toString().getBytes("UTF-8"));
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			return JsonParser.parseString(new String(out.toByteArray(), "UTF-8")).getAsJsonObject();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static String myId() {
		return AppInfo.LOGIN_INFO.get("id");
	}

	/** Adds an address of the logged-in user on the server; returns its id. */
	protected static String addAddress(String name) {
		return post("addUsersPosition", "userid", myId(), "receivedname", name, "phone", "13700000001", "pcnum", "200000",
				"area", "上海市 上海市 徐汇区", "address", name + "路 1 号").get("mailid").getAsString();
	}

	/** Places an unpaid order of a good for the logged-in user; returns the order id. */
	protected static String addOrder(String shopid, String mailid) {
		JsonObject o = post("addOrder", "userid", myId(), "mailid", mailid, "shopList", "[{\"shopid\":\"" + shopid + "\",\"num\":\"1\"}]");
		return o.getAsJsonArray("orderList").get(0).getAsJsonObject().get("id").getAsString();
	}

	protected static int addressCount() {
		return post("getUsersPosition", "userid", myId()).getAsJsonArray("positionList").size();
	}

	protected static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.gv_1)).getRefreshableView();
	}

	protected static Adapter rows(ListView lv) {
		return lv.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
	}

	/** A row view made by the list's adapter, as the list shows it. */
	protected static View row(ListView lv, int pos) {
		return rows(lv).getView(pos, null, lv);
	}

	/** Taps item pos of a list with the pull-to-refresh header in front. */
	protected static void tapItem(ListView lv, int pos) {
		int p = pos + lv.getHeaderViewsCount();
		lv.performItemClick(row(lv, pos), p, p);
		idleFor(0);
	}
}
