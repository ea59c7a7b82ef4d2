/*
 * Shows the user's gold balance and a list of exchange records fetched from the server. onCreate
 * reads the balance text from PreferencesManager under the key "gold", starts LoadListData, then
 * creates GainsAdpter and sets an empty-view label for the list. LoadListData posts the current
 * user's id to the goldindex/exchange endpoint. On a non-empty reply it parses the "data" array
 * into ApiGoldHome items that replace the adapter's contents, and GainsAdpter binds each record
 * into a cached row.
 */
package com.obtabex.marketmanager.goldmarket.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.adapter.ListAdapter;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.base.PreferencesManager;
import com.obtabex.marketmanager.bean.ApiGoldHome;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;
import com.obtabex.marketmanager.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGoldActvity extends Parent {

	private MyListView listView;
	private GainsAdpter gainsadpter;
	private TextView empty;
	private TextView jbnum; 

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_present_layout);
		setLabel("我的金币");
		setTopBackground(R.drawable.hsbkk);
		setTopLeftImg(R.drawable.back_img);
		setLabelColo(getResources().getColor(R.color.white));

		listView = (MyListView) findViewById(R.id.my_gold_listview);
		jbnum = (TextView) findViewById(R.id.my_gold_jbnum);
		jbnum.setText(PreferencesManager.getInstance().getString(
				"gold"));
		LoadListData();
		gainsadpter = new GainsAdpter();
		listView.setAdapter(gainsadpter);
		listView.setEmptyView((TextView) findViewById(R.id.my_gold_empty));

		

	}

	/**
	 * The listener hands HandleAsync two steps: getResult sends the request and returns the reply
	 * text, and parse takes a result string and updates the list.
	 */
	public void LoadListData() {

		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				// An empty result leaves the list as it was. A reply without a "data" key makes
				// getString throw JSONException, which is only printed, so the list also stays
				// unchanged.
				if (!ValidateUtil.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						String data = json.getString("data");
						Gson gson = new Gson();
						List<ApiGoldHome> list = gson.fromJson(data,
								new TypeToken<List<ApiGoldHome>>() {
								}.getType());
						// The list is cleared before adding, so each load replaces earlier records
						// instead of appending to them; notifyDataSetChanged then redraws the
						// rows.
						gainsadpter.removeAll();
						gainsadpter.addCollection(list);
						gainsadpter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {

				List<Pair> pairs = new ArrayList<Pair>();
				// Concatenating with the empty string turns whatever getUserId returns into its
				// text form for the uid pair.
				pairs.add(new Pair("uid", ""+TyhcApplication.userbean.getUserId()));
				String result = HttpEntity.doPostLocal(
						"index.php?r=goldindex/exchange", pairs);
				return result;
			}
		});
	}

	class GainsAdpter extends ListAdapter {

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			// New rows inflate gains_list_item_layout once and keep their six views in a
			// ViewHolder on the tag; recycled rows reuse that holder and skip the lookups.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.gains_list_item_layout, null);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.gians_time);
				viewHolder.price = (TextView) convertView
						.findViewById(R.id.gians_price);
				viewHolder.type = (TextView) convertView
						.findViewById(R.id.gians_sr);
				viewHolder.ye = (TextView) convertView
						.findViewById(R.id.gians_ye);
				viewHolder.upordown = (TextView) convertView
						.findViewById(R.id.gians_upordown);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.gians_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ApiGoldHome apiGoldHome = (ApiGoldHome) getItem(position);
			String titlea = apiGoldHome.getTitle();
			String image = apiGoldHome.getImage();
			String total = apiGoldHome.getTotal();
			String c_time = apiGoldHome.getC_time();
			String num = apiGoldHome.getNum();

			apiGoldHome.getGold();
			

			viewHolder.type.setText(titlea);
			viewHolder.time.setText(total);
			viewHolder.ye.setText(c_time);
			// For example, a num of "3" shows as "已兑换3", while a null num shows "已兑换null", because
			// string concatenation writes null as text.
			viewHolder.price.setText("已兑换"+num);
			

			viewHolder.imageView.setVisibility(View.VISIBLE);
			// Volley's image listener with zero resource ids sets no placeholder or error image,
			// so the view keeps whatever drawable it had until the bitmap arrives.
			TyhcApplication.getImageLoader().get(CommenUtil.getImgUrl(image),
					ImageLoader.getImageListener(viewHolder.imageView, 0, 0));
			return convertView;
		}

		class ViewHolder {
			TextView ye;
			TextView upordown;
			TextView price, time, type;
			ImageView imageView;
		}

	}

}
