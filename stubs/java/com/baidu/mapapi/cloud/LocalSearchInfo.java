// Stand-in for the Baidu cloud search SDK's LocalSearchInfo: a search within a city.
package com.baidu.mapapi.cloud;

public class LocalSearchInfo extends BaseCloudSearchInfo {

	public String region;
}
