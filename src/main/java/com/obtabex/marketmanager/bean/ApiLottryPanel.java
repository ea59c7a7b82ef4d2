/*
 * Phone number and details text for one win announcement, both read-only.
 */
package com.obtabex.marketmanager.bean;

/**
 * 金币抽奖的中奖播报
 */
public class ApiLottryPanel {

	private String phone;
	private String details;

	public String getPhone() {
		return phone;
	}

	public String getDetails() {
		return details;
	}
}
