/*
 * Drives the social tab's forum against the test server: paged browsing, category filters, reading
 * a post, likes, replies, publishing and editing posts, and the 我的帖子 list. Expected content is
 * fetched from the server with call and compared with the rows and fields the screens show, so the
 * seed data matters only where a test names a seed post. Failure paths override one endpoint with
 * SERVER.setAnswer: null for a failed request, HTML for a body that is not JSON. They then expect
 * the 连接超时 toast, a closed wait dialog and a screen left open. The helpers chain together:
 * openAddPost opens the publish screen from home and waits for its categories, and chooseCategory
 * picks one through clickType.
 */
package com.garteno.sdgb.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garteno.sdgb.utils.chooseimages.bean.Photo;
import com.garteno.sdgb.utils.pulltorefresh.PullToRefreshListView;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.AddPostActivity;
import com.garteno.sdgb.view.activity.HomeActivity;
import com.garteno.sdgb.view.activity.LoginActivity;
import com.garteno.sdgb.view.activity.PostInfoActivity;
import com.garteno.sdgb.view.activity.myCenter.MyPostActivity;
import com.garteno.shenghuo.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 13, forum: J47-J50, J52, J53, J86 and the checks they rest on. */
public class ForumTest extends SocialTestSupport {

	/**
	 * Collects the titles of bbsList in server order, which is the row order the screen is
	 * expected to show.
	 */
	private static List<String> titles(JsonObject bbs) {
		List<String> l = new ArrayList<String>();
		for (JsonElement e : bbs.getAsJsonArray("bbsList")) {
			l.add(e.getAsJsonObject().get("title").getAsString());
		}
		return l;
	}

	/**
	 * The post is created in type 3. Its id is taken from the first entry of the user's own list
	 * (isAll 0), which puts the newest post first, as j86 checks.
	 */
	private static String newPost(String userid, String title) {
		call("addBbsBySingleFile", "userid", userid, "title", title, "typeid", "3", "content", "内容" + title);
		return call("getBbs", "page", "1", "userid", userid, "isAll", "0").getAsJsonArray("bbsList").get(0)
				.getAsJsonObject().get("id").getAsString();
	}

	private static ListView forumList(HomeActivity home) {
		// The forum list is the refreshable ListView inside the social page's lv_forum wrapper.
		return ((PullToRefreshListView) social(home, R.id.lv_forum)).getRefreshableView();
	}

	private static PostInfoActivity openPost(String bbsid) {
		Intent intent = new Intent().putExtra("bbsid", bbsid);
		final PostInfoActivity a = open(PostInfoActivity.class, intent);
		// A non-empty title means the detail answer has been bound, so fields can be read right
		// away.
		waitUntil("post", () -> ((TextView) a.findViewById(R.id.tv_post_title)).getText().length() > 0);
		return a;
	}

