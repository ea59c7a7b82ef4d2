/*
 * Collects invoice choice and payment details for an offline order and hands them back to the
 * calling screen as activity result data. On start it fetches the user's saved invoice data from
 * the server and fills the form, and the invoice-type radio group switches which input block and
 * which receiving-account text is shown. The mode fields isNeedInvoice and invoiceTitle are
 * shared: the radio listener and the server response write them, and intentData reads them to pick
 * which inputs to validate and return. Two check boxes pick the invoice receiving account and keep
 * each other exclusive.
 */
package com.obtabex.marketmanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.order.PrePayActivity;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;
import com.obtabex.marketmanager.view.Custom_dialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConfirmOfflinePayActivity extends Parent {

	@ViewInject(R.id.fp_group)
	RadioGroup fp_group;
	@ViewInject(R.id.confim_scroll)
	ScrollView cScrollView;
	@ViewInject(R.id.payBank_layout)
	LinearLayout payBank_layout;// 银行信息公布
	@ViewInject(R.id.tv_isNeedInvoice)
	TextView tv_isNeedInvoice;
	@ViewInject(R.id.tv_bankName)
	TextView tv_bankName;
	@ViewInject(R.id.tv_bankOwner)
	TextView tv_bankOwner;
	@ViewInject(R.id.tv_bankNum)
	TextView tv_bankNum;
	@ViewInject(R.id.skf_txt)
	TextView skf_txt;

	@ViewInject(R.id.bkpPay_layout)
	LinearLayout bkp_layout;
	@ViewInject(R.id.bkp_btn)
	RadioButton bkp_btn;
	@ViewInject(R.id.kpPay_layout)
	LinearLayout kp_layout;
	@ViewInject(R.id.ptfp_btn)
	RadioButton ptfp_btn;
	@ViewInject(R.id.zyfp_btn)
	RadioButton zyfp_btn;
	@ViewInject(R.id.edt_nsrsbh)
	EditText nsrsbh_edt;
	@ViewInject(R.id.gsBank_check)
	CheckBox gs_check;
	@ViewInject(R.id.hxBank_check)
	CheckBox hx_check;
	@ViewInject(R.id.edt_payBankOwner)
	EditText edt_payBankOwner;
	@ViewInject(R.id.edt_payBankNub)
	EditText payNub;
	@ViewInject(R.id.edt_gszhm)
	EditText edt_gszhm;
	@ViewInject(R.id.edt_phone)
	EditText edt_phone;
	@ViewInject(R.id.edt_address)
	EditText edt_address;
	@ViewInject(R.id.edt_khyh)
	EditText edt_khyh;
	@ViewInject(R.id.edt_yhzh)
	EditText edt_yhzh;
	@ViewInject(R.id.edt_payRemark)
	EditText edt_payRemark;
	@ViewInject(R.id.btn_confirm)
	Button btn_confirm;

	/**
	 * 0 means no invoice and 1 means an invoice is wanted; it stays at 0 with the no-invoice title
	 * until a radio change or the server response sets it.
	 */
	int isNeedInvoice = 0;
	String invoiceTitle = "不开票";
	/**
	 * yhzhm and yhzh hold the payer name and account in mode 0, but the company name and taxpayer
	 * ID in mode 1.
	 */
	String yhzhm = "";
	String yhzh = "";

	/**
	 * Copies of the invoice contact inputs, refreshed from the form on each confirm press.
	 */
	String tel = "";
	String address = "";
	String khyh = "";
	String yhhm = "";
	private SweetAlertDialog sweet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_offline_pay);
		setTitle("发票信息");
		setLabel("发票信息");
		setTag("发票信息");
		setTopRightBtnSatate(View.GONE, null);
		sweet = new SweetAlertDialog(ConfirmOfflinePayActivity.this,
				SweetAlertDialog.PROGRESS_TYPE);
		// Injection fills every annotated view field, so it must run before setData and the
		// listeners below; they would otherwise touch null fields.
		ViewUtils.inject(this);

		setData();

		// Clicking one account box unchecks the other and shows its receiving-account details, so
		// the pair acts like a radio pair.
		gs_check.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				hx_check.setChecked(false);
				gs_check.setChecked(true);

				tv_isNeedInvoice.setText("开发票收款账号");
				tv_bankName.setText("开户银行：工商银行深圳华强支行");
				tv_bankOwner.setText("公司全称：示例商贸集团");
				tv_bankNum.setText("1234 5678 9012 3456 789");
			}
		});
		hx_check.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				gs_check.setChecked(false);
				hx_check.setChecked(true);

				tv_isNeedInvoice.setText("开发票收款账号");
				tv_bankName.setText("开户银行：华夏银行股份有限公司深圳华强北支行");
				tv_bankOwner.setText("账号户名：样例实业集团");
				tv_bankNum.setText("0000 1111 2222 3333 4");
			}
		});

		edt_payBankOwner.setHint("请输入付款账户名，方便核账");// 付款账户名提示
		edt_payRemark.setHint("可填写财务电话或其他备注信息");
		btn_confirm.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				intentData();
			}
		});

		fp_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The no-invoice case shows the payer block and hides the invoice block
						// and account panel, and both invoice cases do the opposite. Each case
						// also sets the mode pair that intentData sends back.
						switch (checkedId) {
						case R.id.bkp_btn:
							bkp_layout.setVisibility(View.VISIBLE);
							kp_layout.setVisibility(View.GONE);
							payBank_layout.setVisibility(View.GONE);
							skf_txt.setVisibility(View.VISIBLE);
							tv_isNeedInvoice.setText("不开发票收款账号");
							tv_bankName.setText("开户银行：平安银行深圳福虹支行");
							tv_bankOwner.setText("账号户名：张三");
							tv_bankNum.setText("6200 0000 0000 0000 000");
							isNeedInvoice = 0;
							invoiceTitle = "不开票";
							break;
						case R.id.ptfp_btn:
							skf_txt.setVisibility(View.GONE);
							bkp_layout.setVisibility(View.GONE);
							kp_layout.setVisibility(View.VISIBLE);

							payBank_layout.setVisibility(View.VISIBLE);
							// The account shown follows gs_check, and the else branch shows the
							// other account even when neither box is checked.
							if (gs_check.isChecked()) {
								tv_isNeedInvoice.setText("开发票收款账号");
								tv_bankName.setText("开户银行：工商银行深圳华强支行");
								tv_bankOwner.setText("公司全称：示例商贸集团");
								tv_bankNum.setText("1234 5678 9012 3456 789");
							} else {
								tv_isNeedInvoice.setText("开发票收款账号");
								tv_bankName
										.setText("开户银行：华夏银行股份有限公司深圳华强北支行");
								tv_bankOwner.setText("账号户名：样例实业集团");
								tv_bankNum.setText("0000 1111 2222 3333 4");
							}
							isNeedInvoice = 1;
							invoiceTitle = "增值税普通发票";
							break;
						case R.id.zyfp_btn:
							skf_txt.setVisibility(View.GONE);
							bkp_layout.setVisibility(View.GONE);
							kp_layout.setVisibility(View.VISIBLE);

							payBank_layout.setVisibility(View.VISIBLE);
							if (gs_check.isChecked()) {
								tv_isNeedInvoice.setText("开发票收款账号");
								tv_bankName.setText("开户银行：工商银行深圳华强支行");
								tv_bankOwner.setText("公司全称：示例商贸集团");
								tv_bankNum.setText("1234 5678 9012 3456 789");
							} else {
								tv_isNeedInvoice.setText("开发票收款账号");
								tv_bankName
										.setText("开户银行：华夏银行股份有限公司深圳华强北支行");
								tv_bankOwner.setText("账号户名：样例实业集团");
								tv_bankNum.setText("0000 1111 2222 3333 4");
							}
							isNeedInvoice = 1;
							invoiceTitle = "增值税专用发票";
							break;
						default:
							break;
						}
					}
				});
		// Making the scroll view focusable and asking it for focus lets it take the initial focus,
		// so no input field starts focused.
		cScrollView.setFocusable(true);
		cScrollView.setFocusableInTouchMode(true);
		cScrollView.requestFocus();
	}

	/**
	 * Validates the inputs for the current mode, and the first failure shows a toast and returns,
	 * leaving the screen open with no result set. In mode 0, for example, an empty payer name
	 * stops it at the first check, before the account number is tested.
	 */
	private void intentData() {
		tel = edt_phone.getText().toString();
		address = edt_address.getText().toString();
		khyh = edt_khyh.getText().toString();
		yhhm = edt_yhzh.getText().toString();
		if (isNeedInvoice == 0) {
			if (StringUtil.isEmpty(edt_payBankOwner.getText().toString())) {
				showToast("请输入付款账户名，方便核账！");
				return;
			}
			if (!ValidateUtil.isBankAccount(payNub.getText().toString())) {
				showToast("银行帐号输入有误！");
				return;
			}
			yhzhm = edt_payBankOwner.getText().toString();
			yhzh = payNub.getText().toString();
		}
		if (isNeedInvoice == 1) {
			if (StringUtil.isEmpty(edt_gszhm.getText().toString())) {
				showToast("请输入公司全称！");
				return;
			}
			if (StringUtil.isEmpty(nsrsbh_edt.getText().toString())) {
				showToast("请输入纳税人识别号！");
				return;
			}
			// The number is accepted if it passes either the landline or the mobile check.
			if (!ValidateUtil.isPhone(tel) && !ValidateUtil.isMobile(tel)) {
				showToast("电话输入有误！");
				return;
			}
			if (StringUtil.isEmpty(address)) {
				showToast("地址不能为空！");
				return;
			}
			if (StringUtil.isEmpty(khyh)) {
				showToast("开户银行不能为空！");
				return;
			}
			if (!ValidateUtil.isBankAccount(yhhm)) {
				showToast("银行帐号输入有误！");
				return;
			}

			// Mode 1 reuses the yhzhm and yhzh extras for the company name and taxpayer ID, so the
			// receiver must read them according to isNeedInvoice.
			yhzhm = edt_gszhm.getText().toString();
			yhzh = nsrsbh_edt.getText().toString();
		}
		Intent intent = new Intent();
		// The contact and bank extras are added only when an invoice is wanted.
		if (isNeedInvoice == 1) {
			intent.putExtra("tel", tel);
			intent.putExtra("address", address);
			intent.putExtra("khyh", khyh);
			intent.putExtra("yhhm", yhhm);
		}
		// The mode is sent as the string "0" or "1", not as an int.
		intent.putExtra("isNeedInvoice", isNeedInvoice + "");
		intent.putExtra("invoiceTitle", invoiceTitle);// 发票抬头
		intent.putExtra("yhzhm", yhzhm);
		intent.putExtra("yhzh", yhzh);
		intent.putExtra("remark", edt_payRemark.getText().toString());
		// Returns the data under result code 9988 and closes the screen.
		setResult(9988, intent);
		finish();
	}

	/**
	 * 获取数据
	 */
	private void setData() {
		// getResult posts the current user id to the backdata endpoint and returns the response
		// text, and parse fills the form from that text.
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId() + ""));
				return HttpEntity.doPostLocal(
						"index.php?r=submitorder/backdata", paras);
			}

			@Override
			public void parse(String result) {
				Log.i("IMG", result);
				// Dismisses the progress dialog only if it is showing.
				if (sweet.isShowing())
					sweet.dismiss();
				if (StringUtil.isNullOrEmpty(result)) {
					showToast("数据获取失败！");
				} else {
					try {
						if (!"".equals(result)) {
							JSONObject json = new JSONObject(result);
							Log.i("IMG", result);
							String name = "";
							// With org.json, getString throws when its key is absent, so one
							// missing key skips every later step, including the code check, and
							// lands in the catch block.
							if (json.getString("a_name") != null
									&& !TextUtils.isEmpty(json.getString("a_name"))) {
								name = json.getString("a_name");
							}

							String account = "";
							if (json.getString("a_account") != null
									&& !TextUtils.isEmpty(json.getString("a_account"))) {
								account = json.getString("a_account");
							}

							String phone = "";
							if (json.getString("a_phone") != null
									&& !TextUtils.isEmpty(json.getString("a_phone"))) {
								phone = json.getString("a_phone");
							}

							String address = "";
							if (json.getString("a_address") != null
									&& !TextUtils.isEmpty(json.getString("a_address"))) {
								address = json.getString("a_address");
							}

							String open_account = "";
							if (json.getString("open_account") != null
									&& !TextUtils.isEmpty(json.getString("open_account"))) {
								open_account = json.getString("open_account");
							}

							String number = "";
							if (json.getString("a_number") != null
									&& !TextUtils.isEmpty(json.getString("a_number"))) {
								number = json.getString("a_number");
							}

							invoiceTitle = json.getString("InvoiceTitle") == null ? ""
									: json.getString("InvoiceTitle");
							// The saved title decides which radio starts checked. When the group
							// listener is attached, checking a button runs it, which updates the
							// mode and account text. A title matching none of the three leaves the
							// checks as they are, while invoiceTitle keeps the server text.
							if ("不开票".equals(invoiceTitle)) {
								bkp_btn.setChecked(true);
								ptfp_btn.setChecked(false);
								zyfp_btn.setChecked(false);
							} else if ("增值税普通发票".equals(invoiceTitle)) {
								bkp_btn.setChecked(false);
								ptfp_btn.setChecked(true);
								zyfp_btn.setChecked(false);
							} else if ("增值税专用发票".equals(invoiceTitle)) {
								bkp_btn.setChecked(false);
								ptfp_btn.setChecked(false);
								zyfp_btn.setChecked(true);
							}

							// The same saved name and account fill both the no-invoice payer
							// fields and the invoice company and taxpayer fields.
							edt_payBankOwner.setText(name);
							payNub.setText(account);
							edt_gszhm.setText(name);
							nsrsbh_edt.setText(account);
							edt_phone.setText(phone);
							edt_address.setText(address);
							edt_khyh.setText(open_account);
							edt_yhzh.setText(number);
							// The error message is toasted only after the fields are filled, so
							// the form is still populated when the server reports a non-200 code.
							if (json.getInt("code") != 200) {
								String message = json.getString("message");
								showToast(message);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Shows a two-button notice that the offline order was created. Each way out of it broadcasts
	 * the cart-delete action and closes this screen.
	 */
	protected void pumpDialog() {
		Custom_dialog.pumpDialog(ConfirmOfflinePayActivity.this, "温馨提示",
				"线下付款订单已生成", "返回购物车", "查看待付款订单");
		Custom_dialog.setCancleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent("com.action.delete.shopcart");
				sendBroadcast(it);
				finish();
			}
		});
		// Cancelling the dialog, such as with the back key, acts the same as the cancel button.
		Custom_dialog
				.setOnCancleListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						Intent it = new Intent("com.action.delete.shopcart");
						sendBroadcast(it);
						finish();
					}
				});
		// Confirm also opens the pending-payment order list before closing.
		Custom_dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent("com.action.delete.shopcart");
				sendBroadcast(it);
				Intent intent = new Intent(getApplicationContext(),
						PrePayActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
