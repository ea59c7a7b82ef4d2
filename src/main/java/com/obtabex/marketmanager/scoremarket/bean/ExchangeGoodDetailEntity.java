/*
 * Read-only holder for one points-shop item's detail. With no setters or constructor, its fields
 * stay null or zero unless written by reflection, such as a JSON mapper. integral and req are int;
 * the other counts are String.
 */
package com.obtabex.marketmanager.scoremarket.bean;

/**
 * 积分商品详情
 */
public class ExchangeGoodDetailEntity {

	private String[] imgurls;
	private String name;
	private int integral;
	private String price;
	private String num;
	private int req;
	private String residue;
	private String image;

	public String[] getImgurls() {
		return imgurls;
	}

	public String getName() {
		return name;
	}

	public int getIntegral() {
		return integral;
	}

	public String getPrice() {
		return price;
	}

	public String getNum() {
		return num;
	}

	public int getReq() {
		return req;
	}

	public String getResidue() {
		return residue;
	}

	public String getImage() {
		return image;
	}
}
