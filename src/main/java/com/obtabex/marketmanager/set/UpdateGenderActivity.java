/*
 * Lets the signed-in user pick one of three gender options and uploads the choice. initData checks
 * the radio button that matches the stored gender. The group listener keeps the int field gender
 * in step with the checked button, and the submit button sends that value with the user id. On an
 * accepted reply the screen finishes with the code as result data; otherwise the server message is
 * shown as a toast.
 */
package com.obtabex.marketmanager.set;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.UserBean;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class UpdateGenderActivity extends Parent {

	@ViewInject(R.id.group_update_gender)
	RadioGroup group;

	@ViewInject(R.id.btn_update_gender)
	Button btn_gender;

	@ViewInject(R.id.rb_update_male)
	RadioButton male;// 性别男

	@ViewInject(R.id.rb_update_female)
	RadioButton female;// 性别女

	@ViewInject(R.id.rb_update_secret)
	RadioButton secret;// 保密

	/**
	 * Numeric code sent to the server and returned to the caller: 0 for the secret option, 1 for
	 * male, 2 for female.
	 */
	private int gender;

	private Dialog dialog;

	private String Tag = "修改性别";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_update_gender);
		AppManager.getAppManager().addActivity(this);
		setLabel(Tag);
		setTopRightBtnSatate(View.GONE, null);
		setTag(Tag);
		ViewUtils.inject(this);
		dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		initData();
	}

	private void initData() {
		UserBean u = TyhcApplication.userbean;
		if (u != null) {
			String gen = u.getUserGender();
			// An empty or "保密" value selects the secret option. A value that matches none of the
			// three leaves every button unchecked and gender at its default of 0.
			if (StringUtil.isNullOrEmpty(gen) || "保密".equals(u.getUserGender())) {
				secret.setChecked(true);
				gender = 0;
			} else if ("男".equals(u.getUserGender())) {
				male.setChecked(true);
				gender = 1;
			} else if ("女".equals(u.getUserGender())) {
				female.setChecked(true);
				gender = 2;
			}

		}
		// The initial checks above happen before this listener is registered, which is why
		// initData also sets gender itself.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_update_secret:
					gender = 0;
					break;
				case R.id.rb_update_male:
					gender = 1;
					break;
				case R.id.rb_update_female:
					gender = 2;
					break;
				}
			}
		});
		btn_gender.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateGender();
			}

		});
	}

	// 上传修改后的性别
	protected void updateGender() {
		dialog.show();
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				dialog.dismiss();
				String msg;
				if (StringUtil.isNullOrEmpty(result)) {
					if (TyhcApplication.getInstance().isNetConnected()) {
						msg = "服务器无响应，请稍候";
					} else {
						msg = "网络中断，请稍后重试";
					}
					showToast(msg);
				}
				try {
					JSONObject js = new JSONObject(result);
					int state = js.getInt("state");
					msg = js.getString("message");
					// State 1 finishes with result code 104 and the numeric gender under "gender".
					// Any other state keeps the screen open and toasts the server message.
					if (state == 1) {
						Intent it = new Intent();
						it.putExtra("gender", gender);
						setResult(104, it);
						finish();
					} else {
						showToast(msg + "");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// Sent as a decimal string, so male becomes "1".
				paras.add(new Pair("gender", gender + ""));
				paras.add(new Pair("userId", TyhcApplication.userbean
						.getUserId() + ""));
				return HttpEntity.doPostLocal(
						"index.php?r=upload/updategender", paras);
			}
		});
	}

}
