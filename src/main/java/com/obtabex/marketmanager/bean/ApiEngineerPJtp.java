/*
 * Wraps a single image string for a review's image list.
 */
package com.obtabex.marketmanager.bean;

/**
 * 评价里的一张图片
 */
public class ApiEngineerPJtp {

	private String image;

	public String getImage() {
		return image;
	}
}
