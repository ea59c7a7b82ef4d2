// Stand-in for the Baidu location SDK's LocationClientOption: the settings a LocationClient runs with.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private String coorType = "gcj02";
	private int scanSpan;
	private boolean needAddress;
	private boolean openGps;
	private int priority;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	/**
	 * Stored only; fixes are never converted to this type, as the SDK would do.
	 */
	public void setCoorType(String type) {
		coorType = type;
	}

	/** 0 or less than 1000 ms: one fix per start; otherwise a fix every span ms until stop. */
	public void setScanSpan(int span) {
		scanSpan = span;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	/** City and address are filled in only when they were asked for. */
	public void setIsNeedAddress(boolean need) {
		needAddress = need;
	}

	public void setAddrType(String type) {
		needAddress = "all".equals(type);
	}

	public boolean isNeedAddress() {
		return needAddress;
	}

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Ignored here, as are the settings below it; the SDK acts on them.
	 */
	public void setIsNeedLocationDescribe(boolean need) {
	}

	public void setNeedDeviceDirect(boolean need) {
	}

	public void setLocationNotify(boolean notify) {
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}

	public void setIsNeedLocationPoiList(boolean need) {
	}

	public void SetIgnoreCacheException(boolean ignore) {
	}
}
