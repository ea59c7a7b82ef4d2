/*
 * Holds app-wide preference keys, activity request and result codes, broadcast action strings, and
 * a few mutable static values shared across screens. It also holds static helpers for UI and
 * navigation. The helpers cover error-code lookup from paired string arrays, a custom toast,
 * status bar tinting, phone number masking, a contact dialog, and launching Baidu or AMap route
 * navigation. They also size a non-scrolling grid to its content and log in to JMessage.
 * setStateBarColor and loginJMessage cast the given Context to Activity, so they need an Activity.
 * loginJMessage reads the account and password stored under the PrefString keys defined here.
 */
package com.obtabex.marketmanager.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.content.ContextCompat;

import cn.jpush.im.android.api.JMessageClient;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.jpush.JMessageController;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.set.PersonalSettingActivity;
import com.obtabex.marketmanager.view.Custom_dialog;
import com.obtabex.marketmanager.view.NoScrollGridView;

public class Constant {
	/*******SharedPreferences******/
	public static final String PrefString_account="account";//账号
	/**
	 * Together with PrefString_account, this names a preference entry that loginJMessage reads to
	 * log in to JMessage again.
	 */
	public static final String PrefString_pass="pass";//密码
	public static final String PrefString_checkthumb="check_thumbnail";
	
	/*******Intent******/
	public static final String Is_Engineer="isEngineer";//判断是否工程师
	//购物车处理状态
	public static final int check_state_all=1;//全选处理状态
	public static final int check_state_single=2;//单一处理状态
	public static final String StringExtra_realname = "realname";//信息界面修改真实姓名
	public static final String StringExtra_nick = "nickname";     //信息界面修改昵称
	public static final String StringExtra_filter = "filter";     //首页筛选条件
	public static final int resultcode_nick = 101; 
	public static final int resultcode_realname = 105;
	/**
	 * -1 is the same value as Activity.RESULT_OK, so a screen that finishes with RESULT_OK returns
	 * a code equal to this one.
	 */
	public static final int resultcode_avatar = -1;
	/**
	 * Codes come in request/result pairs: one is passed to startActivityForResult and the other to
	 * setResult. The receiving screen tells outcomes apart by comparing against these values.
	 */
	public static final int request_filter = 112;
	public static final int result_filter = 113;
	public static final int request_add_address = 114;
	public static final int result_add_address = 115;
	public static final int request_manager_address = 116;
	public static final int result_manager_address = 117;
	public static final int REQUEST_CODE_PAYMENT = 118;//支付
	public static final int request_order = 119;//待付款
	public static final int result_order_delay = 120;//延时收货
	public static final int result_order_confirm_receive = 121;//确认收货
	public static final int result_order_return = 122;//退货申请
	public static final int result_order_other = 123;//其它原因
	public static final int request_shipping_add = 108;//赠品发货
	public static final int result_shipping_add = 109;
	public static final int request_shipping_update = 110;//赠品发货编辑
	public static final int result_shipping_update = 111;
	public static final int request_refresh_gift_code = 140;//刷新领取码列表
	public static final int result_refresh_gift_code = 141;//刷新领取码列表
	public static final int request_select_mo = 130;//选择MO
	public static final int result_select_mo = 131;//选择MO
	public static final int request_select_address= 200;//选择地址
	public static final int result_select_address = 201;//选择地址
	
	/*******Broadcast******/
	public static final String bc_action_jchat_register="com.action.jchat.register";
	/**
	 * Broadcast action strings: the sender and the receiver must use the same constant for the
	 * broadcast to be delivered to that receiver.
	 */
	public static final String bc_action_jchat_login="com.action.jchat.login";
	public static final String bc_action_scan_idcard="com.action.scan.idcard";
	public static final String bc_action_get_pic="com.action.get.picture";
	public static final String bc_action_submit_comment="com.action.submit.comment";
	public static final String bc_action_get_phonecontacts="com.action.get.phonecontacts";
	public static final String bc_action_login="com.action.login";
	public static final String bc_action_lotorry="com.action.lotorry";
	//微店
	public static final String bc_action_shopapply_change = "com.action.shopapply.change";//申请微店--刷新
	public static final String bc_action_location_province="com.action.location.province";//定位省份广播事件
	public static final String bc_action_add_address="com.action.add.address";//添加地址广播事件
	public static final String bc_action_delete_address="com.action.delete.address";//删除地址广播事件
	public static final String bc_action_select_address="com.action.select.address";//选择地址广播事件
	
