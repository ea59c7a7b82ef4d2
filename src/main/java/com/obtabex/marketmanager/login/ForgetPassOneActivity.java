/*
 * Runs the forgotten-password reset screen in two stages. Dragging the seek bar checks the phone
 * number, starts a 90-second countdown and posts a verification-code request. The done button then
 * checks all fields and posts the phone, code and password digest. Both requests go through
 * HandleAsync: getResult builds the POST and parse updates the error row. The seek bar, the
 * countdown view's enabled flag and the shared time field keep a code from being re-sent while a
 * countdown runs.
 */
package com.obtabex.marketmanager.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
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
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 忘记密码后重置登录密码的界面
 * 
 */
@SuppressLint("ResourceAsColor")
public class ForgetPassOneActivity extends Parent {
	@ViewInject(R.id.cet_forget_pass_phone)
	EditText cet_phone;
	@ViewInject(R.id.et_forget_pass_input_code)
	EditText et_code;
	@ViewInject(R.id.cet_forget_pass_input_pass)
	EditText cet_pass;
	@ViewInject(R.id.cet_forget_pass_reinput_pass)
	EditText cet_repass;
	@ViewInject(R.id.btn_forget_pass_done)
	Button btn_done;

	@ViewInject(R.id.lin_forget_pass_one_error)
	LinearLayout lin_error;
	@ViewInject(R.id.tv_forget_pass_sended_phone)
	TextView tv_phone;
	@ViewInject(R.id.tv_forget_pass_one_error)
	TextView tv_error;
	@ViewInject(R.id.tv_forget_pass_resend_code)
	TextView tv_counttime;

	/**
	 * Loaded from resources in init, so they stay at these defaults until init has run.
	 */
	String resend = "";// 重发验证码
	int resendcolor = 0;// 重发字体颜色
	int countedcolor = 0;// 计数后字体颜色
	/**
	 * Replaced by each new countdown; regist2Service cancels and finishes it when the send fails.
	 */
	private TimeCount time;
	private SeekBar seekbar;
	/**
	 * Written both by the done button and by the seek bar before each check, so it always holds
	 * the latest field text.
	 */
	private String phone;
	
