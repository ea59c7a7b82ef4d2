/*
 * Builds the page of orders awaiting receipt from order lists the application object already holds
 * in an integer-keyed map, taking the list under key 3. With orders present, initView hands off to
 * initList, which shows them through an OrderAdapter; tapping one stores it as the application's
 * selected order and opens Show_Order_Detail. With a null or empty list, a text-only layout shows
 * a notice instead. The host context must be a MyOrderActivity, because initView casts it to reach
 * the application.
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

public class Show_WaitReceiveOrder_Fragment extends BasePage {

	private View rootView;
	private TyhcApplication mInstance;
	private UserInfo userInfo;
	private List<OrderBean> order_list;

	public Show_WaitReceiveOrder_Fragment(Context ct) {
		super(ct);
	}

	@Override
	public View initView(LayoutInflater inflater, int layoutResID) {
		return null;
	}

	@Override
	public View initView(LayoutInflater inflater) {
		mInstance = (TyhcApplication) ((MyOrderActivity) ct).getApplication();
		userInfo = mInstance.getUser_2();
		Map<Integer, List<OrderBean>> order_map=mInstance.getOrder_map();
		// A null order map would throw a NullPointerException here, while a missing key 3 or an
		// empty list falls through to the notice branch.
		order_list=order_map.get(3);
		if(order_list!=null&&order_list.size()>0){
			initList();
		}else{
			rootView = View.inflate(ct, R.layout.no_order_textview, null);
			TextView show_text=(TextView) rootView.findViewById(R.id.show_text);
			show_text.setText("您目前没有待收货订单");
		}
		return rootView;
	}

	private void initList() {
		rootView = View.inflate(ct, R.layout.order_listview, null);
		ListView listView=(ListView) rootView.findViewById(R.id.order_listview);
		// The adapter receives the same 3 that picked the list out of the map, plus the current
		// user.
		listView.setAdapter(new OrderAdapter(3,order_list, ct, userInfo));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The order travels through the application object rather than the intent, so it
				// is stored before startActivity runs.
				mInstance.setSelectedOrder(order_list.get(position));
				Intent intent=new Intent(ct,Show_Order_Detail.class);
				ct.startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {

	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

}