	public static final String bc_action_add_shopcart="com.action.add.shopcart";//购物车加减广播事件
	public static final String bc_action_delete_shopcart="com.action.delete.shopcart";//购物车删除广播事件
	public static final String bc_action_has_notice="com.action.has.notice";//查看通知广播事件
	//好友
	public static final String bc_action_add_friend="com.action.add.friend";//添加好友广播事件
	public static final String bc_action_accept_friend="com.action.accept.friend";//接受好友广播事件

	/*******BUSSINESS******/
	public static final String Snipe="snipe";
	public static final String Secret_Snipe="snipe-secret";
	public static final String db_mult_thread_download = "download.db";
	/**
	 * deviceWidth, deviceHeight, area, province and city are mutable statics. They stay zero or
	 * null until other code assigns them.
	 */
	public static int deviceWidth;
	public static int deviceHeight;
	public static String area;
	public static String province;
	public static String city;
	
	//通用header
	public static String COMMOM_HEADER="dh-commom-header";
	public static String COMMOM_CLIENT_HEADER="dh-commom-client-header";
	
	/**
	 * buyNum and unReadCount are shared counters that start at zero and are changed directly by
	 * callers.
	 */
	public static int buyNum = 0;// 已经购买数量
	public static int unReadCount=0;
	/**
	 * 拿到错误码对应的错误信息
	 * 
	 * @param error_code
	 * @return
	 */
	public static String getErrorByCode(Context ct, String error_code) {

		// The code is looked up in R.array.error_code, and the entry at the same index in
		// R.array.error_array is returned, so both arrays must list codes and messages in the same
		// order. For example, if error_code[2] equals the input, error_array[2] is returned. Null
		// or empty input and unknown codes both give an empty string.
		if (!StringUtil.isNullOrEmpty(error_code)) {
			String[] code = ct.getResources().getStringArray(
					R.array.error_code);
			String[] array = ct.getResources().getStringArray(
					R.array.error_array);
			for (int i = 0; i < code.length; i++) {
				if (code[i].equals(error_code)) {
					return array[i];
				}
			}
		} else {
			return "";
		}
		return "";

	}
	
	/**
	 * 自定义Toast
	 * @param ctx
	 * @param title
	 * @param content
	 */
	public static void showMyToast(Context ctx,String title, String content) {
		LayoutInflater layoutInflater = LayoutInflater.from(ctx);
		// The layout is inflated without a parent and given to the Toast as its whole view. It
		// must contain the tv_title and tv_content TextViews.
		View layout = layoutInflater.inflate(R.layout.layout_custom_toast,
				null);
		TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
		tv_title.setText(title);
		tv_content.setText(content);

		final Toast toast = new Toast(ctx);
		toast.setView(layout);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
		toast.setDuration(5000);
		toast.show();
	}
	
	
	/**
	 * 透明状态栏
	 * @param context
	 * @param state_bar_color
	 */
	public static void setStateBarColor(Context context,int state_bar_color) {
		// On KitKat (API 19) and later, the window first gets a translucent status bar so the tint
		// drawn by SystemBarTintManager shows through. On older versions only the tint manager is
		// set up. state_bar_color is a color resource id resolved through getColor, not a color
		// value.
		boolean kitKatUpBoolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		
		if (kitKatUpBoolean) {
			setTranslucentStatus((Activity) context, true);
		}
		
		SystemBarTintManager tintManager = new SystemBarTintManager((Activity) context);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setTintColor(context.getResources().getColor(state_bar_color));
	}

