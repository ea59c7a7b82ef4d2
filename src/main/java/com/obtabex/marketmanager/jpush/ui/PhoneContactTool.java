package com.obtabex.marketmanager.jpush.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;

/**
 * 手机通讯录的模糊查询：号码里含有输入内容的联系人。查询在后台线程进行，完成后发出
 * "com.action.get.phonecontacts" 广播，接收方用 getData() 取结果（每项的 userId 是去掉空格和
 * 横线的号码，nickname 是联系人姓名）。
 */
public class PhoneContactTool {

	private Context context;
	private ArrayList<SectionListItem> data = new ArrayList<SectionListItem>();

	public PhoneContactTool(Context context) {
		this.context = context;
	}

	public void getFuzzyQueryByPhone(final String key) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<SectionListItem> list = new ArrayList<SectionListItem>();
				Cursor cursor = null;
				try {
					cursor = context.getContentResolver().query(Phone.CONTENT_URI,
							new String[] { Phone.DISPLAY_NAME, Phone.NUMBER },
							Phone.NUMBER + " LIKE ?", new String[] { "%" + key + "%" }, null);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							String name = cursor.getString(0);
							String number = cursor.getString(1);
							if (number == null) {
								continue;
							}
							number = number.replace(" ", "").replace("-", "");
							list.add(new SectionListItem("", name, number, 0, "手机联系人", 0));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				synchronized (PhoneContactTool.this) {
					data = list;
				}
				Intent intent = new Intent("com.action.get.phonecontacts");
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
			}
		}).start();
	}

	public synchronized ArrayList<SectionListItem> getData() {
		return data;
	}
}
