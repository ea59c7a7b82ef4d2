/*
 * Shows a paged list of orders fetched from a server, keeping one cached list and one page counter
 * per tab slot. A RadioGroup picks the slot (0, 1, 2 or 5), and pull-to-refresh or load-more asks
 * for that slot again. getListData builds a GET URL from the slot's page number, the user id and,
 * for slots 0–2, a state filter. It then hands the reply to the UI thread, which switches between
 * the loading, no-network and empty panels and appends the parsed orders to the slot's list. lists
 * and pageIndexs share indices with currentIndex, and results from child screens and the payment
 * handler clear lists and reset pages to force reloads.
 */
package com.obtabex.marketmanager.order;

import com.obtabex.marketmanager.net.MyConfig;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.appsdream.nestrefresh.base.AbsRefreshLayout;
import cn.appsdream.nestrefresh.base.OnPullListener;
import cn.appsdream.nestrefresh.normalstyle.NestRefreshLayout;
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
import com.obtabex.marketmanager.order.adapter.BymoOrderAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 订金预约--订单列表
 */
public class BymoListActivity extends Parent implements OnPullListener{

	@ViewInject(R.id.group_orderlist)
	RadioGroup group;
	@ViewInject(R.id.orderlist_refresh_list)
	ListView refresh_list;//下拉刷新的
	@ViewInject(R.id.lin_orderlist_init)
	LinearLayout lin_init;
	@ViewInject(R.id.lin_orderlist_no_net)
	LinearLayout lin_net;
	@ViewInject(R.id.btn_orderlist_no_net)
	Button btn_net;
	@ViewInject(R.id.lin_orderlist_empty)
	LinearLayout lin_empty;
	@ViewInject(R.id.tv_orderlist_empty)
	TextView tv_empty;

	private BymoOrderAdapter adapter;
	private NestRefreshLayout nestRefreshLayout;
	/**
	 * Slot requested by the launching Intent, defaulting to 5, which the code pairs with the
	 * all-orders button; it becomes the first currentIndex.
	 */
	private int Select;
	private String Tag = "全部订单";

	private ArrayList<OrderBymoBean> list1 = new ArrayList<>();
	private ArrayList<OrderBymoBean> list2 = new ArrayList<>();
	private ArrayList<OrderBymoBean> list3 = new ArrayList<>();
	private ArrayList<OrderBymoBean> list4 = new ArrayList<>();
	private ArrayList<OrderBymoBean> list5 = new ArrayList<>();
	private ArrayList<OrderBymoBean> list6 = new ArrayList<>();

	/**
	 * Indexed by slot: entry i holds the orders loaded so far for that tab, filled with
	 * list1..list6 in initData before any request runs.
	 */
	ArrayList<OrderBymoBean>[] lists = new ArrayList[6];
	/**
	 * Next page to request for each slot, starting at 1; reset to 1 on every refresh, retry or tab
	 * switch and incremented only by onLoading.
	 */
	int[] pageIndexs = new int[6];
	protected int currentIndex;
	
