// Stand-in for the JMessage SDK's Message: one chat message, as kept by the sender or a receiver.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.api.BasicCallback;

public class Message {

	final int id;
	final ConversationType targetType;
	/** 单聊为对方用户名，群聊为群组 id */
	final String targetId;
	final UserInfo fromUser;
	final MessageContent content;
	final MessageDirect direct;
	MessageStatus status;
	final long createTime;
	BasicCallback sendCompleteCallback;

	Message(int id, ConversationType targetType, String targetId, UserInfo fromUser,
			MessageContent content, MessageDirect direct, MessageStatus status, long createTime) {
		this.id = id;
		this.targetType = targetType;
		this.targetId = targetId;
		this.fromUser = fromUser;
		this.content = content;
		this.direct = direct;
		this.status = status;
		this.createTime = createTime;
	}

	public int getId() {
		return id;
	}

	public ConversationType getTargetType() {
		return targetType;
	}

	public String getTargetID() {
		return targetId;
	}

	public UserInfo getFromUser() {
		return fromUser;
	}

	public MessageContent getContent() {
		return content;
	}

	public ContentType getContentType() {
		return content.getContentType();
	}

	public MessageDirect getDirect() {
		return direct;
	}

	public MessageStatus getStatus() {
		return status;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setOnSendCompleteCallback(BasicCallback callback) {
		sendCompleteCallback = callback;
	}
}
