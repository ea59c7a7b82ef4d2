/*
 * Drives an order confirmation screen. It receives a list of PayGoods through the launching intent
 * or the saved bundle, draws one row per item, totals price plus freight, and loads the user's
 * default shipping address from the server. The user can swap the address or enter invoice details
 * in child activities. Their results arrive in onActivityResult and fill the fields that
 * submitOrder later posts. A normal submission posts the order, and the reply may hand back an
 * order string that is paid through the Alipay PayTask on a worker thread and reported to
 * mHandler; when wherecome is 5 the submission goes to GoldQuery instead. Every network call goes
 * through HandleAsync, where getResult builds the request and parse handles the reply, with the
 * sweet progress dialog shown around the call.
 */
package com.obtabex.marketmanager.order;

import com.obtabex.marketmanager.net.MyConfig;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alipay.sdk.app.PayTask;
import com.android.volley.toolbox.ImageLoader;
import com.solrolix.widget.TipDialog;
import com.solrolix.widget.TouchCheckBox;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pingplusplus.android.PingppLog;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.ConfirmOfflinePayActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.address.AddAddressActivity;
import com.obtabex.marketmanager.address.AddressManagerActivity;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.AddressBean;
import com.obtabex.marketmanager.bean.PayGoods;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.repair.activity.AfterCommitActivity;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.Device;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.Custom_dialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * showToast, setLabel, setTag and setTopRightBtnSatate are not declared here, so they come from
 * Parent.
 */
public class SubmitOrderActivity extends Parent {

	/**
	 * Used both as the title bar label and as the value passed to setTag in onCreate.
	 */
	private String Tag = "确认订单";
	private ImageLoader imageloader;
	
	@ViewInject(R.id.iv_address_loading)
	ImageView iv_loading;
	@ViewInject(R.id.cet_sumitorder_remark)
	EditText cet_remark;
	@ViewInject(R.id.lin_submitorder_info_commodity)
	LinearLayout lin_commodity;
	@ViewInject(R.id.tv_submitorder_info_payment)
	TextView tv_payment;
	@ViewInject(R.id.btn_submit_order)
	Button btn_order;
	@ViewInject(R.id.lin_address_loading)
	LinearLayout lin_loading;
	@ViewInject(R.id.lin_address_detail)
	LinearLayout lin_detail;
	@ViewInject(R.id.lin_address_empty)
	LinearLayout lin_empty;
	@ViewInject(R.id.btn_address_add)
	Button btn_add;
	@ViewInject(R.id.tcb_sumitorder_alipay)
	TouchCheckBox tcb_alipay;
	@ViewInject(R.id.tcb_sumitorder_underline)
	TouchCheckBox tcb_underline;

	@ViewInject(R.id.tv_goods_num)
	TextView tv_goods_num;

	@ViewInject(R.id.tv_address_name)
	TextView tv_name;
	@ViewInject(R.id.tv_address_detail)
	TextView tv_detail;
	@ViewInject(R.id.tv_shipinfo_title)
	TextView tv_shipinfo_title;
	@ViewInject(R.id.tv_shipinfo_tag)
	TextView tv_shipinfo_tag;
	@ViewInject(R.id.tv_shipmoney_title)
	TextView tv_shipmoney_title;
	@ViewInject(R.id.tv_shipmoney_tag)
	TextView tv_shipmoney_tag;
	@ViewInject(R.id.tv_changegood_title)
	TextView tv_changegood_title;
	@ViewInject(R.id.tv_changegood_tag)
	TextView tv_changegood_tag;
	@ViewInject(R.id.tv_payunderline_title)
	TextView tv_payunderline_title;
	@ViewInject(R.id.tv_payunderline_tag)
	TextView tv_payunderline_tag;
	@ViewInject(R.id.layout_numdes)
	LinearLayout layout_numdes;

	@ViewInject(R.id.kprcardid_layout)
	LinearLayout kpcardid_layout;
	@ViewInject(R.id.kpsfz_edt)
	EditText kpsfz_edt;
	@ViewInject(R.id.lin_sumitorder_alipay)
	LinearLayout lin_alipay;
	@ViewInject(R.id.fp_relayout)
	RelativeLayout fp_relayout;
	@ViewInject(R.id.kpinfo_txt)
	TextView fplx_txt;
	@ViewInject(R.id.lin_remark)
	LinearLayout lin_remark;

