/*
 * Turns a list of LotorryRecordEntiry records into ListView rows, each showing the draw image,
 * periods and title, winning code and end time, plus buttons whose behaviour depends on the
 * record's status string. A tap on a row's btn_look_address expands a panel and, by status, loads
 * the user's default shipping address, shows a waiting message or loads shipping info. Every
 * request goes through HandleAsync: getResult builds the POST parameters, parse handles the reply,
 * and one shared SweetAlertDialog is shown before and dismissed in parse. Address choices start
 * AddAddressActivity or AddressManagerActivity for a result, so the host context must be an
 * Activity, and setAddress writes the chosen address back into the record at that position.
 */
package com.obtabex.marketmanager.scoremarket.adapter;

import com.obtabex.marketmanager.net.MyConfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.solrolix.widget.TouchCheckBox;
import com.google.gson.Gson;
import com.obtabex.marketmanager.IWantToShowLotteryActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.address.AddAddressActivity;
import com.obtabex.marketmanager.address.AddressManagerActivity;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.AddressBean;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.scoremarket.bean.LotorryRecordEntiry;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.Custom_dialog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class LotorryRecordAdapter extends BaseAdapter {
	/**
	 * Static so the static ConfirmDeliver and pumpBackConfirmDialog paths can reach it; each
	 * constructor call overwrites it for every instance.
	 */
	private static Context context;
	/**
	 * Progress dialog shown while any request is running; static for the same reason as context
	 * and replaced by each constructor call.
	 */
	private static SweetAlertDialog sweet;
	/**
	 * One flag for the whole adapter, not per row: while true, the next setSelectDefaultAddress
	 * call loads the default address; while false, it hides the address block instead.
	 */
	public boolean isCheckDefault = true;
	/**
	 * Adapter-wide flag read by the sun-order button handler when the record's status is "2".
	 */
	public boolean isSunSelected = false;
	/**
	 * Adapter-wide expand toggle: a tap on any row's btn_look_address while false expands that row
	 * and sets it, and the next tap on any row takes the collapse branch.
	 */
	public boolean isfindSelected = false;

	/**
	 * Sent with the address list request and not changed here, so that request always asks for the
	 * first page of 20.
	 */
	protected int pageIndex = 1;
	protected int pageSize = 20;

	/**
	 * Last address passed to setAddress, including null when the address was cleared.
	 */
	private AddressBean ab;
	private static ArrayList<LotorryRecordEntiry> lotorrylist;
	private ImageLoader imageLoader;

	private LayoutInflater inflate;

	/**
	 * Stores the caller's list reference rather than a copy, so status and address changes made by
	 * the handlers below are seen by the caller and the other way round.
	 */
	public LotorryRecordAdapter(Context context, ArrayList<LotorryRecordEntiry> lotorryList) {
		LotorryRecordAdapter.context = context;
		lotorrylist = lotorryList;
		inflate = LayoutInflater.from(context);
		sweet = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
		imageLoader = TyhcApplication.getImageLoader();
	}

	@Override
	public int getCount() {
		// Row count follows the list's current size, so changes to the caller's list appear after
		// notifyDataSetChanged.
		return lotorrylist.size();
	}

	@Override
	public Object getItem(int position) {
		return lotorrylist.get(position);

	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Viewholder vh;
		// A new row inflates the layout and caches its views in a Viewholder kept as the view tag;
		// a recycled row reuses that holder.
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.activity_winning_record, null);
			vh = new Viewholder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (Viewholder) convertView.getTag();
			// A recycled row may still show the panels and button background left by the row it
			// showed before, so these are reset before binding.
			vh.lotorry_record_relative.setVisibility(View.GONE);
			vh.lotorry_record_linear.setVisibility(View.GONE);
			vh.btn_look_address.setBackground(context.getResources().getDrawable(R.drawable.gray_border_bt));
		}
		// The image is requested only when the record has a path; product_loading is shown while
		// loading and on error.
		if (!StringUtil.isEmpty(lotorrylist.get(position).getImage()))
			imageLoader.get(MyConfig.ImgUrl + lotorrylist.get(position).getImage(),
					ImageLoader.getImageListener(vh.wining_record_img, R.drawable.product_loading, R.drawable.product_loading));
		// For periods "12" and title "T" this yields "第12期  T", the same title string passed to
		// IWantToShowLotteryActivity.
		vh.winning_record_num_and_name.setText("第" + lotorrylist.get(position).getPeriods() + "期  "
				+ lotorrylist.get(position).getTitle());
		vh.winning_gift_num.setText("中奖号码" + lotorrylist.get(position).getQ_code());
		vh.winning_public_date.setText("揭晓时间" + lotorrylist.get(position).getQ_endtime());
		// Every optional panel starts hidden on each bind, so only taps made after binding reveal
		// them.
		vh.lotorry_record_relative.setVisibility(View.GONE);
		vh.lin_hasAddress.setVisibility(View.GONE);
		vh.lotorry_record_linear.setVisibility(View.GONE);
		vh.wait_deliver.setVisibility(View.GONE);
		vh.lottory_record_view.setVisibility(View.GONE);
		vh.item_tv_address_default.setVisibility(View.GONE);
		vh.item_tcb_info_check.setVisibility(View.GONE);
		vh.btn_sun_order.setVisibility(View.GONE);
		// Status "0" gets the "领取奖品" label; every other value, including an unknown one, gets
		// "查看物流".
		if ("0".equals(lotorrylist.get(position).getStatus())) {
			vh.btn_look_address.setText("领取奖品");
		} else {
			vh.btn_look_address.setText("查看物流");
		}
		// The sun-order button is shown only for status "2" or "3" at bind time.
		if ("2".equals(lotorrylist.get(position).getStatus())
				|| "3".equals(lotorrylist.get(position).getStatus())) {
			vh.btn_sun_order.setVisibility(View.VISIBLE);
		}

		vh.btn_sun_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status is read again at tap time, since ConfirmDeliver or submitInfo1 may have
				// changed it after binding.
				if ("2".equals(lotorrylist.get(position).getStatus())) {
					if (!isSunSelected) {
						// Confirming in this dialog calls ConfirmDeliver with flag 2, which marks
						// the record "3" and opens IWantToShowLotteryActivity.
						pumpBackConfirmDialog(position, vh, context, "是否确认收货？", "");
					} else {
						isSunSelected = false;
						vh.btn_look_address
								.setBackground(context.getResources().getDrawable(R.drawable.gray_border_bt));
						vh.btn_sun_order.setBackground(context.getResources().getDrawable(R.drawable.gray_border_bt));
						vh.lotorry_record_relative.setVisibility(View.GONE);
						vh.wait_deliver.setVisibility(View.GONE);
						vh.express_company.setVisibility(View.GONE);
						vh.express_order.setVisibility(View.GONE);
						vh.confirm_deliver_layout.setVisibility(View.GONE);
					}
				} else {
					// Reached for status "3" as long as the status is not changed back: opens the
					// share screen with the record id, image path, title and winning code.
					Intent intent = new Intent(context, IWantToShowLotteryActivity.class);
					intent.putExtra("lid", lotorrylist.get(position).getId());
					intent.putExtra("imgurl", lotorrylist.get(position).getImage());
					intent.putExtra("title", "第" + lotorrylist.get(position).getPeriods() + "期  "
							+ lotorrylist.get(position).getTitle());
					intent.putExtra("lottery_code", "中奖号码:" + lotorrylist.get(position).getQ_code());
					context.startActivity(intent);
				}
			}
		});
		//查看物流
		vh.btn_look_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The expand branch picks its content from the status at tap time; the else branch
				// hides every panel this handler can open.
				if (!isfindSelected) {
					isfindSelected = true;
					vh.lottory_record_view.setVisibility(View.VISIBLE);
					vh.lotorry_record_relative.setVisibility(View.VISIBLE);
					if ("0".equals(lotorrylist.get(position).getStatus())) {
						vh.btn_look_address
								.setBackground(context.getResources().getDrawable(R.drawable.get_gift));
						// Made unclickable so a second tap cannot start another request;
						// getDefaultAddress's parse makes it clickable again.
						vh.btn_look_address.setClickable(false);
						getDefaultAddress(vh, position);
					} else if ("1".equals(lotorrylist.get(position).getStatus())) {
						vh.btn_look_address.setBackground(context.getResources().getDrawable(
								R.drawable.find_order));
						vh.lotorry_record_relative.setVisibility(View.GONE);
						vh.wait_deliver.setText("您的礼品正在为您安排发货，请耐心等待");
						vh.wait_deliver.setVisibility(View.VISIBLE);
						vh.lotorry_record_linear.setVisibility(View.GONE);
					} else if ("2".equals(lotorrylist.get(position).getStatus())) {
						vh.lotorry_record_relative.setVisibility(View.GONE);
						// Made unclickable until getExchangeShipInfo's parse makes it clickable
						// again.
						vh.btn_look_address.setClickable(false);
						getExchangeShipInfo(position, vh);
					} else {
						vh.btn_look_address.setBackground(context.getResources().getDrawable(
								R.drawable.find_order));
						vh.lotorry_record_relative.setVisibility(View.GONE);
						vh.lotorry_record_linear.setVisibility(View.GONE);
						vh.wait_deliver.setText("您的礼品已经收货，可以去晒单哦~");
						vh.wait_deliver.setVisibility(View.VISIBLE);
						vh.lotorry_record_linear.setVisibility(View.GONE);
					}
				} else {
					// Collapse resets the button background and hides every panel any expand
					// branch may have shown.
					isfindSelected = false;
					vh.btn_look_address.setBackground(context.getResources().getDrawable(R.drawable.gray_border_bt));
					vh.wait_deliver.setVisibility(View.GONE);
					vh.express_company.setVisibility(View.GONE);
					vh.express_order.setVisibility(View.GONE);
					vh.confirm_deliver_layout.setVisibility(View.GONE);
					vh.lotorry_record_relative.setVisibility(View.GONE);
					vh.lotorry_record_linear.setVisibility(View.GONE);
					vh.lottory_record_view.setVisibility(View.GONE);
				}
			}
		});

		//编辑地址
		vh.item_tv_address_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the address editor pre-filled from the record's AddressBean, which
				// setAddress stores; request code 110 and the position let the host route the
				// result back to this row.
				Intent it = new Intent(context, AddAddressActivity.class);
				it.putExtra("from", "兑换或抽奖商品选择地址");
				it.putExtra("state", 2);
				it.putExtra("addressId", lotorrylist.get(position).getAddress_id());
				it.putExtra("name", lotorrylist.get(position).getAddressBean().getConsignee());
				it.putExtra("phone", lotorrylist.get(position).getAddressBean().getPhoneNum());
				it.putExtra("area", lotorrylist.get(position).getAddressBean().getArea());
				it.putExtra("city", lotorrylist.get(position).getAddressBean().getCity());
				it.putExtra("detail", lotorrylist.get(position).getAddressBean().getDetailAddress());
				it.putExtra("province", lotorrylist.get(position).getAddressBean().getProvince());
				it.putExtra("position", position);
				((Activity) context).startActivityForResult(it, 110);
			}
		});
		vh.item_tv_address_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled until deleteAddress's parse makes it clickable again, so one tap sends
				// one delete request.
				vh.item_tv_address_delete.setClickable(false);
				deleteAddress(vh, position);
			}
		});

		//提交领奖地址
		vh.lotorry_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts the record's current address_id, which setAddress sets from the chosen
				// address and resets to 0 when it is cleared.
				submitInfo1(position, vh);
			}
		});

		vh.select_default_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips between loading the default address and hiding the address block;
				// see setSelectDefaultAddress.
				setSelectDefaultAddress(vh, position);
			}
		});

		vh.add_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label, set by getDefaultAddress and deleteAddress, picks the target: "填写地址"
				// opens AddAddressActivity with request code 110, any other text opens
				// AddressManagerActivity with request code 200.
				if ("填写地址".equals(vh.add_address.getText().toString())) {
					vh.add_address.setText("填写地址");
					Intent it = new Intent(context, AddAddressActivity.class);
					it.putExtra("position", position);
					it.putExtra("from", "兑换或抽奖商品选择地址");
					((Activity) context).startActivityForResult(it, 110);
				} else {
					Intent it = new Intent(context, AddressManagerActivity.class);
					vh.add_address.setText("选择地址");
					it.putExtra("from", "兑换或抽奖商品选择地址");
					it.putExtra("position", position);
					((Activity) context).startActivityForResult(it, 200);
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds the row's looked-up views so a recycled row needs no findViewById calls; the click
	 * handlers and request callbacks change these views directly.
	 */
	public class Viewholder implements Serializable {
		private ImageView wining_record_img;
		private TextView winning_record_num_and_name;
		private TextView winning_gift_num;
		private TextView winning_public_date;
		private Button btn_look_address;
		private Button btn_sun_order;
		private TextView select_default_address;
		private TextView item_tv_shipping_name;
		private TextView item_tv_shipping_phone;
		private TextView item_tv_shipping_detail;
		private TextView item_tv_address_edit;
		private TextView item_tv_address_delete;
		private Button lotorry_submit;
		private TextView express_company;
		private TextView express_order;
		private Button confirm_receive;
		private RelativeLayout lotorry_record_relative;
		private LinearLayout lotorry_record_linear;
		private TextView wait_deliver;
		private TextView add_address;
		private LinearLayout lin_hasAddress;
		private View lottory_record_view;
		private TextView item_tv_address_default;
		private TouchCheckBox item_tcb_info_check;
		private TextView express_text;
		private LinearLayout confirm_deliver_layout;
		private Button btn_no_record_back;
		private TextView no_lotorry_record_text;
		private TextView lotorry_record_address;
		private TextView lotorry_record_phone;
		private TextView lotorry_record_name;

		public Viewholder(View v) {
			wining_record_img = (ImageView) v.findViewById(R.id.wining_record_img);
			winning_record_num_and_name = (TextView) v.findViewById(R.id.winning_record_num_and_name);
			winning_gift_num = (TextView) v.findViewById(R.id.winning_gift_num);
			winning_public_date = (TextView) v.findViewById(R.id.winning_public_date);
			btn_look_address = (Button) v.findViewById(R.id.btn_look_address);
			btn_sun_order = (Button) v.findViewById(R.id.btn_sun_order);
			select_default_address = (TextView) v.findViewById(R.id.select_default_address);
			item_tv_shipping_name = (TextView) v.findViewById(R.id.item_tv_shipping_name);
			item_tv_shipping_phone = (TextView) v.findViewById(R.id.item_tv_shipping_phone);
			item_tv_shipping_detail = (TextView) v.findViewById(R.id.item_tv_shipping_detail);
			item_tv_address_edit = (TextView) v.findViewById(R.id.item_tv_address_edit);
			item_tv_address_delete = (TextView) v.findViewById(R.id.item_tv_address_delete);
			lotorry_submit = (Button) v.findViewById(R.id.lotorry_submit);
			express_company = (TextView) v.findViewById(R.id.express_company);
			express_order = (TextView) v.findViewById(R.id.express_order);
			confirm_receive = (Button) v.findViewById(R.id.confirm_receive);
			lotorry_record_relative = (RelativeLayout) v.findViewById(R.id.lotorry_record_relative);
			lotorry_record_linear = (LinearLayout) v.findViewById(R.id.lotorry_record_linear);
			wait_deliver = (TextView) v.findViewById(R.id.wait_deliver);
			add_address = (TextView) v.findViewById(R.id.add_address);
			// Underlines the add_address text and turns on anti-aliasing for its paint.
			add_address.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			add_address.getPaint().setAntiAlias(true);
			lin_hasAddress = (LinearLayout) v.findViewById(R.id.lin_hasAddress);
			lottory_record_view = v.findViewById(R.id.lottory_record_view);
			item_tv_address_default = (TextView) v.findViewById(R.id.item_tv_address_default);
			item_tcb_info_check = (TouchCheckBox) v.findViewById(R.id.item_tcb_info_check);
			express_text = (TextView) v.findViewById(R.id.express_text);
			confirm_deliver_layout = (LinearLayout) v.findViewById(R.id.confirm_deliver_layout);
			btn_no_record_back = (Button) v.findViewById(R.id.btn_no_record_back);
			no_lotorry_record_text = (TextView) v.findViewById(R.id.no_lotorry_record_text);
		}
	}

	/**
	 * 确认收货，跳转晒单页面
	 *
	 * @param vh
	 * @param context2
	 * @param title
	 * @param msg
	 */
	public static void pumpBackConfirmDialog(final int position, final Viewholder vh, Context context2,
			String title, String msg) {
		// The listeners are set through Custom_dialog's static setters after the dialog is
		// created; each closes the dialog, and only the confirm one first calls ConfirmDeliver
		// with flag 2.
		final Dialog d = Custom_dialog.pumpDialog(context2, title, msg, "取消", "确认");
		Custom_dialog.setOnCancleListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				d.dismiss();
			}
		});
		Custom_dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmDeliver(position, vh, 2);
				d.dismiss();
			}
		});
		Custom_dialog.setCancleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
	}

	/**
	 * Loads the first page of the user's addresses and routes by the count: zero opens
	 * AddAddressActivity with request code 110, more opens AddressManagerActivity with request
	 * code 200, with the label updated to match.
	 */
	public void getAddressListData(final Viewholder vh, final int position) {
		if (!sweet.isShowing()) {
			sweet.show();
		}

		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				// An empty reply shows "网络异常" only while the device reports a connection; with no
				// connection nothing is shown.
				if (StringUtil.isNullOrEmpty(result)) {
					if (TyhcApplication.getInstance().isNetConnected())
						Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						// Tests the raw text, so a body containing "error_code" anywhere takes
						// this branch before recordCount is looked at.
						if (result.contains("error_code")) {
							Toast.makeText(context, "参数错误", Toast.LENGTH_LONG).show();
						} else if (result.contains("recordCount")) {
							int recordCount = json.getInt("recordCount");
							if (recordCount == 0) {
								vh.add_address.setText("填写地址");
								Intent it = new Intent(context, AddAddressActivity.class);
								it.putExtra("position", position);
								it.putExtra("from", "兑换或抽奖商品选择地址");
								((Activity) context).startActivityForResult(it, 110);
							} else {
								Intent it = new Intent(context, AddressManagerActivity.class);
								vh.add_address.setText("选择地址");
								it.putExtra("from", "兑换或抽奖商品选择地址");
								it.putExtra("position", position);
								((Activity) context).startActivityForResult(it, 200);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("pageIndex", "" + pageIndex));
				paras.add(new Pair("pageSize", "" + pageSize));
				paras.add(new Pair("userid", "" + TyhcApplication.userbean.getUserId()));
				return HttpEntity.doPostLocal("index.php?r=addshipaddress/shippingaddresslist", paras);
			}
		});
	}

	/**
	 * Submits the chosen address for the record; on code 200 the record's status becomes "1" and
	 * the row switches to the waiting message, as a later tap on btn_look_address would show.
	 */
	private void submitInfo1(final int position, final Viewholder vh) {
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@SuppressLint("NewApi")
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				if (StringUtil.isNullOrEmpty(result)) {
					Toast.makeText(context, "返回数据为空", Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						// A missing "code" or "message" throws JSONException, caught below,
						// leaving the row unchanged with the dialog already dismissed.
						int code = json.getInt("code");
						String message = json.getString("message");
						if (code == 200) {
							lotorrylist.get(position).setStatus("1");
							vh.btn_look_address.setText("查看物流");
							vh.btn_look_address.setBackground(context.getResources().getDrawable(
									R.drawable.find_order));
							vh.lotorry_record_relative.setVisibility(View.GONE);
							vh.wait_deliver.setText("您的礼品正在为您安排发货，请耐心等待");
							vh.wait_deliver.setVisibility(View.VISIBLE);
							vh.lotorry_record_linear.setVisibility(View.GONE);
						} else {
							Toast.makeText(context, message, Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("id", lotorrylist.get(position).getId()));
				paras.add(new Pair("aid", lotorrylist.get(position).getAddress_id() + ""));
				return HttpEntity.doPostLocal("index.php?r=plottery/address", paras);
			}
		});
	}

	/**
	 * Deletes the record's address on the server with isDeleteAll "0"; an error_code of "300" or
	 * "301" counts as success, sets the add_address label by readCount and clears the record
	 * through setAddress(null).
	 */
	protected void deleteAddress(final Viewholder vh, final int position) {
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				// Made clickable again before the result is checked, so a failed or empty reply
				// can be retried.
				vh.item_tv_address_delete.setClickable(true);
				if (StringUtil.isNullOrEmpty(result)) {
					String msg = "";
					if (TyhcApplication.getInstance().isNetConnected()) {
						msg = "服务器无响应，请稍候";
					} else {
						msg = "网络中断，请稍后重试";
					}
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject js = new JSONObject(result);
						// The value is discarded, but a reply without "state" throws here and goes
						// to the catch, so no success branch runs.
						js.getString("state");
						String error_code = js.getString("error_code");
						if ("301".equals(error_code) || "300".equals(error_code)) {
							int readCount = js.getInt("readCount");
							// For readCount 0 the label becomes "填写地址", so the next add_address
							// tap opens AddAddressActivity; otherwise AddressManagerActivity.
							if (readCount == 0) {
								vh.add_address.setText("填写地址");
							} else {
								vh.add_address.setText("选择地址");
							}
							setAddress(null, vh, position);
						} else {
							Toast.makeText(context, "删除地址失败", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("addressId", lotorrylist.get(position).getAddress_id() + ""));
				paras.add(new Pair("userId", TyhcApplication.userbean.getUserId() + ""));
				paras.add(new Pair("isDeleteAll", "0"));
				return HttpEntity.doPostLocal("index.php?r=addshipaddress/deleteshipaddress", paras);
			}
		});
	}

	/**
	 * A tap while isCheckDefault is false hides the address block and shows the uncheck icon;
	 * while true it loads the default address and shows the check icon before the reply arrives.
	 */
	public void setSelectDefaultAddress(final Viewholder vh, final int position) {
		if (!isCheckDefault) {
			isCheckDefault = true;
			vh.lin_hasAddress.setVisibility(View.GONE);
			vh.add_address.setVisibility(View.VISIBLE);
			vh.select_default_address.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_false, 0, 0, 0);
		} else {
			isCheckDefault = false;
			// Stays unclickable until getDefaultAddress's parse, so the toggle cannot flip again
			// while the request runs.
			vh.select_default_address.setClickable(false);
			getDefaultAddress(vh, position);
			vh.select_default_address.setCompoundDrawablesWithIntrinsicBounds(R.drawable.activate_icon, 0, 0, 0);
		}
	}

	/**
	 * Loads the user's default address and has three outcomes: an empty reply or a body without
	 * "addressId" clears the row's address, an addressId of 0 clears it and labels add_address
	 * "填写地址", and any other id is shown through setAddress.
	 */
	private void getDefaultAddress(final Viewholder vh, final int position) {
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@SuppressLint("NewApi")
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				// Both callers disable one of these before the request, so both are re-enabled
				// here whatever the reply.
				vh.select_default_address.setClickable(true);
				vh.btn_look_address.setClickable(true);
				if (StringUtil.isNullOrEmpty(result)) {
					vh.btn_look_address.setBackground(context.getResources().getDrawable(R.drawable.get_gift));
					vh.lin_hasAddress.setVisibility(View.GONE);
					vh.lotorry_record_relative.setVisibility(View.VISIBLE);
					vh.add_address.setVisibility(View.VISIBLE);
					vh.lotorry_record_linear.setVisibility(View.GONE);
					setAddress(null, vh, position);
					Toast.makeText(context, "您还没有填写任何地址信息！", Toast.LENGTH_LONG).show();
				} else {
					try {
						// Only a body containing "addressId" is parsed with Gson; other non-empty
						// bodies are treated as having no default address.
						if (result.contains("addressId")) {
							AddressBean ab = new Gson().fromJson(result, AddressBean.class);
							if (ab.getAddressId() == 0) {
								vh.btn_look_address.setBackground(context.getResources().getDrawable(
										R.drawable.get_gift));
								vh.lin_hasAddress.setVisibility(View.GONE);
								vh.lotorry_record_relative.setVisibility(View.VISIBLE);
								vh.add_address.setVisibility(View.VISIBLE);
								vh.lotorry_record_linear.setVisibility(View.GONE);
								vh.select_default_address.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.check_false, 0, 0, 0);
								// Set unclickable after being re-enabled above, so the toggle
								// stays off until setAddress with a real address makes it
								// clickable.
								vh.select_default_address.setClickable(false);
								setAddress(null, vh, position);
								Toast.makeText(context, "您还没有添加任何地址！", Toast.LENGTH_LONG).show();
								vh.add_address.setText("填写地址");
							} else {
								vh.add_address.setText("选择地址");
								setAddress(ab, vh, position);
							}
						} else {
							Toast.makeText(context, "您没有设置默认地址！", Toast.LENGTH_LONG).show();
							setAddress(null, vh, position);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("userId", TyhcApplication.userbean.getUserId() + ""));
				return HttpEntity.doPostLocal("index.php?r=addshipaddress/getshipaddress", paras);
			}
		});
	}

	/**
	 * A non-null address is stored in the record with its id and shown in lin_hasAddress; null
	 * resets the record's id and shipping fields and hides the block through
	 * setSelectDefaultAddress.
	 */
	public void setAddress(AddressBean ab, Viewholder vh, int position) {
		this.ab = ab;
		if (ab != null) {
			lotorrylist.get(position).setAddress_id(ab.getAddressId());
			lotorrylist.get(position).setAddressBean(ab);
			vh.select_default_address.setCompoundDrawablesWithIntrinsicBounds(R.drawable.activate_icon, 0, 0, 0);
			vh.select_default_address.setClickable(true);
			vh.lotorry_record_relative.setVisibility(View.VISIBLE);
			vh.lin_hasAddress.setVisibility(View.VISIBLE);
			vh.add_address.setVisibility(View.GONE);
			vh.item_tv_shipping_name.setText(lotorrylist.get(position).getAddressBean().getConsignee());
			vh.item_tv_shipping_phone.setText(lotorrylist.get(position).getAddressBean().getPhoneNum());
			// A null area would print as "null": province "A", city "B", area null and detail "D"
			// give "ABD" instead of "ABnullD".
			if (ab.getArea() == null) {
				ab.setArea("");
			}
			vh.item_tv_shipping_detail.setText(ab.getProvince() + ab.getCity() + ab.getArea()
					+ ab.getDetailAddress());
		} else {
			// Setting the flag false first makes the call below take its hide branch: it flips the
			// flag back to true, hides lin_hasAddress, shows add_address and sets the uncheck
			// icon.
			isCheckDefault = false;
			lotorrylist.get(position).setAddress_id(0);
			lotorrylist.get(position).setItem_tv_shipping_phone("");
			lotorrylist.get(position).setItem_tv_shipping_name("");
			lotorrylist.get(position).setItem_tv_shipping_detail("");
			setSelectDefaultAddress(vh, position);
		}
	}

	/**
	 * 等待快递发货或者已经发货快递信息
	 *
	 * @param position
	 * @param vh
	 */
	private void getExchangeShipInfo(final int position, final Viewholder vh) {
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@SuppressLint("NewApi")
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				vh.btn_look_address.setClickable(true);
				// The empty-reply toast goes through Parent, so the context must also be a Parent
				// here.
				if (StringUtil.isNullOrEmpty(result)) {
					((Parent) context).showToast("网络异常，请稍后重试");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 200) {
							JSONObject data = jsonObject.getJSONObject("data");
							vh.btn_look_address.setBackground(context.getResources().getDrawable(
									R.drawable.find_order));
							vh.lotorry_record_relative.setVisibility(View.GONE);
							vh.wait_deliver.setVisibility(View.GONE);
							vh.lotorry_record_linear.setVisibility(View.VISIBLE);
							vh.express_order.setVisibility(View.VISIBLE);
							vh.express_company.setVisibility(View.VISIBLE);
							vh.express_text.setText("您的礼品已经安排发货，请注意查收~");
							vh.express_order.setText("快递单号：" + data.getString("lognum"));
							vh.express_company.setText("快递公司：" + data.getString("wllog"));
							//确认收货
							vh.confirm_receive.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Disabled until ConfirmDeliver's parse makes it clickable
									// again, so one tap sends one confirm request.
									vh.confirm_receive.setClickable(false);
									ConfirmDeliver(position, vh, 1);
								}
							});
						} else {
							Toast.makeText(context, "获取物流信息错误", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("id", lotorrylist.get(position).getId()));
				return HttpEntity.doPostLocal("index.php?r=plottery/logmsg", paras);
			}
		});
	}

	/**
	 * 确认收货
	 *
	 * @param position
	 * @param vh
	 * @param flag 1：确认收货，2：确认收货并跳转晒单
	 */
	private static void ConfirmDeliver(final int position, final Viewholder vh, final int flag) {
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@SuppressLint("NewApi")
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				// Re-enabled before the result is checked so the user can retry after a failure.
				vh.btn_no_record_back.setClickable(true);
				vh.confirm_receive.setClickable(true);
				if (StringUtil.isNullOrEmpty(result)) {
					Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 200) {
							if (flag == 1) {
								vh.btn_look_address.setBackground(context.getResources().getDrawable(
										R.drawable.find_order));
								vh.lotorry_record_relative.setVisibility(View.GONE);
								vh.wait_deliver.setText("已收货快去晒单吧！");
								vh.wait_deliver.setVisibility(View.VISIBLE);
								vh.lotorry_record_linear.setVisibility(View.GONE);
								// With status "3", the next btn_look_address tap takes its final
								// branch, and the sun-order button opens the share screen on its
								// next tap.
								lotorrylist.get(position).setStatus("3");
							} else {
								lotorrylist.get(position).setStatus("3");
								Intent intent = new Intent(context, IWantToShowLotteryActivity.class);
								intent.putExtra("lid", lotorrylist.get(position).getId());
								intent.putExtra("imgurl", lotorrylist.get(position).getImage());
								intent.putExtra("title", "第" + lotorrylist.get(position).getPeriods() + "期  "
										+ lotorrylist.get(position).getTitle());
								intent.putExtra("lottery_code", "中奖号码:"
										+ lotorrylist.get(position).getQ_code());
								context.startActivity(intent);
							}
						} else {
							Toast.makeText(context, "确认收货失败", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				// Only the record id is sent; the server decides the record's new state.
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("id", lotorrylist.get(position).getId()));
				return HttpEntity.doPostLocal("index.php?r=plottery/confirm", paras);
			}
		});
	}
}
