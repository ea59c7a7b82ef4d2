/*
 * Turns the order-row actions raised by BaseOrderAdapter into confirmation dialogs and server
 * calls. Each action handler stores the target orderId and an action code in flag, then shows one
 * shared TipDialog. Confirming that dialog passes both values to OrderUtils.handleOrderState,
 * which reports back through success, where flag decides how the hosting OrderListActivity
 * refreshes. Payment skips the dialog: payOrder posts to the server and, by the returned state,
 * updates the list, shows an error, or runs an Alipay PayTask on a worker thread whose result goes
 * to the activity's handler. orderId and flag are single fields, so one pending action is tracked
 * at a time.
 */
package com.obtabex.marketmanager.order.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alipay.sdk.app.PayTask;
import com.solrolix.widget.TipDialog;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.BaseOrderAdapter;
import com.obtabex.marketmanager.bean.Order;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.order.OrderListActivity;
import com.obtabex.marketmanager.order.OrderUtils;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class OrderListAdapter extends BaseOrderAdapter implements BaseOrderAdapter.OnCancelListener, BaseOrderAdapter.OnPayOrderListener, BaseOrderAdapter.OnReceivingListener, BaseOrderAdapter.OnReturnListener, BaseOrderAdapter.OnDeleteListener, BaseOrderAdapter.OnDelayOrderListener, BaseOrderAdapter.OnCancelRefundListener, BaseOrderAdapter.OnCancelReturnListener, OrderUtils.OrderCallback {
	private String orderId;
	private String price;
	private TipDialog tip;
	private Dialog dialog;
	/**
	 * 1:	取消订单
	 *   2退款
	 *   3确认收货
	 *   4延长收货
	 *   5退货
	 *   6取消退货
	 *   7取消退款
	 *   8删除订单
	 */
	private int flag;
	protected float bal;
	private SweetAlertDialog sweet;
	private String body;
	private OrderListActivity orderListActivity;
	public OrderListAdapter(Context context, ArrayList<Order> list,SweetAlertDialog sweet){
		super(context, list);
		// The context must be an OrderListActivity, otherwise this cast throws ClassCastException;
		// the activity is later used for list refreshes and as the target of the Alipay result
		// message.
		this.orderListActivity=(OrderListActivity)context;
		this.sweet=sweet;
		// Listeners are registered before initDialog creates tip and dialog, but no handler can
		// run until the constructor returns, so both exist by the time one is called.
		implementsListener();
		initDialog();
	}

	/**
	 * The confirm button reads orderId, flag and the typed reason at click time, so a handler must
	 * set them before dialog.show(). Both buttons hide the reason field again, so actions that
	 * never show it start with it hidden.
	 */
	private void initDialog() {
		tip = new TipDialog();
		dialog = tip.getDialog(context);
		tip.setConfirmListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				OrderUtils.handleOrderState(context,sweet, orderId, flag, tip.getReasonString(), OrderListAdapter.this);
				tip.setReasonVisiable(View.GONE, 0);
			}
		});
		tip.setCancelListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						tip.setReasonVisiable(View.GONE, 0);
					}
				});
	}

	private void implementsListener() {
		setOnCancelListener(this);
		setOnPayOrderListener(this);
		setOnReceivingListener(this);
		setOnReturnListener(this);
		setOnDeleteListener(this);
		setOnDelayOrderListener(this);
		setOnCancelRefundListener(this);
		setOnCancelReturnListener(this);
	}
	
	@Override
	public void deleteOrder(String orderId) {
		System.out.println("deleteOrder orderId="+orderId);
		initDialogMsg(orderId,R.string.tip_order_delete,8);
	}

	@Override
	public void returnOrder(String orderId,String date,String price) {
		System.out.println("returnOrder orderId="+orderId);
		this.orderId=orderId;
		flag=5;
		tip.setReasonVisiable(View.VISIBLE, R.string.hint_order_return);
		tip.setTipMsg(String.format(context.getResources().getString(R.string.tip_order_return),orderId,date,price));
		dialog.show();
	}

	@Override
	public void receivingOrder(String orderId) {
		System.out.println("receivingOrder orderId="+orderId);
		initDialogMsg(orderId,R.string.tip_order_confirm_receive,3);
	}

	@Override
	public void delayOrder(String orderId) {
		System.out.println("delayOrder orderId="+orderId);
		this.orderId=orderId;
		initDialogMsg(orderId,R.string.tip_order_delay,4);
	}
	

	@Override
	public void cancelReturn(String orderId) {
		System.out.println("cancelReturn orderId="+orderId);
		initDialogMsg(orderId,R.string.tip_order_cancel_return,6);
	}

	@Override
	public void cancelRefund(String orderId) {
		System.out.println("cancelRefund orderId="+orderId);
		initDialogMsg(orderId,R.string.tip_order_cancel_refund,7);
	}
	
	/**
	 * Shared setup for the confirm-only actions: it stores the target and action code, then shows
	 * a fixed prompt without the reason field.
	 */
	protected void initDialogMsg(String orderId,int _id,int flag){
		this.orderId=orderId;
		this.flag=flag;
		tip.setTipMsg(_id);
		dialog.show();
	}
	
	@Override
	public void success(String msg) {
		if(flag==1){
			((OrderListActivity)context).updateAdapter(orderId);
		}else if(flag==4){//延长收货
			String date="";
			// Only the part after the first colon is used: "a:b:c" splits to ["a","b","c"] and
			// date becomes "b". Without a colon the toast gets an empty date.
			if (msg.contains(":")) {
				String[] arr = msg.split(":");
				date = arr[1];
			}
			((OrderListActivity)context).showToast(String.format(context.getResources().getString(R.string.txt_receive_success), date));
			((OrderListActivity)context).updateCurrentList(-1,"");
		}else if(flag==3){//确认收货
			((OrderListActivity)context).updateCurrentList(4,orderId);
		}else if(flag==5){
			((OrderListActivity)context).updateCurrentList(3,orderId);
		}else if(flag==6){
			((OrderListActivity)context).updateCurrentList(0,orderId);
		}else if(flag==7||flag==8){
			((OrderListActivity)context).updateAdapter(orderId);
		}
	}
	protected void showToast(String str){
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * type is sent as payType and is also passed to updateCurrentList when the server reports
	 * state 1. orderId and price must already be set, because getResult reads them from the
	 * fields.
	 */
	protected void payOrder(final  int type) {
		if(!sweet.isShowing()){
			sweet.show();
		}
		 new HandleAsync().excute(new HandleAsync.Listener(){

				@Override
				public void parse(String result) {
					if (sweet.isShowing()) {
						sweet.dismiss();
					} 
					// An empty reply means no usable response, and the connectivity check picks
					// which message to show.
					if (StringUtil.isNullOrEmpty(result)) {
						if (TyhcApplication.getInstance().isNetConnected()) {
							showToast("服务器中断，请稍候");
						} else {
							showToast("网络中断，请稍等");
						}
					} else {
						try {
							JSONObject json=new JSONObject(result);
							int state=json.getInt("state");
							if(state==2||state==3){//支付宝
								// For Alipay states the error_code field carries the order string
								// handed to payV2.
								final String orderInfo=json.getString("error_code");
								Runnable payRunnable = new Runnable() {
									@Override
									public void run() {
										PayTask alipay = new PayTask((Activity)context); 
										Map<String,String> result = alipay.payV2(orderInfo, true);

										Message msg = new Message();
										// what=1 tags the message so the activity's handler can
										// treat msg.obj as the Alipay result map.
										msg.what = 1;
										msg.obj = result;
										orderListActivity.mHandler.sendMessage(msg);
									}
								};

								// 必须异步调用
								Thread payThread = new Thread(payRunnable);
								payThread.start();
							}else if(state==1){
								showToast("支付成功");
								((OrderListActivity)context).updateCurrentList(type,orderId);
							}else if(state==0){
								showToast(Constant.getErrorByCode(context, json.getString("error_code")));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}


				@Override
				public String getResult() {
					ArrayList<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("userId", "" + TyhcApplication.userbean.getUserId()));
					paras.add(new Pair("body", "阻击兽纳米防爆膜"));
					paras.add(new Pair("money", price));
					paras.add(new Pair("payType",""+type));
					paras.add(new Pair("orderid", orderId));
					return HttpEntity.doPostLocal("index.php?r=submitorder/payorder2", paras);
				}
			});
	}

	@Override
	public void cancelOrder(String orderId,String date,String price) {
		// The dialog and its listeners are rebuilt before the cancel prompt is shown.
		initDialog();
		this.orderId=orderId;
		flag=1;
		tip.setReasonVisiable(View.VISIBLE, R.string.hint_order_cancel);
		tip.setTipMsg(String.format(context.getResources().getString(R.string.tip_order_cancel),orderId,date,price));
		dialog.show();
	}


	@Override
	public void payOrder(final String orderId,String body,final String price) {
		this.orderId=orderId;
		this.body=body;
		this.price=price;
		// price must parse as a float, otherwise NumberFormatException is thrown before any
		// request is made.
		float money = Float.parseFloat(price);
		if(money>bal){
		}
		// This path always pays with payType 2.
		payOrder(2);
	}

		

}
