/*
 * Builds one list row per order and sets the row's two buttons and checkbox according to the
 * order's state tag (1 to 4). The cancel and confirm-receipt actions post a JSON body of phone,
 * appkey and order id from a worker thread, then pass a Message to a Handler. The Handler maps
 * what codes to results: 1 success replaces the current activity with a new MyOrderActivity, 2
 * shows the server's message, 0 (no response) opens NoNetServerError, and 3 reports a JSON error.
 * The pd field is the progress dialog shared between a click that shows it and the handler that
 * dismisses it.
 */
package com.obtabex.marketmanager.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.MyOrderActivity;
import com.obtabex.marketmanager.activity.NoNetServerError;
import com.obtabex.marketmanager.bean.OrderBean;
import com.obtabex.marketmanager.bean.UserInfo;
import com.obtabex.marketmanager.down_order.Good_Item_Info;
import com.obtabex.marketmanager.utils.NetUtils;
import com.obtabex.marketmanager.view.CustomProgressDialog;
import com.obtabex.marketmanager.view.Custom_dialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {
	private Context ct;
	private UserInfo userInfo;
	private List<OrderBean> order_list;
	private int type;
	
	public OrderAdapter(int type,List<OrderBean> order_list, Context ct,UserInfo userInfo) {
		this.order_list = order_list;
		this.ct = ct;
		this.userInfo=userInfo;
		this.type=type;
		// The context is cast to Activity here, so the adapter can only be built with an Activity
		// as ct.
		mInstance=(TyhcApplication) ((Activity)ct).getApplication();
	}
	private TyhcApplication mInstance;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final OrderBean orderBean=order_list.get(position);
		final Good_Item_Info goodinfo=orderBean.getGoodinfo();
		// A new row is inflated on every call, and convertView is not reused, so each row's
		// listeners capture only that row's orderBean.
		View view=View.inflate(ct, R.layout.order_item, null);
		TextView create_time=(TextView) view.findViewById(R.id.create_time);
		TextView order_state=(TextView) view.findViewById(R.id.order_state);
		ImageView good_pic=(ImageView) view.findViewById(R.id.good_pic);
		TextView good_name=(TextView) view.findViewById(R.id.good_name);
		TextView good_sum=(TextView) view.findViewById(R.id.good_sum);
		TextView good_price=(TextView) view.findViewById(R.id.good_price);
		TextView order_price=(TextView) view.findViewById(R.id.order_price);
		RelativeLayout order_opt=(RelativeLayout)view.findViewById(R.id.order_opt);
		final Button opt_bt1=(Button) view.findViewById(R.id.opt_bt1);
		final Button opt_bt2=(Button) view.findViewById(R.id.opt_bt2);
		final CheckBox select_order=(CheckBox)view.findViewById(R.id.select_order);
		//给ImageView加载网络url图片
		BitmapUtils bitmapUtils=new BitmapUtils(ct);
		bitmapUtils.display(good_pic, goodinfo.getImage_uri());	
	
		//根据订单状态设置按钮
	
		if(orderBean.getState_tag()==1){
			// In state 1 the right button cancels and the left button pays. Unlike states 2 to 4,
			// this state leaves the select checkbox visible.
			opt_bt2.setText("取消订单");
			opt_bt2.setBackgroundResource(R.drawable.gray_border_bt);
			opt_bt2.setTextColor(ct.getResources().getColor(R.color.gray_text));
			opt_bt2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is non-cancelable, and pd keeps only the latest one, which is the
					// dialog the handler later dismisses when the reply arrives.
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
			opt_bt1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Payment is delegated to the hosting MyOrderActivity. With any other context,
					// the click does nothing.
					if(ct instanceof MyOrderActivity){
						((MyOrderActivity) ct).pay(orderBean);
						
					}
				}
			});
		}		
		// In state 2 there is no action, so both the checkbox and the whole button bar are hidden.
		if(orderBean.getState_tag()==2){
			select_order.setVisibility(View.GONE);
			order_opt.setVisibility(View.GONE);
		}
		if(orderBean.getState_tag()==3){
			select_order.setVisibility(View.GONE);
			// In state 3 the right button confirms receipt and the left button shows shipping
			// details.
			opt_bt2.setText("确认收货");
			opt_bt2.setBackgroundResource(R.drawable.btn_orange_background);
			opt_bt2.setTextColor(ct.getResources().getColor(R.color.white));
			opt_bt2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(ct, "确认收货", Toast.LENGTH_SHORT).show();
					confirm_receive_good(orderBean.getId());
				}
			});
			opt_bt1.setText("查看物流");
			opt_bt1.setBackgroundResource(R.drawable.watermelon_red_bt);
			opt_bt1.setTextColor(ct.getResources().getColor(R.color.white));
			opt_bt1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both the carrier and the tracking number are required. TextUtils.isEmpty
					// treats null as empty, so a missing field shows a toast instead of the
					// dialog.
					if(TextUtils.isEmpty(orderBean.getShip_company())||TextUtils.isEmpty(orderBean.getShipid())){
						Toast.makeText(ct, "暂无物流信息", Toast.LENGTH_SHORT).show();
						return;
					}
					final Dialog dialog=Custom_dialog.pumpConfirmDialog(ct, "物流详情", "订单号："+orderBean.getId()+"\n物流公司："+orderBean.getShip_company()+"\n快递单号："+orderBean.getShipid(), "我知道了");
					// The confirm listener is registered after the dialog is created and only
					// dismisses this dialog.
					Custom_dialog.setConfirmListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			});		
		}
		if(orderBean.getState_tag()==4){
			// In state 4 only the left button remains, and it cancels the order.
			select_order.setVisibility(View.GONE);
			opt_bt1.setText("取消订单");
			opt_bt1.setBackgroundResource(R.drawable.gray_border_bt);
			opt_bt1.setTextColor(ct.getResources().getColor(R.color.gray_text));
			opt_bt1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pd = new CustomProgressDialog(ct);
					 pd = CustomProgressDialog.createDialog(ct);
					 pd.setMessage("正在与服务器对话");
					 pd.setCancelable(false);
					 pd.show();
					cancleOrder(orderBean.getId());
				}
			});
			opt_bt2.setVisibility(View.GONE);
		}
		// These fields are filled for every state, including tags outside 1 to 4, which keep the
		// layout's default buttons.
		good_sum.setText("* "+orderBean.getNum());
		good_price.setText("￥ "+goodinfo.getGood_price());
		create_time.setText("下单时间： "+orderBean.getCreate_time());
		order_state.setText(orderBean.getOrder_state());
		good_name.setText(goodinfo.getGood_name());
		order_price.setText("￥ "+orderBean.getTotalprice());
		return view;
	}

	/**
	 * 根据订单编号确认收货
	* @param id
	 */
	protected void confirm_receive_good(final String id) {
		// Network I/O runs on a worker thread because Android rejects it on the main thread. The
		// result comes back only through handler1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg=Message.obtain();
				JSONObject json=new JSONObject();
				try {
					json.put("phone", userInfo.getPhone());
					json.put("appkey", userInfo.getAppkey());
					json.put("id", id);
					json = NetUtils.HttpPostData(ct.getResources().getString(R.string.confirm_receive_good), json.toString());
					if(json!=null){
						int code=json.getInt("code");
						String message=json.getString("message");
						// Only code 218 counts as success. Any other code becomes what=2 and
						// carries the server's message text to be shown.
						if(code==218){
							msg.what=1;
						}else{
							msg.what=2;
						}
						msg.obj=message;
					}else{
						msg.what=0;
					}
				} catch (JSONException e) {
					// A JSONException, for example when the reply lacks code or message, becomes
					// what=3.
					msg.what=3;
					e.printStackTrace();
				}finally{
					// The finally block sends exactly one message per request. Message.obtain
					// starts with what=0, so an unchecked exception thrown before what is set is
					// reported as a network failure.
					handler1.sendMessage(msg);
				}
			}
		}).start();
	}
	
	private CustomProgressDialog pd;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the adapter, so
	 * its toasts and activity changes run on that thread.
	 */
	private Handler handler1=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//正常工作
			case 1:
				if(pd!=null){
					 if(pd.isShowing()){
						 pd.dismiss();
						 pd=null;
						 Log.d("TAG", "进度条消失!!");
						 }
				 }	
				// On success, a new MyOrderActivity is started and the current one finished. This
				// cast requires ct to be a MyOrderActivity.
				Intent intent=new Intent(ct,MyOrderActivity.class);
				ct.startActivity(intent);
				((MyOrderActivity)ct).finish();
				break;
				//code值为错误原因
			case 2:
				Toast.makeText(ct, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
				//网络异常
			case 0:
				if(pd!=null){
					 if(pd.isShowing()){
						 pd.dismiss();
						 pd=null;
						 Log.d("TAG", "进度条消失!!");
						 }
				 }	
				// A null reply sends the user to the no-network screen and closes the current
				// activity.
				Intent server_intent=new Intent(ct,NoNetServerError.class);
				ct.startActivity(server_intent);
				((Activity)ct).finish();
				break;
			case 3:
				Toast.makeText(ct, "JSON解析异常", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Cancels an order the same way as confirm_receive_good, but against del_order_uri. Here
	 * success is code 216, and results go to handler.
	 */
	protected void cancleOrder(final String id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg=Message.obtain();
				JSONObject json=new JSONObject();
				try {
					json.put("phone", userInfo.getPhone());
					json.put("appkey", userInfo.getAppkey());
					json.put("id", id);
					json = NetUtils.HttpPostData(ct.getResources().getString(R.string.del_order_uri), json.toString());
					if(json!=null){
						int code=json.getInt("code");
						String message=json.getString("message");
						if(code==216){
							msg.what=1;
						}else{
							msg.what=2;
						}
						msg.obj=message;
					}else{
						msg.what=0;
					}
				} catch (JSONException e) {
					msg.what=3;
					e.printStackTrace();
				}finally{
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
			
	/**
	 * This handler matches handler1, except that cases 2 and 3 also dismiss the progress dialog
	 * before showing their toast.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//正常工作
			case 1:
				if(pd!=null){
					 if(pd.isShowing()){
						 pd.dismiss();
						 pd=null;
						 Log.d("TAG", "进度条消失!!");
						 }
				 }	
				Intent intent=new Intent(ct,MyOrderActivity.class);
				ct.startActivity(intent);
				((MyOrderActivity)ct).finish();
				break;
				//code值为错误原因
			case 2:
				// The user stays on the list after a refused cancel, so the dialog must be closed
				// here or it would stay on screen, since it is non-cancelable.
				if(pd!=null&&pd.isShowing()){
					pd.dismiss();
					pd=null;
				}
				Toast.makeText(ct, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
				//网络异常
			case 0:
				if(pd!=null){
					 if(pd.isShowing()){
						 pd.dismiss();
						 pd=null;
						 Log.d("TAG", "进度条消失!!");
						 }
				 }	
				Intent server_intent=new Intent(ct,NoNetServerError.class);
				ct.startActivity(server_intent);
				((Activity)ct).finish();
				break;
			case 3:
				if(pd!=null&&pd.isShowing()){
					pd.dismiss();
					pd=null;
				}
				Toast.makeText(ct, "JSON解析异常", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
