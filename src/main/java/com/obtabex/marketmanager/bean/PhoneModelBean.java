/*
 * Brand name with its list of model names, both read-only; the list is returned as held.
 */
package com.obtabex.marketmanager.bean;

import java.util.ArrayList;

/**
 * 换货的手机品牌和品牌下的型号
 */
public class PhoneModelBean {

	private String brandName;
	private ArrayList<String> type;

	public String getBrandName() {
		return brandName;
	}

	public ArrayList<String> getType() {
		return type;
	}
}
