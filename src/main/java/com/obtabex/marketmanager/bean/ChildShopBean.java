/*
 * Store record with ids, title, address, phone, image and coordinates, Serializable so it can
 * travel whole between pages. Every field except id and zid has a setter, so those two come only
 * from filling and cannot be changed through this class.
 */
package com.obtabex.marketmanager.bean;

import java.io.Serializable;

/**
 * 子店（门店）信息
 */
public class ChildShopBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String mid;
	private String zid;
	private String title;
	private String address;
	private String phone;
	private String bh;
	private String mimg;
	/**
	 * The coordinates are doubles, so a store whose data lacks them reads as 0.0, 0.0 rather than
	 * null, and callers cannot tell a missing value from zero.
	 */
	private double latitude;
	private double longitude;

	public String getId() {
		return id;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getZid() {
		return zid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBh() {
		return bh;
	}

	public void setBh(String bh) {
		this.bh = bh;
	}

	public String getMimg() {
		return mimg;
	}

	public void setMimg(String mimg) {
		this.mimg = mimg;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
