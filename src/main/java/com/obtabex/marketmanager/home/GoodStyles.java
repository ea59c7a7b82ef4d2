package com.obtabex.marketmanager.home;

/**
 * 旧版订货的商品类别
 */
public class GoodStyles {

	private int id;
	private String type;

	public GoodStyles() {
	}

	public GoodStyles(int id, String type) {
		this.id = id;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
