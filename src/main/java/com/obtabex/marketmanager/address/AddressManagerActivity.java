/*
 * Shows the shipping addresses of the user in TyhcApplication.userbean as a paged list and keeps
 * it in step with the server. getListData posts the current pageIndex and pageSize, fills the
 * shared list from the reply and switches among the loading, empty and no-network panels.
 * AddManagerAdapter holds the same list object and also edits it. Page 1 is reloaded on resume, on
 * the refresh button, on the com.action.delete.address broadcast and after request 110 returns
 * 111. Pull-up and scrolling to the end ask for the next page while pageIndex*pageSize is below
 * recordCount, and the receiver registered in onCreate is unregistered in onDestroy.
 */
package com.obtabex.marketmanager.address;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.address.adapter.AddManagerAdapter;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.AddressBean;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddressManagerActivity extends Parent{
	@ViewInject(R.id.addmanager_refresh_list)
	PullToRefreshListView refresh_list;
	@ViewInject(R.id.lin_addmanager_init)
	LinearLayout lin_init;
	@ViewInject(R.id.lin_addmanager_empty)
	LinearLayout lin_empty;
	@ViewInject(R.id.lin_addmanager_no_net)
	LinearLayout lin_net;
	DeleteAddressBroadcast receiver;
	
	private AddManagerAdapter adapter;
	/**
	 * Read from the "isUpdateAddress" extra; it switches the title to 更换地址 and is passed on to the
	 * adapter.
	 */
	private boolean isUpdateAddress;
	private SweetAlertDialog sweet;
	private String Tag = "我的地址";
	private ArrayList<AddressBean> list = new ArrayList<AddressBean>();
	/**
	 * Set from the "from" extra in initData; it decides the broadcast in onBackPressed and which
	 * request code the add screen is started with.
	 */
	String from;
	/**
	 * Total rows the server reported in the last reply; compared with pageIndex*pageSize to tell
	 * whether more pages exist.
	 */
	protected int recordCount;
	/**
	 * 1-based page sent with each request; reset to 1 before every full reload so the next
	 * non-empty reply replaces the list instead of appending.
	 */
	protected int pageIndex = 1;
	protected int pageSize = 20;
	private String info_centerpage;

	/**
	 * Clears both TyhcApplication refresh flags and, when "from" is "兑换或抽奖商品选择地址", sends
	 * com.action.add.address, the same action the adapter sends after setting a default.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		TyhcApplication.view_fresh= false;
		TyhcApplication.data_fresh = false;
		if("兑换或抽奖商品选择地址".equals(from)){
			Intent intent = new Intent();
			intent.setAction("com.action.add.address");
			sendBroadcast(intent);
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_address_manager);
		AppManager.getAppManager().addActivity(this);
		this.setRightImg(0);
		ViewUtils.inject(this);
		isUpdateAddress = getIntent().getBooleanExtra("isUpdateAddress", false);
		info_centerpage = getIntent().getStringExtra("InfoCenterPage");
		Log.i("info_centerpage", info_centerpage+"");
		if(isUpdateAddress){
			Tag = "更换地址";
		}
		this.setLabel(Tag);
		setTag(Tag);
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		// The adapter receives this same list object, so rows it removes or re-flags are the rows
		// this activity appends to.
		adapter = new AddManagerAdapter(this, list, refresh_list, sweet, isUpdateAddress, info_centerpage);
		refresh_list.setAdapter(adapter);
		receiver = new DeleteAddressBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.action.delete.address");
		// Each delete broadcast, which the adapter sends when its last loaded row is removed,
		// reloads page 1 through this receiver.
		registerReceiver(receiver, filter);
		initData();
	}
	
	public void onResume() {
		super.onResume();
		// Runs after onActivityResult when returning from the add screen, so the list cleared for
		// result 109 is refilled here from page 1.
		pageIndex = 1;
		getListData();
	};
	
	protected void onDestroy() {
		super.onDestroy();
		if(receiver != null){
		unregisterReceiver(receiver);
		}
	}
	
	private void initData() {
		from = getIntent().getStringExtra("from");
		if(!TyhcApplication.getInstance().isNetConnected()){
			lin_init.setVisibility(View.GONE);
			lin_net.setVisibility(View.VISIBLE);
			lin_empty.setVisibility(View.GONE);
			refresh_list.setVisibility(View.GONE);
		}else{
			lin_init.setVisibility(View.GONE);
			lin_net.setVisibility(View.GONE);
			lin_empty.setVisibility(View.VISIBLE);
			refresh_list.setVisibility(View.GONE);
			getListData();
		}
		
		// Only pull-up is enabled and pull-down does nothing; reloading page 1 is left to the
		// refresh button, onResume and the broadcasts.
		refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With recordCount 45 and pageSize 20: 20 < 45 loads page 2, 40 < 45 loads page 3,
				// then 60 is not below 45, so paging is turned off.
				if(pageIndex*pageSize < recordCount){
					pageIndex++;
					getListData();
				}else{
					refresh_list.setMode(PullToRefreshBase.Mode.DISABLED);
					refresh_list.onRefreshComplete();
				}
			}
		});
		
		refresh_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When a scroll state change leaves the last row visible, this starts the refresh
				// indicator if more records remain, and otherwise turns paging off.
				if(view.getLastVisiblePosition()==view.getCount()-1){
					if(recordCount > pageIndex*pageSize){
						refresh_list.setRefreshing();
					}else{
						refresh_list.setMode(PullToRefreshBase.Mode.DISABLED);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}

	public void getListData(){
		// The dialog is shown only if it is not already up, since pull-up, resume, the button and
		// the broadcast can all call this.
		if(!sweet.isShowing()){
		sweet.show();
		}
		lin_init.setVisibility(View.VISIBLE);
		lin_net.setVisibility(View.GONE);
		lin_empty.setVisibility(View.GONE);
		new HandleAsync().excute(new HandleAsync.Listener() {
			
			@Override
			public void parse(String result) {
				if(sweet.isShowing()){
					sweet.dismiss();
				}
				// Ends any pull-up in progress, whatever the reply holds.
				refresh_list.onRefreshComplete();
				// An empty reply counts as a failed call: the empty panel if still connected, the
				// no-network panel if not.
				if(StringUtil.isNullOrEmpty(result)){
					lin_init.setVisibility(View.GONE);
					if(TyhcApplication.getInstance().isNetConnected()){
						lin_net.setVisibility(View.GONE);
						lin_empty.setVisibility(View.VISIBLE);
					}else{
						lin_net.setVisibility(View.VISIBLE);
						lin_empty.setVisibility(View.GONE);	
					}
				}else{
					JSONObject json;
					try {
						json = new JSONObject(result);
						// Both checks search the raw text, so any reply containing "error_code"
						// only shows an error toast and leaves the list and paging as they were.
						if(result.contains("error_code")){
							showToast(Constant.getErrorByCode(getApplicationContext(), json.getString("error_code")));
						}else if(result.contains("recordCount")){
							recordCount = json.getInt("recordCount");
							// Zero records shows the empty panel and returns before the addresses
							// are parsed.
							if(recordCount == 0){
								lin_net.setVisibility(View.GONE);
								lin_empty.setVisibility(View.VISIBLE);
								lin_init.setVisibility(View.GONE);
								return ;
							}else if(recordCount > pageSize*pageIndex){
								refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							}else{
								refresh_list.setMode(PullToRefreshBase.Mode.DISABLED);
							}
							ArrayList<AddressBean> addressList = new Gson()
							.fromJson(json.getString("addresses"),
									new TypeToken<ArrayList<AddressBean>>() {
									}.getType());
							// An empty page leaves the old rows. A non-empty first page replaces
							// `list`, and later pages are appended to it.
							if(addressList.size()!=0){
								if(pageIndex == 1){
									list.clear();
								}
								list.addAll(addressList);
								adapter.notifyDataSetChanged();
							}
							refresh_list.setVisibility(View.VISIBLE);
							lin_net.setVisibility(View.GONE);
							lin_empty.setVisibility(View.GONE);
							lin_init.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public String getResult() {
				// Builds the request from the fields as they are when it runs, so pageIndex must
				// be set before getListData is called.
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("pageIndex", pageIndex+""));
				paras.add(new Pair("pageSize",  pageSize+""));
				paras.add(new Pair("userid", TyhcApplication.userbean.getUserId()+""));
				return HttpEntity.doPostLocal("index.php?r=addshipaddress/shippingaddresslist", paras);
			}
		});
		
	}
	
	/**
	 * Reloads from page 1 on com.action.delete.address; the action is checked before acting.
	 */
	class DeleteAddressBroadcast extends BroadcastReceiver{

		public void onReceive(Context context, Intent intent) {
			if("com.action.delete.address".equals(intent.getAction())){
				pageIndex = 1;
				getListData();
			}
		}
		
	}

	/**
	 * Retry button on the panels; reloads from page 1.
	 */
	@OnClick({R.id.tv_fresh})
	void doClick(View v){
		pageIndex = 1;
		getListData();
	}
	@OnClick({R.id.tv_to_update})
	void doClick1(View v){
		Intent it = new Intent(getApplicationContext(), AddAddressActivity.class);
		if("兑换或抽奖商品选择地址".equals(from)){
			it.putExtra("from", "兑换或抽奖商品选择地址");
			AddressManagerActivity.this.startActivityForResult(it, 110);
		}else{
			if(!"InfoCenterPage".equals(from)){
				it.putExtra("state", 1);
				it.putExtra("from", from);
				AddressManagerActivity.this.startActivityForResult(it, 108);
			}
		}
	}
	@OnClick({R.id.bt_addnew})
	void doAdd(View v){
		Intent it = new Intent(getApplicationContext(), AddAddressActivity.class);
		if("兑换或抽奖商品选择地址".equals(from)){
			it.putExtra("from", "兑换或抽奖商品选择地址");
			AddressManagerActivity.this.startActivityForResult(it, 110);
		}else{
			it.putExtra("state", 1);
			it.putExtra("from", from);
			AddressManagerActivity.this.startActivityForResult(it, 108);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 109 for request 108 only clears the rows, and the onResume that follows reloads
		// page 1. Result 111 for request 110, the code also used by the adapter's edit button,
		// clears and reloads at once.
		if(requestCode==108 && resultCode == 109){
			list.clear();
			adapter.notifyDataSetChanged();
		}else if(requestCode == 110 && resultCode == 111){
			list.clear();
			adapter.notifyDataSetChanged();
			pageIndex = 1;
			getListData();
		}
	}
}
