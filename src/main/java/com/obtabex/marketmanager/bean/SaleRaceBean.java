/*
 * Holds one sales-ranking entry: int coun and race, plus nickname, member logo and phone as
 * strings. Ints start at 0 and strings at null. No ranking or sorting is done here, so ordering
 * entries by race or coun is the caller's job.
 */
package com.obtabex.marketmanager.bean;

import java.io.Serializable;

public class SaleRaceBean implements Serializable {

	private int coun;
	private String nickname;
	private String memberLogo;
	private int race;
	private String phone;

	public int getCoun() {
		return coun;
	}

	public void setCoun(int coun) {
		this.coun = coun;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMemberLogo() {
		return memberLogo;
	}

	public void setMemberLogo(String memberLogo) {
		this.memberLogo = memberLogo;
	}

	public int getRace() {
		return race;
	}

	public void setRace(int race) {
		this.race = race;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
