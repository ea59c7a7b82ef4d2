/*
 * Title, intro and fee of one repair method; all are read-only strings, and the fee is unparsed.
 */
package com.obtabex.marketmanager.bean;

/**
 * 维修方式（上门、寄修、到店）和费用
 */
public class ApiRepairType {

	private String title;
	private String intro;
	private String fee;

	public String getTitle() {
		return title;
	}

	public String getIntro() {
		return intro;
	}

	public String getFee() {
		return fee;
	}
}
