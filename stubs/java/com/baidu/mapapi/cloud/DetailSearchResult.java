// Stand-in for the Baidu cloud search SDK's DetailSearchResult: the row a detail search found, if any.
package com.baidu.mapapi.cloud;

public class DetailSearchResult {

	public int status;
	public CloudPoiInfo poiInfo;
}
