/*
 * Lets the user change their password. The click handler reads the old, new and confirmation
 * fields, checkInput validates them, and updatePass posts digests of the old and new passwords
 * with the user id. The progress dialog sweet covers the request and is dismissed on any reply. A
 * reply with state 1 stores the new digest under the "pass" preference and closes the screen
 * without setting a result, and any other outcome is shown in the shared error panel.
 */
package com.obtabex.marketmanager.set;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.solrolix.widget.ClearEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.PreferenceUtils;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 修改用户密码
 * 
 */
public class UpdatePassActivity extends Parent {

	private String Tag = "修改密码";
	@ViewInject(R.id.cet_update_oldpass)
	ClearEditText cet_old;
	@ViewInject(R.id.cet_update_newpass)
	ClearEditText cet_new;
	@ViewInject(R.id.cet_update_confirm_newpass)
	ClearEditText cet_confirm;
	@ViewInject(R.id.lin_update_pass_error)
	LinearLayout lin_error;
	@ViewInject(R.id.tv_update_pass_error)
	TextView tv_error;
	@ViewInject(R.id.btn_update_pass)
	Button btn_pass;

	/**
	 * Progress dialog created once in onCreate and reused for every request.
	 */
	private SweetAlertDialog sweet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_update_pass);
		AppManager.getAppManager().addActivity(this);

		setLabel(Tag);
		setTopRightBtnSatate(View.GONE, null);
		setTag(Tag);
		// Must precede initData, which sets the listener on the injected button.
		ViewUtils.inject(this);
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		initData();
	}

	private void initData() {
		btn_pass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String old = cet_old.getText().toString();
				String newpass = cet_new.getText().toString();
				String confirm = cet_confirm.getText().toString();
				if (checkInput(old, newpass, confirm)) {
					updatePass(old, newpass);
				}
			}
		});
	}

	/**
	 * Both digests are computed on the calling thread before the request starts. They are held in
	 * final locals so the listener can send them and later store the new one.
	 */
	protected void updatePass(String pass, String newpass) {
		sweet.show();
		// passwords are sent and stored as MD5 digests
		final String digest = new MD5FileNameGenerator().generate(pass);
		final String newdigest = new MD5FileNameGenerator().generate(newpass);
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				sweet.dismiss();
				// An empty reply gets the server message when online and the network message when
				// offline, and no parsing is attempted.
				if (StringUtil.isNullOrEmpty(result)) {
					String msg;
					if (TyhcApplication.getInstance().isNetConnected()) {
						msg = "服务器无响应，请稍候";
					} else {
						msg = "网络中断，请稍后重试";
					}
					lin_error.setVisibility(View.VISIBLE);
					tv_error.setText(msg);
				} else {
					// A malformed reply lands in the catch block, which only prints the stack
					// trace and leaves the dialog closed and the error panel unchanged.
					try {
						JSONObject js = new JSONObject(result);
						int state = js.getInt("state");
						String msg = js.getString("message");
						if (state == 1) {
							// Overwrites the "pass" preference with the same digest that was just
							// sent as newPass.
							PreferenceUtils.setPrefString(
									getApplicationContext(),
									"pass", newdigest);
							finish();
						} else {
							lin_error.setVisibility(View.VISIBLE);
							tv_error.setText(msg + "");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				// The request body holds the old digest, the new digest and the user id as text.
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("oldPass", digest));
				paras.add(new Pair("newPass", newdigest));
				paras.add(new Pair("userId", TyhcApplication.userbean
						.getUserId() + ""));
				return HttpEntity.doPostLocal(
						"index.php?r=upload/updatepass", paras);
			}
		});
	}

	/**
	 * Each empty field is checked in turn, then the new password must equal the confirmation
	 * exactly (case-sensitive String.equals), and connectivity is checked last. The first failing
	 * check writes its message and the method returns false. For example, new "abc" with confirm
	 * "abd" shows the mismatch message and no request is made.
	 */
	protected boolean checkInput(String pass, String newpass, String confirm) {
		boolean valid = false;
		if (StringUtil.isNullOrEmpty(newpass)) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(getResources().getString(R.string.txt_error_no_old));
		} else if (StringUtil.isNullOrEmpty(pass)) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(getResources().getString(R.string.txt_error_no_newpass));
		} else if (StringUtil.isNullOrEmpty(confirm)) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(getResources().getString(R.string.txt_error_no_repass));
		} else if (!newpass.equals(confirm)) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText("密码不一致");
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
