// Stand-in for the JMessage SDK's JMessageClient.
package cn.jpush.im.android.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.List;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.ChatServer;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

/**
 * The chat client, talking to the in-memory ChatServer; callbacks and events arrive on the main
 * thread.
 */
public class JMessageClient {

	private static UserInfo myInfo;

	/** Reads the app key (manifest meta-data JPUSH_APPKEY). */
	public static void init(Context context) {
		// Only the key is stored; the JMessage SDK's init also starts its connection, which this
		// stub never makes.
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				ChatServer.setAppKey(ai.metaData.getString("JPUSH_APPKEY"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void register(String userName, String password, BasicCallback callback) {
		answer(callback, ChatServer.register(userName, password));
	}

	public static void login(String userName, String password, BasicCallback callback) {
		int code = ChatServer.login(userName, password);
		if (code == ChatServer.OK) {
			myInfo = ChatServer.currentUser();
		}
		answer(callback, code);
	}

	public static void logout() {
		ChatServer.logout();
		myInfo = null;
	}

	/** The logged-in user's info, or null when nobody is logged in. */
	public static UserInfo getMyInfo() {
		return myInfo;
	}

	public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
		// Only Field.nickname is applied here; any other field answers NOT_LOGGED_IN even while
		// logged in, whereas the SDK updates that field.
		int code = ChatServer.NOT_LOGGED_IN;
		if (field == UserInfo.Field.nickname) {
			code = ChatServer.updateNickname(info.getNickname());
		}
		if (code == ChatServer.OK) {
			myInfo = ChatServer.currentUser();
		}
		answer(callback, code);
	}

	public static void updateUserAvatar(File avatar, BasicCallback callback) {
		int code = ChatServer.updateAvatar(avatar);
		if (code == ChatServer.OK) {
			myInfo = ChatServer.currentUser();
		}
		answer(callback, code);
	}

	public static void getUserInfo(String userName, final GetUserInfoCallback callback) {
		// Looked up in this process's ChatServer accounts rather than on the JMessage server; an
		// unknown name answers USER_NOT_EXIST with null info.
		final UserInfo info = ChatServer.findUser(userName);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (info != null) {
					callback.gotResult(ChatServer.OK, "Success", info);
				} else {
					callback.gotResult(ChatServer.USER_NOT_EXIST, "user not exist", null);
				}
			}
		});
	}

	/** The logged-in user's conversations, latest first; null when nobody is logged in. */
	public static List<Conversation> getConversationList() {
		return ChatServer.conversationList();
	}

	public static Conversation getSingleConversation(String userName) {
		return ChatServer.findConversation(ConversationType.single, userName);
	}

	public static Conversation getGroupConversation(long groupId) {
		return ChatServer.findConversation(ConversationType.group, String.valueOf(groupId));
	}

	/** While a conversation is entered, its incoming messages count as read. */
	public static void enterSingleConversation(String userName) {
		ChatServer.enter(getSingleConversation(userName));
	}

	public static void enterGroupConversation(long groupId) {
		ChatServer.enter(getGroupConversation(groupId));
	}

	public static void exitConversation() {
		ChatServer.enter(null);
	}

	public static void sendMessage(Message message) {
		ChatServer.send(message);
	}

	/** The receiver's onEvent / onEventMainThread methods get MessageEvent and LoginStateChangeEvent. */
	public static void registerEventReceiver(Object receiver) {
		ChatServer.addReceiver(receiver);
	}

	public static void unRegisterEventReceiver(Object receiver) {
		ChatServer.removeReceiver(receiver);
	}

	private static void answer(BasicCallback callback, int code) {
		ChatServer.answer(callback, code);
	}
}
