/*
 * Shows the text chat of one group whose id comes from the "groupId" extra (0 when absent).
 * onCreate builds the group conversation, loads its saved messages into a string list behind an
 * ArrayAdapter, fills the input with the "draft" extra and only then registers for message events.
 * Sent and received messages both go through addLine. onEvent can push messages into the list only
 * while the receiver is registered, between the end of onCreate and onDestroy.
 */
package com.obtabex.marketmanager.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.base.Parent;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽奖商品的群聊：TestActivity 加入群（lotterychat）后打开，extra：isGroup、groupId、draft。
 */
public class LotteryChatActivity extends Parent {

	@ViewInject(R.id.lottery_chat_list)
	ListView lottery_chat_list;
	@ViewInject(R.id.lottery_chat_input)
	EditText lottery_chat_input;
	@ViewInject(R.id.lottery_chat_send)
	Button lottery_chat_send;

	private long groupId;
	private Conversation conv;
	/**
	 * Backing list of the adapter; addLine changes it and then calls notifyDataSetChanged, so it
	 * must only be changed on the UI thread.
	 */
	private List<String> lines = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery_chat);
		ViewUtils.inject(this);
		setLabel("群聊");
		setTopRightBtnSatate(View.GONE, null);
		groupId = getIntent().getLongExtra("groupId", 0);
		conv = Conversation.createGroupConversation(groupId);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines);
		lottery_chat_list.setAdapter(adapter);
		// Loads the history before registering for events, so stored messages are listed before
		// any live one.
		List<Message> history = conv.getAllMessage();
		if (history != null) {
			for (Message msg : history) {
				addLine(msg);
			}
		}
		lottery_chat_input.setText(getIntent().getStringExtra("draft"));
		lottery_chat_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = lottery_chat_input.getText().toString().trim();
				// The text is trimmed first, so input made only of spaces counts as empty and
				// nothing is sent.
				if (TextUtils.isEmpty(text)) {
					showToast("请输入内容");
					return;
				}
				Message msg = conv.createSendTextMessage(text);
				JMessageClient.sendMessage(msg);
				// The message is added to the list right after sending. It is not added again from
				// onEvent.
				lottery_chat_input.setText("");
				addLine(msg);
			}
		});
		JMessageClient.registerEventReceiver(this);
	}

	private void addLine(Message msg) {
		// Non-text messages (images, voice and so on) are silently left out, both in the history
		// and in live messages.
		if (msg.getContentType() != ContentType.text) {
			return;
		}
		String text = ((TextContent) msg.getContent()).getText();
		// Each line is "sender user name：text". For example, user "u1" sending "hi" gives "u1：hi".
		lines.add(msg.getFromUser().getUserName() + "：" + text);
		adapter.notifyDataSetChanged();
		// Scrolls to the newest line after every add.
		lottery_chat_list.setSelection(lines.size() - 1);
	}

	/**
	 * 收到新消息：只显示本群的
	 */
	public void onEvent(MessageEvent event) {
		final Message msg = event.getMessage();
		// The group id is compared as a string with the message's target id, so a message from
		// another group or from a single chat is ignored.
		if (msg.getTargetType() == ConversationType.group && String.valueOf(groupId).equals(msg.getTargetID())) {
			// addLine changes the adapter and the ListView, so the work is moved to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					addLine(msg);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerEventReceiver in onCreate. It stops events from reaching this
		// finished activity.
		JMessageClient.unRegisterEventReceiver(this);
		super.onDestroy();
	}
}
