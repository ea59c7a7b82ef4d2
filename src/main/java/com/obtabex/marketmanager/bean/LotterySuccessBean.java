/*
 * Read-only pair of strings: the winner's phone and the prize title.
 */
package com.obtabex.marketmanager.bean;

/**
 * 中奖播报：中奖手机号和商品
 */
public class LotterySuccessBean {

	private String phone;
	private String title;

	public String getPhone() {
		return phone;
	}

	public String getTitle() {
		return title;
	}
}
