// Stand-in for the Baidu location SDK's LocationClient.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The device position comes from the system property marketmanager.location
 * ("lat,lng[,city,address[,cityCode]]", or a single failure locType such as "62"), delivered to
 * the registered listeners on the main thread.
 */
public class LocationClient {

	public static final String PROPERTY = "marketmanager.location";
	static final String DEFAULT_LOCATION = "39.915,116.404,北京市,北京市东城区,131";

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readLocation();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.getScanSpan() >= 1000) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	/**
	 * The context is ignored and no location service is bound, unlike the SDK, which needs it.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(fix);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}

	public boolean isStarted() {
		return started;
	}

	private BDLocation readLocation() {
		String value = System.getProperty(PROPERTY, DEFAULT_LOCATION).trim();
		String[] parts = value.split(",");
		if (parts.length == 1) {
			// 定位失败：只给出错误类型
			return new BDLocation(Integer.parseInt(parts[0].trim()), 0, 0, 0, null, null, null);
		}
		double lat = Double.parseDouble(parts[0].trim());
		double lng = Double.parseDouble(parts[1].trim());
		String city = null;
		String addr = null;
		String cityCode = null;
		if (option.isNeedAddress()) {
			city = parts.length > 2 ? parts[2].trim() : null;
			addr = parts.length > 3 ? parts[3].trim() : null;
			cityCode = parts.length > 4 ? parts[4].trim() : null;
		}
		int type = option.isOpenGps() ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		// Accuracy is always 30 m and the option's coordinate type is never applied, unlike the
		// SDK's measured radius and converted coordinates.
		return new BDLocation(type, lat, lng, 30f, city, cityCode, addr);
	}
}
