// Stand-in for the map SDK's marker description (Baidu MarkerOptions).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Marker(position, icon);
	}
}
