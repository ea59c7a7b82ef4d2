/*
 * Shows one order's details and runs the actions allowed for its state. onCreate injects the views
 * and reads the order fields from intent extras, or from saved state after recreation. It then
 * fills the screen through initData and setData, builds the shared TipDialog and fetches the
 * wallet balance. Each action button stores an action code in flag and shows the tip dialog;
 * confirming passes that code and the typed reason to OrderUtils.handleOrderState, which reports
 * back through success. Payment is either settled by the server's reply or handed to a payment
 * activity whose result returns in onActivityResult under request code 118.
 */
package com.obtabex.marketmanager.order;

import com.obtabex.marketmanager.net.MyConfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.solrolix.widget.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.ConfirmOfflinePayActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.AddressBean;
import com.obtabex.marketmanager.bean.Commodity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HandleAsync.Listener;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.CallPhoneDialog;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.Device;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;
import com.obtabex.marketmanager.view.Custom_dialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class OrderInfoActivity extends Parent implements OrderUtils.OrderCallback {
	@ViewInject(R.id.tv_order_info_state)
	TextView tv_state;
	@ViewInject(R.id.tv_order_info_name_tel)
	TextView tv_name_tel;
	@ViewInject(R.id.tv_order_info_address)
	TextView tv_address;
	@ViewInject(R.id.lin_order_info_commodity)
	LinearLayout lin_commodity;
	@ViewInject(R.id.lin_order_empty)
	LinearLayout lin_empty;
	@ViewInject(R.id.tv_order_info_freight)
	TextView tv_freight;

	@ViewInject(R.id.tv_order_info_content)
	TextView tv_content;
	@ViewInject(R.id.tv_order_info_createtime)
	TextView tv_createtime;
	@ViewInject(R.id.tv_order_info_paytime)
	TextView tv_paytime;
	@ViewInject(R.id.tv_order_info_deliverytime)
	TextView tv_deliverytime;
	@ViewInject(R.id.tv_order_info_finishtime)
	TextView tv_finishtime;

	@ViewInject(R.id.lin_order_info_paytime)
	LinearLayout lin_paytime;
	@ViewInject(R.id.lin_order_info_deliverytime)
	LinearLayout lin_deliverytime;
	@ViewInject(R.id.lin_order_info_finishtime)
	LinearLayout lin_finishtime;
	@ViewInject(R.id.lin_order_logist)
	LinearLayout lin_logist;
	@ViewInject(R.id.lin_order_info_tel)
	LinearLayout lin_tel;
	@ViewInject(R.id.lin_order_info_ww)
	LinearLayout lin_ww;
	@ViewInject(R.id.lin_order_tracking)
	LinearLayout lin_tracking;
	@ViewInject(R.id.lin_order_logist_disable)
	LinearLayout lin_logist_disable;

	@ViewInject(R.id.btn_order_info_delete_order)
	Button btn_delete;
	@ViewInject(R.id.btn_order_info_cancel_order)
	Button btn_cancel;
	@ViewInject(R.id.btn_order_info_apply_for_refund)
	Button btn_refund;
	@ViewInject(R.id.btn_order_info_confirm_receiving)
	Button btn_receiving;
	@ViewInject(R.id.btn_order_info_apply_for_return_goods)
	Button btn_return_goods;
	@ViewInject(R.id.btn_order_info_delay_order)
	Button btn_delay;
	@ViewInject(R.id.btn_order_info_cancel_return)
	Button btn_cancel_return;
	@ViewInject(R.id.btn_order_info_cancel_refund)
	Button btn_cancel_refund;
	@ViewInject(R.id.btn_order_info_pay_order)
	Button btn_pay;
	@ViewInject(R.id.tv_order_info_time)
	TextView tv_time;
	@ViewInject(R.id.tv_order_info_order_num)
	TextView tv_order_num;
	@ViewInject(R.id.tv_order_info_payment_rest)
	TextView tv_rest;
	@ViewInject(R.id.tv_order_info_payment)
	TextView tv_payment;
	@ViewInject(R.id.tv_order_ship_Id)
	TextView  tv_order_ship_Id;
	@ViewInject(R.id.tv_order_ship_company)
	TextView  tv_order_ship_company;
	@ViewInject(R.id.scroll_order_show)
	ScrollView scroll;
	@ViewInject(R.id.tv_info_tip)
	TextView tv_tip;
	@ViewInject(R.id.lin_shipInfo)
	LinearLayout lin_shipInfo;  
	/**
	 * Used by setLinCommodity to inflate one row per commodity; initData assigns it before calling
	 * setData, so that order must be kept.
	 */
	private LayoutInflater inflater;
	private ImageLoader imageloader;
	/**
	 * cuprice holds the order total with two decimals, set by getPrice, sent as "money" by
	 * payOrder and compared with bal; password and code are sent with a payment only when
	 * non-empty.
	 */
	private String code, password, companyCode, deliveryTime, trackingNum,
			cuprice,finishTime;
	private String orderId;
	private String refundTime,returnTime;
	protected String dataArray;
	/**
	 * Wallet balance parsed in getBalance; it stays 0 until that reply is parsed, and getPrice
	 * skips its balance check while it is 0, which is always the case during onCreate because
	 * setData runs before getBalance.
	 */
	protected float bal;
	protected int status;
	/**
	 * state is the order state code; it picks the title in setData, the buttons in setStateButton
	 * and the payment route in doPay (10 or 12).
	 */
	private int state, isInvoice;
	private Dialog dialog;
	private String contactTel, createTime, freight, payTime;
	private String totalPrice;
	private AddressBean addressBean;
	private ArrayList<Commodity> commodities;
	private SweetAlertDialog sweet;
	private TipDialog tip;
	/**
	 * Selects the automatic-action notice in setStateTip; execTime is the deadline text placed
	 * into that notice.
	 */
	private int execState;
	private String execTime;
	/**
	 * 0 while the receipt delay is still available; success sets it to 1 once a delay succeeds.
	 */
	private int hasDelay;
	/**
	 * Action code shared by the button handlers, the dialog's confirm listener and success: 1
	 * cancel, 2 refund, 3 confirm receipt, 4 delay, 5 return goods, 6 cancel return, 7 cancel
	 * refund, 8 delete.
	 */
	protected int flag;
	/**
	 * Set after a successful delay so that onDestroy sets result 120 again before the activity
	 * goes away.
	 */
	private boolean isHasDelay;
	/**
	 * body is filled by setLinCommodity with the commodity titles joined by newlines and sent by
	 * payOrder as "body".
	 */
	private String body,ickdCompany,invoiceTitle,remark;
	private String Tag = "订单详情";
	/**
	 * State labels from resources; getState expects each entry as "code:label" and splits it on
	 * ':'.
	 */
	private String[] array;
	private Button btn_camera;
	private PopupWindow mPopupWindow;
	/**
	 * Uses the fixed-message path: initDialogMsg re-registers the listeners, sets a resource
	 * message and shows the dialog.
	 */
	@OnClick(R.id.btn_order_info_delete_order)
	void doDelete(View v) {
		flag = 8;
		initDialogMsg(R.string.tip_order_delete);
	}

	/**
	 * Shows the reason field with a cancel hint; the message is filled with orderId, createTime
	 * and totalPrice, so setData must already have built totalPrice.
	 */
	@OnClick(R.id.btn_order_info_cancel_order)
	void doCancel(View v) {
		tip.setPassVisiable(View.GONE);
		flag = 1;
		tip.setReasonVisiable(View.VISIBLE, R.string.hint_order_cancel);
		tip.setTipMsg(String.format(getResources().getString(
				R.string.tip_order_cancel), orderId, createTime, totalPrice));
		dialog.show();
	}

	/**
	 * Shows the reason input with a refund hint and the same three order values; the confirm
	 * listener set in initDialog sends flag 2 with the reason.
	 */
	@OnClick(R.id.btn_order_info_apply_for_refund)
	void doRefund(View v) {
		flag = 2;
		tip.setReasonVisiable(View.VISIBLE, R.string.hint_order_refund);
		tip.setTipMsg(String.format(
				getResources().getString(R.string.tip_order_refund), orderId,
				createTime, totalPrice));
		dialog.show();

	}

	/**
	 * Asks for confirmation of receipt; a successful reply leads success to finish with result
	 * 121.
	 */
	@OnClick(R.id.btn_order_info_confirm_receiving)
	void doConfirmReceive(View v) {
		flag = 3;
		initDialogMsg(R.string.tip_order_confirm_receive);
	}

	/**
	 * Hides the password field, shows the reason input with a return hint and formats the message
	 * with the order values; success maps flag 5 to result 122.
	 */
	@OnClick(R.id.btn_order_info_apply_for_return_goods)
	void doReturnGoods(View v) {
		tip.setPassVisiable(View.GONE);
		flag = 5;
		
		tip.setReasonVisiable(View.VISIBLE, R.string.hint_order_return);
		tip.setTipMsg(String.format(
				getResources().getString(R.string.tip_order_return), orderId,
				createTime, totalPrice));
		dialog.show();
	}

	/**
	 * A successful delay keeps the activity open; success updates the buttons and the notice
	 * instead of finishing.
	 */
	@OnClick(R.id.btn_order_info_delay_order)
	void doDelay(View v) {
		flag = 4;
		initDialogMsg(R.string.tip_order_delay);
	}

	@OnClick(R.id.btn_order_info_cancel_return)
	void doCancelReturn(View v) {
		flag = 6;
		initDialogMsg(R.string.tip_order_cancel_return);
	}
	
	
	

	@OnClick(R.id.btn_order_info_cancel_refund)
	void doCancelRefund(View v) {
		flag = 7;
		initDialogMsg(R.string.tip_order_cancel_refund);
	}

	/**
	 * State 10 pays through payOrder with payType 2; state 12 opens the offline payment screen
	 * with isNeedInvoice 0; any other state does nothing.
	 */
	@OnClick(R.id.btn_order_info_pay_order)
	void doPay(View v) {
		if (state == 10)
			payOrder(2);
		else if (state == 12) {
			Intent intent = new Intent(this, ConfirmOfflinePayActivity.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("isNeedInvoice", 0);
			startActivity(intent);
		}
	}
	@OnClick(R.id.tv_order_info_request)
	void doCheckTrack(View v){
	}
	

	/**
	 * initDialog runs first so the listeners are in place and the password field and reason field
	 * reset before the message is shown.
	 */
	protected void initDialogMsg(int _id) {
		initDialog();
		tip.setTipMsg(_id);
		dialog.show();
	}

	/**
	 * getResult assembles the form fields and posts them; parse handles the reply text, dismissing
	 * the progress dialog that was shown before the request.
	 */
	protected void payOrder(final int type) {
		if (!sweet.isShowing())
			sweet.show();
		new HandleAsync().excute(new Listener() {
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("userId", TyhcApplication.userbean
						.getUserId() + ""));
				paras.add(new Pair("body", body));
				paras.add(new Pair("money", cuprice));
				paras.add(new Pair("payType", type + ""));
				paras.add(new Pair("orderid",orderId));
				// The password is sent only as the digest produced by MD5FileNameGenerator, and
				// only when one was entered.
				if(!StringUtil.isNullOrEmpty(password)){
					MD5FileNameGenerator m=new MD5FileNameGenerator();
					String degist=m.generate(password);
					paras.add(new Pair("password", degist));
				}
				if(!StringUtil.isNullOrEmpty(code))
				paras.add(new Pair("verifycode", code));
				String doPostLocal = HttpEntity.doPostLocal(
						"index.php?r=submitorder/payorder2", paras);
				return doPostLocal;
			}

			@Override
			public void parse(String result) {
				if (sweet.isShowing())
					sweet.dismiss();
				// An empty reply is reported as a server outage when the device is online and as a
				// network outage otherwise.
				if (StringUtil.isNullOrEmpty(result)) {
					if (TyhcApplication.getInstance().isNetConnected())
						showToast("服务器中断，请稍候");
					else
						showToast("网络中断，请稍等");
				} else {
					try {
						JSONObject json = new JSONObject(result);
						// A reply containing "order_no" means payment goes through the payment
						// activity; the reply's "error_code" value is passed as the charge extra
						// and the outcome arrives in onActivityResult with request code 118.
						if(result.contains("order_no")){
							String data = json.getString("error_code");
							Intent intent = new Intent();
				            String packageName = getPackageName();
				            ComponentName componentName=new ComponentName(packageName,packageName+".wxapi.WXPayEntryActivity");
				            
				            intent.setComponent(componentName);
				            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
				            startActivityForResult(intent, 118);
						}else{
							// Otherwise "state" 1 means the order is paid: the PrePayActivity
							// instance is told to refresh and this screen closes; any other state
							// is shown through Constant.getErrorByCode.
							int state=json.getInt("state");
							if(state==1){
								showToast("支付成功");
								PrePayActivity.minstance.setRefresh();
								finish();
							}else{
								String er=	json.getString("error_code");
								showToast(Constant.getErrorByCode(OrderInfoActivity.this, er));
									
							}
						}
					} catch (Exception e) {
						// Malformed JSON or missing keys only print a stack trace; the progress
						// dialog has already been dismissed.
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_info);
		AppManager.getAppManager().addActivity(this);
		
		setLabel(Tag);
		setTopRightBtnSatate(View.GONE, null);
		setTag(Tag);
		
		ViewUtils.inject(this);
		getIntentData(savedInstanceState);
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		initData();
		tip = new TipDialog();
		dialog = tip.getDialog(this);
		initDialog();
		getBalance();

	}

	/**
	 * Posts userId to the wallet endpoint and hides btn_camera when the balance cannot be read, is
	 * 0, or is below the order total; for example balance "10" with cuprice "12.50" hides it
	 * because 12.5 > 10.
	 */
	protected void getBalance() {
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("userId", TyhcApplication.userbean
						.getUserId() + ""));
				String doPostLocal = HttpEntity.doPostLocal(
						"index.php?r=withdraw/mywallet",paras);
				return doPostLocal;
			}

			@Override
			public void parse(String result) {
				if (StringUtil.isNullOrEmpty(result)) {
					if (btn_camera != null)
						btn_camera.setVisibility(View.GONE);
				} else {
					try {
						if (result.contains("balance")) {
							JSONObject json = new JSONObject(result);
							String balance = json.getString("balance"); 
							bal = Float.parseFloat(balance);
							if (bal == 0)
								btn_camera.setVisibility(View.GONE);
							else {
								if (!StringUtil.isNullOrEmpty(cuprice)) {
									float parseFloat = Float
											.parseFloat(cuprice);
									if (parseFloat > bal) 
										btn_camera.setVisibility(View.GONE);
									
								}
							}
						} else
							btn_camera.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	/**
	 * Both listeners close the soft keyboard first when it is up, otherwise the dialog, and then
	 * hide the reason field so the next fixed-message action does not show stale input.
	 */
	private void initDialog() {
		tip.setPassVisiable(View.GONE);

		tip.setConfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tip.isKeyboardUp())
					tip.dismiss();
				else
					dialog.dismiss();
				// flag and the reason text are read when the user confirms, so they reflect
				// whichever button opened the dialog last; the activity is passed as the callback
				// that receives success.
				OrderUtils.handleOrderState(OrderInfoActivity.this, sweet,
						orderId, flag, tip.getReasonString(),
						OrderInfoActivity.this);
				tip.setReasonVisiable(View.GONE, 0);
			}
		});
		tip.setCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tip.isKeyboardUp())
					tip.dismiss();
				else
					dialog.dismiss();
				tip.setReasonVisiable(View.GONE, 0);
			}
		});
	}

	/**
	 * Intent extras use short keys ("ct", "dt", "ft", "pt", "tn", "ab", "ic", "it") while saved
	 * state uses the keys written in onSaveInstanceState; each pair must change together.
	 */
	private void getIntentData(Bundle savedInstanceState) {
		
		if (savedInstanceState == null) {
			state = getIntent().getIntExtra("state", 0);
			orderId = getIntent().getStringExtra("orderId");
			isInvoice = getIntent().getIntExtra("isInvoice", 0);
			contactTel = getIntent().getStringExtra("contactTel");
			createTime = getIntent().getStringExtra("ct");
			deliveryTime = getIntent().getStringExtra("dt");
			finishTime = getIntent().getStringExtra("ft");
			payTime = getIntent().getStringExtra("pt");
			freight = getIntent().getStringExtra("freight");
			refundTime = getIntent().getStringExtra("rft");
			returnTime = getIntent().getStringExtra("rtt");
			companyCode = getIntent().getStringExtra("cc");
			trackingNum = getIntent().getStringExtra("tn");
			execState = getIntent().getIntExtra("execState", 0);
			execTime = getIntent().getStringExtra("execTime");
			hasDelay = getIntent().getIntExtra("hasDelay", 0);
			// The address comes from the extras bundle as a Serializable, unlike the commodities,
			// which are read as a Parcelable list.
			addressBean = (AddressBean) getIntent().getExtras()
					.getSerializable("ab");
			ickdCompany = getIntent().getStringExtra("ic");
			invoiceTitle = getIntent().getStringExtra("it");
			remark = getIntent().getStringExtra("remark");
			commodities = getIntent()
					.getParcelableArrayListExtra("commodities");
		} else {
			// These keys mirror onSaveInstanceState exactly; a key missing there leaves the field
			// null or 0 here.
			state = savedInstanceState.getInt("state", 0);
			orderId = savedInstanceState.getString("orderId");
			isInvoice = savedInstanceState.getInt("isInvoice", 0);
			contactTel = savedInstanceState.getString("contactTel");
			createTime = savedInstanceState.getString("createTime");
			deliveryTime = savedInstanceState.getString("deliveryTime");
			finishTime = savedInstanceState.getString("finishTime");
			payTime = savedInstanceState.getString("payTime");
			companyCode = savedInstanceState.getString("cc");
			freight = savedInstanceState.getString("freight");
			refundTime = savedInstanceState.getString("rft");
			execState = savedInstanceState.getInt("execState", 0);
			execTime = savedInstanceState.getString("execTime");
			hasDelay = savedInstanceState.getInt("hasDelay", 0);
			returnTime = savedInstanceState.getString("rtt");
			trackingNum = savedInstanceState.getString("trackingNum");
			addressBean = (AddressBean) savedInstanceState
					.getSerializable("addressBean");
			ickdCompany = savedInstanceState.getString("ickdCompany");
			invoiceTitle = savedInstanceState.getString("invoiceTitle");
			remark = savedInstanceState.getString("remark");
			commodities = savedInstanceState
					.getParcelableArrayList("commodities");
		}

	}

	/**
	 * array, imageloader and inflater must be set before setData, because setLinCommodity uses the
	 * inflater and the image loader.
	 */
	private void initData() {
		array = getResources().getStringArray(R.array.array_order_state);
		imageloader = TyhcApplication.getImageLoader();
		inflater = LayoutInflater.from(this);
		lin_tracking.setVisibility(View.GONE);
		setData();

	}

	 

	/**
	 * Every key written here is read back in the savedInstanceState branch of getIntentData.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("state", state);
		outState.putString("orderId", orderId);
		outState.putInt("isInvoice", isInvoice);
		outState.putString("contactTel", contactTel);
		outState.putString("createTime", createTime);
		outState.putString("deliveryTime", deliveryTime);
		outState.putString("finishTime", finishTime);
		outState.putString("payTime", payTime);
		outState.putString("rft", refundTime);
		outState.putString("rtt", returnTime);
		outState.putInt("execState", execState);
		outState.putString("execTime", execTime);
		outState.putInt("hasDelay", hasDelay);
		outState.putString("cc", companyCode);
		outState.putString("freight", freight);
		outState.putString("trackingNum", trackingNum);
		outState.putString("ickdCompany", ickdCompany);
		outState.putString("invoiceTitle", invoiceTitle);
		outState.putString("remark", remark);

		outState.putSerializable("addressBean", addressBean);
		outState.putParcelableArrayList("commodities", commodities);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Matching is by substring, so state 1 also matches an entry such as "10:...", and the last
	 * matching entry wins; with no match it returns an empty string.
	 */
	private String getState() {
		String st = String.valueOf(state);
		String stateStr = "";
		for (String s : array) {
			if (s.contains(st)) {
				String[] split = s.split(":");
				stateStr = split[1];
			}
		}
		return stateStr;
	}

	/**
	 * The title distinguishes only state 12 from all other states; the pay, delivery and finish
	 * rows are only made visible here when their time is non-empty, never hidden.
	 */
	private void setData() {
		lin_empty.setVisibility(View.GONE);
		scroll.setVisibility(View.VISIBLE);
		String orderName="待付款";
		if(state==12)
			orderName="待线下付款";
		tv_state.setText(orderName);
		tv_name_tel.setText(addressBean.getConsignee() + "  "
				+ addressBean.getPhoneNum());
		tv_address.setText(addressBean.getDetailAllAddress());
		
		
		setLinCommodity();
		tv_createtime.setText(createTime);
		
			
		
		if (!StringUtil.isNullOrEmpty(payTime)) {
			lin_paytime.setVisibility(View.VISIBLE);
			tv_paytime.setText(payTime);
		}
		if (!StringUtil.isNullOrEmpty(deliveryTime)) {
			lin_deliverytime.setVisibility(View.VISIBLE);
			tv_deliverytime.setText(deliveryTime);
		}
		if (!StringUtil.isNullOrEmpty(finishTime)) {
			lin_finishtime.setVisibility(View.VISIBLE);
			tv_finishtime.setText(finishTime);
		}
		
		setStateTip();
		
		
		// Freight is shown with two decimals; the resulting text is reused in totalPrice below.
		tv_freight.setText("￥"+StringUtil.getTwoPoint(freight));
		// getPrice fills tv_payment and tv_rest, which the totalPrice line reads, so it must run
		// first; for example "25", ".80" and freight "￥5.00" give "￥25.80(含运费￥5.00)".
		getPrice(commodities);
		
		totalPrice = "￥" + tv_payment.getText().toString() + tv_rest.getText().toString() + "(含运费"
				+ tv_freight.getText().toString() + ")";
		// Without a contact phone the row becomes INVISIBLE, keeping its space in the layout;
		// otherwise tapping it opens a call dialog for that number.
		if (StringUtil.isNullOrEmpty(contactTel))
			lin_tel.setVisibility(View.INVISIBLE);
		else {
			lin_tel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Dialog dialog = new CallPhoneDialog().getDialog(
							OrderInfoActivity.this, "示例商城", contactTel);
					dialog.show();
				}
			});

		}
		lin_ww.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pumpCallDialog();
			}
		});
		
		tv_order_num.setText(orderId); 
		// Runs last so the state-specific visibility overrides the defaults from the layout.
		setStateButton();
		
	}

	/**
	 * The listeners are registered on Custom_dialog after the dialog is built; confirming starts a
	 * call to contact_phone through Constant.callAction and leaves the dialog open.
	 */
	protected void pumpCallDialog() {
		final Dialog dialog = Custom_dialog
				.pumpDialog(OrderInfoActivity.this,
						"联系我们", "客服热线： " + getResources().getString(R.string.contact_phone)
								+ "\n官网地址：http://www.shop.example/",
						"取消", "拨打客服热线");
		Custom_dialog.setCancleListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		Custom_dialog.setConfirmListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Constant.callAction(OrderInfoActivity.this),
						Uri.parse("tel:"
								+ getResources().getString(
										R.string.contact_phone)));
				startActivity(intent);
				
			}
		});
		
		
	
	}
	
	/**
	 * Posts the orderId as "lid"; a reply with code 200 fills the carrier and tracking number, any
	 * other code shows a placeholder, and missing keys throw and are caught, leaving the views
	 * unchanged.
	 */
	public void getShipInfo(){
		new HandleAsync().excute(new Listener() {
			
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("lid", orderId));
				
				String doPostLocal = HttpEntity.doPostLocal("index.php?r=orderlist/logistics", paras);
			
				return doPostLocal;
			}
			
			@Override
			public void parse(String result) {
				if (StringUtil.isNullOrEmpty(result)) 
					Toast.makeText(OrderInfoActivity.this, "获取物流信息为空", Toast.LENGTH_SHORT).show();
				else{
					try {
						JSONObject json = new JSONObject(result);
						int  code = json.getInt("code");
						if(code==200){
							JSONObject data  = json.getJSONObject("data");
							String logisName = data.getString("logisName");
							String SG_ExpressNo = data.getString("SG_ExpressNo");
							
							if(logisName==null||SG_ExpressNo==null){
								tv_order_ship_company.setText("没有物流信息");
								tv_order_ship_Id.setText("没有物流信息");
							}else{
							
							tv_order_ship_company.setText(logisName);
							tv_order_ship_Id.setText(SG_ExpressNo);
							}
						}else{
							tv_order_ship_company.setText("没有物流信息");
							tv_order_ship_Id.setText("没有物流信息");
						}
							
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
			}
		});
		
	}

	/**
	 * Execution states 35, 39, 40 and 90 each produce a notice containing execTime; 40 adds the
	 * delay hint only while hasDelay is 0, and any other state hides the notice.
	 */
	protected void setStateTip() {
		String info = "";
		switch (execState) {
		case 35:
			info = "卖家如若不进行任何操作，系统将于" + execTime + " 之前自动进行“同意退货、全额退款”操作！";
			break;
		case 39:
			info = "卖家如若不进行任何操作，系统将于" + execTime + " 之前自动进行同意退款申请操作！";
			break;
		case 40:
			info = "系统将于" + execTime + " 之前自动进行收货确认。";
			if(hasDelay==0)
			info+="若您未收到商品，点'延期收货'延期三天确认收货!";
			break;
		case 90:
			info = "请您在" + execTime + " 之前进行付款，否则系统将自动取消该次订单！";
			break;
		default:
			break;
		}
		if (!StringUtil.isNullOrEmpty(info)) {
			tv_tip.setText(info);
			tv_tip.setVisibility(View.VISIBLE);
		} else
			tv_tip.setVisibility(View.GONE);
	}

	/**
	 * Only the buttons named for the current state are changed; the rest keep their layout
	 * visibility. State 30 also shows the shipping panel and fetches it, so re-running this after
	 * a delay fetches it again.
	 */
	private void setStateButton() {

		switch (state) {
		case 10:
			btn_cancel.setVisibility(View.GONE);
			btn_pay.setVisibility(View.GONE);
			break;
		case 11:
		case 36:
			btn_delete.setVisibility(View.GONE);
			break;
		case 20:
			btn_refund.setVisibility(View.VISIBLE);
			break;
		case 30:
			btn_receiving.setVisibility(View.VISIBLE);
			lin_shipInfo.setVisibility(View.VISIBLE);
			btn_return_goods.setVisibility(View.VISIBLE);
			if (hasDelay == 0)
				btn_delay.setVisibility(View.VISIBLE);
			else
				btn_delay.setVisibility(View.GONE);
			getShipInfo();
			break;
		case 40:
			btn_delete.setVisibility(View.GONE);
			break;
		case 32:
			btn_cancel_refund.setVisibility(View.VISIBLE);
			break;
		case 90:
			btn_delete.setVisibility(View.GONE);
			break;
		case 35:
			btn_cancel_return.setVisibility(View.VISIBLE);
			break;
		case 12:
			btn_cancel.setVisibility(View.GONE);
			btn_pay.setVisibility(View.GONE);
		}

	}
	/**
	 * Each line total is price times quantity computed with BigDecimal, then accumulated as a
	 * float with the freight added; prices and freight must be numeric strings, or parsing throws.
	 */
	private void getPrice(List<Commodity> cs) { 
		float price = 0;
		for (int i = 0; i < cs.size(); i++) {
			Commodity c = cs.get(i); 
			String p = c.getPrice();
			BigDecimal b = new BigDecimal(p);
			float result= b.multiply(new BigDecimal(c.getQuantity())).floatValue();
			price += result;
		}
		float fee = Float.parseFloat(freight);
		price += fee;
		// Locale.US keeps '.' as the decimal separator, which the split below relies on; for
		// example 12.50×2 + 3.00×1 + freight 5 gives "33.00".
		String pri = String.format(Locale.US, "%.2f", price);
		cuprice=pri;
		// The balance check is skipped while bal is still 0, so on first display it never hides
		// the button; getBalance repeats the comparison after the balance arrives.
		if(bal!=0){
			if(!StringUtil.isNullOrEmpty(cuprice)){
				float parseFloat = Float.parseFloat(cuprice);
				if(parseFloat>bal){
					btn_camera.setVisibility(View.GONE);
				}
			}
		}
		// "33.00" splits into "33" for tv_payment and ".00" for tv_rest, the dot staying with the
		// cents.
		String pre = pri.substring(0, pri.indexOf("."));
		String rest = pri.substring(pri.indexOf("."));
		tv_rest.setText(rest);
		tv_payment.setText(pre);
	}

	/**
	 * Adds one inflated row per commodity to lin_commodity, with its image loaded from
	 * MyConfig.ImgUrl plus the item path and a loading drawable as placeholder; empty property
	 * texts are hidden.
	 */
	private void setLinCommodity() {
		// The local body shadows the field; only after the loop is the joined text stored in
		// this.body.
		String body="";
		for (int i = 0; i < commodities.size(); i++) {
			View v = inflater.inflate(R.layout.item_lin_order_info_commodity,
					null);
			View line = v.findViewById(R.id.view_divider);
			ImageView iv = (ImageView) v
					.findViewById(R.id.iv_order_info_commodity);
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

			final Commodity c = commodities.get(i);
			imageloader.get(MyConfig.ImgUrl + c.getImgurl(),
					ImageLoader.getImageListener(iv, R.drawable.product_loading,
							R.drawable.product_loading));
			String prorerty = c.getSOI_property();
			String prorerty1 = c.getSOI_property1();

			if (ValidateUtil.isEmpty(prorerty)) {
				tv_order_info_commodity_property.setVisibility(View.GONE);
			} else {
				tv_order_info_commodity_property.setVisibility(View.VISIBLE);
				tv_order_info_commodity_property.setText(prorerty);
			}

			if (ValidateUtil.isEmpty(prorerty1)) {
				tv_order_info_commodity_property1.setVisibility(View.GONE);
			} else {
				tv_order_info_commodity_property1.setVisibility(View.VISIBLE);
				tv_order_info_commodity_property1.setText(prorerty1);
			}

			tv_title.setText(c.getTitle());
			// Titles are joined with a trailing newline, later removed, so titles "A" and "B" end
			// up as "A\nB".
			body=body+c.getTitle()+"\n";
			tv_price.setText(StringUtil.getTwoPoint(c.getPrice()));
			tv_quantity.setText("x " + c.getQuantity());
			
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			lin_commodity.addView(v);
			
			// A divider goes between rows but not after the last one: 1 px high, full width, with
			// a 10 dp left margin.
			if(i!=commodities.size()-1){
				View divider_line=new View(this);
				android.widget.LinearLayout.LayoutParams lp=new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				lp.leftMargin=Device.dip2px(this, 10);
				divider_line.setLayoutParams(lp);
				divider_line.setBackgroundColor(getResources().getColor(R.color.lin_divider_light_gray));
				lin_commodity.addView(divider_line);
					
			}
			
		}
		// strip the trailing "\n"
		this.body=body.isEmpty()?body:body.substring(0,body.length()-1);
	}

	@Override
	public void success(String msg) {
		Intent it = new Intent();
		it.putExtra("orderId", orderId);
		if (flag == 4) {
			String time="";
			if(msg.contains(":")){
				String[] arr = msg.split(":");
				time=arr[1];
			}
			
			showToast(String.format(getResources().getString(R.string.txt_receive_success),time ));
			// Marking the delay as used hides the delay button and removes the delay hint when the
			// buttons and notice are redrawn.
			hasDelay = 1;
			setStateButton();
			setStateTip();
			isHasDelay = true;
			setResult(120, it);
		} else {
			if (flag == 3)
				setResult(121, it);
			else if (flag == 5)
				setResult(122, it);
			else
				setResult(123, it);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (isHasDelay) {
			Intent it = new Intent();
			it.putExtra("orderId", orderId);
			setResult(120, it);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 118 ) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				if(AppManager.getAppManager().hasActivity(ShopCartActivity.class))
					AppManager.getAppManager().finishActivity(ShopCartActivity.class);
				if (!StringUtil.isNullOrEmpty(result)&&result.contains("success")) {
					showToast("支付成功");
					PrePayActivity.minstance.setRefresh();
					finish();
				} else {
					String errorMsg = data.getExtras().getString("error_msg");
					String extraMsg = data.getExtras().getString("extra_msg");
					System.out.println("result=" + result + ",errorMsg="
							+ errorMsg + ",extraMsg=" + extraMsg);
					showToast(getResources().getString(R.string.error_pay_fail));
				}
			}
		}
	}

	/**
	 * Returns true only when the code is non-empty, six characters long and passes
	 * StringUtil.isPassword, and the password meets the same rules; each failure shows its own
	 * toast. For example, code "123456" with an empty password gives the no-password toast and
	 * false.
	 */
	private boolean checkInput(String password, String code) {
		if (StringUtil.isNullOrEmpty(code)) {
			showToast(getResources().getString(R.string.txt_error_no_code));
			return false;
		} else if (code.length() == 6 && StringUtil.isPassword(code)) {
			if (StringUtil.isNullOrEmpty(password)) {
				showToast(getResources().getString(R.string.error_pay_nopass));
				return false;
			}
			if (password.length() == 6 && StringUtil.isPassword(password))
				return true;
			showToast(getResources().getString(R.string.txt_payment_pass));
		} else {
			showToast(getResources().getString(R.string.txt_error_input_code));
			return false;
		}

		return false;
	}
	/**
	 * Posts the phone number and shows tip on state 1; state 0 shows "message" as text, any other
	 * state parses "message" as JSON and shows its "0" entry, and a reply without "state" is
	 * ignored.
	 */
	protected void regist2Service(final String phone) {
		if(!sweet.isShowing())
			sweet.show();
		new HandleAsync().excute(new Listener() {
			
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("phoneNum", phone));
				String doPostLocal = HttpEntity.doPostLocal("index.php?r=forgetpwd", paras);
				return doPostLocal;
			}
			
			@Override
			public void parse(String result) {
				if (sweet.isShowing())
					sweet.dismiss();
				if (StringUtil.isNullOrEmpty(result)) {
					if (TyhcApplication.getInstance().isNetConnected())
						showToast("服务器无响应，请稍候重试");
					else
						showToast("网络中断，请稍候重试");
				} else {
					try {
						if (result.contains("state")) {
							JSONObject json = new JSONObject(result);
							int state = json.getInt("state");
							if (state == 1) {
								tip.show();
							} else {
								String msg;
								if (state == 0)
									 msg = json.getString("message");
								else{
									String message = json.getString("message");
									JSONObject js = new JSONObject(message);
									msg = js.getString("0");
								}
								showToast(""+msg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
	
	}

}
