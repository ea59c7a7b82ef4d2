/*
 * Logged-in user record: ids, names, contact, avatar, type strings, and several int flags and
 * counters. Nickname, real name, avatar, user_type, integral, isMember, is_invite, num, at,
 * is_face, face and apply_state have setters and can be updated after filling; the rest stay as
 * first filled.
 */
package com.obtabex.marketmanager.bean;

/**
 * 登录用户（login/index 的整个回复由 Gson 按键名填充）
 */
public class UserBean {

	/**
	 * userId is an int, so a record filled without it reads 0 rather than null.
	 */
	private int userId;
	private String phoneNum;
	private String username;
	private String userNickName;
	private String userRealName;
	private String userEmail;
	private String userGender;
	private String userAvatar;
	/**
	 * user_type and member_type are text codes compared as strings, unlike the int flags below.
	 */
	private String user_type;
	private String member_type;
	private int isMember;
	private int integral;
	private String is_invite;
	private int num;
	private int at;
	private int is_face;
	/**
	 * face and apply_state have setters but no getters, so values written to them cannot be read
	 * back through this class.
	 */
	private String face;
	private int apply_state;

	public int getUserId() {
		return userId;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getUsername() {
		return username;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public String getUserGender() {
		return userGender;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getMember_type() {
		return member_type;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public int getIsMember() {
		return isMember;
	}

	public void setIsMember(int isMember) {
		this.isMember = isMember;
	}

	public String getIs_invite() {
		return is_invite;
	}

	public void setIs_invite(String is_invite) {
		this.is_invite = is_invite;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getAt() {
		return at;
	}

	public void setAt(int at) {
		this.at = at;
	}

	public int getIs_face() {
		return is_face;
	}

	public void setIs_face(int is_face) {
		this.is_face = is_face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public void setApply_state(int apply_state) {
		this.apply_state = apply_state;
	}
}
