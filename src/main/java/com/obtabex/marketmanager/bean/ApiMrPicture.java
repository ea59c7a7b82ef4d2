/*
 * Wraps one image string of a product detail and is read-only.
 */
package com.obtabex.marketmanager.bean;

/**
 * 商品详情的一张图片
 */
public class ApiMrPicture {

	private String image;

	public String getImage() {
		return image;
	}
}
