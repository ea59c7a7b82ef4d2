// Stand-in for the Baidu search SDK's RoutePlanSearch.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A walking route is planned straight from the start to the end point and handed to the listener
 * on the main thread.
 */
public class RoutePlanSearch {

	/** 步行速度，米/秒 */
	private static final double WALKING_SPEED = 1.2;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = new WalkingRouteResult();
		LatLng start = option.from == null ? null : option.from.getLocation();
		LatLng end = option.to == null ? null : option.to.getLocation();
		if (start == null || end == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			int distance = (int) Math.round(DistanceUtil.getDistance(start, end));
			List<WalkingRouteLine.WalkingStep> steps = new ArrayList<WalkingRouteLine.WalkingStep>();
			// The duration is the distance divided by 1.2 m/s, so 600 m gives 500 s, whereas the
			// Baidu service returns times from its own route data.
			steps.add(new WalkingRouteLine.WalkingStep(Arrays.asList(start, end), distance,
					(int) Math.round(distance / WALKING_SPEED)));
			WalkingRouteLine line = new WalkingRouteLine();
			line.setStarting(RouteNode.location(start));
			line.setTerminal(RouteNode.location(end));
			line.setWalkingSteps(steps);
			result.routeLines.add(line);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetWalkingRouteResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
