/*
 * Keeps the contacts view and its fragment as given, runs initContacts once from the constructor,
 * and serves as a click listener.
 */
package com.obtabex.marketmanager.jpush.ui;

import android.view.View;

import java.util.ArrayList;

/**
 * 通讯录管理类
 */
public class ContactsController implements View.OnClickListener {

	private ContactsView mContactsView;
	private ContactsFragment mContactsActivity;

	public ContactsController(ContactsView contactsView,
			ContactsFragment activity) {
		this.mContactsView = contactsView;
		this.mContactsActivity = activity;
		initContacts();
	}

	public void initContacts() {
		ArrayList<SectionListItem> contactsList = new ArrayList<SectionListItem>();

	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
