/*
 * Builds and runs a pull-to-zoom personal-center page whose header, zoom image and content views
 * are inflated and attached to a PullToZoomScrollViewEx before any widget lookup. initView
 * registers a receiver for "com.action.login", binds every clickable widget to onClick, then calls
 * refresh, which fires two independent POSTs: getData rewrites fields of the global user bean and
 * calls initViewData to redraw the login-dependent state, while loadData1 stores the engineer
 * application status that onClick reads later. onClick sends each widget to an activity, gating
 * most targets on login. The owner must call onDestory to unregister the receiver. showPhoto blurs
 * an image on a worker thread and hands it to MyHandler, which sets it as the zoom background.
 */
package com.obtabex.marketmanager.home;

import com.obtabex.marketmanager.net.MyConfig;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.solrolix.widget.RoundedImageView;
import com.obtabex.marketmanager.MainActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.jpush.JMessageController;
import com.obtabex.marketmanager.ShowSaleRaceListActivity;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.FeedBackActivity;
import com.obtabex.marketmanager.activity.InviteFriendActivity;
import com.obtabex.marketmanager.activity.SettingActivity;
import com.obtabex.marketmanager.activity.WebClientActivity;
import com.obtabex.marketmanager.address.AddressManagerActivity;
import com.obtabex.marketmanager.base.BasePage;
import com.obtabex.marketmanager.bean.UserBean;
import com.obtabex.marketmanager.goldmarket.activity.CouponAcvitity;
import com.obtabex.marketmanager.goldmarket.activity.GoldTradeActivity;
import com.obtabex.marketmanager.goldmarket.activity.InviteFriendsActivity;
import com.obtabex.marketmanager.goldmarket.activity.MyGoldActvity;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.login.RegistActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.order.BymoListActivity;
import com.obtabex.marketmanager.repair.activity.AfterCommitEngineerActivity;
import com.obtabex.marketmanager.repair.activity.EngineerDetailActivity;
import com.obtabex.marketmanager.repair.activity.EngineerMarkActivity;
import com.obtabex.marketmanager.repair.activity.InviteActivity;
import com.obtabex.marketmanager.repair.activity.MyGainsActivity;
import com.obtabex.marketmanager.repair.activity.RepairEngineerActivity;
import com.obtabex.marketmanager.set.PersonalSettingActivity;
import com.obtabex.marketmanager.utils.BMapUtil;
import com.obtabex.marketmanager.utils.BitmapLoader;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.PreferenceUtils;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;
import com.obtabex.marketmanager.view.PullToZoomBase;
import com.obtabex.marketmanager.view.PullToZoomScrollViewEx;

import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新个人中心
 */
@SuppressLint("ResourceAsColor")
public class MyInfoPage extends BasePage implements View.OnClickListener {
	// 头部与内容
    PullToZoomScrollViewEx scrollView;
	/**
	 * Click targets. onClick matches on resource ids, not field names, so for example wszl_layout
	 * is found by R.id.xspm_layout and handled under that case.
	 */
	Button wdhy_layout, wddz_layout, wszl_layout, gywm_layout,
			bzzx_layout, yjfk_layout, sjhz_layout, lxkf_layout,cwgcs_layout,wdzl_layout,invite_layout;
	TextView wdsy_layout,yhj_layout,wdjf_layout,wdlp_txt,yqyl_layout,dfk_txt,dfh_txt,qbdd_txt,cgrk_txt;
	RoundedImageView avatar;
	LinearLayout lin_invite_friend;
	LinearLayout lin_show_return;
	LinearLayout lin_enter_personal_setting;
	TextView tv_invite_code, tv_isIdentify, tv_user_type, tv_personal_regist,icon_font_zhuce;
	TextView tv_personal_login;
	LinearLayout lin_personal_not_login, lin_personal_login;
	ImageView brand_message_iv;
	ImageButton ib_setting;
	ImageView iv_isActivate;