	private Dialog dialog;
	private TipDialog tip;
	private SweetAlertDialog sweet;
	private LayoutInflater inflater;

	/**
	 * Goods being ordered, loaded by getIntentData. The item rows, the price total, the order id
	 * string and GoldQuery all read it, and GoldQuery uses only the first entry.
	 */
	private ArrayList<PayGoods> pgs;
	/**
	 * Zero means no address is known. setAddress replaces it, and it is sent as addressId with
	 * every order.
	 */
	private int addressId;
	/**
	 * Sent as the payType parameter. setAlipay and setUnWallet set 2, setUnderLine and onSubmit
	 * set 4, and only the value 1 adds a password and verify code to the request.
	 */
	private int payment;
	/**
	 * Sent under the paymentType key, which differs from the key that payment uses.
	 */
	private int payType = 1;
	/**
	 * Verify code typed into the tip dialog. submitOrder sends it as verifycode when payment is 1.
	 */
	protected String code;
	/**
	 * Semicolon-joined product ids, built during submitOrder and later sent in the cart-removal
	 * broadcasts.
	 */
	String orderJson;
	private String kpType = "增值税专用发票";
	/**
	 * Set once an address comes back from a child activity, so onResume stops reloading the
	 * default address over the user's choice.
	 */
	protected boolean isGetAddress;
	protected String mergeid;
	Handler hand = new Handler();
	/**
	 * Launch mode read from the intent. The value 5 sends submissions through GoldQuery and hides
	 * the shipping, freight, exchange, offline-pay, invoice and count sections.
	 */
	int wherecome = 0;

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;
	/**
	 * Stays empty until the invoice screen returns, and submitOrder refuses to post while it is
	 * empty.
	 */
	String isNeedInvoice = "";
	/**
	 * These invoice and bank fields are filled from the request 9988 result and posted with the
	 * order under the a_ and open_account keys.
	 */
	String tel = "";
	String address = "";
	String khyh = "";
	String yhhm = "";
	String yhzhm = "";
	String yhzh = "";
	/**
	 * Sent as invoiceTitle and shown in fplx_txt. The invoice screen's result replaces this
	 * default text.
	 */
	String invoiceTitle = "请选择开票方式";

	@OnClick(R.id.btn_address_add)
	void doAdd(View v) {
		// Request code 110 is shared with onOther. onActivityResult accepts the returned address
		// when the result code is 111.
		Intent intent = new Intent(this, AddAddressActivity.class);
		intent.putExtra("from", "兑换或抽奖商品选择地址");
		startActivityForResult(intent, 110);
	}

	@OnClick(R.id.btn_address_other)
	void onOther(View v) {
		// The value of state is passed to the address list. The chosen address comes back through
		// the same 110/111 handling as a newly added one.
		Intent intent = new Intent(this, AddressManagerActivity.class);
		intent.putExtra("state", 1);
		intent.putExtra("from", "下定单更换收货地址");
		startActivityForResult(intent, 110);
	}

	@OnClick(R.id.lin_sumitorder_alipay)
	void onAlipay(View v) {
		setAlipay();
	}

	@OnClick(R.id.tcb_sumitorder_alipay)
	void onTcbAlipay(View v) {
		setAlipay();
	}

	/**
	 * Acts only when the box is unchecked, so tapping the selected option leaves it selected and
	 * the two boxes stay mutually exclusive.
	 */
	protected void setAlipay() {
		if (!tcb_alipay.isChecked()) {
			tcb_alipay.setChecked(true);
			tcb_underline.setChecked(false);
			payment = 2;
		}
	}

	@OnClick(R.id.tcb_sumitorder_underline)
	void onTcbUnderLine(View v) {
		setUnderLine();
	}

	/**
	 * 设置线下支付
	 */
	private void setUnderLine() {
		// Mirror of setAlipay for the offline box; it records payment 4.
		if (!tcb_underline.isChecked()) {
			tcb_underline.setChecked(true);
			tcb_alipay.setChecked(false);
			payment = 4;
		}
	}

	/** 开实物发票人信息跳转 **/
	@OnClick(R.id.fp_relayout)
	void fpLayoutClick(View view) {
		// The invoice screen's answer returns under request code 9988 and carries the invoice
		// fields.
		Intent intent = new Intent(this, ConfirmOfflinePayActivity.class);
		startActivityForResult(intent, 9988);
	}

