/*
 * Shows exchangeable lottery goods as list rows, each with an image, title, total and remaining
 * counts, and a progress bar. The bar is filled by how much has been taken so far. Tapping a row
 * checks TyhcApplication.userbean. With no user it opens LoginActivity, otherwise it opens
 * TestActivity with the good's id as the "gid" extra. The adapter's own onClick has an empty body,
 * so row taps are handled only by the per-row listeners set in getView.
 */
package com.obtabex.marketmanager.scoremarket.adapter;

import com.obtabex.marketmanager.net.MyConfig;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.TestActivity;
import com.obtabex.marketmanager.bean.LotteryGoodEntity;
import com.obtabex.marketmanager.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 兑换商品列表适配器
 * 
 */
public class ScoreMarketGoodAdapter extends BaseAdapter implements
		View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private List<LotteryGoodEntity> exchangeGoods;
	private ImageLoader imageloader;

	public ScoreMarketGoodAdapter(Context context,
			ArrayList<LotteryGoodEntity> exchangeGoods) {
		super();
		this.context = context;
		this.exchangeGoods = exchangeGoods;
		this.inflater = LayoutInflater.from(context);
		this.imageloader = TyhcApplication.getImageLoader();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		if (exchangeGoods == null) {
			return 0;
		}
		Log.i("tag", "" + exchangeGoods);
		return exchangeGoods.size();
	}

	@Override
	public Object getItem(int position) {
		return exchangeGoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder viewHolder;
		if (v == null) {
			v = inflater.inflate(R.layout.item_exchange_good, null);
			viewHolder = new ViewHolder(v);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ScoreMarketGoodAdapter.ViewHolder) v.getTag();
		}
		final LotteryGoodEntity goodEntity = exchangeGoods.get(position);
		// The image is requested for every row, even when the good's image path is empty, with the
		// loading drawable shown as the placeholder.
		imageloader
				.get(MyConfig.ImgUrl
						+ goodEntity.getImage(),
						ImageLoader.getImageListener(viewHolder.iv_good_info, R.drawable.product_loading, R.drawable.product_loading));
		viewHolder.tv_good_title.setText( goodEntity.getTitle());
		viewHolder.tv_all_need_score.setText(goodEntity.getTotal() + "");// 所需积分总数
		viewHolder.tv_residue_score.setText(goodEntity.getResidue() + "");// 剩余积分数
		// The bar runs from 0 to total and is filled by what is already taken. For example, total
		// 100 and residue 30 gives progress 70.
		viewHolder.pb_lottery_progress.setMax(goodEntity.getTotal());
		viewHolder.pb_lottery_progress.setProgress(goodEntity.getTotal()
				- goodEntity.getResidue());
		

		// A new listener is set on each bind, so a recycled row always opens the good it currently
		// shows.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null userbean is taken as not logged in, and the user is sent to the login
				// screen first.
				if(TyhcApplication.userbean == null){
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context, TestActivity.class);
					intent.putExtra("gid", goodEntity.getId() + "");
					context.startActivity(intent);
				}
				
			}
		});
		return v;
	}

	/**
	 * Holds the looked-up row views so a recycled row can be refilled without searching the layout
	 * again.
	 */
	class ViewHolder {
		public ImageView iv_loading;
		public ImageView iv_good_info;
		public LinearLayout lin_good_info;
		public TextView tv_good_title;
		public TextView tv_all_need_score, tv_residue_score;
		public ProgressBar pb_lottery_progress;

		public ViewHolder(View v) {
			
			iv_good_info = (ImageView) v.findViewById(R.id.iv_good_info);
			iv_loading = (ImageView) v.findViewById(R.id.iv_loading);
			lin_good_info = (LinearLayout) v.findViewById(R.id.lin_good_info);
			tv_good_title = (TextView) v.findViewById(R.id.tv_good_title);
			tv_residue_score = (TextView) v.findViewById(R.id.tv_residue_score);
			tv_all_need_score = (TextView) v
					.findViewById(R.id.tv_all_need_score);
			pb_lottery_progress = (ProgressBar) v
					.findViewById(R.id.pb_lottery_progress);
		}
	}

	@Override
	public void onClick(View v) {
	}

}
