/*
 * Builds and drives one reusable prompt dialog that collects a password, a reason and a
 * verification code. getDialog must run first: it inflates the layout, binds all view fields and
 * creates a thirty-minute TimeCount. sdk11 decides whether passwords go through the CodeInput
 * keypad (API 11 and up) or the ClearEditText. show reveals the code row, starts the countdown and
 * widens the window. Tapping the resend label posts the user's phone number and restarts the
 * countdown on success. dismiss clears the inputs and lets the keypad hide before closing.
 */
package com.solrolix.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.glomadrian.codeinputlib.CodeInput;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 提示对话框：密码、原因、验证码输入
 */
public class TipDialog {

	private ClearEditText pass;
	private CodeInput pairing;
	private TextView tip;
	private TextView cancel,ok;
	private EditText reason;
	private Dialog dialog;
	private boolean sdk11;
	int countedcolor;
	int resendcolor;
	String resend ; //点击获取验证码
	private Handler hand;
	private EditText et_code;
	private LinearLayout lin;
	private Context context;
	private TextView tv_counttime; //获取验证码
	private TimeCount time;
	
	public Dialog getDialog(Context context){
		this.context = context;
		dialog = new Dialog(context,R.style.CloseDialogStyle);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_regist_close);
		reason = (EditText) dialog.findViewById(R.id.dialog_et_reason);
		pass = (ClearEditText) dialog.findViewById(R.id.dialog_cet_pass);
		pairing = (CodeInput) dialog.findViewById(R.id.dialog_pairing_pass);
		pairing.setDialog(dialog);
		
