/*
 * Shows the logged-in user's shopping cart, lets them check, edit, delete and pay for items, and
 * keeps the totals in step with the checked items. getData posts to the cart-list endpoint and
 * parses the "products" array with Gson into list, which the adapter renders. Checkbox and
 * quantity callbacks from the adapter, the select-all toggle, deletions and broadcasts all change
 * list, then call caculatePrice and notifyDataSetChanged. caculatePrice refreshes the totals and
 * button states. onCreate must create dialog before initAdapter, because the adapter receives it.
 * The receiver registered there is unregistered in onDestroy.
 */
package com.obtabex.marketmanager.order;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.PayGoods;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.order.adapter.PayGoodsAdapter;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh delegate, so a pull reloads the cart from page one.
 */
public class ShopCartActivity extends Parent implements
		BGARefreshLayout.BGARefreshLayoutDelegate {

	private String Tag = "购物车";
	@ViewInject(R.id.pullreflesh_shopcart)
	ListView pullreflesh_shopcart;
	@ViewInject(R.id.btn_shopcart_pay)
	Button btn_pay;
	@ViewInject(R.id.btn_shopcart_delete)
	Button btn_delete;
	@ViewInject(R.id.btn_goto_buy)
	Button btn_goto_buy;
	@ViewInject(R.id.tv_shopcart_empty)
	TextView tv_empty;
	@ViewInject(R.id.tv_shopcart_allselected)
	TextView tv_allselected;
	@ViewInject(R.id.tv_shopcart_allprice)
	TextView tv_allprice;
	@ViewInject(R.id.tv_shopcart_allfreight)
	TextView tv_allfreight;
	@ViewInject(R.id.lin_shopcart_init)
	LinearLayout lin_init;
	@ViewInject(R.id.lin_shopcart_empty)
	LinearLayout lin_shopcart_empty;
	@ViewInject(R.id.lin_shopcart_pay)
	LinearLayout lin_pay;
	@ViewInject(R.id.lin_shopcart_show)
	LinearLayout lin_show;
	// 额外的 购物车 数据，需要传递到 提交订单的页面
	private ArrayList<PayGoods> list = new ArrayList<PayGoods>();
	/**
	 * Built over list in initAdapter; every change to list here is followed by
	 * notifyDataSetChanged so the rows match.
	 */
	private PayGoodsAdapter adapter;
	private Dialog dialog;
	private BGARefreshLayout mRefreshLayout;
	private InnerBroadcast receiver;
	@ViewInject(R.id.iv_shopcart_empty)
	ImageView loading;
	/**
	 * Paging values sent with each list request; pageIndex is reset to 1 on pull-to-refresh.
	 */
	protected int pageIndex = 1;
	protected int pageSize = 20;
	/**
	 * Server-side total from the last list response, e.g. 45 > 20 * 1 makes load-more visible, 15
	 * hides it.
	 */
	protected int recordCount;

	/**
	 * Only checked items (isChecked() == 1) go to SubmitOrderActivity under "payorders"; with none
	 * checked a toast is shown and nothing starts.
	 */
	@OnClick(R.id.btn_shopcart_pay)
	void doPay(View v) {
		ArrayList<PayGoods> pgs = new ArrayList<PayGoods>();
		for (PayGoods pg : list) {
			if (pg.isChecked() == 1) {
				// 多选
				pgs.add(pg);
			}
		}

		// Because putExtra takes the ArrayList as a Serializable here, every PayGoods in it must
		// be serializable when the intent is delivered.
		if (pgs.size() == 0) {
			showToast("请至少选取一个商品!");
		} else {
			Intent it = new Intent(getApplicationContext(),
					SubmitOrderActivity.class);
			it.putExtra("payorders", pgs);
			startActivity(it);
		}

	}

	@OnClick(R.id.btn_goto_buy)
	void gotoBuy(View v) {
		// Leaves the cart and returns to the previous screen.
		finish();
	}

	/**
	 * 删除 选中的商品
	 * 
	 * @param v
	 */
	@OnClick(R.id.btn_shopcart_delete)
	void doDelete(View v) {
		delete2Service();
	}

	/**
	 * 全选
	 * 
	 * @param v
	 */
	@OnClick(R.id.tv_shopcart_allselected)
	void doSelected(View v) {
		setSelectedAll(v);
	}

	/**
	 * Reads the select-all state from the label's text colour: black means the next tap selects
	 * all and turns the label red; red means it clears all and turns it black. Any other colour
	 * leaves flag false, so every item is unchecked.
	 */
	protected void setSelectedAll(View v) {
		int tvcolor = ((TextView) v).getCurrentTextColor();
		boolean flag = false;
		if (tvcolor == getResources().getColor(R.color.black)) {
			// 要置选中状态
			tv_allselected.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_multiplechoice_rectangle_selected, 0, 0, 0);
			tv_allselected.setTextColor(getResources().getColor(
					R.color.watermalon_red));
			flag = true;
		} else if (tvcolor == getResources().getColor(R.color.watermalon_red)) {
			// 要清空选中状态
			tv_allselected.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_multiplechoice_rectangle_normal, 0, 0, 0);
			tv_allselected.setTextColor(getResources()
					.getColor(R.color.black));
			flag = false;
		}

		// Applies the chosen state to every item, then recomputes the totals and redraws the rows.
		for (PayGoods p : list) {
			p.setCheckSelect((flag ? 1 : 0));
		}
		caculatePrice();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sends the product ids of all checked items as one comma-joined string, e.g. ids 3 and 7
	 * become "3,7". The local list is changed only after the server reports success.
	 */
	private void delete2Service() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
		StringBuilder sb = new StringBuilder();
		for (PayGoods pg : list) {
			if (pg.isChecked() == 1) {
				sb.append(pg.getProductId()).append(",");
			}
		}
		// Drops the trailing comma left by the loop.
		sb.deleteCharAt(sb.length() - 1);

		final String batchs = sb.toString();
		// The listener supplies the request in getResult and handles the response text in parse.
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {

				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// An empty response is reported as either a server outage or a lost network,
				// depending on isNetConnected, and the empty layout is shown.
				if (StringUtil.isNullOrEmpty(result)) {
					// 网络中断
					if (TyhcApplication.getInstance().isNetConnected()) {
						showToast("服务器中断，请稍候");
					} else {
						showToast("网络中断，请稍等");
					}
					lin_init.setVisibility(View.GONE);
					lin_shopcart_empty.setVisibility(View.VISIBLE);
				} else {
					try {
						JSONObject json = new JSONObject(result);
						// A "state" of 1 means the server deleted the items.
						int state = json.getInt("state");
						if (state == 1) {

							// Removal goes through the iterator because removing from list inside
							// a for-each loop would throw ConcurrentModificationException.
							Iterator<PayGoods> it = list.iterator();

							while (it.hasNext()) {
								PayGoods pg = it.next();
								if (pg.isChecked() == 1) {
									it.remove();
								}
							}
							caculatePrice();
							adapter.notifyDataSetChanged();
						} else {
							// 删除失败
							String message = json.getString("message");
							showToast(message);
							lin_init.setVisibility(View.GONE);
							lin_shopcart_empty.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				if (TyhcApplication.isLogin) {
					// 已经登录
					paras.add(new Pair("userId", ""
							+ TyhcApplication.userbean.getUserId()));
				} else {
					// Without a login the userId parameter is sent with a null value.
					paras.add(new Pair("userId", null));
				}

				paras.add(new Pair("batchDeleteProducts", batchs));
				return HttpEntity.doPostLocal(
						"index.php?r=addshopcart/deleteshopcart", paras);
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shop_cart);
		AppManager.getAppManager().addActivity(this);
		// Views must be injected before anything below touches the annotated fields.
		ViewUtils.inject(this);

		setTag(Tag);
		setLabel(Tag);
		setTopRightBtnSatate(View.GONE, null);

		dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);

		initAdapter();

		// Listens for cart additions and deletions made on other screens while this activity
		// exists.
		receiver = new InnerBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.action.add.shopcart");
		filter.addAction("com.action.delete.shopcart");
		registerReceiver(receiver, filter);
	}

	@Override
	public void onResume() {
		// Reloads the cart every time the screen comes to the front, so changes made elsewhere
		// show up.
		super.onResume();
		getData();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Load-more starts hidden; getData shows it only when recordCount exceeds the pages already
	 * loaded.
	 */
	private void initRefreshLayout() {
		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_listview_refresh);
		mRefreshLayout.setDelegate(this);

		mRefreshLayout.setLoadMoreVisiable(false);

		// 设置下拉刷新和上拉加载更多的风格
		BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(
				this, false);

		mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
	}

	private void initAdapter() {
		initRefreshLayout();
		adapter = new PayGoodsAdapter(this, list, dialog);
		pullreflesh_shopcart.setAdapter(adapter);

		// State 1 marks the select-all label as selected and state 2 as normal. Both states
		// recompute the totals.
		adapter.setCheckCallback(new PayGoodsAdapter.CheckChangedCallback() {

			@Override
			public void setActCheck(int state) {
				switch (state) {
				case 1:
					// 多选
					tv_allselected.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_multiplechoice_rectangle_selected,
							0, 0, 0);
					tv_allselected.setTextColor(getResources().getColor(
							R.color.watermalon_red));
					caculatePrice();
					break;
				case 2:
					System.out.println("Constant.check_state_single");
					// 单选
					tv_allselected.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_multiplechoice_rectangle_normal, 0,
							0, 0);
					tv_allselected.setTextColor(getResources().getColor(
							R.color.black));
					caculatePrice();
					break;
				}
			}
		});

		// A quantity edit in a row changes the line total, so the sums are recomputed.
		adapter.setQuantityCallback(new PayGoodsAdapter.QuantityChangedCallback() {

			@Override
			public void setActQuantity() {
				caculatePrice();
			}
		});

		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the quantity fields
		// inside the rows.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		pullreflesh_shopcart.requestFocus();
		pullreflesh_shopcart
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					// When a row is selected, the list lets its children take focus first and
					// hands focus to that row's quantity field. Each row layout must contain
					// et_shopcart_quantity.
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// 当Listview获取到焦点
						pullreflesh_shopcart
								.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
						EditText et = (EditText) view
								.findViewById(R.id.et_shopcart_quantity);
						et.requestFocus();
					}

					// 当Listview放弃焦点

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// With nothing selected, the list takes focus before its children again.
						pullreflesh_shopcart
								.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
					}
				});

	}

	/**
	 * Adds price times quantity over checked items, plus each checked item's freight once, not
	 * times quantity. Example: price 12.50 x2 and 3 x1 give 28.00; freights "5" and empty give
	 * 5.00. BigDecimal avoids float error until the final rounding.
	 */
	protected void caculatePrice() {
		BigDecimal big = new BigDecimal(0);
		BigDecimal fbig = new BigDecimal(0);
		for (PayGoods p : list) {
			if (p.isChecked() == 1) {
				BigDecimal bd = new BigDecimal(p.getPrice());
				// 如果有货运费时（运费有可能为空）
				if (!StringUtil.isNullOrEmpty(p.getFreight())) {
					BigDecimal bf = new BigDecimal(p.getFreight());
					fbig = fbig.add(bf);
				}
				
				big = big.add(bd.multiply(new BigDecimal(p.getQuantity())));
			}

		}

		// Rounded half-up to two decimals before the conversion to float for display.
		float price = big.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		System.out.println("caculatePrice()  price = " + price);
		// A zero total, e.g. nothing checked, greys the sum and disables both pay and delete.
		if (price != 0) {
			tv_allprice.setTextColor(getResources().getColor(R.color.red));
			btn_pay.setEnabled(true);
			btn_delete.setEnabled(true);
		} else {
			tv_allprice.setTextColor(getResources().getColor(R.color.gray));
			btn_delete.setEnabled(false);
			btn_pay.setEnabled(false);
		}
		tv_allprice.setText("合计 ￥" + String.format("%.2f", price));

		price = fbig.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		tv_allfreight.setText("运费 ￥" + String.format("%.2f", price));
	}

	private void getData() {
		// 如果没有登录
		if (!TyhcApplication.isLogin) {
			lin_init.setVisibility(View.GONE);
			lin_shopcart_empty.setVisibility(View.VISIBLE);
		} else {
			if (!dialog.isShowing()) {
				dialog.show();
			}
			new HandleAsync().excute(new HandleAsync.Listener() {

				@Override
				public void parse(String result) {

					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					// Both refresh indicators are stopped whatever the outcome, so a pull never
					// stays spinning.
					mRefreshLayout.endRefreshing();
					mRefreshLayout.endLoadingMore();
					if (StringUtil.isNullOrEmpty(result)) {
						// 网络中断
						lin_init.setVisibility(View.GONE);
						lin_shopcart_empty.setVisibility(View.VISIBLE);
					} else {
						try {
							JSONObject json = new JSONObject(result);
							// The response type is recognised by the key appearing anywhere in the
							// raw text, before any field is read.
							if (result.contains("recordCount")) {
								recordCount = json.getInt("recordCount");

								// An empty cart stops here, and list keeps whatever it held
								// before.
								if (recordCount == 0) {
									lin_init.setVisibility(View.GONE);
									lin_shopcart_empty
											.setVisibility(View.VISIBLE);
									return;
								}

								if (recordCount > pageSize * pageIndex) {
									mRefreshLayout.setLoadMoreVisiable(true);
								} else {
									mRefreshLayout.setLoadMoreVisiable(false);
								}

								ArrayList<PayGoods> ls = new Gson().fromJson(
										json.getString("products"),
										new TypeToken<ArrayList<PayGoods>>() {
										}.getType());
								// A non-empty page replaces list entirely; an empty page leaves
								// list unchanged.
								if (ls.size() != 0) {
									list.clear();
									list.addAll(ls);

									// 更新购物车商品项数
									Constant.buyNum = list.size();

									adapter.notifyDataSetChanged();
									lin_init.setVisibility(View.GONE);
									lin_shopcart_empty.setVisibility(View.GONE);
									lin_show.setVisibility(View.VISIBLE);

									// The edit button only appears once the cart has items to
									// edit.
									setRightButton();

								}
							} else if (result.contains("error_code")) {
								// Error codes are turned into messages by Constant.getErrorByCode.
								showToast(Constant.getErrorByCode(
										getApplicationContext(),
										json.getString("error_code")));
								lin_init.setVisibility(View.GONE);
								lin_shopcart_empty.setVisibility(View.VISIBLE);

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				@Override
				public String getResult() {

					ArrayList<Pair> paras = new ArrayList<Pair>();
					if (TyhcApplication.isLogin) {
						// 已经登录
						paras.add(new Pair("userid", ""
								+ TyhcApplication.userbean.getUserId()));
					} else {
						paras.add(new Pair("userid", null));
					}
					paras.add(new Pair("pageIndex", pageIndex + ""));
					paras.add(new Pair("pageSize", pageSize + ""));

					return HttpEntity.doPostLocal(
							"index.php?r=addshopcart/shopcartlist", paras);
				}
			});
		}
	}

	/**
	 * The button's current label holds the mode. "全部编辑" switches the adapter to edit mode and
	 * swaps pay for delete; "完成" reverses both.
	 */
	protected void setRightButton() {
		setTopRightBtnSatate(View.VISIBLE, null);
		setRightLabel("全部编辑");
		setRightTxtColor(getResources().getColor(R.color.black));
		setTopRightImg(0, new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				String txt = ((Button) v).getText().toString();
				if (txt.equals("全部编辑")) {
					setRightLabel("完成");
					adapter.setAllEdit(true);
					btn_delete.setVisibility(View.VISIBLE);
					btn_pay.setVisibility(View.GONE);

				} else if (txt.equals("完成")) {
					setRightLabel("全部编辑");
					adapter.setAllEdit(false);
					btn_delete.setVisibility(View.GONE);
					btn_pay.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	/**
	 * The list is cleared and redrawn before the reload, so stale rows vanish while the request
	 * runs.
	 */
	@Override
	public void onBGARefreshLayoutBeginRefreshing(
			BGARefreshLayout refreshLayout) {

		pageIndex = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		getData();
	}

	/**
	 * Left empty, so load-more does nothing even when visible.
	 */
	@Override
	public void onBGARefreshLayoutBeginLoadingMore(
			BGARefreshLayout refreshLayout) {
	}

	class InnerBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A product already in the cart gets its quantity replaced with "buyNum". An unknown
			// product triggers a full reload. Missing extras default to 0.
			if ("com.action.add.shopcart".equals(intent.getAction())) {
				int productId = intent.getIntExtra("productId", 0);
				int quantity = intent.getIntExtra("buyNum", 0);
				boolean flag = false;
				for (PayGoods pg : list) {
					if (pg.getProductId() == productId) {
						flag = true;
						pg.setQuantity(quantity);// 更新 数量
						adapter.notifyDataSetChanged();
						break;
					}
				}
				if (!flag) {
					getData();
				}
			} else if ("com.action.delete.shopcart".equals(intent
					.getAction())) {
				// "productId" holds one id or several separated by semicolons, e.g. "4; 9" removes
				// ids 4 and 9. Pieces that are not numbers are skipped.
				String products = intent.getStringExtra("productId");
				if (products == null) {
					return;
				}
				String arr[] = null;
				if (products.contains(";")) {
					arr = products.split(";");
				} else {
					arr = new String[] { products };
				}
				for (String p : arr) {
					int id;
					try {
						id = Integer.parseInt(p.trim());
					} catch (NumberFormatException e) {
						continue;
					}
					for (PayGoods pg : list) {
						if (id == pg.getProductId()) {
							// Breaking right after the removal keeps the for-each loop from
							// continuing over the changed list. Only the first matching item is
							// removed.
							list.remove(pg);
							break;
						}
					}
				}

				// 更新购物车商品项数
				Constant.buyNum = list.size();

				// Once the last item is gone, the empty layout replaces the cart view.
				if (list.size() == 0) {
					lin_init.setVisibility(View.GONE);
					lin_shopcart_empty.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();

			}
		}
	}

}
