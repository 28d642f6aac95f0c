// Stand-in for the map SDK's route search (Baidu RoutePlanSearch). No service is asked: a walking
// search answers, on the main thread, with one straight route from the start to the end point, or
// RESULT_NOT_FOUND when a point is missing.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = new WalkingRouteResult();
		if (option.from == null || option.from.location == null || option.to == null || option.to.location == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			List<LatLng> points = new ArrayList<LatLng>();
			points.add(option.from.location);
			points.add(option.to.location);
			result.routeLines.add(new WalkingRouteLine(points));
		}
		final OnGetRoutePlanResultListener target = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onGetWalkingRouteResult(result);
				}
			}
		});
		return true;
	}
}
