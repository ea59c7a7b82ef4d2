/*
 * Order record with int status codes, invoice settings, unparsed time strings, money strings,
 * delivery details, an AddressBean and the item list. Only sumPrice has a setter, so a page can
 * overwrite the total while every other field stays as first filled.
 */
package com.obtabex.marketmanager.bean;

import java.util.ArrayList;

/**
 * 订单（Gson 按 JSON 键名填充）；commodities 用 ArrayList，因为它被整个放进 Intent
 */
public class Order {

	private String orderId;
	/**
	 * state and execState are separate int codes that read 0 when absent, so a missing value looks
	 * like a real zero.
	 */
	private int state;
	private int execState;
	private String execTime;
	private int hasDelay;
	/**
	 * is_Invoice and isNeedInvoice are two distinct invoice ints, and callers must read the right
	 * one.
	 */
	private int is_Invoice;
	private int isNeedInvoice;
	private String invoiceTitle;
	private String invoiceType;
	/**
	 * All time fields are kept as text and are not parsed here, so sorting or comparing them needs
	 * the caller to convert them.
	 */
	private String createTime;
	private String payTime;
	private String deliveryTime;
	private String finishTime;
	private String refundTime;
	private String returnTime;
	private String freight;
	private String sumPrice;
	private String remark;
	private String contactTel;
	private String companyCode;
	private String ickdCompany;
	private String trackingNum;
	private AddressBean addressBean;
	private ArrayList<Commodity> commodities;

	public String getOrderId() {
		return orderId;
	}

	public int getState() {
		return state;
	}

	public int getExecState() {
		return execState;
	}

	public String getExecTime() {
		return execTime;
	}

	public int getHasDelay() {
		return hasDelay;
	}

	public int getIs_Invoice() {
		return is_Invoice;
	}

	public int getIsNeedInvoice() {
		return isNeedInvoice;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public String getInvoiceType() {
		return invoiceType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getPayTime() {
		return payTime;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public String getRefundTime() {
		return refundTime;
	}

	public String getReturnTime() {
		return returnTime;
	}

	public String getFreight() {
		return freight;
	}

	public String getSumPrice() {
		return sumPrice;
	}

	public void setSumPrice(String sumPrice) {
		this.sumPrice = sumPrice;
	}

	public String getRemark() {
		return remark;
	}

	public String getContactTel() {
		return contactTel;
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public String getIckdCompany() {
		return ickdCompany;
	}

	public String getTrackingNum() {
		return trackingNum;
	}

	public AddressBean getAddressBean() {
		return addressBean;
	}

	/**
	 * Returns the held list, not a copy, so changes a caller makes show up in this order. The
	 * value is null when the data had no items.
	 */
	public ArrayList<Commodity> getCommodities() {
		return commodities;
	}
}
