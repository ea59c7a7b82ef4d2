// Stand-in for the Baidu cloud search SDK's BaseCloudSearchInfo: what every table search names.
package com.baidu.mapapi.cloud;

public class BaseCloudSearchInfo {

	public String ak;
	public int geoTableId;
	/** 检索关键字 */
	public String q;
	public String tags;
}
