/*
 * Shows the gold exchange catalogue in a grid that three header labels can re-sort, and opens a
 * product detail screen when an item is tapped. The sort key lives in sns. Each label click
 * changes it, may flip that label's arrow and flag, and then calls LoadData. LoadData shows a
 * loading dialog and posts {"sort": sns} as JSON to goldindex/list; a non-empty reply's "data"
 * array replaces the grid's items. MarketGridAdpter binds each product's title, gold price and
 * image, and styles the button as sold out or available according to its stock count.
 */
package com.obtabex.marketmanager.goldmarket.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.adapter.ListAdapter;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ApiGoldHome;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemCourtActivity extends Parent {
	private TextView tjhl_txt, sjsj_txt, sxjb_txt;
	private GridView gridView;
	private MarketGridAdpter gridadpter;
	/**
	 * This sort key is sent with every load. It starts as "exchange", the same key the recommended
	 * label sets, so the first load and that label ask for the same order.
	 */
	private String sns = "exchange";
	/**
	 * sjPx and jbPx each record whether their own label last chose descending. They are
	 * independent, so switching labels leaves the other label's arrow and flag as they were.
	 */
	private boolean sjPx = false;
	private boolean jbPx = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redeem_court_layout);
		setLabel("兑换好礼");
		setTag("兑换好礼");
		initView();
		setUpView();
		LoadData();
	}

	private void initView() {
		tjhl_txt = (TextView) findViewById(R.id.redeem_court_tjpx);
		sjsj_txt = (TextView) findViewById(R.id.redeem_court_sjsj);
		sxjb_txt = (TextView) findViewById(R.id.redeem_court_sxjb);
		gridView = (GridView) findViewById(R.id.redeem_court_gridview);

	}

	private void setUpView() {
		gridadpter = new MarketGridAdpter();
		gridView.setAdapter(gridadpter);
		tjhl_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This label only resets the key and leaves both sort flags and arrows unchanged.
				sns = "exchange";

				LoadData();
			}
		});
		sjsj_txt.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Toggle trace: sjPx starts false, so the first tap sends "tdesc" with a down
				// arrow and sets it true. The second tap sends "tasc" with an up arrow and resets
				// it. The gold label below follows the same cycle with "gdesc" and then "gasc".
				if (sjPx) {
					sns = "tasc";
					sjsj_txt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.upjt, 0);
					sjPx = false;
				} else {
					sns = "tdesc";
					sjsj_txt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.downjt, 0);
					sjPx = true;
				}

				LoadData();
			}
		});
		sxjb_txt.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if (jbPx) {
					sns = "gasc";
					sxjb_txt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.upjt, 0);
					jbPx = false;
				} else {
					sxjb_txt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.downjt, 0);
					jbPx = true;
					sns = "gdesc";
				}

				LoadData();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Reads the adapter's list directly at the clicked position and passes that
				// product's id to GoldProDetailActivity under the key "productId".
				ApiGoldHome apiGoldHome = (ApiGoldHome) gridadpter.list
						.get(position);
				Intent intent = new Intent(RedeemCourtActivity.this,
						GoldProDetailActivity.class);
				intent.putExtra("productId", apiGoldHome.getId());
				startActivity(intent);

			}
		});
	}

	public void LoadData() {
		CommenUtil.showLoadDialog(RedeemCourtActivity.this);
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				// The dialog is closed before the result is checked, so an empty reply or a JSON
				// failure still dismisses it.
				CommenUtil.disMissLoadDialog();
				if (!ValidateUtil.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						String data = json.getString("data");
						Gson gson = new Gson();
						List<ApiGoldHome> list = gson.fromJson(data,
								new TypeToken<List<ApiGoldHome>>() {
								}.getType());
						gridadpter.removeAll();
						gridadpter.addCollection(list);
						gridadpter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public String getResult() {
				// If put throws, the exception is only printed and the object is still posted
				// without a sort key.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("sort", sns);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String result = HttpEntity.doPostLocalForJson(
						"index.php?r=goldindex/list", jsonObject);
				return result;
			}
		});
	}

	class MarketGridAdpter extends ListAdapter {

		@SuppressLint("ResourceAsColor")
		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.market_grid_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imga = (ImageView) convertView
						.findViewById(R.id.market_item_imga);
				viewHolder.imgdw = (ImageView) convertView
						.findViewById(R.id.market_item_imgsw);
				viewHolder.namea = (TextView) convertView
						.findViewById(R.id.market_item_namea);
				viewHolder.jbnuma = (TextView) convertView
						.findViewById(R.id.market_item_jbnuma);
				viewHolder.ljdha = (TextView) convertView
						.findViewById(R.id.market_item_dhbtna);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ApiGoldHome apiGoldHome = (ApiGoldHome) getItem(position);
			apiGoldHome.getId();
			String title = apiGoldHome.getTitle();
			String image = apiGoldHome.getImage();
			String gold = apiGoldHome.getGold();
			String num = apiGoldHome.getNum();

			// Only the exact string "0" marks a product as sold out, which shows the overlay image
			// and black1 button text. Any other value, null included, counts as available.
			if ("0".equals(num)) {
				viewHolder.ljdha.setBackgroundResource(R.drawable.wan);
				viewHolder.ljdha.setText("已兑完");
				viewHolder.ljdha.setTextColor(getResources().getColor(
						R.color.black1));
				viewHolder.imgdw.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ljdha.setBackgroundResource(R.drawable.kedui);
				viewHolder.ljdha.setText("立即兑换");
				viewHolder.imgdw.setVisibility(View.GONE);
				viewHolder.ljdha.setTextColor(getResources().getColor(
						R.color.orange));
			}

			// A recycled row may still have a request running for its earlier product. Cancelling
			// it and clearing the bitmap before starting the new request keeps a late image from
			// landing on the wrong item.
			if (viewHolder.imgRequest != null) {
				viewHolder.imgRequest.cancelRequest();
			}
			viewHolder.imga.setImageBitmap(null);
			viewHolder.imgRequest = TyhcApplication.getImageLoader().get(CommenUtil.getImgUrl(image),ImageLoader.getImageListener(viewHolder.imga, 0, 0));
			viewHolder.namea.setText(title);
			viewHolder.jbnuma.setText(gold);
			return convertView;
		}

		class ViewHolder {
			TextView namea;
			ImageView imga, imgdw;
			ImageLoader.ImageContainer imgRequest;
			TextView ljdha;
			TextView jbnuma;
		}
	}
}
