/*
 * A named group holding its ApiGoldHome entries; getData returns the list itself, not a copy.
 */
package com.obtabex.marketmanager.bean;

import java.util.List;

/**
 * 金币商城的一个分类和分类下的商品
 */
public class ApiGoldHomeList {

	private String name;
	private List<ApiGoldHome> data;

	public String getName() {
		return name;
	}

	public List<ApiGoldHome> getData() {
		return data;
	}
}
