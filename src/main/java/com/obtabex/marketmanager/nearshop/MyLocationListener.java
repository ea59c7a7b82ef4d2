package com.obtabex.marketmanager.nearshop;

import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 百度定位回调。带回调接口构造时把结果交给接口；只传 Context 构造时发出
 * "com.action.location" 广播，附带 latitude、longitude、error_code（定位类型）和 addr。
 */
public class MyLocationListener implements BDLocationListener {

	private Context context;
	private GetAddressDetail getAddressDetail;
	private GetLocationListener getLocationListener;

	public MyLocationListener(Context context) {
		this.context = context;
	}

	public MyLocationListener(Context context, GetAddressDetail getAddressDetail) {
		this.context = context;
		this.getAddressDetail = getAddressDetail;
	}

	public MyLocationListener(Context context, GetLocationListener getLocationListener) {
		this.context = context;
		this.getLocationListener = getLocationListener;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		if (getAddressDetail != null) {
			getAddressDetail.getLacat(location);
		} else if (getLocationListener != null) {
			getLocationListener.getLacat(location.getLongitude(), location.getLatitude());
		} else {
			Intent intent = new Intent("com.action.location");
			intent.setPackage(context.getPackageName());
			intent.putExtra("latitude", location.getLatitude());
			intent.putExtra("longitude", location.getLongitude());
			intent.putExtra("error_code", location.getLocType());
			intent.putExtra("addr", location.getAddrStr());
			context.sendBroadcast(intent);
		}
	}

	/** 需要整个定位结果（地址、城市）的页面实现它 */
	public interface GetAddressDetail {
		void getLacat(BDLocation location);
	}

	/** 只要经纬度的页面实现它：先经度，后纬度 */
	public interface GetLocationListener {
		void getLacat(double longitude, double latitude);
	}
}
