/*
 * One income or expense line: order id, type, amount, balance and time. All are read-only strings
 * that callers must parse before comparing or adding them.
 */
package com.obtabex.marketmanager.bean;

/**
 * 工程师收支明细的一条
 */
public class ApiIcomList {

	private String order_id;
	private String type;
	private String amount;
	private String balance;
	private String create_at;

	public String getOrder_id() {
		return order_id;
	}

	public String getType() {
		return type;
	}

	public String getAmount() {
		return amount;
	}

	public String getBalance() {
		return balance;
	}

	public String getCreate_at() {
		return create_at;
	}
}
