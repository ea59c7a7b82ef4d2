// Stand-in for the JMessage chat server (not an SDK class).
package cn.jpush.im.android.api.model;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.api.BasicCallback;
import de.greenrobot.event.EventBus;

/**
 * Accounts, conversations and message delivery kept in memory; JMessageClient is the client side
 * of it.
 */
public class ChatServer {

	public static final int OK = 0;
	public static final int LOGIN_USER_NOT_EXIST = 801003;
	public static final int LOGIN_WRONG_PASSWORD = 801004;
	public static final int NOT_LOGGED_IN = 871300;
	public static final int USER_EXISTS = 898001;
	public static final int USER_NOT_EXIST = 898002;

	private static class Account {
		String password;
		UserInfo info;
	}

	/**
	 * All accounts and conversations live only in these static maps, so none outlast the process,
	 * unlike on the JMessage server.
	 */
	private static final Map<String, Account> accounts = new HashMap<String, Account>();
	private static final Map<String, List<Conversation>> conversations = new HashMap<String, List<Conversation>>();
	private static final EventBus events = EventBus.builder().logNoSubscriberMessages(false)
			.sendNoSubscriberEvent(false).build();
	private static String appKey;
	private static String current;
	private static Conversation entered;
	private static int nextMessageId = 1;

	public static synchronized void setAppKey(String key) {
		appKey = key;
	}

	static synchronized String getAppKey() {
		return appKey;
	}

	public static void addReceiver(Object receiver) {
		if (!events.isRegistered(receiver)) {
			events.register(receiver);
		}
	}

	public static void removeReceiver(Object receiver) {
		events.unregister(receiver);
	}

	public static synchronized int register(String userName, String password) {
		if (accounts.containsKey(userName)) {
			return USER_EXISTS;
		}
		Account a = new Account();
		a.password = password;
		a.info = new UserInfo(userName, appKey);
		accounts.put(userName, a);
		return OK;
	}

	/** Logs userName in; on success returns OK and getMyInfo() answers its info. */
	public static synchronized int login(String userName, String password) {
		Account a = accounts.get(userName);
		if (a == null) {
			return LOGIN_USER_NOT_EXIST;
		}
		if (!a.password.equals(password)) {
			return LOGIN_WRONG_PASSWORD;
		}
		current = userName;
		entered = null;
		return OK;
	}

	public static synchronized void logout() {
		current = null;
		entered = null;
	}

	/** A copy of the logged-in user's info, or null. */
	public static synchronized UserInfo currentUser() {
		return current == null ? null : accounts.get(current).info.copy();
	}

	public static synchronized int updateNickname(String nickname) {
		if (current == null) {
			return NOT_LOGGED_IN;
		}
		accounts.get(current).info.nickname = nickname;
		return OK;
	}

	public static synchronized int updateAvatar(File file) {
		if (current == null) {
			return NOT_LOGGED_IN;
		}
		UserInfo info = accounts.get(current).info;
		info.avatarFile = file;
		info.avatar = file.getAbsolutePath();
		return OK;
	}

	/** A copy of a registered user's info, or null. */
	public static synchronized UserInfo findUser(String userName) {
		Account a = accounts.get(userName);
		return a == null ? null : a.info.copy();
	}

	static synchronized UserInfo userOrName(String userName) {
		UserInfo info = findUser(userName);
		return info != null ? info : new UserInfo(userName, appKey);
	}

	static synchronized Conversation openConversation(ConversationType type, String targetId) {
		if (current == null) {
			return null;
		}
		return conversationOf(current, type, targetId, true);
	}

	/** The logged-in user's conversation with the target, or null. */
	public static synchronized Conversation findConversation(ConversationType type, String targetId) {
		if (current == null) {
			return null;
		}
		return conversationOf(current, type, targetId, false);
	}

	/** The logged-in user's conversations, latest message first; null when nobody is logged in. */
	public static synchronized List<Conversation> conversationList() {
		if (current == null) {
			return null;
		}
		List<Conversation> list = new ArrayList<Conversation>(listOf(current));
		Collections.sort(list, new Comparator<Conversation>() {
			@Override
			public int compare(Conversation a, Conversation b) {
				long ta = a.messages.isEmpty() ? 0 : a.messages.get(a.messages.size() - 1).createTime;
				long tb = b.messages.isEmpty() ? 0 : b.messages.get(b.messages.size() - 1).createTime;
				return ta < tb ? 1 : (ta == tb ? 0 : -1);
			}
		});
		return list;
	}

