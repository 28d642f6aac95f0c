// Stand-in for the map SDK's marker image (Baidu BitmapDescriptor): a drawable resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
