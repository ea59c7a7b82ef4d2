// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre and zoom to apply to a map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

	private final MapStatus status;
	private final LatLngBounds bounds;

	MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
		this.status = status;
		this.bounds = bounds;
	}

	/**
	 * Unlike Baidu, a bounds update never changes the zoom to fit the bounds.
	 */
	MapStatus apply(MapStatus current) {
		if (status != null) {
			return status;
		}
		// 范围：中心移到范围中心，缩放不变
		return new MapStatus(bounds.getCenter(), current.zoom);
	}
}
