/*
 * Collects contact name, phone and return address for a mail-in after-sales request on the product
 * given by the "tcode" and "name" extras, and posts it to the server. onCreate reads the extras
 * and sets the title from "apply". submit checks the three fields in order and, if they pass,
 * sends the request through HandleAsync. getResult builds the form and parse handles the reply. On
 * success the after-sales progress screen opens with the same tcode and motype, and this screen
 * closes.
 */
package com.obtabex.marketmanager.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 申请售后（寄修）：同意《手机换屏风险客户确认书》后填写联系人、电话和收件地址，
 * 提交到 customerservice/index2（class = "1"，上门维修是 "2"），成功后进入售后进度页。
 * 被驳回后从 AfterSellProcessActivity 重新申请时 apply = "非第一次申请"。
 */
public class RequestAfterSell extends Parent {

	@ViewInject(R.id.request_after_sell_product)
	TextView request_after_sell_product;
	@ViewInject(R.id.request_after_sell_name)
	EditText request_after_sell_name;
	@ViewInject(R.id.request_after_sell_phone)
	EditText request_after_sell_phone;
	@ViewInject(R.id.request_after_sell_address)
	EditText request_after_sell_address;
	@ViewInject(R.id.request_after_sell_commit)
	Button request_after_sell_commit;

	/**
	 * Warranty code from the "tcode" extra. It is shown on screen, sent with the request and
	 * passed on to the progress screen.
	 */
	private String tcode;
	private String name;
	private String apply;
	/**
	 * Taken from the "motype" extra, 2 when absent. It is only passed on to AfterSalesActivity.
	 */
	private int motype;
	private Dialog loading;
	/**
	 * Last values read by submit. getResult reads these fields instead of the views, so they must
	 * be set before the request starts.
	 */
	String lxr = "", sjhm = "", dz = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_after_sell);
		ViewUtils.inject(this);
		tcode = getIntent().getStringExtra("tcode");
		name = getIntent().getStringExtra("name");
		apply = getIntent().getStringExtra("apply");
		motype = getIntent().getIntExtra("motype", 2);
		setLabel("非第一次申请".equals(apply) ? "重新申请售后" : "申请售后");
		setTopRightBtnSatate(View.GONE, null);
		loading = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		// A missing product name shows as blank instead of "null".
		request_after_sell_product.setText("产品：" + (StringUtil.isEmpty(name) ? "" : name) + "\n保修码：" + tcode);
		request_after_sell_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		lxr = request_after_sell_name.getText().toString();
		sjhm = request_after_sell_phone.getText().toString();
		dz = request_after_sell_address.getText().toString();
		// The checks run in this order and stop at the first failure: contact name, then phone
		// format, then address. Only one toast is shown.
		if (StringUtil.isEmpty(lxr)) {
			showToast("联系人不能为空！");
			return;
		}
		if (!ValidateUtil.isMobile(sjhm)) {
			showToast("手机号格式错误！");
			return;
		}
		if (StringUtil.isEmpty(dz)) {
			showToast("收件地址不能为空！");
			return;
		}
		// The dialog is shown only if it is not already open, so a second tap does not open it
		// twice.
		if (!loading.isShowing()) {
			loading.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("id", TyhcApplication.userbean.getUserId() + ""));
				paras.add(new Pair("type", "android"));
				// The phone number goes under "contact" and the contact person under "name".
				paras.add(new Pair("contact", sjhm));
				paras.add(new Pair("address", dz));
				paras.add(new Pair("name", lxr));
				// location and appointment are sent empty, and class is "1" for a mail-in request.
				paras.add(new Pair("location", ""));
				paras.add(new Pair("appointment", ""));
				paras.add(new Pair("tcode", tcode));
				paras.add(new Pair("class", "1"));
				return HttpEntity.doPostLocal("index.php?r=customerservice/index2", paras);
			}

			@Override
			public void parse(String result) {
				// The dialog is dismissed before any check, so it closes on every outcome,
				// including a parse exception.
				if (loading.isShowing()) {
					loading.dismiss();
				}
				if (StringUtil.isNullOrEmpty(result)) {
					showToast("网络异常，请稍后再试");
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					// Only state 1 counts as success. Any other state shows the server's message
					// field.
					if (json.getInt("state") == 1) {
						showToast("售后申请已提交");
						// Sets both shared static flags before moving on.
						TyhcApplication.view_fresh = false;
						TyhcApplication.data_fresh = true;
						Intent intent = new Intent(RequestAfterSell.this, AfterSalesActivity.class);
						intent.putExtra("tcode", tcode);
						intent.putExtra("motype", motype);
						// The id extra is passed as an empty string.
						intent.putExtra("id", "");
						startActivity(intent);
						finish();
					} else {
						showToast(json.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
