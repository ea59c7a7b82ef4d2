/*
 * Carries one goods entry for the right-hand side of a category view: market price, id, name, big
 * picture, price, IMA_QTY and sales as strings, plus an int cart count. Getters return exactly
 * what the setters stored, and nothing is parsed or validated.
 */
package com.obtabex.marketmanager.bean;

//分类--右侧
public class ApiCateGoods {

	private String MarketPrice;
	private String IMA_ItemID;// 商品id
	private String IMA_ItemName;// 名称
	private String ItemPicBig;// 图片
	private String ItemPrice;// 价格
	private String IMA_QTY;
	private String sales;
	/**
	 * The only numeric field; it is 0 until setCart_goods_num is called, while the String fields
	 * stay null until their setters run.
	 */
	private int cart_goods_num;

	public String getMarketPrice() {
		return MarketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		MarketPrice = marketPrice;
	}

	public String getIMA_ItemID() {
		return IMA_ItemID;
	}

	public void setIMA_ItemID(String iMA_ItemID) {
		IMA_ItemID = iMA_ItemID;
	}

	public String getIMA_ItemName() {
		return IMA_ItemName;
	}

	public void setIMA_ItemName(String iMA_ItemName) {
		IMA_ItemName = iMA_ItemName;
	}

	public String getItemPicBig() {
		return ItemPicBig;
	}

	public void setItemPicBig(String itemPicBig) {
		ItemPicBig = itemPicBig;
	}

	public String getItemPrice() {
		return ItemPrice;
	}

	public void setItemPrice(String itemPrice) {
		ItemPrice = itemPrice;
	}

	public String getIMA_QTY() {
		return IMA_QTY;
	}

	public void setIMA_QTY(String iMA_QTY) {
		IMA_QTY = iMA_QTY;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public int getCart_goods_num() {
		return cart_goods_num;
	}

	public void setCart_goods_num(int cart_goods_num) {
		this.cart_goods_num = cart_goods_num;
	}

}
