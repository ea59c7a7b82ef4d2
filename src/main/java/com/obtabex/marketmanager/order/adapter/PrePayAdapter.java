/*
 * Shows the user's unpaid orders and turns the base adapter's pay and cancel callbacks into server
 * requests. The constructor registers this adapter as both listeners and builds one TipDialog. The
 * dialog's confirm button sends the cancel through OrderUtils, which calls back success() so the
 * order can be dropped from the list. Each pay or cancel call first writes the order id, price and
 * flag into fields, and the background request and dialog handlers later read them, so they always
 * act on the most recent order asked about. A payment reply of state 2 or 3 is handed to Alipay on
 * a worker thread.
 */
package com.obtabex.marketmanager.order.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.solrolix.widget.TipDialog;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.BaseOrderAdapter;
import com.obtabex.marketmanager.bean.Order;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.order.OrderUtils;
import com.obtabex.marketmanager.order.PrePayActivity;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class PrePayAdapter extends BaseOrderAdapter implements BaseOrderAdapter.OnPayOrderListener, BaseOrderAdapter.OnCancelListener, OrderUtils.OrderCallback {
	/**
	 * orderId is shared by the pay, cancel and success flows and is overwritten by each call.
	 */
	private String orderId, code;
	private String body;
	private String password, price;
	private Context context;
	/**
	 * Set by cancelOrder and passed unchanged to OrderUtils.handleOrderState.
	 */
	private int flag;
	private PrePayActivity prepayActivity;
	/**
	 * sweet is the caller's progress dialog: shown around each request here and also handed to
	 * OrderUtils; dialog is the TipDialog's own window.
	 */
	private Dialog sweet, dialog;
	private TipDialog tip;

	protected float bal;
	private PopupWindow mPopupWindow;

	/**
	 * The context must be a PrePayActivity, or the cast below throws ClassCastException; the tip
	 * dialog is created once here and reused for every order.
	 */
	public PrePayAdapter(Context context, ArrayList<Order> list, Dialog sweet) {
		super(context, list);
		this.sweet = sweet;
		this.context = context;
		prepayActivity = (PrePayActivity) context;
		implementsListener();
		tip = new TipDialog();
		dialog = tip.getDialog(context);
		initDialog();
	}

	private boolean checkInput(String password, String code) {
		boolean result = false;
		if (StringUtil.isNullOrEmpty(code)) {
			showToast(context.getResources().getString(R.string.txt_error_no_code));
		} else if (code.length() == 6 && StringUtil.isPassword(code)) {
			if (StringUtil.isNullOrEmpty(password)) {
				showToast(context.getResources().getString(R.string.error_pay_nopass));
			} else if ((password.length() == 6) && (StringUtil.isPassword(password))) {
				result = true;
			} else {
				showToast(context.getResources().getString(R.string.txt_payment_pass));
			}
		} else {
			showToast(context.getResources().getString(R.string.txt_error_input_code));
		}
		return result;
	}

	/**
	 * 订单支付
	 */
	protected void payOrder(final int type) {
		// Shown before the request starts and dismissed first thing in parse, whatever the reply.
		if (!sweet.isShowing()) sweet.show();
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				if (sweet.isShowing()) sweet.dismiss();
				// An empty reply means no response came back; isNetConnected decides whether the
				// toast blames the server or the network.
				if (StringUtil.isNullOrEmpty(result)) {
					if (TyhcApplication.getInstance().isNetConnected()){
						showToast("服务器中断，请稍候");
					} else {
						showToast("网络中断，请稍等");
					}
				}
				else
					try {
						JSONObject json = new JSONObject(result);
						int state = json.getInt("state");
						// State 0 maps error_code to a message through Constant.getErrorByCode, 1
						// means paid and refreshes the activity, and 2 and 3 reuse the error_code
						// field as the order string for Alipay; any other state does nothing.
						switch (state) {
							case 0:
								showToast(Constant.getErrorByCode(context, json.getString("error_code")));
								break;
							case 1:
								showToast("支付成功");
								((PrePayActivity) context).setRefresh();
								break;
							case 3:
							case 2:
								final String orderInfo = json.getString("error_code");
								Runnable payRunnable = new Runnable() {
									@Override
									public void run() {
										// payV2 blocks until the Alipay flow returns, so it runs
										// on its own thread; the result map goes to the activity's
										// mHandler with what = 1, and that handler deals with it.
										PayTask alipay = new PayTask((Activity) context);
										Map<String, String> result = alipay.payV2(orderInfo, true);
										Message msg = new Message();
										msg.what = 1;
										msg.obj = result;
										prepayActivity.mHandler.sendMessage(msg);
									}
								};
								Thread payThread = new Thread(payRunnable);
								payThread.start();
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("userId", "" + TyhcApplication.userbean.getUserId()));
				paras.add(new Pair("body", "阻击兽纳米防爆膜"));
				paras.add(new Pair("money", price));
				paras.add(new Pair("payType", "" + type));
				paras.add(new Pair("orderid", orderId));

				// The password is never sent as typed, only the string MD5FileNameGenerator
				// produces from it, and only when it is non-empty.
				if (!StringUtil.isNullOrEmpty(password)) {
					String degist = new MD5FileNameGenerator().generate(password);
					paras.add(new Pair("password", degist));
				}

				if (!StringUtil.isNullOrEmpty(code)) {
					paras.add(new Pair("verifycode", code));
				}
				return HttpEntity.doPostLocal("index.php?r=submitorder/payorder2", paras);
			}
		});
	}

	protected void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Runs from the constructor and again from every cancelOrder, replacing both listeners each
	 * time.
	 */
	private void initDialog() {
		tip.setPassVisiable(View.GONE);
		tip.setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The typed reason is read before the reason field is hidden below, so hiding it
				// cannot lose the text; hiding it makes the next opening start without the field.
				OrderUtils.handleOrderState(context, sweet, orderId, flag, tip.getReasonString(), PrePayAdapter.this);
				tip.setReasonVisiable(View.GONE, 0);
			}
		});
		tip.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the tip's keyboard is up, the close goes through tip.dismiss(); otherwise
				// the dialog window is closed directly.
				if (tip.isKeyboardUp())
					tip.dismiss();
				else
					dialog.dismiss();
				tip.setReasonVisiable(View.GONE, 0);
			}
		});
	}

	private void implementsListener() {
		setOnPayOrderListener(this);
		setOnCancelListener(this);
	}

	@Override
	public void cancelOrder(String orderId, String date, String price) {
		initDialog();
		this.orderId = orderId;
		flag = 1;
		// Shows the reason field with the cancel hint; the message fills the string's placeholders
		// with order id, date and price, in that order.
		tip.setReasonVisiable(View.VISIBLE, R.string.hint_order_cancel);
		tip.setTipMsg(String.format(context.getResources().getString(R.string.tip_order_cancel), orderId, date, price));
		dialog.show();
	}

	@Override
	public void payOrder(String orderId, String body, String price) {
		this.orderId = orderId;
		this.body = body;
		this.price = price;
		// A price that is not numeric throws NumberFormatException here, and nothing in this
		// method catches it.
		float money = Float.parseFloat(price);
		if (money > bal) {}
		payOrder(2);
	}


	/**
	 * 接口状态监听
	 */
	@Override
	public void success(String msg) {
		// Called by OrderUtils after handleOrderState, so orderId is the one cancelOrder stored.
		updateAdapter(orderId);
	}


	/**
	 * Removes the order whose id matches and pushes the list to updateList; orderId must be
	 * non-null because equals is called on it.
	 */
	public void updateAdapter(String orderId) {
		for (int i = 0; i < list.size(); i++) {
			if (orderId.equals(list.get(i).getOrderId())) {
				list.remove(i);
				updateList(list);
			}
		}

	}


	/**
	 * 忘记密码
	 */
	protected void regist2Service(final String phone) {
		// Posts the phone number to the forgot-password endpoint; the reply is parsed only if it
		// contains "state", then state 1 opens the tip and any other state toasts the server
		// message.
		if (!sweet.isShowing()) sweet.show();
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				if (sweet.isShowing()) sweet.dismiss();
				if (StringUtil.isNullOrEmpty(result)) {
					if(TyhcApplication.getInstance().isNetConnected()) {
						showToast("服务器无响应，请稍候重试");
					} else {
						showToast("网络中断，请稍候重试");
					}
				}
				else
					try {
						if (result.contains("state")) {
							JSONObject json = new JSONObject(result);
							int state = json.getInt("state");
							String msg = json.getString("message");
							if (state == 1) {
								tip.show();
							} else {
								showToast("" + msg);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("phoneNum", phone));
				return HttpEntity.doPostLocal("index.php?r=forgetpwd", paras);
			}
		});
	}

}
