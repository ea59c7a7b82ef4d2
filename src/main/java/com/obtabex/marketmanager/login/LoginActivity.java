/*
 * Runs the phone-and-password login screen. onCreate wires the views, the register link in the
 * title bar and a JchatReceiver, and then initData attaches handlers. Both the done button and the
 * keyboard's done action pass through checkInput and then login2Service. On a reply with state 1,
 * login2Service stores the user in TyhcApplication and preferences, broadcasts com.action.login
 * and chains into getShopcartNum, whose reply closes this screen. Every exit path sets
 * TyhcApplication.view_fresh to true and data_fresh to false first.
 */
package com.obtabex.marketmanager.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.solrolix.widget.ClearEditText;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.MainActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.base.PreferencesManager;
import com.obtabex.marketmanager.bean.UserBean;
import com.obtabex.marketmanager.jpush.JchatReceiver;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.PreferenceUtils;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 账户登陆
 * 
 */
public class LoginActivity extends Parent {

	@ViewInject(R.id.lin_login_error)
	LinearLayout lin_error;
	@ViewInject(R.id.tv_login_error)
	TextView tv_error;
	@ViewInject(R.id.btn_login_done)
	Button btn_done;
	@ViewInject(R.id.tv_login_forget_pass)
	TextView tv_forget;
	@ViewInject(R.id.iv_pw_show_hide)
	ImageView iv_pw;
	@ViewInject(R.id.cet_login_account)
	ClearEditText cet_account;
	@ViewInject(R.id.cet_login_pass)
	ClearEditText cet_pass;
	@ViewInject(R.id.iv_hand_icon)
	ImageView iv_hand_icon;
	@ViewInject(R.id.login_icon)
	ImageView login_icon;
	@ViewInject(R.id.lin_login)
	LinearLayout lin_login;
	
	private String TAG = "LoginActivity";

