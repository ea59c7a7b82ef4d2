/*
 * Read-only notice for a store application: title, address, image, an int state code and time as
 * unparsed text. The state reads 0 when not given.
 */
package com.obtabex.marketmanager.bean;

import java.io.Serializable;

/**
 * 子店申请通知
 */
public class ChildShopNoticeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String address;
	private String mimg;
	private int state;
	private String time;

	public String getTitle() {
		return title;
	}

	public String getAddress() {
		return address;
	}

	public String getMimg() {
		return mimg;
	}

	public int getState() {
		return state;
	}

	public String getTime() {
		return time;
	}
}
