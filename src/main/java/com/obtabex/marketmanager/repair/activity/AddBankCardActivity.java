/*
 * Lets the user bind a payout account in three server steps. On create it downloads a picture
 * captcha on a background thread and posts the bitmap through a handler to the image view; tapping
 * the image downloads a new one. The code button sends the typed captcha to send_code and, when
 * status is 10000, locks itself for 60 seconds. The add button posts the name and account with a
 * fixed account type to bind. The message field of every reply is shown as a toast.
 */
package com.obtabex.marketmanager.repair.activity;

import com.obtabex.marketmanager.net.MyConfig;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;
import com.obtabex.marketmanager.view.TitleEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加支付宝账号
 *
 */
public class AddBankCardActivity extends Parent{
	
	private TitleEditText ckr;//持卡人
	private TitleEditText zh;//帐号
	private TitleEditText sjyzm;//随机验证码
	private TitleEditText sjh;//手机号
	private TitleEditText yzm;//验证码
	private Button yzmbtn;//验证码按钮
	private Button tjbtn;//添加按钮
	private ImageView sjyzm_img;
	
	/**
	 * Created on the main thread with the activity, so handleMessage runs there; every message is
	 * treated as a captcha bitmap, and whatever the download returned, including null, is set on
	 * the view.
	 */
	private Handler Handler = new Handler() {
    	public void handleMessage(android.os.Message msg) {
    		sjyzm_img.setImageBitmap((Bitmap) msg.obj);
    	};
    };
    
    /**
     * Fixed at "1" and sent with every bind request.
     */
    String account_type ="1";//帐号类型
    String account_name = "";//姓名
    String account = "";//支付宝帐号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bankcard_layout);
		setLabel("添加支付帐号");
		initView();
		setUpView();
	}
	
	
	private void initView(){
		ckr = (TitleEditText) findViewById(R.id.add_bankcard_ckr);
		zh = (TitleEditText) findViewById(R.id.add_bankcard_zh);
		sjyzm = (TitleEditText) findViewById(R.id.add_bankcard_khh);
		sjh = (TitleEditText) findViewById(R.id.add_bankcard_sjh);
		yzm = (TitleEditText) findViewById(R.id.add_bankcard_yzm);
		yzmbtn = (Button) findViewById(R.id.add_bankcard_yzmBtn);
		tjbtn = (Button) findViewById(R.id.add_bankcard_tj);
		sjyzm_img = (ImageView) findViewById(R.id.add_bankcard_yzmBtna);
		
		//启动验证码线程
		startHandle();
		
		ckr.setTiltleSize(14);
		zh.setTiltleSize(14);
		sjyzm.setTiltleSize(14);
		sjh.setTiltleSize(14);
		yzm.setTiltleSize(14);
	}
	
	//验证码线程
	public void startHandle() {
		// The download runs off the main thread, and only the Handler touches the view, because
		// views may only be changed on the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String urlpath = MyConfig.ImgUrl + "index.php?r=snipe/repair/code";
				Bitmap bm = CommenUtil.getInternetPicture(urlpath);
				Message msg = new Message();
				msg.obj = bm;
				Handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 点击事件
	 */
	private void setUpView(){
		tjbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commitData();
			}
		});
		sjyzm_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startHandle();
			}
		});
		
		//获取验证码
		yzmbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getCodeData();
			}
		});
		
	}
	
	//添加
	public void commitData(){
		// Read here on the main thread into fields, which getResult later puts into the JSON body.
		account_name = ckr.getText();
		account = zh.getText();
		// Checked in order of name, account and SMS code; the first empty one stops the request
		// and only its toast is shown.
		if(ValidateUtil.isEmpty(account_name)){
			showToast("请输入姓名！");
		}else if(ValidateUtil.isEmpty(account)){
			showToast("请输入支付宝帐号！");
		}else if(ValidateUtil.isEmpty(yzm.getText())){
			showToast("请输入短信验证码！");
		}else{
			new HandleAsync().excute(new HandleAsync.Listener() {
				
				@Override
				public void parse(String result) {
				   if(!ValidateUtil.isEmpty(result)){
					   try {
						JSONObject jsonObject = new JSONObject(result);
						showToast(jsonObject.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				   }
				}
				
				@Override
				public String getResult() {
					JSONObject paras = new JSONObject();
					try {
						paras.put("uid", ""+TyhcApplication.userbean.getUserId());
						paras.put("account_type", account_type);
						paras.put("account_name", account_name);
						paras.put("account", account);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return HttpEntity.doPostLocalForJson("index.php?r=snipe/repair/bind", paras);
					
				}
			});
		}
	}
	
	//验证码
	public void getCodeData(){
		// The captcha must be non-empty and the phone must pass ValidateUtil.isMobile before
		// anything is sent.
		if(ValidateUtil.isEmpty(sjyzm.getText())){
			showToast("请输入随机验证码！");
		}else if(!ValidateUtil.isMobile(sjh.getText())){
			showToast("手机号输入错误！");
		}else{
			new HandleAsync().excute(new HandleAsync.Listener() {
				
				@Override
				public void parse(String result) {
				   if(!ValidateUtil.isEmpty(result)){
					   try {
						JSONObject jsonObject = new JSONObject(result);
						showToast(jsonObject.getString("message"));
						 int status = jsonObject.getInt("status");
						 // Only status 10000 starts the lock; any other status just shows the
						 // message.
						 if(10000 == status){
							// 倒计时，获得验证码
							  new CountDownTimer(60000, 1000) {
									@Override
									public void onTick(long millisUntilFinished) {
										yzmbtn.setBackgroundColor(Color.parseColor("#AAAAAA"));
										yzmbtn.setEnabled(false);
										yzmbtn.setText(millisUntilFinished / 1000 + "秒后可重发");
									}
									@Override
									public void onFinish() {
										yzmbtn.setBackgroundColor(Color.parseColor("#EE8A13"));
										yzmbtn.setEnabled(true);
										yzmbtn.setText("获取验证码");
									}
								}.start();
						 }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				   }
				}
				
				@Override
				public String getResult() {
					// Sends the user id and the typed captcha.
					JSONObject paras = new JSONObject();
					try {
						paras.put("uid", ""+TyhcApplication.userbean.getUserId());
						paras.put("code", sjyzm.getText());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return HttpEntity.doPostLocalForJson("index.php?r=snipe/repair/send_code", paras);
					
				}
			});
			
		}
	}

}
