/*
 * An image path and a selected flag, both writable, and Serializable so a set of picks can be
 * passed whole. selected starts false for a new item.
 */
package com.obtabex.marketmanager.bean;

import java.io.Serializable;

/**
 * 相册里的一张图片；selected 是页面上的选中状态
 */
public class PhotoUpImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imagePath;
	private boolean selected;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
