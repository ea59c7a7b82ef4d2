/*
 * Shows an engineer's verification state and drives the deposit step. The launching intent's
 * status picks which layout is visible, and loadData refreshes status, order number and deposit
 * amount from the server on every resume. The pay button either opens the agreement page (status
 * 1) or requests a payment charge. The agreement page returns the order number and amount with
 * request 1, and the charge goes to the payment activity with request 118; that activity's result
 * is shown as a toast.
 */
package com.obtabex.marketmanager.repair.activity;

import com.obtabex.marketmanager.net.MyConfig;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.WebClientActivity;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AfterCommitEngineerActivity extends Parent implements View.OnClickListener {

	private LinearLayout layout1, layout2;
	private TextView pay_txt,price_txt;
	private String order_sn = "", deposit_money = "";
	/**
	 * Stays -1 when the intent carries no status.
	 */
	int status=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.after_commit_engineer_layout);
		setLabel("身份验证");
		status=getIntent().getIntExtra("status", -1);
		initView();
		setUpView();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

	public void initView() {
		pay_txt = (TextView) findViewById(R.id.after_engineer_pay);
		layout1 = (LinearLayout) findViewById(R.id.after_commitInfo_cg);
		layout2 = (LinearLayout) findViewById(R.id.after_engineer_zflayout);
		price_txt=(TextView) findViewById(R.id.after_engineer_price);
		// Status 1 or 2 shows layout2, with the button label depending on which of the two; every
		// other status, including the default -1, shows layout1.
		if (status == 1|status==2) {
			if(status == 1){
				pay_txt.setText("签名");
			}else{
				pay_txt.setText("支付");
			}
			layout2.setVisibility(View.VISIBLE);
		} else {
			layout1.setVisibility(View.VISIBLE);
		}

	}

	public void setUpView() {
		pay_txt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.after_engineer_pay:
				// Request code 1 routes the agreement page's answer back to onActivityResult,
				// where order_sn and deposit_money are read.
				if(status==1){
					Intent intent = new Intent(AfterCommitEngineerActivity.this,
							WebClientActivity.class);
					intent.putExtra("url",
							MyConfig.ImgUrl + "index.php?r=nprotocol/detail");
					intent.putExtra("webTag", "工程师协议");
					intent.putExtra("type", "2");
					intent.putExtra("isSigned", true);
					startActivityForResult(intent, 1);
				}else{
					Submitmoney();
				}
			break;
		default:
			break;
		}
	}

	/**
	 * getResult builds and sends the deposit order with the current order_sn, and parse receives
	 * the reply string, so order_sn must already come from loadData or the agreement page.
	 */
	private void Submitmoney() {
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public String getResult() {
				List<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId()
						+ ""));
				paras.add(new Pair("order_sn", order_sn));
				paras.add(new Pair("order_amount", "0.01"));
				paras.add(new Pair("subject", "小兽快修"));
				paras.add(new Pair("body", "维修工程师押金"));
				paras.add(new Pair("order_type", "3"));// 工程师押金
				paras.add(new Pair("pay_type", "2"));
				return HttpEntity
						.doPostLocal("index.php?r=snipe/pay/pay", paras);
			}

			@Override
			public void parse(String result) {
				// An empty reply is reported as a server break while the network is up, and as a
				// network break otherwise.
				if (StringUtil.isNullOrEmpty(result)) {
					if (TyhcApplication.getInstance().isNetConnected()) {
						showToast("服务器中断，请稍候");
					} else {
						showToast("网络中断，请稍等");
					}

				} else {
					try {
						JSONObject json = new JSONObject(result);
						String status = json.getString("status");
						String data = json.getString("data");
						// Only status "10000" launches the payment entry activity in this package,
						// with the data field as the charge extra; any other status does nothing
						// visible, and a parse error is only printed.
						if ("10000".equals(status)) {
							Intent intent = new Intent();
							String packageName = getPackageName();
							ComponentName componentName = new ComponentName(
									packageName, packageName
											+ ".wxapi.WXPayEntryActivity");
							intent.setComponent(componentName);
							intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
							startActivityForResult(intent, 118);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 100 carries the order number and deposit amount; a null bundle keeps the
		// previous values.
		if (requestCode == 1 && resultCode == 100) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				order_sn = bundle.getString("order_sn");
				deposit_money = bundle.getString("deposit_money");
				price_txt.setText("诚信合作金：" + deposit_money);
				Log.i("order_sn", order_sn);
			}
		}
		// Payment succeeds when pay_result contains "success". Otherwise the error and extra
		// messages are printed and a generic failure string is shown.
		if (requestCode == 118 && resultCode == Activity.RESULT_OK) {
			String result = data.getExtras().getString("pay_result");
			// 处理支付结果
			if (!StringUtil.isNullOrEmpty(result)&&result.contains("success")) {
				showToast("支付成功");
			} else {
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg");
				System.out.println("result="+result+",errorMsg="+errorMsg+",extraMsg="+extraMsg);
				showToast(getResources().getString(R.string.error_pay_fail));
			}
		}
	}

	/**
	 * A data field of "[]" means there is no record and leaves the fields unchanged; otherwise
	 * status, order_sn and deposit_money are overwritten. Only the button label follows status 2;
	 * the layout visibility chosen in initView is not recomputed.
	 */
	public void loadData() {
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public String getResult() {
				List<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid",TyhcApplication.userbean.getUserId()+""));
				return HttpEntity.doPostLocal("index.php?r=snipe/repair/detail", paras);
			}

			@Override
			public void parse(String result) {
				if (!ValidateUtil.isEmpty(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						String data=obj.getString("data");
						if(!"[]".equals(data)){
							obj =new JSONObject(data);
							status=obj.getInt("status");
							order_sn =obj.getString("order_sn");
							deposit_money=obj.getString("deposit_money");
							price_txt.setText("诚信合作金："+deposit_money);
							if(status==2){
								pay_txt.setText("支付");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

}
