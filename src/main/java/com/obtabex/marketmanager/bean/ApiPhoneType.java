/*
 * Top of a three-level tree: brand, then ApiTypeChild models, then ApiPhoneChilds colours.
 */
package com.obtabex.marketmanager.bean;

import java.util.List;

/**
 * 手机品牌和品牌下的型号
 */
public class ApiPhoneType {

	private String id;
	private String title;
	private List<ApiTypeChild> child;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List<ApiTypeChild> getChild() {
		return child;
	}
}
