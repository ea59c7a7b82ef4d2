/*
 * Changes the payment password with an SMS verification code sent to the saved account phone.
 * Opening the screen requests a code at once, and a successful reply starts a countdown that locks
 * the resend label until it ends. The done button runs checkInput, then posts the hashed password,
 * phone and code. Both requests share one progress dialog and write their errors into the same
 * error row.
 */
package com.obtabex.marketmanager.wallet;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.PreferenceUtils;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 修改支付密码
 * @Class Name UpdatePayPassActivity
 *
 */
public class UpdatePayPassActivity extends Parent{

	/**
	 * Used as both the tag and the title label passed to Parent.
	 */
	private String Tag="修改支付密码";
	
	@ViewInject(R.id.tv_update_paypass_error)
	TextView tv_error;
	@ViewInject(R.id.lin_update_paypass_name_error)
	LinearLayout lin_error;
	@ViewInject(R.id.tv_update_paypass_sended_phone)
	TextView tv_phone;
	@ViewInject(R.id.tv_update_paypass_resend_code)
	TextView tv_counttime;
	@ViewInject(R.id.et_input_code)
	EditText et_code;
	@ViewInject(R.id.cet_update_paypass)
	ClearEditText cet_pass;
	@ViewInject(R.id.cet_update_repaypass)
	ClearEditText cet_repass;
	@ViewInject(R.id.btn_update_paypass_done)
	Button btn_done;
	
