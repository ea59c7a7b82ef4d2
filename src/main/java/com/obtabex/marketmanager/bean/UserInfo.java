/*
 * Holds a user's account data: credentials, invite codes, sign-in days, points, user level, QR
 * code, app key, share reward, deposit and daily draw count. Every field is stored and returned as
 * set, with ints defaulting to 0 and strings to null. toString renders the fields as one bracketed
 * string.
 */
package com.obtabex.marketmanager.bean;

public class UserInfo {

	private String username;
	private String phone;
	private String password;
	private String invite_code;// 邀请码
	private String other_invite_code;// 他人邀请码
	/**
	 * is_invite uses 0 for not filled and 1 for filled; the int setter accepts any value, so other
	 * numbers pass through unchanged.
	 */
	private int is_invite;// 是否填写验证码 0===未填写 ,1-==已填写
	private int sign_days;// 签到天数
	private int integral;// 用户积分
	/**
	 * user_type 0 means uncertified, and 1 and up are levels; nothing here enforces that range.
	 */
	private int user_type;// 用户类型 0===未认证 , 1====一级，以此类推
	private String qr_code;// 二维码
	private String appkey;
	private int share_score;// 分享奖金
	private int guarantee_days;
	/**
	 * deposit 0 means no deposit was paid; no method in this class reads the flag, so it is only
	 * stored data here.
	 */
	private int deposit;//是否缴纳押金 ==== 0 没有缴纳
	private int every;//每天可以抽奖的次数


	public int getDeposit() {
		return deposit;
	}

	public void setDeposit(int deposit) {
		this.deposit = deposit;
	}

	public int getEvery() {
		return every;
	}

	public void setEvery(int every) {
		this.every = every;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getInvite_code() {
		return invite_code;
	}

	public void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}

	public String getOther_invite_code() {
		return other_invite_code;
	}

	public void setOther_invite_code(String other_invite_code) {
		this.other_invite_code = other_invite_code;
	}

	public int getIs_invite() {
		return is_invite;
	}

	public void setIs_invite(int is_invite) {
		this.is_invite = is_invite;
	}

	public int getSign_days() {
		return sign_days;
	}

	public void setSign_days(int sign_days) {
		this.sign_days = sign_days;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public String getQr_code() {
		return qr_code;
	}

	public void setQr_code(String qr_code) {
		this.qr_code = qr_code;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public int getShare_score() {
		return share_score;
	}

	public void setShare_score(int share_score) {
		this.share_score = share_score;
	}

	public int getGuarantee_days() {
		return guarantee_days;
	}

	public void setGuarantee_days(int guarantee_days) {
		this.guarantee_days = guarantee_days;
	}

	@Override
	public String toString() {
		// The string lists every field except username, in a fixed order starting with phone; a
		// null string field prints as the text null, as in qr_code=null.
		return "UserInfo [phone=" + phone + ", password=" + password
				+ ", invite_code=" + invite_code + ", other_invite_code="
				+ other_invite_code + ", is_invite=" + is_invite
				+ ", sign_days=" + sign_days + ", integral=" + integral
				+ ", user_type=" + user_type + ", qr_code=" + qr_code
				+ ", appkey=" + appkey + ", share_score=" + share_score
				+ ", guarantee_days=" + guarantee_days + ", deposit=" + deposit
				+ ", every=" + every + "]";
	}


}
