// Stand-in for the Baidu search SDK's WalkingRouteLine: a walking route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

	public static class WalkingStep extends RouteStep {

		WalkingStep(List<LatLng> wayPoints, int distance, int duration) {
			this.wayPoints = wayPoints;
			this.distance = distance;
			this.duration = duration;
		}
	}

	void setWalkingSteps(List<WalkingStep> steps) {
		setSteps(steps);
	}
}