	/**
	 * Created in getVerifyCode, but started only when a code request returns state 1.
	 */
	private TimeCount time;
	private String phone;
	private Dialog dialog;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_update_pay_pass);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		setTag(Tag);
		setLabel(Tag);
		setTopRightBtnSatate(View.GONE, null);
		// One progress dialog serves both requests; each shows it only when it is not already
		// showing, and parse dismisses it.
		dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		initData();
	}

	/**
	 * Label text and colors that TimeCount applies; initData loads them before getVerifyCode can
	 * start the timer.
	 */
	String resend = null;
	int resendcolor = 0;
	int countedcolor = 0;
	/**
	 * 初始化
	 */
	private void initData() {
		// Falls back to an empty string when no account is stored, and the code request is still
		// sent with it.
		phone = PreferenceUtils.getPrefString(getApplicationContext(), "account", "");
		resend = getResources().getString(R.string.txt_resend_code);
		resendcolor = getResources().getColor(R.color.common_bg);
		countedcolor = getResources().getColor(R.color.darker_black);
		tv_phone.setText(String.format(getResources().getString(R.string.txt_update_paypass_sended_code), Constant.getHintPhone(phone)));
		// The first code request goes out as soon as the screen opens, before any tap.
		getVerifyCode();
		btn_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = et_code.getText().toString();
				String pass = cet_pass.getText().toString();
				String repass = cet_repass.getText().toString();
				// On false, checkInput has already shown its own message, so nothing more is done
				// here.
				if(checkInput(code,pass,repass))
					updatePass2Service(code,pass);
			}
		});
	}

	/**
	 * 提交数据到服务器
	 * @param code	
	 * @param pass
	 */
	protected void updatePass2Service(final String code, String pass) {
		if (!dialog.isShowing()) 
			dialog.show();
		MD5FileNameGenerator mg = new MD5FileNameGenerator();
	    // The password is sent only as the string the generator returns, never as typed; it is
	    // computed here so getResult can use it as a final value.
	    final String degist = mg.generate(pass);
		HandleAsync.Listener listener = new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
		    	if(dialog.isShowing())
		    	    dialog.dismiss();
		    	// An empty reply is told apart by current connectivity: connected means the server
		    	// failed, otherwise the network is down.
		    	if (StringUtil.isNullOrEmpty(result)) {
		    		if(TyhcApplication.getInstance().isNetConnected()){
		    			lin_error.setVisibility(View.VISIBLE);
		    			tv_error.setText("服务器中断，请稍候重试");
		    		}else{
		    			lin_error.setVisibility(View.VISIBLE);
		    			tv_error.setText("网络中断，请检查网络");
		    		}
				}else{
					try {
						// Success is judged by the raw text containing "userId"; any other reply
						// must be JSON with error_code, and if getErrorByCode maps it to empty, no
						// message appears. Parse errors are only printed.
						if (!result.contains("userId")){
							JSONObject temp = new JSONObject(result);
							String code2 = temp.getString("error_code");
							code2 = Constant.getErrorByCode(getApplicationContext(), code2);
							if(!StringUtil.isNullOrEmpty(code2)){
								lin_error.setVisibility(View.VISIBLE);
								tv_error.setText(code2);
							}
						}else{
							showToast("修改成功");
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
				
			@Override
			public String getResult() {
				List<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("pass", degist));
				paras.add(new Pair("phoneNum", phone));
				paras.add(new Pair("verifycode", code));
				String result = HttpEntity.doPost("", paras);
			    return result;
			}
		};	
		HandleAsync handle = new HandleAsync();
		handle.excute(listener);
	}

	/**
	 * 校验输入合法性
	 * @param code	验证码
	 * @param pass	密码
	 * @param repass 重复密码
	 * @return
	 */
	protected boolean checkInput(String code, String pass, String repass) {
		// Checks run in order and the first failure wins, e.g. code "12345" has length 5 and is
		// rejected before the passwords are looked at.
		if(StringUtil.isNullOrEmpty(code)){
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(getResources().getString(R.string.txt_error_no_code));
		}else if(code.length()!=6){
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(getResources().getString(R.string.txt_error_input_code));
		}else if(StringUtil.isNullOrEmpty(pass)){
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(getResources().getString(R.string.txt_error_no_pass));
		}else if(StringUtil.isNullOrEmpty(repass)){
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(getResources().getString(R.string.txt_error_no_repass));
		}else if(!pass.equals(repass)){
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText("密码不一致");
		}else if(!TyhcApplication.getInstance().isNetConnected()){
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.error_net_offfline);
		}else 
			return true;
		return false;
	}

	/**
	 * 获取验证码
	 */
	private void getVerifyCode(){
		// 60000 ms in 1000 ms steps; the label shows whole seconds left, truncated, so 59999 ms
		// shows 59.
		time = new TimeCount(60000, 1000);
		regist2Service(phone);
		tv_counttime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears any earlier error before asking again.
				lin_error.setVisibility(View.GONE);
				regist2Service(phone);
			}
		});
	}
	
	/**
	 * 发送请求到服务器获取短信验证码
	 * @param phone 手机号码	
	 */
	protected void regist2Service(final String phone) {
		if (!dialog.isShowing()) 
			dialog.show();
		HandleAsync.Listener listener = new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (dialog.isShowing()) 
					dialog.dismiss();
				if (StringUtil.isNullOrEmpty(result)) {
				    if(TyhcApplication.getInstance().isNetConnected()){
				    	lin_error.setVisibility(View.VISIBLE);
				    	tv_error.setText("服务器中断，请稍候重试");
				    }else{
				    	lin_error.setVisibility(View.VISIBLE);
				    	tv_error.setText("网络中断，请检查网络");
				    }
				}else{
					    try {
							// A reply without "state" is ignored with no message; state 1 starts
							// the countdown, any other value shows the server's message.
							if(result.contains("state")){
								JSONObject json = new JSONObject(result);
								String msg = json.getString("message");
								if(1==json.getInt("state")){
									if(time!=null)
										time.start();
								}else{
									lin_error.setVisibility(View.VISIBLE);
									tv_error.setText(String.valueOf(msg));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} 
				    }
			}
			@Override
			public String getResult() {
				List<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("phoneNum", phone));
				String result = HttpEntity.doPost("index.php?r=regist", paras);
				return result;
			}
		};	
		HandleAsync handle = new HandleAsync();
		handle.excute(listener);
		
	}
	 /**
	  * Countdown that disables the resend label while it runs and re-enables it with the resend
	  * text when it ends.
	  */
	 class TimeCount extends CountDownTimer
	    {
	        /**
	         * Makes the color change and disabling happen once per run, on the first tick;
	         * onFinish resets it for the next run.
	         */
	        private boolean isCount;
	    	public TimeCount(long millisInFuture, long countDownInterval)
	        {
	            super(millisInFuture, countDownInterval);
	        }
	        
	        @Override
	        public void onFinish()
	        {
	        	// Restores the resend text and color and enables the label so a new code can be
	        	// requested.
	        	tv_counttime.setText(resend);
	        	tv_counttime.setTextColor(resendcolor);
	        	isCount = false;
	        	tv_counttime.setEnabled(true);
	        }

	        @Override
	        public void onTick(long millisUntilFinished)
	        {
	            tv_counttime.setText((millisUntilFinished / 1000)+"秒后重新获取");
	            if(!isCount){
	            	isCount = true;
	            	 tv_counttime.setTextColor(countedcolor);
	    	    	 tv_counttime.setEnabled(false);
	            }
	           
	        }
	    }
}
