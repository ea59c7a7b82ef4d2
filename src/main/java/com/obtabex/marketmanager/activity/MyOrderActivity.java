/*
 * Loads the user's orders on a background thread and shows them in four pager tabs (all, waiting
 * for payment, waiting for shipment, waiting for receipt). It can also pay one order through
 * Alipay. onCreate shows a blocking progress dialog and starts getOrders. The worker puts the JSON
 * array in orders and reports one result code to handler on the main thread. For code 1, handler
 * runs fillOrderMap, which writes the shared order map in the application object, and then
 * initPages, which builds the tab pages and loads their data from that map. pay is called from the
 * tab pages. Its result comes back through mHandler, and a success restarts this activity so that
 * the list is loaded again.
 */
package com.obtabex.marketmanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.adapter.MyPagerAdapter;
import com.obtabex.marketmanager.base.BasePage;
import com.obtabex.marketmanager.bean.OrderBean;
import com.obtabex.marketmanager.bean.UserInfo;
import com.obtabex.marketmanager.down_order.Good_Item_Info;
import com.obtabex.marketmanager.fragment.Show_AllArder_Fragment;
import com.obtabex.marketmanager.fragment.Show_WaitDeliverOrder_Fragment;
import com.obtabex.marketmanager.fragment.Show_WaitPay_Fragment;
import com.obtabex.marketmanager.fragment.Show_WaitReceiveOrder_Fragment;
import com.obtabex.marketmanager.order.PayResult;
import com.obtabex.marketmanager.utils.NetUtils;
import com.obtabex.marketmanager.view.CustomProgressDialog;
import com.obtabex.marketmanager.view.Custom_dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单（旧版）：全部 / 待付款 / 待发货 / 待收货 四个页签。
 * 订单列表读取后按 state_tag 分组放进 TyhcApplication 的 order_map（0 全部，1 待付款，2 待发货，3 待收货），
 * 各页签从那里取自己的列表。
 */
public class MyOrderActivity extends Activity {

	/**
	 * The what value mHandler checks for an Alipay result. Other messages sent to mHandler are
	 * ignored.
	 */
	private static final int SDK_PAY_FLAG = 1;

	@ViewInject(R.id.title_left)
	ImageView title_left;
	@ViewInject(R.id.my_order_radiogroup)
	RadioGroup my_order_radiogroup;
	@ViewInject(R.id.my_order_viewpager)
	ViewPager my_order_viewpager;

