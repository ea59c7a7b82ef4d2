package com.obtabex.marketmanager.jpush.ui;

/**
 * 好友/通讯录列表的一项：头像、昵称、手机号（用户名）、好友状态和分组
 */
public class SectionListItem {

	private String avator_url;
	private String nickname;
	private String userId;
	private int state;
	private String section;
	private int type;

	public SectionListItem(String avator_url, String nickname, String userId, int state, String section, int type) {
		this.avator_url = avator_url;
		this.nickname = nickname;
		this.userId = userId;
		this.state = state;
		this.section = section;
		this.type = type;
	}

	public String getAvator_url() {
		return avator_url;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUserId() {
		return userId;
	}

	public int getState() {
		return state;
	}

	public String getSection() {
		return section;
	}
}
