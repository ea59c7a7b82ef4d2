/*
 * Holds a brand id and name; the id has no setter, so only the name can change after filling.
 */
package com.obtabex.marketmanager.bean;

/**
 * 采购品牌：品牌id和名称
 */
public class ApiBrandInfo {

	private String brandid;
	private String brandName;

	public String getBrandid() {
		return brandid;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
}
