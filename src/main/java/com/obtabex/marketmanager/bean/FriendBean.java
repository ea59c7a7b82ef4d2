/*
 * Its fields are set only by the constructor, and it exposes no getters.
 */
package com.obtabex.marketmanager.bean;

/**
 * 推荐的好友：用户名和手机号
 */
public class FriendBean {

	private String username;
	private String phone;

	public FriendBean(String username, String phone) {
		this.username = username;
		this.phone = phone;
	}
}
