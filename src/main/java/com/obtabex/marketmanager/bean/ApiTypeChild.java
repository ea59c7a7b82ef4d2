/*
 * Middle level of the phone tree: one model with its ApiPhoneChilds colour list, returned as held
 * and null if absent.
 */
package com.obtabex.marketmanager.bean;

import java.util.List;

/**
 * 手机型号和型号下的颜色
 */
public class ApiTypeChild {

	private String id;
	private String title;
	private List<ApiPhoneChilds> child;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List<ApiPhoneChilds> getChild() {
		return child;
	}
}