	@OnClick(R.id.btn_submit_order)
	void onSubmit(View v) {
		// Mode 5 bypasses the invoice check and submitOrder entirely.
		if (wherecome == 5) {
			GoldQuery();
		} else {
			// Posts with payment 4 and an empty password, so submitOrder's password and
			// verify-code branch does not run.
			payment = 4;
			submitOrder("");
		}
	}

	@OnClick(R.id.tv_shipinfo_title)
	void showShipInfoTag(View v) {
		openOrClose(tv_shipinfo_tag);
	}

	@OnClick(R.id.tv_shipmoney_title)
	void showShipMoneyTag(View v) {
		openOrClose(tv_shipmoney_tag);
	}

	@OnClick(R.id.tv_changegood_title)
	void showChangeGoodTag(View v) {
		openOrClose(tv_changegood_tag);
	}

	@OnClick(R.id.tv_payunderline_title)
	void showPayUnderLineTag(View v) {
		openOrClose(tv_payunderline_tag);
	}

	/**
	 * Only GONE counts as hidden, so VISIBLE and INVISIBLE both switch to GONE.
	 */
	public void openOrClose(TextView tv_tag) {
		if (tv_tag.getVisibility() == View.GONE) {
			tv_tag.setVisibility(View.VISIBLE);
		} else {
			tv_tag.setVisibility(View.GONE);
		}
	}

	/**
	 * Entry point from the tip dialog's confirm button, which passes a null password.
	 */
	protected void pay2Service(String password) {
		submitOrder(password);
	}

	private boolean checkInput() {
		if (addressId == 0) {
			showToast("请添加一个收货地址");
			return false;
		}
		return true;
	}

