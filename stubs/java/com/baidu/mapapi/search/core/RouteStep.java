// Stand-in for the Baidu search SDK's RouteStep: one leg of a route.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteStep {

	protected int distance;
	protected int duration;
	protected List<LatLng> wayPoints;

	/** 米 */
	public int getDistance() {
		return distance;
	}

	/** 秒 */
	public int getDuration() {
		return duration;
	}

	public List<LatLng> getWayPoints() {
		return wayPoints;
	}
}
