/*
 * Lists the current user's income and withdrawal entries one page at a time. onResume loads page
 * 1, and ListScrollListener calls loadData with a page number whenever it asks for more. Each
 * response either replaces the adapter contents or extends them. Tapping a row opens
 * GainsDetailActivity with the entry's order id and a type flag.
 */
package com.obtabex.marketmanager.repair.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.adapter.ListAdapter;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ApiIcomList;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.utils.ListScrollListener;
import com.obtabex.marketmanager.utils.ValidateUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GainListActivity extends Parent {
	private ListView listview;
	private GainsAdpter gainsadpter;
	/**
	 * Gets each fetched page through setList, and calls back into loadData through OnLoadNextPage.
	 */
	private ListScrollListener listScrollListene;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gians_list_layout);
		setLabel("明细列表");

		listview = (ListView) findViewById(R.id.gians_listview);
		gainsadpter = new GainsAdpter();
		listScrollListene = new ListScrollListener(listview,new ListScrollListener.OnLoadNextPage() {
			@Override
			public void loadNextPage(int page) {
				loadData(page);

			}
		}, 0);
		listview.setAdapter(gainsadpter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the entry by position from the adapter's backing list; "+" entries pass
				// mxType 1 and all others pass 2.
				ApiIcomList apiIcomList=(ApiIcomList) gainsadpter.list.get(position);
				int mxType;
				if("+".equals(apiIcomList.getType())){
					mxType=1;
				}else{
					mxType=2;
				}
				Intent intent=new Intent(GainListActivity.this,GainsDetailActivity.class);
				intent.putExtra("mxType", mxType);
				intent.putExtra("mxId", apiIcomList.getOrder_id());
				startActivity(intent);
			}
		});
	}

	/**
	 * The first page replaces the adapter contents, and a later page is appended to the rows
	 * already shown.
	 */
	public void loadData(final int page) {
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				if (!ValidateUtil.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String data = jsonObject.getString("data");
						// The "data" array maps to ApiIcomList entries; a JSONException from a
						// missing "data" key leaves the list unchanged.
						List<ApiIcomList> list = new Gson().fromJson(data,new TypeToken<List<ApiIcomList>>() {}.getType());
						// The scroll listener receives the page before the adapter does.
						listScrollListene.setList(list);
						if (page <= 1) {
							gainsadpter.removeAll();
						}
						gainsadpter.addCollection(list);
						gainsadpter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				// This endpoint takes a JSON body rather than form pairs, with a fixed page size
				// of 10 and the logged-in user's id.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("uid", TyhcApplication.userbean.getUserId()+ "");
					jsonObject.put("page_size", 10);
					jsonObject.put("page", page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return HttpEntity.doPostLocalForJson("index.php?r=snipe/income/index", jsonObject);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// onCreate issues no request, so this is the first load, and it also reloads page 1
		// whenever the screen comes back into view.
		loadData(1);
	}

	/**
	 * Each row shows the entry type, signed amount, time and balance after the entry.
	 */
	class GainsAdpter extends ListAdapter {
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.gains_list_item_layout, null);
				viewHolder.time = (TextView) convertView.findViewById(R.id.gians_time);
				viewHolder.price = (TextView) convertView.findViewById(R.id.gians_price);
				viewHolder.type = (TextView) convertView.findViewById(R.id.gians_sr);
				viewHolder.ye = (TextView) convertView.findViewById(R.id.gians_ye);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ApiIcomList apiIcomList = (ApiIcomList) getItem(position);
			String type = apiIcomList.getType();
			// "+" is labelled income; any other type, including null, is labelled withdrawal.
			if ("+".equals(type)) {
				viewHolder.type.setText("收入");
			} else {
				viewHolder.type.setText("提现");
			}
			// The type symbol prefixes the amount, so type "+" with amount "20.00" shows "+20.00".
			viewHolder.price.setText(type + apiIcomList.getAmount());
			viewHolder.time.setText(apiIcomList.getCreate_at());
			viewHolder.ye.setText("余额" + apiIcomList.getBalance());
			return convertView;
		}

		class ViewHolder {
			TextView price;
			TextView time;
			TextView type;
			TextView ye;
		}
	}
}
