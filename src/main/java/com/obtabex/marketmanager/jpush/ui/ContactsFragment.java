package com.obtabex.marketmanager.jpush.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtabex.marketmanager.R;

/**
 * 好友页：装载 ContactsView，由它向服务器取好友列表（新的好友、我的好友）。
 */
public class ContactsFragment extends Fragment {

	public ContactsView mContactsView;
	private ContactsController mContactsController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
		mContactsView = (ContactsView) rootView.findViewById(R.id.contacts_view);
		mContactsView.initModule();
		mContactsController = new ContactsController(mContactsView, this);
		return rootView;
	}
}