		lin = (LinearLayout) dialog.findViewById(R.id.lin_tip_input_code);
		et_code = (EditText) dialog.findViewById(R.id.et_tip_input_code);
		tv_counttime = (TextView) dialog.findViewById(R.id.tv_tip_resend_code);
		// If the custom keypad is open, touching the code field closes it. Returning false either
		// way lets the EditText still take the touch and focus.
		et_code.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (pairing.isKeyVisiable())
				{
					pairing.hideKey();
					return false;
				}
				return false;
			}
		});
		tip = (TextView) dialog.findViewById(R.id.dialog_tv_tip);
	
		cancel = (TextView) dialog.findViewById(R.id.tv_close_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {  //cancel的默认消失dialog
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		ok = (TextView) dialog.findViewById(R.id.tv_close_confirm);
		sdk11 = Build.VERSION.SDK_INT>=11;
		// The Handler binds to the calling thread's looper, so getDialog must run on a looper
		// thread; dismiss uses it for its delayed close.
		hand = new Handler();
		
		resend = context.getResources().getString(R.string.txt_resend_code);
		 resendcolor =  context.getResources().getColor(R.color.common_bg);
		 countedcolor = context.getResources().getColor(R.color.darker_black);
		 // This call comes last because it reads tv_counttime, and the TimeCount callbacks use
		 // resend and the two colors set just above.
		 setVerifyCode();

		return dialog;
	}

	public boolean isKeyboardUp(){
		return pairing.isKeyVisiable();
	}
	
	public void setConfirmListener(View.OnClickListener listener){
		ok.setOnClickListener(listener);
	}
	/**
	 * This replaces the default dismiss-on-cancel listener. Cancel then runs the given listener,
	 * forces the countdown's finished state and stops it, which re-enables the resend label, and
	 * hides the code row. It closes the dialog only if the listener does.
	 */
	public void setCancelListener(final View.OnClickListener listener){
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener!=null)
				{
					listener.onClick(v);
				}
				
				if (time!=null)
				{
					time.onFinish();
					time.cancel();
				}
				lin.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 是否显示密码键盘或编辑框
	 * @param visiable
	 */
	public void setPassVisiable(int visiable){
		// Only the input chosen by sdk11 is cleared and shown or hidden; visiable takes a View
		// visibility constant such as View.GONE.
		if (sdk11)
		{
			pairing.clearInput();
			pairing.setVisibility(visiable);
		}else{
			pass.setText("");
			pass.setVisibility(visiable);
		}
	}
	/**
	 * 是否显示原因输入框
	 */
	public void setReasonVisiable(int visiable,int _id){
		reason.setText("");
		// An _id of 0 keeps the current hint; any other value is used as a string resource id.
		if (_id!=0)
		{
			reason.setHint(_id);
		}
		reason.setVisibility(visiable);
	}
	public String getReasonString(){
		return reason.getText().toString();
	}
	/**
	 * 设置提示文字，参数为字符串或资源id
	 */
	public void setTipMsg(Object... msg){
		
		// Only msg[0] is read. A String is shown as is and an Integer as a string resource id;
		// other types change nothing, and a call with no arguments throws
		// ArrayIndexOutOfBoundsException.
		if (msg[0] instanceof String)
		{
			tip.setText((String)msg[0]);
		}else if (msg[0] instanceof Integer)
		{
			tip.setText((Integer)msg[0]);
		}
		
	}
	public void show(){
		if (dialog!=null)
		{
			lin.setVisibility(View.VISIBLE);
			dialog.show();
			// The countdown starts on every show and disables the resend label until it finishes.
			if (time!=null)
			{
				time.start();
			}


			// context must be an Activity, or this cast throws. The window width is set after show
			// to the full display width, e.g. 1080 px on a 1080 px wide screen.
			WindowManager windowManager = ((Activity)context).getWindowManager();
	        Display display = windowManager.getDefaultDisplay();
	        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	        lp.width = (int)(display.getWidth());
	        dialog.getWindow().setAttributes(lp);
	        
			
		}
	}
	
	public void dismiss(){
		et_code.setText("");
		if (sdk11)
		{
			pairing.clearInput();
		}else{
			pass.setText("");
		}	
		// If the keypad is open, it is hidden first and the dialog closes 500 ms later, so the
		// keypad goes before the window does.
		if (dialog!=null&&pairing.isKeyVisiable())
		{
			pairing.hideKey();	
			hand.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					dialog.dismiss();
					
				}
			}, 500);
		}else{
			dialog.dismiss();
		}
		
		
	}
	
	
	/**
	 * 倒计时三十分钟，可点击重新获取验证码
	 */
	private void setVerifyCode() {
		// 1,800,000 ms at 1,000 ms steps gives one onTick about every second.
		time = new TimeCount(1800000, 1000);
		// The listener is attached only if the label is enabled at build time. During the
		// countdown onTick disables the label, so taps are ignored until onFinish.
		if (tv_counttime.isEnabled()) {

			tv_counttime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					regist2Service(TyhcApplication.userbean.getPhoneNum());
				}
			});
		}
	}
	
	/**
	 * 获取验证码
	 */
	protected void regist2Service(final String phone) {
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				// A null or empty result is ignored. State 1 restarts the countdown and state 0
				// toasts the message string. Any other state parses message as JSON and toasts its
				// "0" entry. JSON errors are only printed.
				if (!StringUtil.isNullOrEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						int state = json.getInt("state");
						if (state == 1) // 发送成功
						{
							if (time!=null)
							{
								time.start();
							}	
						} else {
							String msg = null;
							if (state == 0) {
								msg = json.getString("message");
							} else {
								msg = new JSONObject(
										json.getString("message"))
										.getString("0");
							}
							Toast.makeText(context, ""+msg, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("phoneNum", phone));
				return HttpEntity.doPostLocal("index.php?r=forgetpwd", paras);
			}
		});
	}
	/**
	 * With isCount, only the first tick switches the label to countedcolor and disables it; later
	 * ticks just refresh the text. onFinish restores the resend text, its color and the enabled
	 * state.
	 */
	class TimeCount extends CountDownTimer {
		private boolean isCount;

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_counttime.setText(resend);
			tv_counttime.setTextColor(resendcolor);
			isCount = false;
			tv_counttime.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_counttime.setText("倒计时  "
					+ StringUtil.format(millisUntilFinished));
			if (!isCount) {
				isCount = true;
				tv_counttime.setTextColor(countedcolor);
				tv_counttime.setEnabled(false);
			}

		}
	}
	public String getVerifycode(){
		return et_code.getText().toString();
	}
	/**
	 * Reads whichever input sdk11 selected.
	 */
	public String getPassword(){
		return sdk11?pairing.getCode():pass.getText().toString();
	}
}