	@Test
	public void j47_browseForumPagedAndFilteredByCategory() {
		String other = newUser();
		String otherId = userId(other);
		// Eleven extra posts make the full forum longer than one page of ten, so page 2 has rows.
		for (int i = 0; i < 11; i++) {
			call("addBbsBySingleFile", "userid", otherId, "title", "翻页帖" + i, "typeid", "3", "content", "c");
		}
		// Both pages are fetched from the server before the screen opens, giving the expected rows
		// independent of the seed size.
		JsonObject page1 = call("getBbs", "page", "1", "isAll", "1");
		JsonObject page2 = call("getBbs", "page", "2", "isAll", "1");
		final HomeActivity home = openSocial();
		click(home, R.id.tv_social_forum);
		final ListView list = forumList(home);
		waitUntil("forum page 1", () -> count(list) == 10);
		assertEquals(titles(page1), rowTexts(list, R.id.tv_title));

		pull((PullToRefreshListView) social(home, R.id.lv_forum), true);
		waitUntil("forum page 2", () -> count(list) > 10);
		List<String> both = titles(page1);
		both.addAll(titles(page2));
		// After the pull-up the list must show page 1 followed by page 2 with nothing repeated or
		// reordered.
		assertEquals(both, rowTexts(list, R.id.tv_title));

		// category drop-down: the server's categories and "全部"; picking one reloads page 1 of it
		tap(social(home, R.id.ll_pro_type));
		LinearLayout types = (LinearLayout) social(home, R.id.ll_pet_type_list);
		assertEquals(View.VISIBLE, types.getVisibility());
		assertEquals(4, types.getChildCount());
		// The expected rows of category 猫猫 (typeid 2) come from the server, and the wait compares
		// the whole list to them.
		final List<String> cats = titles(call("getBbs", "page", "1", "isAll", "1", "typeid", "2"));
		clickType(types, "猫猫");
		waitUntil("category 猫猫", () -> rowTexts(list, R.id.tv_title).equals(cats));
		assertEquals("猫猫", text(social(home, R.id.tv_pet_type)));
		assertTrue(cats.contains("猫咪不爱喝水怎么办"));
		assertFalse(cats.contains("新手养狗经验分享"));

		tap(social(home, R.id.ll_pro_type));
		clickType(types, "全部");
		// Choosing 全部 reloads page one of the full forum, the same ten titles as before.
		waitUntil("all again", () -> count(list) == 10);
		assertEquals(titles(page1), rowTexts(list, R.id.tv_title));
	}

	private static void clickType(LinearLayout types, String name) {
		for (int i = 0; i < types.getChildCount(); i++) {
			TextView t = (TextView) types.getChildAt(i).findViewById(R.id.tv_pro_type);
			// contentEquals compares the CharSequence from getText without converting it; children
			// without a tv_pro_type view are skipped.
			if (t != null && name.contentEquals(t.getText())) {
				tap(t);
				return;
			}
		}
		// Reaching the end without a match fails the test with the missing category's name.
		throw new AssertionError("no category " + name);
	}

	@Test
	public void j48_readPostWithPicturesAndReplies() {
		final HomeActivity home = openSocial();
		click(home, R.id.tv_social_forum);
		final ListView list = forumList(home);
		waitUntil("forum", () -> count(list) > 0);
		// The server's detail provides the author's name, creation time and reply count that the
		// screen must match.
		JsonObject detail = call("getBbsDetail", "bbsid", "801");
		// find the seed post 801 in the list, paging on as a person would
		while (!rowTexts(list, R.id.tv_title).contains("新手养狗经验分享")) {
			// n is captured before each pull, so the wait ends only when the page has grown; if
			// the list stops growing, the wait fails instead of looping.
			final int n = count(list);
			pull((PullToRefreshListView) social(home, R.id.lv_forum), true);
			waitUntil("next page", () -> count(list) > n);
		}
		tapRow(list, rowTexts(list, R.id.tv_title).indexOf("新手养狗经验分享"));
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(PostInfoActivity.class.getName(), intent.getComponent().getClassName());
		// The row starts PostInfoActivity with the post id as the string extra bbsid.
		assertEquals("801", intent.getStringExtra("bbsid"));

		final PostInfoActivity post = open(PostInfoActivity.class, intent);
		waitUntil("post", () -> text(post, R.id.tv_post_title).length() > 0);
		assertEquals("新手养狗经验分享", text(post, R.id.tv_post_title));
		assertEquals("每天固定时间遛狗，狗狗会更听话。", text(post, R.id.tv_content));
		assertEquals("上海", text(post, R.id.tv_position));
		assertEquals(detail.getAsJsonObject("bbsDetail").get("username").getAsString(), text(post, R.id.tv_name));
		assertEquals(detail.getAsJsonObject("bbsDetail").get("createtime").getAsString(), text(post, R.id.tv_time));
		int replies = detail.getAsJsonArray("answerList").size();
		assertEquals("" + replies, text(post, R.id.tv_num));
		// one picture (each followed by a spacer)
		assertEquals(2, ((LinearLayout) post.findViewById(R.id.ll_images)).getChildCount());
		ListView answers = (ListView) post.findViewById(R.id.lv_posts);
		assertEquals(replies, answers.getAdapter().getCount());
		// A row bound with a null convertView shows the first reply's text.
		View first = answers.getAdapter().getView(0, null, answers);
		assertEquals("学到了，谢谢分享！", text(first, R.id.tv_content));

		// a post without pictures and with no position hides both
		final PostInfoActivity plain = openPost("802");
		// Post 802 has no pictures, so the image area is hidden, and no position, so 已隐藏 is shown.
		assertEquals(View.GONE, plain.findViewById(R.id.ll_images).getVisibility());
		assertEquals("已隐藏", text(plain, R.id.tv_position));
	}

