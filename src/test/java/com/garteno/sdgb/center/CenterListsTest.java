/*
 * Robolectric tests of the personal-center list screens: credits history, footprints, favourites
 * and asked questions. Each test logs in a user before any call that passes myId(), so that id is
 * the user whose screen opens. Data is seeded through server calls, the screen is opened from the
 * center, and the test waits until the list matches what the server reports. Row contents are then
 * checked through the adapter or the laid-out children.
 */
package com.garteno.sdgb.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garteno.sdgb.entity.center.IntegralBean;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.utils.swipe.SwipeLayout;
import com.garteno.sdgb.view.activity.GoodInfoActivity;
import com.garteno.sdgb.view.activity.myCenter.MyAnswerActivity;
import com.garteno.sdgb.view.activity.myCenter.MyCollectActivity;
import com.garteno.sdgb.view.activity.myCenter.MyFootPrintActivity;
import com.garteno.sdgb.view.activity.myCenter.MyIntegralActivity;
import com.garteno.sdgb.view.adapter.mycenter.IntegralListAdapter;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

public class CenterListsTest extends CenterTestBase {

	@Test
	public void j82_myCreditsAndTheirHistory() {
		logInNewUser();
		// Adding credits first gives the history at least one row to compare.
		call("addCredits", "userid", myId());
		JsonObject server = call("getCreditListByUserId", "userid", myId(), "page", "1");
		// n counts only the server's first page, so the screen is expected to show page one alone
		// right after opening.
		int n = server.getAsJsonArray("rows").size();
		ActivityController<MyIntegralActivity> c = Robolectric.buildActivity(MyIntegralActivity.class, fromCenter(R.id.rl_integral)).setup();
		MyIntegralActivity a = c.get();
		ListView lv = list(a.getWindow().getDecorView());
		// The n > 0 guard stops an empty history from passing at once: with n = 0 and no rows,
		// count(lv) == n would hold immediately.
		waitUntil("credits", () -> n > 0 && count(lv) == n);
		assertEquals(server.get("credits").getAsString(), text(a, R.id.tv_sc));
		// leaving the screen and coming back keeps the history shown
		c.pause().resume();
		idleFor(0);
		assertEquals(n, count(lv));
		// a next page that fails ends the pull: the footer no longer says it is loading
		SERVER.setAnswer("getCreditListByUserId", null);
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.gv_1);
		pull(ptr, true);
		waitForToast("请求失败");
		// The list's last child is taken as its footer, and its label must be back at the idle
		// pull-up text rather than a loading one.
		assertEquals("上拉刷新...", ((TextView) ptr.getChildAt(ptr.getChildCount() - 1)).getText().toString());
		// an exchange record without the goods' value still makes a row
		IntegralBean swap = new Gson().fromJson("{\"type\":3,\"getcredits\":\"20\",\"shopname\":\"猫砂\"}", IntegralBean.class);
		// getView with a null convertView inflates and binds a fresh row; the check passes if
		// binding a type-3 record that has no goods' value throws nothing.
		new IntegralListAdapter(a, new ArrayList<IntegralBean>(Collections.singletonList(swap))).getView(0, null, lv);
	}

	@Test
	public void j83_myFootprints() throws InterruptedException {
		logInNewUser();
		// Opening two goods' detail screens is what records them as this user's footprints.
		open(GoodInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), GoodInfoActivity.class).putExtra("id", "102"));
		open(GoodInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), GoodInfoActivity.class).putExtra("id", "104"));
		MyFootPrintActivity a = open(MyFootPrintActivity.class, fromCenter(R.id.rl_path));
		ListView lv = list(a.getWindow().getDecorView());
		waitUntil("footprints", () -> count(lv) == 2);
		String first = text(row(lv, 0), R.id.tv_shoptitle), second = text(row(lv, 1), R.id.tv_shoptitle);
		// The order of the two footprints is not fixed, so the titles are checked as a pair and
		// not by position.
		assertTrue(first + "/" + second, (first + second).contains("进口黑巧克力") && (first + second).contains("速溶燕麦奶茶"));
		// The expected count in row 0 is picked by whichever of the two titles that row shows.
		assertEquals("速溶燕麦奶茶".equals(first) ? "15" : "6", text(row(lv, 0), R.id.tv_num));
		reusedRowShowsItsOwnPicture(lv);
	}

	@Test
	public void j84_myFavouritesAndRemovingOne() throws InterruptedException {
		logInNewUser();
		// Type 1 with a referenceid adds that goods to the favourites the collect screen lists, so
		// two calls give two rows.
		call("addPraise", "userid", myId(), "type", "1", "referenceid", "105");
		call("addPraise", "userid", myId(), "type", "1", "referenceid", "106");
		MyCollectActivity a = open(MyCollectActivity.class, fromCenter(R.id.rl_collect));
		ListView lv = list(a.getWindow().getDecorView());
		waitUntil("favourites", () -> count(lv) == 2);
		reusedRowShowsItsOwnPicture(lv);
		String kept = text(row(lv, 1), R.id.tv_shoptitle);
		View row = row(lv, 0);
		((SwipeLayout) row.findViewById(R.id.swipe)).toggle(true);
		tap(row, R.id.ll_delete);
		waitUntil("removed", () -> count(lv) == 1);
		// After row 0 is deleted the other favourite moves up to position 0, keeping its own title
		// and count.
		assertEquals(kept, text(row(lv, 0), R.id.tv_shoptitle));
		assertEquals("草莓奶油蛋糕".equals(kept) ? "3" : "20", text(row(lv, 0), R.id.tv_num));
		// The server's praise list must also drop to one entry, so the delete reached the server
		// and not just the adapter.
		JsonArray left = call("getPraiseList", "userid", myId(), "type", "1").getAsJsonArray("praiseList");
		assertEquals(1, left.size());
	}

	@Test
	public void j85_myQuestionsAndTheirAnswers() {
		logInNewUser();
		call("question_add", "userid", myId(), "content", "猫咪不爱喝水怎么办？");
		MyAnswerActivity a = open(MyAnswerActivity.class, fromCenter(R.id.rl_answer));
		ListView lv = (ListView) a.findViewById(R.id.lv_ansers);
		waitUntil("questions", () -> lv.getAdapter().getCount() == 1);
		// getView with a null convertView builds the row from the adapter directly, so rows that
		// are not laid out can be checked as well.
		View open = lv.getAdapter().getView(0, null, lv);
		assertEquals("问题: 猫咪不爱喝水怎么办？", text(open, R.id.tv_question));
		// An unanswered question keeps its answer block GONE.
		assertEquals(View.GONE, open.findViewById(R.id.ll_content).getVisibility());
		close(a);

		// the seed user's question has been answered
		logInSeedUser();
		// The seed user's question count comes from the server, so the wait below does not depend
		// on a fixed number.
		int mine = call("getMyQuestionsForMobile", "userid", myId()).getAsJsonArray("myQuestions").size();
		MyAnswerActivity seed = open(MyAnswerActivity.class, fromCenter(R.id.rl_answer));
		ListView sl = (ListView) seed.findViewById(R.id.lv_ansers);
		waitUntil("seed questions", () -> sl.getAdapter().getCount() == mine);
		// This flag makes the test fail if no row carries the known answered question, instead of
		// the loop passing with nothing checked.
		boolean answered = false;
		for (int i = 0; i < mine; i++) {
			View r = sl.getAdapter().getView(i, null, sl);
			if (text(r, R.id.tv_question).equals("问题: 猫咪掉毛严重怎么办？")) {
				assertEquals(View.VISIBLE, r.findViewById(R.id.ll_content).getVisibility());
				assertEquals("答案: 换毛季多梳毛，并注意补充营养。", text(r, R.id.tv_answer));
				assertEquals("2015-05-30", text(r, R.id.tv_time_r));
				answered = true;
			}
		}
		assertTrue(answered);
	}
}
