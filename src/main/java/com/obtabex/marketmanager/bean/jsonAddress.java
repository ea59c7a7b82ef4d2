/*
 * Address with a default flag, id, contact, name, area and address; every field except isSelected
 * has a setter.
 */
package com.obtabex.marketmanager.bean;

/**
 * 旧版收货地址；isSelected 为 1 表示默认地址
 */
public class jsonAddress {

	private int isSelected;
	private String id;
	private String contact;
	private String name;
	private String area;
	private String address;

	/**
	 * The no-argument form leaves every string null and isSelected at 0.
	 */
	public jsonAddress() {
	}

	/**
	 * Sets all six fields at once. It is the only way code can choose isSelected, because that
	 * field has no setter.
	 */
	public jsonAddress(int isSelected, String id, String contact, String name, String area, String address) {
		this.isSelected = isSelected;
		this.id = id;
		this.contact = contact;
		this.name = name;
		this.area = area;
		this.address = address;
	}

	public int getIsSelected() {
		return isSelected;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
