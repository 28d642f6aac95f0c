package com.garteno.sdgb.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garteno.sdgb.utils.swipe.SwipeLayout;
import com.garteno.sdgb.view.activity.GoodInfoActivity;
import com.garteno.sdgb.view.activity.myCenter.MyAnswerActivity;
import com.garteno.sdgb.view.activity.myCenter.MyCollectActivity;
import com.garteno.sdgb.view.activity.myCenter.MyFootPrintActivity;
import com.garteno.sdgb.view.activity.myCenter.MyIntegralActivity;
import com.garteno.shenghuo.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CenterListsTest extends CenterTestBase {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void j82_myCreditsAndTheirHistory() {
		logInNewUser();
		post("addCredits", "userid", myId());
		JsonObject server = post("getCreditListByUserId", "userid", myId(), "page", "1");
		int n = server.getAsJsonArray("rows").size();
		MyIntegralActivity a = start(MyIntegralActivity.class, fromCenter(R.id.rl_integral));
		ListView lv = list(a.getWindow().getDecorView());
		waitUntil("credits", () -> n > 0 && rows(lv).getCount() == n);
		assertEquals(server.get("credits").getAsString(), text(a.getWindow().getDecorView(), R.id.tv_sc));
		// leaving the screen and coming back keeps the history shown
		controller(a).pause().resume();
		idleFor(0);
		assertEquals(n, rows(lv).getCount());
	}

	@Test
	public void j83_myFootprints() {
		logInNewUser();
		start(GoodInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), GoodInfoActivity.class).putExtra("id", "102"));
		start(GoodInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), GoodInfoActivity.class).putExtra("id", "104"));
		MyFootPrintActivity a = start(MyFootPrintActivity.class, fromCenter(R.id.rl_path));
		ListView lv = list(a.getWindow().getDecorView());
		waitUntil("footprints", () -> rows(lv).getCount() == 2);
		String first = text(row(lv, 0), R.id.tv_shoptitle), second = text(row(lv, 1), R.id.tv_shoptitle);
		assertTrue(first + "/" + second, (first + second).contains("进口黑巧克力") && (first + second).contains("速溶燕麦奶茶"));
	}

	@Test
	public void j84_myFavouritesAndRemovingOne() {
		logInNewUser();
		post("addPraise", "userid", myId(), "type", "1", "referenceid", "105");
		post("addPraise", "userid", myId(), "type", "1", "referenceid", "106");
		MyCollectActivity a = start(MyCollectActivity.class, fromCenter(R.id.rl_collect));
		ListView lv = list(a.getWindow().getDecorView());
		waitUntil("favourites", () -> rows(lv).getCount() == 2);
		String kept = text(row(lv, 1), R.id.tv_shoptitle);
		View row = row(lv, 0);
		((SwipeLayout) row.findViewById(R.id.swipe)).toggle(true);
		row.findViewById(R.id.ll_delete).performClick();
		waitUntil("removed", () -> rows(lv).getCount() == 1);
		assertEquals(kept, text(row(lv, 0), R.id.tv_shoptitle));
		JsonArray left = post("getPraiseList", "userid", myId(), "type", "1").getAsJsonArray("praiseList");
		assertEquals(1, left.size());
	}

	@Test
	public void j85_myQuestionsAndTheirAnswers() {
		logInNewUser();
		post("question_add", "userid", myId(), "content", "猫咪不爱喝水怎么办？");
		MyAnswerActivity a = start(MyAnswerActivity.class, fromCenter(R.id.rl_answer));
		ListView lv = (ListView) a.findViewById(R.id.lv_ansers);
		waitUntil("questions", () -> lv.getAdapter().getCount() == 1);
		View open = lv.getAdapter().getView(0, null, lv);
		assertEquals("问题: 猫咪不爱喝水怎么办？", text(open, R.id.tv_question));
		assertEquals(View.GONE, open.findViewById(R.id.ll_content).getVisibility());
		close(a);

		// the seed user's question has been answered
		logInSeedUser();
		int mine = post("getMyQuestionsForMobile", "userid", myId()).getAsJsonArray("myQuestions").size();
		MyAnswerActivity seed = start(MyAnswerActivity.class, fromCenter(R.id.rl_answer));
		ListView sl = (ListView) seed.findViewById(R.id.lv_ansers);
		waitUntil("seed questions", () -> sl.getAdapter().getCount() == mine);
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
