/*
 * One line of a purchase-cart product: ids, name, price, two properties, quantity and a selected
 * flag, mostly strings. Only name, price and qty of these can be rewritten, so quantity can change
 * in place. It is Serializable so lines can be passed whole.
 */
package com.obtabex.marketmanager.bean;

/**
 * 采购车里一个商品的一行（颜色/型号与数量）
 */
public class ApiNCS implements java.io.Serializable {

	private String ID_LJ_;
	private String itemid;
	private String name;
	private String price;
	private String property;
	private String property1;
	private String qty;
	private String xj;
	private String selected;
	/**
	 * A double kept beside the string xj; nothing here keeps the two in step, so whoever calls
	 * setXjNub decides its value.
	 */
	private double xjNub;
	private boolean checked;

	public String getID_LJ_() {
		return ID_LJ_;
	}

	public String getItemid() {
		return itemid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProperty() {
		return property;
	}

	public String getProperty1() {
		return property1;
	}

	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public String getXj() {
		return xj;
	}

	public String getSelected() {
		return selected;
	}

	public double getXjNub() {
		return xjNub;
	}

	public void setXjNub(double xjNub) {
		this.xjNub = xjNub;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
