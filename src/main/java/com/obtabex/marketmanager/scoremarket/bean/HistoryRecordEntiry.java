/*
 * Read-only record of one lottery entry, with every field held as text. Only q_code has a setter,
 * so it can be replaced after the record is built while everything else keeps its first values.
 */
package com.obtabex.marketmanager.scoremarket.bean;

/**
 * 参与抽奖的记录
 */
public class HistoryRecordEntiry {

	private String id;
	private String title;
	private String image;
	private String periods;
	private String num;
	private String total;
	private String residue;
	private String q_code;
	private String nickname;
	private String phone;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getPeriods() {
		return periods;
	}

	public String getNum() {
		return num;
	}

	public String getTotal() {
		return total;
	}

	public String getResidue() {
		return residue;
	}

	public String getQ_code() {
		return q_code;
	}

	public void setQ_code(String q_code) {
		this.q_code = q_code;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhone() {
		return phone;
	}
}