	private SweetAlertDialog sweet;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_forget_one);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);

		setLabel("重置登录密码");
		setTopRightBtnSatate(View.GONE, null);
		setTag("ForgetPassOneActivity");
		// One progress dialog is shared by both requests; each request shows it only if it is
		// hidden, and parse dismisses it.
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		init();
	}

	private void init() {
		tv_counttime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		resend = getResources().getString(R.string.txt_resend_code);
		resendcolor = getResources().getColor(R.color.white);
		countedcolor = getResources().getColor(R.color.darker_black);

		// checkInput shows the first failing rule in the error row; resetPass runs only when every
		// rule passes.
		btn_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phone = cet_phone.getText().toString();
				String code = et_code.getText().toString();
				String pass = cet_pass.getText().toString();
				String repass = cet_repass.getText().toString();

				if (checkInput(phone, code, pass, repass)) {
					resetPass(code, pass);
				}
			}
		});
		seekbar = (SeekBar) findViewById(R.id.forget_seekbar);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Any forward drag fires this, but the countdown view is disabled once counting
				// starts, so repeated drags do not resend the code until the countdown finishes or
				// is reset.
				if (progress >= 1 && tv_counttime.isEnabled()) {
					phone = cet_phone.getText().toString();
					if (checkInput(phone)) {
						getVerifyCode();
						lin_error.setVisibility(View.GONE);
						// The countdown starts before the request is sent, so a failed send must
						// cancel it and re-enable the view.
						regist2Service(phone);
					}
				}
			}
		});
	}

	// 重设密码
	protected void resetPass(final String code, String pass) {
		if(!sweet.isShowing()){
			sweet.show();
		}
		// Only this digest of the password is posted as "pass"; the plain text never leaves the
		// method.
		final String degist = new MD5FileNameGenerator().generate(pass);
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				if(sweet.isShowing()){
					sweet.dismiss();
				}
				// An empty result counts as a failure; the current connectivity check decides
				// whether to blame the server or the network.
				if (StringUtil.isNullOrEmpty(result)) {
					if (TyhcApplication.getInstance().isNetConnected()) {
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
						// state 1 closes this screen; 0 carries a plain message; any other state
						// carries a JSON string whose key "0" holds the message. A parse failure
						// is only logged, leaving the dialog dismissed and no error shown.
						if (state == 1) {
							AppManager.getAppManager().finishActivity(ForgetPassOneActivity.class);
							showToast("重置密码成功！");
							ForgetPassOneActivity.this.finish();
						} else {
							String msg;
							if (state == 0) {
								msg = json.getString("message");
							} else {
								String message = json.getString("message");
								JSONObject error = new JSONObject(message);
								msg = error.getString("0");
							}
							lin_error.setVisibility(View.VISIBLE);
							tv_error.setText("" + msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				phone = cet_phone.getText().toString();
				paras.add(new Pair("phoneNum", phone));
				paras.add(new Pair("pass", degist));
				paras.add(new Pair("verifycode", code));
				// The phone is read from the field again here rather than taken from the earlier
				// check, so it matches whatever the field holds when the request is built.
				return HttpEntity.doPostLocal("index.php?r=forgetpwd/forgetpwddone", paras);
			}
		});
	}

	// 重置密码时输入验证
	protected boolean checkInput(String phone, String code, String pass, String repass) {
		// The rules run in order and only the first failure is reported. For example, an empty
		// code is reported before a mismatched password.
		boolean valid = false;
		if (StringUtil.isNullOrEmpty(phone)) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.hint_input_error_phone);
		} else if (!StringUtil.isPhoneNumber(phone)) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.txt_regist_error_num);
		} else if (!TyhcApplication.getInstance().isNetConnected()) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.error_net_offfline);
		} else if (StringUtil.isNullOrEmpty(code)) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(getResources().getString(R.string.txt_error_no_code));
		} else if (code.length() != 6) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(getResources().getString(R.string.txt_error_input_code));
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
		}else{
			valid = true;
		}
		return valid;
	}

	// 输入验证
	protected boolean checkInput(String phone) {
		// Lighter check for requesting a code: the phone only has to be non-empty, not a valid
		// number. Each failure snaps the seek bar back to 0 so it can be dragged again.
		boolean valid = false;
		if (StringUtil.isNullOrEmpty(phone)) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.hint_input_error_phone);
			seekbar.setProgress(0);
		} else if (!TyhcApplication.getInstance().isNetConnected()) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.error_net_offfline);
			seekbar.setProgress(0);
		}else{
			valid = true;
		}
		return valid;
	}

	// 发送验证码请求
	protected void regist2Service(final String phone) {
		// Called only after getVerifyCode, so time is already set when parse runs.
		if(!sweet.isShowing()){
			sweet.show();
		}

		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if(sweet.isShowing()){
					sweet.dismiss();
				}
				if (StringUtil.isNullOrEmpty(result)) {
					// Calling onFinish after cancel restores the view at once, because a cancelled
					// CountDownTimer does not call onFinish itself.
					if (time != null) {
						time.cancel();
						time.onFinish();
					}
					if (TyhcApplication.getInstance().isNetConnected()) {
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
						if (state == 1) {
							// The "result" test is a substring search on the raw text. When the
							// key is present, the countdown keeps running and nothing else
							// changes, whatever "success" holds.
							if (result.contains("result")) {
								String sns_result = json.getString("result");
								if (sns_result.contains("success")) {
									String success = new JSONObject(sns_result).getString("success");
									if ("true".equals(success)) {// 发送成功
									}
								}
							} else {
								// A state-1 reply without "result" is treated as a failed send, so
								// the timer and seek bar are reset.
								lin_error.setVisibility(View.VISIBLE);
								tv_error.setText("短信发送超过上限或平台不稳定等原因");
								time.cancel();
								time.onFinish();
								seekbar.setProgress(0);
							}
						} else {
							// For any state other than 1, the server message is shown and the
							// countdown is reset the same way.
							String msg = json.getString("message");
							lin_error.setVisibility(View.VISIBLE);
							tv_error.setText("" + msg);
							time.cancel();
							time.onFinish();
							seekbar.setProgress(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// The token is an MD5 of the phone followed by a fixed suffix, so it changes with
				// each phone number.
				paras.add(new Pair("phoneNum", phone));

				// user_token 为手机号加固定盐值后的 MD5
				paras.add(new Pair("user_token", CommenUtil.md5(phone + "<user-token-salt>")));

				Log.i("Phone", phone);
				return HttpEntity.doPostLocal("index.php?r=forgetpwd", paras);

			}
		});
	}

	// 开始倒计时
	private void getVerifyCode() {
		// 90 * 1000 = 90000 ms total with 1000 ms ticks, giving about 90 updates of the remaining
		// time.
		time = new TimeCount(90 * 1000, 1 * 1000);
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
	 * Drives the countdown view: the first tick disables and greys it, and onFinish re-enables it
	 * with the orange background.
	 */
	class TimeCount extends CountDownTimer {
		private boolean isCount;

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		@SuppressLint("NewApi")
		public void onFinish() {// 计时完毕时触发
			// Called both when the timer runs out and directly after a cancel, so it must fully
			// restore the idle look.
			tv_counttime.setText("倒计时");
			tv_counttime.setTextColor(resendcolor);
			tv_counttime.setBackground(getResources().getDrawable(R.drawable.btn_orange_background));
			isCount = false;
			tv_counttime.setEnabled(true);
		}

		@Override
		@SuppressLint("NewApi")
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_counttime.setText("倒计时  " + StringUtil.format(millisUntilFinished));
			// isCount limits the style and enabled-state changes to the first tick; later ticks
			// only update the text.
			if (!isCount) {
				isCount = true;
				tv_counttime.setTextColor(countedcolor);
				tv_counttime.setEnabled(false);
				tv_counttime.setBackground(getResources().getDrawable(R.drawable.gray_border_bt));
			}
		}
	}
}
