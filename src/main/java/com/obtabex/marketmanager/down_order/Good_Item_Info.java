package com.obtabex.marketmanager.down_order;

/**
 * 旧版订货的商品
 */
public class Good_Item_Info {

	private int id;
	private int gid;
	private String good_name;
	private double good_price;
	private double other_price;
	private String image_uri;
	private String introduce;
	private double shipfee;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public String getGood_name() {
		return good_name;
	}

	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}

	public double getGood_price() {
		return good_price;
	}

	public void setGood_price(double good_price) {
		this.good_price = good_price;
	}

	public double getOther_price() {
		return other_price;
	}

	public void setOther_price(double other_price) {
		this.other_price = other_price;
	}

	public String getImage_uri() {
		return image_uri;
	}

	public void setImage_uri(String image_uri) {
		this.image_uri = image_uri;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public double getShipfee() {
		return shipfee;
	}

	public void setShipfee(double shipfee) {
		this.shipfee = shipfee;
	}
}
