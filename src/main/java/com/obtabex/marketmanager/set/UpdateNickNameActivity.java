/*
 * Lets the user change their nickname. A button click validates the text, posts it with the user
 * id to the server, and on success also updates the instant-messaging profile before returning the
 * new name. onCreate must inject the views before initData, because initData attaches the click
 * listener to the injected button. The progress dialog stays up for the whole request and is
 * dismissed as soon as a reply arrives. Failures are written into the shared error panel
 * lin_error/tv_error, and success finishes the activity with result code 101 and the nickname in
 * the "nickname" extra.
 */
package com.obtabex.marketmanager.set;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.solrolix.widget.ClearEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 修改昵称
 * 
 */
public class UpdateNickNameActivity extends Parent {

	/**
	 * Used both as the screen label and as the tag passed to setTag.
	 */
	private String Tag = "修改昵称";

	@ViewInject(R.id.cet_update_nick)
	ClearEditText cet_nick;
	@ViewInject(R.id.btn_update_nick)
	Button btn_nick;
	@ViewInject(R.id.lin_update_nick_error)
	LinearLayout lin_error;
	@ViewInject(R.id.tv_update_nick_error)
	TextView tv_error;

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_update_nick);
		AppManager.getAppManager().addActivity(this);

		setLabel(Tag);
		setTopRightBtnSatate(View.GONE, null);
		setTag(Tag);
		dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		// Fills the @ViewInject fields; initData relies on them being set, so this call must stay
		// before it or the button would still be null there.
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		btn_nick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String nick = cet_nick.getText().toString();
				if (checkInput(nick)) {
					updateNickname(nick);
				}
			}
		});
		if (TyhcApplication.userbean != null
				&& !StringUtil.isNullOrEmpty(TyhcApplication.userbean
						.getUserNickName())) {

		}
	}

	/**
	 * nick is final because both the request builder (getResult) and the reply handler (parse)
	 * read it.
	 */
	protected void updateNickname(final String nick) {
		dialog.show();
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				// Dismissed before any branch, so the dialog closes whatever the reply holds.
				dialog.dismiss();
				if (StringUtil.isNullOrEmpty(result)) {
					String msg;
					// An empty reply is blamed on the server when the device is online, otherwise
					// on the lost connection.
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
					// The server marks success with state 1; any other value shows the server's
					// message text in the error panel.
					int state = js.getInt("state");
					String msg = js.getString("message");
					if (state == 1) {
						// With no logged-in IM user the screen returns at once; otherwise it waits
						// for the IM profile update to succeed first.
						if (JMessageClient.getMyInfo() == null) {
							Intent it = new Intent();
							it.putExtra("nickname", nick);
							setResult(101, it);
							finish();
						} else {
							// keep the IM profile nickname in sync before returning
							JMessageClient.getMyInfo().setNickname(nick);
							JMessageClient.updateMyInfo(UserInfo.Field.nickname,
									JMessageClient.getMyInfo(),
									new BasicCallback() {

										@Override
										public void gotResult(int responseCode, String responseMessage) {
											// Response code 0 is success, and only then is result
											// code 101 sent back; a failed IM update keeps the
											// user on this screen with a short toast (duration 0
											// is the short length).
											if (responseCode == 0) {
												Intent it = new Intent();
												it.putExtra("nickname", nick);
												setResult(101, it);
												finish();
											} else {
												Toast.makeText(
														UpdateNickNameActivity.this,
														"修改昵称失败，请稍后再试", 0)
														.show();
											}

										}
									});
						}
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
				// The nickname and user id are sent as form pairs, and the id becomes text by
				// string concatenation.
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("nickName", nick));
				paras.add(new Pair("userId", TyhcApplication.userbean
						.getUserId() + ""));
				return HttpEntity.doPostLocal(
						"index.php?r=upload/updatenickname", paras);
			}
		});
	}

	/**
	 * Checks run in order, empty nickname first and then connectivity, so an empty field shows its
	 * own message even when offline. Returns true only when both pass.
	 */
	protected boolean checkInput(String nick) {
		boolean valid = false;

		if (StringUtil.isNullOrEmpty(nick)) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.error_update_no_nick);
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
