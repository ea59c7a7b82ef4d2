// Stand-in for the JMessage SDK's UserInfo: a chat user's name, nickname and avatar.
package cn.jpush.im.android.api.model;

import java.io.File;

public class UserInfo {

	public enum Field {
		/**
		 * Only nickname here; the SDK's Field also names birthday, signature, gender and region.
		 */
		nickname
	}

	final String userName;
	String nickname;
	String avatar;
	File avatarFile;
	final String appKey;

	UserInfo(String userName, String appKey) {
		this.userName = userName;
		this.appKey = appKey;
	}

	UserInfo copy() {
		UserInfo c = new UserInfo(userName, appKey);
		c.nickname = nickname;
		c.avatar = avatar;
		c.avatarFile = avatarFile;
		return c;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickname() {
		return nickname;
	}

	/** Changes this copy only; JMessageClient.updateMyInfo sends it to the chat service. */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/** The uploaded avatar's id, or null while the user has none. */
	public String getAvatar() {
		return avatar;
	}

	public File getAvatarFile() {
		return avatarFile;
	}

	public String getAppKey() {
		return appKey;
	}
}
