package com.garteno.sdgb.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.garteno.sdgb.AppTestBase;
import com.garteno.sdgb.view.activity.HomeActivity;
import com.garteno.sdgb.view.activity.map.MapCitySelectActivity;
import com.garteno.shenghuo.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Issue 15: the stores map tab (location, city switch, store window and walking route). */
public class MapStoresTest extends AppTestBase {

	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void closeScreens() {
		System.clearProperty("location.city");
		for (ActivityController<?> c : opened) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already gone
			}
		}
	}

	private HomeActivity home;

	/** Home, then the map tab; the location stand-in reports its fix. */
	private BaiduMap openMap() {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		opened.add(c);
		home = c.get();
		click(home, R.id.tv_tab_map);
		return ((MapView) home.findViewById(R.id.bmapView)).getMap();
	}

	private static List<Marker> markers(BaiduMap map) {
		List<Marker> l = new ArrayList<Marker>();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker) {
				l.add((Marker) o);
			}
		}
		return l;
	}

	private static Marker storeMarker(BaiduMap map, String name) {
		for (Marker m : markers(map)) {
			if (m.getExtraInfo() != null && name.equals(((com.garteno.sdgb.entity.CityBean) m.getExtraInfo().getSerializable("info")).getName())) {
				return m;
			}
		}
		throw new AssertionError("no marker for " + name);
	}

	private String cityLabel() {
		return ((TextView) home.findViewById(R.id.tv_loginstate)).getText().toString();
	}

	@Test
	public void j44_mapShowsStoresOfLocatedCity() {
		BaiduMap map = openMap();
		// the user's own position plus the two Shanghai stores
		waitUntil("stores", () -> markers(map).size() == 3);
		assertEquals("上海[切换]", cityLabel());
		storeMarker(map, "徐汇店");
		storeMarker(map, "浦东店");
	}

	@Test
	public void j44_cityWithoutStoresSaysSo() {
		System.setProperty("location.city", "广州市");
		BaiduMap map = openMap();
		waitUntil("empty store list", () -> "选择城市暂无门店数据".equals(lastToast()));
		assertEquals("广州[切换]", cityLabel());
		assertEquals(1, markers(map).size());
	}

	@Test
	public void j45_switchCityReloadsStores() {
		BaiduMap map = openMap();
		waitUntil("stores", () -> markers(map).size() == 3);
		click(home, R.id.tv_loginstate);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(MapCitySelectActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("上海", intent.getStringExtra("city"));
		ActivityController<MapCitySelectActivity> c = Robolectric.buildActivity(MapCitySelectActivity.class, intent).setup();
		opened.add(c);
		MapCitySelectActivity select = c.get();
		ListView list = (ListView) select.findViewById(R.id.lv_city);
		waitUntil("cities", () -> list.getAdapter().getCount() == 2);
		int beijing = "北京".equals(list.getAdapter().getItem(0)) ? 0 : 1;
		assertEquals("北京", list.getAdapter().getItem(beijing));

		list.performItemClick(list.getAdapter().getView(beijing, null, list), beijing, beijing);
		assertTrue(select.isFinishing());
		waitUntil("Beijing stores", () -> "北京[切换]".equals(cityLabel()));
		assertEquals(2, markers(map).size());
		storeMarker(map, "海淀店");
	}

	@Test
	public void j46_storeWindowAndWalkingRoute() {
		BaiduMap map = openMap();
		waitUntil("stores", () -> markers(map).size() == 3);
		storeMarker(map, "徐汇店").getView().performClick();
		View window = map.getInfoWindow().getView();
		assertEquals("徐汇店", ((TextView) window.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("漕溪北路 100 号", ((TextView) window.findViewById(R.id.tv_addr)).getText().toString());
		assertEquals("李店长", ((TextView) window.findViewById(R.id.tv_person)).getText().toString());
		assertEquals("021-64000000", ((TextView) window.findViewById(R.id.tv_tel)).getText().toString());

		window.findViewById(R.id.imageView1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(map.getInfoWindow());
		Polyline route = null;
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Polyline) {
				route = (Polyline) o;
			}
		}
		assertEquals(31.1880, route.getPoints().get(route.getPoints().size() - 1).latitude, 1e-6);
	}
}
