/*
 * Offers a refund action on order rows. refundOrder stores the order id, sets action code 2 and
 * shows a TipDialog with a reason field and a prompt built from the id, date and price. Confirming
 * passes these to OrderUtils.handleOrderState along with the sweet progress dialog, and success
 * then removes the matching order from the list.
 */
package com.obtabex.marketmanager.order.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.solrolix.widget.TipDialog;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.base.BaseOrderAdapter;
import com.obtabex.marketmanager.bean.Order;
import com.obtabex.marketmanager.order.OrderUtils;

import java.util.ArrayList;

public class PreDeliveryAdapter extends BaseOrderAdapter implements
		BaseOrderAdapter.OnRefundListener,OrderUtils.OrderCallback {
	private String orderId;
	private int flag;
	private TipDialog tip;
	private Dialog dialog;
	private Dialog sweet;

	public PreDeliveryAdapter(Context context,ArrayList<Order> list,Dialog sweet){
		super(context, list);
		this.sweet=sweet;
		implementsListener();
	}

	private void implementsListener() {
		setOnRefundListener(this);
		// Runs after the super constructor has stored context, which getDialog needs.
		initDialog();
	}

	private void initDialog() {
		tip = new TipDialog();
		dialog = tip.getDialog(context);
		tip.setConfirmListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				OrderUtils.handleOrderState(context, sweet, orderId, flag, tip.getReasonString(), PreDeliveryAdapter.this);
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

	@Override
	public void refundOrder(String orderId,String date,String price) {
		this.orderId=orderId;
		flag=2;
		tip.setReasonVisiable(View.VISIBLE, R.string.hint_order_refund);
		tip.setTipMsg(String.format(context.getResources().getString(R.string.tip_order_refund),orderId,date,price));
		dialog.show();
	}

	

	@Override
	public void success(String msg) {
		updateAdapter(orderId);
	}
	
	/**
	 * orderId must be non-null because equals is called on it; updateList is called after each
	 * removal.
	 */
	public void updateAdapter(String orderId) {
		for(int i=0;i<list.size();i++){
			if(orderId.equals(list.get(i).getOrderId())){
				list.remove(i);
				updateList(list);
			}
		}
	}

}
