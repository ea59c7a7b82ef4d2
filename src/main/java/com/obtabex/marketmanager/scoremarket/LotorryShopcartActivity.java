/*
 * Shows the current user's gift cart, prices it and submits it as a lottery entry. getGiftList
 * posts the user id to the pshopcart endpoint and fills the shared lotorrycartbeans list. It also
 * fills all_integral, the balance the server reports. caculatePrice sums the cart into price, both
 * after each load and whenever the adapter reports a quantity change. The submit button compares
 * price with all_integral: it either offers a recharge dialog or calls submitDrawList, which
 * reloads the cart on success. Pull-down refresh calls getGiftList again.
 */
package com.obtabex.marketmanager.scoremarket;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGANormalRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.scoremarket.adapter.LotorryCartAdapter;
import com.obtabex.marketmanager.scoremarket.bean.LotorryCartbean;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.Custom_dialog;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * <p>
 * Title: LotorryShopcartActivity.java
 * <p>
 * Description: 礼品购物车界面
 */
public class LotorryShopcartActivity extends Parent implements
		BGARefreshLayout.BGARefreshLayoutDelegate {

	public BGARefreshLayout mRefreshLayout;
	private LinearLayout gift_cart_linear;
	private FrameLayout lotorry_shopcart_list;
	private RelativeLayout lotorry_shopcart_empty;
	public Button btn_go_lucky;
	
	private Button lotorry_shopcart_submit;		//确认提交按钮
	public TextView lotorry_shopcart_allmoney; //小计
	private TextView lotorry_available_eggs; //可用阻击蛋
	/**
	 * The adapter holds this same list instance, so it is cleared and refilled in place rather
	 * than replaced; otherwise the adapter would keep showing stale rows.
	 */
	private ArrayList<LotorryCartbean> lotorrycartbeans = new ArrayList<LotorryCartbean>();
	private ListView lotorry_list;
	private LotorryCartAdapter lotorryCartAdapter;
	private SweetAlertDialog sweet;
	public String all_price; // 购物车内礼品的总价值
	/**
	 * Cart total set only by caculatePrice; null until it first runs, which keeps the submit
	 * button inert.
	 */
	private BigDecimal price;
	public String integral;
	/**
	 * Balance parsed from the server's integral field; null until a load returns code 200, so
	 * submit does nothing before that.
	 */
	private BigDecimal all_integral;
	private String lotorrypage;
	private ArrayList<Activity> activityList;

	public Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lotorry_shopcart);
		
		setTag("礼品购物车");
		setLabel("礼品购物车");
		lotorrypage = getIntent().getStringExtra("Lotorreypage");
		// The activity joins the application's shared activity list only when the extra is present
		// and differs from "Lotorreypage". pumDialog1's second button later finishes every
		// activity in that list.
		if (lotorrypage != null && !"Lotorreypage".equals(lotorrypage)) {
			// 将该Activity添加到容器中
			TyhcApplication.getInstance().getActivity().add(this);
		}
		initView();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		 // 下拉刷新容器
		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.gift_rl_refresh_view);
		
		lotorry_shopcart_empty = (RelativeLayout) findViewById(R.id.lotorry_shopcart_empty);
		btn_go_lucky = (Button) findViewById(R.id.btn_go_lucky);
		gift_cart_linear = (LinearLayout) findViewById(R.id.gift_cart_linear);
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		lotorry_shopcart_list = (FrameLayout) findViewById(R.id.lotorry_shopcart_list);

		lotorry_available_eggs = (TextView) findViewById(R.id.lotorry_available_eggs);
		// Cached user balance shown right away; it is overwritten with the server's figure once a
		// load returns code 200.
		lotorry_available_eggs.setText("可用阻击蛋：" + TyhcApplication.userbean.getIntegral());
		
		lotorry_list = (ListView) findViewById(R.id.lotorry_list);
		lotorryCartAdapter = new LotorryCartAdapter(this, lotorrycartbeans);
		lotorry_list.setAdapter(lotorryCartAdapter);
		// The adapter invokes this callback when a row's quantity changes, so the subtotal and the
		// price used by the submit check stay current.
		lotorryCartAdapter.setQuntity(new LotorryCartAdapter.QuantityChangedCallback() {

			@Override
			public void setActQuantity() {

				caculatePrice();
			}
		});

		// 确认提交按钮
		lotorry_shopcart_submit = (Button) findViewById(R.id.lotorry_shopcart_submit);

		lotorry_shopcart_allmoney = (TextView) findViewById(R.id.lotorry_shopcart_allmoney);

		lotorry_shopcart_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission needs both a computed total and a loaded balance.
				if (price == null || all_integral == null) {
					return;
				}
				// Disabled to block repeat taps while a request runs; it is re-enabled in the
				// insufficient branch below or in submitDrawList's parse.
				lotorry_shopcart_submit.setClickable(false);
				// For example, a price of 300 against a balance of 250 gives compareTo > 0 and
				// opens the recharge prompt. A price of 250 against 250 submits.
				if (price.compareTo(all_integral) > 0) {
					lotorry_shopcart_submit.setClickable(true);
					pumDialog2();
				} else {
					submitDrawList();
				}
			}
		});
		
		// 去抽奖按钮：关闭购物车
		btn_go_lucky.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initRefreshLayout();
		
		getGiftList();
	}
	
	private void initRefreshLayout() {
		
		mRefreshLayout.setDelegate(this);
		// Only pull-down refresh is used; the load-more delegate callback below is empty.
		mRefreshLayout.setLoadMoreVisiable(false);
		BGANormalRefreshViewHolder bgaNormalRefreshViewHolder = new BGANormalRefreshViewHolder(this, false);
		bgaNormalRefreshViewHolder.setRefreshingText("加载中");
		bgaNormalRefreshViewHolder.setReleaseRefreshText("释放刷新");
		bgaNormalRefreshViewHolder.setPullDownRefreshText("下拉刷新");
		mRefreshLayout.setRefreshViewHolder(bgaNormalRefreshViewHolder);
	}

	/**
	 * @Title: pumDialog1(提交抽奖成功)
	 * @return void 返回类型
	 */
	public void pumDialog1() {
		// Kept in a field so the listeners can dismiss it. Back-cancelling closes this screen, the
		// confirm button opens the lottery record list, and the other button closes screens as
		// decided below.
		dialog = Custom_dialog.pumpDialog(this, "温馨提示", "提交抽奖成功", "继续拼人品", "查看抽奖记录");
		Custom_dialog.setOnCancleListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						finish();
					}
				});

		Custom_dialog.setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(LotorryShopcartActivity.this,
						LotterySuccessListActivity.class);
				startActivity(intent);
				LotorryShopcartActivity.this.finish();
			}

		});

		Custom_dialog.setCancleListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				// When the extra differs from "Lotorreypage" (null included), every registered
				// activity is finished; otherwise only this one is.
				if (!"Lotorreypage".equals(lotorrypage)) {
					activityList = TyhcApplication.getInstance().getActivity();
					for (int i = 0; i < activityList.size(); i++) {
						activityList.get(i).finish();
					}
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * @Title: pumDialog2(阻击蛋不足，提示前往充值)
	 * @return void 返回类型
	 */
	public void pumDialog2() {
		// A local final copy is used here instead of the field, so this prompt does not replace
		// the dialog reference that pumDialog1 uses.
		final Dialog dialog = Custom_dialog.pumpDialog(this, "温馨提示", "是否前往充值", "否",
				"前往充值");
		Custom_dialog.setOnCancleListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});

		Custom_dialog.setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LotorryShopcartActivity.this,
						RechargeGradeActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}

		});

		Custom_dialog.setCancleListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// 购物车数据
	private void getGiftList() {
		// Both requests share one progress dialog, so it is shown only if it is not already up.
		if (sweet != null && !sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				
				paras.add(new Pair("uid",
						TyhcApplication.userbean.getUserId() + ""));
				return HttpEntity.doPostLocal("index.php?r=pshopcart", paras);
			}

			@Override
			public void parse(String result) {
				
				// The spinner and the refresh animation are stopped before any result check, so
				// they end even on failure.
				if (sweet.isShowing())
					sweet.dismiss();
				mRefreshLayout.endRefreshing();
				
				if (StringUtil.isNullOrEmpty(result)) {
					

					showToast("网络异常");
				} else {
					try {
						
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");

						// Code 201 shows the empty-cart view, 200 shows the data, and any other
						// code shows an error toast and the empty view.
						if (code == 201) {// 购物车为空

							gift_cart_linear.setVisibility(View.GONE);
							lotorry_shopcart_empty.setVisibility(View.VISIBLE);
							
						} else if (code == 200) {// 成功返回

							JSONObject json1 = new JSONObject(json
									.getString("data"));
							integral = json1.getString("integral");
							// A non-numeric integral makes BigDecimal throw, and the catch below
							// swallows it; the views then keep their previous state.
							all_integral = new BigDecimal(integral);
							lotorry_available_eggs.setText("可用阻击蛋："+integral);
							ArrayList<LotorryCartbean> ls = new Gson()
									.fromJson(
											json1.getString("ps"),
											new TypeToken<ArrayList<LotorryCartbean>>() {
											}.getType());
							lotorrycartbeans.clear();
							lotorrycartbeans.addAll(ls);
							lotorryCartAdapter.notifyDataSetChanged();
							// Recomputed after replacing the rows, so price matches the new cart
							// before the next submit.
							caculatePrice();
						
							gift_cart_linear.setVisibility(View.VISIBLE);
							lotorry_shopcart_empty.setVisibility(View.GONE);
							
						} else {
							
							showToast("网络异常");
							
							gift_cart_linear.setVisibility(View.GONE);
							lotorry_shopcart_empty.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * @Title: submitDrawList(提交产品的数据)
	 * @return void 返回类型
	 */
	protected void submitDrawList() {
		if (sweet != null && !sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId()
						+ ""));
				return HttpEntity.doPostLocal("index.php?r=plottery/goshop",
						paras);
			}

			@Override
			public void parse(String result) {
				
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				// Re-enabled on every response path, including empty and failed ones, so the user
				// can retry.
				lotorry_shopcart_submit.setClickable(true);

				if (StringUtil.isNullOrEmpty(result)) {
					
					showToast("网络异常");

				} else {
					try {
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");

						// On success the dialog is shown and the cart is reloaded; after a
						// server-side checkout the reload likely returns code 201 and shows the
						// empty view.
						if (code == 200) {// 提交成功

							pumDialog1();
							getGiftList();

						} else if (code == 203) {
							
						} else {
							
							showToast("网络异常");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * @Title: caculatePrice(计算价钱)
	 * @return void 返回类型
	 */
	protected void caculatePrice() {
		// The total is the sum of req times num over all rows. For example, rows (req 50, num 2)
		// and (req 30, num 1) give 100 + 30 = 130. An empty cart gives 0.
		price = new BigDecimal(0);
		BigDecimal bd = new BigDecimal(0);
		for (LotorryCartbean lotorry : lotorrycartbeans) {
			bd = new BigDecimal(lotorry.getReq());
			price = price.add(bd.multiply(new BigDecimal(lotorry.getNum())));
		}
		// "%.0f" prints the BigDecimal with no decimals and rounds half up, so 130.5 becomes
		// "131".
		all_price = String.format("%.0f", price);
		lotorry_shopcart_allmoney.setText("小计：" + all_price);
	}

	@Override
	public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		
	}

	/**
	 * A pull-down gesture reruns the full cart load, which ends the refresh animation in its parse
	 * step.
	 */
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		
		getGiftList();
	}
}
