/*
 * Lets the user change their real name. initData may prefill the field from the global user bean
 * and wires the button, checkInput validates the input, and updateRealname posts the name with the
 * user id. The progress dialog spans the request. A reply with state 1 finishes the activity with
 * result code 105 and the name in the "realname" extra, and other outcomes go to the shared error
 * panel.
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

/**
 * 修改用户真实姓名
 * 
 */
public class UpdateRealnameActivity extends Parent {

	private String Tag = "修改姓名";
	@ViewInject(R.id.cet_update_realname)
	ClearEditText cet_realname;
	@ViewInject(R.id.btn_update_realname)
	Button btn_realname;
	@ViewInject(R.id.lin_update_realname_error)
	LinearLayout lin_error;
	@ViewInject(R.id.tv_update_realname_error)
	TextView tv_error;

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_update_realname);
		AppManager.getAppManager().addActivity(this);

		setLabel(Tag);
		setTopRightBtnSatate(View.GONE, null);
		setTag(Tag);
		// Must run before initData, which writes to cet_realname and sets the button listener.
		ViewUtils.inject(this);
		dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		initData();
	}

	private void initData() {
		// Prefill happens only when a user bean exists and getUsername() is null or empty; the
		// field then shows getUserRealName().
		UserBean u = TyhcApplication.userbean;
		if (u != null && StringUtil.isNullOrEmpty(u.getUsername())) {
			if ("0".equals(u.getUsername())) {
				cet_realname.setText("未设置");
			}
			cet_realname.setText(u.getUserRealName());
		}

		btn_realname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String realname = cet_realname.getText().toString();
				if (checkInput(realname)) {
					updateRealname(realname);
				}
			}
		});
	}

	/**
	 * realname is final so both the request builder and the reply handler can read it.
	 */
	protected void updateRealname(final String realname) {
		dialog.show();
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				dialog.dismiss();
				// Declared once and reused for both the connectivity message and the server's
				// message text.
				String msg;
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
					// State 1 means success: result code 105 goes back to the launching screen
					// with the new name in the "realname" extra.
					if (state == 1) {
						Intent it = new Intent();
						it.putExtra("realname", realname);
						setResult(105, it);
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
				// The request body holds the new name and the user id converted to text.
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("realName", realname));
				paras.add(new Pair("userId", TyhcApplication.userbean
						.getUserId() + ""));
				return HttpEntity.doPostLocal(
						"index.php?r=upload/updatename", paras);
			}
		});
	}

	/**
	 * The empty name is checked before connectivity. Returns true only when the name is non-empty
	 * and the device is online.
	 */
	protected boolean checkInput(String realname) {
		boolean valid = false;
		if (StringUtil.isNullOrEmpty(realname)) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.error_update_no_realname);
		} else {
			if (!TyhcApplication.getInstance().isNetConnected()) {
				lin_error.setVisibility(View.VISIBLE);
				tv_error.setText(R.string.error_net_offfline);
			} else {
				valid = true;
			}
		}

		return valid;
	}


}
