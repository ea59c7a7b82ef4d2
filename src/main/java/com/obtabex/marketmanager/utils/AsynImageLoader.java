/*
 * Stateless class with only an empty constructor; creating one does nothing.
 */
package com.obtabex.marketmanager.utils;

/**
 * 异步图片加载器。旧版订货列表（GoodListViewAdapter）建了它，但图片实际由 xUtils 的
 * BitmapUtils 显示，所以这里没有别的成员。
 */
public class AsynImageLoader {

	public AsynImageLoader() {
	}
}
