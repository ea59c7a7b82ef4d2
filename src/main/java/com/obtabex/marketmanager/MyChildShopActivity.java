/*
 * Shows the current user's child shops in a pull-to-refresh list, and a tapped row opens a detail
 * screen. A header view above the list holds an empty-state label. getData posts the user id
 * through HandleAsync, refills the shared shopEntities list that the adapter reads, and redraws
 * the list. getHasNotice posts to a second endpoint and shows or hides tv_label. Both run on every
 * onResume and on pull-down refresh, and they share one progress dialog, which the first response
 * to arrive dismisses. On first launch getData runs twice, once from initView and once from
 * onResume.
 */
package com.obtabex.marketmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.adapter.MyChildShopAdapter;
import com.obtabex.marketmanager.bean.ChildShopBean;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyChildShopActivity extends Activity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

	@ViewInject(R.id.parent_back_frame)
	FrameLayout parent_back_frame;

	@ViewInject(R.id.rl_refresh_view)
	BGARefreshLayout mRefreshLayout;

	@ViewInject(R.id.lv_myChildShop_list)
	ListView lv_myChildShop_list;

	@ViewInject(R.id.iv_notice)
	ImageView iv_notice;

	@ViewInject(R.id.tv_label)
	TextView tv_label;

	private View headview;
	/**
	 * Backing list handed to the adapter once; getData clears and refills this same instance, so
	 * the adapter keeps reading current data.
	 */
	private List<ChildShopBean> shopEntities = new ArrayList<ChildShopBean>();
	private MyChildShopAdapter shopAdapter;
	TextView tv_empty;
	private SweetAlertDialog sweet;
	private ChildShopBean myshopBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_child_shop);

		// One progress dialog is shared by both requests; each shows it only if it is hidden, and
		// each response dismisses it if it is still showing.
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);

		// Binds the @ViewInject fields; the listener calls below and initView would touch null
		// fields if they ran before this.
		ViewUtils.inject(this);
		
		parent_back_frame.setOnClickListener(this);
		iv_notice.setOnClickListener(this);

		initView();

	}

	public void initView() {

		headview = LayoutInflater.from(this).inflate(R.layout.mychildshop_headview, null);

		tv_empty = (TextView) headview.findViewById(R.id.tv_empty);

		// The header takes list position 0, which shifts every shop row down by one in the click
		// handler below.
		lv_myChildShop_list.addHeaderView(headview);

		shopAdapter = new MyChildShopAdapter(this, shopEntities);
		lv_myChildShop_list.setAdapter(shopAdapter);

		lv_myChildShop_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position 0 is the header view
				if (position > 0) {
					// Subtract one for the header: tapping the first shop gives position 1, which
					// maps to shopEntities index 0.
					ChildShopBean shopBean = shopEntities.get(position - 1);
					Intent intent = new Intent(MyChildShopActivity.this, ChildShopInfoActivity.class);
					intent.putExtra("shopBean", shopBean);
					startActivity(intent);
				}
			}
		});

		initRefreshLayout();

		getData();
	}

	private void initRefreshLayout() {
		mRefreshLayout.setDelegate(this);
		// Load-more is hidden, so only pull-down refresh triggers reloads, and the load-more
		// callback is left empty.
		mRefreshLayout.setLoadMoreVisiable(false);
		BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(this, false);
		mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

		getData();

		getHasNotice();
	}

	@Override
	public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads the list and notice flag each time the screen returns to the foreground,
		// including after the detail and notice screens close.
		getData();

		getHasNotice();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.parent_back_frame:
			finish();
			break;

		case R.id.iv_notice:
			Intent it = new Intent(MyChildShopActivity.this, ChildShopNoticeActivity.class);
			startActivity(it);
			break;

		default:
			break;
		}
	}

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
				// Both end calls run before any parsing, so the refresh indicator stops even when
				// the result is empty or parsing throws.
				mRefreshLayout.endLoadingMore();
				mRefreshLayout.endRefreshing();
				// A null or empty result leaves the previous list and label visibility untouched.
				if (!StringUtil.isNullOrEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						JSONObject jsondata = jsonObject.getJSONObject("data");
						// The list is cleared after data is read but before the code is checked,
						// so a non-200 reply that still carries data empties the list.
						shopEntities.clear();
						if (code == 200) {
							Gson gson = new Gson();
							// The shop array is taken from data.slz as a string and converted by
							// Gson into ChildShopBean objects.
							ArrayList<ChildShopBean> shopBeans = gson.fromJson(jsondata.getString("slz"), new TypeToken<ArrayList<ChildShopBean>>() {
							}.getType());

							shopEntities.addAll(shopBeans);

							if (shopEntities.size() == 0) {
								tv_empty.setVisibility(View.GONE);
							} else {
								tv_empty.setVisibility(View.VISIBLE);
							}

						} else {
							Toast.makeText(MyChildShopActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

						}

						// This check decides the header label: it is visible only when no shops
						// remain, for example after a 200 reply with zero shops or any non-200
						// reply.
						if (shopEntities.size() == 0) {
							tv_empty.setVisibility(View.VISIBLE);
						} else {
							tv_empty.setVisibility(View.GONE);
						}
						shopAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						// Any malformed reply lands here, such as one without a data object, which
						// keeps the previous list because clear had not yet run.
						e.printStackTrace();
					}

				}

			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// The user id from TyhcApplication.userbean is sent as the string parameter zid.
				paras.add(new Pair("zid", TyhcApplication.userbean.getUserId() + ""));
				return HttpEntity.doPostLocal("index.php?r=slocation/list", paras);
			}
		});
	}

	public void getHasNotice() {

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
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						// Code 200 shows tv_label and any other code hides it; an empty result or
						// a parse error leaves it as it was.
						if (code == 200) {
							tv_label.setVisibility(View.VISIBLE);
						} else {
							tv_label.setVisibility(View.GONE);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("zid", TyhcApplication.userbean.getUserId() + ""));
				return HttpEntity.doPostLocal("index.php?r=slocation/audits", paras);
			}
		});
	}


}
