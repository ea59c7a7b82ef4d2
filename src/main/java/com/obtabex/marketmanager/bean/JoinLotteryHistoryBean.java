/*
 * Serializable record of one lottery join entry: member nickname, avatar, phone, purchase count
 * and purchase time.
 */
package com.obtabex.marketmanager.bean;

import java.io.Serializable;

/**
 * Every field, including the count and the time, is a String, so callers must parse them before
 * doing arithmetic or date work.
 */
public class JoinLotteryHistoryBean implements Serializable {
	private String Nickname;// 会员昵称
	private String MemberLogo;	// 会员头像
	private String phone; //会员手机号
	private String gounumber;	 // 购买次数
	private String time;//购买时间
	public String getNickname() {
		return Nickname;
	}
	public void setNickname(String nickname) {
		Nickname = nickname;
	}
	public String getMemberLogo() {
		return MemberLogo;
	}
	public void setMemberLogo(String memberLogo) {
		MemberLogo = memberLogo;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getGounumber() {
		return gounumber;
	}
	public void setGounumber(String gounumber) {
		this.gounumber = gounumber;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	
	
}