	private View headView;
	private View contentView;
	// 背景
	private ImageView zoomView;
	/**
	 * Created with no Looper argument, so it is bound to the looper of the thread that constructs
	 * the page; showPhoto's worker thread posts blurred bitmaps here.
	 */
	private MyHandler myHandler = new MyHandler();
	/**
	 * Order counts taken from the topinfo response; they start at "0" and are set back to "0" when
	 * state is not 1 or parsing fails.
	 */
	private String order_num_ready = "0";
	private String order_num_handle = "0";
	private String order_num_all = "0";
	// 头部高度
	private int headHeight;
	/**
	 * Root view inside the pull-to-zoom scroll view; every lookup in initContainer goes through
	 * it, so it must be set before initContainer runs.
	 */
	private ScrollView container;
	private ImageLoader imageloader;
	/**
	 * Registered in initView and released only by onDestory.
	 */
	public LoginBroadcast loginReceiver;

	/**
	 * ct must be an Activity, since setPullToZoomViewLayoutParams casts it; the my_friend_layout
	 * click also casts it to MainActivity.
	 */
	public MyInfoPage(Context ct) {
		super(ct);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View initView(LayoutInflater inflater) {
		// The order here matters: loadViewForPullToZoomScrollView attaches the views that
		// getPullRootView returns, and initContainer must bind the widgets before refresh, because
		// the getData callback calls initViewData, which uses them.
		View rootView = View.inflate(ct, R.layout.activity_shop_center, null);
		scrollView = (PullToZoomScrollViewEx) rootView
				.findViewById(R.id.scroll_view);
		loadViewForPullToZoomScrollView(scrollView);
		container = scrollView.getPullRootView();
		imageloader = TyhcApplication.getImageLoader();
		// 接收广播
		loginReceiver = new LoginBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.action.login");
		// From Android 13 registerReceiver takes an export flag; RECEIVER_NOT_EXPORTED keeps other
		// apps from delivering "com.action.login" to this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			ct.registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ct.registerReceiver(loginReceiver, filter);
		}

		initContainer();
		refresh();
		return rootView;
	}


