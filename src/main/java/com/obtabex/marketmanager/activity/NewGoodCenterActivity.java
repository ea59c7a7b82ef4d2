/*
 * Shows a purchasing screen. On create it fetches a category list with a parameterless POST,
 * parses the response's "data" array into ApiBrands and hands it to an outer list adapter, whose
 * rows each hold a horizontal list of that brand's goods. The first six brands' ids are also
 * stored as tags on six header buttons. Header buttons, each row's "all" text view and each goods
 * item open NewGoodKindsActivity or NewGoodsDetailActivity with ids in extras. Pull-to-refresh
 * empties the adapter and repeats the same fetch, and the response callback ends both the progress
 * dialog and the refresh state.
 */
package com.obtabex.marketmanager.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.adapter.ListAdapter;
import com.obtabex.marketmanager.bean.ApiBrands;
import com.obtabex.marketmanager.bean.ApiGoods;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.order.GoodCenterShopCartActivity;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout.BGARefreshLayoutDelegate;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.view.FastHorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//采购中心 
public class NewGoodCenterActivity extends Activity implements
		BGARefreshLayoutDelegate, OnClickListener {

	private ImageView newGoodscenter_back;
	private ListView ListView;
	/**
	 * Created once in setUpView and reused for the whole activity; a refresh empties it instead of
	 * replacing it.
	 */
	private NewGoodCenterAdpter centeradpter;// listview adapter采购分类adapter
	private FrameLayout newGoodscenter_shopcart;
	private Button new_good_head_tmbtn;// 头部
	private Button new_good_head_wkbtn;// 头部
	private Button new_good_head_yddybtn;// 头部
	private Button new_good_head_sjxbtn;// 头部
	private Button new_good_head_znbtn;// 头部
	private Button new_good_head_lpbtn;// 头部

	/**
	 * Header inflated with a null root, so its buttons are found on this view rather than on the
	 * activity layout; it is added to the ListView in setUpView before setAdapter is called.
	 */
	private View headView;

	/**
	 * Progress dialog shown at the start of every loadCateData call and dismissed as soon as a
	 * response reaches parse.
	 */
	private SweetAlertDialog sweet;
	/** 刷新控件 */
	public BGARefreshLayout mRefreshLayout;
	/**
	 * Set true when a pull-to-refresh begins and reset to false when the next response arrives.
	 */
	public boolean isRefresh;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_good_center);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		// Order matters: initView finds the views that setUpView wires, and setUpView creates the
		// dialog and refresh layout that loadCateData uses immediately.
		initView();
		setUpView();
		loadCateData();
	}

	// 采购分类
	private List<ApiBrands> caiGouCates;

	private void initView() {
		newGoodscenter_back = (ImageView) this.findViewById(R.id.newGoodscenter_back);
		ListView = (ListView) this.findViewById(R.id.new_good_center_listview);
		headView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.new_good_center_head, null);

		newGoodscenter_shopcart = (FrameLayout) this.findViewById(R.id.newGoodscenter_shopcart);

		new_good_head_tmbtn = (Button) headView
				.findViewById(R.id.new_good_head_tmbtn);
		new_good_head_wkbtn = (Button) headView
				.findViewById(R.id.new_good_head_wkbtn);
		new_good_head_yddybtn = (Button) headView
				.findViewById(R.id.new_good_head_yddybtn);
		new_good_head_sjxbtn = (Button) headView
				.findViewById(R.id.new_good_head_sjxbtn);
		new_good_head_znbtn = (Button) headView
				.findViewById(R.id.new_good_head_znbtn);
		new_good_head_lpbtn = (Button) headView
				.findViewById(R.id.new_good_head_lpbtn);

		// All six header buttons share the activity's onClick, which tells them apart by view id.
		new_good_head_tmbtn.setOnClickListener(this);
		new_good_head_wkbtn.setOnClickListener(this);
		new_good_head_yddybtn.setOnClickListener(this);
		new_good_head_sjxbtn.setOnClickListener(this);
		new_good_head_znbtn.setOnClickListener(this);
		new_good_head_lpbtn.setOnClickListener(this);
	}

	private void setUpView() {
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		initRefreshLayout();
		newGoodscenter_back.setOnClickListener(this);
		// The header becomes list position 0, so rows of the adapter appear below the six buttons.
		ListView.addHeaderView(headView);
		centeradpter = new NewGoodCenterAdpter();
		ListView.setAdapter(centeradpter);
		newGoodscenter_shopcart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(NewGoodCenterActivity.this,GoodCenterShopCartActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initRefreshLayout() {
		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_refresh_view);
		// With this activity as delegate, a pull gesture calls onBGARefreshLayoutBeginRefreshing,
		// which reloads the categories.
		mRefreshLayout.setDelegate(this);
		BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(
				this, false);
		mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
		// Load-more is hidden, and its delegate method below does nothing.
		mRefreshLayout.setLoadMoreVisiable(false);
	}

	public void loadCateData() {
		sweet.show();
		new HandleAsync().excute(new HandleAsync.Listener() {

			@SuppressLint("NewApi")
			@Override
			public void parse(String result) {
				// Teardown runs before the empty check, so the dialog and refresh spinner stop
				// even when the result is empty or fails to parse.
				sweet.dismiss();
				isRefresh = false;
				mRefreshLayout.endRefreshing();
				mRefreshLayout.endLoadingMore();
				// An empty result, or a JSONException such as a missing "data" key, leaves the
				// adapter untouched; after a refresh that means an empty list.
				if (!"".equals(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// When "data" is a JSON array, getString returns its JSON text, which Gson
						// then parses as a list of ApiBrands.
						String Purchasebrand = jsonObject.getString("data");
						if (!"".equals(Purchasebrand)) {
							Log.i("IMG", Purchasebrand);
							Gson gson = new Gson();
							Type type = new TypeToken<List<ApiBrands>>() {
							}.getType();
							caiGouCates = gson
									.fromJson(Purchasebrand, type);
							// addCollection appends; duplicates are avoided because the only
							// callers run on an empty adapter (first load) or right after
							// removeAll (refresh).
							centeradpter.addCollection(caiGouCates);
							centeradpter.notifyDataSetChanged();
							// Header buttons get their brand ids only after the list arrives;
							// tapping one earlier sends the string "null" as brand_id.
							setTopBtnTag(caiGouCates);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				return HttpEntity.doPostLocal("index.php?r=category/index", paras);
			}
		});
	}

	
	/**
	 * Maps list positions to buttons in reverse of their declaration: brand 0 goes to lp, 1 to zn,
	 * 2 to sjx, 3 to yddy, 4 to wk and 5 to tm. With only three brands, yddy, wk and tm keep no
	 * tag; brands past index 5 are ignored. Only the tag changes, so kindTitle still comes from
	 * the button's layout text.
	 */
	public void setTopBtnTag(List<ApiBrands> topBrand) {

		for (int i = 0; i < topBrand.size(); i++) {
			switch (i) {
			case 0:
				new_good_head_lpbtn.setTag(topBrand.get(0).getBrandid());
				break;
			case 1:
				new_good_head_znbtn.setTag(topBrand.get(1).getBrandid());
				break;
			case 2:
				new_good_head_sjxbtn.setTag(topBrand.get(2).getBrandid());
				break;
			case 3:
				new_good_head_yddybtn.setTag(topBrand.get(3).getBrandid());
				break;
			case 4:
				new_good_head_wkbtn.setTag(topBrand.get(4).getBrandid());
				break;
			case 5:
				new_good_head_tmbtn.setTag(topBrand.get(5).getBrandid());
				break;
			}
		}
	}

	// 采购分类adapter
	class NewGoodCenterAdpter extends ListAdapter {

		/**
		 * Uses the view holder pattern: a fresh row is inflated once and its child views cached in
		 * the tag, while a recycled row reuses the cached holder.
		 */
		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.new_good_center_item, null);
				viewHolder = new ViewHolder();
				viewHolder.good_center_item_bigimg = (ImageView) convertView
						.findViewById(R.id.good_center_item_bigimg);
				viewHolder.good_center_listitem_title = (TextView) convertView
						.findViewById(R.id.good_center_item_title);
				viewHolder.good_center_item_name = (TextView) convertView
						.findViewById(R.id.good_center_item_name);
				viewHolder.good_center_item_qbbtn = (TextView) convertView
						.findViewById(R.id.good_center_item_qbbtn);
				viewHolder.good_center_item_horlistview = (FastHorizontalListView) convertView
						.findViewById(R.id.good_center_item_horlistview);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ApiBrands brand = (ApiBrands) getItem(position);
			// Null brand fields become empty strings so setText and the image URL builder never
			// receive null.
			String brandid = brand.getBrandid() == null ? "" : brand
					.getBrandid();
			String brandname = brand.getBrandName() == null ? "" : brand
					.getBrandName();
			String brandimg = brand.getSmallPic() == null ? "" : brand
					.getSmallPic();
			String brandtitle = brand.getDigest() == null ? "" : brand
					.getDigest();

			viewHolder.good_center_item_name.setText(brandname);
			viewHolder.good_center_listitem_title.setText(brandtitle);
			// 加载缓存或者网络图片
			ImageLoader imageLoader = TyhcApplication.getImageLoader();
			// mrtp is shown while loading; an error image id of 0 means a failed load leaves that
			// placeholder in place.
			ImageListener listener = ImageLoader.getImageListener(
					viewHolder.good_center_item_bigimg, R.drawable.mrtp, 0);
			imageLoader.get(CommenUtil.getImgUrl(brandimg), listener);

			// Re-serializes brand.getGoods() and parses it back as List<ApiGoods>, so the inner
			// adapter gets typed goods objects whatever form the goods were stored in.
			Gson gson = new Gson();
			List<ApiGoods> gApiGoods = gson
					.fromJson(
							gson.toJson(brand.getGoods()),
							new TypeToken<List<ApiGoods>>() {
							}.getType());
			// A new inner adapter and listener are built on every bind, including recycled rows,
			// so the horizontal list always shows the current brand's goods. The final local lets
			// the click listener look the tapped item up in this row's own adapter.
			final NewGoodCenterListAdpter centerListAdpter = new NewGoodCenterListAdpter();
			centerListAdpter.addCollection(gApiGoods);
			viewHolder.good_center_item_horlistview
					.setAdapter(centerListAdpter);
			viewHolder.good_center_item_horlistview
					.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							ApiGoods good = (ApiGoods) centerListAdpter
									.getItem(arg2);
							Intent jumpKind = new Intent(NewGoodCenterActivity.this,NewGoodsDetailActivity.class);
							// The detail screen receives the goods id as productId and its name as
							// title.
							jumpKind.putExtra("productId",good.getIMA_ItemID());
							jumpKind.putExtra("title",good.getIMA_ItemName());
							startActivity(jumpKind);

						}
					});

			// The brand id travels in the view's tag, and the click handler reads it back;
			// kindTitle is the view's own text, not the brand name.
			viewHolder.good_center_item_qbbtn.setTag(brandid);
			viewHolder.good_center_item_qbbtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							String kindId = (String) arg0.getTag();
							TextView btn = (TextView) arg0;
							Intent jumpKind = new Intent(NewGoodCenterActivity.this,NewGoodKindsActivity.class);
							jumpKind.putExtra("brand_id", kindId);
							jumpKind.putExtra("kindTitle", btn.getText().toString());
							startActivity(jumpKind);
						}
					});
			return convertView;
		}

		class ViewHolder {
			ImageView good_center_item_bigimg;
			TextView good_center_listitem_title;
			FastHorizontalListView good_center_item_horlistview;
			TextView good_center_item_name;
			TextView good_center_item_qbbtn;
		}
	}

	/**
	 * Adapter for one brand's horizontal goods strip, with the same inflate-or-reuse holder scheme
	 * as the outer adapter.
	 */
	class NewGoodCenterListAdpter extends ListAdapter {

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.good_center_listitem, null);

				viewHolder = new ViewHolder();
				viewHolder.good_center_listitem_img = (ImageView) convertView
						.findViewById(R.id.good_center_listitem_img);
				viewHolder.good_center_listitem_title = (TextView) convertView
						.findViewById(R.id.good_center_listitem_title);
				viewHolder.good_center_listitem_price = (TextView) convertView
						.findViewById(R.id.good_center_listitem_price);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ApiGoods good = (ApiGoods) getItem(position);
			// Null goods fields become empty strings; goodId is computed but the row only displays
			// title, price and image.
			String goodId = (good.getIMA_ItemID() == null ? "" : good
					.getIMA_ItemID()// 商品id
			);
			String goodtitle = (good.getIMA_ItemName() == null ? "" : good
					.getIMA_ItemName()// 商品名称
			);
			String goodPrice = (good.getItemPrice() == null ? "" : good// 商品价格
					.getItemPrice());
			String goodimg = (good.getItemPicBig() == null ? "" : good// 商品图片
					.getItemPicBig());

			viewHolder.good_center_listitem_title.setText(goodtitle);
			// A null price still shows the yuan sign followed by nothing, e.g. "￥".
			viewHolder.good_center_listitem_price.setText("￥" + goodPrice);
			Log.i("IMG", goodtitle);
			// 加载缓存或者网络图片
			ImageLoader imageLoader = TyhcApplication.getImageLoader();
			// newspic is the loading placeholder; an error id of 0 keeps it on failure.
			ImageListener listener = ImageLoader.getImageListener(
					viewHolder.good_center_listitem_img, R.drawable.newspic, 0);
			imageLoader.get(CommenUtil.getImgUrl(goodimg), listener);
			return convertView;
		}

		class ViewHolder {
			ImageView good_center_listitem_img;
			TextView good_center_listitem_title;
			TextView good_center_listitem_price;
		}
	}

	/**
	 * 统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end calls are paired across onResume and onPause under the same page
		// name, so each visible interval is counted once.
		MobclickAgent.onPageStart("采购中心商品列表");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("采购中心商品列表");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// Sets the app-wide refreshProducts flag, then clears and redraws the list before
		// reloading, so old categories vanish while the request runs.
		isRefresh = true;
		TyhcApplication.refreshProducts = true;
		centeradpter.removeAll();
		centeradpter.notifyDataSetChanged();
		NewGoodCenterActivity.this.loadCateData();
	}

	@Override
	public void onBGARefreshLayoutBeginLoadingMore(
			BGARefreshLayout refreshLayout) {

	}

	/**
	 * Starts the refresh layout's refresh from code instead of from a pull gesture.
	 */
	public void beginRefreshing() {
		mRefreshLayout.beginRefreshing();
	}

	@Override
	public void onClick(View v) {
		// Built before the switch and only used by the header cases; the back case finishes the
		// activity without starting it.
		Intent intent = new Intent(this, NewGoodKindsActivity.class);
		switch (v.getId()) {
		case R.id.newGoodscenter_back:
			finish();
			break;
		case R.id.new_good_head_lpbtn:
			// Concatenating with "" turns a missing tag into the text "null" rather than a null
			// extra.
			intent.putExtra("brand_id", "" + new_good_head_lpbtn.getTag());
			intent.putExtra("kindTitle", new_good_head_lpbtn.getText().toString());
			startActivity(intent);
			break;
		case R.id.new_good_head_znbtn:
			intent.putExtra("brand_id", "" + new_good_head_znbtn.getTag());
			intent.putExtra("kindTitle", new_good_head_znbtn.getText().toString());
			startActivity(intent);
			break;
		case R.id.new_good_head_sjxbtn:
			intent.putExtra("brand_id", "" + new_good_head_sjxbtn.getTag());
			intent.putExtra("kindTitle", new_good_head_sjxbtn.getText().toString());
			
			Log.i("IMG", new_good_head_sjxbtn.getTag()+"");
			startActivity(intent);
			break;
		case R.id.new_good_head_yddybtn:
			intent.putExtra("brand_id", "" + new_good_head_yddybtn.getTag());
			intent.putExtra("kindTitle", new_good_head_yddybtn.getText().toString());

			Log.i("IMG", new_good_head_yddybtn.getTag()+"");
			startActivity(intent);
			break;
		case R.id.new_good_head_wkbtn:
			intent.putExtra("brand_id", "" + new_good_head_wkbtn.getTag());
			intent.putExtra("kindTitle", new_good_head_wkbtn.getText().toString());

			Log.i("IMG", new_good_head_wkbtn.getTag()+"");
			startActivity(intent);
			break;
		case R.id.new_good_head_tmbtn:
			intent.putExtra("brand_id", "" + new_good_head_tmbtn.getTag());
			intent.putExtra("kindTitle", new_good_head_tmbtn.getText().toString());

			Log.i("IMG", new_good_head_tmbtn.getTag()+"");
			startActivity(intent);
			break;

		}
	}

	/**
	 * Adds nothing beyond the superclass teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
