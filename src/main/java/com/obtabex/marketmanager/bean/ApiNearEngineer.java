/*
 * Nearby engineer's id, avatar, distance and position. The coordinates are strings, so a map
 * caller must parse them to numbers before use.
 */
package com.obtabex.marketmanager.bean;

/**
 * 附近的工程师
 */
public class ApiNearEngineer {

	private String uid;
	private String avatar;
	private String distance;
	private String longitude;
	private String latitude;

	public String getUid() {
		return uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDistance() {
		return distance;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}
}