	// 初始化scrollview里面的控件
	private void initContainer() {
		// Each lookup searches container, which holds the inflated content view, so every id must
		// exist in that content layout.
		avatar = (RoundedImageView) container.findViewById(R.id.raiv_avatar);
		iv_isActivate = (ImageView) container.findViewById(R.id.iv_isActivate);
		// 个人信息
		lin_personal_not_login = (LinearLayout) container
				.findViewById(R.id.lin_personal_not_login);
		lin_personal_login = (LinearLayout) container
				.findViewById(R.id.lin_personal_login);
		tv_personal_regist = (TextView) container
				.findViewById(R.id.tv_personal_regist);
		tv_personal_login = (TextView) container
				.findViewById(R.id.tv_personal_login);
		tv_user_type = (TextView) container.findViewById(R.id.tv_user_type);
		tv_invite_code = (TextView) container.findViewById(R.id.tv_invite_code);
		tv_isIdentify = (TextView) container.findViewById(R.id.tv_isIdentify);
		icon_font_zhuce = (TextView) container.findViewById(R.id.icon_font_zhuce);
		brand_message_iv = (ImageView) container
				.findViewById(R.id.brand_message_iv);
		ib_setting = (ImageButton) container
				.findViewById(R.id.ib_setting);
		lin_enter_personal_setting = (LinearLayout) container.findViewById(R.id.lin_enter_personal_setting);
		// 我的设置
		lin_invite_friend = (LinearLayout)container.findViewById(R.id.lin_invite_friend);
		lin_show_return = (LinearLayout) container.findViewById(R.id.lin_show_return);
		cwgcs_layout = (Button) container.findViewById(R.id.cwgcs_layout);
		wdhy_layout = (Button) container.findViewById(R.id.my_friend_layout);
		wddz_layout = (Button) container.findViewById(R.id.wddz_layout);
		wszl_layout = (Button) container.findViewById(R.id.xspm_layout);
		gywm_layout = (Button) container.findViewById(R.id.gywm_layout);
		bzzx_layout = (Button) container.findViewById(R.id.helpcenter_layout);
		yjfk_layout = (Button) container.findViewById(R.id.yjfk_layout);
		sjhz_layout = (Button) container.findViewById(R.id.sjhz_layout);
		lxkf_layout = (Button) container.findViewById(R.id.lxkf_layout);
		wdsy_layout = (TextView) container.findViewById(R.id.wdsy_layout);
		
		cwgcs_layout = (Button) container.findViewById(R.id.cwgcs_layout);
		wdhy_layout = (Button) container.findViewById(R.id.my_friend_layout);
		wddz_layout = (Button) container.findViewById(R.id.wddz_layout);
		wszl_layout = (Button) container.findViewById(R.id.xspm_layout);
		gywm_layout = (Button) container.findViewById(R.id.gywm_layout);
		bzzx_layout = (Button) container.findViewById(R.id.helpcenter_layout);
		yjfk_layout = (Button) container.findViewById(R.id.yjfk_layout);
		sjhz_layout = (Button) container.findViewById(R.id.sjhz_layout);
		lxkf_layout = (Button) container.findViewById(R.id.lxkf_layout);
		
		wdzl_layout = (Button) container.findViewById(R.id.wdzl_layout);
		wdsy_layout = (TextView) container.findViewById(R.id.wdsy_layout);
		yqyl_layout= (TextView) container.findViewById(R.id.yqyl_layout);
		wdlp_txt=(TextView) container.findViewById(R.id.wdlp_layout);
		yhj_layout=(TextView) container.findViewById(R.id.yhj_layout);
		wdjf_layout=(TextView) container.findViewById(R.id.wdjf_layout);
		invite_layout=(Button) container.findViewById(R.id.invite_layout);
		
		dfk_txt=(TextView) container.findViewById(R.id.dfk_txt);
		dfh_txt=(TextView) container.findViewById(R.id.dfh_txt);
		qbdd_txt=(TextView) container.findViewById(R.id.qbdd_txt);
		
		// Every widget shares this page as its listener; onClick tells them apart by view id.
		wdsy_layout.setOnClickListener(this);
		dfk_txt.setOnClickListener(this);
		dfh_txt.setOnClickListener(this);
		qbdd_txt.setOnClickListener(this);
		yqyl_layout.setOnClickListener(this);
		wdlp_txt.setOnClickListener(this);
		yhj_layout.setOnClickListener(this);
		wdjf_layout.setOnClickListener(this);
		wdzl_layout.setOnClickListener(this);
		cwgcs_layout.setOnClickListener(this);
		lxkf_layout.setOnClickListener(this);
		sjhz_layout.setOnClickListener(this);
		wdhy_layout.setOnClickListener(this);
		wddz_layout.setOnClickListener(this);
		wszl_layout.setOnClickListener(this);
		gywm_layout.setOnClickListener(this);
		bzzx_layout.setOnClickListener(this);
		yjfk_layout.setOnClickListener(this);
		invite_layout.setOnClickListener(this);
		
		lin_invite_friend.setOnClickListener(this);
		lin_show_return.setOnClickListener(this);
		avatar.setOnClickListener(this);
		tv_personal_login.setOnClickListener(this);
		tv_personal_regist.setOnClickListener(this);
		ib_setting.setOnClickListener(this);
		lin_enter_personal_setting.setOnClickListener(this);
	}
	
	/**
	 * The three views are inflated with no parent, so their layout params come from
	 * setPullToZoomViewLayoutParams and the scroll view rather than from a container.
	 */
	private void loadViewForPullToZoomScrollView(PullToZoomScrollViewEx scrollView) {
		// 添加Zoomview
		headView = LayoutInflater.from(ct).inflate(R.layout.lv_list_headview, null);
		zoomView = (ImageView) LayoutInflater.from(ct).inflate(R.layout.shopcenter_headzoom_view, null);
		contentView = LayoutInflater.from(ct).inflate(R.layout.myinfo_contentview, null);

		// 得到头部的大小
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		headView.measure(w, h);
		headHeight = headView.getMeasuredHeight();

		// Header, zoom image and scrolling content are handed to the custom view, which arranges
		// them.
		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
		setPullToZoomViewLayoutParams(scrollView);
	}
	/**
	 * Gives the header the full screen width and its own measured height; for example, on a
	 * 1080×1920 display with a header measuring 600 px, the params are 1080×600.
	 */
	private void setPullToZoomViewLayoutParams(PullToZoomScrollViewEx scrollView) {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		((Activity) ct).getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		int mScreenHeight = localDisplayMetrics.heightPixels;
		int mScreenWidth = localDisplayMetrics.widthPixels;

		int intw = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int inth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		headView.measure(intw, inth);
		int intwidth = headView.getMeasuredWidth();
		int intheight = headView.getMeasuredHeight();
		LinearLayout.LayoutParams localObject = 
				new LinearLayout.LayoutParams(mScreenWidth, intheight);

		//设置头部大小
		scrollView.setHeaderLayoutParams(localObject);
	}
	
