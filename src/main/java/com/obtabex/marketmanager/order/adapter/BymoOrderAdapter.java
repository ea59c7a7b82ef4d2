/*
 * Binds a list of OrderBymoBean orders to list rows and turns button taps in those rows into order
 * actions. getView fills each recycled row through a ViewHolder, writes the status text, picks the
 * visible buttons from the order's state_id, and tags each button with either the row position or
 * the order id. Cancel, confirm-receipt and delete taps store an action code in flag and the
 * target in orderId, then show a shared TipDialog whose confirm handler passes both to
 * OrderUtils.handleOrderState; success then refreshes the owning BymoListActivity. Pay posts the
 * order to the server and may start an Alipay PayTask on a new thread, which reports back through
 * the activity's handler.
 */
package com.obtabex.marketmanager.order.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alipay.sdk.app.PayTask;
import com.android.volley.toolbox.ImageLoader;
import com.solrolix.widget.TipDialog;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.order.BymoListActivity;
import com.obtabex.marketmanager.order.BymoOrderInfoActivity;
import com.obtabex.marketmanager.order.OrderBymoBean;
import com.obtabex.marketmanager.order.OrderUtils;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for the row buttons and as the OrderCallback for state changes
 * started from its dialog, so both paths share the flag and orderId fields.
 */
public class BymoOrderAdapter extends BaseAdapter implements OnClickListener, OrderUtils.OrderCallback{
	protected Context context;
	protected ArrayList<OrderBymoBean> list;
	
	
	private LayoutInflater inflater;
	private TipDialog tip;
	private Dialog dialog;
	private SweetAlertDialog sweet;
	/**
	 * Action code read by the dialog's confirm handler and by success: 3 confirms receipt, 4
	 * cancels, 5 deletes.
	 */
	private int flag;
	/**
	 * Set by getView for the row being bound and read straight after by setStateButton.
	 */
	private int state;
	/**
	 * Order id that the confirm handler sends and that success passes back to the activity; it
	 * holds whatever was written last.
	 */
	private String orderId;
	private ImageLoader imageloader;
	private BymoListActivity bymoListActivity;
	
	
	public BymoOrderAdapter(Context context, ArrayList<OrderBymoBean> list, SweetAlertDialog sweet){
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		imageloader = TyhcApplication.getImageLoader();
		// The context must be a BymoListActivity, or this cast throws ClassCastException; the pay
		// path later uses its mHandler.
		bymoListActivity=(BymoListActivity)context;
		this.sweet = sweet;
		initDialog();
	}
	
