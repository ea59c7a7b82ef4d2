// Stand-in for the Baidu cloud search SDK's CloudSearchResult: the rows a nearby or local search found.
package com.baidu.mapapi.cloud;

import java.util.ArrayList;
import java.util.List;

public class CloudSearchResult {

	public int status;
	public int total;
	public List<CloudPoiInfo> poiList = new ArrayList<CloudPoiInfo>();
}
