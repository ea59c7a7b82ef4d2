/*
 * Lists the orders the server returns for state "20" under the 待发货 label, one page of 20 at a
 * time, in a pull-to-refresh ListView. onCreate builds a progress dialog shared with
 * PreDeliveryAdapter and then checks the network: when offline it shows the no-network panel,
 * otherwise getListData posts pageIndex, pageSize, state and user id and appends the returned
 * orders to list. Refresh clears list and returns to page 1. Load-more advances pageIndex while
 * recordCount exceeds the pages already fetched. The retry button re-requests the current page,
 * and results with codes 119/123 drop one order from the list.
 */
package com.obtabex.marketmanager.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.Order;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.order.adapter.PreDeliveryAdapter;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

// 待发货
public class PreDeliveryActivity extends Parent implements BGARefreshLayout.BGARefreshLayoutDelegate {
	private String Tag = "待发货";
	/**
	 * Backing list shared with the adapter. Pages are appended to it, and only a refresh empties
	 * it.
	 */
	private ArrayList<Order> list = new ArrayList<Order>();
	private PreDeliveryAdapter adapter;
	@ViewInject(R.id.rl_predelivery_listview_refresh)
	BGARefreshLayout mRefreshLayout;
	@ViewInject(R.id.predelivery_refresh_list)
	ListView refresh_list;
	@ViewInject(R.id.lin_predelivery_init)
	LinearLayout lin_init;
	@ViewInject(R.id.lin_predelivery_empty)
	LinearLayout lin_empty;
	@ViewInject(R.id.lin_predelivery_no_net)
	LinearLayout lin_net;
	@ViewInject(R.id.btn_predelivery_no_net)
	Button btn_net;
	/**
	 * Total order count from the latest reply, compared against pageIndex*pageSize to decide
	 * whether more pages exist.
	 */
	protected int recordCount;
	protected int pageIndex = 1;
	protected int pageSize = 20;
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_predelivery);
		AppManager.getAppManager().addActivity(this);
		setLabel(Tag);
		setTopRightBtnSatate(View.GONE, null);
		setTag(Tag);
		ViewUtils.inject(this);
		
		// Created before the adapter because the adapter receives this same dialog.
		dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		adapter = new PreDeliveryAdapter(PreDeliveryActivity.this, list, dialog);
		refresh_list.setAdapter(adapter);
		initData();
	}

	private void initData() {
		initRefreshLayout();
		// When offline at start, only the no-network panel is shown and no request is made until
		// the retry button is pressed.
		if(!TyhcApplication.getInstance().isNetConnected()){
			lin_init.setVisibility(View.GONE);
			lin_net.setVisibility(View.VISIBLE);
			lin_empty.setVisibility(View.GONE);
			refresh_list.setVisibility(View.GONE);
		}else {
			getListData();
		}
	}
	
	private void initRefreshLayout() {
		mRefreshLayout.setDelegate(this);
		BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(this, false);
		mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
		// Stays hidden until a reply reports more records than the pages loaded so far.
		mRefreshLayout.setLoadMoreVisiable(false);
	}
	
	private void getListData() {
		// Each request first shows the loading panel and hides the empty and no-network panels.
		// parse switches them once the reply arrives.
		if(!dialog.isShowing()) dialog.show();
		lin_init.setVisibility(View.VISIBLE);
		lin_net.setVisibility(View.GONE);
		lin_empty.setVisibility(View.GONE);
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if(PreDeliveryActivity.this.dialog.isShowing()) 
					PreDeliveryActivity.this.dialog.dismiss();
				// Both refresh states are ended on every reply, so the header or footer stops even
				// when the reply is empty or cannot be parsed.
				mRefreshLayout.endRefreshing();
				mRefreshLayout.endLoadingMore();
				if(StringUtil.isNullOrEmpty(result)){
					lin_init.setVisibility(View.GONE);
					if(TyhcApplication.getInstance().isNetConnected()){
						lin_net.setVisibility(View.GONE);
						lin_empty.setVisibility(View.VISIBLE);
					}else {
						lin_net.setVisibility(View.VISIBLE);
						lin_empty.setVisibility(View.GONE);
					}
				}else {
					try {
						// Replies containing "error_code" or lacking "recordCount" are ignored,
						// and the panels keep the state set before the request.
						if(!result.contains("error_code")){
							if(result.contains("recordCount")){
								JSONObject json = new JSONObject(result);
								recordCount = json.getInt("recordCount");
								if(recordCount==0){
									lin_init.setVisibility(View.GONE);
									lin_net.setVisibility(View.GONE);
									lin_empty.setVisibility(View.VISIBLE);
								}else {
									// Example: with 45 records and pageSize 20, page 1 shows
									// load-more since 45 > 20. Page 2 keeps it since 45 > 40, and
									// page 3 hides it since 45 is not above 60.
									if(recordCount>pageSize*pageIndex){
										mRefreshLayout.setLoadMoreVisiable(true);
									}else {
										mRefreshLayout.setLoadMoreVisiable(false);
									}
									Gson gson = new Gson();
									ArrayList<Order> os = gson.fromJson(json.getString("orders"), new TypeToken<ArrayList<Order>>() {}.getType());
									// An empty page leaves list and adapter untouched but still
									// hides every status panel.
									if(os.size()!=0){
										list.addAll(os);
										adapter.notifyDataSetChanged();
										
									}
									lin_net.setVisibility(View.GONE);
									lin_empty.setVisibility(View.GONE);
									lin_init.setVisibility(View.GONE);
								}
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
				paras.add(new Pair("pageIndex", ""+pageIndex));
				paras.add(new Pair("pageSize", ""+pageSize));
				// Sent as the order state for this screen's list.
				paras.add(new Pair("state", "20"));
				paras.add(new Pair("userId", ""+TyhcApplication.userbean.getUserId()));
				return HttpEntity.doPostLocal("index.php?r=orderlist", paras);
			}
		});
	}
	
	@OnClick(R.id.btn_predelivery_no_net)
	void doClick (View view) {
		getListData();
	}
	
	@Override
	public void onBGARefreshLayoutBeginRefreshing(
			BGARefreshLayout refreshLayout) {
		list.clear();
		// Clearing before the request keeps the new first page from being appended after old rows.
		pageIndex = 1;
		getListData();
	}
	
	@Override
	public void onBGARefreshLayoutBeginLoadingMore(
			BGARefreshLayout refreshLayout) {
		// Uses the same bound as parse, so a load-more gesture after the last page hides the
		// footer instead of sending a request.
		if(pageIndex*pageSize<recordCount){
			pageIndex++;
			getListData();
		}else {
			mRefreshLayout.setLoadMoreVisiable(false);
			mRefreshLayout.endLoadingMore();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 119 with result code 123 and non-null data is handled. Each loaded
		// order whose id equals the returned "orderId" is removed, and the adapter is redrawn.
		if(requestCode == 119&&resultCode == 123&&data != null){
			String orderId = data.getStringExtra("orderId");
			for (int i = 0; i < list.size(); i++) {
				if(orderId.equals(list.get(i).getOrderId())){
					list.remove(i);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