	private TyhcApplication mInstance;
	private UserInfo userInfo;
	private CustomProgressDialog pd;
	/**
	 * Written by the worker thread in getOrders and read by fillOrderMap on the main thread only
	 * after message 1. It stays null when loading failed.
	 */
	private JSONArray orders;
	private List<BasePage> pages = new ArrayList<BasePage>();
	/**
	 * Radio button ids in pager order. Index i matches page i in pages, so the two listeners in
	 * initPages can map in both directions.
	 */
	private int[] tabs = { R.id.my_order_all, R.id.my_order_wait_pay, R.id.my_order_wait_deliver, R.id.my_order_wait_receive };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_order);
		ViewUtils.inject(this);
		AppManager.getAppManager().addActivity(this);
		mInstance = (TyhcApplication) getApplication();
		userInfo = mInstance.getUser_2();
		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pd = CustomProgressDialog.createDialog(this);
		pd.setMessage("正在加载数据,请稍后...");
		pd.setCancelable(false);
		pd.show();
		getOrders();
	}

	/**
	 * Gets the single result of getOrders. 0 means no response (opens the network error screen and
	 * closes this one), 1 means success, 2 means the server refused (toast with its message), and
	 * 3 means the JSON could not be read.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed first, whatever the outcome, because it cannot be
			// cancelled by the user.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			switch (msg.what) {
			case 0:
				Intent intent = new Intent(MyOrderActivity.this, NoNetServerError.class);
				startActivity(intent);
				finish();
				break;
			case 1:
				fillOrderMap();
				initPages();
				break;
			case 2:
				Toast.makeText(MyOrderActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(MyOrderActivity.this, "JSON解析异常", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 读取订单列表
	 */
	private void getOrders() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// msg is sent in the finally block, so the handler always gets exactly one
				// message, even when parsing throws.
				Message msg = Message.obtain();
				JSONObject json = new JSONObject();
				try {
					json.put("phone", userInfo.getPhone());
					json.put("appkey", userInfo.getAppkey());
					json = NetUtils.HttpPostData(getResources().getString(R.string.get_orders_uri), json.toString());
					if (json != null) {
						if (json.getInt("code") == 200) {
							msg.what = 1;
							orders = json.getJSONArray("data");
						} else {
							msg.what = 2;
						}
						// The server text is read for both success and refusal. If the field is
						// missing, this throws and the result becomes 3, even after a 200 code.
						msg.obj = json.getString("message");
					} else {
						msg.what = 0;
					}
				} catch (JSONException e) {
					msg.what = 3;
					e.printStackTrace();
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void fillOrderMap() {
		Map<Integer, List<OrderBean>> order_map = mInstance.getOrder_map();
		// The shared map is cleared and all four lists are created again. Loading a second time
		// therefore replaces the old lists instead of adding to them, and each tab always finds a
		// list, even an empty one.
		order_map.clear();
		for (int i = 0; i <= 3; i++) {
			order_map.put(i, new ArrayList<OrderBean>());
		}
		for (int i = 0; i < orders.length(); i++) {
			// Each order is parsed in its own try block. An order with a missing or bad field is
			// skipped and the rest still load.
			try {
				JSONObject o = orders.getJSONObject(i);
				JSONObject good = o.getJSONObject("goodinfo");
				Good_Item_Info goodinfo = new Good_Item_Info();
				goodinfo.setId(good.getInt("id"));
				goodinfo.setGood_name(good.getString("goodsname"));
				goodinfo.setGood_price(good.getDouble("price"));
				goodinfo.setImage_uri(good.getString("image"));
				OrderBean order = new OrderBean();
				order.setId(o.getString("id"));
				order.setGoodinfo(goodinfo);
				order.setNum(o.getInt("num"));
				order.setState_tag(o.getInt("state_tag"));
				order.setCreate_time(o.getString("create_time"));
				order.setOrder_state(o.getString("order_state"));
				order.setShip_company(o.getString("ship_company"));
				order.setShipid(o.getString("shipid"));
				order.setTotalprice(o.getDouble("totalprice"));
				// Every parsed order goes into list 0, the "all" tab.
				order_map.get(0).add(order);
				// The order is added again under its state_tag only when that key exists, so tags
				// outside 0–3 show up only in the "all" list.
				if (order_map.containsKey(order.getState_tag())) {
					order_map.get(order.getState_tag()).add(order);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initPages() {
		// Pages are rebuilt from scratch each time, in the same order as tabs.
		pages.clear();
		pages.add(new Show_AllArder_Fragment(this));
		pages.add(new Show_WaitPay_Fragment(this));
		pages.add(new Show_WaitDeliverOrder_Fragment(this));
		pages.add(new Show_WaitReceiveOrder_Fragment(this));
		my_order_viewpager.setAdapter(new MyPagerAdapter(pages));
		my_order_viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// When the user swipes, the matching radio button is checked.
				my_order_radiogroup.check(tabs[position]);
			}
		});
		my_order_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < tabs.length; i++) {
					// Moves the pager only when it is not already on that page. This stops the
					// loop where onPageSelected checks a button and the button then sets the page
					// again.
					if (tabs[i] == checkedId && my_order_viewpager.getCurrentItem() != i) {
						my_order_viewpager.setCurrentItem(i);
					}
				}
			}
		});
		// initData runs last, after fillOrderMap has filled the map and the adapter is attached.
		for (BasePage page : pages) {
			page.initData();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SDK_PAY_FLAG) {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				// 只有 9000 算支付成功，成功后重新加载订单
				if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
					Toast.makeText(MyOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(MyOrderActivity.this, MyOrderActivity.class);
					startActivity(intent);
					// finish follows the restart, so only the new instance, which loads orders
					// again, is left.
					finish();
				} else {
					Toast.makeText(MyOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * 付款：一个订单，或待付款页合并后的订单（id 为服务器给的合并单号）
	 */
	public void pay(final OrderBean orderBean) {
		// Custom_dialog keeps its listeners statically, so the listeners below must be set right
		// after this dialog is created.
		final Dialog dialog = Custom_dialog.pumpDialog(this, "订单付款",
				orderBean.getGoodinfo().getGood_name() + "\n应付金额：￥" + orderBean.getTotalprice(), "取消", "支付宝付款");
		Custom_dialog.setCancleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Custom_dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Builds a plain key=value query. For example, id "A1", total 12.5 and name "Case"
				// give "out_trade_no=A1&total_amount=12.5&subject=Case".
				final String orderInfo = "out_trade_no=" + orderBean.getId() + "&total_amount=" + orderBean.getTotalprice()
						+ "&subject=" + orderBean.getGoodinfo().getGood_name();
				Log.i("MyOrderActivity", orderInfo);
				// 必须异步调用
				new Thread(new Runnable() {
					@Override
					public void run() {
						PayTask alipay = new PayTask(MyOrderActivity.this);
						// The second argument shows the Alipay loading UI. The call blocks until
						// the user finishes, and the result map is posted to mHandler.
						Map<String, String> result = alipay.payV2(orderInfo, true);
						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				}).start();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the progress dialog if the activity closes while loading.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		// Pairs with addActivity in onCreate and removes this activity from AppManager's list.
		AppManager.getAppManager().finishActivity(this);
	}
}
