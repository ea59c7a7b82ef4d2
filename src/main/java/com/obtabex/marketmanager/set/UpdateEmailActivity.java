/*
 * Lets the signed-in user change their email address. The field is prefilled from the
 * application-wide user bean. The submit button runs checkInput and, only when it passes,
 * uploadEmail posts the email and user id. The reply either finishes the screen with the new email
 * as result data or shows the server message in the error row, and the progress dialog covers the
 * request.
 */
package com.obtabex.marketmanager.set;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.solrolix.widget.ClearEditText;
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

public class UpdateEmailActivity extends Parent {

	@ViewInject(R.id.btn_update_email)
	Button btn_email; // 提交邮箱

	@ViewInject(R.id.cet_update_email)
	ClearEditText cet_email; // 输入邮箱

	@ViewInject(R.id.lin_update_email_error)
	LinearLayout lin_error;

	@ViewInject(R.id.tv_update_email_error)
	TextView tv_error;

	private Dialog dialog; // 进度条

	private String Tag = "修改邮箱";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_update_email);
		AppManager.getAppManager().addActivity(this);
		setLabel(Tag);
		setTopRightBtnSatate(View.GONE, null);
		setTag(Tag);
		// Must run after setContentView and before initData, because the annotated fields are
		// found in the inflated layout and initData uses them.
		ViewUtils.inject(this);
		dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		initData();
	}

	private void initData() {
		UserBean u = TyhcApplication.userbean;
		if (u != null) {
			// Prefills only when a user is loaded and has a non-empty email; otherwise the field
			// keeps its layout default.
			if (!StringUtil.isNullOrEmpty(u.getUserEmail())) {
				cet_email.setText(u.getUserEmail());
			}
		}
		btn_email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String email = cet_email.getText().toString();
				if (checkInput(email)) {
					uploadEmail(email);
				}
			}

		});
	}

	// 上传邮箱
	protected void uploadEmail(final String email) {
		dialog.show();
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				dialog.dismiss();
				String msg;
				// An empty reply is blamed on the server when the device is online, and on the
				// network otherwise.
				if (StringUtil.isNullOrEmpty(result)) {
					if (TyhcApplication.getInstance().isNetConnected()) {
						msg = "服务器无响应，请稍候";
					} else {
						msg = "网络中断，请稍后重试";
					}
					lin_error.setVisibility(View.VISIBLE);
					tv_error.setText(msg);
				}
				try {
					JSONObject js = new JSONObject(result);
					int state = js.getInt("state");
					msg = js.getString("message");
					// State 1 means accepted: the caller gets result code 102 with the submitted
					// email under "email" and this screen closes. Any other state shows the server
					// message.
					if (state == 1) {
						Intent it = new Intent();
						it.putExtra("email", email);
						setResult(102, it);
						finish();
					} else {
						lin_error.setVisibility(View.VISIBLE);
						tv_error.setText(msg + "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("email", email));
				// The user id is read straight from the application user bean, so a user must be
				// loaded when the request is built.
				paras.add(new Pair("userId", TyhcApplication.userbean
						.getUserId() + ""));
				return HttpEntity.doPostLocal("index.php?r=upload/updateemail",
						paras);
			}
		});
	}

	// 检查输入
	protected boolean checkInput(String email) {
		boolean flag = false;
		// Checks run in this order and only the first failure is shown: empty input, then an
		// offline device, then a malformed address.
		if (StringUtil.isNullOrEmpty(email)) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.error_update_no_email);
		} else if (!TyhcApplication.getInstance().isNetConnected()) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.error_net_offfline);
		} else if (!StringUtil.isEmail(email)) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.error_update_wrong_email);
		} else {
			flag = true;
		}
		return flag;
	}

}
