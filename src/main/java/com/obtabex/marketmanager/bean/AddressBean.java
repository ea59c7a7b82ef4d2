/*
 * Holds one delivery address as plain fields with getters and setters, and is Serializable so an
 * instance can travel whole between components. The full address string is kept apart from
 * province, city, area and detail. Nothing here builds it from those parts, so a caller that edits
 * a part must also update it.
 */
package com.obtabex.marketmanager.bean;

import java.io.Serializable;

/**
 * 收货地址（Gson 按 JSON 键名填充）
 */
public class AddressBean implements Serializable {

	/**
	 * A fixed version number keeps serialized copies readable after fields change, because
	 * otherwise Java derives one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private int addressId;
	private String consignee;
	private String phoneNum;
	private String province;
	private String city;
	private String area;
	private String detailAddress;
	private String detailAllAddress;
	/**
	 * The default flag is a String rather than a boolean, so callers must compare its text.
	 */
	private String isShippingDefault;
	/**
	 * Postal code is the only field without a setter, so code using this class can read it but not
	 * change it.
	 */
	private String postalcode;

	public int getAddressId() {
		return addressId;
	}

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

	public String getDetailAllAddress() {
		return detailAllAddress;
	}

	public void setDetailAllAddress(String detailAllAddress) {
		this.detailAllAddress = detailAllAddress;
	}

	public String getIsShippingDefault() {
		return isShippingDefault;
	}

	public void setIsShippingDefault(String isShippingDefault) {
		this.isShippingDefault = isShippingDefault;
	}

	public String getPostalcode() {
		return postalcode;
	}
}