	@Test
	public void j49_likeAndUnlikePost() {
		String author = newUser();
		String bbsid = newPost(userId(author), "点赞帖");
		// logged out: a tap on the heart asks for a log-in; back from it, the heart still answers
		final PostInfoActivity post = openPost(bbsid);
		assertEquals("0", text(post, R.id.tv_heart_count));
		touch(post.findViewById(R.id.ll_heart));
		// started checks that LoginActivity was launched; the post screen stays open for the taps
		// after log-in.
		started(LoginActivity.class);

		logInNewUser();
		touch(post.findViewById(R.id.ll_heart));
		waitUntil("liked", () -> "1".equals(text(post, R.id.tv_heart_count)));
		// Asking with the user's id returns both the total praise_num and ispraise_count for that
		// user, which must move together to 1 and back to 0.
		JsonObject d = call("getBbsDetail", "bbsid", bbsid, "userid", myId()).getAsJsonObject("bbsDetail");
		assertEquals("1", d.get("praise_num").getAsString());
		assertEquals("1", d.get("ispraise_count").getAsString());

		touch(post.findViewById(R.id.ll_heart));
		waitUntil("unliked", () -> "0".equals(text(post, R.id.tv_heart_count)));
		d = call("getBbsDetail", "bbsid", bbsid, "userid", myId()).getAsJsonObject("bbsDetail");
		assertEquals("0", d.get("praise_num").getAsString());
		assertEquals("0", d.get("ispraise_count").getAsString());

		// an error page for an answer: told as a failed request, and the wait dialog goes
		SERVER.answerNext("addPraise", "<html>502 Bad Gateway</html>");
		touch(post.findViewById(R.id.ll_heart));
		waitForToast("连接超时");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("0", text(post, R.id.tv_heart_count));
		assertTrue("the heart answers again after a failed like", post.findViewById(R.id.ll_heart).isClickable());
	}

	@Test
	public void j50_replyToPost() {
		String author = newUser();
		String authorId = userId(author);
		String bbsid = newPost(authorId, "回复帖");

		// logged out: replying asks for a log-in
		PostInfoActivity guest = openPost(bbsid);
		type(guest, R.id.et_reply, "你好");
		click(guest, R.id.tv_reply_btn);
		started(LoginActivity.class);

		logInNewUser();
		final PostInfoActivity post = openPost(bbsid);
		ShadowToast.reset();
		// A reply of blanks only is refused locally with 请输入跟帖内容, and the server records no
		// answer.
		type(post, R.id.et_reply, "   ");
		click(post, R.id.tv_reply_btn);
		assertEquals("请输入跟帖内容", toast());
		assertEquals(0, call("getBbsDetail", "bbsid", bbsid).getAsJsonArray("answerList").size());

		type(post, R.id.et_reply, "第一条回复");
		click(post, R.id.tv_reply_btn);
		final ListView answers = (ListView) post.findViewById(R.id.lv_posts);
		waitUntil("reply shown", () -> answers.getAdapter().getCount() == 1);
		assertEquals("1", text(post, R.id.tv_num));
		// After a reply is sent the input is cleared and the reply count shows 1.
		assertEquals("", text(post, R.id.et_reply));
		View row = answers.getAdapter().getView(0, null, answers);
		assertEquals("第一条回复", text(row, R.id.tv_content));
		JsonArray server = call("getBbsDetail", "bbsid", bbsid).getAsJsonArray("answerList");
		assertEquals(1, server.size());
		// The server stores the reply under the logged-in user's id.
		assertEquals(myId(), server.get(0).getAsJsonObject().get("userid").getAsString());
	}

