/*
 * Drives the home screen's map tab in Robolectric and checks what the map SDK's overlays hold
 * after each step. Markers are gathered from BaiduMap.getOverlays, and store markers are told
 * apart by the CityBean stored under "info" in their extra bundle. Each test opens the tab, waits
 * until the marker count settles and then checks the city label, the city-select screen, the store
 * info window or the route polyline. A test can set the "location.city" system property to choose
 * the located city. The home field is set by openMap and read by cityLabel, so openMap must run
 * first.
 */
package com.garteno.sdgb.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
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

import java.util.ArrayList;
import java.util.List;

/** Issue 15: the stores map tab (location, city switch, store window and walking route). */
public class MapStoresTest extends AppTestBase {

	/**
	 * Runs after every test, failing ones too, so a city set by one test cannot carry over into
	 * the next.
	 */
	@After
	public void clearCity() {
		System.clearProperty("location.city");
	}

	/**
	 * Null until openMap has run in the current test.
	 */
	private HomeActivity home;

	/** Home, then the map tab; the location stand-in reports its fix. */
	private BaiduMap openMap() {
		home = openHome();
		click(home, R.id.tv_tab_map);
		return ((MapView) home.findViewById(R.id.bmapView)).getMap();
	}

	/**
	 * Keeps only markers, so the counts below leave out other overlays such as the walking route
	 * polyline.
	 */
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
			// Markers without extra info, like the user's own position marker, are skipped before
			// the cast.
			if (m.getExtraInfo() != null && name.equals(((com.garteno.sdgb.entity.CityBean) m.getExtraInfo().getSerializable("info")).getName())) {
				return m;
			}
		}
		// An AssertionError makes a missing store fail the test like any assertion instead of
		// returning null.
		throw new AssertionError("no marker for " + name);
	}

	private String cityLabel() {
		return text(home, R.id.tv_loginstate);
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
		waitForToast("选择城市暂无门店数据");
		assertEquals("广州[切换]", cityLabel());
		// With no stores in the city, only the user's own position marker is left.
		assertEquals(1, markers(map).size());
	}

	@Test
	public void j45_switchCityReloadsStores() {
		BaiduMap map = openMap();
		waitUntil("stores", () -> markers(map).size() == 3);
		click(home, R.id.tv_loginstate);
		Intent intent = started(MapCitySelectActivity.class);
		assertEquals("上海", intent.getStringExtra("city"));
		MapCitySelectActivity select = open(MapCitySelectActivity.class, intent);
		ListView list = (ListView) select.findViewById(R.id.lv_city);
		waitUntil("cities", () -> list.getAdapter().getCount() == 2);
		// The order of the two cities is not relied on, so the test finds Beijing's row either way
		// and then asserts it.
		int beijing = "北京".equals(list.getAdapter().getItem(0)) ? 0 : 1;
		assertEquals("北京", list.getAdapter().getItem(beijing));

		tapRow(list, beijing);
		assertTrue(select.isFinishing());
		waitUntil("Beijing stores", () -> "北京[切换]".equals(cityLabel()));
		// The Shanghai stores are gone after the reload: the own position plus the one Beijing
		// store make 2.
		assertEquals(2, markers(map).size());
		storeMarker(map, "海淀店");
	}

	@Test
	public void j46_storeWindowAndWalkingRoute() {
		BaiduMap map = openMap();
		waitUntil("stores", () -> markers(map).size() == 3);
		Marker store = storeMarker(map, "徐汇店");
		map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(store.getPosition()).build())); // dragged into view
		tap(store.getView());
		View window = map.getInfoWindow().getView();
		assertEquals("徐汇店", text(window, R.id.tv_name));
		assertEquals("漕溪北路 100 号", text(window, R.id.tv_addr));
		assertEquals("李店长", text(window, R.id.tv_person));
		assertEquals("021-64000000", text(window, R.id.tv_tel));

		tap(window, R.id.imageView1);
		assertNull(map.getInfoWindow());
		// the window opens again after it closed, by the route button or by a second tap
		for (int i = 0; i < 3; i++) {
			storeMarker(map, "徐汇店").getView().performClick();
			// The taps alternate: i = 0 opens the window, i = 1 closes it and i = 2 opens it
			// again, so a window is expected just when i is not 1.
			assertEquals(i != 1, map.getInfoWindow() != null);
		}
		Polyline route = null;
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Polyline) {
				route = (Polyline) o;
			}
		}
		// The last polyline found is the route, and its end point must lie at the store's latitude
		// to within 1e-6.
		assertEquals(31.1880, route.getPoints().get(route.getPoints().size() - 1).latitude, 1e-6);
	}
}
