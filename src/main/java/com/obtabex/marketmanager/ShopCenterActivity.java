/*
 * Shows the signed-in user's shop center: avatar, identity label, nickname and ID read from the
 * application-wide user bean, plus three order counts fetched from the server when the screen is
 * built. Each tappable entry goes through onClick, which sends a user who is not logged in to
 * LoginActivity and otherwise opens the matching screen. The exchange entry instead queries the
 * server first and chooses between two screens by the response code. Both requests share one
 * progress dialog, shown before the call and dismissed when a result is parsed.
 */
package com.obtabex.marketmanager;

import com.obtabex.marketmanager.net.MyConfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.solrolix.widget.RoundedImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.address.AddressManagerActivity;
import com.obtabex.marketmanager.bean.UserBean;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.order.OrderListActivity;
import com.obtabex.marketmanager.order.PreDeliveryActivity;
import com.obtabex.marketmanager.order.PrePayActivity;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class ShopCenterActivity extends Activity implements View.OnClickListener {
	/**
	 * Shared image loader taken from the application in onCreate and used here only to load the
	 * avatar.
	 */
	private ImageLoader imageloader;
	/**
	 * Fields marked with ViewInject are bound to their layout views by ViewUtils.inject in
	 * onCreate, so they are null until that call has run.
	 */
	@ViewInject(R.id.raiv_avatar)
	RoundedImageView raiv_avatar;
	// 订单数量
	@ViewInject(R.id.tv_prepay_num)
	TextView tv_prepay_num;
	@ViewInject(R.id.tv_prereceive_num)
	TextView tv_prereceive_num;
	@ViewInject(R.id.tv_allorders_num)
	TextView tv_allorders_num;

	@ViewInject(R.id.parent_back_frame)
	FrameLayout parent_back_frame;
	// 点击条目跳转
	@ViewInject(R.id.lin_order_prepay)
	LinearLayout lin_order_prepay;
	@ViewInject(R.id.lin_order_prereceive)
	LinearLayout lin_order_prereceive;
	@ViewInject(R.id.lin_order_allorders)
	LinearLayout lin_order_allorders;
	@ViewInject(R.id.tv_address_manager)
	TextView tv_address_manager;
	// 查看返修理记录
	@ViewInject(R.id.tv_show_return)
	TextView tv_show_return;
	// 申请换货
	@ViewInject(R.id.tv_apply_change_goods)
	TextView tv_apply_change_goods;
	// 下级门店
	@ViewInject(R.id.tv_myshop)
	TextView tv_myshop;
	// 活跃数量
	@ViewInject(R.id.tv_activenum)
	TextView tv_activenum;
	// 存货数量
	@ViewInject(R.id.tv_storagenum)
	TextView tv_storagenum;
	// 配件销毁
	@ViewInject(R.id.tv_distoryMo)
	TextView tv_distoryMo;

	// 用户信息
	@ViewInject(R.id.tv_personal_shop_name)
	TextView tv_name;
	@ViewInject(R.id.tv_user_type)
	TextView tv_user_type;
	@ViewInject(R.id.tv_personal_shop_id)
	TextView tv_userid;
	// 加载进度条
	private SweetAlertDialog sweet;
	Drawable blurImages = null;
	private SearchChangeGoodsActivity.SearchApplyBean searchApplyBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The content view must be set before injection, because the annotated ids are looked up
		// in this layout.
		setContentView(R.layout.shopcenter_head_view);

		ViewUtils.inject(this);

		Constant.setStateBarColor(this, R.color.nav_color);
		imageloader = TyhcApplication.getImageLoader();
		// One progress dialog is reused by getData and getOrdersNum; each shows it only if it is
		// not already showing, so overlapping calls do not stack dialogs, and the first result to
		// be parsed dismisses it.
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		initView();
	}

	private void initView() {
		lin_order_allorders.setOnClickListener(this);
		lin_order_prepay.setOnClickListener(this);
		lin_order_prereceive.setOnClickListener(this);
		tv_address_manager.setOnClickListener(this);
		tv_apply_change_goods.setOnClickListener(this);
		tv_myshop.setOnClickListener(this);
		tv_show_return.setOnClickListener(this);
		tv_activenum.setOnClickListener(this);
		tv_storagenum.setOnClickListener(this);
		tv_distoryMo.setOnClickListener(this);

		parent_back_frame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Cached user data is rendered first, then the order counts are requested from the server.
		initData();

		getOrdersNum();

	}

	/**
	 * The header is filled only when logged in; otherwise these views keep their layout defaults.
	 */
	private void initData() {
		if (TyhcApplication.isLogin) {
			UserBean u = TyhcApplication.userbean;
			// The avatar value is a path relative to MyConfig.ImgUrl, and head_icon serves as both
			// the loading and the error image.
			if (!StringUtil.isNullOrEmpty(u.getUserAvatar())) {
				imageloader
						.get(MyConfig.ImgUrl + u.getUserAvatar(),
								ImageLoader.getImageListener(raiv_avatar,
										R.drawable.head_icon,
										R.drawable.head_icon));
			}
			// Two server type names are shown under different display labels; any other type is
			// shown exactly as received.
			if ("门店".equals(u.getUser_type())) {
				tv_user_type.setText("身份:" + "授权商");
			} else if ("子店".equals(u.getUser_type())) {
				tv_user_type.setText("身份:" + "门店");
			} else {
				tv_user_type.setText("身份:" + u.getUser_type());
			}
			String nick_name = u.getUserNickName();
			// A nickname that is null, empty, or the literal text "null" or "0" is replaced by the
			// not-set placeholder; for example "0" shows the placeholder, while "Tom" shows Tom.
			tv_name.setText("昵称："
					+ (("null".equals(nick_name) || "0".equals(nick_name) || TextUtils
							.isEmpty(nick_name)) ? "未设置" : nick_name));
			// The ID line is written only when the nickname is non-empty, so a user without a
			// nickname keeps the layout's default ID text.
			if (!StringUtil.isNullOrEmpty(u.getUserNickName())) {
				tv_userid.setText("ID：" + u.getUserId());
			}
		}

	}

	/**
	 * One Intent is reused: each case sets its target class, choosing LoginActivity when not
	 * logged in, and then starts it; an unknown id reaches default and starts nothing.
	 */
	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.lin_order_prepay:
			if (!TyhcApplication.isLogin) {
				it.setClass(getApplicationContext(), LoginActivity.class);
			} else {
				it.setClass(getApplicationContext(), PrePayActivity.class);
			}
			startActivity(it);
			break;
		case R.id.lin_order_prereceive:
			if (!TyhcApplication.isLogin) {
				it.setClass(getApplicationContext(), LoginActivity.class);
			} else {
				it.setClass(getApplicationContext(), PreDeliveryActivity.class);
			}
			startActivity(it);
			break;

		case R.id.lin_order_allorders:
			if (!TyhcApplication.isLogin) {
				it.setClass(getApplicationContext(), LoginActivity.class);
			} else {
				it.setClass(getApplicationContext(), OrderListActivity.class);
			}
			startActivity(it);
			break;

		case R.id.tv_address_manager:
			if (!TyhcApplication.isLogin) {
				it.setClass(getApplicationContext(), LoginActivity.class);
			} else {
				it.setClass(getApplicationContext(), AddressManagerActivity.class);
				// This extra tells the address screen it was opened from here; its value is the
				// same text as its key.
				it.putExtra("InfoCenterPage", "InfoCenterPage");
			}
			startActivity(it);
			break;
		case R.id.tv_show_return:
			if (!TyhcApplication.isLogin) {
				it.setClass(getApplicationContext(), LoginActivity.class);
			} else {
				it.setClass(getApplicationContext(), ShowRepairPercentActivity.class);
			}
			startActivity(it);
			break;
		// The only case that does not start a screen directly when logged in; getData picks the
		// screen from the server's answer.
		case R.id.tv_apply_change_goods:
			if (!TyhcApplication.isLogin) {
				it.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(it);
			} else {
				// 申请换货
				getData();
			}
			break;
		case R.id.tv_myshop:
			if (!TyhcApplication.isLogin) {
				it.setClass(getApplicationContext(), LoginActivity.class);
			} else {
				it.setClass(getApplicationContext(), MyChildShopActivity.class);

			}
			startActivity(it);
			break;
		case R.id.tv_activenum:
			if (!TyhcApplication.isLogin) {
				it.setClass(getApplicationContext(), LoginActivity.class);
			} else {
				it.setClass(getApplicationContext(), ActiveDataActivity.class);
			}
			startActivity(it);
			break;
		case R.id.tv_storagenum:
			if (!TyhcApplication.isLogin) {
				it.setClass(getApplicationContext(), LoginActivity.class);
			} else {
				it.setClass(getApplicationContext(), ProductStorageActivity.class);
			}
			startActivity(it);
			break;
		case R.id.tv_distoryMo:
			if (!TyhcApplication.isLogin) {
				it.setClass(getApplicationContext(), LoginActivity.class);
			} else {
				it.setClass(getApplicationContext(), DistoryMoActivity.class);
			}
			startActivity(it);
			break;
		default:
			break;
		}
	}

	/*
	 * 申请换货
	 */
	public void getData() {

		if (!sweet.isShowing()) {
			sweet.show();
		}

		// Making the entry unclickable blocks repeated taps while the request is pending; parse
		// restores it first thing, so every parsed result, empty or not, re-enables it.
		tv_apply_change_goods.setFocusable(false);
		tv_apply_change_goods.setClickable(false);

		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {

				tv_apply_change_goods.setFocusable(true);
				tv_apply_change_goods.setClickable(true);

				if (sweet.isShowing()) {
					sweet.dismiss();
				}

				// A null or empty result is treated as a network failure and only shows a toast.
				if (StringUtil.isNullOrEmpty(result)) {
					Toast.makeText(ShopCenterActivity.this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						// Code 200 parses data into searchApplyBean and opens
						// SearchChangeGoodsActivity, 202 opens ApplyChangeGoodsActivity without
						// reading data, and any other code shows the server's message.
						if (code == 200) { // 已经申请过换货

							Gson mGson = new Gson();
							String data = jsonObject.getString("data");
							searchApplyBean = mGson.fromJson(data, SearchChangeGoodsActivity.SearchApplyBean.class);

							Intent intent = new Intent(ShopCenterActivity.this, SearchChangeGoodsActivity.class);
							startActivity(intent);
						} else if (code == 202) { // 需要申请换货
							Intent intent = new Intent(ShopCenterActivity.this, ApplyChangeGoodsActivity.class);
							startActivity(intent);
						} else {
							String message = jsonObject.getString("message");
							Toast.makeText(ShopCenterActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<>();
				// The user bean is dereferenced here, which onClick allows only after its login
				// check; the id is sent as a string under the key uid.
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId() + ""));
				return HttpEntity.doPostLocal("index.php?r=nbarter/view", paras);
			}
		});

	}

	/**
	 * A null user bean opens the login screen without any request; the isLogin flag is not
	 * consulted here.
	 */
	public void getOrdersNum() {
		if (TyhcApplication.userbean == null) {

			Intent intent = new Intent(ShopCenterActivity.this, LoginActivity.class);
			startActivity(intent);
		} else {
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
						Toast.makeText(ShopCenterActivity.this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
							if (code == 200) { // 成功
								// The three counts are read as strings under dfk, dfh and qb and
								// go to the prepay, pre-receive and all-orders views in that
								// order.
								JSONObject data = jsonObject.getJSONObject("data");
								tv_prepay_num.setText(data.getString("dfk"));
								tv_prereceive_num.setText(data.getString("dfh"));
								tv_allorders_num.setText(data.getString("qb"));
							} else {
								Toast.makeText(ShopCenterActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public String getResult() {
					ArrayList<Pair> paras = new ArrayList<>();
					paras.add(new Pair("mid", TyhcApplication.userbean.getUserId() + ""));
					return HttpEntity.doPostLocal("index.php?r=orderlist/ordernum", paras);
				}
			});
		}
	}

	/**
	 * The counts are fetched only from onCreate, so returning to this screen does not refresh
	 * them.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

}
