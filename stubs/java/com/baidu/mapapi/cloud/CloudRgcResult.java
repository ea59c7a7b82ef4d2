// Stand-in for the Baidu cloud search SDK's CloudRgcResult (reverse geocoding; no caller asks for it).
package com.baidu.mapapi.cloud;

public class CloudRgcResult {

	public int status;
}
