package com.garteno.sdgb.shop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import com.garteno.sdgb.AppTestBase;
import com.garteno.sdgb.view.activity.GoodInfoActivity;
import com.garteno.shenghuo.R;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the shop tests (set-up straight on the server, rows). */
abstract class ShopTestSupport extends AppTestBase {

	static final String SHANGHAI = "上海市 上海市 徐汇区";

	static void addToCart(String userid, String shopid, int num) {
		call("addShopcart", "userid", userid, "shopid", shopid, "num", String.valueOf(num));
	}

	static int cartSize(String userid) {
		return call("getShopcartByUserId", "userid", userid).getAsJsonArray("shopcarts").size();
	}

	/** A good's page, opened as MallFragment's row click builds it. */
	static GoodInfoActivity openGood(String id) {
		GoodInfoActivity good = open(GoodInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), GoodInfoActivity.class).putExtra("id", id));
		waitUntil("good detail", () -> text(good, R.id.tv_good_title).length() > 0);
		forgetStarted();
		return good;
	}

	/** The rows a list shows, laid out in its window, that hold a view with the given id (skips pull headers). */
	static List<View> rows(AbsListView list, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		List<View> l = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(id) != null) {
				l.add(list.getChildAt(i));
			}
		}
		return l;
	}
}
