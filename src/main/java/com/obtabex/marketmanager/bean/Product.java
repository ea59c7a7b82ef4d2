/*
 * Product detail with title, price, two text fields, an image list and quantity, all read-only.
 * productId has no getter, so it cannot be read through this class.
 */
package com.obtabex.marketmanager.bean;

import java.util.List;

/**
 * 商品详情
 */
public class Product {

	private int productId;
	private String title;
	private String price;
	private String IMA_Memo;
	private String IMA_BOM;
	private List<String> imgurls;
	private int quantity;

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getIMA_Memo() {
		return IMA_Memo;
	}

	public String getIMA_BOM() {
		return IMA_BOM;
	}

	public List<String> getImgurls() {
		return imgurls;
	}

	public int getQuantity() {
		return quantity;
	}
}