	private void submitOrder(final String password) {
		
		// An empty isNeedInvoice means the invoice screen never returned a choice, so nothing is
		// sent.
		if("".equals(isNeedInvoice)){
			showToast("请选择开票方式");
		}else{
			// Shown only when not already showing; parse dismisses it before handling the reply.
			if (!sweet.isShowing()) {
				sweet.show();
			}
	
			new HandleAsync().excute(new HandleAsync.Listener() {
	
				@Override
				public void parse(String result) {
					if (sweet.isShowing()) {
						sweet.dismiss();
					}
					// An empty reply is reported as server trouble or network trouble, depending
					// on the current connectivity.
					if (StringUtil.isNullOrEmpty(result)) {
						if (TyhcApplication.getInstance().isNetConnected()) {
							showToast("服务器中断，请稍候");
						} else {
							showToast("网络中断，请稍等");
						}
					} else {
						try {
							JSONObject json = new JSONObject(result);
							int state = json.getInt("state");
							// States 2 and 3 carry the payment order string in error_code, and
							// that string is handed to PayTask.
							if (state == 2 || state == 3) {
								final String orderInfo = json.getString("error_code");
								Runnable payRunnable = new Runnable() {
	
									@Override
									public void run() {
										// 构造PayTask 对象
										PayTask alipay = new PayTask(SubmitOrderActivity.this);
										// 调用支付接口，获取支付结果
										Map<String, String> result = alipay.payV2(orderInfo, true);
										// The result map travels as msg.obj to mHandler. mHandler
										// was created with the activity on the main thread, so its
										// handler may update the UI.
										Message msg = new Message();
										msg.what = SDK_PAY_FLAG;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								};
								// 必须异步调用
								Thread payThread = new Thread(payRunnable);
								payThread.start();
							} else if (state == 1) {
								// Success without payment: the broadcast tells listeners which
								// product ids to drop from the cart, then the screen closes.
								Intent it = new Intent("com.action.delete.shopcart");
								it.putExtra("productId", orderJson);
								sendBroadcast(it);
								finish();
							} else if (state == 0) {
								// This local shadows the code field; it holds the server's error
								// code.
								String code = json.getString("error_code");
								String msg = Constant.getErrorByCode(
										SubmitOrderActivity.this, code);
								// Error 309 has a format slot, which is filled with the total text
								// minus its first character.
								if (code.equals("309")) {
									msg = String.format(msg, tv_payment.getText()
											.toString().substring(1));
								}
								// Only error 305 keeps the screen open and toasts msg; any other
								// code closes the screen.
								if (code.equals("305")) {
									showToast(msg);
								} else {
									finish();
								}
							} else if (state == 4) {
								finish();
							}
						} catch (Exception e) {
							// Malformed JSON or a missing key ends here with only a stack trace,
							// leaving the screen as it is.
							e.printStackTrace();
						}
	
					}
				}
	
				@Override
				public String getResult() {
					ArrayList<Pair> paras = new ArrayList<Pair>();
					// getOrderJson needs at least one item, so the orders pair is added only when
					// pgs is non-empty.
					if (pgs.size() != 0) {
						orderJson = getOrderJson();
						if (!StringUtil.isNullOrEmpty(orderJson)) {
							paras.add(new Pair("orders", orderJson));
						} else {
							paras.add(new Pair("orders", null));
						}
					}
					paras.add(new Pair("userId", TyhcApplication.userbean.getUserId()
							+ ""));
					paras.add(new Pair("addressId", addressId + ""));
					paras.add(new Pair("payType", payment + ""));
					paras.add(new Pair("paymentType", payType + ""));
					paras.add(new Pair("isNeedInvoice", isNeedInvoice));
					paras.add(new Pair("remark", remark));
					paras.add(new Pair("invoiceTitle", invoiceTitle));
	
					paras.add(new Pair("a_name", yhzhm));
					paras.add(new Pair("a_account", yhzh));
					paras.add(new Pair("a_phone", tel));
					paras.add(new Pair("a_address", address));
					paras.add(new Pair("open_account", khyh));
					paras.add(new Pair("a_number", yhhm));
	
					// Payment 1 adds a digest of the password, made by the xUtils MD5 file-name
					// generator, and the verify code. Each is added only when it is non-empty.
					if (payment == 1) {
						if (!StringUtil.isNullOrEmpty(password)) {
							String degist = new MD5FileNameGenerator().generate(password);
							paras.add(new Pair("paymentpassword", degist));
						}
	
						if (!StringUtil.isNullOrEmpty(code)) {
							paras.add(new Pair("verifycode", code));
						}
					}
					return HttpEntity
							.doPostLocal("index.php?r=submitorder/neworder", paras);
				}
			});
		}
	}

	/**
	 * Order remark posted with every order. It is set only from the invoice screen result, not
	 * from cet_remark.
	 */
	String remark = "";

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(SubmitOrderActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					SubmitOrderActivity.this.finish();
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					Toast.makeText(SubmitOrderActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
					SubmitOrderActivity.this.finish();
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * All three exits broadcast the ordered product ids for cart removal before closing. Only the
	 * confirm button also opens PrePayActivity.
	 */
	protected void pumpDialog() {

		Custom_dialog.pumpDialog(this, "温馨提示", "线下付款订单已生成", "返回购物车",
				"查看待付款订单");
		Custom_dialog.setCancleListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent("com.action.delete.shopcart");
				it.putExtra("productId", orderJson);
				sendBroadcast(it);

				finish();
			}
		});
		// Covers dismissal without a button, such as pressing back, so the cart is still cleared.
		Custom_dialog.setOnCancleListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {

				Intent it = new Intent("com.action.delete.shopcart");
				it.putExtra("productId", orderJson);
				sendBroadcast(it);

				finish();
			}
		});
		Custom_dialog.setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent("com.action.delete.shopcart");
				it.putExtra("productId", orderJson);
				sendBroadcast(it);

				Intent intent = new Intent(getApplicationContext(),
						PrePayActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Joins the product ids with semicolons and trims the trailing separator, so ids 7 and 9 give
	 * 7;9. The caller must pass a non-empty pgs, which submitOrder checks. The orders list is not
	 * read.
	 */
	protected String getOrderJson() {
		ArrayList<ShopCartOrder> orders = new ArrayList<ShopCartOrder>();
		// 拼接proID用分号隔开
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pgs.size(); i++) {
			sb.append(pgs.get(i).getProductId()).append(";");
		}
		return sb.substring(0, sb.length() - 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// Registers with AppManager, which screens use to find or finish activities;
		// onActivityResult uses it to close ShopCartActivity.
		AppManager.getAppManager().addActivity(this);
		setLabel(Tag);
		setTopRightBtnSatate(View.GONE, null);
		setTag(Tag);

		// Must come before any use of the injected views.
		ViewUtils.inject(this);

		// pgs must be loaded before initData, since the item rows, the price total and the goods
		// count all read it. On restore pgs and wherecome come from the saved bundle.
		getIntentData(savedInstanceState);
		// Created before initData because getShipAddress shows it. inflater and imageloader must
		// also exist before setLinCommodity runs.
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		inflater = LayoutInflater.from(this);
		imageloader = TyhcApplication.getImageLoader();
		initData();
		// The screen starts with the Alipay box checked and payment set to 2.
		setAlipay();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the default address on every resume until the user picks one from a child
		// screen.
		if (!isGetAddress) {
			getShipAddress();
		}

	}

	private void initData() {
		PingppLog.DEBUG = true;
		setLinCommodity();
		caculatePrice();
		getShipAddress();
		// The tip dialog collects a verify code. Its confirm button passes a null password and
		// that code on to checkInput and pay2Service.
		tip = new TipDialog();
		dialog = tip.getDialog(this);
		tip.setTipMsg("");
		tip.setPassVisiable(View.GONE);

		tip.setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String password = null;
				code = tip.getVerifycode();
				// Only the code is checked; a blank code shows a toast and keeps the dialog open.
				if (checkInput(password, code)) {
					tip.dismiss();
					pay2Service(password);
				}
			}
		});
		tip.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SubmitOrderActivity.this.tip.dismiss();
			}
		});

		// Counts list entries, not quantities: two entries with quantity 3 each still read as 2.
		tv_goods_num.setText("共" + pgs.size() + "件商品");

		if (wherecome == 5) {
			tv_shipinfo_title.setVisibility(View.GONE);
			tv_shipmoney_title.setVisibility(View.GONE);
			tv_changegood_title.setVisibility(View.GONE);
			tv_payunderline_title.setVisibility(View.GONE);
			fp_relayout.setVisibility(View.GONE);
			layout_numdes.setVisibility(View.GONE);
		}
	}

	private boolean checkInput(String password, String code) {
		if (StringUtil.isNullOrEmpty(code)) {
			showToast(getResources().getString(R.string.txt_error_no_code));
			return false;
		} else {
			return true;
		}
	}

	private void getShipAddress() {
		// Shows the loading panel and hides the detail and empty panels until the reply decides
		// which one to show.
		if (!sweet.isShowing()) {
			sweet.show();
		}
		lin_loading.setVisibility(View.VISIBLE);
		lin_detail.setVisibility(View.GONE);
		lin_empty.setVisibility(View.GONE);
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				if (StringUtil.isNullOrEmpty(result)) {
					lin_loading.setVisibility(View.GONE);
					lin_detail.setVisibility(View.GONE);
					lin_empty.setVisibility(View.VISIBLE);
					if (sweet.isShowing()) {
						sweet.dismiss();
					}
				} else {
					try {
						// Only a body containing addressId is parsed. Any other body, or an
						// AddressBean whose id is 0, shows the empty panel so the user can add an
						// address.
						if (result.contains("addressId")) {
							AddressBean ab = new Gson().fromJson(result,
									AddressBean.class);
							if (ab.getAddressId() == 0) {
								lin_loading.setVisibility(View.GONE);
								lin_detail.setVisibility(View.GONE);
								lin_empty.setVisibility(View.VISIBLE);
								if (sweet.isShowing()) {
									sweet.dismiss();
								}
							} else {
								// setAddress also stores addressId, which submitOrder and
								// GoldQuery send.
								setAddress(ab);
								lin_loading.setVisibility(View.GONE);
								lin_detail.setVisibility(View.VISIBLE);
								lin_empty.setVisibility(View.GONE);
							}
						} else {
							lin_loading.setVisibility(View.GONE);
							lin_detail.setVisibility(View.GONE);
							lin_empty.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("userId", TyhcApplication.userbean.getUserId()
						+ ""));
				return HttpEntity.doPostLocal(
						"index.php?r=addshipaddress/getshipaddress", paras);
			}
		});
	}

	/**
	 * Checks the Alipay box and sets payment 2 without clearing the offline box.
	 */
	protected void setUnWallet(String balance) {
		tcb_alipay.setChecked(true);
		payment = 2;
	}

	protected void setAddress(AddressBean ab) {
		addressId = ab.getAddressId();
		// A null or empty postal code or area becomes blank; the other parts are joined as
		// returned, with three spaces between name, phone and postal code.
		String postalcode = (StringUtil.isNullOrEmpty(ab.getPostalcode())) ? ""
				: ab.getPostalcode();
		tv_name.setText(ab.getConsignee() + "   " + ab.getPhoneNum() + "   " + postalcode);
		String s = (StringUtil.isNullOrEmpty(ab.getArea())) ? "" : ab.getArea();
		tv_detail.setText("收货地址："
				+ (ab.getProvince() + ab.getCity() + s + ab.getDetailAddress()));
	}

	/**
	 * Sums price times quantity and, separately, adds each item's freight once whatever its
	 * quantity. Both sums are rounded half-up to two places, then added as floats. Example: price
	 * 12.5, quantity 2 and freight 3 give 25.00 plus 3.00, shown as 28.0. Freight is skipped when
	 * null or empty, but price must parse as a decimal.
	 */
	protected void caculatePrice() {
		BigDecimal big = new BigDecimal(0);
		BigDecimal fbig = new BigDecimal(0);
		for (PayGoods p : pgs) {
			BigDecimal bd = new BigDecimal(p.getPrice());
			if (!StringUtil.isNullOrEmpty(p.getFreight())) {
				BigDecimal bf = new BigDecimal(p.getFreight());
				fbig = fbig.add(bf);
			}
			big = big.add(bd.multiply(new BigDecimal(p.getQuantity())));
		}
		float price = big.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		float freight = fbig.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		tv_payment.setText("" + (price + freight));
	}

	private void setLinCommodity() {
		for (int i = 0; i < pgs.size(); i++) {
			// Each item adds two children: its row and a 1px divider with a 10dp left margin.
			View v = inflater.inflate(R.layout.item_lin_order_info_commodity, null);
			ImageView iv = (ImageView) v.findViewById(R.id.iv_order_info_commodity);

			// 隐藏平台促销活动信息
			TextView tv_tax_after_price = (TextView) v
					.findViewById(R.id.tv_tax_after_price);
			tv_tax_after_price.setVisibility(View.GONE);

			TextView tv_title = (TextView) v
					.findViewById(R.id.tv_order_info_commodity_title);
			TextView tv_price = (TextView) v
					.findViewById(R.id.tv_order_info_commodity_price);
			TextView tv_quantity = (TextView) v
					.findViewById(R.id.tv_order_info_commodity_quantity);
			TextView tv_order_info_commodity_property = (TextView) v
					.findViewById(R.id.tv_order_info_commodity_property);
			TextView tv_order_info_commodity_property1 = (TextView) v
					.findViewById(R.id.tv_order_info_commodity_property1);
			PayGoods pg = pgs.get(i);
			pg.getImgurl();
			// The image URL is MyConfig.ImgUrl followed by the item's path, and product_loading is
			// shown while loading and on error.
			imageloader.get(MyConfig.ImgUrl + pg.getImgurl(),
					ImageLoader.getImageListener(iv, R.drawable.product_loading,
							R.drawable.product_loading));
			tv_title.setText(pg.getTitle());
			tv_order_info_commodity_property.setVisibility(View.GONE);
			tv_order_info_commodity_property1.setVisibility(View.GONE);
			tv_price.setText(pg.getPrice());
			tv_quantity.setText("x " + pg.getQuantity());
			lin_commodity.addView(v);
			View divider_line = new View(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			lp.leftMargin = Device.dip2px(this, 10);
			divider_line.setLayoutParams(lp);
			divider_line.setBackgroundColor(getResources().getColor(
					R.color.lin_divider_light_gray));
			lin_commodity.addView(divider_line);
		}
	}

	private void getIntentData(Bundle savedInstanceState) {
		// A fresh start reads payorders and wherecome from the intent. A restore reads the keys
		// that onSaveInstanceState wrote. In both cases wherecome defaults to 0.
		if (savedInstanceState == null) {
			pgs = getIntent().getParcelableArrayListExtra("payorders");
			wherecome = getIntent().getIntExtra("wherecome", 0);
		} else {
			pgs = savedInstanceState.getParcelableArrayList("saveorders");
			wherecome = savedInstanceState.getInt("wherecome", 0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the restore branch of getIntentData.
		outState.putParcelableArrayList("saveorders", pgs);
		outState.putInt("wherecome", wherecome);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Two request/result pairs deliver an address as the serializable extra ab. Setting
		// isGetAddress stops onResume from replacing it.
		if ((requestCode == 110 && resultCode == 111)
				|| (requestCode == 200 && resultCode == 201)) {
			AddressBean ab = (AddressBean) data.getSerializableExtra("ab");
			setAddress(ab);
			isGetAddress = true;
			lin_detail.setVisibility(View.VISIBLE);
			lin_empty.setVisibility(View.GONE);
		} else if (requestCode == 118) {
			// Request 118 carries a pay_result string. A result that is empty or lacks success
			// toasts a failure and opens PrePayActivity.
			if (resultCode == RESULT_OK) {
				/**
				 * 如果想对结果为失败、取消状态做处理，请根据该状态进一步处理
				 */
				String result = data.getExtras().getString("pay_result");

				// Closes the cart screen if it is open, whatever the outcome.
				if (AppManager.getAppManager().hasActivity(ShopCartActivity.class)) {
					AppManager.getAppManager().finishActivity(ShopCartActivity.class);
				}
				if (StringUtil.isNullOrEmpty(result)
						|| !result.contains("success")) {
					String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
					String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息

					System.out
							.println("result=" + result + ",errorMsg=" + errorMsg
									+ ",extraMsg=" + extraMsg);

					showToast(getResources().getString(R.string.error_pay_fail));
					Intent intent = new Intent(getApplicationContext(),
							PrePayActivity.class);
					startActivity(intent);
					finish();
				} else {
					showToast("支付成功");
					Intent it = new Intent("com.action.delete.shopcart");
					it.putExtra("productId", orderJson);
					sendBroadcast(it);

					finish();
				}
			}
		} else if (requestCode == 9988) {
			// Backing out without a result gives null data, which leaves earlier invoice choices
			// in place.
			if (data != null) {
				isNeedInvoice = data.getExtras().getString("isNeedInvoice");
				// Phone, address and bank fields are replaced only when isNeedInvoice is 1. Name,
				// account, title and remark are always replaced.
				if ("1".equals(isNeedInvoice)) {
					tel = data.getExtras().getString("tel");
					address = data.getExtras().getString("address");
					khyh = data.getExtras().getString("khyh");
					yhhm = data.getExtras().getString("yhhm");
				}
				yhzhm = data.getExtras().getString("yhzhm");
				yhzh = data.getExtras().getString("yhzh");

				invoiceTitle = data.getExtras().getString("invoiceTitle");
				remark = data.getExtras().getString("remark");

				fplx_txt.setText(invoiceTitle);
				Log.i("IMG", yhzhm + "====" + yhzh + "====" + tel + "====" + address
						+ "====" + khyh + "====" + yhhm + "====" + invoiceTitle);

			}
		}
	}

	/**
	 * Joins the title with each non-empty extra on a new line, so (A, empty, B) gives A and B on
	 * two lines.
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" + msg2;
		}

		showToast(str);
	}

	/**
	 * Posts only the first item's id and quantity, with the user and address ids. The server's
	 * message is always toasted, and status 10000 opens AfterCommitActivity with isGoldCome set to
	 * 1.
	 */
	protected void GoldQuery() {
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				try {
					// A null or malformed reply throws inside the try and is only printed.
					JSONObject json = new JSONObject(result);
					int state = json.getInt("status");
					String message = json.getString("message");
					showToast(message);
					if (10000 == state) {
						Intent intent = new Intent(SubmitOrderActivity.this,
								AfterCommitActivity.class);
						intent.putExtra("isGoldCome", 1);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("gid", pgs.get(0).getProductId() + ""));
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId() + ""));
				paras.add(new Pair("aid", addressId + ""));
				paras.add(new Pair("num", pgs.get(0).getQuantity() + ""));
				return HttpEntity.doPostLocal("index.php?r=goldindex/submit", paras);
			}
		});
	}

	/**
	 * Posts a phone number to the forgetpwd route. State 1 opens the tip dialog for the verify
	 * code and state 0 toasts message. Any other state reads message as nested JSON and toasts its
	 * 0 entry.
	 */
	protected void regist2Service(final String phone) {
		if (!sweet.isShowing()) {
			sweet.show();
		}

		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				if (StringUtil.isNullOrEmpty(result)) {
					if (TyhcApplication.getInstance().isNetConnected()) {
						showToast("服务器无响应，请稍候重试");
					} else {
						showToast("网络中断，请稍候重试");
					}
				} else {
					try {
						// Replies that do not contain the word state are ignored.
						if (result.contains("state")) {
							JSONObject json = new JSONObject(result);
							int state = json.getInt("state");
							String msg = null;
							if (state == 1) {
								tip.show();
							} else {
								if (state == 0) {
									msg = json.getString("message");
								} else {
									String message = json.getString("message");
									JSONObject jsonMessage = new JSONObject(message);
									msg = jsonMessage.getString("0");
								}

								showToast("" + msg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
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
