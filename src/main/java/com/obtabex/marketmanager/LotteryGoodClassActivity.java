/*
 * Shows the gift categories in a pull-to-refresh grid and returns the chosen one to the caller.
 * getData shows a progress dialog and runs a HandleAsync task. The task posts to
 * "index.php?r=pshoptype/index" in getResult, and parse turns the reply into LotteryClass items
 * for the shared lotteryClasses list. Pulling down calls getData again. Tapping a tile finishes
 * the activity with result code 100 and the category's "tid".
 */
package com.obtabex.marketmanager;

import com.obtabex.marketmanager.net.MyConfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @类描述：抽奖商品分类
 */
public class LotteryGoodClassActivity extends Parent implements
		BGARefreshLayout.BGARefreshLayoutDelegate {
	@ViewInject(R.id.class_grid)
	GridView class_grid;

	private LotteryClassAdapter classAdapter;

	@ViewInject(R.id.rl_refresh_view)
	BGARefreshLayout mRefreshLayout;

	SweetAlertDialog sweet;

	private ImageLoader imageloader;

	/**
	 * Shared by the parse callback, which refills it, and by LotteryClassAdapter, which reads it
	 * on every bind.
	 */
	private ArrayList<LotteryClass> lotteryClasses = new ArrayList();

	/**
	 * Gson fills the fields by name from the JSON keys tid, tname and thumb; a missing key leaves
	 * its default value.
	 */
	class LotteryClass {
		private int tid;
		private String tname;
		private String thumb;

		public int getTid() {
			return tid;
		}

		public void setTid(int tid) {
			this.tid = tid;
		}

		public String getTname() {
			return tname;
		}

		public void setTname(String tname) {
			this.tname = tname;
		}

		public String getThumb() {
			return thumb;
		}

		public void setThumb(String thumb) {
			this.thumb = thumb;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery_good_class);
		setTitle("礼品分类");
		setLabel("礼品分类");
		sweet = new SweetAlertDialog(this,
				SweetAlertDialog.PROGRESS_TYPE);
		// Injection must come before initRefreshLayout and setAdapter, which use mRefreshLayout
		// and class_grid.
		ViewUtils.inject(this);
		initRefreshLayout();
		imageloader = TyhcApplication.getImageLoader();
		classAdapter = new LotteryClassAdapter();
		class_grid.setAdapter(classAdapter);
		getData();
	}

	private void initRefreshLayout() {
		// 为BGARefreshLayout 设置代理
		mRefreshLayout.setDelegate(this);
		// Loading more is turned off; only pull-down refresh is used, and its begin-loading-more
		// callback does nothing.
		mRefreshLayout.setLoadMoreVisiable(false);
		// 自定义刷新样式
		BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(
				this, false);
		mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
	}

	private void getData() {
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				// The refresh indicators are ended first, so the spinner stops even when the reply
				// is empty or can't be parsed.
				mRefreshLayout.endLoadingMore();
				mRefreshLayout.endRefreshing();
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				if (!StringUtil.isNullOrEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");
						// The list is cleared before the code is checked, so a non-200 reply
						// leaves an empty grid along with the message toast. An empty or null
						// result returns before this point, and the previous items stay.
						lotteryClasses.clear();
						classAdapter.notifyDataSetChanged();
						if (code == 200) {
							ArrayList<LotteryClass> classes = new Gson()
									.fromJson(
											json.getString("data"),
											new TypeToken<ArrayList<LotteryClass>>() {
											}.getType());
							lotteryClasses.addAll(classes);
							
							classAdapter.notifyDataSetChanged();
						} else {
							showToast(json.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				// No parameters are sent; the endpoint returns every category.
				ArrayList<Pair> paras = new ArrayList<Pair>();
				return HttpEntity
						.doPostLocal("index.php?r=pshoptype/index", paras);
			}
		});
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		getData();
	}

	@Override
	public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
	}

	class LotteryClassAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lotteryClasses.size();
		}

		@Override
		public Object getItem(int position) {
			return lotteryClasses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(
						LotteryGoodClassActivity.this).inflate(
						R.layout.item_lottery_class, null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			
			final LotteryClass lotteryClass = lotteryClasses.get(position);
			vh.tv_class.setText(lotteryClass.getTname());

			// A missing thumb shows R.drawable.head_icon as the error image;
			// R.drawable.product_loading is shown while it loads.
			imageloader.get(
					MyConfig.ImgUrl + lotteryClass.getThumb(),
					ImageLoader.getImageListener(vh.iv_class_icon,
							R.drawable.product_loading, R.drawable.head_icon));

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("tid", lotteryClass.tid);
					// Result code 100, with the "tid" extra, is what the calling activity receives
					// for the chosen category.
					setResult(100, data);
					finish();
				}
			});

			return convertView;
		}

	}

	class ViewHolder {
		private TextView tv_class;
		private ImageView iv_class_icon;

		public ViewHolder(View view) {
			tv_class = (TextView) view.findViewById(R.id.tv_class);
			iv_class_icon = (ImageView) view.findViewById(R.id.iv_class_icon);
		}
	}
}
