// Stand-in for the Baidu map demo's WalkingRouteOverlay.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a walking route (its start and end markers, where the route has them, and the line
 * through its steps).
 */
public class WalkingRouteOverlay extends OverlayManager {

	private WalkingRouteLine mRouteLine;

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(WalkingRouteLine line) {
		mRouteLine = line;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (mRouteLine == null) {
			return options;
		}
		if (mRouteLine.getStarting() != null) {
			// The start and end icons are passed on as given, even when null, whereas the Baidu
			// demo overlay uses its own start and end icons when these methods return null.
			options.add(new MarkerOptions().position(mRouteLine.getStarting().getLocation())
					.icon(getStartMarker()));
		}
		if (mRouteLine.getTerminal() != null) {
			options.add(new MarkerOptions().position(mRouteLine.getTerminal().getLocation())
					.icon(getTerminalMarker()));
		}
		List<LatLng> points = new ArrayList<LatLng>();
		for (WalkingRouteLine.WalkingStep step : mRouteLine.getAllStep()) {
			if (step.getWayPoints() != null) {
				points.addAll(step.getWayPoints());
			}
		}
		if (points.size() >= 2) {
			options.add(new PolylineOptions().points(points));
		}
		return options;
	}

	/** 起点图标，子类可覆盖 */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** 终点图标，子类可覆盖 */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return mOverlayList.contains(marker);
	}

	@Override
	public boolean onPolylineClick(Polyline polyline) {
		return mOverlayList.contains(polyline);
	}
}
