/*
 * Opens each activity declared in the app's manifest with the extras its usual caller gives it,
 * lets it run, and records every @InjectAll field whose Views object, or any view inside that
 * object, is still null. intentFor supplies the extras by simple class name. check covers the
 * activity and each fragment added to its support FragmentManager. checkViews walks each owner's
 * class chain by reflection and adds the names it finds to the shared set. The one test asserts at
 * the end that the set is empty, so a failure lists every missing view across all screens at once.
 */
package com.garteno.sdgb.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.android.pc.ioc.inject.InjectAll;
import com.garteno.sdgb.AppTestBase;
import com.garteno.sdgb.entity.center.OrdersBean;
import com.garteno.sdgb.view.activity.HomeActivity;
import com.garteno.sdgb.view.activity.LogoActivity;
import com.garteno.sdgb.view.activity.myCenter.PersonalActivity;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Issue 8: every screen's layout inflates with every view its @InjectAll Views object names. */
public class ScreensTest extends AppTestBase {

	/**
	 * Shared by every screen in the run; entries look like "Class.field". A TreeSet keeps the
	 * failure message sorted and holds one entry even when the same field is found again after a
	 * tab click.
	 */
	private final Set<String> empty = new TreeSet<String>();

	/** The extras each screen's caller gives it. */
	private static Intent intentFor(String name) {
		// Screens missing from the switch below get this bare intent with no extras.
		Intent i = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
		// Matches on the simple name: for "com.garteno.sdgb.view.activity.GoodInfoActivity" the
		// text after the last '.' is "GoodInfoActivity".
		switch (name.substring(name.lastIndexOf('.') + 1)) {
		case "GoodInfoActivity":
			// The ids match seeded records where the other tests name them, for example 301 is the
			// first credit good and 401 the first offer.
			return i.putExtra("id", "101");
		case "OfferInfoActivity":
			return i.putExtra("id", "401");
		case "ScoreInfoActivity":
			return i.putExtra("id", "301");
		case "PhotoShowInfoActivity":
			return i.putExtra("id", "701");
		case "PostInfoActivity":
		case "AddReplyActivity":
			return i.putExtra("bbsid", "801");
		case "NewInfoActivity":
			return i.putExtra("imgs", new String[] { "upload/img/blue_triangle.png" }).putExtra("createDate", "2015-06-03")
					.putExtra("content", "趣闻");
		case "TasteOrderActivity":
			return i.putExtra("tasteId", "201").putExtra("specialprice", "0.00");
		case "AddCarActivity":
		case "ToBuyActivity":
			return i.putExtra("id", "101").putExtra("title", "全麦早餐饼干").putExtra("content", "<p>饼干</p>")
					.putExtra("price", "25.00").putExtra("img", "upload/img/red_circle.png");
		case "GoodOrderActivity":
			return i.putExtra("shopids", "{\"101\":\"1\"}");
		case "InvoiceEditActivity":
			return i.putExtra("orderid", "602").putExtra("position", "0").putExtra("type", "1");
		case "MyOrderContentActivity":
		case "MyOrderCommentActivity":
			// The order screens take a whole OrdersBean extra, built here by Gson from a JSON
			// literal with status 3 and type 1.
			return i.putExtra("order", new Gson().fromJson("{\"id\":\"602\",\"shopid\":\"101\",\"shopname\":\"全麦早餐饼干\",\"img\":\"upload/img/red_circle.png\","
					+ "\"status\":3,\"price\":25.0,\"num\":\"1\",\"type\":1,\"createtime\":\"2015-05-20 10:00:00\",\"area\":\"上海市 上海市 徐汇区\","
					+ "\"address\":\"漕溪北路 88 号 3 楼\",\"receivedname\":\"小明\",\"pcnum\":\"200030\",\"tickettype\":\"\",\"tickettitle\":\"\",\"ticketdesc\":\"\"}", OrdersBean.class));
		case "MapCitySelectActivity":
			return i.putExtra("city", "上海");
		}
		return i;
	}

	@Test
	public void everyScreenInflatesAllItsViews() throws Exception {
		logInNewUser();
		// ChangeEmail/ChangePhone read the user details that their caller, PersonalActivity, loads
		open(PersonalActivity.class, null);
		waitUntil("user details", () -> AppInfo.personInfoBean != null);
		// The list comes from the package manager with GET_ACTIVITIES, so a screen added to the
		// manifest is checked without changing this test.
		ActivityInfo[] screens = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		for (ActivityInfo screen : screens) {
			@SuppressWarnings("unchecked")
			final Activity a = open((Class<Activity>) Class.forName(screen.name), intentFor(screen.name));
			idleFor(100);
			check(a);
			// The splash starts its next screen later, from a thread of its own; waiting here lets
			// that start happen while the splash is still open, before close.
			if (a instanceof LogoActivity) {
				waitUntil("splash", () -> shadowOf(a).peekNextStartedActivity() != null);
			}
			if (a instanceof HomeActivity) {
				// tv_tab_index is clicked between ll_1, ll_3 and ll_4 so each of those is opened
				// from the index tab. check runs after every click because each tab can add
				// fragments.
				for (int id : new int[] { R.id.ll_1, R.id.tv_tab_index, R.id.ll_3, R.id.tv_tab_index, R.id.ll_4, R.id.tv_tab_index, R.id.tv_tab_map, R.id.tv_tab_social, R.id.tv_social_forum,
						R.id.tv_social_news, R.id.tv_social_ask, R.id.tv_tab_mycenter }) {
					click(a, id);
					idleFor(100);
					check(a);
				}
			}
			// let the screen's own requests answer while it is still there
			for (int i = 0; i < 40; i++) {
				idleFor(20);
				Thread.sleep(20);
			}
			close(a);
		}
		// Comparing the set's text with "[]" puts every missing name into the failure message.
		assertEquals("[]", empty.toString());
	}

	/** The screen's Views and those of every fragment it shows. */
	private void check(Activity a) throws Exception {
		checkViews(a);
		if (a instanceof FragmentActivity) {
			FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
			// mAdded is a private field, read by reflection on the manager's runtime class.
			// getDeclaredField throws if that class does not declare it.
			Field added = fm.getClass().getDeclaredField("mAdded");
			added.setAccessible(true);
			List<?> fragments = (List<?>) added.get(fm);
			// The list can be null when no fragment has been added yet.
			if (fragments != null) {
				for (Object f : fragments) {
					checkViews(f);
				}
			}
		}
	}

	private void checkViews(Object owner) throws Exception {
		// Stops at the first class whose name starts with "android.", such as
		// android.support.v4.app.FragmentActivity. Fields declared in the app's own base classes
		// are still checked.
		for (Class<?> k = owner.getClass(); !k.getName().startsWith("android."); k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				if (f.getAnnotation(InjectAll.class) == null) {
					continue;
				}
				f.setAccessible(true);
				Object views = f.get(owner);
				// A whole Views object left null is recorded under the field's own name.
				if (views == null) {
					empty.add(k.getSimpleName() + "." + f.getName());
					continue;
				}
				for (Field view : views.getClass().getDeclaredFields()) {
					view.setAccessible(true);
					// Synthetic fields, such as an inner class's reference to its outer instance,
					// are never views, so they are skipped.
					if (!view.isSynthetic() && view.get(views) == null) {
						empty.add(k.getSimpleName() + "." + view.getName());
					}
				}
			}
		}
	}
}