	// 初始化数据
	public void initViewData() {
		// Redraws the page from the global TyhcApplication.userbean. The logged-in branch needs
		// both a non-null bean and the isLogin flag; otherwise the page falls back to the
		// logged-out layout.
		UserBean u = TyhcApplication.userbean;
		
		//隐藏微店状态
		lin_show_return.setVisibility(View.GONE);
		// Both rows stay hidden whatever the login state, because nothing later in this method
		// shows them again.
		lin_invite_friend.setVisibility(View.GONE);
		// 判断是否登陆
		if (u != null && TyhcApplication.isLogin) {
			// 个人信息
			lin_personal_not_login.setVisibility(View.GONE);
			ib_setting.setVisibility(View.VISIBLE);
			lin_personal_login.setVisibility(View.VISIBLE);
			icon_font_zhuce.setVisibility(View.VISIBLE);
			// The avatar URL is MyConfig.ImgUrl followed by the stored path; head_icon serves as
			// both placeholder and error image. With an empty path the previous image stays.
			if (!StringUtil.isNullOrEmpty(u.getUserAvatar())) {
				imageloader.get(MyConfig.ImgUrl
						+ u.getUserAvatar(), ImageLoader.getImageListener(
						avatar, R.drawable.head_icon, R.drawable.head_icon));
			}

			String user_type = u.getUser_type();
			String nick_name = u.getUserNickName();
			// The literal strings "null" and "0", like an empty value, show the "未设置" placeholder.
			// When getData finds an empty Nick_name it stores "昵称未设置", so the label reads
			// "昵称：昵称未设置".
			tv_user_type.setText("昵称："+ ("null".equals(nick_name) || "0".equals(nick_name)|| TextUtils.isEmpty(nick_name) ? "未设置" : nick_name));
			// Member type is checked before user type. Only the engineer member type shows
			// wdsy_layout and wdzl_layout; every other type hides both.
			if ("维修工程师".equals(u.getMember_type())) {
				wdsy_layout.setVisibility(View.VISIBLE);
				tv_invite_code.setText("身份：维修工程师");
				wdzl_layout.setVisibility(View.VISIBLE);
				dfk_txt.setText("待付款");
				dfh_txt.setText("待收货");
				qbdd_txt.setText("全部订单");
			} else {
				// The displayed role is not the stored value: "门店" shows as 授权商 and "子店" as 门店. An
				// empty type counts as 会员 and also shows cwgcs_layout. Any other value is shown as
				// it stands.
				if ("门店".equals(u.getUser_type())) {
					tv_invite_code.setText("身份：授权商");
				} else if ("子店".equals(u.getUser_type())) {
					tv_invite_code.setText("身份：门店");
				} else if ("会员".equals(u.getUser_type())
						|| TextUtils.isEmpty(user_type)) {
					tv_invite_code.setText("身份：会员");
				
					cwgcs_layout.setVisibility(View.VISIBLE);
				} else {
					tv_invite_code.setText("身份：" + user_type);
				}
				wdsy_layout.setVisibility(View.GONE);
				wdzl_layout.setVisibility(View.GONE);
				dfk_txt.setText("待付款");
				dfh_txt.setText("待收货");
				qbdd_txt.setText("全部订单");

			}
			tv_isIdentify.setText("ID:" + u.getUserId());
			// 是否激活
			if ("是".equals(u.getIs_invite())) {
				iv_isActivate.setVisibility(View.VISIBLE);
				iv_isActivate.setImageResource(R.drawable.activate_icon);
			} else {
				iv_isActivate.setVisibility(View.VISIBLE);
				iv_isActivate.setImageResource(R.drawable.unactived_icon);
			}
			
			// Releasing a pull-zoom re-runs both requests, the same work as refresh. The listener
			// is attached only in this branch.
			scrollView.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
				@Override
				public void onPullZooming(int newScrollValue) {

				}
				@Override
				public void onPullZoomEnd() {
					getData();
					loadData1();
				}
			});
		} else {
			lin_personal_not_login.setVisibility(View.VISIBLE);
			icon_font_zhuce.setVisibility(View.GONE);
			ib_setting.setVisibility(View.GONE);
			lin_personal_login.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the icon's space in the header.
			iv_isActivate.setVisibility(View.INVISIBLE);
			avatar.setImageResource(R.drawable.head_icon);
			// Clearing the listener means a pull while logged out reloads nothing.
			scrollView.setOnPullZoomListener(null);
			
			// Puts back the default background, replacing any blurred image set through MyHandler.
			zoomView.setImageResource(R.drawable.info_center_background);
			
			dfk_txt.setText("待付款");
			dfh_txt.setText("待收货");
			qbdd_txt.setText("全部订单");
		}
		
	}

	/**
	 * 加载图片，模糊处理后设为背景
	 * @param path
	 */
	public void showPhoto(final String path) {
		// Decoding and blurring run on a new thread to keep the UI thread free. If the decode
		// returns null, no message is sent and the background stays unchanged.
		Log.i("MeView", "updated path:  " + path);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = BMapUtil.getBitMBitmap(path);
				if (bitmap != null) {
					Bitmap bmp = BitmapLoader.doBlur(bitmap, false);
					// obtainMessage ties the message to myHandler, so sendToTarget delivers the
					// bitmap to the handler's thread for the view update.
					Message msg = myHandler.obtainMessage();
					msg.obj = bmp;
					msg.sendToTarget();
				}
			}
		});
		thread.start();
	}
	
	/**
	 * 获取用户信息和订单数量
	 */
	public void getData() {
		// getResult builds the POST and returns its body, and parse handles that string. The
		// user-bean update and redraw happen in parse.
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				// An empty response only shows a toast; the counts and the page are left as they
				// were.
				if (StringUtil.isNullOrEmpty(result)) {
					Toast.makeText(ct, "数据获取失败！", Toast.LENGTH_SHORT).show();
				} else {
					try {
						// 获取json
						JSONObject json = new JSONObject(result);
						// getInt throws JSONException when "state" is missing. The catch below
						// then resets the counts and skips initViewData.
						int state = json.getInt("state");
						if (state == 1) {
							JSONObject data = json.getJSONObject("data");
							// All seven data fields are read before the bean is touched, so a
							// missing key aborts the whole update and leaves the bean as it was.
							int applyState = data.getInt("Apply_State");
							String user_type = data.getString("user_type");
							String is_invite = data.getString("is_invite");
							String Nickname=data.getString("Nick_name");

							order_num_ready = data.getString("order_num_ready");
							order_num_handle = data
									.getString("order_num_handle");
							order_num_all = data.getString("order_num_all");

							TyhcApplication.userbean.setUser_type(user_type);
							TyhcApplication.userbean.setIs_invite(is_invite);
							TyhcApplication.userbean.setApply_state(applyState);

							// An empty nickname is stored as the placeholder text instead of the
							// empty string.
							if(TextUtils.isEmpty(Nickname)){
								TyhcApplication.userbean.setUserNickName("昵称未设置");
							}else{
								TyhcApplication.userbean.setUserNickName(Nickname);
							}
							
						} else {
							// A state other than 1 keeps the bean but zeroes the counts, and
							// initViewData still runs.
							order_num_ready = "0";
							order_num_handle = "0";
							order_num_all = "0";
						}
						// Reached after either state branch, so the page is redrawn even when the
						// server reports failure.
						initViewData();

					} catch (Exception e) {
						e.printStackTrace();
						order_num_ready = "0";
						order_num_handle = "0";
						order_num_all = "0";
					}

				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// A logged-out user sends an empty userId rather than omitting the key.
				if (TyhcApplication.isLogin) {
					paras.add(new Pair("userId", TyhcApplication.userbean
							.getUserId() + ""));
				} else {
					paras.add(new Pair("userId", ""));
				}
				// The path is relative; doPostLocal supplies the base address.
				return HttpEntity.doPostLocal("index.php?r=login/topinfo",
						paras);
			}
		});

	}

	// 销毁广播
	public void onDestory() {
		// Pairs with the registration in initView; the owner must call this when the page is torn
		// down, or the receiver stays registered with ct.
		if (loginReceiver != null) {
			ct.unregisterReceiver(loginReceiver);
		}
	}


	/**
	 * Left empty because initView already starts loading through refresh.
	 */
	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		// One Intent is created per click and each case sets its own target class. Two gates are
		// used: newIntent checks for a null user bean and opens login by itself, while most cases
		// check the isLogin flag.
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.raiv_avatar:
			// A return of 0 means a user bean exists. On 1, newIntent has already started
			// LoginActivity with this intent.
			if (newIntent(it) == 0) {
				it.setClass(ct, PersonalSettingActivity.class);
				ct.startActivity(it);
			}
			break;
		case R.id.lin_enter_personal_setting:
			if (newIntent(it) == 0) {
				newIntent(it);
				it.setClass(ct, PersonalSettingActivity.class);
				ct.startActivity(it);
			}
			break;
		case R.id.ib_setting:
			it.setClass(ct, SettingActivity.class);
			ct.startActivity(it);
			break;
		// Wipes the saved account and password and the global session before opening login, so
		// this entry always starts from a logged-out state.
		case R.id.tv_personal_login:
			PreferenceUtils.setPrefString(ct, "account", "");
			PreferenceUtils.setPrefString(ct, "pass", "");
			TyhcApplication.userbean = null;
			TyhcApplication.isLogin = false;
			Constant.buyNum = 0;
			Intent intent = new Intent(ct,LoginActivity.class);
			ct.startActivity(intent);
			break;
		case R.id.tv_personal_regist:
			it.setClass(ct, RegistActivity.class);
			ct.startActivity(it);
			break;
		case R.id.lin_invite_friend:
			if (newIntent(it) == 0) {
				it.setClass(ct, InviteFriendActivity.class);
				ct.startActivity(it);
			}
			break;
		
		// dfk_txt, dfh_txt and qbdd_txt open the same list with Select values 0, 2 and 5.
		case R.id.dfk_txt:
			if (!TyhcApplication.isLogin) {
				it.setClass(ct, LoginActivity.class);
			} else {
				it.setClass(ct, BymoListActivity.class);
				it.putExtra("Select", 0);
			}
			ct.startActivity(it);
			break;
		case R.id.dfh_txt:
			if (!TyhcApplication.isLogin) {
				it.setClass(ct, LoginActivity.class);
			} else {
				it.setClass(ct, BymoListActivity.class);
				it.putExtra("Select", 2);
			}
			ct.startActivity(it);
			break;
		case R.id.qbdd_txt:
			if (!TyhcApplication.isLogin) {
				it.setClass(ct, LoginActivity.class);
			} else {
				it.setClass(ct, BymoListActivity.class);
				it.putExtra("Select", 5);
				
			}
			ct.startActivity(it);
			break;
		
		case R.id.wdjf_layout:
			if(!TyhcApplication.isLogin){
				it.setClass(ct, LoginActivity.class);
			}else{
				it.setClass(ct, MyGoldActvity.class);
			}
			ct.startActivity(it);
			break;
			
		case R.id.wdsy_layout:
			if(!TyhcApplication.isLogin){
				it.setClass(ct, LoginActivity.class);
			}else{
				it.setClass(ct, MyGainsActivity.class);
			}
			ct.startActivity(it);
			break;
			
		case R.id.wdlp_layout:
			if(!TyhcApplication.isLogin){
				it.setClass(ct, LoginActivity.class);
			}else{
				it.setClass(ct, GoldTradeActivity.class);
				it.putExtra("tag", "我的礼品");
			}
			ct.startActivity(it);
			break;
			
		case R.id.yqyl_layout:
			
			if(!TyhcApplication.isLogin){
				it.setClass(ct, LoginActivity.class);
			}else{
				it.setClass(ct, InviteFriendsActivity.class);
			}
			ct.startActivity(it);
			break;	
				
		// Nothing happens without a network connection. When logged in, the chat login is
		// delegated to MainActivity.
		case R.id.my_friend_layout:
			if(TyhcApplication.getInstance().isNetConnected()){
				if(!TyhcApplication.isLogin) {
					Intent intenta = new Intent(ct, LoginActivity.class);
					ct.startActivity(intenta);
				}else {
					((MainActivity)ct).loginJMessage();
				}
			}
			break;
		//优惠券
		case R.id.yhj_layout:
			if(!TyhcApplication.isLogin){
				it.setClass(ct, LoginActivity.class);
			}else{
				it.setClass(ct, CouponAcvitity.class);
			}
			ct.startActivity(it);
			break;	
			

		case R.id.wddz_layout:
			if (newIntent(it) == 0) {
				it.setClass(ct, AddressManagerActivity.class);
				it.putExtra("InfoCenterPage", "InfoCenterPage");
				ct.startActivity(it);
			}
			break;
			
			
		// Branches on the status stored by loadData1. For example, -1 (not loaded or empty data)
		// opens EngineerMarkActivity; 0, 1 and 2 open AfterCommitEngineerActivity with the status
		// as an extra; 4 shows a toast and opens RepairEngineerActivity.
		case R.id.cwgcs_layout:
			Log.i("IMG", ""+status);
			
			if (!TyhcApplication.isLogin) {
				it.setClass(ct, LoginActivity.class);
			} else {
				
				if(!"会员".equals(TyhcApplication.userbean.getUser_type())&&!TextUtils.isEmpty(TyhcApplication.userbean.getUser_type())){
					Toast.makeText(ct, "只有会员才能申请工程师！", 0).show();
				}
				
				if(status==0||status==1||status==2){
					it.setClass(ct, AfterCommitEngineerActivity.class);
					it.putExtra("status", status);
				}else if(status==3){
					
					Toast.makeText(ct,"您已经是工程师了，请重新登录！",0).show();
					// This break leaves the switch before startActivity, so status 3 only shows
					// the toast.
					break;
				}else if(status==4){
					Toast.makeText(ct, "您填写的资料审核不通过", 0).show();
					it.setClass(ct, RepairEngineerActivity.class);
				}else{
					it.setClass(ct, EngineerMarkActivity.class);
				}
			}
			ct.startActivity(it);
			break;
			
		case R.id.invite_layout:
			if (!TyhcApplication.isLogin) {
				it.setClass(ct, LoginActivity.class);
			} else {
				it.setClass(ct, InviteActivity.class);
			}
			ct.startActivity(it);
			break;

		// Only asks for CALL_PHONE with request code 105; no call is placed in this method.
		case R.id.lxkf_layout:
			PermissionGen.with((Activity) ct).addRequestCode(105)
			.permissions(Manifest.permission.CALL_PHONE).request();
			break;
			
		// When logged in, launches another installed app by its package name through CommenUtil,
		// without going through the shared intent.
		case R.id.sjhz_layout:
			
			if (!TyhcApplication.isLogin) {
				it.setClass(ct, LoginActivity.class);
				ct.startActivity(it);
				break;
			} else {
				CommenUtil.doStartApplicationWithPackageName
				("com.tyhcsj.marketmanager",ct);
			}
			break;

		// Help center needs no login; it opens the web page with its title passed as webTag.
		case R.id.helpcenter_layout:
			//帮助中心
			Intent ita = new Intent();
			ita.setClass(ct, WebClientActivity.class);
			ita.putExtra("webTag", "帮助中心");					
			ita.putExtra("url","http://www.site.example/helpcenter");
		    ct.startActivity(ita);	
			break;		
			
		case R.id.yjfk_layout:
			//意见反馈
			if(TyhcApplication.isLogin){
				Intent intentab = new Intent(ct, FeedBackActivity.class);
				ct.startActivity(intentab);
			}else{
				Intent intentab = new Intent(ct, LoginActivity.class);
				ct.startActivity(intentab);
			}
			break;
			
		// The user's own id is passed as gcsid, so the engineer detail page shows the current
		// user.
		case R.id.wdzl_layout:
			//我的资料
			if (!TyhcApplication.isLogin) {
				it.setClass(ct, LoginActivity.class);
			} else {
				it.setClass(ct, EngineerDetailActivity.class);
				it.putExtra("gcsid", TyhcApplication.userbean.getUserId()+"");
			}
			ct.startActivity(it);
			break;	
			
		// Both branches break after starting their activity, so control never falls through to
		// gywm_layout.
		case R.id.xspm_layout:
			//销售排名
			if(!TyhcApplication.isLogin) {
				Intent intenta = new Intent(ct, LoginActivity.class);
				ct.startActivity(intenta);
				break;
			}else{
				Intent intentb = new Intent(ct, ShowSaleRaceListActivity.class);
				ct.startActivity(intentb);
				break;
			}	
			
		case R.id.gywm_layout:
			//关于我们
			Intent intenta = new Intent(ct, WebClientActivity.class);
			intenta.putExtra("url",	"http://www.site.example/abutsteam");
			intenta.putExtra("webTag", "关于我们");
			ct.startActivity(intenta);	
			break;			
			
		default:
			break;

		}
	}


	/**
	 * Gates on the user bean alone, not on isLogin, so a bean left over with isLogin false still
	 * passes. On failure it starts LoginActivity with the caller's intent; callers must not start
	 * that intent again.
	 */
	public int newIntent(Intent it) {
		if (TyhcApplication.userbean == null) {
			it.setClass(ct, LoginActivity.class);
			ct.startActivity(it);
			return 1;
		}
		return 0;
	}

	// 工程师申请状态
	int status = -1;

	/**
	 * Fetches the engineer application status into the status field, which is written only here
	 * and starts at -1. An empty body or empty data sets -1, while a JSONException leaves the
	 * previous value. Until this request returns, a cwgcs_layout click sees the earlier value.
	 */
	public void loadData1() {
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (!ValidateUtil.isEmpty(result)) {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(result);
						// data is read as text and parsed again, so it must hold JSON object text
						// whenever it is not empty.
						String data = jsonObj.getString("data"); 
						if (!ValidateUtil.isEmpty(data)) {
							JSONObject dataObj = new JSONObject(data);
							status = dataObj.getInt("status");
							
						}else {
							status=-1;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					status=-1;
				}
			}

			@Override
			public String getResult() {
				List<Pair> paras = new ArrayList<Pair>();
				// A logged-out user sends an empty uid.
				if (TyhcApplication.isLogin) {
					paras.add(new Pair("uid", TyhcApplication.userbean
							.getUserId() + ""));
				} else {
					paras.add(new Pair("uid",  ""));
				}
				return HttpEntity.doPostLocal(
						"index.php?r=snipe/repair/detail", paras);
			}
		});
	}

	/**
	 * The two requests are independent and their completion order is not fixed.
	 */
	public void refresh() {
		getData();
		loadData1();
	}

	/**
	 * 重新登录后刷新该页面
	 */
	class LoginBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context ct, Intent intent) {
			// The receiver's ct parameter shadows the page's field. The page is redrawn from the
			// global bean, then the chat login uses the phone and password extras carried by the
			// broadcast.
			String action = intent.getAction();
			if ("com.action.login".equals(action)) {
				initViewData();
				// 登录聊天（与 BeiyongmoActivity 的登录广播相同）
				JMessageController.Jlogin(ct, intent.getStringExtra("phone"), intent.getStringExtra("password"));
			}
		}
	}

	private class MyHandler extends Handler {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is expected to be the blurred Bitmap sent by showPhoto; no other sender
			// appears here.
			super.handleMessage(msg);
			Bitmap bitmap = (Bitmap) msg.obj;
			// The deprecated constructor takes no Resources, so the bitmap is not density-scaled.
			// CENTER_CROP then fills the zoom area, cropping the edges as needed.
			Drawable drawable = new BitmapDrawable(bitmap);
			zoomView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			zoomView.setImageDrawable(drawable);
		}
	}
}