	@Test
	public void j47_failedOrNonJsonRefreshEmptiesTheForum() {
		final HomeActivity home = openSocial();
		click(home, R.id.tv_social_forum);
		final ListView list = forumList(home);
		waitUntil("forum", () -> count(list) > 0);
		// a reload empties the list the screen shows at once; its answer fails
		SERVER.setAnswer("getBbs", null);
		ShadowToast.reset();
		// reloadPage(1) empties the list before the failing answer comes, so only header and
		// footer views remain counted.
		reloadPage(1);
		assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
		waitForToast("连接超时");
		// an error page instead of JSON ends the same way
		SERVER.setAnswer("getBbs", "<html>error</html>");
		ShadowToast.reset();
		// A pull-down with an HTML answer ends in the same toast and closes the wait dialog.
		pull((PullToRefreshListView) social(home, R.id.lv_forum), false);
		waitForToast("连接超时");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void j49_heartAndReplyWithMissingOrBadAnswers() {
		logInNewUser();
		String bbsid = newPost(myId(), "无赞数帖");
		// The detail is fetched before the overrides so it can be edited and served back later.
		JsonObject d = call("getBbsDetail", "bbsid", bbsid, "userid", myId());
		// the detail has not come (its request failed, its answer is no JSON, or the server refused it): the heart does nothing yet
		for (String body : new String[] { null, "<html>error</html>", "{\"code\":\"1\",\"message\":\"帖子不存在\"}" }) {
			SERVER.setAnswer("getBbsDetail", body);
			final PostInfoActivity early = open(PostInfoActivity.class, new Intent().putExtra("bbsid", bbsid));
			waitUntil("detail failed", () -> !ShadowDialog.getLatestDialog().isShowing());
			touch(early.findViewById(R.id.ll_heart));
			assertEquals("0", text(early, R.id.tv_heart_count));
			assertTrue(early.findViewById(R.id.ll_heart).isClickable());
			// Each early screen is closed before the next override, so one screen's state does not
			// carry into the next.
			close(early);
		}

		// a detail with an empty praise count: a praise counts from 0
		d.getAsJsonObject("bbsDetail").addProperty("praise_num", "");
		SERVER.setAnswer("getBbsDetail", d.toString());
		final PostInfoActivity post = openPost(bbsid);
		touch(post.findViewById(R.id.ll_heart));
		waitUntil("liked", () -> "1".equals(text(post, R.id.tv_heart_count)));

		// a reply whose answer is no JSON
		SERVER.setAnswer("reply_add", "<html>error</html>");
		ShadowToast.reset();
		type(post, R.id.et_reply, "回复");
		click(post, R.id.tv_reply_btn);
		waitForToast("连接超时");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void j52_categoriesWithoutPostsAndFailedSends() {
		logInNewUser();
		String bbsid = newPost(myId(), "待改帖");
		// a forum without posts still offers its categories, and a post to edit loads
		SERVER.setAnswer("getBbs", "{\"code\":\"0\",\"bbsList\":[],\"bbstypeList\":[{\"id\":\"1\",\"name\":\"狗狗\"},"
				+ "{\"id\":\"2\",\"name\":\"猫猫\"},{\"id\":\"3\",\"name\":\"其他\"}]}");
		final AddPostActivity add = open(AddPostActivity.class, new Intent());
		waitUntil("categories", () -> ((LinearLayout) add.findViewById(R.id.ll_type)).getChildCount() == 3);
		// The extra postid opens the same screen in edit mode, which loads the post's title.
		final AddPostActivity edit = open(AddPostActivity.class, new Intent().putExtra("postid", bbsid));
		waitUntil("post loaded", () -> "待改帖".equals(text(edit, R.id.et_title)));

		// a failing server: one try, then 连接超时 and the screen is free again
		type(add, R.id.et_title, "标题");
		chooseCategory(add, "猫猫");
		type(add, R.id.et_content, "内容");
		// A null answer makes the create request fail; the screen must show 连接超时, close its dialog
		// and stay open.
		SERVER.setAnswer("addBbsBySingleFile", null);
		ShadowToast.reset();
		click(add, R.id.rl_right);
		waitForToast("连接超时");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(add.isFinishing());
		// The edit screen sends updateBbs instead, and must fail the same way.
		SERVER.setAnswer("updateBbs", null);
		ShadowToast.reset();
		click(edit, R.id.rl_right);
		waitForToast("连接超时");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(edit.isFinishing());
		// answers that are no JSON end the same way
		SERVER.setAnswer("addBbsBySingleFile", "<html>error</html>");
		ShadowToast.reset();
		click(add, R.id.rl_right);
		waitForToast("连接超时");
		assertFalse(add.isFinishing());
		SERVER.setAnswer("updateBbs", "<html>error</html>");
		ShadowToast.reset();
		click(edit, R.id.rl_right);
		waitForToast("连接超时");
		assertFalse(edit.isFinishing());
		// With an HTML detail the categories still load, but the edit screen leaves its title
		// empty.
		SERVER.setAnswer("getBbsDetail", "<html>error</html>");
		final AddPostActivity notLoaded = open(AddPostActivity.class, new Intent().putExtra("postid", bbsid));
		waitUntil("categories", () -> ((LinearLayout) notLoaded.findViewById(R.id.ll_type)).getChildCount() == 3);
		waitUntil("detail failed", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(notLoaded, R.id.et_title));
		// When the category request returns HTML, a new publish screen shows 获取帖子分类失败.
		SERVER.setAnswer("getBbs", "<html>error</html>");
		ShadowToast.reset();
		open(AddPostActivity.class, new Intent());
		waitForToast("获取帖子分类失败");
	}

	private static AddPostActivity openAddPost(HomeActivity home) {
		click(home, R.id.tv_social_forum);
		click(home, R.id.tv_social_add);
		// The 发布 button starts AddPostActivity; the intent is taken from the home's shadow and
		// opened.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(AddPostActivity.class.getName(), intent.getComponent().getClassName());
		final AddPostActivity add = open(AddPostActivity.class, intent);
		// Three categories mean the category answer has been bound, so choosing one can follow.
		waitUntil("categories", () -> ((LinearLayout) add.findViewById(R.id.ll_type)).getChildCount() == 3);
		return add;
	}

	private static void chooseCategory(AddPostActivity add, String name) {
		// The category drop-down is opened before clickType can find its rows.
		click(add, R.id.rl_type);
		clickType((LinearLayout) add.findViewById(R.id.ll_type), name);
	}

	@Test
	public void j52_publishPostWithPhoto() throws Exception {
		logInNewUser();
		HomeActivity home = openSocial();
		final AddPostActivity add = openAddPost(home);
		type(add, R.id.et_title, "我的新帖");
		chooseCategory(add, "狗狗");
		assertEquals("狗狗", text(add, R.id.tv_type));
		type(add, R.id.et_content, "今天带狗狗去公园");
		pickPhoto(add, "pick1.jpg");
		pickPhoto(add, "second.jpg");
		// taking the first picture out again leaves the second one to upload
		GridView photos = (GridView) add.findViewById(R.id.gv_photos);
		// Deleting row 0 of two photos leaves only the second, whose file is kept as the one
		// expected on the server.
		tap(photos.getAdapter().getView(0, null, photos), R.id.ll_delete);
		assertEquals(1, photos.getAdapter().getCount());
		File kept = new File(((Photo) photos.getAdapter().getItem(0)).imgPath);
		byte[] keptBytes = readAll(new FileInputStream(kept));
		// The removed photo is read from post_img_0.jpg next to the kept file, so the upload can
		// be shown not to be it.
		byte[] droppedBytes = readAll(new FileInputStream(new File(kept.getParent(), "post_img_0.jpg")));
		click(add, R.id.rl_right);
		waitUntil("published", add::isFinishing);
		assertEquals("发帖成功", toast());

		JsonObject mine = call("getBbs", "page", "1", "userid", myId(), "isAll", "0");
		JsonObject p = mine.getAsJsonArray("bbsList").get(0).getAsJsonObject();
		assertEquals("我的新帖", p.get("title").getAsString());
		assertEquals(1, p.getAsJsonArray("imgList").size());
		String url = p.getAsJsonArray("imgList").get(0).getAsJsonObject().get("url").getAsString();
		// The uploaded picture is downloaded from server_url plus the returned path; its bytes
		// must equal the kept photo and differ from the removed one.
		byte[] uploaded = readAll(new URL(AppInfo.URL.server_url + url).openStream());
		assertArrayEquals(keptBytes, uploaded);
		assertFalse(Arrays.equals(droppedBytes, uploaded));
		// Category 狗狗 is sent as typeid 1.
		assertEquals("1", call("getBbsDetail", "bbsid", p.get("id").getAsString()).getAsJsonObject("bbsDetail")
				.get("typeid").getAsString());
	}

	@Test
	public void j52_publishChecksTitleCategoryContentAndLogIn() {
		// logged out: 发布 on the forum page asks for a log-in
		HomeActivity guest = openSocial();
		click(guest, R.id.tv_social_forum);
		click(guest, R.id.tv_social_add);
		started(LoginActivity.class);

		logInNewUser();
		AddPostActivity add = openAddPost(openSocial());
		// The checks run in order: title, then category, then content, each with its own toast;
		// nothing reaches the server and the screen stays open.
		click(add, R.id.rl_right);
		assertEquals("请填写标题", toast());
		type(add, R.id.et_title, "标题");
		click(add, R.id.rl_right);
		assertEquals("请选择分类", toast());
		chooseCategory(add, "猫猫");
		click(add, R.id.rl_right);
		assertEquals("请填写内容", toast());
		assertFalse(add.isFinishing());
		assertEquals(0, call("getBbs", "page", "1", "userid", myId(), "isAll", "0").getAsJsonArray("bbsList").size());
	}

	@Test
	public void j53_editMyPost() throws Exception {
		logInNewUser();
		// The post is created with one image, and the update adds another, so the edit screen
		// loads two pictures.
		callWithImage("addBbsBySingleFile", "pictureUrl1", "userid", myId(), "title", "旧标题", "typeid", "1", "content", "旧内容");
		JsonObject old = call("getBbs", "page", "1", "userid", myId(), "isAll", "0").getAsJsonArray("bbsList").get(0).getAsJsonObject();
		String bbsid = old.get("id").getAsString();
		callWithImage("updateBbs", "pictureUrl1", "id", bbsid, "title", "旧标题", "typeid", "1", "content", "旧内容");
		JsonArray oldImgs = call("getBbsDetail", "bbsid", bbsid).getAsJsonArray("imgList");

		// 我的 → 我的帖子, a long press on the post → 修改
		HomeActivity home = openHome();
		click(home, R.id.tv_tab_mycenter);
		click(home, R.id.rl_posts);
		// The activity is built through a controller so the test can pause it while editing and
		// resume it afterwards.
		ActivityController<MyPostActivity> mine = Robolectric.buildActivity(MyPostActivity.class, started(MyPostActivity.class)).setup();
		final ListView list = ((PullToRefreshListView) mine.get().findViewById(R.id.lv_posts)).getRefreshableView();
		waitUntil("my posts", () -> count(list) == 1);
		forgetStarted();
		// Position 1 is the first post, after the list's header row; the neutral button of the
		// dialog is 修改.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
		mine.pause();
		final AddPostActivity edit = open(AddPostActivity.class, started(AddPostActivity.class));
		final GridView photos = (GridView) edit.findViewById(R.id.gv_photos);
		waitUntil("post loaded", () -> photos.getAdapter().getCount() == 2);
		assertEquals("修改帖子", text(edit, R.id.tv_title));
		assertEquals("旧标题", text(edit, R.id.et_title));
		assertEquals("旧内容", text(edit, R.id.et_content));
		assertEquals("狗狗", text(edit, R.id.tv_type));

		// drop both old pictures (each in turn the first), add a new one, change title and category
		tap(photos.getAdapter().getView(0, null, photos), R.id.ll_delete);
		tap(photos.getAdapter().getView(0, null, photos), R.id.ll_delete);
		assertEquals(0, photos.getAdapter().getCount());
		pickPhoto(edit, "pick2.jpg");
		type(edit, R.id.et_title, "新标题");
		chooseCategory(edit, "其他");
		click(edit, R.id.rl_right);
		waitUntil("saved", edit::isFinishing);
		assertEquals("修改成功", toast());

		JsonObject d = call("getBbsDetail", "bbsid", bbsid);
		// The server now has typeid 3 for 其他 and a single image that is not among the old ones.
		assertEquals("3", d.getAsJsonObject("bbsDetail").get("typeid").getAsString());
		JsonArray imgs = d.getAsJsonArray("imgList");
		assertEquals(1, imgs.size());
		assertFalse(oldImgs.contains(imgs.get(0)));

		// back on 我的帖子 the list shows the change, and so does the post
		mine.resume();
		waitUntil("list updated", () -> count(list) == 1 && "新标题".equals(text(row(list, 0), R.id.tv_title)));
		assertEquals("1", text(row(list, 0), R.id.tv_photo_count));
		tapRow(list, 0);
		PostInfoActivity post = open(PostInfoActivity.class, started(PostInfoActivity.class));
		waitUntil("post", () -> "新标题".equals(text(post, R.id.tv_post_title)));
		// The post shows one picture followed by its spacer, two children.
		assertEquals(2, ((LinearLayout) post.findViewById(R.id.ll_images)).getChildCount());
	}

	@Test
	public void j86_myPostsOpenAndDelete() {
		logInNewUser();
		String first = newPost(myId(), "我的第一帖");
		newPost(myId(), "我的第二帖");
		HomeActivity home = openHome();
		click(home, R.id.tv_tab_mycenter);
		click(home, R.id.rl_posts);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(MyPostActivity.class.getName(), intent.getComponent().getClassName());
		final MyPostActivity mine = open(MyPostActivity.class, intent);
		final ListView list = ((PullToRefreshListView) mine.findViewById(R.id.lv_posts)).getRefreshableView();
		waitUntil("my posts", () -> count(list) == 2);
		assertEquals("我的帖子", text(mine, R.id.tv_title));
		List<String> expected = new ArrayList<String>();
		expected.add("我的第二帖");
		expected.add("我的第一帖");
		// The newest post comes first, so the second post created is row 0.
		assertEquals(expected, rowTexts(list, R.id.tv_title));

		tapRow(list, 1);
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals(PostInfoActivity.class.getName(), open.getComponent().getClassName());
		// Tapping row 1 opens the older post, passing its id as bbsid.
		assertEquals(first, open.getStringExtra("bbsid"));

		// a long press offers deleting; 取消 keeps the post, 删除 removes it
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// 取消 keeps the post; the long press is repeated and 删除 removes the first row's post,
		// 我的第二帖.
		tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitUntil("deleted", () -> count(list) == 1);
		assertEquals("删除成功", toast());
		assertEquals("我的第一帖", rowTexts(list, R.id.tv_title).get(0));
		JsonArray left = call("getBbs", "page", "1", "userid", myId(), "isAll", "0").getAsJsonArray("bbsList");
		assertEquals(1, left.size());
		// The server's own list keeps just the first post, matching the screen.
		assertEquals(first, left.get(0).getAsJsonObject().get("id").getAsString());
	}
}
