/*
 * Read-only fields for a gold-mall item. gold, num and total are strings, so any arithmetic needs
 * parsing by the caller, and c_time is likewise unparsed text.
 */
package com.obtabex.marketmanager.bean;

/**
 * 金币商城的一件商品或一条兑换记录
 */
public class ApiGoldHome {

	private String id;
	private String title;
	private String image;
	private String gold;
	private String num;
	private String total;
	private String c_time;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getGold() {
		return gold;
	}

	public String getNum() {
		return num;
	}

	public String getTotal() {
		return total;
	}

	public String getC_time() {
		return c_time;
	}
}
