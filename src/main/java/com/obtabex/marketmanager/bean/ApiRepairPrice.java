/*
 * Repair item title and its fee string, both read-only.
 */
package com.obtabex.marketmanager.bean;

/**
 * 维修项目和预估价格
 */
public class ApiRepairPrice {

	private String title;
	private String fee;

	public String getTitle() {
		return title;
	}

	public String getFee() {
		return fee;
	}
}
