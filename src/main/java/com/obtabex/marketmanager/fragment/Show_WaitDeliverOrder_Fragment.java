/*
 * Shows the orders stored under key 2 of the application's order map as a list page. initView
 * reads the current user and that list from the application object. It then either inflates an
 * empty-state message or hands the list to initList. initList binds the list to an OrderAdapter of
 * type 2 and makes each tapped row the application's selected order before opening
 * Show_Order_Detail.
 */
package com.obtabex.marketmanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.MyOrderActivity;
import com.obtabex.marketmanager.activity.Show_Order_Detail;
import com.obtabex.marketmanager.adapter.OrderAdapter;
import com.obtabex.marketmanager.base.BasePage;
import com.obtabex.marketmanager.bean.OrderBean;
import com.obtabex.marketmanager.bean.UserInfo;

import java.util.List;
import java.util.Map;

/**
 * 待发货订单
 */
public class Show_WaitDeliverOrder_Fragment extends BasePage{

	private TyhcApplication mInstance;
	private View rootView;
	private UserInfo userInfo;
	private List<OrderBean> order_list;
	
	public Show_WaitDeliverOrder_Fragment(Context ct) {
		super(ct);
	}

	
	public View initView(LayoutInflater inflater, int layoutResID) {
		return null;
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		
	}
	
	
	public View initView(LayoutInflater inflater) {
		// Throws ClassCastException unless the page was constructed with a MyOrderActivity.
		mInstance = (TyhcApplication) ((MyOrderActivity)ct).getApplication();
		
		userInfo = mInstance.getUser_2();
		Map<Integer, List<OrderBean>> order_map = mInstance.getOrder_map();
		// A null or empty list both take the empty-state branch below, so initList only runs with
		// at least one order.
		order_list = order_map.get(2);
		
		if(order_list == null || order_list.size() <= 0){
			rootView = View.inflate(ct, R.layout.no_order_textview, null);
			TextView show_text = (TextView) rootView.findViewById(R.id.show_text);
			show_text.setText("您目前没有待发货订单");
		}else{
			initList();
		}
		
		return rootView;
	}


	private void initList() {
		rootView = View.inflate(ct, R.layout.order_listview, null);
    	final ListView listView = (ListView) rootView.findViewById(R.id.order_listview);
    	
    	// The adapter type matches the map key the list came from.
    	listView.setAdapter(new OrderAdapter(2, order_list, ct, userInfo));
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
    			
    			// The detail screen receives no extras; the selected order travels only through
    			// the application object, so this call must come before startActivity.
    			mInstance.setSelectedOrder(order_list.get(position));
    			Intent intent = new Intent(ct, Show_Order_Detail.class);
    			ct.startActivity(intent);
    		}
    	});
	}
	
	@Override
	public void initData() {
	}

	
	}
