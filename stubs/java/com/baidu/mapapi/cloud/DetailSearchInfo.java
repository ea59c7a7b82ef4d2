// Stand-in for the Baidu cloud search SDK's DetailSearchInfo: one row looked up by its uid.
package com.baidu.mapapi.cloud;

public class DetailSearchInfo {

	public String ak;
	public int geoTableId;
	public int uid;
}