	/**
	 * 总页数
	 */
	protected int recordCount;
	/**
	 * 每页数量
	 */
	protected int pageSize = 10;
	/**
	 * Progress dialog shared with the adapter; getListData shows it and both network callbacks
	 * dismiss it.
	 */
	private SweetAlertDialog sweet;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_list);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		setLabel(Tag);
		setTopRightBtnSatate(View.GONE, null);
		setTag(Tag);
		Select = getIntent().getIntExtra("Select", 5);
		initData();
	}

	/**
	 * Must run after setContentView and ViewUtils.inject, since it uses the injected views; the
	 * slot arrays are filled before the adapter is built on lists[currentIndex].
	 */
	private void initData() {
		initRefreshLayout();
		lists[0] = list1;
		lists[1] = list2;
		lists[2] = list3;
		lists[3] = list4;
		lists[4] = list5;
		lists[5] = list6;
		
		pageIndexs[0] = 1;
		pageIndexs[1] = 1;
		pageIndexs[2] = 1;
		pageIndexs[3] = 1;
		pageIndexs[4] = 1;
		pageIndexs[5] = 1;
		currentIndex = Select;
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		adapter = new BymoOrderAdapter(this, lists[currentIndex], sweet);
		refresh_list.setAdapter(adapter);
		// Offline at start: only the no-network panel is shown and no request is made; its button,
		// handled by doClick, retries.
		if(!TyhcApplication.getInstance().isNetConnected()){
			lin_net.setVisibility(View.VISIBLE);
			lin_empty.setVisibility(View.GONE);
			refresh_list.setVisibility(View.GONE);
		}else{
			// Only slots 0, 2 and 5 have a matching button here; the checked-change listener is
			// attached afterwards, so this check triggers no load and getListData below makes the
			// only first request.
			switch (currentIndex) {
			case 0:
				group.check(R.id.rb_orderlist_prereceiving);
				break;
			case 2:
				group.check(R.id.rb_orderlist_refunding);
				break;
			case 5:
				group.check(R.id.rb_orderlist_all);
				break;
			}
			getListData();
		}
		 
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to its slot, restarts that slot at page 1 and reloads
				// it; a slot that already holds orders is cleared first, so page 1 is not appended
				// to the old rows.
				switch (checkedId) {
				case R.id.rb_orderlist_all:
					currentIndex = 5;
					break;
				case R.id.rb_orderlist_prereceiving:
					currentIndex = 0;
					break;
				case R.id.rb_orderlist_canceled_order:
					currentIndex = 1;
					break;
				case R.id.rb_orderlist_refunding:
					currentIndex = 2;
					break;
				}
				pageIndexs[currentIndex] = 1;
				if(lists[currentIndex].size() == 0){
					getListData();
				}else{
					lists[currentIndex].clear();
					getListData();
					lin_net.setVisibility(View.GONE);
					lin_empty.setVisibility(View.GONE);
					lin_init.setVisibility(View.GONE);
					// Points the adapter at the now-empty slot list at once, so the previous tab's
					// rows do not stay on screen while the request runs.
					adapter.updateList(lists[currentIndex]);
				}
			}
		});
	}
	
	private void initRefreshLayout() {
		nestRefreshLayout = (NestRefreshLayout) findViewById(R.id.nestlayou);
		nestRefreshLayout.setOnLoadingListener(this);
	}
	private void getListData() {
		if (!sweet.isShowing()) {
			sweet.show();
		}
		// Shows the loading panel and hides the others before the request; the callbacks decide
		// which panel is left visible.
		lin_init.setVisibility(View.VISIBLE);
		lin_net.setVisibility(View.GONE);
		lin_empty.setVisibility(View.GONE);
		String url = MyConfig.ImgUrl + "index.php?r=standbymo/list";
		url+="&page="+pageIndexs[currentIndex];
		url+="&uid="+ TyhcApplication.userbean.getUserId();
		// Slot 5 matches no branch, so no state parameter is sent for it.
		if(currentIndex==0){
       	   url+="&state="+0; //待收货
        }else if(currentIndex==2){
        	   url+="&state="+2; //退款中
        }else if(currentIndex==1){
        	   url+="&state="+1; //已取消订单
        }	
		Log.i("订单url", "订单url："+url);
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(url).build();
		// Slot at request time, captured so parsed orders go into the list that asked for them
		// even if the tab changed meanwhile.
		final int reqIndex = currentIndex;
		
		client.newCall(request).enqueue(new okhttp3.Callback() {

			@Override
			public void onResponse(final Call call, Response response)
					throws IOException {
				// The body is read on the OkHttp worker thread; only the string crosses to the UI
				// thread, because views may be touched only there.
				final String result = response.body().string(); 

				Log.i("订单", "订单参数: " + result);
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (sweet.isShowing()) {
							sweet.dismiss();
						}
						nestRefreshLayout .onLoadFinished();
						try {
							JSONObject json = new JSONObject(result);
							// Connectivity is checked again after the reply: offline shows the
							// no-network panel instead of handling the status.
							if (TyhcApplication.getInstance().isNetConnected()) {
								lin_init.setVisibility(View.GONE);
								lin_net.setVisibility(View.GONE);
								lin_empty.setVisibility(View.VISIBLE);
								// Only status 10000 with a pages field goes on to parsing; any
								// other status shows the empty panel, and a reply without pages
								// keeps the empty panel set just above.
								int status = json.getInt("status");
								if (10000 == status) {
									if (result.contains("pages")) {
										recordCount = json.getInt("pages");
										if(recordCount==0){
											lin_init.setVisibility(View.GONE);
											lin_net.setVisibility(View.GONE);
											lin_empty.setVisibility(View.VISIBLE);
										}else{
											ArrayList<OrderBymoBean> os = new Gson().fromJson(json.getString("data"),
													new TypeToken<ArrayList<OrderBymoBean>>() {}.getType());
										// 过滤掉状态为5的订单
										for (int i = 0; i < os.size(); i++) {
											// Decrementing i after a removal re-checks the element
											// that shifted into position i; for example, with
											// states [5, 5, 1] both 5s are removed and [1]
											// remains.
											if(os.get(i).getState_id()==5){
												os.remove(i);
												i--;
											}
										}
										// No orders in the reply and none loaded shows the empty
										// panel; no new orders but earlier pages present keeps the
										// list and toasts that there are no more; otherwise the
										// page is appended and the adapter refreshed.
										if (os.size() == 0 && lists[currentIndex].size() == 0) {
											lin_init.setVisibility(View.GONE);
											lin_net.setVisibility(View.GONE);
											lin_empty.setVisibility(View.VISIBLE);
										}else if(os.size() == 0 && lists[currentIndex].size() != 0){
											lin_net.setVisibility(View.GONE);
											lin_empty.setVisibility(View.GONE);
											lin_init.setVisibility(View.GONE);
											Toast.makeText(BymoListActivity.this, "没有更多订单了", 0).show();
										} else {
											lists[reqIndex].addAll(os);
											adapter.updateList(lists[currentIndex]);
											lin_net.setVisibility(View.GONE);
											lin_empty.setVisibility(View.GONE);
											lin_init.setVisibility(View.GONE);
										}
									  }
									}
								} else {
									lin_init.setVisibility(View.GONE);
									lin_net.setVisibility(View.GONE);
									lin_empty.setVisibility(View.VISIBLE);
								}
							}else{
								lin_init.setVisibility(View.GONE);
								lin_net.setVisibility(View.VISIBLE);
								lin_empty.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							// Parse errors are only printed; the dialog and refresh indicator were
							// already closed before parsing began.
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onFailure(Call arg0, IOException arg1) {
				// A transport failure shows the empty panel with a toast rather than the
				// no-network panel.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						if (sweet.isShowing()) {
							sweet.dismiss();
						}
						nestRefreshLayout.onLoadFinished();
						lin_init.setVisibility(View.GONE);
						lin_net.setVisibility(View.GONE);
						lin_empty.setVisibility(View.VISIBLE);
						Toast.makeText(BymoListActivity.this, "获取数据失败", 0).show();
					}
				});
			}
		});
	}

	/**
	 * 点击事件
	 */
	@OnClick(R.id.btn_orderlist_no_net)
	void doClick(View v) {
		// Retry from the no-network panel: restarts the current slot from page 1.
		lists[currentIndex].clear();
		pageIndexs[currentIndex] = 1;
		getListData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 0x77 outside slot 0, result 0x7b removes the returned order from the
		// current list, and slot 3 also empties slot 0's cache so that switching to slot 0 reloads
		// it; in slot 0, 0x78 reloads from page 1, while 0x79 and 0x7a empty slots 4 and 3 before
		// removing the order.
		if(requestCode == 0x77 && resultCode == 0x7b && data!=null && 0 != currentIndex){
			String orderid = data.getStringExtra("orderId");
			updateAdapter(orderid);
			if(3 == currentIndex){
				lists[0].clear();
			}
		}else if(requestCode == 0x77 && data!=null && 0 == currentIndex){
			String orderid = data.getStringExtra("orderId");
			if(resultCode == 0x79){
				lists[4].clear();
			}else if(resultCode == 0x78){
				lists[0].clear();
				pageIndexs[currentIndex] = 1;
				getListData();
				return;
			}else if(resultCode == 0x7a){
				lists[3].clear();
			}
			updateAdapter(orderid);
		}
	}

	/**
	 * Removes entries whose model order id equals orderid from the current slot and refreshes the
	 * adapter after each removal; orderid must not be null, since equals is called on it.
	 */
	public void updateAdapter(String orderid) {
		for(int i=0;i<lists[currentIndex].size();i++){
			if(orderid.equals(lists[currentIndex].get(i).getModelorderid())){
				lists[currentIndex].remove(i);
				adapter.updateList(lists[currentIndex]);
			}
		}
	}

	public void updateCurrentList(int orderstate, String orderid) {
		// orderstate is used directly as a slot index from 0 to 5: that slot's cache is emptied
		// and the order removed from the current list, while -1 instead reloads the current slot
		// from page 1.
		if (orderstate != -1) {
			lists[orderstate].clear();
			updateAdapter(orderid);
		} else {
			lists[currentIndex].clear();
			pageIndexs[currentIndex] = 1;
			getListData();
		}
	}

	@Override
	public void onRefresh(AbsRefreshLayout listLoader) {
		// Pull-down refresh drops the slot's cached pages and starts again at page 1.
		lists[currentIndex].clear();
		pageIndexs[currentIndex] = 1;
		getListData();
	}

	@Override
	public void onLoading(AbsRefreshLayout listLoader) {
		// Pages start at 1, so with pages = 3 the pulls load pages 2 and 3, and a further pull at
		// page 3 only ends the loading indicator.
		if(recordCount<= pageIndexs[currentIndex]){//数据全部加载完成
			showToast("没有更多订单了");
			nestRefreshLayout.onLoadFinished();
		}else{
			++pageIndexs[currentIndex];
			getListData();
		}
	}
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					lists[currentIndex].clear();
					pageIndexs[currentIndex] = 1;
					getListData();
					Toast.makeText(BymoListActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(BymoListActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		};
	};
	public static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;
}
