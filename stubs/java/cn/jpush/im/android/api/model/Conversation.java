// Stand-in for the JMessage SDK's Conversation.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;

/**
 * One user's chat with another user or a group, kept by the in-memory ChatServer.
 */
public class Conversation {

	final String owner;
	final ConversationType type;
	final String targetId;
	/**
	 * Messages live only in memory and are lost with the process, unlike the SDK, which keeps them
	 * in a local database.
	 */
	final List<Message> messages = new ArrayList<Message>();
	int unread;

	Conversation(String owner, ConversationType type, String targetId) {
		this.owner = owner;
		this.type = type;
		this.targetId = targetId;
	}

	/** The logged-in user's conversation with userName (made if new); null when nobody is logged in. */
	public static Conversation createSingleConversation(String userName) {
		return ChatServer.openConversation(ConversationType.single, userName);
	}

	public static Conversation createGroupConversation(long groupId) {
		return ChatServer.openConversation(ConversationType.group, String.valueOf(groupId));
	}

	public ConversationType getType() {
		return type;
	}

	public String getTargetId() {
		return targetId;
	}

	/** UserInfo for a single conversation, GroupInfo for a group. */
	public Object getTargetInfo() {
		if (type == ConversationType.group) {
			// A fresh GroupInfo holding only the id, where the SDK's GroupInfo also carries the
			// group's name and members.
			return new GroupInfo(Long.parseLong(targetId));
		}
		return ChatServer.userOrName(targetId);
	}

	public String getTargetAppKey() {
		return ChatServer.getAppKey();
	}

	public int getUnReadMsgCnt() {
		synchronized (ChatServer.class) {
			return unread;
		}
	}

	public void resetUnreadCount() {
		synchronized (ChatServer.class) {
			unread = 0;
		}
	}

	public Message getLatestMessage() {
		synchronized (ChatServer.class) {
			return messages.isEmpty() ? null : messages.get(messages.size() - 1);
		}
	}

	public long getLastMsgDate() {
		Message last = getLatestMessage();
		return last == null ? 0 : last.getCreateTime();
	}

	/** All messages, oldest first. */
	public List<Message> getAllMessage() {
		synchronized (ChatServer.class) {
			return new ArrayList<Message>(messages);
		}
	}

	/** Up to limit messages, skipping the offset newest ones; oldest first. */
	public List<Message> getMessagesFromNewest(int offset, int limit) {
		synchronized (ChatServer.class) {
			int end = Math.max(0, messages.size() - offset);
			int start = Math.max(0, end - limit);
			return new ArrayList<Message>(messages.subList(start, end));
		}
	}

	/** A text message from the logged-in user, added to this conversation; JMessageClient.sendMessage sends it. */
	public Message createSendTextMessage(String text) {
		return ChatServer.createMessage(this, new TextContent(text));
	}
}
