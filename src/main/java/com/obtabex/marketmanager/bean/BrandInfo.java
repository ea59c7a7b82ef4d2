/*
 * Product entry with ids, quantity, a collected flag, image, title and three price strings; only
 * quantity is writable.
 */
package com.obtabex.marketmanager.bean;

/**
 * 备用膜/收藏/足迹列表里的商品；id 是历史足迹数据库的主键
 */
public class BrandInfo {

	/**
	 * This field has no getter or setter, so code outside this class cannot read or set it
	 * directly.
	 */
	private int id;
	private int productId;
	private int quantity;
	/**
	 * The collected flag is an int, not a boolean, so callers compare its number.
	 */
	private int isCollected;
	private String imgurl;
	private String title;
	private String price;
	private String marketprice;
	private String afterprice;

	public int getProductId() {
		return productId;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getIsCollected() {
		return isCollected;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getMarketprice() {
		return marketprice;
	}

	public String getAfterprice() {
		return afterprice;
	}
}
