/*
 * Shows a paged list of repair orders for the logged-in user in one of three modes, chosen by the
 * "orderKind" intent extra. The mode decides which radio group is shown, which endpoint and
 * parameters are sent, how each row is drawn and whether tapping a row opens a detail screen. Both
 * radio groups write to the shared selectType filter, then clear the adapter, reset the
 * ListScrollListener and reload page 1. Each later page comes from the scroll listener's callback.
 * onResume also reloads from page 1, so returning from a detail screen refetches the list.
 */
package com.obtabex.marketmanager.repair.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.adapter.ListAdapter;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ApiRepairList;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.ListScrollListener;
import com.obtabex.marketmanager.utils.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairOrderListActivity extends Parent {
	private ListView listview;
	private RadioGroup radiogroup;
	private RadioGroup radioGroup2;
	private RadioButton btn1;
	private RadioButton btn2;
	private RadioButton btn3;
	private SweetAlertDialog sweetdialog;

	/**
	 * Read once in onCreate, with 0 when the extra is absent. After that it is only read: in click
	 * handling, in the row layout in getItemView, and in choosing between loadData and
	 * loadGainsData.
	 */
	private int orderKind = 0;// 0=用户 1＝工程师 2＝收益
	/**
	 * Sent as the "type" request parameter by both loaders. Both radio groups overwrite it, so in
	 * earnings mode it holds whatever the second group last set.
	 */
	private String selectType = "1"; // 1= 待处理 2＝待完成 3＝ 已完成
										// 空＝全部

	/*
	 * 
	 * 订单类型(0=用户 1＝工程师 2＝收益)
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_orderlist_layout);
		setLabel("订单");
		
		
		// Shared by both loaders: each load shows it before the request, and parse dismisses it
		// whatever the result.
		sweetdialog = new SweetAlertDialog(this, 5);
		orderKind = getIntent().getIntExtra("orderKind", 0);

		initView();
		setUpView();
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.repair_order_listview);
		radiogroup = (RadioGroup) findViewById(R.id.repair_order_list_radiogroup);
		radioGroup2 = (RadioGroup) findViewById(R.id.repair_order_list_radiogroupa);
		btn1 = (RadioButton) findViewById(R.id.repair_order_list_yxd_btn);
		btn2 = (RadioButton) findViewById(R.id.repair_order_list_wxz_btn);
		btn3 = (RadioButton) findViewById(R.id.repair_order_list_all_btn);

		// Only engineer mode relabels the first two buttons; the other modes keep the layout's
		// text.
		if (orderKind == 1) {
			btn1.setText("待处理");
			btn2.setText("待完成");
		}

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {

				// The tapped row's bean is taken from the adapter's list by position, and its id
				// is the only data passed to the detail screen.
				ApiRepairList bean = (ApiRepairList) orderadpter.list.get(position);

				Intent it = new Intent();
				if (orderKind == 0) {
					it.setClass(RepairOrderListActivity.this,
							UserOrderDetailActivity.class);
				} else if (orderKind == 1) {
					it.setClass(RepairOrderListActivity.this,
							EngineerOrderDetailActivity.class);
				} else {
					// Earnings mode has no detail screen, so a tap there does nothing.
					return;
				}
				it.putExtra("orderid", bean.getId());
				startActivity(it);
			}
		});

	}

	@Override
	public void onResume() {
		// Runs after onCreate, so orderadpter and listScrollListener already exist from setUpView.
		// Clearing rows and resetting the pager before loading page 1 keeps a fresh first page
		// from being appended to stale rows.
		super.onResume();
		if (orderKind == 2) {
			radioGroup2.setVisibility(View.VISIBLE);
			orderadpter.removeAll();
			orderadpter.notifyDataSetChanged();
			listScrollListener.reset();
			loadGainsData(1);
		} else {
			radiogroup.setVisibility(View.VISIBLE);
			listScrollListener.reset();
			orderadpter.removeAll();
			orderadpter.notifyDataSetChanged();
			loadData(1);
		}

	}

	private OrderListAdpter orderadpter;
	private ListScrollListener listScrollListener;

	private void setUpView() {
		// Maps the "Select" extra to the initial filter. For example, Select=1 gives selectType
		// "2" with btn2 checked, and Select=3 gives "" with btn3 checked. Any other value, 2
		// included, leaves the default "1" and checks nothing here. These setChecked calls run
		// before the group's listener is attached, so they start no load; the first load comes
		// from onResume.
		if (getIntent().getIntExtra("Select", 0) == 0) {
			selectType = "1";
			btn1.setChecked(true);
		}
		if (getIntent().getIntExtra("Select", 0) == 1) {
			selectType = "2";
			btn2.setChecked(true);
		}
		if (getIntent().getIntExtra("Select", 0) == 3) {
			selectType = "";
			btn3.setChecked(true);
		}
		radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Every case does the same four steps in the same way: set the filter,
						// reset paging, empty the adapter and refresh it, then request page 1.
						// Only the value given to selectType differs.
						switch (checkedId) {
						case R.id.repair_order_list_wxz_btn:
							selectType = "2";
							listScrollListener.reset();
							orderadpter.removeAll();
							orderadpter.notifyDataSetChanged();
							loadData(1);
							break;
						case R.id.repair_order_list_ywc_btn:
							selectType = "3";
							listScrollListener.reset();
							orderadpter.removeAll();
							orderadpter.notifyDataSetChanged();
							loadData(1);
							break;
						// 全部
						case R.id.repair_order_list_all_btn:
							selectType = "";
							listScrollListener.reset();
							orderadpter.removeAll();
							orderadpter.notifyDataSetChanged();
							loadData(1);
							break;
						case R.id.repair_order_list_yxd_btn:
							selectType = "1";
							listScrollListener.reset();
							orderadpter.removeAll();
							orderadpter.notifyDataSetChanged();
							loadData(1);
							break;
						}
					}
				});
		// The earnings-mode group follows the same pattern but reloads through loadGainsData. Its
		// filter values go into the same selectType field.
		radioGroup2
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.repair_order_list_jr_btn:
							selectType = "1";
							orderadpter.removeAll();
							listScrollListener.reset();
							orderadpter.notifyDataSetChanged();
							loadGainsData(1);

							break;
						case R.id.repair_order_list_by_btn:
							selectType = "2";
							orderadpter.removeAll();
							orderadpter.notifyDataSetChanged();
							listScrollListener.reset();
							loadGainsData(1);
							break;
						// 全部
						case R.id.repair_order_list_alla_btn:
							selectType = "";
							orderadpter.removeAll();
							orderadpter.notifyDataSetChanged();
							listScrollListener.reset();
							loadGainsData(1);
							break;
						}

					}
				});

		// Created after both radio listeners are registered. Those listeners and onResume
		// dereference the adapter and scroll listener without null checks, so this code must keep
		// running in onCreate, before any check change or resume.
		orderadpter = new OrderListAdpter();
		listview.setAdapter(orderadpter);

		// The callback sends each next-page request to the loader for the current mode, using the
		// page number supplied by ListScrollListener.
		listScrollListener = new ListScrollListener(listview,
				new ListScrollListener.OnLoadNextPage() {

					@Override
					public void loadNextPage(int page) {
						if (orderKind == 2) {
							loadGainsData(page);
						} else {
							loadData(page);
						}
					}

				}, 0);
	}

	/**
	 * Loads one page of user or engineer orders. getResult builds the POST parameters from the
	 * current orderKind, selectType and page. parse appends the decoded page to the adapter, so
	 * callers must empty the adapter before asking for page 1.
	 */
	public void loadData(final int page) {
		sweetdialog.show();
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				sweetdialog.dismiss();
				// An empty result only dismisses the dialog and leaves the list as it is.
				// Malformed JSON, or a missing "data" key, throws JSONException, which is printed
				// and ignored. A bad array in "data" raises a Gson exception instead, and no catch
				// here handles it.
				if (!ValidateUtil.isEmpty(result)) {
					try {
						JSONObject ob = new JSONObject(result);
						String data = ob.getString("data");
						List<ApiRepairList> list = new Gson().fromJson(data,
								new TypeToken<List<ApiRepairList>>() {
								}.getType());
						// The new page goes to the scroll listener before it is appended to the
						// adapter.
						listScrollListener.setList(list);
						if("".equals(selectType)){
							
						}
						orderadpter.addCollection(list);
						orderadpter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				List<Pair> paras = new ArrayList<Pair>();
				// Engineer mode identifies the user as "ruid" and calls repair_lists. Every other
				// mode sends "uid" to order/index. For example, user 42 on page 2 with filter "3"
				// sends uid=42, type=3, page=2, page_size=10.
				if (orderKind == 1) {
					paras.add(new Pair("ruid", TyhcApplication.userbean
							.getUserId() + ""));
				} else {
					paras.add(new Pair("uid", TyhcApplication.userbean
							.getUserId() + ""));
				}
				paras.add(new Pair("type", selectType));
				paras.add(new Pair("page", "" + page));
				// The page size is fixed at 10 here and in loadGainsData.
				paras.add(new Pair("page_size", "10"));
				if (orderKind == 1) {
					return HttpEntity.doPostLocal(
							"index.php?r=snipe/order/repair_lists", paras);
				} else {
					return HttpEntity.doPostLocal(
							"index.php?r=snipe/order/index", paras);

				}
			}
		});
	}

	/**
	 * Same flow as loadData, but for earnings mode: it always sends the user id as both "uid" and
	 * "ruid", and calls the repair_index endpoint.
	 */
	public void loadGainsData(final int page) {
		sweetdialog.show();
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				sweetdialog.dismiss();

				if (!ValidateUtil.isEmpty(result)) {
					try {
						JSONObject ob = new JSONObject(result);
						String data = ob.getString("data");
						List<ApiRepairList> list = new Gson().fromJson(data,
								new TypeToken<List<ApiRepairList>>() {
								}.getType());
						listScrollListener.setList(list);
						orderadpter.addCollection(list);
						orderadpter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public String getResult() {
				List<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId()
						+ ""));
				paras.add(new Pair("ruid", TyhcApplication.userbean.getUserId()
						+ ""));
				paras.add(new Pair("type", selectType));
				paras.add(new Pair("page", "" + page));
				paras.add(new Pair("page_size", "10"));
				return HttpEntity.doPostLocal(
						"index.php?r=snipe/order/repair_index", paras);
			}
		});
	}

	/**
	 * Draws one row per ApiRepairList. The items come from addCollection and are cleared by
	 * removeAll.
	 */
	class OrderListAdpter extends ListAdapter {
		@SuppressLint("ResourceAsColor")
		@Override
		public View getItemView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A new row inflates the item layout once and caches its child views in a ViewHolder
			// tag. Recycled rows read the cached views back instead of calling findViewById again.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.repair_orderlist_item, null);
				holder = new ViewHolder();
				holder.wxxm = (TextView) convertView
						.findViewById(R.id.repair_order_item_wxxm);
				holder.wxzt = (TextView) convertView
						.findViewById(R.id.repair_order_item_wxzt);
				holder.date = (TextView) convertView
						.findViewById(R.id.repair_order_item_date);
				holder.img = (ImageView) convertView
						.findViewById(R.id.repair_order_item_img);
				holder.orderid = (TextView) convertView
						.findViewById(R.id.repair_order_item_orderid);
				holder.price = (TextView) convertView
						.findViewById(R.id.repair_order_item_price);
				holder.jt = (ImageView) convertView
						.findViewById(R.id.repair_order_item_jt);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ApiRepairList bean = (ApiRepairList) getItem(position);
			String id = bean.getId();
			String order_sn = bean.getOrder_sn();
			String order_status = bean.getOrder_status();// 订单状态
			String order_type = bean.getOrder_type();// 订单类型
			String repair_info = bean.getRepair_info();// 维修项目
			String repair_type = bean.getRepair_type(); // 维修类型
														// （1:上门维修 ; 2:快递送修；其他:到店维修）
			String create_at = bean.getCreate_at();
			String engineer_fee = bean.getEngineer_fee();
			holder.orderid.setText("订单编号：" + order_sn);
			// Engineer rows choose the icon and type label from repair_type: "1" and "2" have
			// their own icons, and any other value, null included, falls through to the last
			// branch. The second line shows the repair info.
			if (orderKind == 1) {
				if ("1".equals(repair_type)) {
					holder.img.setImageResource(R.drawable.smwx);
					holder.wxxm.setText("订单类型：上门维修");
				} else if ("2".equals(repair_type)) {
					holder.img.setImageResource(R.drawable.kuaidi);
					holder.wxxm.setText("订单类型：快递送修");
				} else {
					holder.img.setImageResource(R.drawable.ddwx);
					holder.wxxm.setText("订单类型：到店维修");

				}
				holder.jt.setVisibility(View.VISIBLE);
				holder.wxzt.setText("维修项目：" + repair_info);
			
				holder.date.setText(create_at);
			} else if (orderKind == 0) {
				if ("1".equals(order_type)) {
					holder.img.setImageResource(R.drawable.ttc);
				} else if ("2".equals(order_type)) {
					holder.img.setImageResource(R.drawable.tta);
				} else {
					holder.img.setImageResource(R.drawable.ttb);
				}
				holder.wxxm.setText("维修项目：" + repair_info);
				holder.wxzt.setText("状态：" + order_status);
				holder.date.setText(create_at);
				holder.jt.setVisibility(View.VISIBLE);
			} else {
				holder.img.setVisibility(View.GONE);
				if ("1".equals(repair_type)) {
					holder.wxxm.setText("订单类型：上门维修");
				} else if ("2".equals(repair_type)) {
					holder.wxxm.setText("订单类型：快递送修");
				} else {
					holder.wxxm.setText("订单类型：到店维修");
				}
				holder.wxzt.setText("维修项目：" + repair_info);
				holder.date.setText(create_at);
				holder.price.setText("￥" + engineer_fee);
				holder.price.setVisibility(View.VISIBLE);

			}
			return convertView;
		}

		/**
		 * Holds the child views of one inflated row, so that getItemView can fill a recycled row
		 * without looking its views up again.
		 */
		class ViewHolder {
			TextView orderid;// 订单编号
			TextView wxxm;// 维修项目
			TextView wxzt;// 维修状态
			TextView date;// 日期
			ImageView img;// 图片
			TextView price;// 价格 收益
			ImageView jt;// 箭头
		}
	}
}
