/*
 * Shows the orders under key 1 with per-row pay and cancel buttons, plus checkboxes for paying
 * several orders at once. The inner PayOrderAdapter records checked orders in select_order_map and
 * toggles the shared pay button. Clicking pay joins the selected ids and sums their totals, and
 * getMultiOrderId posts them on a background thread. Each background request reports through a
 * Handler message whose what field picks the outcome: 0 no response, 1 success, 2 server rejection
 * with its message, 3 JSON error. A merge success hands a built OrderBean to MyOrderActivity.pay,
 * while a cancel success restarts MyOrderActivity.
 */
package com.obtabex.marketmanager.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.MyOrderActivity;
import com.obtabex.marketmanager.activity.NoNetServerError;
import com.obtabex.marketmanager.activity.Show_Order_Detail;
import com.obtabex.marketmanager.base.BasePage;
import com.obtabex.marketmanager.bean.OrderBean;
import com.obtabex.marketmanager.bean.UserInfo;
import com.obtabex.marketmanager.down_order.Good_Item_Info;
import com.obtabex.marketmanager.utils.NetUtils;
import com.obtabex.marketmanager.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Show_WaitPay_Fragment extends BasePage{

	private View rootView;
	private TyhcApplication mInstance;
	private UserInfo userInfo;
	private List<OrderBean> order_list;
	/**
	 * Shared with the adapter, which shows it while at least one row is checked and hides it when
	 * the count returns to zero.
	 */
	private static Button pay;
	private CustomProgressDialog pd;

	/**
	 * Each branch first dismisses pd, so the dialog opened in getMultiOrderId closes whatever the
	 * outcome.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 0:
				if(pd != null && pd.isShowing()){
					pd.dismiss();
					pd = null;
					Log.d("TAG", "进度条消失!!");
				}
				Intent intent = new Intent(ct, NoNetServerError.class);
				ct.startActivity(intent);
				((Activity)ct).finish();
				break;
			case 1:
				if(pd != null && pd.isShowing()){
					pd.dismiss();
					pd = null;
					Log.d("TAG", "进度条消失!!");
				}
				Bundle data = msg.getData();
				
				// The total is the one this page sent; the server reply supplies only the new
				// ordersid.
				double total = data.getDouble("total");
				String ordersid = data.getString("ordersid");
				OrderBean orderBean = new OrderBean();
				orderBean.setId(ordersid);
				orderBean.setTotalprice(total);
				// A merged order has no single item, so a placeholder Good_Item_Info carries the
				// merged-order label as its name.
				Good_Item_Info goodinfo = new Good_Item_Info();
				goodinfo.setGood_name("合并订单");
				orderBean.setGoodinfo(goodinfo);
				
				// Payment is only started when hosted by MyOrderActivity; otherwise the result is
				// dropped after the dialog closes.
				if(ct instanceof MyOrderActivity){
					((MyOrderActivity)ct).pay(orderBean);
				}
				break;
			case 2:
				if(pd != null && pd.isShowing()){
					pd.dismiss();
					pd = null;
				}
				Toast.makeText(ct, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if(pd != null && pd.isShowing()){
					pd.dismiss();
					pd = null;
				}
				Toast.makeText(ct, "JSON解析异常", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};


	private int num = 0;
	/**
	 * Keyed by order id, so checking the same order twice keeps one entry; the adapter's checkbox
	 * listener fills and empties it, and the pay button reads it.
	 */
	private Map<String, OrderBean> select_order_map = new HashMap<String, OrderBean>();
	
	public Show_WaitPay_Fragment(Context ct) {
		super(ct);
	}


	
	public View initView(LayoutInflater inflater, int layoutResID) {
		return null;
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		
	}
	
	
	public View initView(LayoutInflater inflater) {
		mInstance = (TyhcApplication) ((MyOrderActivity)ct).getApplication();
		
		Map<Integer, List<OrderBean>> order_map = mInstance.getOrder_map();
		// The same key, 1, is passed to PayOrderAdapter as its type, which is what makes the row
		// checkboxes appear.
		order_list = order_map.get(1);
		
		userInfo = mInstance.getUser_2();
		
		if(order_list == null || order_list.size() <= 0){
			rootView = View.inflate(ct, R.layout.no_order_textview, null);
			TextView show_text = (TextView) rootView.findViewById(R.id.show_text);
			show_text.setText("您目前没有待付款订单");
		}else{
			initList();
		}
		
		return rootView;
	}


	private void initList() {
		rootView = View.inflate(ct, R.layout.order_listview, null);
    	final ListView listView = (ListView) rootView.findViewById(R.id.order_listview);
    	
    	listView.setAdapter(new PayOrderAdapter(1, order_list, ct, userInfo));
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
    			
    			// Reads order_list directly because PayOrderAdapter.getItem returns null.
    			mInstance.setSelectedOrder(order_list.get(position));
    			Intent intent = new Intent(ct, Show_Order_Detail.class);
    			ct.startActivity(intent);
    		}
    	});
    	
    	pay = (Button) rootView.findViewById(R.id.pay);
    	pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				String id = "";
				
				// Both lists are filled in one loop, so index i of each refers to the same order;
				// their order follows HashMap iteration, not the on-screen order.
				Iterator<Map.Entry<String, OrderBean>> it = select_order_map.entrySet().iterator();
				List<String> id_list = new ArrayList<String>();
				List<Double> money_list = new ArrayList<Double>();
				while(it.hasNext()){
					Map.Entry<String, OrderBean> entry = (Map.Entry<String, OrderBean>) it.next();
					String key = entry.getKey();
					OrderBean value = entry.getValue();
					id_list.add(key);
					money_list.add(value.getTotalprice());
				}
				
				double money = 0;
				
				// Joins ids with commas and no trailing comma. For example, orders "a" (10.5) and
				// "b" (4.5) give "a,b" and 15.0, or "b,a" if the map returns them that way. With
				// nothing selected, the request goes out with an empty string and 0.
				for(int i=0;i<id_list.size();i++){
					if(i == id_list.size()-1){
						id += id_list.get(i);
					}else{
						id += (id_list.get(i)+",");
					}
					
					money += money_list.get(i);
				}
				
				
				getMultiOrderId(id,money);
			}
		});
	}

	
	/**
	 * Shows a non-cancelable progress dialog, then posts phone, appkey, joined ids and total to
	 * the get_order_id endpoint on a new thread; the result comes back only through handler.
	 */
	protected void getMultiOrderId(final String orders, final double total) {
		pd = new CustomProgressDialog(ct);
		pd = CustomProgressDialog.createDialog(ct);  
		pd.setMessage("请稍后");
		pd.setCancelable(false);
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// what starts at 0, so if an unchecked exception escapes the try, the finally
				// block still sends the no-response case.
				Message msg = Message.obtain();
				JSONObject json = new JSONObject();
				try {
					json.put("phone", userInfo.getPhone());
					json.put("appkey", userInfo.getAppkey());
					json.put("orders", orders);
					json.put("total", total);
					String api = ct.getResources().getString(R.string.get_order_id);
					json = NetUtils.HttpPostData(api, json.toString());
					if(json!=null){
						int code = json.getInt("code");
						String message = json.getString("message");
						
						// Only code 218 counts as success; ordersid is read from the nested data
						// object and travels with the total in the message Bundle.
						if (code==218) {
							msg.what=1;
							String ordersid = json.getJSONObject("data").getString("ordersid");
							Bundle data = new Bundle();
							data.putDouble("total", total);
							data.putString("ordersid", ordersid);
							msg.setData(data);
						}else{
							msg.what=2;
						}
						// Set for both outcomes, but only case 2 shows it.
						msg.obj=message;
					}else{
						msg.what=0;
					}
				} catch (JSONException e) {
					msg.what=3;
					e.printStackTrace();
				}finally {
					handler.sendMessage(msg);
				}
				
			}
		}).start();
	}
	
	/**
	 * Has no body; each row's cancel button calls PayOrderAdapter's own cancleOrder, which Java
	 * resolves inside the inner class before this one.
	 */
	protected void cancleOrder(String id) {
		
	}


	@Override
	public void initData() {
	}

	/**
	 * Inflates a fresh row on every getView call and ignores convertView, so per-row checkbox
	 * state is kept in checks, not in the views.
	 */
	class PayOrderAdapter extends BaseAdapter{
		
		private List<OrderBean> order_list;
		private Context ct;
		private UserInfo userInfo;
		private CustomProgressDialog pd;
		private int type;
		/**
		 * Count of checked rows, used only to decide whether the pay button is visible.
		 */
		private int num = 0;
		/**
		 * One flag per row, sized from the list when the adapter is built, so positions must stay
		 * within that original size.
		 */
		private boolean[] checks;
		
		/**
		 * Mirrors the page's handler but serves cancel requests, dismissing the adapter's own pd
		 * that the cancel button opens.
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				
				switch (msg.what) {
				case 0:
					if(pd != null && pd.isShowing()){
						pd.dismiss();
						pd = null;
						Log.d("TAG", "进度条消失!!");
					}
					Intent intent = new Intent(ct, NoNetServerError.class);
					ct.startActivity(intent);
					((Activity)ct).finish();
					break;
				// Reached only after cancleOrder gets a success code from the server.
				case 1:
					if(pd != null && pd.isShowing()){
						pd.dismiss();
						pd = null;
						Log.d("TAG", "进度条消失!!");
					}
					// reload the order list after a successful cancel
					Intent reload = new Intent(ct, MyOrderActivity.class);
					ct.startActivity(reload);
					((MyOrderActivity)ct).finish();
					break;
				case 2:
					if(pd != null && pd.isShowing()){
						pd.dismiss();
						pd = null;
					}
					Toast.makeText(ct, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					if(pd != null && pd.isShowing()){
						pd.dismiss();
						pd = null;
					}
					Toast.makeText(ct, "JSON解析异常", Toast.LENGTH_SHORT).show();
					break;
				}
			};
		};
		
		public PayOrderAdapter(int type,List<OrderBean> order_list,Context ct, UserInfo userInfo) {
			super();
			this.order_list = order_list;
			this.ct = ct;
			this.userInfo = userInfo;
			this.type = type;
			checks = new boolean[order_list.size()];
		}


		@Override
		public int getCount() {
			return order_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final OrderBean orderBean = order_list.get(position);
			
			final Good_Item_Info goodinfo = orderBean.getGoodinfo();
			
			View view = View.inflate(ct, R.layout.order_item, null);
			TextView create_time = (TextView) view.findViewById(R.id.create_time);
			TextView order_state = (TextView) view.findViewById(R.id.order_state);
			ImageView good_pic = (ImageView) view.findViewById(R.id.good_pic);
			TextView good_name = (TextView) view.findViewById(R.id.good_name);
			TextView good_sum = (TextView) view.findViewById(R.id.good_sum);
			TextView good_price = (TextView) view.findViewById(R.id.good_price);
			TextView order_price = (TextView) view.findViewById(R.id.order_price);
			
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.order_opt);
			Button opt_bt1 = (Button) view.findViewById(R.id.opt_bt1);
			Button opt_bt2 = (Button) view.findViewById(R.id.opt_bt2);
			
			final CheckBox select_order = (CheckBox) view.findViewById(R.id.select_order);
			
			BitmapUtils bitmapUtils = new BitmapUtils(ct);
			bitmapUtils.display(good_pic, goodinfo.getImage_uri());
			
			//待付款
			if(orderBean.getState_tag()==1){
				
				// Rows whose state tag is not 1 keep the layout's default buttons with no
				// listeners and no checkbox.
				opt_bt2.setText("取消订单");
				opt_bt2.setBackgroundResource(R.drawable.gray_border_bt);
				opt_bt2.setTextColor(ct.getResources().getColor(R.color.gray_text));
				opt_bt2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog opens before the request thread starts and is closed by this
						// adapter's handler when the result arrives.
						pd = new CustomProgressDialog(ct);
						pd = CustomProgressDialog.createDialog(ct);  
						pd.setMessage("正在与服务器对话");
						pd.setCancelable(false);
						pd.show();
						cancleOrder(orderBean.getId());
					}
				});
				opt_bt1.setText("付款");
				opt_bt1.setBackgroundResource(R.drawable.btn_orange_background);
				opt_bt1.setTextColor(ct.getResources().getColor(R.color.white));
				
				opt_bt1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(ct instanceof MyOrderActivity){
							((MyOrderActivity)ct).pay(orderBean);
						}
					}
				});
				
				if(type == 1){
					select_order.setVisibility(View.VISIBLE);
					// An OnClickListener rather than a checked-change listener, so the setChecked
					// call below restores the saved state without touching num or
					// select_order_map.
					select_order.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							boolean isChecked = select_order.isChecked();
							if(isChecked){
								select_order_map.put(orderBean.getId(), orderBean);
								num = num + 1;
								// After the increment num is at least 1, so a check always shows
								// the pay button.
								if(num>0){
									pay.setVisibility(View.VISIBLE);
								}
							}else{
								// The guard keeps num from going below zero; unchecking the last
								// checked row brings it from 1 to 0 and hides the pay button.
								if(num>0){
									num = num-1;
								}
								if(num==0){
									pay.setVisibility(View.GONE);
								}
								select_order_map.remove(orderBean.getId());
							}
							System.out.println("num = "+num);
							System.out.println("isChecked = "+isChecked);
							
							
							// Stored per position so the box is restored when the row is rebuilt
							// after scrolling.
							checks[position] = isChecked;
						}
					});
					select_order.setChecked(checks[position]);
				}
				
			}
			// These fields are filled for every row, whatever its state tag.
			good_sum.setText("* "+orderBean.getNum());
			good_price.setText("￥ "+goodinfo.getGood_price());
			
			create_time.setText("下单时间： "+orderBean.getCreate_time());
			order_state.setText(orderBean.getOrder_state());
			
			good_name.setText(goodinfo.getGood_name());
			order_price.setText("￥ "+orderBean.getTotalprice());
			
			return view;
		}


		/**
		 * Posts phone, appkey and the order id to del_order_uri on a new thread. It reports
		 * through this adapter's handler using the same what codes as the page's handler.
		 */
		protected void cancleOrder(final String id) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					JSONObject json = new JSONObject();
					try {
						json.put("phone", userInfo.getPhone());
						json.put("appkey", userInfo.getAppkey());
						json.put("id",id);
						String api = ct.getResources().getString(R.string.del_order_uri);
						json = NetUtils.HttpPostData(api, json.toString());
						if(json!=null){
							int code = json.getInt("code");
							String message = json.getString("message");
							// Only code 216 counts as a successful cancel; any other code shows
							// the server's message in a toast.
							if (code==216) {
								msg.what=1;
							}else{
								msg.what=2;
							}
							msg.obj = message;
						}else{
							msg.what=0;
						}
					} catch (JSONException e) {
						msg.what=3;
						e.printStackTrace();
					}finally {
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}
	
	}
