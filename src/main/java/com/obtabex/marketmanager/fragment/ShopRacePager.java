/*
 * Shows a ranked list fetched from the server for one period, chosen by type, with pull-to-refresh
 * and a header that carries an empty-list message. initView inflates the layout and must run
 * before initData, because initData wires the refresh layout, header and adapter into those views
 * and then calls getData. The parse callback in getData refills raceBeans, the same list that
 * ShopRaceAdapter reads, so the request and the list share that one store. A pull-down gesture
 * runs getData again with the stored type.
 */
package com.obtabex.marketmanager.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.BasePage;
import com.obtabex.marketmanager.bean.ShopRaceBean;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopRacePager extends BasePage implements BGARefreshLayout.BGARefreshLayoutDelegate{

	/**
	 * Period selector: 0 today, 1 this month, 2 all time. getData overwrites it, so a refresh
	 * repeats the last period asked for.
	 */
	private int type = 0;

	public ShopRacePager(Context ct) {
		super(ct);
	}

	private TextView tv_empty;
	private Button btn_empty_action;

	private ImageLoader imageloader;
	private ListView lv_shop_race;
	public BGARefreshLayout mRefreshLayout;
	private ShopRaceAdapter adapter;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	View rootView;

	@Override
	public View initView(LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.layout_shop_race_pager, null);
		lv_shop_race = (ListView) rootView.findViewById(R.id.lv_shop_race);
		mRefreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.rl_refresh_view);

		return rootView;
	}

	private void initRefreshLayout(){
		mRefreshLayout.setDelegate(this);
		// getData has no paging, so load-more is hidden and its delegate callback does nothing.
		mRefreshLayout.setLoadMoreVisiable(false);

		BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(ct, false);
		mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
	}

	@Override
	public void initData() {

		imageloader = TyhcApplication.getImageLoader();
		initRefreshLayout();

		// The empty message is a ListView header added before setAdapter, the order older Android
		// versions require, so parse shows or hides it above any rows.
		View headview = LayoutInflater.from(ct).inflate(R.layout.layout_empty, null);
		tv_empty = (TextView) headview.findViewById(R.id.tv_empty);
		tv_empty.setText("还木有排名啊~");
		btn_empty_action = (Button) headview.findViewById(R.id.btn_empty_action);
		btn_empty_action.setVisibility(View.GONE);
		lv_shop_race.addHeaderView(headview);

		adapter = new ShopRaceAdapter();
		lv_shop_race.setAdapter(adapter);
		// Loads the period given to setType before initData; with no setType call it loads 0,
		// today.
		getData(type);
	}
	/**
	 * parse clears and refills this list in place and the adapter reads it, so the list object is
	 * never replaced.
	 */
	List<ShopRaceBean> raceBeans = new ArrayList<>();
	/**
	 * 0 当日
	 * 1当月
	 * 2 所有
	 * */
	public void getData(int type) {
		// The listener below reads the parameter, which shadows this field.
		this.type = type;
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				// Stopped first so the spinner ends on every outcome, including an empty reply or
				// a parse error.
				mRefreshLayout.endRefreshing();
				// A null or empty reply leaves the previous rows on screen and only shows a toast.
				if (StringUtil.isNullOrEmpty(result)) {
					Toast.makeText(ct, "数据获取失败！", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");
						// The list is cleared before the code check, so a non-200 reply also
						// empties the list and brings up the empty message.
						raceBeans.clear();
						if (code == 200) {
							JSONArray data = json.getJSONArray("data");
							// The data array is read twice, as a JSONArray for its length and by
							// Gson into beans. Rank follows the server's order: element 0 becomes
							// rank 1 and element 1 becomes rank 2.
							List<ShopRaceBean> beans = new Gson().fromJson(json.getString("data"), new TypeToken<List<ShopRaceBean>>(){}.getType());
							for (int i = 0; i < data.length(); i++) {
								ShopRaceBean bean = beans.get(i);
								bean.setRace(i+1);
								raceBeans.add(bean);
							}
						} else {
							String message = json.getString("message");
							Toast.makeText(ct, "" + message, Toast.LENGTH_SHORT).show();
						}
						if (raceBeans.size() == 0) {
							tv_empty.setVisibility(View.VISIBLE);
						}else {
							tv_empty.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						adapter.notifyDataSetChanged();
						Toast.makeText(ct, "数据获取失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// 0 sends d, 1 sends y and 2 sends z. Any other value sends no type parameter.
				switch (type) {
				case 0:
					paras.add(new Pair("type", "d"));
					break;
				case 1:
					paras.add(new Pair("type", "y"));
					break;
				case 2:
					paras.add(new Pair("type", "z"));
					break;
				}
				String json = HttpEntity.doPostLocal("index.php?r=nmsg/invites", paras);
				return json;

			}
		});

	}

	/**
	 * ListView wraps this adapter for the header, so positions here index raceBeans directly.
	 */
	class ShopRaceAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return raceBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return raceBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SaleRaceItemView vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(ct).inflate(R.layout.item_shop_race, null);
				vh = new SaleRaceItemView(convertView);
				convertView.setTag(vh);
			}else{
				vh = (SaleRaceItemView) convertView.getTag();
			}
			ShopRaceBean bean = raceBeans.get(position);
			// Ranks 1 to 3 show a medal with no text. Other ranks show the number and clear the
			// background, because a recycled row may still carry a medal; rank 4, for example,
			// shows "4" on no background.
			if (bean.getRace() == 1) {
				vh.tv_race.setText("");
				vh.tv_race.setBackgroundResource(R.drawable.icon_one_shoprace_tag);
			}else if (bean.getRace() == 2) {
				vh.tv_race.setText("");
				vh.tv_race.setBackgroundResource(R.drawable.icon_two_shoprace_tag);
			}else if (bean.getRace() == 3) {
				vh.tv_race.setText("");
				vh.tv_race.setBackgroundResource(R.drawable.icon_three_shoprace_tag);
			}else {
				vh.tv_race.setText(bean.getRace()+"");
				vh.tv_race.setBackgroundResource(0);
			}
			vh.tv_count.setText(bean.getNum()+"");
			// A missing or empty member name shows the placeholder 匿名.
			if (TextUtils.isEmpty(bean.getMemberName())) {
				vh.tv_name.setText("匿名");
			}else {
				vh.tv_name.setText(bean.getMemberName());
			}

			return convertView;
		}

	}

	class SaleRaceItemView{
		private TextView tv_race;
		private TextView tv_name;
		private TextView tv_count;
		public SaleRaceItemView(View view) {

			tv_race = (TextView) view.findViewById(R.id.tv_race);
			tv_name = (TextView) view.findViewById(R.id.tv_Name);
			tv_count = (TextView) view.findViewById(R.id.tv_count);
		}
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		getData(type);
	}

	@Override
	public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

	}

}
