/*
 * Runs a two-step phone registration screen. Sliding the seekbar checks the phone number, starts a
 * 90-second countdown and posts a request to the regist endpoint. The Next button then checks the
 * code and passwords and posts the final registration. On success it stores the account and
 * password digest, opens the main screen and logs in. Both requests share the progress dialog
 * `sweet` and report problems through `lin_error`/`tv_error`. The code-request failure paths call
 * `time`, which `getVerifyCode` creates just before that request is sent.
 */
package com.obtabex.marketmanager.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.MainActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.PreferenceUtils;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.utils.SystemUitl;

import java.util.ArrayList;

import org.json.JSONObject;

public class RegistActivity extends Parent {
	@ViewInject(R.id.cet_regist_phone)
	EditText cet_phone;// 手机号码输入框
	@ViewInject(R.id.cet_input_pass)
	EditText cet_pass;// 输入密码
	@ViewInject(R.id.cet_reinput_pass)
	EditText cet_repass;// 确认密码
	@ViewInject(R.id.cet_invite_num)
	EditText cet_invite_num;// 邀请码
	@ViewInject(R.id.et_input_code)
	EditText et_code;// 验证码
	@ViewInject(R.id.tv_sended_phone)
	TextView tv_phone;// 显示已发送验证码的手机号码
	@ViewInject(R.id.tv_regist_resend_code)
	TextView tv_counttime; // 重发验证码计时器（时间为90秒）
	@ViewInject(R.id.btn_regist_next)
	Button btn_next;// 下一步按钮，注册
	@ViewInject(R.id.tv_regist_login)
	TextView tv_login;// 登录按钮
	@ViewInject(R.id.tv_regist_next_error)
	TextView tv_error;// 错误
	@ViewInject(R.id.lin_regist)
	LinearLayout lin_regist;// 整个页面的
	@ViewInject(R.id.lin_regist_name_next_error)
	LinearLayout lin_error;// 错误信息展示
	/**
	 * Null until the first code request; each request replaces it with a new 90-second timer.
	 */
	private TimeCount time;// 重发验证码计时器（时间为90秒）
	String resend = null;
	/**
	 * Used as the label colour once the countdown ends, while `countedcolor` is used during it;
	 * `initData` loads both from the same colour resource.
	 */
	int resendcolor = 0;
	int countedcolor = 0;
	/**
	 * Holds the number read from the field when a code was last requested, and that value is the
	 * one saved as the account after registration.
	 */
	private String phone;
	private SeekBar seekbar;
	/**
	 * One progress dialog shared by both requests: shown before each post and dismissed at the
	 * start of each `parse`.
	 */
	private SweetAlertDialog sweet;

	private Dialog closeDialog;

