/*
 * Read-only lottery prize with id, title, image and two int counts, total and residue, which read
 * 0 when absent.
 */
package com.obtabex.marketmanager.bean;

/**
 * 积分抽奖商品：总需积分和剩余积分
 */
public class LotteryGoodEntity {

	private String id;
	private String title;
	private String image;
	private int total;
	private int residue;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public int getTotal() {
		return total;
	}

	public int getResidue() {
		return residue;
	}
}