	private SweetAlertDialog sweet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);

		this.setLabel("账户登陆");
		this.setTitle("账户登录");
		
		setRightLabel("注册");
		setTag("账户登陆");
		setRightTxtColor(getResources().getColor(R.color.black));
		setTopRightBtnSatate(0,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The register link sets the same refresh flags as the other exits, then replaces
				// this screen with RegistActivity.
				TyhcApplication.view_fresh = true;
				TyhcApplication.data_fresh = false;
				Intent it = new Intent(getApplicationContext(),
						RegistActivity.class);
				startActivity(it);
				finish();
			}
		});

		AppManager.getAppManager().addActivity(this);
		// Must come before the account prefill and the listeners below, which all use injected
		// views.
		ViewUtils.inject(this);
		sweet = new SweetAlertDialog(this, 5);
		// Prefills the account with the value login2Service saves under "username" after a
		// successful login.
		String accout = PreferencesManager.getInstance().getString("username");
		cet_account.setText(accout);
		cet_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					iv_hand_icon.setVisibility(View.VISIBLE);
					// The account field shows the hand icon and plays the open-eyes animation,
					// while the password field hides the hand and plays close-eyes; the cast
					// assumes the resource inflates to an AnimationDrawable.
					login_icon.setImageResource(R.anim.anim_open_eyes);
					AnimationDrawable drawable = (AnimationDrawable)login_icon.getDrawable();
					drawable.start();
				}
				
			}
		});
		// Kept in a field so onDestroy can unregister the same instance.
		receiver=new JchatReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.action.jchat.login");
		filter.addAction("com.action.jchat.register");
		registerReceiver(receiver, filter);
		
		cet_pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					iv_hand_icon.setVisibility(View.GONE);
					login_icon.setImageResource(R.anim.anim_close_eyes);
					AnimationDrawable drawable = (AnimationDrawable)login_icon.getDrawable();
					drawable.start();
				}
				
			}
		});
		initData();

	}

	private void initData() {
		// 完成
		btn_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String account = cet_account.getText().toString();
				String pass = cet_pass.getText().toString();
				if (checkInput(account, pass)) {
					lin_error.setVisibility(View.GONE);
					login2Service(account, pass);
				}
			}
		});

		// 忘记密码
		tv_forget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent it = new Intent(getApplicationContext(),
						ForgetPassOneActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.slide_out_to_bottom);
			}
		});
		// Tag 1 means the password is hidden and tag 2 means it is shown; each click swaps the
		// icon, the input type and the tag.
		iv_pw.setTag(1);
		//显示隐藏密码
		iv_pw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Integer.valueOf(v.getTag().toString()) == 1) {
					iv_pw.setImageResource(R.drawable.pw_show);
					cet_pass.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					iv_pw.setTag(2);
				} else if (Integer.valueOf(v.getTag().toString()) == 2) {
					iv_pw.setImageResource(R.drawable.pw_hide);
					cet_pass.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					iv_pw.setTag(1);
				}

			}
		});


		cet_pass.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_ACTION_DONE starts a login; returning false leaves the key event to the
				// editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String account = cet_account.getText().toString();
					String pass = cet_pass.getText().toString();
					if (checkInput(account, pass)) {
						login2Service(account, pass);
					}
				}
				return false;
			}
		});
		
	}


	/**
	 * 验证数据填写是否正确
	 * 
	 * @param pass
	 * @param account
	 * 
	 * @return
	 */
	protected boolean checkInput(String account, String pass) {
		// Checks run in a fixed order and only the first failure is shown, so input errors appear
		// before the offline message. For example, a 10-character account fails the length check
		// with txt_regist_error_num; only exactly 11 characters pass.
		boolean flag = false;
		if (StringUtil.isNullOrEmpty(account)) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.error_login_no_account);
		} else if (account.length() != 11) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.txt_regist_error_num);
		} else if (StringUtil.isNullOrEmpty(pass)) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.error_login_no_account);
		} else if (!TyhcApplication.getInstance().isNetConnected()) {
			lin_error.setVisibility(View.VISIBLE);
			tv_error.setText(R.string.error_net_offfline);
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 密码不符合要求（6-20位，须同时含数字和字母）时返回true
	 * 
	 * @param password
	 * @return
	 */
	public boolean checkpass(String password) {

		// Returns true when the password is rejected. For example, "abc123" passes (length 6, has
		// a digit and a letter) and gives false, while "abcdef" has no digit and gives true.
		return password.length() < 6
				|| password.length() > 20
				|| isNumOrLetter(password);
	}
	
	private boolean isNumOrLetter(String str){
		// Returns false only when the whole string is 6 to 20 ASCII letters or digits and contains
		// at least one digit and one letter; the patterns are recompiled on every call.
		Pattern pat = Pattern.compile("[\\da-zA-Z]{6,20}");
        Pattern patno = Pattern.compile(".*\\d.*");
        Pattern paten = Pattern.compile(".*[a-zA-Z].*");
         
        Matcher mat = pat.matcher(str);
        Matcher matno = patno.matcher(str);
        Matcher maten = paten.matcher(str);
        if(mat.matches()&&matno.matches()&&maten.matches()){
            return false;
        } else {
           return true;
        }
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TyhcApplication.view_fresh = true;
		TyhcApplication.data_fresh=false;
		// Unregisters the receiver registered in onCreate, and finishActivity drops this screen
		// from AppManager's list.
		if(receiver!=null)
		unregisterReceiver(receiver);
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 连接网络做登录的操作
	 * 
	 * @param account
	 * @param pass
	 */
	protected void login2Service(final String account, String pass) {

		// The digest is computed once and kept final, so getResult sends the same value that parse
		// later broadcasts and stores; the plain password is not sent or stored.
		final String degist=new MD5FileNameGenerator().generate(pass);
		// Skips show when the dialog is already up, for example on a second tap while a request is
		// pending.
		if(sweet!=null&&!sweet.isShowing())
		sweet.show();
		HandleAsync mHandleAsync = new HandleAsync();
		mHandleAsync.excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				// The dialog is dismissed before any outcome is handled, so a failure never leaves
				// it showing.
				if(sweet.isShowing())
				sweet.dismiss();
				// A null or empty reply is reported as being offline.
				if (StringUtil.isNullOrEmpty(result)) {
					lin_error.setVisibility(View.VISIBLE);
					tv_error.setText(R.string.error_net_offfline);
				} else {

					try {
						JSONObject json = new JSONObject(result);
						// Only state 1 counts as success; any other state shows the server's
						// "message" text.
						int state = json.getInt("state");
						if (state == 1) {
							// 获取信息
							UserBean ub = new Gson().fromJson(result,
									UserBean.class);
							// 保存用户信息
							if ("维修工程师".equals(ub.getMember_type())) {
								PreferencesManager.getInstance().putBoolean(
										"isEngineer", true);
							} else {
								PreferencesManager.getInstance().putBoolean(
										"isEngineer", false);
							}
							
							TyhcApplication.userbean = ub;
							TyhcApplication.isLogin = true;
							Intent intent = new Intent();
							intent.setAction("com.action.login");
							// setPackage keeps the com.action.login broadcast inside this app.
							intent.setPackage(getPackageName());
							intent.putExtra("phone", ub.getPhoneNum());
							intent.putExtra("password", degist);
							sendBroadcast(intent);
							// The account and digest are saved after the broadcast; the "username"
							// entry is what onCreate prefills next time.
							PreferenceUtils.setPrefString(getApplicationContext(), "account", account);
							PreferenceUtils.setPrefString(getApplicationContext(), "pass",degist);
							PreferencesManager.getInstance().putString("username", account);
							// The screen is not finished here; getShopcartNum closes it once its
							// own reply arrives.
							getShopcartNum();
							
						} else {
							String message = json
									.getString("message");
							lin_error.setVisibility(View.VISIBLE);
							tv_error.setText(message);
						}

					} catch (Exception e) {
						// A malformed reply is only logged; the dialog is already gone and no
						// error is shown.
						e.printStackTrace();
					}
				}

			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("phoneNum", account));
				paras.add(new Pair("pass", degist));
				// HandleAsync calls getResult to obtain the reply and passes that string to parse.
				String result = HttpEntity.doPostLocal("index.php?r=login/index", paras);
				return result;
			}
		});
	}
	
	//获取购物车数量
		public void getShopcartNum() {
			HandleAsync handleAsync = new HandleAsync();
			handleAsync.excute(new HandleAsync.Listener() {
				
				@Override
				public void parse(String result) {
					try {
						JSONObject json = new JSONObject(result);
						// Constant.buyNum is updated only when the reply has "quantity"; a
						// quantity of 0 leaves the old count.
						if (result.contains("quantity")) {
							int num=json.getInt("quantity");
							if(num!=0)
							Constant.buyNum=num;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Closes a RegistActivity still held by AppManager, then finishes this screen
					// whether or not the cart request succeeded.
					if(AppManager.getAppManager().hasActivity(RegistActivity.class)){
						TyhcApplication.view_fresh = true;
						TyhcApplication.data_fresh = false;
						AppManager.getAppManager().finishActivity(RegistActivity.class);
					}
					TyhcApplication.view_fresh = true;
					TyhcApplication.data_fresh = false;
             		finish();
				}
				
				@Override
				public String getResult() {
					ArrayList<Pair> paras = new ArrayList<Pair>();
					// Relies on TyhcApplication.userbean, which login2Service sets before calling
					// this method.
					paras.add(new Pair("userId", TyhcApplication.userbean.getUserId()
							+ ""));
					String result = HttpEntity.doPostLocal("index.php?r=addshopcart/getshopcartnum", paras);
					return result;
				}
			});
		}


	// 跳转
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 opens MainActivity and finishes this screen; other values are ignored.
			switch (msg.what) {
			case 0:
				TyhcApplication.view_fresh = true;
				TyhcApplication.data_fresh = false;
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};
	JchatReceiver receiver;
	
	@Override  
	public void onBackPressed() {  
		// Sets the same refresh flags as the other exits before the default back behaviour
		// finishes the screen.
		TyhcApplication.view_fresh = true;
		TyhcApplication.data_fresh = false;
		super.onBackPressed();  
	}

}