	@Override
	public void onBackPressed() {
		// Sets two application-wide refresh flags before the normal back handling closes the
		// screen.
		TyhcApplication.view_fresh = false;
		TyhcApplication.data_fresh = true;
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_regist);
		AppManager.getAppManager().addActivity(this);
		// Must run after `setContentView`, so the `@ViewInject` fields resolve to views in
		// `layout_regist`; until then they are null.
		ViewUtils.inject(this);
		setLabel("注册");
		setTopRightBtnSatate(View.GONE, null);
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		initData();
	}

	private void initData() {
		// Usually empty at this point; the seekbar listener overwrites it when a code is
		// requested.
		phone = cet_phone.getText().toString();
		// 重发验证码
		resend = getResources().getString(R.string.txt_resend_code);
		resendcolor = getResources().getColor(R.color.white);
		countedcolor = getResources().getColor(R.color.white);
		// 计时器
		tv_counttime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// 下一步
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = et_code.getText().toString();
				// Only the passwords are trimmed, so a code typed with a trailing space has length
				// 7 and fails the six-character check.
				String pass = cet_pass.getText().toString().trim();
				String repass = cet_repass.getText().toString().trim();
				String invite_num = cet_invite_num.getText().toString();
				// 信息完整检查
				if (checkInput(code, pass, repass)) {// 信息输入完整之后将信息提交到服务器
					regist2Service(code, pass, invite_num);
				}
			}
		});
		// 去登陆
		tv_login.setOnClickListener(new View.OnClickListener() {
			@Override
		public void onClick(View v) {
				Intent it = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(it);
			}
		});
		// 完整性检查
		seekbar = (SeekBar) findViewById(R.id.regist_seekbar);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Any slide to 1 or more triggers a request, but only while the countdown label is
				// enabled, so no second request goes out during the 90 seconds. A failed check
				// resets progress to 0 through `checkInput`, and that callback does nothing at 0.
				if (progress >= 1 && tv_counttime.isEnabled()) {
					// 信息完整性检查
					phone = cet_phone.getText().toString();
					if (checkInput(phone)) {
						//获取验证码，并且调用服务器
						getVerifyCode();
						lin_error.setVisibility(View.GONE);
						regist2Service(phone);
					}
				}
			}
		});
	}

	/**
	 * Tests in a fixed order and shows the first problem only. For example, code "12345" stops at
	 * the length check before the passwords are looked at; the network test comes last.
	 */
	protected boolean checkInput(String code, String pass, String repass) {
		boolean isValid = false;
		if (StringUtil.isNullOrEmpty(code)) {// 验证码为空
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(getResources().getString(R.string.txt_error_no_code));
		} else if (code.length() != 6) {// 验证码的长度为6位
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(getResources().getString(
					R.string.txt_error_input_code));
		} else if (StringUtil.isNullOrEmpty(pass)) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(getResources().getString(R.string.txt_error_no_pass));
		} else if (StringUtil.isNullOrEmpty(repass)) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(getResources().getString(R.string.txt_error_no_repass));
		} else if (!pass.equals(repass)) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText("确认密码与原密码不匹配");
		} else if (!TyhcApplication.getInstance().isNetConnected()) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.error_net_offfline);
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * 将信息提交到服务器
	 * 
	 * @param phone
	 */
	protected void regist2Service(String phone) {
		// Guarded so a request started while the dialog is already up does not show it twice.
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				if (StringUtil.isNullOrEmpty(result)) {
					if (time != null) {
						// `cancel` alone would not run `onFinish`, so it is called directly to
						// re-enable the resend label at once instead of waiting out the 90
						// seconds.
						time.cancel();
						time.onFinish();
					}
					// An empty response is blamed on the server when the device still reports a
					// connection, otherwise on the network.
					if (TyhcApplication.getInstance().isNetConnected()) {// 时服务器的中断
						lin_error.setVisibility(View.VISIBLE);
						tv_error.setText("服务器中断，请稍候重试");
					} else {
						lin_error.setVisibility(View.VISIBLE);
						tv_error.setText("网络中断，请稍候");
					}
				} else {
					try {
						JSONObject json = new JSONObject(result);
						int state = json.getInt("state");
						if(1 == state){
							// The raw response text is searched for "result". Without it, state 1
							// is taken as the too-frequent message, the label's icons are cleared
							// and the countdown ends early.
							if(result.contains("result")){
								String sns_result = json.getString("result");
								JSONObject res_json = null;
								if(sns_result.contains("success")){
									res_json = new JSONObject(sns_result);
									String success = res_json.getString("success");
									if ("true".equals(success)) {
										
									}
								}
							}else{
								lin_error.setVisibility(View.VISIBLE);
								tv_error.setText("注意:短信验证码发送过于频繁");
								tv_error.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
								time.cancel();
								time.onFinish();
							}
						}else{
							// Any state other than 1 shows the server's message and ends the
							// countdown so the user can try again.
							String msg = json.getString("message");
							lin_error.setVisibility(View.VISIBLE);
							tv_error.setText(""+msg);
							time.cancel();
							time.onFinish();
						}
					} catch (Exception e) {
						// A malformed response is only logged; the dialog is already dismissed and
						// the countdown keeps running.
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("phoneNum", cet_phone.getText().toString()
						.trim()));
				// The token is the MD5 of the trimmed phone number with a fixed suffix appended.
				paras.add(new Pair("user_token", CommenUtil.md5(cet_phone
						.getText().toString().trim()
						+ "tyhc16")));
				return HttpEntity.doPostLocal("index.php?r=regist", paras);
			}
		});
	}

	/**
	 * 完成注册
	 * 
	 * @param code
	 * @param pass
	 * @param invite_num
	 */
	protected void regist2Service(String code, String pass, String invite_num) {
		if (!sweet.isShowing()) {
			sweet.show();
		}
		// The password is turned once into an MD5-based digest; the same digest is posted, stored
		// and used for the login call.
		final String degist = new MD5FileNameGenerator().generate(pass);
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				if (StringUtil.isNullOrEmpty(result)) {
					if (TyhcApplication.getInstance().isNetConnected()) {// 时服务器的中断
						lin_error.setVisibility(View.VISIBLE);
						tv_error.setText("服务器中断，请稍候重试");
					} else {
						lin_error.setVisibility(View.VISIBLE);
						tv_error.setText("网络中断，请检查网络");
					}
				} else {
					try {
						JSONObject json = new JSONObject(result);
						int state = json.getInt("state");
						// Read before `state` is checked, so a response without "message" throws
						// even when state is 1. The catch then only logs, and nothing is saved.
						String message = json.getString("message");
						if (state == 1) {//成功，则进行本地的缓存操作
							//保存登录信息
							PreferenceUtils.setPrefString(getApplicationContext(),
									"account", phone);
							PreferenceUtils.setPrefString(getApplicationContext(),
									"pass", degist);
						
							Intent intent = new Intent(RegistActivity.this,
									MainActivity.class);
							startActivity(intent);
							// Started after the main screen is launched and before this activity
							// finishes.
							SystemUitl.login2Service(RegistActivity.this, phone, degist);
							finish();
						} else {
							lin_error.setVisibility(View.VISIBLE);
							tv_error.setText(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("phoneNum", cet_phone.getText().toString()
						.trim()));
				paras.add(new Pair("pass", degist));
				paras.add(new Pair("verifycode", code));
				paras.add(new Pair("invite_num", invite_num));
				return HttpEntity.doPostLocal("index.php?r=regist/registdone", paras);
			}
		});
	}

	private void getVerifyCode() {
		// Disabled first, so the seekbar listener ignores further slides until the timer's
		// `onFinish` enables it again.
		tv_counttime.setEnabled(false);
		// Runs 90 000 ms in total with a tick every 1000 ms, so about 90 label updates.
		time = new TimeCount(90 * 1000, 1000);
		time.start();
		if (tv_counttime.isEnabled()) {
			tv_counttime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

	}

	/**
	 * Checks run in order: empty, length 11, network, already registered. A ten-digit number such
	 * as "1380013800" fails the length test. Each failure also snaps the seekbar back to 0 so the
	 * user must slide again.
	 */
	protected boolean checkInput(String phone) {
		boolean isValid = false;
		if (StringUtil.isNullOrEmpty(phone)) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.hint_input_error_phone);
			seekbar.setProgress(0);
		} else if (phone.length() != 11) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.txt_regist_error_num);
			seekbar.setProgress(0);
		} else if (!TyhcApplication.getInstance().isNetConnected()) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.error_net_offfline);
			seekbar.setProgress(0);
		} else if (isRegisted(phone)) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.txt_regist_name_authenticated);
			seekbar.setProgress(0);
		} else {
			isValid = true;
		}
		return isValid;
	}

	private boolean isRegisted(String phone) {
		return false;
	}

	/**
	 * Inner timer that updates the outer screen's resend label and uses its colour fields.
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * Set on the first tick so the colour and disabled state are applied once, not on every
		 * second.
		 */
		private boolean isCount;

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Also called by hand after `cancel` on failed requests, which puts the label back to
			// its idle text and enables it right away.
			tv_counttime.setText("倒计时");
			tv_counttime.setTextColor(resendcolor);
			isCount = false;
			tv_counttime.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv_counttime.setText("倒计时  "
					+ StringUtil.format(millisUntilFinished));
			if (!isCount) {
				isCount = true;
				tv_counttime.setTextColor(countedcolor);
				tv_counttime.setEnabled(false);
			}
		}
	}

}
