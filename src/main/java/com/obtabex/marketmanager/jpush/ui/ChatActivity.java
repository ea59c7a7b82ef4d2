package com.obtabex.marketmanager.jpush.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.obtabex.marketmanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊界面：显示与好友的消息，输入文字发送；新消息通过 JMessage 事件收到。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTitle;
	private ListView mChatList;
	private EditText mInput;
	private Button mSend;

	private String mTargetId;
	private Conversation mConv;
	private ArrayList<Message> mMsgList = new ArrayList<Message>();
	private MsgListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		mTitle = (TextView) findViewById(R.id.chat_title);
		mChatList = (ListView) findViewById(R.id.chat_list);
		mInput = (EditText) findViewById(R.id.chat_input);
		mSend = (Button) findViewById(R.id.chat_send);

		// 调用方传入 targetId（对方用户名，即手机号）、nick、draft
		mTargetId = getIntent().getStringExtra("targetId");
		String nick = getIntent().getStringExtra("nick");
		mTitle.setText(TextUtils.isEmpty(nick) ? mTargetId : nick);
		String draft = getIntent().getStringExtra("draft");
		if (!TextUtils.isEmpty(draft)) {
			mInput.setText(draft);
		}

		mConv = Conversation.createSingleConversation(mTargetId);
		List<Message> history = mConv.getAllMessage();
		if (history != null) {
			mMsgList.addAll(history);
		}
		mAdapter = new MsgListAdapter(this);
		mChatList.setAdapter(mAdapter);
		mChatList.setSelection(mMsgList.size() - 1);

		mSend.setOnClickListener(this);
		JMessageClient.registerEventReceiver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 停留在本会话时，收到的消息算已读
		JMessageClient.enterSingleConversation(mTargetId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JMessageClient.exitConversation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JMessageClient.unRegisterEventReceiver(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_send:
			String text = mInput.getText().toString();
			if (TextUtils.isEmpty(text.trim())) {
				Toast.makeText(this, "消息不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			Message msg = mConv.createSendTextMessage(text);
			JMessageClient.sendMessage(msg);
			mMsgList.add(msg);
			mAdapter.notifyDataSetChanged();
			mChatList.setSelection(mMsgList.size() - 1);
			mInput.setText("");
			break;
		}
	}

	/**
	 * 收到新消息：只显示本会话对方发来的
	 */
	public void onEventMainThread(MessageEvent event) {
		Message msg = event.getMessage();
		if (msg.getTargetType() == ConversationType.single
				&& mTargetId.equals(msg.getFromUser().getUserName())) {
			mMsgList.add(msg);
			mAdapter.notifyDataSetChanged();
			mChatList.setSelection(mMsgList.size() - 1);
		}
	}

	class MsgListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MsgListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mMsgList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMsgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_chat_msg, null);
				vh = new ViewHolder();
				vh.ll_msg = (LinearLayout) convertView.findViewById(R.id.ll_chat_msg);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_chat_name);
				vh.tv_content = (TextView) convertView.findViewById(R.id.tv_chat_content);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Message msg = mMsgList.get(position);
			boolean isMine = msg.getDirect() == MessageDirect.send;
			// 自己的消息靠右，对方的靠左
			vh.ll_msg.setGravity(isMine ? Gravity.RIGHT : Gravity.LEFT);
			if (isMine) {
				vh.tv_name.setText("我");
			} else {
				vh.tv_name.setText(mTitle.getText());
			}
			vh.tv_content.setText(((TextContent) msg.getContent()).getText());
			vh.tv_content.setBackgroundResource(isMine ? R.drawable.chat_msg_mine_bg
					: R.drawable.chat_msg_other_bg);
			return convertView;
		}

		class ViewHolder {
			LinearLayout ll_msg;
			TextView tv_name;
			TextView tv_content;
		}
	}
}
