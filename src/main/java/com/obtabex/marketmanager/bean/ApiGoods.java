/*
 * Holds a goods summary in six string fields: market price, big picture, id, name, price and
 * IMA_QTY. Each getter hands back the stored reference, which is null until its setter runs.
 * Prices stay text, so any arithmetic requires parsing by the caller.
 */
package com.obtabex.marketmanager.bean;

//商品
public class ApiGoods {

	private String MarketPrice;
	private String ItemPicBig;// 图片
	private String IMA_ItemID;// 商品id
	private String IMA_ItemName;// 名称
	private String ItemPrice;// 价格
	private String IMA_QTY;

	public String getMarketPrice() {
		return MarketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		MarketPrice = marketPrice;
	}

	public String getItemPicBig() {
		return ItemPicBig;
	}

	public void setItemPicBig(String itemPicBig) {
		ItemPicBig = itemPicBig;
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

}
