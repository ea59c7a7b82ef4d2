/*
 * Shared display options for the universal image loader: they cache in memory and on disk and
 * honour EXIF parameters.
 */
package com.bigkoo.convenientbanner;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 广告图的默认显示选项：内存和磁盘都缓存。
 */
public class ImageOption {
	public static DisplayImageOptions normalOption = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
}
