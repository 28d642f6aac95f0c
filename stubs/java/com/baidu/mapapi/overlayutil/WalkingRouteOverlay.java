// Stand-in for the map SDK's walking route overlay (Baidu overlayutil WalkingRouteOverlay): the
// route as a line plus start and end markers (when the subclass gives their images).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteOverlay extends OverlayManager {
	private WalkingRouteLine routeLine;

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(WalkingRouteLine routeLine) {
		this.routeLine = routeLine;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (routeLine == null || routeLine.getPoints().isEmpty()) {
			return options;
		}
		List<LatLng> points = routeLine.getPoints();
		options.add(new PolylineOptions().points(points));
		// Without a start image, no start marker is added here, and the same goes for the end
		// marker below. Baidu's overlayutil WalkingRouteOverlay instead falls back to its built-in
		// start and end icons.
		BitmapDescriptor start = getStartMarker();
		if (start != null) {
			options.add(new MarkerOptions().position(points.get(0)).icon(start));
		}
		BitmapDescriptor terminal = getTerminalMarker();
		if (terminal != null) {
			options.add(new MarkerOptions().position(points.get(points.size() - 1)).icon(terminal));
		}
		return options;
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	public boolean onRouteNodeClick(int i) {
		return false;
	}
}
