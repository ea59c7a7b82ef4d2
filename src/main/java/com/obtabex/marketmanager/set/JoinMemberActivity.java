/*
 * Runs one screen for two kinds of payment, chosen by the "chargeType" extra: a fixed membership
 * charge of 100 (type 0) and a top-up of an amount the user types (type 1). For type 0, startup
 * loads the wallet balance and then the current membership info, and decides whether paying from
 * the balance is possible. A balance payment first requests an SMS code, then collects that code
 * and the payment password in a TipDialog, then calls charging. Any other payment goes straight to
 * charging. When the server replies with an order, the payment screen is launched and its outcome
 * arrives in onActivityResult through activity_request_code. The password and code are held in
 * fields between the dialog and the request.
 */
package com.obtabex.marketmanager.set;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.solrolix.widget.ClearEditText;
import com.solrolix.widget.TipDialog;
import com.solrolix.widget.TouchCheckBox;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.wallet.MyWalletActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class JoinMemberActivity extends Parent {
	
	@ViewInject(R.id.lin_join_member_error)
	LinearLayout lin_error;
	
	@ViewInject(R.id.tv_join_member_error)
	TextView tv_error;
	
	@ViewInject(R.id.view_charge_divider)
	View divider;
	
	@ViewInject(R.id.lin_charge_balance)
	LinearLayout lin_balance;
	
	@ViewInject(R.id.iv_charge_balance)
	ImageView iv_balance;
	
	@ViewInject(R.id.tcb_charge_balance)
	TouchCheckBox tcb_balance;
	
	@ViewInject(R.id.tv_charge_balance)
	TextView tv_balance;
	
	@ViewInject(R.id.lin_charge_alipay)
	LinearLayout lin_alipay;
	
	@ViewInject(R.id.tcb_charge_alipay)
	TouchCheckBox tcb_alipay;
	
	@ViewInject(R.id.tv_join_account)
	TextView tv_account;
	
	@ViewInject(R.id.tv_join_member)
	TextView tv_member;
	
	@ViewInject(R.id.cet_join_member)
	ClearEditText cet_join;
	
	@ViewInject(R.id.btn_join_member)
	Button btn_join;
	
	@ViewInject(R.id.btn_check_balance)
	Button btn_check;
	
	@ViewInject(R.id.tv_join_member_tip)
	TextView tv_tip;
	
	
	private String Tag="余额充值";
	private int chargeType;//0-会员充值；1-余额充值
	private SweetAlertDialog dialog;
	private boolean isFirstCharge;
	
	private int payment=1;//1-余额；2-支付宝
	/**
	 * Wallet balance parsed in getBalance; it stays 0 until a response carrying "balance" arrives,
	 * and join compares the amount against it.
	 */
	protected float bal;
	/**
	 * Filled by the tip dialog's confirm button and read later by charging's getResult at request
	 * time; cancel and onBalance reset it to "" so no old value is sent.
	 */
	protected String password;
	protected String code;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.setContentView(R.layout.layout_join_member);
    	AppManager.getAppManager().addActivity(this);
    	
    	chargeType=getIntent().getIntExtra("chargeType", 0);
		// Type 1 always uses the account top-up title; type 0 uses the renewal title for existing
		// members and otherwise keeps the field's default.
		if(chargeType==1)Tag="账户充值";
		else if(TyhcApplication.userbean.getIsMember()!=0)Tag="会员续费";
    	setLabel(Tag);
    	setTopRightBtnSatate(View.GONE, null);
    	setTag(Tag);
		
		// Injection must come after setContentView and before initData, which uses the injected
		// views.
		ViewUtils.inject(this);
		// Created before initData because getBalance shows this progress dialog straight away.
		dialog = new SweetAlertDialog(JoinMemberActivity.this,
				SweetAlertDialog.PROGRESS_TYPE);
		initData();
    }
	
	@OnClick(R.id.btn_check_balance)
	void check(View v){
		// Opens the wallet screen and closes this one, so Back does not return here.
		Intent it=new Intent(getApplicationContext(),MyWalletActivity.class);
		startActivity(it);
		finish();
	}
	
	@OnClick(R.id.btn_join_member)
	void join(View v){
		// A member charge is always 100; only type 1 reads the amount from the edit field.
		String money="100";
		if(chargeType==1){
			money=cet_join.getText().toString();
		}
		
		String account=tv_account.getText().toString();
		if(checkInput(money,account)){
			if(payment==1){
				// Only type 0 can reach payment 1, since type 1 forces payment 2 and removes both
				// checkbox listeners. So tip, which initDialog builds only for type 0, exists
				// here. Example: a balance of 56.5 against the fixed 100 gives the balance toast
				// and stops.
				if(Integer.parseInt(money)>bal){
	        		showToast(getResources().getString(R.string.tip_join_member_balance));
					return;
	        	}
				tip.setTipMsg("");
				// A balance payment asks for the payment password as well as the SMS code (checkInput2).
				tip.setPassVisiable(View.VISIBLE);
				// The charge is not sent here; it waits for the SMS code request to succeed and
				// for the dialog to be confirmed.
				regist2Service(TyhcApplication.userbean.getPhoneNum());
			}else{
				charging(money,account);
			}
		}
	}
	
	@OnClick(R.id.tcb_charge_balance)
	void onBalance(View v){
		// Acts only when the box is not already checked, so tapping the selected option cannot
		// deselect both. Switching to balance clears any entered credentials.
		if(!tcb_balance.isChecked()){
			tcb_balance.setChecked(true);
			if(payment==2){	
				tcb_alipay.setChecked(false);
			}else if(payment==3)payment=1;
			payment=1;
			
			password="";
			code="";
		}
	}
	
	@OnClick(R.id.tcb_charge_alipay)
	void onAlipay(View v){
		// Works like onBalance but keeps password and code; getResult sends them only when they
		// are non-empty.
		if(!tcb_alipay.isChecked()){
			tcb_alipay.setChecked(true);
			if(payment==1){
				tcb_balance.setChecked(false);
			}else if(payment==3){
				payment=2;
			}
			payment=2;
		}
	}
	
	private void charging(final String money,final String account) {
		if (!dialog.isShowing()) {
			dialog.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (StringUtil.isNullOrEmpty(result)) {
					if (TyhcApplication.getInstance().isNetConnected()) {
						showToast("服务器中断，请稍候");
					} else {
						showToast("网络中断，请稍等");
					}
				} else {
					try {
						JSONObject json=new JSONObject(result);
						// A reply containing "order_no" launches the payment screen in this
						// package. That screen is handed the reply's "error_code" value as its
						// charge extra, and the result comes back in onActivityResult.
						if(result.contains("order_no")){
							
							Intent intent = new Intent();
							String packageName = getPackageName();
							ComponentName componentName = new ComponentName(packageName, packageName+".wxapi.WXPayEntryActivity");
							intent.setComponent(componentName);
							intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", json.getString("error_code"));
							startActivityForResult(intent, activity_request_code);
						}else{
							int state = json.getInt("state");
							if (state == 1) {
								// The message is picked from the member flag as it stands before
								// this charge.
								if (TyhcApplication.userbean.getIsMember() == 0) {
									showToast(getResources().getString(R.string.txt_member_tip));
									tv_tip.setText(getResources().getString(R.string.txt_member_tip));
								} else {
									showToast(getResources().getString(R.string.txt_member_tip4));
									tv_tip.setText(getResources().getString(R.string.txt_member_tip4));
								}
							} else {
								String code = json.getString("error_code");
								String msg=Constant.getErrorByCode(JoinMemberActivity.this, code);
								// The message for code 405 contains a format slot that is filled
								// with the account phone number.
								if(code.equals("405")){
									msg=String.format(msg, account);
								}
								showToast(msg);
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
				paras.add(new Pair("userId", TyhcApplication.userbean.getUserId()+""));
				if(chargeType==1) paras.add(new Pair("money", money));
				paras.add(new Pair("payType", payment+""));
				// The password is hashed with the MD5 file-name generator before sending; the SMS
				// code is sent as typed.
				if (!StringUtil.isNullOrEmpty(password)) {
					MD5FileNameGenerator gen=new MD5FileNameGenerator();
					String degist=gen.generate(password);
					paras.add(new Pair("password", degist));
				}
				if (!StringUtil.isNullOrEmpty(code)) {
					paras.add(new Pair("verifycode", code));
				}
				// Type 1 posts the amount to the chargemember endpoint; type 0 sends no amount to
				// JoinMember, so the server sets the price.
				return chargeType==1?HttpEntity.doPost("index.php?r=submitorder/chargemember", paras):HttpEntity.doPost("/App/SubmitOrder/JoinMember", paras);
			}
		});
	}
	
	private TipDialog tip;
    private Dialog tipdialog;

	private void initDialog() {
		tip=new TipDialog();
		tipdialog=tip.getDialog(JoinMemberActivity.this);
		tip.setPassVisiable(View.GONE);
		// Reads both fields from the dialog into the activity fields before validating, because
		// charging reads them from there when it runs.
		tip.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String money="100";
				if(chargeType==1){
					money=cet_join.getText().toString();
				}
		        String account=tv_account.getText().toString();
				password = tip.getPassword();
				code = tip.getVerifycode();

				if (checkInput2(password, code)) {
					tip.dismiss();
					charging(money,account);
				}
			}
		});
		tip.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the keyboard up only the tip itself is dismissed; otherwise both the tip
				// dialog and the progress dialog are closed. Either way the credentials are
				// cleared.
				if(tip.isKeyboardUp()){
        			tip.dismiss();
        		}else{
        			tipdialog.dismiss();
        			dialog.dismiss();
        		}
				
				password = "";
				code = "";
			}
		});
	}
	
	/**
	 * Checks run in order and stop at the first failure, code before password. Example: code
	 * "12345" fails the six-character length test and shows the input-code error without looking
	 * at the password.
	 */
	protected boolean checkInput2(String password, String code) {
		boolean valid=false;
		if(StringUtil.isNullOrEmpty(code)){
			showToast(getResources().getString(R.string.txt_error_no_code));
		}else if(code.length()!=6||!StringUtil.isPassword(code)){
			showToast(getResources().getString(R.string.txt_error_input_code));
		}else if(StringUtil.isNullOrEmpty(password)){
			showToast(getResources().getString(R.string.error_pay_nopass));
		}else if(password.length()!=6||!StringUtil.isPassword(password)){
			showToast(getResources().getString(R.string.txt_payment_pass));
		}else{
			valid=true;
		}
		return valid;
	}
	
	protected void regist2Service(final String phone) {
		if (!dialog.isShowing()) {
			dialog.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (StringUtil.isNullOrEmpty(result)) {
					// network connection error
					if (TyhcApplication.getInstance().isNetConnected()) {
						showToast("服务器无响应，请稍候重试");
					} else {
						showToast("网络中断，请稍候重试");
					}
				} else {
					try {
						// Replies without "state" are ignored without any message. State 1 opens
						// the code and password dialog; state 0 shows "message" as text; any other
						// state treats "message" as a JSON object and shows its "0" entry.
						if (result.contains("state")) {
							JSONObject json=new JSONObject(result);
							int state = json.getInt("state");
							if (state == 1) {
								tip.show();
							} else if(state == 0){
								String msg=json.getString("message");
								showToast(msg+"");
							}else {
								String message = json.getString("message");
								JSONObject json2=new JSONObject(message);
								String msg=json2.getString("0");
								showToast(msg+"");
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
				// Sends only the phone number, to the forgetpwd endpoint, whose reply is treated
				// as sending the SMS code.
				return HttpEntity.doPostLocal("index.php?r=forgetpwd", paras);
			}
		});

	}
	
	protected void getBalance(){
		if (!dialog.isShowing()) {
			dialog.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				// An empty reply is handled as a zero balance, which disables the balance option;
				// the membership info is still loaded.
				if (StringUtil.isNullOrEmpty(result)) {
					setUnWallet("0.00");
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					getRechargeInfo();
				} else {
					try {
						if (result.contains("balance")) {
							JSONObject json=new JSONObject(result);
							String balance=json.getString("balance");
							bal=Float.parseFloat(balance);
							// A balance under 100 cannot cover the fixed member price, so the
							// balance option is disabled. Example: "56.5" shows "￥56.50" and
							// switches to the second payment option; "150" shows "￥150.00" with
							// the balance box checked and payment left at its default of 1.
							if (bal == 0 || bal < 100) {
								setUnWallet(String
										.format("%.2f", bal));
							} else {
								tcb_balance.setChecked(true);
								tv_balance.setText("￥"
										+ String.format("%.2f", bal));
							}
						} 
					} catch (Exception e) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						e.printStackTrace();
					}
					// Runs even after a parse exception, and getRechargeInfo dismisses the
					// progress dialog that this method showed.
					getRechargeInfo();
				}

			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("userId", TyhcApplication.userbean.getUserId()+""));
				return HttpEntity.doPostLocal("index.php?r=withdraw/mywallet", paras);
			}
		});
	}
	
	protected void getRechargeInfo(){
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (StringUtil.isNullOrEmpty(result)) {
					// network connection error
					if (TyhcApplication.getInstance().isNetConnected()) {
						showToast("服务器中断，请稍候");
					} else {
						showToast("网络中断，请稍等");
					}
				} else {
					try {
						JSONObject json=new JSONObject(result);
						// With "createCharge" present, txt_member_tip3 is filled with
						// createCharge, amount and maturityDate in that order; otherwise an error
						// code is turned into text.
						if (result.contains("createCharge")) {
							String createCharge=json.getString("createCharge");
							String amount=json.getString("amount");
							String maturityDate=json.getString("maturityDate");
							String msg=getResources().getString(R.string.txt_member_tip3);
							tv_tip.setText(String.format(msg, createCharge,amount,maturityDate));
						} else if (result.contains("error_code")) {
							tv_tip.setText(Constant.getErrorByCode(JoinMemberActivity.this, json.getString("error_code")));
						} 
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Hidden after any non-empty reply, even one that failed to parse.
					btn_check.setVisibility(View.GONE);
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("userId", TyhcApplication.userbean.getUserId()+""));
				return HttpEntity.doPost("/App/JoinMember", paras);
			}
		});
	}
	
	protected void setUnWallet(String balance) {
		tv_balance.setText("￥" + balance);
		lin_balance.setEnabled(false);
 		lin_balance.setBackgroundColor(getResources().getColor(R.color.light_grayer2));
 		// Removing the click listener replaces the one set by the @OnClick injection, so onBalance
 		// no longer runs for this box.
 		tcb_balance.setOnClickListener(null);
 		iv_balance.setImageResource(R.drawable.icon_unwallet);
 		tcb_alipay.setChecked(true);
 		// Selecting the second option with its box already checked means onAlipay does nothing if
 		// it is tapped later.
 		payment=2;
	}

	private void initData() {
		tv_account.setText(TyhcApplication.userbean.getPhoneNum());
		if(chargeType==0){
			tv_member.setVisibility(View.VISIBLE);
			cet_join.setVisibility(View.GONE);
					
			initDialog();
			getBalance();
		}else if(chargeType==1){
			tv_member.setVisibility(View.GONE);
			cet_join.setVisibility(View.VISIBLE);
			// Type 1 hides the balance row and removes both listeners, so payment stays at 2 and
			// the password dialog is never needed.
			lin_balance.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			
			if(TyhcApplication.userbean.getIsMember()==1){
				String tipFormat=getResources().getString(R.string.txt_member_tip2);
				// Shown only to members, with the phone number passed through
				// Constant.getHintPhone.
				tv_tip.setText(String.format(tipFormat,Constant.getHintPhone(TyhcApplication.userbean.getPhoneNum())));
			}
			btn_check.setVisibility(View.VISIBLE);
			
			tcb_alipay.setChecked(true);
			payment=2;
			tcb_balance.setOnClickListener(null);
			tcb_alipay.setOnClickListener(null);
		}
	}
	
	/**
	 * Errors go to the inline error row instead of toasts, and the first failing check wins.
	 * Connectivity is checked before the amount is parsed. Example: "8" fails the minimum of 10;
	 * "50" fails only when isFirstCharge is set, and the field is then reset to "100".
	 */
	protected boolean checkInput(String money,String account){
		boolean valid=false;
		if(StringUtil.isNullOrEmpty(account)){
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.hint_login_phone);
		}else if(!StringUtil.isPhoneNumber(account)){
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.hint_login_phone);
		}else if(StringUtil.isNullOrEmpty(money)){
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.error_update_no_money);
		}else if (!TyhcApplication.getInstance().isNetConnected()) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.error_net_offfline);
		}else if(Integer.parseInt(money)<10){
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.error_update_money_lt10);
		}else if(isFirstCharge&&Integer.parseInt(money)<100){
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.error_first_charge);
			cet_join.setText("100");
		}else{
			valid=true;
		}
		
		return valid;
	}
	
	/**
	 * Links the startActivityForResult call in charging to the check in onActivityResult.
	 */
	final static int activity_request_code = 118;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**
		 * 处理Charge.createCharge成功后的回调
		 **/
		if (requestCode == activity_request_code && resultCode == RESULT_OK) {
			String result = data.getExtras().getString("pay_result");
			data.getExtras().getString("error_msg");
			data.getExtras().getString("extra_msg");
			// Only a pay_result containing "success" counts; a missing or different result shows
			// the payment-failed toast.
			if(StringUtil.isNullOrEmpty(result)||!result.contains("success")){
				showToast(getResources().getString(R.string.error_pay_fail));
				return;
			}
			if(chargeType==0){
				btn_check.setVisibility(View.VISIBLE);
				isFirstCharge=false;
				
				// The message is chosen before the member flag is set to 1, so a first-time join
				// and a renewal get different texts.
				if (TyhcApplication.userbean.getIsMember() == 0) {
					showToast(getResources().getString(R.string.txt_member_tip));
					tv_tip.setText(getResources().getString(R.string.txt_member_tip));
				} else {
					showToast(getResources().getString(R.string.txt_member_tip4));
					tv_tip.setText(getResources().getString(R.string.txt_member_tip4));
				}
				TyhcApplication.userbean.setIsMember(1);
			}else{
				showToast("充值成功");
			}
		}
	}

	/**
	 * Adds each non-null, non-empty message on its own line below the title; for example ("Paid",
	 * null, "x") shows "Paid\nx".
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
}
