/*
 * Lists the orders the server returns for state "10" under the 待付款 label, with the same paging,
 * status panels and pull-to-refresh handling as the delivery screen, and also handles payment
 * outcomes. A reply carrying "error_code" is turned into a toast through Constant.getErrorByCode.
 * Results with codes 119/123 drop a cancelled order. Request code 118 with RESULT_OK closes
 * ShopCartActivity if open and reads "pay_result": a result containing "success" reloads from page
 * 1 and finishes this screen. mHandler shows a toast for SDK_PAY_FLAG messages, and minstance
 * holds the latest created instance in a static field.
 */
package com.obtabex.marketmanager.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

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
import com.obtabex.marketmanager.order.adapter.PrePayAdapter;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

// 待付款
public class PrePayActivity extends Parent implements BGARefreshLayout.BGARefreshLayoutDelegate {
	private String Tag = "待付款";
	private ArrayList<Order> list = new ArrayList<Order>();
	private PrePayAdapter adapter;
	@ViewInject(R.id.rl_prepay_listview_refresh)
	BGARefreshLayout mRefreshLayout;
	@ViewInject(R.id.prepay_refresh_list)
	ListView refresh_list;
	@ViewInject(R.id.lin_prepay_init)
	LinearLayout lin_init;
	@ViewInject(R.id.lin_prepay_empty)
	LinearLayout lin_empty;
	@ViewInject(R.id.lin_prepay_no_net)
	LinearLayout lin_net;
	@ViewInject(R.id.btn_prepay_no_net)
	Button btn_net;
	protected int recordCount;
	protected int pageIndex = 1;
	protected int pageSize = 20;
	private Dialog dialog;
	/**
	 * Assigned in onCreate, so it refers to the most recently created instance of this screen.
	 */
	public static PrePayActivity minstance;
	public static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;
	/**
	 * Handles messages whose what is SDK_PAY_FLAG and whose obj is a Map<String, String> used to
	 * build a PayResult. Other what values are ignored.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// Only a result status of "9000" is reported as paid. Every other status,
				// including a null one, shows the failure toast.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PrePayActivity.this, "支付成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(PrePayActivity.this, "支付失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_prepay);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		setLabel(Tag);
		setTopRightBtnSatate(View.GONE, null);
		setTag(Tag);
		// Set before the list is loaded, so the static reference is in place as soon as onCreate
		// runs.
		minstance = this;
		
		dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		// The adapter shares list and the progress dialog with this screen.
		adapter = new PrePayAdapter(PrePayActivity.this, list, dialog);
		refresh_list.setAdapter(adapter);
		initData();
		
	}

	private void initData() {
		initRefreshLayout();
		// When offline at start, only the no-network panel is shown and no request is made until
		// retry is pressed.
		if(!TyhcApplication.getInstance().isNetConnected()){
			lin_init.setVisibility(View.GONE);
			lin_net.setVisibility(View.VISIBLE);
			lin_empty.setVisibility(View.GONE);
		}else {
			getListData();
		}
	}
	
	private void initRefreshLayout() {
		mRefreshLayout.setDelegate(this);
		BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(this, false);
		mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
		mRefreshLayout.setLoadMoreVisiable(false);
	}
	
	private void getListData() {
		if(!dialog.isShowing()) dialog.show();
		lin_init.setVisibility(View.VISIBLE);
		lin_net.setVisibility(View.GONE);
		lin_empty.setVisibility(View.GONE);
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if(PrePayActivity.this.dialog.isShowing()) 
					PrePayActivity.this.dialog.dismiss();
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
						// Parsing happens before the "error_code" check, so a reply that is not
						// JSON is caught below and only printed. The panels then stay as
						// getListData set them.
						JSONObject json = new JSONObject(result);
						if(result.contains("error_code")){
							// The mapped error text is shown as a toast, and list and paging stay
							// unchanged.
							showToast(Constant.getErrorByCode(PrePayActivity.this, json.getString("error_code")));
						}else if(result.contains("recordCount")){
							recordCount = json.getInt("recordCount");
							if(recordCount==0){
								lin_init.setVisibility(View.GONE);
								lin_net.setVisibility(View.GONE);
								lin_empty.setVisibility(View.VISIBLE);
							}else {
								// Example: 30 records with pageSize 20 give 30 > 20 on page 1, so
								// load-more appears. After page 2, 30 > 40 is false and it is
								// hidden.
								if(recordCount>pageSize*pageIndex){
									mRefreshLayout.setLoadMoreVisiable(true);
								}else {
									mRefreshLayout.setLoadMoreVisiable(false);
								}
								Gson gson = new Gson();
								ArrayList<Order> os = gson.fromJson(json.getString("orders"), new TypeToken<ArrayList<Order>>() {}.getType());
								if(os.size()!=0){
									list.addAll(os);
									adapter.notifyDataSetChanged();
								}
								lin_net.setVisibility(View.GONE);
								lin_empty.setVisibility(View.GONE);
								lin_init.setVisibility(View.GONE);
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
				paras.add(new Pair("state", "10"));
				paras.add(new Pair("userId", ""+TyhcApplication.userbean.getUserId()));
				return HttpEntity.doPostLocal("index.php?r=orderlist", paras);
			}
		});
	}
	
	@OnClick(R.id.btn_prepay_no_net)
	void doClick (View view) {
		getListData();
	}
	
	@Override
	public void onBGARefreshLayoutBeginRefreshing(
			BGARefreshLayout refreshLayout) {
		list.clear();
		pageIndex = 1;
		getListData();
	}
	
	@Override
	public void onBGARefreshLayoutBeginLoadingMore(
			BGARefreshLayout refreshLayout) {
		// Uses the same bound as parse: load-more after the final page hides the footer and ends
		// loading without a request.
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
		// Each loaded order whose id equals the returned "orderId" is removed from list, then the
		// adapter is redrawn.
		if(requestCode == 119&&resultCode == 123&&data != null){//取消
			String orderId = data.getStringExtra("orderId");
			for (int i = 0; i < list.size(); i++) {
				if(orderId.equals(list.get(i).getOrderId())){
					list.remove(i);
					adapter.notifyDataSetChanged();
				}
			}
		}else if(requestCode == 118 && resultCode == Activity.RESULT_OK){//支付
			String result = data.getExtras().getString("pay_result");
			// The cart screen is closed on every result with these codes, before the payment
			// outcome is checked.
			if(AppManager.getAppManager().hasActivity(ShopCartActivity.class)){
				AppManager.getAppManager().finishActivity(ShopCartActivity.class);
			}
			// Success needs a non-empty result containing "success". This screen then reloads from
			// page 1 and closes itself.
			if(!StringUtil.isNullOrEmpty(result) && result.contains("success")){  
				showToast("支付成功");
				setRefresh();
				finish();
			}else {
				// On failure, the raw result and the "error_msg" and "extra_msg" extras are
				// printed to standard output, while the user sees only the generic payment-failure
				// message.
				String errorMsg= data.getExtras().getString("error_msg");
				String extraMsg= data.getExtras().getString("extra_msg");
				System.out.println("result="+result+",errorMsg="+errorMsg+",extraMsg="+extraMsg);
				showToast(getResources().getString(R.string.error_pay_fail));
			}
		}
	} 
	
	/**
	 * Does what a pull-to-refresh does: clears list, returns to page 1 and requests again. It is
	 * also called after a successful payment.
	 */
	public void setRefresh () {
		list.clear();
		pageIndex = 1;
		getListData();
	}

}
