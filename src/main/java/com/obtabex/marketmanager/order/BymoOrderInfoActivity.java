/*
 * Shows one order's details, loaded by the order id passed in the intent, and lets the user act on
 * that order. onCreate binds the views, starts the detail request and builds the confirmation
 * dialog. The detail response fills bean and the text views, and setStateButton uses it to choose
 * which action buttons are visible. Delete, cancel and confirm-receipt clicks set flag and open
 * the dialog; its confirm button passes orderId, flag and any typed reason to
 * OrderUtils.handleOrderState, whose success callback returns orderId to the caller. Paying asks
 * the server for payment data and may then run an Alipay PayTask on a worker thread, with the
 * outcome coming back through mHandler.
 */
package com.obtabex.marketmanager.order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alipay.sdk.app.PayTask;
import com.solrolix.widget.TipDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class BymoOrderInfoActivity extends Parent implements View.OnClickListener, OrderUtils.OrderCallback {

	/**
	 * Order-level text views, bound once in initview and filled only when the detail request
	 * returns data.
	 */
	private TextView tv_order_info_name_tel, tv_order_info_address,
			tv_order_info_freight, tv_order_info_payment,
			tv_order_info_order_num, tv_order_info_createtime,
			tv_order_info_paytime, tv_order_info_fahuotime, tv_order_wuliuhao,
			tv_order_info_state;

	private TextView tv_item_commodity_title, tv_item_commodity_price,
			tv_item_commodity_quantity;

	private SweetAlertDialog sweet;

	/**
	 * Buttons for every possible action; setStateButton shows or hides them according to the
	 * order's state_id.
	 */
	public Button btn_done, btn_delete, btn_wuliu, btn_cancel, btn_refund,
			btn_receiving, btn_return, btn_pay, btn_delay;

	/**
	 * Set from the "orderid" intent extra. It is sent in the detail and pay requests, handed to
	 * handleOrderState, and returned by success.
	 */
	private String orderId;

	/**
	 * Stays null until the detail response has been parsed. The cancel and pay clicks read it.
	 */
	private OrderBymoInfoBean bean;

	/**
	 * tip and dialog are always replaced together by initDialog, so dialog is the window built
	 * from the current tip.
	 */
	private TipDialog tip;

	private int flag;// 3-receive 4-cancel 5-delete

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_bymoinfo);
		AppManager.getAppManager().addActivity(this);
		setLabel("订单详情");
		// A single progress dialog shared by the detail request, the pay request and
		// handleOrderState. Each one shows it only if it is hidden and dismisses it only if it is
		// showing.
		sweet = new SweetAlertDialog(this,
				SweetAlertDialog.PROGRESS_TYPE);
		orderId = getIntent().getStringExtra("orderid");
		initview();
		// The request starts before initDialog runs, but the response can only show data; the
		// dialog is needed only later, when a button is clicked.
		getOrderdata();
		initDialog();
	};

	private void initview() {

		tv_order_info_state = (TextView) findViewById(R.id.tv_order_info_state);

		tv_order_info_name_tel = (TextView) findViewById(R.id.tv_order_info_name_tel);

		tv_order_info_address = (TextView) findViewById(R.id.tv_order_info_address);

		tv_order_info_freight = (TextView) findViewById(R.id.tv_order_info_freight);

		tv_order_info_payment = (TextView) findViewById(R.id.tv_order_info_payment);

		tv_order_info_order_num = (TextView) findViewById(R.id.tv_order_info_order_num);

		tv_order_info_createtime = (TextView) findViewById(R.id.tv_order_info_createtime);

		tv_order_wuliuhao = (TextView) findViewById(R.id.tv_order_wuliuhao);

		tv_order_info_paytime = (TextView) findViewById(R.id.tv_order_info_paytime);

		tv_order_info_fahuotime = (TextView) findViewById(R.id.tv_order_info_fahuotime);

		tv_item_commodity_title = (TextView) findViewById(R.id.tv_item_commodity_title);
		tv_item_commodity_price = (TextView) findViewById(R.id.tv_item_commodity_price);
		tv_item_commodity_quantity = (TextView) findViewById(R.id.tv_item_commodity_quantity);

		btn_delete = (Button) findViewById(R.id.btn_item_delete_order);
		btn_cancel = (Button) findViewById(R.id.btn_item_cancel_order);
		btn_delay = (Button) findViewById(R.id.btn_item_delay_order);
		btn_refund = (Button) findViewById(R.id.btn_item_apply_for_refund);
		btn_receiving = (Button) findViewById(R.id.btn_item_confirm_receiving);
		btn_return = (Button) findViewById(R.id.btn_item_apply_for_return_goods);
		btn_pay = (Button) findViewById(R.id.btn_item_pay_order);
		btn_wuliu = (Button) findViewById(R.id.btn_item_wuliu);
		btn_done = (Button) findViewById(R.id.btn_item_pay_done);

		// Only these buttons reach onClick. onClick acts on delete, cancel, confirm-receipt and
		// pay; the refund, return and delay ids fall through its switch.
		btn_cancel.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_refund.setOnClickListener(this);
		btn_receiving.setOnClickListener(this);
		btn_return.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		btn_delay.setOnClickListener(this);
		btn_pay.setOnClickListener(this);

	}

	/**
	 * Loads the order detail. getResult posts oid and uid to standbymo/info, and parse turns the
	 * JSON reply into bean and the screen.
	 */
	private void getOrderdata() {
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {

				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				Log.i("订单详情", "订单详情:" + result);
				try {
					JSONObject json = new JSONObject(result);
					// A status of "10001" only shows a failure toast and leaves bean and the views
					// unchanged. Any other status is read as success.
					if (json.getString("status").equals("10001")) {
						Toast.makeText(BymoOrderInfoActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					} else {
						Gson gson = new Gson();
						// If parsing or any getter throws, the catch below only prints the trace,
						// and views set before the failure keep their new text.
						bean = gson.fromJson(json.getString("data"),
								new TypeToken<OrderBymoInfoBean>() {
								}.getType());
						// Maps state_id to a label. For example, 2 gives "待收货" (awaiting receipt),
						// and any value other than 0 to 3 is shown as cancelled.
						if (bean.getState_id() == 0) {
							tv_order_info_state.setText("待付款");
						} else if (bean.getState_id() == 1) {
							tv_order_info_state.setText("待发货");
						} else if (bean.getState_id() == 2) {
							tv_order_info_state.setText("待收货");
						} else if (bean.getState_id() == 3) {
							tv_order_info_state.setText("已完成");
						} else {
							tv_order_info_state.setText("已取消");
						}
						
						// The same state_id drives the buttons. For 2, only the confirm-receipt
						// button is left visible.
						setStateButton(bean.getState_id());
						
						tv_order_wuliuhao
								.setText(StringUtil.isEmpty(bean
										.getExpress_num()) ? "暂无物流信息"
										: bean.getExpress_num());
						tv_order_info_name_tel.setText("收货人：  "
								+ bean.getName() + "    " + bean.getPhone());
						tv_order_info_address.setText("收货地址："
								+ bean.getAddress());
						// Freight is always shown as zero; the payment field shows sumprice as
						// sent, with no currency sign.
						tv_order_info_freight.setText("¥0.00");
						tv_order_info_payment.setText("" + bean.getSumprice());
						tv_order_info_order_num.setText("订单编号：" + bean.getModelorderid());
						tv_order_info_createtime.setText("创建时间："
								+ bean.getCreate_time());

						tv_order_info_paytime
								.setText(StringUtil.isEmpty(bean
										.getPay_time()) ? "暂无支付时间"
										: "支付时间：" + bean.getPay_time());
						tv_order_info_fahuotime
								.setText(StringUtil.isEmpty(bean
										.getSend_time()) ? "暂无发货时间"
										: "发货时间：" + bean.getSend_time());

						tv_item_commodity_title.setText("阻击兽防爆备用膜 "
								+ bean.getModel());
						tv_item_commodity_price.setText("¥"
								+ bean.getPerprice());
						tv_item_commodity_quantity.setText("X"
								+ bean.getNum());

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public String getResult() {
				// The user id comes from the shared user bean in TyhcApplication, so a user must
				// be logged in before this request.
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("oid", orderId));
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId()
						+ ""));
				return HttpEntity.doPostLocal("index.php?r=standbymo/info", paras);
			}
		});

	}

	/**
	 * Called by OrderUtils after a delete, cancel or receipt action succeeds. msg is not used.
	 */
	@Override
	public void success(String msg) {
		// 将当前订单号作为结果返回
		Intent it = new Intent();
		it.putExtra("orderId", orderId);
		// The caller gets result code 123 with the order id, so it can find which order changed.
		setResult(123, it);
		finish();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_item_delete_order:
			// 5 marks delete. orderId is passed back in unchanged, so only the message and flag
			// really change.
			initDialogMsg(orderId, R.string.tip_order_delete, 5);
			break;
		case R.id.btn_item_cancel_order:
			// 4 marks cancel. A new dialog is built so the reason field and the formatted message
			// start fresh.
			flag = 4;
			initDialog();
			tip.setReasonVisiable(View.VISIBLE, R.string.hint_order_cancel);
			// The message is filled with the order id, creation time and total, so bean must
			// already be loaded.
			tip.setTipMsg(String.format(getResources().getString(
					R.string.tip_order_cancel), orderId, bean.getCreate_time(),
					bean.getSumprice()));
			dialog.show();
			break;
		case R.id.btn_item_confirm_receiving:
			initDialogMsg(orderId, R.string.tip_order_confirm_receive, 3);
			break;
		case R.id.btn_item_pay_order:
			payOrder(2, bean);
			break;
		}
	}

	/**
	 * Stores the order and action for the dialog's confirm button, then shows the message with the
	 * given string resource id.
	 */
	protected void initDialogMsg(String orderId, int _id, int flag) {
		this.orderId = orderId;
		this.flag = flag;
		tip.setTipMsg(_id);
		dialog.show();
	}

	/**
	 * Builds the shared confirmation dialog. Its confirm button sends the pending action and its
	 * cancel button only closes it.
	 */
	private void initDialog() {
		tip = new TipDialog();
		dialog = tip.getDialog(BymoOrderInfoActivity.this);
		tip.setConfirmListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Uses the current orderId and flag and the reason text from the dialog. This
				// activity is passed as the callback, so success runs when the action completes.
				OrderUtils.handleOrderState(BymoOrderInfoActivity.this, sweet, orderId, flag, tip.getReasonString(), BymoOrderInfoActivity.this);
				// The reason field is hidden again after each confirm or cancel, so later delete
				// or receipt dialogs do not show it.
				tip.setReasonVisiable(View.GONE, 0);
			}
		});
		tip.setCancelListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				tip.setReasonVisiable(View.GONE, 0);
			}
		});
	}

	/**
	 * type is not read. The request sends the model and orderId to standbymo/payorder.
	 */
	protected void payOrder(final int type, final OrderBymoInfoBean bean) {
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				Log.i("订单支付", "订单支付:" + result);
				// An empty reply is shown as a server error if the device is online, and as a
				// network error if it is offline.
				if(StringUtil.isNullOrEmpty(result)){
					if (TyhcApplication.getInstance().isNetConnected()) {
						Toast.makeText(BymoOrderInfoActivity.this, "服务器中断，请稍候", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BymoOrderInfoActivity.this, "网络中断，请稍等", Toast.LENGTH_SHORT).show();
					}
				}else {
					try {
						JSONObject json = new JSONObject(result);
						int state = json.getInt("state");
						// A state of 2 or 3 means the error_code field carries the payment string.
						// A state of 1 means it is already paid, and 0 means error_code is a code
						// that Constant turns into a message.
						if (state == 2 || state == 3) {
							final String orderInfo = json.getString("error_code");
							Runnable payRunnable = new Runnable() {
								@Override
								public void run() {
									// payV2 blocks until the payment finishes, so it runs on a new
									// thread and only posts its result map to mHandler.
									PayTask alipay = new PayTask(BymoOrderInfoActivity.this);
									Map<String, String> result = alipay.payV2(orderInfo, true);
									Message msg = new Message();
									msg.what = SDK_PAY_FLAG;
									msg.obj = result;
									mHandler.sendMessage(msg);
								}
							};
							Thread payThread = new Thread(payRunnable);
							payThread.start();
						}else if (state == 1) {
							Toast.makeText(BymoOrderInfoActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
						}else if (state == 0) {
							Toast.makeText(BymoOrderInfoActivity.this, Constant.getErrorByCode(BymoOrderInfoActivity.this, json.getString("error_code")), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("model", bean.getModel()));
				paras.add(new Pair("mid", orderId));
				return HttpEntity.doPostLocal("index.php?r=standbymo/payorder", paras);
			}
		});

	}
	
	private static final int SDK_AUTH_FLAG = 2;
	public static final int SDK_PAY_FLAG = 1;
	
	@SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map that payV2 returned in the payment thread.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                    	Toast.makeText(BymoOrderInfoActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                    	Toast.makeText(BymoOrderInfoActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };
    
    /**
     * Each case sets all eight buttons it touches, so no visibility is left over from an earlier
     * state. btn_wuliu is never changed.
     */
    private void setStateButton(int state) {
		switch (state) {
		case 0:// 待付款
			btn_cancel.setVisibility(View.VISIBLE);
			btn_pay.setVisibility(View.VISIBLE);
			btn_delay.setVisibility(View.GONE);
			btn_delete.setVisibility(View.GONE);
			btn_receiving.setVisibility(View.GONE);
			btn_refund.setVisibility(View.GONE);
			btn_return.setVisibility(View.GONE);
			btn_done.setVisibility(View.GONE);

			break;
		case 1:// 待发货

			btn_cancel.setVisibility(View.GONE);
			btn_pay.setVisibility(View.GONE);
			btn_delay.setVisibility(View.GONE);
			btn_delete.setVisibility(View.GONE);
			btn_receiving.setVisibility(View.GONE);
			btn_refund.setVisibility(View.GONE);
			btn_return.setVisibility(View.GONE);
			btn_done.setVisibility(View.GONE);
			break;
		case 2:// 待收货

			btn_cancel.setVisibility(View.GONE);
			btn_receiving.setVisibility(View.VISIBLE);
			btn_pay.setVisibility(View.GONE);
			btn_delay.setVisibility(View.GONE);
			btn_delete.setVisibility(View.GONE);
			btn_refund.setVisibility(View.GONE);
			btn_return.setVisibility(View.GONE);
			btn_done.setVisibility(View.GONE);
			break;
		// A completed order shows the done and delete buttons; done has no click listener.
		case 3:// 已完成
			btn_done.setVisibility(View.VISIBLE);
			btn_delete.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.GONE);
			btn_pay.setVisibility(View.GONE);
			btn_delay.setVisibility(View.GONE);
			btn_receiving.setVisibility(View.GONE);
			btn_refund.setVisibility(View.GONE);
			btn_return.setVisibility(View.GONE);
			break;

		// Any state other than 0 to 3 lands here and only allows deletion.
		default:// 已取消
			btn_delete.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.GONE);
			btn_pay.setVisibility(View.GONE);
			btn_delay.setVisibility(View.GONE);
			btn_receiving.setVisibility(View.GONE);
			btn_refund.setVisibility(View.GONE);
			btn_return.setVisibility(View.GONE);
			btn_done.setVisibility(View.GONE);
			break;
		}

	}

}
