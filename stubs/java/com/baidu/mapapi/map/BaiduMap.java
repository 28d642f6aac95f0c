// Stand-in for the map SDK's map controller (Baidu BaiduMap). It keeps the overlays, the info
// window and the map status (centre and zoom); markers and the info window are
// child views of the MapView, placed by MapView from the map status, and a click on a marker's
// view goes to the OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	final MapView mapView;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	InfoWindow infoWindow;
	MapStatus status = new MapStatus(null, 12f);
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	/** One plain map here: the type changes nothing. */
	public void setMapType(int mapType) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlays.add(overlay);
		if (overlay instanceof Marker) {
			final Marker marker = (Marker) overlay;
			ImageView view = new ImageView(mapView.getContext());
			if (marker.icon != null) {
				view.setImageResource(marker.icon.resourceId);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (markerClickListener != null) {
						markerClickListener.onMarkerClick(marker);
					}
				}
			});
			marker.view = view;
			mapView.addView(view, wrapContent());
		}
		mapView.invalidate();
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
		overlay.map = null;
		if (overlay instanceof Marker && ((Marker) overlay).view != null) {
			mapView.removeView(((Marker) overlay).view);
			((Marker) overlay).view = null;
		}
		mapView.invalidate();
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			removeOverlay(overlay);
		}
		hideInfoWindow();
	}

	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	/** A status part left unset keeps its current value. */
	public void setMapStatus(MapStatusUpdate update) {
		LatLng target = update.status.target != null ? update.status.target : status.target;
		float zoom = Float.isNaN(update.status.zoom) ? status.zoom : update.status.zoom;
		status = new MapStatus(target, zoom);
		mapView.requestLayout();
		mapView.invalidate();
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		mapView.addView(window.view, wrapContent());
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	private static FrameLayout.LayoutParams wrapContent() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}
}
