/*
 * Shows the merchant's account page. Each time the page resumes, it shows either a logged-in panel
 * (avatar, a blurred copy of the avatar as the header background, role and invite code) or a
 * not-logged-in panel, based on the static login state in TyhcApplication. Every clickable row
 * goes through one onClick that builds a single Intent; the order, address, rebate and service
 * rows send users who are not logged in to the login screen instead. Page statistics are reported
 * to Umeng by hand under Tag.
 */
package com.obtabex.marketmanager.activity;

import com.obtabex.marketmanager.net.MyConfig;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.solrolix.widget.RoundedImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.ShowRepairPercentActivity;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.address.AddressManagerActivity;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.UserBean;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.login.RegistActivity;
import com.obtabex.marketmanager.order.OrderListActivity;
import com.obtabex.marketmanager.order.PreDeliveryActivity;
import com.obtabex.marketmanager.order.PrePayActivity;
import com.obtabex.marketmanager.set.PersonalSettingActivity;
import com.obtabex.marketmanager.utils.BMapUtil;
import com.obtabex.marketmanager.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * @ClassName: PersonCenterActivity
 * @Description: 商家个人中心界面
 * 
 */
public class PersonCenterActivity extends Parent implements View.OnClickListener  {
	/**
	 * Page name passed to both MobclickAgent.onPageStart and onPageEnd; the two calls must use the
	 * same value for the page timing to pair up.
	 */
	private String Tag ="商家中心";
	@ViewInject(R.id.tv_personal_login)TextView tv_login; 
	@ViewInject(R.id.tv_personal_regist)TextView tv_regist;
	
	@ViewInject(R.id.tv_personal_prepay)TextView tv_prepay;
	@ViewInject(R.id.tv_personal_allorders)TextView tv_allorders;
	@ViewInject(R.id.tv_personal_prereceive)TextView tv_prereceive;

	@ViewInject(R.id.rl_pull_top) RelativeLayout rl_pull_top;
	
	@ViewInject(R.id.lin_personal_login)LinearLayout lin_login;
	@ViewInject(R.id.lin_personal_not_login)LinearLayout lin_not_login;
	@ViewInject(R.id.raiv_avatar) RoundedImageView avatar;
	@ViewInject(R.id.tv_personal_shop_name)TextView tv_login_name;
	@ViewInject(R.id.tv_personal_shop_id)TextView tv_nickname;
	
