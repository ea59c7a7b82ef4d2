/*
 * Data holder for one order: the ordered product as a Good_Item_Info, the quantity, an int state
 * tag and a string order state, the shipping company and shipment id, the total price and a
 * jsonAddress. It has plain getters and setters with no checks, so any value, including null, is
 * stored as given. toString lists every field and embeds the toString of the product and of the
 * address.
 */
package com.obtabex.marketmanager.bean;

import com.obtabex.marketmanager.down_order.Good_Item_Info;

public class OrderBean {

	private String  id; 
	 private Good_Item_Info goodinfo;
	 private int  num;
	 private int  state_tag;
	 private String  create_time;
	 private String  order_state;
	 private String  ship_company;
	 private String  shipid;
	 /**
	  * A double with no rounding applied here; it stays 0.0 until setTotalprice is called.
	  */
	 private double  totalprice;
	 private jsonAddress address;
	 
	 
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public Good_Item_Info getGoodinfo() {
		return goodinfo;
	}
	public void setGoodinfo(Good_Item_Info goodinfo) {
		this.goodinfo = goodinfo;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public int getState_tag() {
		return state_tag;
	}
	public void setState_tag(int state_tag) {
		this.state_tag = state_tag;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	
	public String getOrder_state() {
		return order_state;
	}
	public void setOrder_state(String order_state) {
		this.order_state = order_state;
	}
	
	public String getShip_company() {
		return ship_company;
	}
	public void setShip_company(String ship_company) {
		this.ship_company = ship_company;
	}
public String getShipid() {
		return shipid;
	}
	public void setShipid(String shipid) {
		this.shipid = shipid;
	}
	public double getTotalprice() {
		return totalprice;
	}
	public void setTotalprice(double totalprice) {
		this.totalprice = totalprice;
	}
	
	public jsonAddress getAddress() {
		return address;
	}
	public void setAddress(jsonAddress address) {
		this.address = address;
	}
	
	/**
	 * Leaves every field null or zero until the setters fill it.
	 */
	public OrderBean() {
	}
	@Override
	public String toString() {
		return "OrderBean [id=" + id + ", state_tag=" + state_tag + ", num="
				+ num + ", create_time=" + create_time +", order_state=" + order_state
				+ ", ship_company=" + ship_company + ", shipid=" + shipid
				+ ", totalprice=" + totalprice + ", address=" + address + ", goodinfo=" + goodinfo + "]";
	}
	
}
