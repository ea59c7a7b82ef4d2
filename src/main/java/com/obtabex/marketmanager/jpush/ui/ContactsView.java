/*
 * Layout that shows the user's friends in a two-group expandable list and fills it from the
 * server. initModule must run first, after the list view is inflated since it is looked up by id,
 * because it creates the list, the progress dialog and the FriendExpandAdapter that getData uses.
 * getData posts the user's phone to the nfriend endpoint and files each entry by state into group
 * 0 (state 0) or group 1 (state 1). The adapter holds this same list object, so refilling it is
 * how new rows reach the screen.
 */
package com.obtabex.marketmanager.jpush.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsView extends LinearLayout {
	private TextView mTitle;
	private ArrayList<ArrayList<SectionListItem>> friendList;
	private ExpandableListView listView;
	private FriendExpandAdapter adapter;
	private Context mContext;

	private SweetAlertDialog sweet;

	public ContactsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void initModule() {
		friendList = new ArrayList<ArrayList<SectionListItem>>();

		sweet = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);

		listView = (ExpandableListView) findViewById(R.id.section_list_view);
		adapter = new FriendExpandAdapter(friendList, mContext);
		listView.setAdapter(adapter);

		getData();

	}

	public void getData() {
		if (!sweet.isShowing() && sweet != null) {
			sweet.show();
		}

		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				// Both groups are recreated empty before parsing, so the adapter finds two inner
				// lists even when the reply is an error or fails to parse.
				friendList.clear();
				friendList.add(new ArrayList<SectionListItem>());
				friendList.add(new ArrayList<SectionListItem>());
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (code == 200) {
						JSONArray data;
						data = json.getJSONArray("data");

						for (int i = 0; i < data.length(); i++) {
							JSONObject jsonObject = (JSONObject) data.get(i);
							int state = jsonObject.getInt("state");
							String nick = jsonObject.getString("Nickname");
							Log.i("nick", nick);
							String section = "";
							// A missing nickname, or the literal text "null", is replaced by a
							// placeholder label before the item is built.
							if (TextUtils.isEmpty(nick)
									|| "null".equals(nick)) {
								nick = "未设置昵称";
							}
							// Entries whose state is neither 0 nor 1 are skipped.
							if (state == 0) {
								section = "新的好友";
								SectionListItem item = new SectionListItem(
										jsonObject.getString("logo"), nick,
										jsonObject.getString("my"), state,
										section, 0);
								friendList.get(0).add(item);
							} else if (state == 1) {
								section = "我的好友";
								SectionListItem item = new SectionListItem(
										jsonObject.getString("logo"), nick,
										jsonObject.getString("my"), state,
										section, 0);
								friendList.get(1).add(item);
							}
						}

						adapter.notifyDataSetChanged();
						// Collapsing and then expanding each group leaves both open, whatever
						// their earlier state.
						listView.collapseGroup(0);
						listView.expandGroup(0);
						listView.collapseGroup(1);
						listView.expandGroup(1);
					}else{
						String msg = json.getString("message");
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("phone", TyhcApplication.userbean
						.getPhoneNum()));
				return HttpEntity.doPostLocal("index.php?r=nfriend", paras);

			}
		});

	}

}
