package com.obtabex.marketmanager.jpush.ui;

import com.obtabex.marketmanager.R;

/**
 * 聊天主界面控制类：放入好友页。
 */
public class JChatController {

	public ContactsFragment contact_fragment;

	public JChatController(JChatActivity context) {
		contact_fragment = new ContactsFragment();
		context.getSupportFragmentManager().beginTransaction()
				.add(R.id.jchat_contacts_container, contact_fragment).commit();
	}
}
