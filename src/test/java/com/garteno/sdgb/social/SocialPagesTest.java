/*
 * Robolectric tests drive the social pages of the home screen (news, questions and the photo wall)
 * and the ask, photo detail and publish screens. Most tests first read the expected data straight
 * from the server through call, then open the screen, wait for its list to fill and compare row
 * texts, toasts and started intents with that data. Failure cases use SERVER.setAnswer to swap an
 * endpoint's answer for a null, empty, `{}` or HTML body before the action that sends the request.
 * ShadowToast.reset comes before each such action, so the awaited toast belongs to that action.
 */
package com.garteno.sdgb.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshGridView;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.view.activity.AddAskActivity;
import com.garteno.sdgb.view.activity.AddPhotoShowActivity;
import com.garteno.sdgb.view.activity.HomeActivity;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.sdgb.view.activity.NewInfoActivity;
import com.garteno.sdgb.view.activity.PhotoShowInfoActivity;
import com.garteno.shenghuo.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 13, news, questions and the photo wall: J54-J59 and the checks they rest on. */
public class SocialPagesTest extends SocialTestSupport {

	/**
	 * Collects one string member from every object of a JSON array, in array order, so a whole
	 * server page can be compared with a list's row texts in one assertion. An element without the
	 * member makes Gson's get return null, and getAsString then throws.
	 */
	private static List<String> field(JsonArray a, String name) {
		List<String> l = new ArrayList<String>();
		for (JsonElement e : a) {
			l.add(e.getAsJsonObject().get(name).getAsString());
		}
		return l;
	}

