/*
 * Film model id, name, unit price and chosen count, all mutable strings, and Serializable so a
 * selection can travel whole. Price and num stay text, so a total such as price 12.5 times num 3,
 * giving 37.5, needs both parsed first.
 */
package com.obtabex.marketmanager.bean;

import java.io.Serializable;

/**
 * 贴膜型号：型号id、名称、单价和购买数量
 */
public class BrandModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String brandid;
	private String brandName;
	private String price;
	private String num;

	public String getBrandid() {
		return brandid;
	}

	public void setBrandid(String brandid) {
		this.brandid = brandid;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
