// Stand-in for the map SDK's overlay (Baidu Overlay): something drawn on the map.
package com.baidu.mapapi.map;

public class Overlay {
	BaiduMap map;

	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
		}
	}
}
