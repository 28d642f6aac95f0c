// Stand-in for the map SDK's camera change (Baidu MapStatusUpdate).
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
