/*
 * One cart line with every field held as text. num is the only settable field, so a cart list can
 * change the quantity in place while the rest stays as first filled.
 */
package com.obtabex.marketmanager.scoremarket.bean;

/**
 * 积分购物车的一项
 */
public class LotorryCartbean {

	private String id;
	private String title;
	private String image;
	private String num;
	private String req;
	private String residue;
	private String total;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getReq() {
		return req;
	}

	public String getResidue() {
		return residue;
	}

	public String getTotal() {
		return total;
	}
}
