/*
 * Id and title of one colour, the leaf of the brand, model and colour tree.
 */
package com.obtabex.marketmanager.bean;

/**
 * 手机型号下的颜色
 */
public class ApiPhoneChilds {

	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
