/*
 * Store name and sold count from the data, plus an int race that the page writes; race starts at
 * 0.
 */
package com.obtabex.marketmanager.bean;

/**
 * 门店销量排行的一项；race 是页面算出的名次
 */
public class ShopRaceBean {

	private String memberName;
	private String num;
	private int race;

	public String getMemberName() {
		return memberName;
	}

	public String getNum() {
		return num;
	}

	public int getRace() {
		return race;
	}

	public void setRace(int race) {
		this.race = race;
	}
}
