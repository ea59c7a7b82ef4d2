/*
 * One consumption record. The price is a BigDecimal, so amounts keep exact decimal values, while
 * paytime stays text.
 */
package com.obtabex.marketmanager.bean;

import java.math.BigDecimal;

/**
 * 一条消费记录
 */
public class ConsumRecord {

	private String orderNum;
	private String title;
	private BigDecimal price;
	private String paytime;
	private String type;

	public String getOrderNum() {
		return orderNum;
	}

	public String getTitle() {
		return title;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public String getPaytime() {
		return paytime;
	}

	public String getType() {
		return type;
	}
}
