package com.obtabex.marketmanager.jpush.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.obtabex.marketmanager.R;

/**
 * 我的好友：好友列表（新的好友、我的好友），点好友进入聊天。
 */
public class JChatActivity extends FragmentActivity {

	public JChatController jChatController;
	private FriendReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jchat);
		jChatController = new JChatController(this);

		// 接受好友后刷新列表
		mReceiver = new FriendReceiver();
		IntentFilter filter = new IntentFilter("com.action.accept.friend");
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	class FriendReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.action.accept.friend".equals(intent.getAction())
					&& jChatController.contact_fragment.mContactsView != null) {
				jChatController.contact_fragment.mContactsView.getData();
			}
		}
	}
}
