/*
 * Lists the user's orders in six tabs. Each tab keeps its own cached list and page number in
 * parallel arrays indexed by currentIndex, 0 to 5, and index 5 is the "all" tab. getListData posts
 * the tab's page, the page size, the tab's state code and the user id. On page 1 the reply
 * replaces the tab's list, later pages are appended, and load-more is turned on or off by
 * comparing recordCount with the rows fetched so far. Tab switches, pull-to-refresh and the
 * no-network retry go back to page 1, while load-more advances the page. Results from a child
 * activity, and updateCurrentList, remove one order from the current tab and clear the caches of
 * tabs it affects.
 */
package com.obtabex.marketmanager.order;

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
import com.obtabex.marketmanager.order.adapter.OrderListAdapter;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class OrderListActivity extends Parent implements BGARefreshLayout.BGARefreshLayoutDelegate
{
	private static final int SDK_AUTH_FLAG = 2;
	/**
	 * This is the message code that mHandler treats as a payment result.
	 */
	public static final int SDK_PAY_FLAG = 1;
	
	private String Tag = "全部订单";
	@ViewInject(R.id.rl_orderlist_listview_refresh)
	BGARefreshLayout mRefreshLayout;
	private OrderListAdapter adapter;
	@ViewInject(R.id.orderlist_refresh_list)
	ListView refresh_list;
	@ViewInject(R.id.lin_orderlist_init)
	LinearLayout lin_init;
	@ViewInject(R.id.lin_orderlist_empty)
	LinearLayout lin_empty;
	@ViewInject(R.id.lin_orderlist_no_net)
	LinearLayout lin_net;
	@ViewInject(R.id.btn_orderlist_no_net)
	Button btn_net;
	@ViewInject(R.id.tv_orderlist_empty)
	TextView tv_empty;
	@ViewInject(R.id.group_orderlist)
	RadioGroup group;
	private ArrayList<Order> list1 = new ArrayList<Order>();
	private ArrayList<Order> list2 = new ArrayList<Order>();
	private ArrayList<Order> list3 = new ArrayList<Order>();
	private ArrayList<Order> list4 = new ArrayList<Order>();
	private ArrayList<Order> list5 = new ArrayList<Order>();
	private ArrayList<Order> list6 = new ArrayList<Order>();
	/**
	 * Filled in initData, so a tab index directly picks that tab's cached list.
	 */
	ArrayList<Order>[] lists = new ArrayList[6];
	// 数组 游标
	protected int currentIndex;
	// 数据总条数
	protected int recordCount;
	/**
	 * This is the starting tab taken from the Intent. When no extra is given it is 5, the "all"
	 * tab.
	 */
	private int Select;
	
	/**
	 * Holds the server state code for each tab index, read from resources. It needs an entry for
	 * each of the six indexes.
	 */
	private int[] states;
	private SweetAlertDialog sweet;
	
	// 页码
	int[] pageIndexs = new int[6];
	/**
	 * Rows requested per page. The load-more checks multiply it by the tab's page number.
	 */
	protected int pageSize = 40;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_list);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		setLabel(Tag);
		setTopRightBtnSatate(8, null);
		setTag(Tag);
		Select = getIntent().getIntExtra("Select", 5);
		initData();
	}
	
	private void initData()
	{
		initRefreshLayout();
		// 初始化关联数组
		lists[0] = list1;
		lists[1] = list2;
		lists[2] = list3;
		lists[3] = list4;
		lists[4] = list5;
		lists[5] = list6;
		// 初始化页码
		pageIndexs[0] = 1;
		pageIndexs[1] = 1;
		pageIndexs[2] = 1;
		pageIndexs[3] = 1;
		pageIndexs[4] = 1;
		pageIndexs[5] = 1;
		/** 当前索引 */
		currentIndex = Select;
		states = getResources().getIntArray(R.array.order_state);
		sweet = new SweetAlertDialog(OrderListActivity.this,SweetAlertDialog.PROGRESS_TYPE);
		adapter = new OrderListAdapter(OrderListActivity.this, lists[currentIndex],sweet);
		refresh_list.setAdapter(adapter);
		// When offline, no request is made at startup and only the no-network panel shows. The
		// retry button starts the first fetch.
		if (!TyhcApplication.getInstance().isNetConnected())
		{
			lin_net.setVisibility(View.VISIBLE);
			lin_empty.setVisibility(View.GONE);
			refresh_list.setVisibility(View.GONE);
		}
		else
		{
			// Only tabs 0, 2 and 5 get a radio button checked here. This runs before the listener
			// below is attached, so it does not trigger a fetch, and getListData is called
			// explicitly instead.
			switch (currentIndex)
			{
				case 0:
					group.check(R.id.rb_orderlist_prereceiving);
					break;
				case 2:
					group.check(R.id.rb_orderlist_refunding);
					break;
				case 5:
					group.check(R.id.rb_orderlist_all);
					break;
				
				default:
					break;
			}
			getListData();
		}
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// An unknown id leaves currentIndex on the previous tab.
				switch (checkedId)
				{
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
					case R.id.rb_orderlist_returning_goods:
						currentIndex = 3;
						break;
					case R.id.rb_orderlist_order_done:
						currentIndex = 4;
						break;
					
					default:
						break;
				}
				// Resetting to page 1 makes the fetch below replace the tab's cached list rather
				// than append to it.
				pageIndexs[currentIndex] = 1;
				if (lists[currentIndex].size() == 0)
				{
					getListData();
				}
				else
				{
					// Both branches fetch. With a non-empty cache, the cached list is also shown
					// at once while the request is running.
					getListData();
					lin_net.setVisibility(View.GONE);
					lin_empty.setVisibility(View.GONE);
					lin_init.setVisibility(View.GONE);
					adapter.updateList(lists[currentIndex]);
				}
			}
		});
	}
	
	/** 初始化RefreshLayout */
	private void initRefreshLayout()
	{
		mRefreshLayout.setDelegate(this);
		BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(this, false);
		mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
		mRefreshLayout.setLoadMoreVisiable(false);
	}
	
	private void getListData()
	{
		if(!sweet.isShowing()){sweet.show();}
		// The loading panel shows until parse hides it.
		lin_init.setVisibility(View.VISIBLE);
		lin_net.setVisibility(View.GONE);
		lin_empty.setVisibility(View.GONE);
		refresh_list.setVisibility(View.VISIBLE);
		new HandleAsync().excute(new HandleAsync.Listener()
		{
			@Override
			public void parse(String data)
			{
				if(sweet.isShowing()){sweet.dismiss();}
				Log.i("订单数据", data);
				// Both indicators are stopped because this reply may answer either a refresh or a
				// load-more.
				mRefreshLayout.endRefreshing();
				mRefreshLayout.endLoadingMore();
				// An empty reply shows the empty panel when the network is up, and the no-network
				// panel when it is down.
				if (StringUtil.isNullOrEmpty(data))
				{
					lin_init.setVisibility(View.GONE);
					if (TyhcApplication.getInstance().isNetConnected())
					{
						lin_net.setVisibility(View.GONE);
						lin_empty.setVisibility(View.VISIBLE);
					}
					else
					{
						lin_net.setVisibility(View.VISIBLE);
						lin_empty.setVisibility(View.GONE);
					}
				}
				else
				{
					try
					{
						JSONObject json = new JSONObject(data);
						// The raw text is searched for key names before either key is read.
						if(data.contains("error_code")){
							showToast(Constant.getErrorByCode(OrderListActivity.this,json.getString("error_code")));
						}else if(data.contains("recordCount")){
							recordCount = json.getInt("recordCount");
							if (recordCount == 0)
							{
								lin_init.setVisibility(View.GONE);
								lin_net.setVisibility(View.GONE);
								lin_empty.setVisibility(View.VISIBLE);
								return;
							}
							// For example, with 95 records and 40 per page, page 2 covers 80 rows,
							// 95 > 80, and load-more stays on. At page 3, 95 > 120 is false, so
							// load-more turns off.
							if (recordCount > pageSize * pageIndexs[currentIndex])
							{
								mRefreshLayout.setLoadMoreVisiable(true);
							}
							else
							{
								mRefreshLayout.setLoadMoreVisiable(false);
							}
							ArrayList<Order> os = new Gson().fromJson(json.getString("orders"), new TypeToken<ArrayList<Order>>()
							{
							}.getType());
							if (os.size() != 0)
							{
								// A first-page reply replaces the tab's list; later pages are
								// appended to earlier pages.
								if (pageIndexs[currentIndex] == 1)
								{
									lists[currentIndex].clear();
								}
								lists[currentIndex].addAll(os);
								adapter.updateList(lists[currentIndex]);
							}
							else
							{
								lin_init.setVisibility(View.GONE);
								lin_net.setVisibility(View.GONE);
								lin_empty.setVisibility(View.VISIBLE);
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					// Runs after every non-empty reply except the zero-record return, including
					// after a parse exception.
					lin_net.setVisibility(View.GONE);
					lin_empty.setVisibility(View.GONE);
					lin_init.setVisibility(View.GONE);
				}
			}
			
			@Override
			public String getResult()
			{
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// The page, state and tab are read when the request is built, using whichever tab
				// is current at that moment.
				paras.add(new Pair("pageIndex", pageIndexs[currentIndex] + ""));
				paras.add(new Pair("pageSize", pageSize + ""));
				paras.add(new Pair("state", states[currentIndex] + ""));
				paras.add(new Pair("userId", TyhcApplication.userbean.getUserId() + ""));
				Log.i("订单参数", "参数：" + states[currentIndex]);
				return HttpEntity.doPostLocal("index.php?r=orderlist", paras);
			}
		});
	}
	
	@OnClick(R.id.btn_orderlist_no_net)
	void doClick(View v)
	{
		// Retry starts the current tab again from page 1 with an empty list.
		lists[currentIndex].clear();
		pageIndexs[currentIndex] = 1;
		getListData();
	}
	
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout)
	{
		lists[currentIndex].clear();
		pageIndexs[currentIndex] = 1;
		getListData();
	}
	
	@Override
	public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout)
	{
		// Another page is requested only while rows fetched so far are fewer than recordCount. For
		// example, page 2 × 40 = 80 < 95 moves on to page 3.
		if (pageIndexs[currentIndex] * pageSize < recordCount)
		{
			pageIndexs[currentIndex]++;
			getListData();
		}
		else
		{
			mRefreshLayout.setLoadMoreVisiable(false);
			mRefreshLayout.endLoadingMore();
			return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Applies to request 119 with an Intent returned. On any tab but 0, result 123 removes the
		// order from the current tab, and on tab 3 it also empties tab 0's cache. On tab 0, 120
		// reloads tab 0 from page 1 and stops. 121 and 122 clear tab 4 or tab 3, and then the
		// order is removed from tab 0.
		if(requestCode == 119 && resultCode == 123 && data != null && currentIndex != 0)
		{
			String orderId = data.getStringExtra("orderId");
			// 对于其它view
			updateAdapter(orderId);
			if (currentIndex == 3)
			{
				lists[0].clear();
			}
		}
		else if (requestCode == 119 && data != null && currentIndex == 0)
		{
			String orderId = data.getStringExtra("orderId");
			if (resultCode == 121)
			{
				// 刷新已完成订单view
				lists[4].clear();
			}
			else if (resultCode == 120)
			{
				// 重新加载当前view
				lists[0].clear();
				pageIndexs[currentIndex] = 1;
				getListData();
				return;
			}
			else if (resultCode == 122)
			{
				// 刷新退货view
				lists[3].clear();
			}
			updateAdapter(orderId);
		}
	}

	public void updateAdapter(String orderId)
	{
		// Removes each entry whose id equals orderId from the current tab and pushes the list to
		// the adapter after each removal. orderId must be non-null, since equals is called on it.
		for (int i = 0; i < lists[currentIndex].size(); i++)
		{
			if(orderId.equals(lists[currentIndex].get(i).getOrderId())){
				lists[currentIndex].remove(i);
				adapter.updateList(lists[currentIndex]);
			}
		}
	}

	public void updateCurrentList(int flag,String orderId)
	{
		// A flag of -1 reloads the current tab from page 1. Any other flag must be a tab index 0
		// to 5: that tab's cache is cleared and the order is removed from the current tab.
		if (flag != -1)
		{
			lists[flag].clear();
			updateAdapter(orderId);
		}
		else
		{
			lists[currentIndex].clear();
			pageIndexs[currentIndex] = 1;
			getListData();
		}
	}

	/**
	 * The Handler is created during activity construction on the main thread, so it uses the main
	 * looper and can show toasts.
	 */
	@SuppressLint("HandlerLeak") public Handler mHandler = new Handler(){  
        @Override
        @SuppressWarnings("unused") 
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case SDK_PAY_FLAG: {  
                // msg.obj must be a Map<String, String>, otherwise this cast or PayResult fails.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);  
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();  
                // 判断resultStatus 为9000则代表支付成功  
                if (TextUtils.equals(resultStatus, "9000")) {  
                     Toast.makeText(OrderListActivity.this, "支付成功", Toast.LENGTH_SHORT).show(); 
                } else {  
                     Toast.makeText(OrderListActivity.this, "支付失败", Toast.LENGTH_SHORT).show(); 
                }  
                break;  
            }  
            default:  
                break;  
            }  
        };  
    };
}
