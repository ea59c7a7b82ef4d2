/*
 * Wraps one Baidu LocationClient per instance, created with the cached default options. Pages
 * register listeners and call start or stop; setLocationOption stops the client and swaps its
 * options. The default option object is built once and reused, so changing it changes what every
 * later caller gets.
 */
package com.obtabex.marketmanager.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;

/**
 * 定位服务：应用里只有一个百度 LocationClient，页面在 onStart 注册监听、在 onStop 注销并停止。
 */
public class LocationService {

	private LocationClient client = null;
	/**
	 * mOption caches the default options; option is the last one passed to setLocationOption.
	 */
	private LocationClientOption mOption, option;
	private Object objLock = new Object();

	public LocationService(Context locationContext) {
		synchronized (objLock) {
			// client is always null in a new instance, so each service creates exactly one client.
			if (client == null) {
				client = new LocationClient(locationContext);
				client.setLocOption(getDefaultLocationClientOption());
			}
		}
	}

	public void registerListener(BDLocationListener listener) {
		// Null listeners are ignored rather than passed to the client.
		if (listener != null) {
			client.registerLocationListener(listener);
		}
	}

	public void unregisterListener(BDLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	/**
	 * 设置定位参数；定位中设置时先停止，由页面再调用 start
	 */
	public void setLocationOption(LocationClientOption option) {
		if (option != null) {
			client.stop();
			this.option = option;
			client.setLocOption(option);
		}
	}

	/**
	 * 当前设置的定位参数；还没有设置过时是默认参数
	 */
	public LocationClientOption getOption() {
		if (option == null) {
			return getDefaultLocationClientOption();
		}
		return option;
	}

	/**
	 * 默认定位参数：高精度、百度经纬度、带地址、3秒定位一次
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		if (mOption == null) {
			mOption = new LocationClientOption();
			mOption.setLocationMode(LocationMode.Hight_Accuracy);
			mOption.setCoorType("bd09ll");
			mOption.setScanSpan(3000);
			mOption.setIsNeedAddress(true);
			mOption.setOpenGps(true);
		}
		return mOption;
	}

	public void start() {
		synchronized (objLock) {
			// start and stop share the lock with construction, and a missing client makes them do
			// nothing.
			if (client != null) {
				client.start();
			}
		}
	}

	public void stop() {
		synchronized (objLock) {
			if (client != null) {
				client.stop();
			}
		}
	}
}
