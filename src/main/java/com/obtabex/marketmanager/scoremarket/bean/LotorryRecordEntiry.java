/*
 * Plain data holder for one lottery record: an item id with its period, title, image, lucky code,
 * draw time, draw status and shipping details, plus an address held both as an int id and as an
 * AddressBean. Each getter returns its field and each setter replaces it without checks, so null
 * and empty values pass through unchanged.
 */
package com.obtabex.marketmanager.scoremarket.bean;

import com.obtabex.marketmanager.bean.AddressBean;

/**
 * 抽奖记录实体类
 */
public class LotorryRecordEntiry {
	/**
	 * address_id and addressBean are set separately and nothing keeps them in step, so a caller
	 * changing one must update the other itself.
	 */
	private int address_id;//地址ListId
	private AddressBean addressBean;
	private String id;//商品ID
	private String periods;//期数
	private String title;//商品名称
	private String image;//商品图片
	private String q_code;//幸运码
	/**
	 * Kept as the raw string given; no date parsing happens here.
	 */
	private String q_endtime;//开奖时间
	/**
	 * Held as text, so callers compare status values as strings.
	 */
	private String status;//开奖状态
	private String item_tv_shipping_name;
	private String item_tv_shipping_phone;
	private String item_tv_shipping_detail;
	
	public AddressBean getAddressBean() {
		return addressBean;
	}
	public void setAddressBean(AddressBean addressBean) {
		this.addressBean = addressBean;
	}
	public int getAddress_id() {
		return address_id;
	}
	public void setAddress_id(int address_id) {
		this.address_id = address_id;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPeriods() {
		return periods;
	}
	public void setPeriods(String periods) {
		this.periods = periods;
	}
	public String getTitle() {
		return title;
	}
	public String getItem_tv_shipping_name() {
		return item_tv_shipping_name;
	}
	public void setItem_tv_shipping_name(String item_tv_shipping_name) {
		this.item_tv_shipping_name = item_tv_shipping_name;
	}
	public String getItem_tv_shipping_phone() {
		return item_tv_shipping_phone;
	}
	public void setItem_tv_shipping_phone(String item_tv_shipping_phone) {
		this.item_tv_shipping_phone = item_tv_shipping_phone;
	}
	public String getItem_tv_shipping_detail() {
		return item_tv_shipping_detail;
	}
	public void setItem_tv_shipping_detail(String item_tv_shipping_detail) {
		this.item_tv_shipping_detail = item_tv_shipping_detail;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getQ_code() {
		return q_code;
	}
	public void setQ_code(String q_code) {
		this.q_code = q_code;
	}
	public String getQ_endtime() {
		return q_endtime;
	}
	public void setQ_endtime(String q_endtime) {
		this.q_endtime = q_endtime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
}