	@Test
	public void j54_browseNewsAndOpenOne() {
		// The expected first page is read before the screen opens, so the list must end with
		// exactly that many rows.
		JsonArray news = call("getnews", "page", "1").getAsJsonArray("news");
		final HomeActivity home = openSocial();
		click(home, R.id.tv_social_news);
		assertEquals(View.GONE, home.findViewById(R.id.tv_social_add).getVisibility());
		PullToRefreshListView pull = (PullToRefreshListView) social(home, R.id.lv_news);
		final ListView list = pull.getRefreshableView();
		// Waiting is needed because the list fills only after its request answers; asserting at
		// once would see no rows.
		waitUntil("news", () -> count(list) == news.size());
		assertEquals(field(news, "createtime"), rowTexts(list, R.id.tv_time));
		// the list shows the HTML content as text
		assertEquals("研究发现：狗狗能听懂主人的语气。", rowTexts(list, R.id.tv_content).get(0));

		ShadowToast.reset();
		// Pulling with true asks for the next page: this server has no second page of news, so the
		// toast shows and the row count stays as it was.
		pull(pull, true);
		waitForToast("没有更多的趣闻了");
		assertEquals(news.size(), count(list));

		tapRow(list, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(NewInfoActivity.class.getName(), intent.getComponent().getClassName());
		// The tapped row hands its pictures on as a string array, and the first news item carries
		// exactly one.
		assertEquals(1, intent.getStringArrayExtra("imgs").length);
		NewInfoActivity info = open(NewInfoActivity.class, intent);
		assertEquals("趣闻详情", text(info.getWindow().getDecorView(), R.id.tv_title));
		assertEquals(news.get(0).getAsJsonObject().get("createtime").getAsString(),
				text(info.getWindow().getDecorView(), R.id.tv_time));
		// The detail must show the same text as the list row, which is the HTML content already
		// rendered as text.
		assertEquals(rowTexts(list, R.id.tv_content).get(0), text(info.getWindow().getDecorView(), R.id.tv_content));
	}

	@Test
	public void j55_browseQuestionsAndAnswers() {
		JsonArray asked = call("getQuestionListForMobile", "page_num", "1").getAsJsonArray("question_array");
		final HomeActivity home = openSocial();
		click(home, R.id.tv_social_ask);
		PullToRefreshListView pull = (PullToRefreshListView) social(home, R.id.lv_ask);
		final ListView list = pull.getRefreshableView();
		waitUntil("questions", () -> count(list) == asked.size());
		// Questions fill tv_ask_title and answers fill tv_reply_content, row by row in server
		// order.
		assertEquals(field(asked, "content"), rowTexts(list, R.id.tv_ask_title));
		assertEquals(field(asked, "answer"), rowTexts(list, R.id.tv_reply_content));

		ShadowToast.reset();
		pull(pull, true);
		waitForToast("没有更多的百科了");
		assertEquals(asked.size(), count(list));
	}

	@Test
	public void j56_askQuestionFromHome() {
		// logged out: the home screen's 我要提问 checks the text, then asks for a log-in
		HomeActivity guest = openHome();
		// ll_4 puts the ask form into fl_home_content of this same activity rather than starting
		// another one.
		click(guest, R.id.ll_4);
		View form = guest.findViewById(R.id.et_title);
		// Climbs from the text field to the child held directly by fl_home_content, so tv_title is
		// read from the form and not from another title elsewhere on the home screen.
		while (((View) form.getParent()).getId() != R.id.fl_home_content) {
			form = (View) form.getParent();
		}
		assertEquals("我要提问", text(form, R.id.tv_title));
		click(guest, R.id.rl_right);
		// An empty title is refused with a toast before any log-in check happens.
		assertEquals("请填写问题您的问题", toast());
		type(guest, R.id.et_title, "狗狗能吃葡萄吗？");
		click(guest, R.id.rl_right);

		// the log-in returns to the one home, where the question waits to be sent
		HomeActivity home = logInFromJob(newUser());
		final String me = myId();
		assertSame(guest, home);
		ShadowToast.reset();
		click(home, R.id.rl_right);
		waitForToast("提交成功");
		JsonArray mine = call("getMyQuestionsForMobile", "userid", me).getAsJsonArray("myQuestions");
		// The new user owned no questions before, so exactly one is expected.
		assertEquals(1, mine.size());
		assertEquals("狗狗能吃葡萄吗？", mine.get(0).getAsJsonObject().get("content").getAsString());
	}

	@Test
	public void j54_newsWithoutPicturesAndFailedRefresh() {
		// Three items cover an image list with one picture, an empty image list and no imgList
		// member at all. The rows keep server order: t1, t2, t3.
		SERVER.setAnswer("getnews", "{\"code\":\"0\",\"news\":[{\"imgList\":[{\"url\":\"upload/img/blue_triangle.png\"}],"
				+ "\"createtime\":\"t1\",\"content\":\"有图\"},{\"imgList\":[],\"createtime\":\"t2\",\"content\":\"空图\"},"
				+ "{\"createtime\":\"t3\",\"content\":\"无图\"}]}");
		final HomeActivity home = openSocial();
		click(home, R.id.tv_social_news);
		PullToRefreshListView pull = (PullToRefreshListView) social(home, R.id.lv_news);
		final ListView list = pull.getRefreshableView();
		waitUntil("news", () -> count(list) == 3);
		assertEquals(Arrays.asList("t1", "t2", "t3"), rowTexts(list, R.id.tv_time));
		// a row reused for an item without pictures no longer shows the picture of the item before
		final View row = row(list, 0);
		final ImageView photo = (ImageView) row.findViewById(R.id.iv_photo);
		// The image shows this placeholder until its download ends; sameAs compares pixels, so a
		// different bitmap means the real picture has arrived.
		final Bitmap placeholder = ((BitmapDrawable) home.getResources().getDrawable(R.drawable.nsdk_drawable_common_bg_card_projection_night)).getBitmap();
		waitUntil("picture", () -> photo.getDrawable() instanceof BitmapDrawable && !((BitmapDrawable) photo.getDrawable()).getBitmap().sameAs(placeholder));
		Bitmap picture = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, row, list);
		// assertNotSame compares identity: the first item's bitmap must have been replaced.
		assertNotSame(picture, ((BitmapDrawable) photo.getDrawable()).getBitmap());

		// a reload empties the list the screen shows at once; its answer fails, or is no JSON
		SERVER.setAnswer("getnews", null);
		ShadowToast.reset();
		// The argument picks the page to reload: 2 in the news tests, 3 for questions and 0 for
		// the photo wall.
		reloadPage(2);
		// Before the failed answer arrives, only header and footer rows are left.
		assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
		waitForToast("连接超时");
		SERVER.setAnswer("getnews", "<html>error</html>");
		ShadowToast.reset();
		// Pulling with false reloads from the first page; an HTML body is not JSON and gives the
		// same toast, and the progress dialog must be closed afterwards.
		pull(pull, false);
		waitForToast("连接超时");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void j55_questionsFailedOrNonJsonRefresh() {
		final HomeActivity home = openSocial();
		click(home, R.id.tv_social_ask);
		PullToRefreshListView pull = (PullToRefreshListView) social(home, R.id.lv_ask);
		final ListView list = pull.getRefreshableView();
		waitUntil("questions", () -> count(list) > 0);
		SERVER.setAnswer("getQuestionListForMobile", null);
		ShadowToast.reset();
		reloadPage(3);
		// The question list has header and footer rows too, so emptied means only those are
		// counted.
		assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
		waitForToast("连接超时");
		SERVER.setAnswer("getQuestionListForMobile", "<html>error</html>");
		ShadowToast.reset();
		pull(pull, false);
		waitForToast("连接超时");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void j56_askScreenLoggedOutAsksForLogIn() {
		AddAskActivity ask = open(AddAskActivity.class, null);
		type(ask, R.id.et_title, "狗狗能吃葡萄吗？");
		// This screen is opened with no intent by a logged-out user, so sending starts
		// LoginActivity.
		click(ask, R.id.rl_right);
		started(LoginActivity.class);
		// logged in, an answer that is no JSON
		logInNewUser();
		SERVER.setAnswer("question_add", "<html>error</html>");
		// After the log-in the same screen sends again. A non-JSON answer shows a toast and keeps
		// the screen open.
		click(ask, R.id.rl_right);
		waitForToast("连接超时");
		assertFalse(ask.isFinishing());
	}

	@Test
	public void j57_browsePhotoWallPaged() {
		logInNewUser();
		// Eleven items are one more than the grid's first page of ten, so a second page exists.
		// Odd i adds a longer text.
		for (int i = 0; i < 11; i++) {
			callWithImage("addContentpicBySingleFile", "newPictureUrl1", "userid", myId(), "content", "萌图" + i + (i % 2 == 0 ? "" : "第一次洗澡很开心"));
		}
		JsonArray page1 = call("getContentpicListForMobile", "page_num", "1").getAsJsonArray("contentpic_array");
		JsonArray page2 = call("getContentpicListForMobile", "page_num", "2").getAsJsonArray("contentpic_array");
		final HomeActivity home = openSocial();
		PullToRefreshGridView pull = (PullToRefreshGridView) social(home, R.id.gv_1);
		final GridView grid = pull.getRefreshableView();
		waitUntil("photo wall", () -> count(grid) == 10);
		assertEquals(field(page1, "praisenum"), rowTexts(grid, R.id.tv_1));
		// The newest upload leads the grid: i = 10 is even, so its text is just 萌图10 with nothing
		// added.
		assertEquals("萌图10", rowTexts(grid, R.id.tv_2).get(0));
		tilesOfOneHeight(grid);

		pull(pull, true);
		// Loading more appends page two after the first ten; a reload then drops back to ten.
		waitUntil("page 2", () -> count(grid) == 10 + page2.size());
		pull(pull, false);
		waitUntil("reloaded", () -> count(grid) == 10);
	}

	@Test
	public void j57_photoWallFailedRefreshAndLeavingBeforeTheAnswer() {
		final HomeActivity home = openSocial();
		PullToRefreshGridView pull = (PullToRefreshGridView) social(home, R.id.gv_1);
		final GridView grid = pull.getRefreshableView();
		waitUntil("photo wall", () -> count(grid) > 0);
		SERVER.setAnswer("getContentpicListForMobile", null);
		ShadowToast.reset();
		reloadPage(0);
		// The grid has no header or footer rows, so emptied means a count of 0.
		assertEquals(0, grid.getCount());
		waitForToast("连接超时");
		SERVER.setAnswer("getContentpicListForMobile", "<html>error</html>");
		ShadowToast.reset();
		pull(pull, false);
		waitForToast("连接超时");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the screen is left while a reload is on its way: its answer finds no screen to show a toast on
		SERVER.setAnswer("getContentpicListForMobile", "{\"code\":\"0\",\"contentpic_array\":[]}");
		ShadowToast.reset();
		reloadPage(0);
		close(home);
		final long left = System.currentTimeMillis();
		// The wait gives the answer 1500 ms to arrive after the home screen has closed; no toast
		// may appear.
		waitUntil("the answer", () -> System.currentTimeMillis() - left > 1500);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void j58_viewPhotoItemAndLikeIt() {
		final HomeActivity home = openSocial();
		final GridView grid = ((PullToRefreshGridView) social(home, R.id.gv_1)).getRefreshableView();
		waitUntil("photo wall", () -> count(grid) > 0);
		tapRow(grid, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(PhotoShowInfoActivity.class.getName(), intent.getComponent().getClassName());
		String id = intent.getStringExtra("id");
		JsonObject pic = call("contentpicDetail", "id", id).getAsJsonArray("contentpic").get(0).getAsJsonObject();

		// logged out: the heart asks for a log-in
		final PhotoShowInfoActivity guest = open(PhotoShowInfoActivity.class, intent);
		final View g = guest.getWindow().getDecorView();
		// Content is filled only when the detail request answers.
		waitUntil("detail", () -> text(g, R.id.tv_content).length() > 0);
		assertEquals(pic.get("content").getAsString(), text(g, R.id.tv_content));
		assertEquals(pic.get("createdate").getAsString(), text(g, R.id.tv_time));
		click(guest, R.id.iv_heart);
		started(LoginActivity.class);

		logInNewUser();
		final PhotoShowInfoActivity info = open(PhotoShowInfoActivity.class, intent);
		final View root = info.getWindow().getDecorView();
		waitUntil("detail", () -> text(root, R.id.tv_content).length() > 0);
		// The count is read from the screen before liking, so the test holds whatever praises the
		// item already had.
		final int n = Integer.parseInt(text(root, R.id.tv_heart_count));
		click(info, R.id.iv_heart);
		waitUntil("liked", () -> text(root, R.id.tv_heart_count).equals("" + (n + 1)));
		// With currentUserid the detail also reports is_praised for that user; "1" and n + 1 show
		// the like was stored.
		JsonObject now = call("contentpicDetail", "id", id, "currentUserid", myId())
				.getAsJsonArray("contentpic").get(0).getAsJsonObject();
		assertEquals("1", now.get("is_praised").getAsString());
		assertEquals("" + (n + 1), now.get("praisenum").getAsString());

		// an item that no longer exists
		ShadowToast.reset();
		// The server has no item with this id, so loading fails with 加载失败.
		open(PhotoShowInfoActivity.class, new Intent().putExtra("id", "999999"));
		waitForToast("加载失败");
	}

	@Test
	public void j58_photoItemThatDidNotLoadAndMissingPraiseCount() {
		logInNewUser();
		String id = call("getContentpicListForMobile", "page_num", "1").getAsJsonArray("contentpic_array").get(0)
				.getAsJsonObject().get("id").getAsString();
		// The real detail is kept here and edited further down.
		JsonObject d = call("contentpicDetail", "id", id, "currentUserid", myId());
		// an empty or non-JSON answer: 加载失败, and the heart does nothing
		for (String body : new String[] { "", "<html>error</html>" }) {
			SERVER.setAnswer("contentpicDetail", body);
			ShadowToast.reset();
			PhotoShowInfoActivity failed = open(PhotoShowInfoActivity.class, new Intent().putExtra("id", id));
			waitForToast("加载失败");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			click(failed, R.id.iv_heart);
			assertEquals("0", text(failed, R.id.tv_heart_count));
		}

		// an item without a praise count: a praise counts from 0
		d.getAsJsonArray("contentpic").get(0).getAsJsonObject().remove("praisenum");
		SERVER.setAnswer("contentpicDetail", d.toString());
		final PhotoShowInfoActivity info = open(PhotoShowInfoActivity.class, new Intent().putExtra("id", id));
		final View root = info.getWindow().getDecorView();
		waitUntil("detail", () -> text(root, R.id.tv_content).length() > 0);
		click(info, R.id.iv_heart);
		waitUntil("liked", () -> "1".equals(text(root, R.id.tv_heart_count)));
	}

	@Test
	public void j59_publishPhotoItem() throws Exception {
		// logged out: 发布 on the photo page asks for a log-in
		HomeActivity guest = openSocial();
		click(guest, R.id.tv_social_add);
		started(LoginActivity.class);

		logInNewUser();
		HomeActivity home = openSocial();
		click(home, R.id.tv_social_add);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(AddPhotoShowActivity.class.getName(), intent.getComponent().getClassName());
		final AddPhotoShowActivity add = open(AddPhotoShowActivity.class, intent);

		// With no photo picked, sending is refused before the content is checked.
		click(add, R.id.rl_right);
		assertEquals("请填加萌图", toast());
		pickPhoto(add, "wall1.png"); // the next ones are saved as .jpg
		pickPhoto(add, "wall2.jpg");
		pickPhoto(add, "wall3.jpg");
		// the cross on a picked photo takes it out again
		GridView photos = (GridView) add.findViewById(R.id.gv_photos);
		assertEquals(3, photos.getAdapter().getCount());
		// Tapping ll_delete in the first tile removes one of the three photos, leaving two.
		tap(photos.getAdapter().getView(0, null, photos), R.id.ll_delete);
		assertEquals(2, photos.getAdapter().getCount());
		click(add, R.id.rl_right);
		// The content is checked after the photos, and a refusal keeps the screen open.
		assertEquals("请填写内容", toast());
		assertFalse(add.isFinishing());

		type(add, R.id.et_content, "我家猫咪");
		click(add, R.id.rl_right);
		// The screen finishes only after a successful publish.
		waitUntil("published", add::isFinishing);
		assertEquals("发布萌图成功", toast());
		JsonObject first = call("getContentpicListForMobile", "page_num", "1").getAsJsonArray("contentpic_array")
				.get(0).getAsJsonObject();
		assertEquals("我家猫咪", first.get("content").getAsString());
		// Only the two photos left in the grid are uploaded.
		assertEquals(2, first.getAsJsonArray("url").size());
	}
	@Test
	public void j59_publishPhotoItemFailures() throws Exception {
		logInNewUser();
		HomeActivity home = openSocial();
		final AddPhotoShowActivity add = clickOpen(home, R.id.tv_social_add, AddPhotoShowActivity.class);
		// the picture cannot be stored: the screen stays
		File blocked = new File(Environment.getExternalStorageDirectory(), "post_img_0.png");
		blocked.mkdirs();
		pickPhoto(add, "stuck.png");
		blocked.delete();
		assertFalse(add.isFinishing());
		GridView photos = (GridView) add.findViewById(R.id.gv_photos);
		tap(photos.getAdapter().getView(0, null, photos), R.id.ll_delete);

		pickPhoto(add, "wall4.jpg");
		type(add, R.id.et_content, "我家猫咪");
		// an empty answer, then a failing server (one try): the progress box closes, the screen stays
		SERVER.setAnswer("addContentpicBySingleFile", "{}");
		click(add, R.id.rl_right);
		waitUntil("dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
		// The null answer is sent once; the test expects one try, then the toast, with the dialog
		// closed and the screen still open.
		SERVER.setAnswer("addContentpicBySingleFile", null);
		ShadowToast.reset();
		click(add, R.id.rl_right);
		waitForToast("连接超时");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(add.isFinishing());
		// An HTML body is handled like a failed request and keeps the screen open.
		SERVER.setAnswer("addContentpicBySingleFile", "<html>error</html>");
		ShadowToast.reset();
		click(add, R.id.rl_right);
		waitForToast("连接超时");
		assertFalse(add.isFinishing());
	}
}
