/*
 * Builds a message-center list with one row per category, drawing on parallel arrays indexed 0 to
 * 2 for title, icon, latest text, date and read flag. onCreate first calls CancelNewMessage, which
 * posts the user id to the clicknew endpoint and reacts only by showing a toast on a non-200 code.
 * It then calls getData, which fetches the latest message per category, writes each into the
 * arrays at the matching index, and turns the arrays into map rows for a NotifyCenterAdapter.
 */
package com.obtabex.marketmanager;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.obtabex.marketmanager.adapter.NotifyCenterAdapter;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationCenterActivity extends Parent {

	private ListView lv_notifyList;
	/**
	 * Adapter rows, each a map keyed by the names the adapter reads; getData appends to it without
	 * clearing first.
	 */
	private List<Map<String, Object>> Notify_action_list = new ArrayList<Map<String, Object>>();
	private String[] notify_news_title = { "认证消息", "礼品消息", "意见回复" };
	private String[] notify_news = { "", "", "" };
	private String[] notify_times = { "", "", "" };
	private Integer[] notify_image = { R.drawable.notify_news_confirm,R.drawable.notify_news_gift,R.drawable.notify_news_feedback };
	private NotifyCenterAdapter adapter;
	private SweetAlertDialog sweet;
	/**
	 * Read flags per category, taken from data.isempty at the same index as content; a category
	 * whose content entry is null keeps its previous flag.
	 */
	private String[] notity_read={"0","0","0"};
	/**
	 * 页面标题
	 */
	private String title_tag="消息中心";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_center);
		setLabel(title_tag);
		CancelNewMessage();
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		getData();
		lv_notifyList = (ListView) findViewById(R.id.notify_center_news);
	}

	public void CancelNewMessage() {

		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {

				if (!StringUtil.isNullOrEmpty(result)) {
					try {
						// The substring check skips JSON parsing for replies that contain no code
						// field at all.
						if (result.contains("code")) {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							if (code != 200) {
								showToast("取消最新信息失败");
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
				return HttpEntity.doPostLocal("index.php?r=nmsg/clicknew", paras);
			}
		});
	}

	/**
	 * 从服务器拿到数据加入到list中去
	 */

	public void getData() {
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
								// data is read as a string and parsed again, so it must itself
								// hold a JSON object with content and isempty arrays.
								JSONObject json_data = new JSONObject(json.getString("data"));
								JSONArray json_array = json_data.getJSONArray("content");

								JSONArray json_read_array=json_data.getJSONArray("isempty");
								// Index i of content fills slot i of the arrays, so a content
								// array longer than three throws here and is caught below before
								// any rows are built.
								for (int i = 0; i < json_array.length(); i++) {
								
									// A JSON null entry equals null through JSONObject.NULL, so
									// that category's text and time are reset to empty.
									if (json_array.get(i).equals(null)) {
										notify_news[i] = "";
										notify_times[i] = "";
									} else {
										JSONObject json_content = (JSONObject) json_array.get(i);
										notify_news[i] = json_content.getString("con");
										// Keeps only the first ten characters of the time, such as
										// the date part of a date-time string; a shorter value
										// throws.
										notify_times[i] = json_content.getString("time").substring(0, 10);
										notity_read[i]=(String) json_read_array.get(i);
									}

								}

							}

							// Code 202 shows a toast but still falls through, so rows are built
							// from whatever the arrays already hold.
							if (code == 202) {
								showToast("没有最新消息");
							}

							// Runs for any reply that has a code, including error codes, building
							// up to three rows from the current array contents.
							for (int i = 0; i < 3; i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								/**
								 * 保证不加进礼品消息
								 */
								
								if(!"礼品消息".equals(notify_news_title[i])){
									map.put("notifyCenterImage", notify_image[i]);
									map.put("notifyCenterNewsTitle", notify_news_title[i]);
									map.put("notifyCenterNews", notify_news[i]);
									map.put("notifyCenterTime", notify_times[i]);
									map.put("isReading", notity_read[i]);
									Notify_action_list.add(map);
								}
							} 

							Log.i("Notify_action_list", Notify_action_list.toString());
							// A new adapter is created and set on each successful parse rather
							// than notifying an existing one.
							adapter = new NotifyCenterAdapter(Notify_action_list, NotificationCenterActivity.this);
							lv_notifyList.setAdapter(adapter);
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
				return HttpEntity.doPostLocal("index.php?r=nmsg/indexone", paras);
			}
		});

	}

}
