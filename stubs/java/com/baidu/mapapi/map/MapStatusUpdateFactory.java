// Stand-in for the map SDK's camera change factory (Baidu MapStatusUpdateFactory).
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}
}