	/**
	 * The FLAG_TRANSLUCENT_STATUS bit is set or cleared in the window's layout params. OR adds the
	 * bit, AND with its complement removes it, and setAttributes applies the change to the window.
	 */
	@TargetApi(19)
	private static void setTranslucentStatus(Context context, boolean on) {
		Window win = ((Activity) context).getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 隐藏手机号码信息
	 * @param phone
	 * @return
	 */
	public static String getHintPhone(String phone) {
		// The first three and last three characters are kept, with five asterisks between them,
		// whatever the real length: 12345678 becomes 123*****678. Input shorter than three
		// characters throws StringIndexOutOfBoundsException. For three to five characters the kept
		// ends overlap, for example 12345 becomes 123*****345.
		String pre = phone.substring(0, 3);
		int last_index=phone.length()-3;
		String last = phone.substring(last_index);
		return pre + "*****" + last;
	}
	
	/**
	 * 提示用户确认联系我们客服热线电话
	 */
	public static void pumpCallDialog(final Context context) {
		// The message shows the contact_phone string resource, and the confirm button dials that
		// same number.
		final Dialog dialog1 = Custom_dialog
				.pumpDialog(
						context,
						"联系我们",
						"客服热线： "
								+ context.getResources().getString(
										R.string.contact_phone)
								+ "\n官网地址：http://www.shop.example/",
						"取消", "拨打客服热线");
		// Cancel only dismisses the dialog.
		Custom_dialog.setCancleListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});
		// Confirm starts the call through callAction and does not dismiss the dialog itself.
		Custom_dialog.setConfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 系统拨号
				Intent intent = new Intent(callAction(context), Uri.parse("tel:"
						+ context.getResources().getString(R.string.contact_phone)));
				context.startActivity(intent);
			}
		});
	}
	
	/**
	 * ACTION_CALL dials at once and needs the CALL_PHONE permission; without it the dialer opens
	 * (ACTION_DIAL needs no permission).
	 */
	public static String callAction(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
				? Intent.ACTION_CALL : Intent.ACTION_DIAL;
	}

    // 判断地图客户端是否存在
    public static boolean isInstallPackage(String packageName) { 
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that exception becomes false. It uses the application instance, so callers pass no
        // Context.
        try {
            TyhcApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
	/**
	 * 打开百度地图导航客户端
	 * @param ct
	 * @param slat	起始点纬度
	 * @param slon	起始点经度
	 * @param dlat	终点纬度
	 * @param dlon	终点经度
	 * @param sname	起点名称
	 * @param dname	终点名称
	 */
	public static void openBaiduMap(Context ct,double slat, double slon,double dlat,double dlon, String sname, String dname) {
		// Intent.getIntent parses the intent: URI form, where the part after #Intent sets the
		// scheme to bdapp and the target package to com.baidu.BaiduMap. The start and end points
		// are given as latlng:lat,lon with a name, and the mode is driving. The activity starts
		// only when that package is installed; otherwise the method just logs. Any exception,
		// including a malformed URI, is caught and printed.
		try {
			// 启动路线搜索的activity
			Intent intent = Intent
					.getIntent("intent://map/direction?" + "origin=latlng:"
							+ slat + "," + slon + "|name:" + sname
							+ "&destination=latlng:" + dlat
							+ "," + dlon + "|name:" + dname 
							 + "&mode=driving" //自驾
							+ "&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			if(isInstallPackage("com.baidu.BaiduMap")){
				ct.startActivity(intent);
				Log.e("GasStation", "百度地图客户端已经安装");
			}else{
				Log.e("GasStation", "没有安装百度地图客户端");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开高德地图导航客户端
	 * 
	 * @param ct
	 * @param slat
	 *            起始点纬度
	 * @param slon
	 *            起始点经度
	 * @param dlat
	 *            终点纬度
	 * @param dlon
	 *            终点经度
	 * @param sname
	 *            起点名称
	 * @param dname
	 *            终点名称
	 */
	public static void openGaoDeMap(Context ct,double slat,double slon,double dlat,double dlon,String sname,String dname){
		try {
		// Unlike openBaiduMap, this method makes no install check. If com.autonavi.minimap is
		// absent, startActivity throws ActivityNotFoundException, which is caught and printed, so
		// nothing opens. Start and end coordinates and names go in as query parameters.
		Intent intent = new Intent();
		intent.setData(Uri
				.parse("androidamap://route?sourceApplication=com.obtabex.marketmanager"+
						"&slat=" + slat
						+ "&slon=" + slon
						+ "&sname=" + sname
						+ "&dlat=" + dlat
						+ "&dlon=" + dlon
						+ "&dname=" + dname
						+ "&dev=0&m=0&t=1&showType=1"));
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setPackage("com.autonavi.minimap");
		ct.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 计算gridview的高度
	 * @param column 列数
	 * @param gd
	 */
	public static void calGridViewWidthAndHeigh(int column,NoScrollGridView gd){
          // One height is summed per grid row, and the total plus 40 px is written into the grid's
          // layout params. With no adapter, the height is left unchanged.
          ListAdapter adapter = gd.getAdapter();
          if(adapter != null){
                    int totleheight = 0;
                    //获取gridview的list集合的大小
                    int len = adapter.getCount();
                    // Each row's height is taken from its last item only: at each full row, where
                    // i+1 is divisible by column, and at a final partial row. With column 3 and 7
                    // items, items 3, 6 and 7 are added, giving three rows. column must be
                    // positive, because zero makes the modulo throw ArithmeticException.
                    for(int i = 0;i < len;i++){
                              View list_item = adapter.getView(i, null, gd);
                              // A measure spec of 0 has UNSPECIFIED mode, so each item reports its
                              // natural size.
                              list_item.measure(0, 0);
                              //每行最后一项时累加该行高度
                              if((i+1)%column==0){
                            	  totleheight += list_item.getMeasuredHeight();
                              }
                            //最后一行未排满时也累加该行高度
                              if(i+1==len&&(i+1)%column!=0){
                              	  totleheight += list_item.getMeasuredHeight();
                              }
                    }
                  //再加上底部的间距 
                    int height=totleheight +40;
                    //重设gridview的高度
                    LayoutParams params = gd.getLayoutParams();
                    params.height = height;
                    gd.setLayoutParams(params);
          }
	
}
	
	
	/*
	 * 登录到存储聊天数据渠道
	 */
	public static void loginJMessage(final Context context){
		//登录极光账号
		if(JMessageClient.getMyInfo() == null){
			// No JMessage user is logged in. If the app also has no user, LoginActivity opens and
			// the current Activity finishes. Otherwise the method logs in to JMessage with the
			// account and password saved in preferences, and skips the attempt when either one is
			// empty.
			if(TyhcApplication.userbean == null){
				Intent intent = new Intent(context,LoginActivity.class);
				context.startActivity(intent);
				((Activity)context).finish();
			}else{
				String account = PreferenceUtils.getPrefString(context, Constant.PrefString_account, "");
				String pass = PreferenceUtils.getPrefString(context, Constant.PrefString_pass, "");
				
				if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pass)){
					JMessageController.Jlogin(context, account, pass);
				}
			}
		}else{
			// A JMessage user is already logged in. If the app user lacks a nickname or an avatar,
			// a prompt is shown. Confirm opens PersonalSettingActivity and finishes the current
			// screen, and cancel only closes the prompt.
			if(TextUtils.isEmpty(TyhcApplication.userbean.getUserNickName()) || TextUtils.isEmpty(TyhcApplication.userbean.getUserAvatar())){
				final Dialog dialog = Custom_dialog.pumpDialog(context, "温馨提示", "您还没有设置昵称或者头像，为了让更多的人认识您，请前往设置昵称或者头像", "取消", "确定");
				Custom_dialog.setConfirmListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(context,PersonalSettingActivity.class);
						context.startActivity(intent);
						((Activity)context).finish();
					}
				});
				Custom_dialog.setCancleListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		}
	}
}
