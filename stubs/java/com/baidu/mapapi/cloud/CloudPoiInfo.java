// Stand-in for the Baidu cloud search SDK's CloudPoiInfo: one row of an LBS cloud table.
package com.baidu.mapapi.cloud;

import java.util.HashMap;
import java.util.Map;

public class CloudPoiInfo {

	public int uid;
	public String title;
	public String address;
	public String city;
	public double latitude;
	public double longitude;
	/** 自定义列 */
	public Map<String, Object> extras = new HashMap<String, Object>();

	@Override
	public String toString() {
		return "CloudPoiInfo{uid=" + uid + ", title=" + title + ", address=" + address
				+ ", city=" + city + ", latitude=" + latitude + ", longitude=" + longitude
				+ ", extras=" + extras + "}";
	}
}