	@ViewInject(R.id.lin_address_manager)LinearLayout lin_visit_history;
	@ViewInject(R.id.lin_dh_customer_services)LinearLayout lin_customer_services;
	@ViewInject(R.id.lin_show_return)LinearLayout lin_show_return;
	/**
	 * Assigned in onCreate, which runs before the first onResume calls initData, so it is set by
	 * the time the avatar is requested.
	 */
	private ImageLoader imageloader;
	/**
	 * Going back clears the application's view and data refresh flags, the same reset onDestroy
	 * performs.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		TyhcApplication.view_fresh=false;
		TyhcApplication.data_fresh=false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_personal_center);
		AppManager.getAppManager().addActivity(this);
		setLabel("商家中心");
		setTitle("商家中心");
		setTopRightBtnSatate(View.GONE, null);
		// Must follow setContentView, because the annotated fields are looked up in that layout;
		// initListener relies on them being filled.
		ViewUtils.inject(this); //注入view和事件
		MobclickAgent.setDebugMode(true);
		//禁止默认的页面统计方式，这样将不会再自动统计Activity。
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		initListener();
		imageloader = TyhcApplication.getImageLoader();
	}
	/**
	 * Written by the background thread in setBlurImage and read on the main thread once the
	 * handler receives message 0.
	 */
	Drawable blurImages = null;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch rl_pull_top; only message 0 is acted on.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				rl_pull_top.setBackground(blurImages);
			}
		};
	};
	/**
	* @Title: setBlurImage
	* @Description: 加载拉伸背景图片
	* @return void    返回类型
	 */
	private void setBlurImage(final String path) {
		// Decoding and blurring run off the main thread, and the result reaches the view only
		// through the handler. If either step throws, the exception is printed and the header
		// background stays unchanged.
		new Thread(new Runnable() {
			public void run() {
				try {
					Bitmap bitmap = BMapUtil.getBitMBitmap(path);
					blurImages = BMapUtil
							.BlurImages(bitmap, PersonCenterActivity.this);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Resets the same refresh flags as onBackPressed and removes this activity from AppManager.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TyhcApplication.view_fresh=false;
		TyhcApplication.data_fresh=false;
		AppManager.getAppManager().finishActivity(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(Tag);
		MobclickAgent.onPause(this);
	}
	
	/**
	 * initData runs on every resume, so the page reflects a login done on the LoginActivity opened
	 * from here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(Tag); // 统计页面
		MobclickAgent.onResume(this);
		initData();
	}
	
	/**
	 * userbean is used without a null check, so it must be set whenever isLogin is true.
	 */
	private void initData() {
		if (TyhcApplication.isLogin) {
			UserBean u = TyhcApplication.userbean;
			lin_not_login.setVisibility(View.GONE);
			lin_login.setVisibility(View.VISIBLE);
			// With a null or empty avatar path nothing is requested, and the avatar and header
			// keep what the layout or an earlier resume gave them. Both requests prefix the stored
			// path with MyConfig.ImgUrl.
			if(!StringUtil.isNullOrEmpty(u.getUserAvatar())){
				imageloader.get(MyConfig.ImgUrl + u.getUserAvatar(), ImageLoader
						.getImageListener(avatar,
								R.drawable.avatar_default,
								R.drawable.avatar_default));
				// Starts a separate download and blur on every resume that has an avatar,
				// independent of the Volley request above.
				setBlurImage(MyConfig.ImgUrl + u.getUserAvatar());
			}
			tv_login_name.setText("身份:"+u.getUser_type());
			if (!StringUtil.isNullOrEmpty(u.getUserNickName())) {
				tv_nickname.setText("邀请码："+u.getUserId());
			}
		} else {
			lin_not_login.setVisibility(View.VISIBLE);
			lin_login.setVisibility(View.GONE);
		}
	}

	/**
	 * Every clickable view routes to onClick below, so this must run after injection.
	 */
	private void initListener() {
		tv_regist.setOnClickListener(this);  
		tv_login.setOnClickListener(this);
		tv_prepay.setOnClickListener(this);
		tv_prereceive.setOnClickListener(this);
		tv_allorders.setOnClickListener(this);
		lin_login.setOnClickListener(this);
		lin_visit_history.setOnClickListener(this);
		lin_customer_services.setOnClickListener(this);
		lin_show_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A single Intent is filled by the switch and started after it; each login-gated case
		// substitutes LoginActivity while TyhcApplication.isLogin is false.
		Intent it = new Intent();
		switch (v.getId()) {  
		// 注册
		case R.id.tv_personal_regist:
			it.setClass(getApplicationContext(), RegistActivity.class);
			break;

		//登陆
		case R.id.tv_personal_login:
			it.setClass(getApplicationContext(), LoginActivity.class);
			break;
			//个人设置界面
		case R.id.lin_personal_login:
			it.setClass(getApplicationContext(), PersonalSettingActivity.class);
			break;

			// 预付款界面
		case R.id.tv_personal_prepay:
			if(!TyhcApplication.isLogin){
				it.setClass(getApplicationContext(), LoginActivity.class);
			}else{
				it.setClass(getApplicationContext(), PrePayActivity.class);
			}
			break;
			// 代收货款
		case R.id.tv_personal_prereceive:
			if(!TyhcApplication.isLogin){
				it.setClass(getApplicationContext(), LoginActivity.class);
			}else{
				it.setClass(getApplicationContext(), PreDeliveryActivity.class);
			}
			break;
			// 全部订单
		case R.id.tv_personal_allorders:
			if(!TyhcApplication.isLogin){
				it.setClass(getApplicationContext(), LoginActivity.class);
			}else{
				it.setClass(getApplicationContext(), OrderListActivity.class);
			}
		break;
			
			// 管理收货地址
		case R.id.lin_address_manager:
			if(!TyhcApplication.isLogin){
				it.setClass(getApplicationContext(), LoginActivity.class);
			}else{
				it.setClass(getApplicationContext(), AddressManagerActivity.class);
			}
			break;

			// 我的返点提现
		case R.id.lin_show_return:
			if(!TyhcApplication.isLogin){
				it.setClass(getApplicationContext(), LoginActivity.class);
			}else{
				it.setClass(getApplicationContext(), ShowRepairPercentActivity.class);
			}
			break;
		case R.id.lin_dh_customer_services:
			if(!TyhcApplication.isLogin){
				it.setClass(getApplicationContext(), LoginActivity.class);
			}else{
				// The web screen receives its title under "webTag" and its address under "url".
				it.setClass(getApplicationContext(), WebClientActivity.class);
				it.putExtra("webTag", "阻击兽客服");
				it.putExtra("url", "");
			}
			break;
		default:
			break;  
		}
		startActivity(it);
	}

}
