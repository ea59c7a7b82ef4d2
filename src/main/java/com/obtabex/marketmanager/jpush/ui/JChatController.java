package com.obtabex.marketmanager.jpush.ui;

import android.content.Intent;
import android.view.View;

import com.obtabex.marketmanager.R;

/**
 * 聊天主界面控制类：放入好友页，处理标题栏按钮。
 */
public class JChatController implements View.OnClickListener {

	public ContactsFragment contact_fragment;
	private JChatActivity mContext;

	public JChatController(JChatActivity context) {
		this.mContext = context;
		contact_fragment = new ContactsFragment();
		context.getSupportFragmentManager().beginTransaction()
				.add(R.id.jchat_contacts_container, contact_fragment).commit();
		context.findViewById(R.id.jchat_add_friend).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jchat_add_friend:
			// 添加好友：按手机号或用户ID查找
			Intent intent = new Intent(mContext, SearchUserActivity.class);
			mContext.startActivity(intent);
			break;
		}
	}
}
