/*
 * One folder's image list, Serializable along with its items. getImageList returns the list
 * itself, which is null until set.
 */
package com.obtabex.marketmanager.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 相册：一个文件夹里的图片
 */
public class PhotoUpImageBucket implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PhotoUpImageItem> imageList;

	public List<PhotoUpImageItem> getImageList() {
		return imageList;
	}
}
