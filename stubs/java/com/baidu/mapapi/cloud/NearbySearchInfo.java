// Stand-in for the Baidu cloud search SDK's NearbySearchInfo: a search around a point.
package com.baidu.mapapi.cloud;

public class NearbySearchInfo extends BaseCloudSearchInfo {

	/** "经度,纬度" */
	public String location;
	/** 米 */
	public int radius = 1000;
}
