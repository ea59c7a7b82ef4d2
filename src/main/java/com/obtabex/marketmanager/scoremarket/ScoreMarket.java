/*
 * Points-mall screen: a grid of goods with a header showing the user's points, reloaded by
 * pull-to-refresh and each time the screen resumes. A refresh runs two independent POST requests.
 * One reads the points into integral, the application's user bean and the header label; the other
 * replaces the goods list behind the grid adapter. initView builds the header and adapter once,
 * guarded by tv_score. The header's image opens a goods detail screen with drawProduct_id and the
 * current points, the points row opens the points screen, and a Confirm result from a child screen
 * triggers the same two reloads.
 */
package com.obtabex.marketmanager.scoremarket;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.LotteryGoodEntity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.scoremarket.adapter.ScoreMarketGoodAdapter;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

import org.json.JSONObject;

public class ScoreMarket extends Parent implements View.OnClickListener,
		BGARefreshLayout.BGARefreshLayoutDelegate {
	ImageView iv_good_info;
	TextView tv_score;
	LinearLayout lin_exchange_history, lin_show_score;
	/**
	 * Last points value read from the server, 0 until then; passed as the "grade" extra to the
	 * detail screen.
	 */
	private int integral=0;
	private ImageLoader imageloader;
	public int drawProduct_id;
	@ViewInject(R.id.exchange_good_grid)
	GridViewWithHeaderAndFooter exchange_good_grid;
	ScoreMarketGoodAdapter exchangeGoodAdapter;
	ScrollView scroll_container;
	/**
	 * getData refills this same instance and then notifies the adapter built from it.
	 */
	ArrayList<LotteryGoodEntity> exchangeGoods = new ArrayList<LotteryGoodEntity>();
	@ViewInject(R.id.rl_refresh_view)
	BGARefreshLayout mRefreshLayout;
	private SweetAlertDialog sweet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_with_footer_header);
		setTitle("积分商城");
		setLabel("积分商城");
		setTopRightBtnSatate(View.GONE, null);
		// Injection must come before initView, which adds the header to the injected grid and
		// gives mRefreshLayout its delegate.
		ViewUtils.inject(this);
		sweet = new SweetAlertDialog(ScoreMarket.this, 5);
		initView();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 初始化下拉刷新布局
	 */
	private void initRefreshLayout() {
		mRefreshLayout.setDelegate(this);
		// Only pull-down refresh is used; the load-more callback below is empty.
		mRefreshLayout.setLoadMoreVisiable(false);
		BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(
				this, false);
		mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mRefreshLayout != null) {
			// Enters the refreshing state on every resume, including the first;
			// onBGARefreshLayoutBeginRefreshing is where the points and goods are fetched.
			mRefreshLayout.changeToRefreshing();
		}
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// The two requests are independent and each reply ends the refreshing state, so whichever
		// finishes first stops the indicator.
		getIntegral();
		getData();
	}

	/**
	 * 获取用户积分信息
	 */
	private void getIntegral() {
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				// Ends the refresh even on an empty reply, which is otherwise ignored here without
				// a toast.
				mRefreshLayout.endLoadingMore();
				mRefreshLayout.endRefreshing();
				if (!StringUtil.isNullOrEmpty(result)) {
					try {
						// Replies without the word code are dropped silently, and parse errors are
						// only printed.
						if(result.contains("code")){
							JSONObject json = new JSONObject(result);
							if (json.getInt("code") == 200) {// 取值成功
								JSONObject data=json.getJSONObject("data");
								integral=data.getInt("integral");
								// Example: data {integral: 150} sets the field, the shared user
								// bean and the label all to 150.
								TyhcApplication.userbean.setIntegral(integral);
								tv_score.setText(integral+"");
							} else {
								showToast("获取积分失败");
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
				// The user id is sent as text, so a numeric id of 42 becomes "42".
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId()
						+ ""));
				return HttpEntity.doPostLocal("index.php?r=pgshop/integral", paras);
			}
		});
	}

	@Override
	public void onBGARefreshLayoutBeginLoadingMore(
			BGARefreshLayout refreshLayout) {

	}

	private void initView() {
		// The header and adapter are built once; a later call (a Confirm result) keeps them.
		if (tv_score != null) {
			return;
		}
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.layout_score_market, null);
		imageloader = TyhcApplication.getImageLoader();
		iv_good_info = (ImageView) headerView.findViewById(R.id.iv_good_info);
		tv_score = (TextView) headerView.findViewById(R.id.tv_score);
		lin_exchange_history = (LinearLayout) headerView
				.findViewById(R.id.lin_exchange_history);
		lin_show_score = (LinearLayout) headerView
				.findViewById(R.id.lin_show_score);
		lin_show_score.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScoreMarket.this,
						MyIntegralActivity.class);
				startActivity(intent);
			}
		});
		iv_good_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScoreMarket.this,
						LotteryGoodDetail.class);
				// pid goes as a string while grade goes as an int extra.
				intent.putExtra("pid", drawProduct_id + "");
				intent.putExtra("grade",integral);
				startActivity(intent);

			}
		});
		lin_exchange_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}

		});
		exchange_good_grid.addHeaderView(headerView);
		exchangeGoodAdapter = new ScoreMarketGoodAdapter(this, exchangeGoods);
		exchange_good_grid.setAdapter(exchangeGoodAdapter);
		exchange_good_grid.setFocusable(false);
		initRefreshLayout();

	}

	private void getData() {
		// The loading dialog is shown only if it is not already up, so overlapping refreshes do
		// not open it twice.
		if (!sweet.isShowing() && sweet != null) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				// Every reply ends the refresh state and closes the dialog. An empty reply also
				// shows a network-error toast; code 200 replaces the goods with data.data.
				mRefreshLayout.endLoadingMore();
				mRefreshLayout.endRefreshing();
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				if (StringUtil.isNullOrEmpty(result)) {
					showToast("网络异常，请检查网络设置");
				} else {
					try {
						JSONObject json = new JSONObject(result);
						if (json.getInt("code") == 200) {
							// The nested array is re-serialized with getString and parsed by Gson
							// into LotteryGoodEntity objects; a malformed list throws into the
							// catch before the old list is cleared, so the grid keeps its previous
							// goods.
							ArrayList<LotteryGoodEntity> goods = new Gson().fromJson(json.getJSONObject("data").getString("data"),
									new TypeToken<ArrayList<LotteryGoodEntity>>() {}.getType());
							exchangeGoods.clear();
							exchangeGoods.addAll(goods);
							exchangeGoodAdapter.notifyDataSetChanged();
						} else {
							// Non-200 replies show the server's message text.
							showToast(json.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// This endpoint takes the user id under the key id, not uid as in getIntegral.
				paras.add(new Pair("id", TyhcApplication.userbean.getUserId()
						+ ""));
				return HttpEntity.doPostLocal("index.php?r=pshop/list", paras);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 together with tag "Confirm" reloads the points and goods; the header
		// stays as it is.
		if (resultCode == 1) {
			String tag=data.getStringExtra("tag");
			if("Confirm".equals(tag)){
				getIntegral();
				getData();
				// Returns at once here, because tv_score was already set when the screen was
				// created.
				initView();
			}
		}
	}
}
