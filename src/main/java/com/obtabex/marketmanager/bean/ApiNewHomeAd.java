/*
 * Wraps one home-page ad image string and is read-only.
 */
package com.obtabex.marketmanager.bean;

/**
 * 首页广告图
 */
public class ApiNewHomeAd {

	private String image;

	public String getImage() {
		return image;
	}
}
