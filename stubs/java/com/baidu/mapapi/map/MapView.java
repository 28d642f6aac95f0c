// Stand-in for the map SDK's map view (Baidu MapView): a plain FrameLayout with no map tiles. It
// shows the markers and the info window of its BaiduMap as child views, placed around the map
// status centre (256 px per 360 degrees at zoom 0, doubling per zoom level, in dp), and draws line
// overlays (routes) under them.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE9E5DC);
		setWillNotDraw(false);
		linePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
		linePaint.setStyle(Paint.Style.STROKE);
	}

	public BaiduMap getMap() {
		return map;
	}

	private LatLng centre() {
		if (map.status.target != null) {
			return map.status.target;
		}
		for (Overlay overlay : map.overlays) {
			if (overlay instanceof Marker) {
				return ((Marker) overlay).position;
			}
		}
		return new LatLng(0, 0);
	}

	private float scale() {
		return (float) (256 * Math.pow(2, map.status.zoom) / 360 * getResources().getDisplayMetrics().density);
	}

	private float x(LatLng point, LatLng centre, float scale) {
		return getWidth() / 2f + (float) (point.longitude - centre.longitude) * scale;
	}

	private float y(LatLng point, LatLng centre, float scale) {
		return getHeight() / 2f - (float) (point.latitude - centre.latitude) * scale;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		LatLng centre = centre();
		float scale = scale();
		for (Overlay overlay : map.overlays) {
			if (overlay instanceof Marker && ((Marker) overlay).view != null && ((Marker) overlay).position != null) {
				Marker marker = (Marker) overlay;
				place(marker.view, x(marker.position, centre, scale), y(marker.position, centre, scale), 0);
			}
		}
		InfoWindow window = map.infoWindow;
		if (window != null && window.position != null) {
			place(window.view, x(window.position, centre, scale), y(window.position, centre, scale), window.yOffset);
		}
	}

	/** Puts a child's bottom centre on (x, y + yOffset). */
	private void place(View child, float x, float y, int yOffset) {
		int w = child.getMeasuredWidth();
		int h = child.getMeasuredHeight();
		int l = Math.round(x - w / 2f);
		int t = Math.round(y - h + yOffset);
		child.layout(l, t, l + w, t + h);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		LatLng centre = centre();
		float scale = scale();
		for (Overlay overlay : map.overlays) {
			if (overlay instanceof Polyline) {
				Polyline line = (Polyline) overlay;
				linePaint.setColor(line.color);
				for (int i = 1; i < line.points.size(); i++) {
					LatLng a = line.points.get(i - 1);
					LatLng b = line.points.get(i);
					canvas.drawLine(x(a, centre, scale), y(a, centre, scale), x(b, centre, scale), y(b, centre, scale), linePaint);
				}
			}
		}
		super.dispatchDraw(canvas);
	}
}