	/**
	 * Keeps the given list itself, not a copy, so later changes to it show on the next redraw.
	 */
	public void updateList(ArrayList<OrderBymoBean> ls){
		this.list = ls;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Looks up the child views only when a row is first inflated; recycled rows reuse the
		// holder stored in the tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_orderbymo_list, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		// Hidden on every bind so a recycled row never keeps a tip shown for another order.
		vh.tv_tip.setVisibility(View.GONE);
		
		final OrderBymoBean b = list.get(position);
		// setStateButton takes no order, so state must be set here before it is called.
		state = b.getState_id();
		orderId = b.getModelorderid();
		
		setLinCommodity(vh, b);
		// Cancel and pay carry the row position as a string, for example "3", which onClick turns
		// back into list.get(3); the other buttons carry the order id.
		vh.btn_cancel.setTag(""+position);
		vh.btn_delete.setTag(b.getModelorderid());
		vh.btn_receiving.setTag(b.getModelorderid());
		vh.btn_refund.setTag(b.getModelorderid());
		vh.btn_return.setTag(b.getModelorderid());
		vh.btn_cancel_refund.setTag(b.getModelorderid());
		vh.btn_cancel_return.setTag(b.getModelorderid());
		vh.btn_delay.setTag(b.getModelorderid());
		setStateButton(vh);
		vh.btn_pay.setTag(""+position);
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only orders with a non-empty id open the detail screen, which gets the id in the
				// "orderid" extra with request code 119.
				if(!StringUtil.isNullOrEmpty(b.getModelorderid())){
					Intent it = new Intent(context, BymoOrderInfoActivity.class);
					it.putExtra("orderid", b.getModelorderid());
					((Activity)context).startActivityForResult(it, 119);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		public LinearLayout lin;
		public Button btn_delete;
		public Button btn_cancel;
		public Button btn_refund;
		public Button btn_return;
		public Button btn_receiving;
		public Button btn_pay;
		public TextView tv_quantity;
		public TextView tv_price1;
		public TextView tv_quantity1;
		public TextView tv_order_info_state;
		public TextView tv_price;
		public TextView tv_freight;
		public TextView tv_rest;
		public TextView tv_tip;
		public ImageView iv;
		public TextView tv_title;
		public Button btn_delay;
		public Button btn_cancel_return;
		public Button btn_cancel_refund;
		public Button btn_wuliu;
		public Button btn_done;
		
		
		/**
		 * Registers the adapter as the click listener on nine buttons; btn_wuliu and btn_done get
		 * no listener here.
		 */
		public ViewHolder(View v){
			lin = (LinearLayout) v.findViewById(R.id.lin_item_commodity);
			tv_quantity = (TextView) v.findViewById(R.id.tv_item_quantity);
			tv_price = (TextView) v.findViewById(R.id.tv_item_price);
			tv_tip = (TextView) v.findViewById(R.id.item_tv_tip);
			tv_freight = (TextView) v.findViewById(R.id.tv_item_freight);
			tv_rest = (TextView) v.findViewById(R.id.tv_item_price_rest);
			btn_delete = (Button) v.findViewById(R.id.btn_item_delete_order);
			btn_cancel = (Button) v.findViewById(R.id.btn_item_cancel_order);
			btn_delay = (Button) v.findViewById(R.id.btn_item_delay_order);
			btn_cancel_refund = (Button) v.findViewById(R.id.btn_item_cancel_refund_order);
			btn_cancel_return = (Button) v.findViewById(R.id.btn_item_cancel_return_order);
			btn_refund = (Button) v.findViewById(R.id.btn_item_apply_for_refund);
			btn_receiving = (Button)v.findViewById(R.id.btn_item_confirm_receiving);
			btn_return = (Button) v.findViewById(R.id.btn_item_apply_for_return_goods);
			btn_pay = (Button) v.findViewById(R.id.btn_item_pay_order);
			btn_wuliu = (Button) v.findViewById(R.id.btn_item_wuliu);
			btn_done = (Button) v.findViewById(R.id.btn_item_pay_done);
			btn_cancel.setOnClickListener(BymoOrderAdapter.this);
			btn_cancel_refund.setOnClickListener(BymoOrderAdapter.this);
			btn_cancel_return.setOnClickListener(BymoOrderAdapter.this);
			btn_delete.setOnClickListener(BymoOrderAdapter.this);
			btn_refund.setOnClickListener(BymoOrderAdapter.this);
			btn_receiving.setOnClickListener(BymoOrderAdapter.this);
			btn_return.setOnClickListener(BymoOrderAdapter.this);
			btn_delay.setOnClickListener(BymoOrderAdapter.this);
			btn_pay.setOnClickListener(BymoOrderAdapter.this);
			
			tv_title = (TextView) v.findViewById(R.id.tv_item_commodity_title);
			tv_price1 = (TextView) v.findViewById(R.id.tv_item_commodity_price);
			tv_quantity1 = (TextView) v.findViewById(R.id.tv_item_commodity_quantity);
			tv_order_info_state = (TextView) v.findViewById(R.id.tv_order_info_state);
		}
	}
		
	private void setLinCommodity(ViewHolder vh, OrderBymoBean b){
		// The title is a fixed label followed by the model, and the quantity label always says one
		// item whatever getNum returns.
		vh.tv_title.setText("阻击兽纳米防爆备用膜 "+b.getModel());
		vh.tv_price.setText(""+b.getSumprice());
		vh.tv_quantity.setText("共1件商品，合计：");
		vh.tv_price1.setText(""+b.getPerprice());
		vh.tv_quantity1.setText("X"+b.getNum());
		// State ids 0 to 3 map to awaiting payment, awaiting shipment, awaiting receipt and
		// completed; any other value is shown as cancelled.
		if(b.getState_id()==0) {
	        vh.tv_order_info_state.setText("待付款");
        }else if(b.getState_id()==1){
        	vh.tv_order_info_state.setText("待发货");
        }else if(b.getState_id()==2){
        	vh.tv_order_info_state.setText("待收货");
        }else if(b.getState_id()==3){
        	vh.tv_order_info_state.setText("已完成");
        }else{
        	vh.tv_order_info_state.setText("已取消");
        }
	}

	/**
	 * Each branch sets the visibility of the same ten buttons, because a recycled row still shows
	 * the buttons of the order it held before; btn_wuliu is not changed here.
	 */
	private void setStateButton(ViewHolder vh){
		
		switch (state) {
		case 0:
			vh.btn_cancel.setVisibility(View.VISIBLE);
			vh.btn_pay.setVisibility(View.VISIBLE);
			
			vh.btn_cancel_refund.setVisibility(View.GONE);
			vh.btn_cancel_return.setVisibility(View.GONE);
			vh.btn_delay.setVisibility(View.GONE);
			vh.btn_delete.setVisibility(View.GONE);
			vh.btn_receiving.setVisibility(View.GONE);
			vh.btn_refund.setVisibility(View.GONE);
			vh.btn_return.setVisibility(View.GONE);
			vh.btn_done.setVisibility(View.GONE);
			break;
		// State 1 hides every action button this method sets.
		case 1:
			vh.btn_cancel.setVisibility(View.GONE);
			vh.btn_pay.setVisibility(View.GONE);
			vh.btn_cancel_refund.setVisibility(View.GONE);
			vh.btn_cancel_return.setVisibility(View.GONE);
			vh.btn_delay.setVisibility(View.GONE);
			vh.btn_delete.setVisibility(View.GONE);
			vh.btn_receiving.setVisibility(View.GONE);
			vh.btn_refund.setVisibility(View.GONE);
			vh.btn_return.setVisibility(View.GONE);
			vh.btn_done.setVisibility(View.GONE);
			break;
		case 2:
			vh.btn_cancel.setVisibility(View.GONE);
			vh.btn_receiving.setVisibility(View.VISIBLE);
			
			vh.btn_pay.setVisibility(View.GONE);
			vh.btn_cancel_refund.setVisibility(View.GONE);
			vh.btn_cancel_return.setVisibility(View.GONE);
			vh.btn_delay.setVisibility(View.GONE);
			vh.btn_delete.setVisibility(View.GONE);
			vh.btn_refund.setVisibility(View.GONE);
			vh.btn_return.setVisibility(View.GONE);
			vh.btn_done.setVisibility(View.GONE);
			break;
			
		case 3:
			vh.btn_done.setVisibility(View.VISIBLE);
			vh.btn_delete.setVisibility(View.VISIBLE);
			
			vh.btn_cancel.setVisibility(View.GONE);
			vh.btn_pay.setVisibility(View.GONE);;
			vh.btn_cancel_refund.setVisibility(View.GONE);
			vh.btn_cancel_return.setVisibility(View.GONE);
			vh.btn_delay.setVisibility(View.GONE);
			vh.btn_receiving.setVisibility(View.GONE);
			vh.btn_refund.setVisibility(View.GONE);
			vh.btn_return.setVisibility(View.GONE);
			break;
		
		default:
			vh.btn_delete.setVisibility(View.VISIBLE);
			
			vh.btn_cancel.setVisibility(View.GONE);
			vh.btn_pay.setVisibility(View.GONE);;
			vh.btn_cancel_refund.setVisibility(View.GONE);
			vh.btn_cancel_return.setVisibility(View.GONE);
			vh.btn_delay.setVisibility(View.GONE);
			vh.btn_receiving.setVisibility(View.GONE);
			vh.btn_refund.setVisibility(View.GONE);
			vh.btn_return.setVisibility(View.GONE);
			vh.btn_done.setVisibility(View.GONE);
			break;
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_item_cancel_order:
			String tag0 = (String) v.getTag();
			// The tag is the row position set in getView, so this parses it back to an index.
			OrderBymoBean od = list.get(Integer.valueOf(tag0));
			flag = 4;
			orderId = od.getModelorderid();
			// Builds a new TipDialog before the cancel prompt, replacing tip and dialog for this
			// and later prompts.
			initDialog();
			tip.setReasonVisiable(View.VISIBLE, R.string.hint_order_cancel);
			// Fills the cancel text with the order id, creation time and total price, and shows
			// the reason field so the user can enter why.
			tip.setTipMsg(String.format(context.getResources().getString(R.string.tip_order_cancel),orderId,od.getCreate_time(),od.getSumprice()));
			dialog.show();
			break;
		case R.id.btn_item_confirm_receiving:
			initDialogMsg((String) v.getTag(), R.string.tip_order_confirm_receive, 3);
			break;
		case R.id.btn_item_pay_order:
			String tag4 = (String) v.getTag();
			OrderBymoBean bean = list.get(Integer.valueOf(tag4));
			// Type 2 is passed through to updateCurrentList when the server reports the order as
			// already paid.
			payOrder(2, bean);
			break;
		case R.id.btn_item_delete_order:
			initDialogMsg((String) v.getTag(), R.string.tip_order_delete, 5);
			break;

		default:
			break;
		}
	}
	
	

	
	@Override
	public void success(String msg) {
		// Both cancel (4) and delete (5) ask the activity to update by order id, while a confirmed
		// receipt (3) moves the order using list code 4.
		if (flag == 4) {
			((BymoListActivity)context).updateAdapter(orderId);
		}else if(flag == 3){ 
			((BymoListActivity)context).updateCurrentList(4, orderId);
		}else if(flag == 5){
			((BymoListActivity)context).updateAdapter(orderId);
		}
	}
	
	/**更新Dialog
	 * 
	 * @param _ORDER_ID			ID
	 * @param _id				提醒消息的整型值，如R.string.tip_order_delete
	 * @param flag				标识,表示当前是删除、取消订单、...等
	 */
	protected void initDialogMsg(String _ORDER_ID, int _id, int flag){
		// Both fields are set before the dialog shows because the confirm handler reads them only
		// when the user taps it.
		orderId = _ORDER_ID;
		this.flag = flag;
		tip.setTipMsg(_id);
		dialog.show();
	}
	
	private void initDialog(){
		tip = new TipDialog();
		dialog = tip.getDialog(context);
		// The handler reads orderId, flag and the typed reason when it is tapped, not when it is
		// built, then hides the reason field again so the next prompt starts without it.
		tip.setConfirmListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// This adapter is passed as the callback, so a successful change comes back
				// through success.
				OrderUtils.handleOrderState(context, sweet, orderId, flag, tip.getReasonString(), BymoOrderAdapter.this);
				tip.setReasonVisiable(View.GONE, 0);
			}
		});
		tip.setCancelListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog and hides the reason; flag and orderId keep their
				// values until the next prompt sets them.
				dialog.dismiss();
				tip.setReasonVisiable(View.GONE, 0);
			}
		});
	}

	/**
	 * 支付购买的Order
	 * @param type
	 * @param bean
	 */
	protected void payOrder(final int type, final OrderBymoBean bean){
		// Shows the shared progress dialog only if it is not already up, and parse closes it
		// before it reads the reply.
		if (!sweet.isShowing()) {
			sweet.show();
		}
		
		new HandleAsync().excute(new HandleAsync.Listener() {
			
			@Override
			public void parse(String result) {
				if(sweet.isShowing()) {
	                sweet.dismiss();
                }
				
				Log.i("订单支付", "订单支付:"+result);
				// An empty reply is told apart by connectivity: with a network it is reported as a
				// server outage, otherwise as a lost connection.
				if(StringUtil.isNullOrEmpty(result)){
					if(TyhcApplication.getInstance().isNetConnected()){
						Toast.makeText(context, "服务器中断，请稍候", Toast.LENGTH_SHORT).show();
					}else {
	                    Toast.makeText(context, "网络中断，请稍等", Toast.LENGTH_SHORT).show();
                    }
				}else{
					try {
						JSONObject json = new JSONObject(result);
						int state = json.getInt("state");
						// States 2 and 3 mean payment must still run, and the reply's error_code
						// field then holds the order string for payV2.
						if(state == 2 || state == 3){
							final String orderInfo =json.getString("error_code");
				            Runnable payRunnable = new Runnable() {  
							   @Override  
							   public void run() {  
							    // 构造PayTask 对象  
							    PayTask alipay = new PayTask((Activity)context);  
							    // 调用支付接口，获取支付结果  
							    Map<String, String> result = alipay.payV2(orderInfo, true); 
							    // The payV2 result map goes to the activity's handler as message
							    // what 1, because this code runs on the new thread.
							    Message msg = new Message();  
						        msg.what = 1;  
						        msg.obj = result;  
						        bymoListActivity.mHandler.sendMessage(msg);
							   }  
							 };  
						
							 // 必须异步调用  
							 Thread payThread = new Thread(payRunnable);  
							 payThread.start();
						}else if(state == 1){
							Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
							((BymoListActivity)context).updateCurrentList(type, bean.getModelorderid());
						}else if(state == 0){
							// State 0 shows the text that Constant maps from the error_code, and
							// any other state value shows nothing.
							Toast.makeText(context, Constant.getErrorByCode(context, json.getString("error_code")), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// A reply that is not valid JSON or lacks state is logged and ignored,
						// with the progress dialog already closed.
						e.printStackTrace();
					}
					
				}
			}
			
			@Override
			public String getResult() {
				//参数
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// The server finds the order to pay from the model and the order id, sent as POST
				// fields model and mid.
				paras.add(new Pair("model", bean.getModel()));
				paras.add(new Pair("mid", bean.getModelorderid()));
				return HttpEntity.doPostLocal("index.php?r=standbymo/payorder", paras);
			}
		});
		
	}
}
