/*
 * One brand name with the array of its model names, read-only.
 */
package com.obtabex.marketmanager.scoremarket.bean;

/**
 * 投保手机品牌和品牌下的型号
 */
public class Pinganmodel {

	private String brand;
	private String[] type;

	public String getBrand() {
		return brand;
	}

	public String[] getType() {
		return type;
	}
}
