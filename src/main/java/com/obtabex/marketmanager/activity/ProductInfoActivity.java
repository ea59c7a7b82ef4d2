/*
 * Shows one product's details and a cart badge, reading the product id, title, type and price text
 * from the launching intent. getData posts the id, plus the user id when logged in, through
 * HandleAsync, and its parse callback fills the views from a Gson Product, loads the first image,
 * logs an analytics event and passes the cart quantity to setBuyNum. onResume fetches again once a
 * product has loaded. The buy, add-to-cart and cart actions open login when no user is present,
 * otherwise show a dialog chosen by user type. The exit paths set TyhcApplication's view_fresh to
 * true and data_fresh to false.
 */
package com.obtabex.marketmanager.activity;

import com.obtabex.marketmanager.net.MyConfig;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.Product;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.order.ShopCartActivity;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.Dialog_Utils;
import com.obtabex.marketmanager.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 产品详情
 * 
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProductInfoActivity extends Parent {

	/**
	 * Views bound by ViewUtils.inject in onCreate, which must run after setContentView so these
	 * ids exist.
	 */
	@ViewInject(R.id.iv_good_info)
	ImageView iv_good_info;
	@ViewInject(R.id.tv_info_title)
	TextView tv_info_title;
	@ViewInject(R.id.tv_info_price)
	TextView tv_info_price;
	@ViewInject(R.id.tv_info_des1)
	TextView tv_info1;
	@ViewInject(R.id.tv_info_des2)
	TextView tv_info2;
	@ViewInject(R.id.tv_bottom_brand_buycount)
	TextView tv_buycount;
	@ViewInject(R.id.tv_shopcart_count)
	TextView tv_shopcart_count;
	@ViewInject(R.id.tv_bottom_add_shoppingcart)
	TextView tv_bottom_add_shoppingcart;
	@ViewInject(R.id.tv_payGood)
	TextView tv_payGood;
	@ViewInject(R.id.frame_shopcart)
	FrameLayout frame_shopcart;

	protected int deviceHeight;

	private ImageLoader imageloader;
	private LayoutInflater inflater;
	private ImageView[] imageViews;
	private SweetAlertDialog sweet;
	private int productId;
	private String label;
	/**
	 * Cart quantity last reported by the server, set from the detail response or from the Qty of
	 * an add-to-cart reply.
	 */
	private int buyNum;
	/**
	 * Stays null until the first detail response parses, and onResume uses that to decide whether
	 * to fetch again.
	 */
	private Product p;

	private Handler mHandler = new Handler();
	/**
	 * Replaced in onCreate by the "type" extra, which is null when the intent has none, and then
	 * sent with the add-to-cart request.
	 */
	private String type = "";

	/**
	 * Analytics attributes under the keys pro_id and pro_name, refilled on each successful load.
	 */
	private HashMap<String, String> productMap = new HashMap<String, String>();

	private String afterprice;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The same pair of flag values is set before every exit from this screen, here and in the
		// error paths of getData.
		TyhcApplication.view_fresh = true;
		TyhcApplication.data_fresh = false;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_product_info);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		setTag("贴膜详情");

		afterprice = getIntent().getStringExtra("afterprice");
		setTag("ProductInfoActivity");
		setTopRightBtnSatate(View.GONE, null);
		// The cart frame is shown and its click goes to go2Shoppingcart.
		setShopCartParams(View.VISIBLE, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				go2Shoppingcart();
			}
		});

		// One progress dialog is shared by the detail request and the add-to-cart request.
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		label = getIntent().getStringExtra("title");
		// Defaults to 0 when the extra is missing, and 0 is then sent as the product id.
		productId = getIntent().getIntExtra("productId", 0);
		type = getIntent().getStringExtra("type");

		setTitle(label);
		setLabel(label);
		inflater = LayoutInflater.from(this);
		imageloader = TyhcApplication.getImageLoader();
		// When offline no request is made, p stays null, and onResume will not fetch either, so
		// the views keep their layout defaults.
		if (TyhcApplication.getInstance().isNetConnected()) {
			getData();
		}
	}

	private void getData() {

		// The guard keeps a refetch from onResume from showing the dialog a second time.
		if (!sweet.isShowing()) {
			sweet.show();
		}

		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public String getResult() {

				ArrayList<Pair> paras = new ArrayList<Pair>();
				if (TyhcApplication.isLogin) {
					paras.add(new Pair("userId", TyhcApplication.userbean.getUserId() + ""));
				}
				paras.add(new Pair("productId", productId + ""));

				// getResult builds the form pairs and returns the raw response text, which parse
				// then handles.
				String result = HttpEntity.doPostLocal(
						"index.php?r=productdetail/index", paras);
				return result;
			}

			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				// A null or empty reply shows a toast, choosing the network message when the
				// device is offline, then closes the screen.
				if (StringUtil.isNullOrEmpty(result)) {
					String msg = "服务器无响应";
					if (!TyhcApplication.getInstance().isNetConnected()) {
						msg = "网络有问题";
					}
					// A duration of 0 equals Toast.LENGTH_SHORT.
					Toast.makeText(ProductInfoActivity.this, msg, 0).show();
					TyhcApplication.view_fresh = true;
					TyhcApplication.data_fresh = false;
					finish();
				} else {
					try {
						// The reply kind is picked by substring: text containing "productId" is
						// read as a product, otherwise text containing "error_code" is read as an
						// error, and text with neither only dismisses the dialog.
						if (result.contains("productId")) {
							Gson gson = new Gson();
							p = gson.fromJson(result, Product.class);
							List<String> imgurls = p.getImgurls();

							// Only the first URL is shown, prefixed with MyConfig.ImgUrl, with the
							// same placeholder while loading and on error; an empty list throws
							// here and the catch below takes it.
							imageloader.get(
									MyConfig.ImgUrl + imgurls.get(0),
									ImageLoader.getImageListener(iv_good_info, R.drawable.product_loading, R.drawable.product_loading));

							productMap.put("pro_id", productId + "");
							productMap.put("pro_name", p.getTitle() + "");

							MobclickAgent.onEvent(ProductInfoActivity.this,
									"product_id", productMap);
							
							tv_info_title.setText(p.getTitle() + "");
							tv_info_price.setText(p.getPrice() + "");
							tv_info1.setText(p.getIMA_Memo());
							tv_info2.setText(p.getIMA_BOM());
							// 购物车中现有数量
							buyNum = p.getQuantity();
							setBuyNum(p.getQuantity());
						} else if (result.contains("error_code")) {
							JSONObject json = new JSONObject(result);
							String code = json.getString("error_code");
							if (!StringUtil.isNullOrEmpty(code)) {
								showToast(Constant.getErrorByCode(
										getApplicationContext(), code));
							}
							TyhcApplication.view_fresh = true;
							TyhcApplication.data_fresh = false;
							finish();

						}
					} catch (Exception e) {
						// Any parse failure is only printed, and the screen stays open with
						// whatever was already set.
						e.printStackTrace();
					}
				}
			}

		});
	}

	/**
	 * 加入购物车
	 * 
	 * @param v
	 */
	@OnClick(R.id.tv_bottom_add_shoppingcart)
	void add2Shopcart(View v) {
		// No user object means login first; otherwise no order is placed and a dialog explains
		// why.
		if (TyhcApplication.userbean == null) {
			Intent intent = new Intent(ProductInfoActivity.this,
					LoginActivity.class);
			startActivity(intent);
		} else {

			final String user_type = TyhcApplication.userbean.getUser_type();
			if (TyhcApplication.userbean != null) {

				// User types are matched by exact string, and either branch only shows a dialog.
				if ("门店".equals(user_type) || "商家".equals(user_type)) {
					Dialog_Utils
							.pumpDialog(
									ProductInfoActivity.this,
									"温馨提示",
									"抱歉，会员版无法为您提供在线下单服务，请您前往商家版购买。",
									"我知道了");
				} else {
					Dialog_Utils
							.pumpDialog(
									ProductInfoActivity.this,
									"温馨提示",
									"抱歉，无法为您提供在线下单服务，请您前往附近实体授权零售店购买。",
									"我知道了");
				}
			}
		}

	}

	/**
	 * 直接购买
	 * 
	 * @param v
	 */
	@OnClick(R.id.tv_payGood)
	void payOncline(View v) {
		if (TyhcApplication.userbean == null) {
			Intent intent = new Intent(ProductInfoActivity.this,
					LoginActivity.class);
			startActivity(intent);
		} else {
			// Same routing as add2Shopcart: login when no user, else a dialog picked by user type.
			final String user_type = TyhcApplication.userbean.getUser_type();
			if ("门店".equals(user_type) || "商家".equals(user_type)) {
				Dialog_Utils
						.pumpDialog(ProductInfoActivity.this, "温馨提示",
								"抱歉，会员版无法为您提供在线下单服务，请您前往商家版购买。",
								"我知道了");
			} else {
				Dialog_Utils.pumpDialog(ProductInfoActivity.this, "温馨提示",
						"抱歉，无法为您提供在线下单服务，请您前往附近实体授权零售店购买。", "我知道了");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs right after onCreate while the first request is still pending and p
		// is null, so this check keeps that first visit from sending a second request; later
		// returns, such as from login, refresh the count.
		if (p != null) {
			getData();
		}
	}

	/**
	 * Both badges show the same text: 0 hides them, 5 shows "5", and 99 or 120 shows "99+".
	 */
	public void setBuyNum(int num) {
		if (num == 0) {
			tv_buycount.setVisibility(View.GONE);
			tv_shopcart_count.setVisibility(View.GONE);
		} else {
			tv_buycount.setVisibility(View.VISIBLE);
			tv_shopcart_count.setVisibility(View.VISIBLE);
			if (num >= 99) {
				tv_buycount.setText("99+");
				tv_shopcart_count.setText("99+");
			} else {
				tv_buycount.setText(num + "");
				tv_shopcart_count.setText(num + "");
			}
		}
	}

	protected void setShopCartParams(int visibility, View.OnClickListener cliclk) {

		frame_shopcart.setVisibility(visibility);
		// A null listener leaves any listener already on the frame in place.
		if (cliclk != null) {
			frame_shopcart.setOnClickListener(cliclk);
		}
	}

	void go2Shoppingcart() {
		// Checks the isLogin flag, while the buttons above check for a user object instead.
		if (!TyhcApplication.isLogin) {
			Intent it = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(it);
		} else {

			final String user_type = TyhcApplication.userbean.getUser_type();

			if (TyhcApplication.userbean != null) {

				if ("门店".equals(user_type) || "商家".equals(user_type)) {
					Dialog_Utils
							.pumpDialog(
									this,
									"温馨提示",
									"抱歉，会员版无法为您提供在线下单服务，请您前往商家版购买。",
									"我知道了");
				} else {
					Dialog_Utils
							.pumpDialog(
									this,
									"温馨提示",
									"抱歉，无法为您提供在线下单服务，请您前往附近实体授权零售店购买。",
									"我知道了");
				}
			} else {
				TyhcApplication.view_fresh = true;
				TyhcApplication.data_fresh = false;
				Intent it = new Intent(getApplicationContext(),
						ShopCartActivity.class);
				it.putExtra("productId", productId);
				startActivity(it);
				finish();
			}
		}
	}

	/**
	 * 添加购物车
	 */
	private void add2ShoppingCart() {

		if (TyhcApplication.userbean == null) {
			Intent intent = new Intent(ProductInfoActivity.this,
					LoginActivity.class);
			startActivity(intent);
		} else {
			sweet.show();
			new HandleAsync().excute(new HandleAsync.Listener() {
				@Override
				public String getResult() {
					ArrayList<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("productId", "" + productId));
					// Quantity is sent as a null value, and type is the intent extra read in
					// onCreate.
					paras.add(new Pair("quantity", null));
					paras.add(new Pair("type", type));
					paras.add(new Pair("userId", TyhcApplication.userbean.getUserId() + ""));
					String result = HttpEntity.doPostLocal(
							"index.php?r=addshopcart/index", paras);
					return result;
				}

				@Override
				public void parse(String result) {
					Log.i("加入购物车", result);
					sweet.dismiss();
					// There is no return after the toast, so parsing still runs; JSONObject throws
					// on null text, and the catch prints it.
					if (StringUtil.isNullOrEmpty(result)) {
						String msg = "服务器无响应，请稍候";
						if (!TyhcApplication.getInstance().isNetConnected()) {
							msg = "网络中断，请稍后重试";
						}
						showToast(msg);
					}
					try {
						JSONObject json = new JSONObject(result);
						int state = json.getInt("state");
						String message = json.getString("message");
						// State 1 means success: the message is shown and Qty becomes the new
						// badge count; any other state only shows the message.
						if (state == 1) {
							showToast(message);
							buyNum = json.getInt("Qty");
							setBuyNum(buyNum);
						} else {
							showToast(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
		}

	}

}
