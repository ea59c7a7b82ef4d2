/*
 * Lists monthly sales records for the agent whose id and name arrive as the intent extras uid and
 * username. onCreate sets the title and attaches an adapter over shopList, then getData posts the
 * id to the server. On success it appends one AgencyProfit per returned entry and notifies the
 * adapter; a failed state or zero records shows a toast instead.
 */
package com.obtabex.marketmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtabex.marketmanager.bean.UserBean;
import com.obtabex.marketmanager.bean.UserInfo;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.CustomProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 下级代理商销量信息
 */
@SuppressLint("ResourceAsColor")
public class ShowAgencyProfitActivity extends Activity {
	/**
	 * Backing list for the adapter; getData only appends to it and nothing here clears it.
	 */
	ArrayList<AgencyProfit> shopList = new ArrayList<>();
	private MyBaseAdapter baseAdapter;
	private CustomProgressDialog pd;
	private TyhcApplication mInstance;
	private UserBean userbean;
	private String uid;
	private ListView profit_listview;
	private String username;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_agency_profit);
		Constant.setStateBarColor(this, R.color.nav_color);
		userbean = TyhcApplication.userbean;

		ImageView back = (ImageView) findViewById(R.id.title_left);
		back.setBackgroundResource(R.drawable.back_img);
		TextView tv_title = (TextView) findViewById(R.id.my_inventory);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();

		uid = intent.getStringExtra("uid");
		username = intent.getStringExtra("username");
		// String concatenation turns a missing username extra into the text null in front of the
		// title suffix.
		tv_title.setText(username + "月销量记录");
		TextView notice = (TextView) findViewById(R.id.who);
		// The who notice from the shared layout is hidden on this screen.
		notice.setVisibility(View.GONE);
		baseAdapter = new MyBaseAdapter();
		profit_listview = (ListView) findViewById(R.id.profit_listview);
		profit_listview.setAdapter(baseAdapter);
		getData();
	}

	public void getData() {
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {

				Log.i("result", result);
				// A null or empty result leads to no parsing, no toast and no dialog handling.
				if (!StringUtil.isNullOrEmpty(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						int state = obj.getInt("state");
						// Only state 1 counts as success, and the ShopGain_all array is read only
						// when recordCount is above zero; zero records shows a toast instead.
						if (state == 1) {
							int recordCount = obj.getInt("recordCount");
							if (recordCount > 0) {
								JSONArray data = obj.getJSONArray("ShopGain_all");

								for (int i = 0; i < data.length(); i++) {
									JSONObject shopinfo = (JSONObject) data.get(i);
									AgencyProfit shop = new AgencyProfit();

									// The every field fills the profit column, while the entry's
									// username field is stored as every_time and fills the time
									// column.
									shop.setEvery(shopinfo.getString("every"));
									shop.setEvery_time(shopinfo.getString("username"));
									shopList.add(shop);
								}
								baseAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(ShowAgencyProfitActivity.this, "您当月销量为零！", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ShowAgencyProfitActivity.this, obj.getString("messge"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// This runs only for a non-empty result, after parsing and after any JSON
					// error, and clears pd so it is not dismissed twice.
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
						pd = null;
						Log.d("TAG", "进度条消失!!");
					}
				}

			}

			@Override
			public String getResult() {

				ArrayList<Pair> paras = new ArrayList<>();
				// The id comes straight from the uid extra, so it is null when that extra is
				// missing.
				paras.add(new Pair("id", uid));
				return HttpEntity.doPostLocal("index.php?r=shopgain/lowerlevelmonth", paras);
			}
		});

	}

	/**
	 * Reads shopList directly; getView inflates a fresh row on every call and does not reuse
	 * convertView.
	 */
	class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shopList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(ShowAgencyProfitActivity.this, R.layout.agent_profit_item, null);

			TextView time = (TextView) view.findViewById(R.id.time);
			TextView profit_text = (TextView) view.findViewById(R.id.profit);

			AgencyProfit profit = shopList.get(position);
			time.setText(profit.getEvery_time());
			profit_text.setText(profit.getEvery());

			return view;
		}
	}

	/**
	 * Holds one row: two display strings for the profit and time columns.
	 */
	class AgencyProfit {
		String every;
		String every_time;

		public String getEvery() {
			return every;
		}

		public void setEvery(String every) {
			this.every = every;
		}

		public String getEvery_time() {
			return every_time;
		}

		public void setEvery_time(String every_time) {
			this.every_time = every_time;
		}

	}
}
