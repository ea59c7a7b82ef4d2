/*
 * Shows notification details for one category picked by the "tag" extra: "confirm" requests type
 * 3, "gift" type 5, and any other value type 6, with the "title" extra used as the screen label.
 * getData posts the user id and type, converts each item in the reply's data array into a
 * NotifyConfirmDetailEnttity in Messsage_list, and binds the inner Myadapter, which reuses row
 * views through ViewHolder. Tapping a row hides the list and shows that message's full text in
 * textview. A 202 reply shows only the empty label through InitView.
 */
package com.obtabex.marketmanager;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.scoremarket.bean.NotifyConfirmDetailEnttity;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyConfirmActivity extends Parent {

	private ListView confirm_listview;
	/**
	 * Filled by getData and read by position in Myadapter.
	 */
	private List<NotifyConfirmDetailEnttity> Messsage_list;
	private Myadapter adapter;
	private LayoutInflater inflater;
	private SweetAlertDialog sweet;
	private String title;
	private String tag;
	/**
	 * 传弹出的消息过来
	 */
	private TextView textview;
	/**
	 * 当列表为空的时候显示
	 */
	private TextView empty_textview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_confirm);
		confirm_listview = (ListView) findViewById(R.id.confirm_detail_list);
		textview = (TextView) findViewById(R.id.feedback_detail);
		empty_textview=(TextView) findViewById(R.id.no_message_empty);

		tag = getIntent().getStringExtra("tag");
		title = getIntent().getStringExtra("title");

		Messsage_list = new ArrayList<NotifyConfirmDetailEnttity>();
		setLabel(title);
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		inflater = LayoutInflater.from(this);
		// Confirm and gift start with the list visible; any other tag starts with textview
		// showing, and a 200 reply with items switches back to the list.
		if ("confirm".equals(tag)) {
			confirm_listview.setVisibility(View.VISIBLE);
			textview.setVisibility(View.GONE);
			getData(3);
		}else if("gift".equals(tag)){
			confirm_listview.setVisibility(View.VISIBLE);
			textview.setVisibility(View.GONE);
			getData(5);
		}
		else {
			confirm_listview.setVisibility(View.GONE);
			textview.setVisibility(View.VISIBLE);
			getData(6);
		}

	}

	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports no rows when the list view was not found, otherwise one row per stored
			// message.
			return confirm_listview != null ? Messsage_list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return Messsage_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A fresh row is inflated and its holder cached in the view's tag; recycled rows fetch
			// the holder and only rebind the three texts.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_confirm_list, null);

				viewHolder = new ViewHolder();

				viewHolder.confirm_title = (TextView) convertView.findViewById(R.id.confirm_title);
				viewHolder.confirm_title.setText(Messsage_list.get(position).getConfirm_title());

				viewHolder.confirm_detail = (TextView) convertView.findViewById(R.id.confirm_detail);
				viewHolder.confirm_detail.setText(Messsage_list.get(position).getConfirm_news());

				viewHolder.confirm_time = (TextView) convertView.findViewById(R.id.confirm_detail_time);
				viewHolder.confirm_time.setText(Messsage_list.get(position).getNotify_time());

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				viewHolder.confirm_title.setText(Messsage_list.get(position).getConfirm_title());
				viewHolder.confirm_detail.setText(Messsage_list.get(position).getConfirm_news());
				viewHolder.confirm_time.setText(Messsage_list.get(position).getNotify_time());
			}

			// The listener is reattached on every bind because it captures position, so a recycled
			// row opens the message it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					textview.setVisibility(View.VISIBLE);
					// The leading spaces indent the first line of the detail text.
					textview.setText("      " + Messsage_list.get(position).getConfirm_news());
					confirm_listview.setVisibility(View.GONE);
					empty_textview.setVisibility(View.GONE);
				}
			});

			return convertView;
		}

	}

	class ViewHolder {

		TextView confirm_title;
		TextView confirm_detail;
		TextView confirm_time;

	}

	/**
	 * Empty state: hides both the list and the detail text and shows only the empty label.
	 */
	public void InitView() {
		confirm_listview.setVisibility(View.GONE);
		textview.setVisibility(View.GONE);
		empty_textview.setVisibility(View.VISIBLE);
	}

	public void getData(final int type) {

		if (!sweet.isShowing()) {
			sweet.show();
		}

		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {

				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				if (!StringUtil.isNullOrEmpty(result)) {
					try {
						if (result.contains("code")) {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");

							if (code == 200) {
								JSONArray data_json = json.getJSONArray("data");
								Log.i("data_length", data_json.length() + "");
								// A 200 reply with an empty array changes nothing, so the views
								// stay as onCreate set them.
								if (data_json.length() > 0) {
									confirm_listview.setVisibility(View.VISIBLE);
									for (int i = 0; i < data_json.length(); i++) {
										JSONObject list_json = (JSONObject) data_json.get(i);
										NotifyConfirmDetailEnttity enttity = new NotifyConfirmDetailEnttity();
										// The new item is added and then filled through get(i), so
										// index i matches it only while Messsage_list started
										// empty.
										Messsage_list.add(enttity);
										Messsage_list.get(i).setConfirm_title(list_json.getString("title"));
										Messsage_list.get(i).setConfirm_news(list_json.getString("con"));
										// Keeps only the first ten characters of the time; a
										// shorter value throws and stops the loop.
										Messsage_list.get(i).setNotify_time(list_json.getString("time").substring(0, 10));
									}
									textview.setVisibility(View.GONE);
									confirm_listview.setVisibility(View.VISIBLE);
									empty_textview.setVisibility(View.GONE);

									// A new adapter is created on each successful load and
									// replaces any earlier one.
									adapter = new Myadapter();
									confirm_listview.setAdapter(adapter);
								}
							}else if(code==202){
								InitView();
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("id", TyhcApplication.userbean.getUserId() + ""));
				// The type is sent as a string, being 3, 5 or 6 as chosen in onCreate.
				paras.add(new Pair("type", type + ""));
				return HttpEntity.doPostLocal("index.php?r=nmsg", paras);
			}
		});
	}
}
