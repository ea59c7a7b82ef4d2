/*
 * One points record as three mutable strings. integral is text, so any sign or formatting is kept
 * exactly as it was set, and no arithmetic is done here.
 */
package com.obtabex.marketmanager.scoremarket.bean;

/**
 * 积分记录的一条
 */
public class PayRecordEntity {

	private String paytime;
	private String name;
	private String integral;

	public String getPaytime() {
		return paytime;
	}

	public void setPaytime(String paytime) {
		this.paytime = paytime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}
}
