/*
 * Holds one hot-sale recommendation: market price, name, price, big picture, id and sales count,
 * all as strings. Fields start null and are only stored and returned, so sales and prices are
 * never converted to numbers here.
 */
package com.obtabex.marketmanager.bean;

//热卖推荐
public class ApiHomePro {

	private String MarketPrice;
	private String IMA_ItemName;// 商品名称
	private String ItemPrice;// 价格
	private String ItemPicBig;// 图片
	private String IMA_ItemID;// 商品ID
	/**
	 * Sales is text, so ordering by this value as a String compares character by character; "9"
	 * sorts after "10".
	 */
	private String sales;// 销量
	
	public String getMarketPrice() {
		return MarketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		MarketPrice = marketPrice;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public String getItemPrice() {
		return ItemPrice;
	}

	public void setItemPrice(String itemPrice) {
		ItemPrice = itemPrice;
	}

	public String getIMA_ItemName() {
		return IMA_ItemName;
	}

	public void setIMA_ItemName(String iMA_ItemName) {
		IMA_ItemName = iMA_ItemName;
	}

	public String getIMA_ItemID() {
		return IMA_ItemID;
	}

	public void setIMA_ItemID(String iMA_ItemID) {
		IMA_ItemID = iMA_ItemID;
	}

	public String getItemPicBig() {
		return ItemPicBig;
	}

	public void setItemPicBig(String itemPicBig) {
		ItemPicBig = itemPicBig;
	}

}
