// Stand-in for the map SDK's marker image factory (Baidu BitmapDescriptorFactory).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