	/** Messages arriving in this conversation (null: none) count as read. */
	public static synchronized void enter(Conversation conversation) {
		entered = conversation;
		if (conversation != null) {
			conversation.unread = 0;
		}
	}

	static synchronized Message createMessage(Conversation conv, MessageContent content) {
		Message m = new Message(nextMessageId++, conv.type, conv.targetId,
				accounts.get(conv.owner).info.copy(), content, MessageDirect.send,
				MessageStatus.created, System.currentTimeMillis());
		conv.messages.add(m);
		return m;
	}

	/**
	 * Sends a message made by createSendTextMessage and answers its send-complete callback with OK
	 * or an error code.
	 */
	public static synchronized void send(Message m) {
		int code;
		if (current == null || !current.equals(m.fromUser.userName)) {
			code = NOT_LOGGED_IN;
		} else {
			code = deliver(m);
		}
		m.status = code == OK ? MessageStatus.send_success : MessageStatus.send_fail;
		answer(m.sendCompleteCallback, code);
	}

	/** Hands a result to a callback on the main thread. */
	public static void answer(final BasicCallback callback, final int code) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(code, code == OK ? "Success" : "error " + code);
			}
		});
	}

	/**
	 * Another user's client sends a text to toUser (a test stands in for that user). Returns OK or
	 * an error code.
	 */
	public static synchronized int sendText(String fromUser, String toUser, String text) {
		if (!accounts.containsKey(fromUser)) {
			return USER_NOT_EXIST;
		}
		Conversation conv = conversationOf(fromUser, ConversationType.single, toUser, true);
		Message m = createMessage(conv, new TextContent(text));
		int code = deliver(m);
		m.status = code == OK ? MessageStatus.send_success : MessageStatus.send_fail;
		return code;
	}

	private static int deliver(Message m) {
		String sender = m.fromUser.userName;
		List<String> receivers = new ArrayList<String>();
		// A single chat to an unregistered name fails with USER_NOT_EXIST, but a group message
		// always answers OK, even with no receivers, since no group member list is kept as
		// JMessage keeps one.
		if (m.targetType == ConversationType.single) {
			if (!accounts.containsKey(m.targetId)) {
				return USER_NOT_EXIST;
			}
			receivers.add(m.targetId);
		} else {
			// 群成员：打开过该群会话的用户
			for (Map.Entry<String, List<Conversation>> e : conversations.entrySet()) {
				if (!e.getKey().equals(sender)
						&& conversationOf(e.getKey(), ConversationType.group, m.targetId, false) != null) {
					receivers.add(e.getKey());
				}
			}
		}
		for (String r : receivers) {
			String convTarget = m.targetType == ConversationType.single ? sender : m.targetId;
			Conversation conv = conversationOf(r, m.targetType, convTarget, true);
			final Message copy = new Message(nextMessageId++, m.targetType, convTarget, m.fromUser,
					m.content, MessageDirect.receive, MessageStatus.receive_success, m.createTime);
			conv.messages.add(copy);
			boolean here = r.equals(current);
			if (!(here && conv == entered)) {
				conv.unread++;
			}
			if (here) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						events.post(new MessageEvent(copy));
					}
				});
			}
		}
		return OK;
	}

	private static List<Conversation> listOf(String owner) {
		List<Conversation> list = conversations.get(owner);
		if (list == null) {
			list = new ArrayList<Conversation>();
			conversations.put(owner, list);
		}
		return list;
	}

	private static Conversation conversationOf(String owner, ConversationType type, String targetId,
			boolean create) {
		List<Conversation> list = listOf(owner);
		for (Conversation c : list) {
			if (c.type == type && c.targetId.equals(targetId)) {
				return c;
			}
		}
		if (!create) {
			return null;
		}
		Conversation c = new Conversation(owner, type, targetId);
		list.add(c);
		return c;
	}
}
