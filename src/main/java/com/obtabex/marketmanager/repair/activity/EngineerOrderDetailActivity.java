/*
 * Shows one repair order to the engineer, changes which controls are visible according to the
 * order's service type and status code, and sends the engineer's actions to the server. onResume
 * calls loadData, which fills the order fields and then runs getOrderStatus and loadGzData.
 * Accepting, cancelling, submitting a quote and finishing a repair each post a request and, on
 * status 10000, call loadData again so the screen matches the server. Repair photos go through a
 * permission request and a picker popup, then onActivityResult compresses and uploads them. Their
 * names are collected in imgPath, which the quote submission sends.
 */
package com.obtabex.marketmanager.repair.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.WebClientActivity;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ApiProblem;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HandleAsync.Listener;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.BMapUtil;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.Dialog_Utils;
import com.obtabex.marketmanager.utils.ValidateUtil;
import com.obtabex.marketmanager.view.TitleEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工程师端订单详情
 */
public class EngineerOrderDetailActivity extends Parent implements
		OnClickListener {
	/**
	 * Label and value views. getOrderStatus only toggles the visibility and text of these, so any
	 * view a status branch does not touch keeps its state from the layout or from an earlier call.
	 */
	private TextView orderType_txt, lxr_txt, lxdh_txt, smsj_txt, address_txt,
			sjxh_txt, sjgz_txt, wxje_txt, remark_txt, ddbh_txt, xggz_txt,
			qrjd_txt, qxdd_txt, kdinfo_txt, yjxx_txt, zp_txt, ckxy_txt,
			status_txt, xy_txt, ordertime;
	/**
	 * The three repair-photo slots. The field type records which of them a picked image is shown
	 * in.
	 */
	private ImageView imga, imgb, imgc;
	/**
	 * orderid comes from the launching Intent and identifies the order in every request.
	 * data_bucket is today's date as an eight-digit yyyyMMdd string and is passed to each photo
	 * upload.
	 */
	private String orderid = "", data_bucket;
	private TitleEditText kdgs_edt, kddh_edt, kdgs_edta, kddh_edta;
	private LinearLayout stutes_layout, tjzp_layout, kd_layout, twoBtn_layout;
	private Button commit_btn;
	/**
	 * Camera results for request code 1 are read from this file, and every compressed photo is
	 * written back to it. It is static, so all instances share one path.
	 */
	private static String imagePath = MyConfig.path + "avatar.jpg";
	private BMapUtil bmap;
	/**
	 * Courier entries in "CODE-name" form. A popup item's view id is its index in this list.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Courier code chosen from the popup, meaning the part of the entry before the first '-'.
	 * finishOrder sends it as "express".
	 */
	private String comitExpress = "";
	private PopupWindow mPopWindow = null;
	/**
	 * Photo slot awaiting a result: 1, 2 or 3 for imga, imgb or imgc. It is set before the
	 * permission request, and onActivityResult reads it to choose the slot and the upload name.
	 */
	int type = 0;
	/**
	 * Checked state of each problem, keyed by its index in datas. loadGzData sets every entry to
	 * false, and the map is passed to the problem-choice dialog.
	 */
	private HashMap<Integer, Boolean> selectSatues = new HashMap<Integer, Boolean>();
	/**
	 * Order values cached from loadData and loadRepairPrice. phone_id and phoneType_id feed both
	 * the problem list and the price request, and order_amount is sent with the quote.
	 */
	String phone_id = "", phoneType_id = "", repair_fees = "",
			order_amount = "", shipping_code = "", shipping_id = "",
			address = "", repair_type = "", order_amount_confirm = "",
			repair_info = "", repair_info_confirm = "", qmImgUrl = "";
	private SimpleDateFormat sDateFormat;
	private SweetAlertDialog sweet;
	/**
	 * When true, onResume reloads the order. onActivityResult clears it for photo results so that
	 * returning from the camera or gallery does not reset the screen. Opening the agreement page
	 * sets it again.
	 */
	boolean isRefresh = true;
	/**
	 * Comma-separated upload names sent as log_image in CommitOrder. For example, with user id 42,
	 * photos A then B give "42a.jpg,42b.jpg".
	 */
	String imgPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.engineer_order_detail_layout);
		setLabel("订单详情");
		// Without this extra, orderid becomes null, and the detail request sends that as its id.
		orderid = getIntent().getStringExtra("orderid");
		bmap = new BMapUtil(this);
		bmap.getPicture(100, 100);
		// Shared progress dialog that loadData and loadRepairPrice show and then dismiss in their
		// parse callbacks.
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		// initView must come before setUpView, because it builds mPopWindow and setUpView's
		// courier-field listener shows that popup.
		initView();
		setUpView();
	}

	private void initView() {
		imga = (ImageView) findViewById(R.id.engineer_order_detail_imga);
		imgb = (ImageView) findViewById(R.id.engineer_order_detail_imgb);
		imgc = (ImageView) findViewById(R.id.engineer_order_detail_imgc);
		orderType_txt = (TextView) findViewById(R.id.engineer_order_detail_orderType);
		lxr_txt = (TextView) findViewById(R.id.engineer_order_detail_lxr);
		lxdh_txt = (TextView) findViewById(R.id.engineer_order_detail_lxdh);
		smsj_txt = (TextView) findViewById(R.id.engineer_order_detail_smsj);
		address_txt = (TextView) findViewById(R.id.engineer_order_detail_dz);
		sjxh_txt = (TextView) findViewById(R.id.engineer_order_detail_sjxh);
		sjgz_txt = (TextView) findViewById(R.id.engineer_order_detail_sjgz);
		wxje_txt = (TextView) findViewById(R.id.engineer_order_detail_wjxe);
		remark_txt = (TextView) findViewById(R.id.engineer_order_detail_remark);
		ddbh_txt = (TextView) findViewById(R.id.engineer_order_detail_orderId);
		xggz_txt = (TextView) findViewById(R.id.engineer_order_detail_xggz);
		qrjd_txt = (TextView) findViewById(R.id.engineer_order_detail_jd);
		qxdd_txt = (TextView) findViewById(R.id.engineer_order_detail_qx);
		stutes_layout = (LinearLayout) findViewById(R.id.engineer_order_detail_statuslayout);
		tjzp_layout = (LinearLayout) findViewById(R.id.engineer_order_detail_tjzplayout);
		kd_layout = (LinearLayout) findViewById(R.id.engineer_order_detail_jszlayout);
		kdgs_edt = (TitleEditText) findViewById(R.id.engineer_order_detail_kdgs);
		kddh_edt = (TitleEditText) findViewById(R.id.engineer_order_detail_kddh);
		kdinfo_txt = (TextView) findViewById(R.id.engineer_order_detail_jsdz);
		ordertime = (TextView) findViewById(R.id.engineer_order_detail_ordertime);

		// The courier-company fields are not typed into. kdgs_edt is filled only from the courier
		// popup, and kdgs_edta only from loadData.
		kdgs_edt.setEditable(false);
		kdgs_edt.setTiltleSize(14);
		kddh_edt.setTiltleSize(14);

		yjxx_txt = (TextView) findViewById(R.id.engineer_order_detail_kdxx);
		kdgs_edta = (TitleEditText) findViewById(R.id.engineer_order_detail_kdgsa);
		kddh_edta = (TitleEditText) findViewById(R.id.engineer_order_detail_kddha);
		kdgs_edta.setEditable(false);
		kdgs_edta.setTiltleSize(14);
		kddh_edta.setTiltleSize(14);

		status_txt = (TextView) findViewById(R.id.engineer_order_detail_status);
		xy_txt = (TextView) findViewById(R.id.engineer_order_detail_tb);
		ckxy_txt = (TextView) findViewById(R.id.engineer_order_detail_ckxy);
		ckxy_txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		zp_txt = (TextView) findViewById(R.id.engineer_order_detail_zptxt);
		// The formatter runs once, so the upload folder stays the same for the activity's life
		// even if the date changes.
		sDateFormat = new SimpleDateFormat("yyyyMMdd");
		data_bucket = sDateFormat.format(new Date());

		twoBtn_layout = (LinearLayout) findViewById(R.id.engineer_order_detail_twoBtn);
		commit_btn = (Button) findViewById(R.id.engineer_order_detail_commit);

		// The popup shows these entries in this order. Each view's id is its index, so adding or
		// reordering entries changes the codes that clicks produce.
		list.add("STO-申通快递");
		list.add("ZTO-中通快递");
		list.add("YTO-圆通快递");
		list.add("YD-韵达快递");
		list.add("EMS-邮政");
		list.add("SF-顺丰快递");
		
		// Builds the courier popup up front so that it exists when the field is first tapped.
		createYhqBtn();
	}

	private void setUpView() {
		ckxy_txt.setOnClickListener(this);
		imga.setOnClickListener(this);
		imgb.setOnClickListener(this);
		imgc.setOnClickListener(this);
		xggz_txt.setOnClickListener(this);
		qrjd_txt.setOnClickListener(this);
		qxdd_txt.setOnClickListener(this);
		commit_btn.setOnClickListener(this);
		// Tapping the read-only courier field opens the prebuilt courier popup at the bottom of
		// the screen.
		kdgs_edt.setEditTextOnClickListeniner(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommenUtil.showPop(EngineerOrderDetailActivity.this, v,
						mPopWindow, Gravity.BOTTOM);
			}
		});
	}
	
	/**
	 * 创建快递公司选择弹窗
	 */
	public void createYhqBtn() {
		ScrollView scrollView = new ScrollView(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setBackgroundResource(R.color.white);
		layout.setOrientation(LinearLayout.VERTICAL);
		// One TextView is created per courier entry, and the views are stacked vertically inside a
		// scroll view.
		for (int i = 0; i < list.size(); i++) {
			TextView textView = new TextView(this);
			// The index becomes the view id so that the click handler can find the matching list
			// entry. The ids are small integers and only need to be unique inside this popup.
			textView.setId(i);
			textView.setBackgroundResource(R.drawable.bottom_line_white_drawable);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 10, 10, 10);
			params.gravity = Gravity. CENTER_VERTICAL;
			textView.setLayoutParams(params);
			textView.setPadding(20, 20, 20, 20);
			textView.setText(list.get(i));
			layout.addView(textView);
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Keeps the code before '-', so "SF-顺丰快递" gives "SF", while the field shows
					// the whole entry.
					comitExpress=list.get(v.getId()).split("-")[0];
					kdgs_edt.setText(list.get(v.getId()));
					mPopWindow.dismiss();
				}

			});
		}

		scrollView.addView(layout);
		// The popup is full width and 600 pixels tall. It is focusable, so it takes touch and
		// back-key input while shown.
		mPopWindow = new PopupWindow(scrollView, LayoutParams.MATCH_PARENT,
				600, true);

	}

	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View v) {
		// The handler dispatches on view id. The three photo slots share one permission request
		// code and differ only in the value stored in type.
		switch (v.getId()) {
		case R.id.engineer_order_detail_xggz:// 相关故障
			// datas is filled only after loadGzData's request returns. Until then the dialog
			// receives null.
			Dialog_Utils.ChooseProblemDialog(this, selectSatues, datas, 0);
			break;
		case R.id.engineer_order_detail_imga:// 维修照片A
			type = 1;
			// Request code 100 ties the result to the @PermissionSuccess and @PermissionFail
			// methods below.
			PermissionGen.with(this)
			.addRequestCode(100)
			.permissions(
					Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA).request();
			break;
		case R.id.engineer_order_detail_imgb:// 维修照片B
			type = 2;
			PermissionGen.with(this)
			.addRequestCode(100)
			.permissions(
					Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA).request();
			break;
		case R.id.engineer_order_detail_imgc:// 维修照片C
			type = 3;
			PermissionGen.with(this)
			.addRequestCode(100)
			.permissions(
					Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA).request();
			break;
		case R.id.engineer_order_detail_ckxy:// 查看协议
			// Which agreement page opens depends on the link's current text, which getOrderStatus
			// sets from the status.
			Intent it = new Intent(EngineerOrderDetailActivity.this,
					WebClientActivity.class);
			// For a signed agreement, the page opens the stored signature image URL built in
			// loadData.
			if ("查看维修协议".equals(ckxy_txt.getText().toString())) {
				it.putExtra("url", qmImgUrl);
				it.putExtra("webTag", "订单协议");
			} else {
				// In other cases it opens the server's agreement page for this order, with type
				// "2" and isSigned, so signing can continue there.
				it.setClass(EngineerOrderDetailActivity.this,
						WebClientActivity.class);
				it.putExtra("url",
						MyConfig.ImgUrl + "index.php?r=nprotocol/detail");
				it.putExtra("webTag", "订单协议");
				it.putExtra("orderid", orderid);
				it.putExtra("type", "2");
				it.putExtra("isSigned", true);
			}
			// Reload when the user comes back, because the agreement may have been signed and the
			// status changed.
			isRefresh = true;
			EngineerOrderDetailActivity.this.startActivity(it);
			break;
		case R.id.engineer_order_detail_qx:// 取消订单
			cancelOrder();
			break;
		case R.id.engineer_order_detail_jd:// 确认接单
			queryOrder();
			break;
		case R.id.engineer_order_detail_commit:
			// The button's action depends on its label. getOrderStatus relabels it "维修完成" for
			// statuses 240 and 410, and any other label does nothing.
			String txt = commit_btn.getText().toString();
			if ("确认订单".equals(txt)) {// 提交报价
				CommitOrder();
			} else if ("维修完成".equals(txt)) {// 维修完成
				finishOrder();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called with the problem text and its ids. It shows the text, then requests a price for those
	 * ids.
	 */
	public void setGzData(String askInfo, String repair_id) {
		sjgz_txt.setText("手机故障：" + askInfo);
		loadRepairPrice(repair_id);
		// The ids are stored here only after the price request has started. loadRepairPrice uses
		// its own final parameter, and CommitOrder later sends this field.
		this.repair_id = repair_id;
	}

	private String repair_id = "";
	/**
	 * Problems for the current phone model, replaced on every loadGzData response.
	 */
	List<ApiProblem> datas;

	public void loadGzData() {
		// Fetches the problem list for the phone's two category ids. loadData sets these ids
		// first, so it calls this method only after parsing them.
		new HandleAsync().excute(new Listener() {
			@Override
			public void parse(String result) {
				if (!ValidateUtil.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String data = jsonObject.getString("data");
						// Gson turns the "data" array into ApiProblem objects.
						datas = new Gson().fromJson(data,
								new TypeToken<List<ApiProblem>>() {
								}.getType());
						// Every problem starts unchecked. Keys are list positions, so a shorter
						// new list leaves entries for the higher old indexes in the map.
						for (int i = 0; i < datas.size(); i++) {
							selectSatues.put(i, false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				JSONObject paras = new JSONObject();
				try {
					paras.put("first_cid", phone_id);
					paras.put("second_cid", phoneType_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return HttpEntity.doPostLocalForJson(
						"index.php?r=snipe/phone_trouble/index", paras);
			}
		});
	}

	/**
	 * 设置手机维修故障的的价格
	 * 
	 * @param repair_id
	 */
	public void loadRepairPrice(final String repair_id) {
		// The spinner is shown before the request and dismissed at the start of parse, whatever
		// the response.
		sweet.show();
		new HandleAsync().excute(new Listener() {

			@Override
			public void parse(String result) {
				sweet.dismiss();
				if (!ValidateUtil.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String data = jsonObject.getString("data");
						JSONObject daObject = new JSONObject(data);
						// order_amount replaces the value from loadData. CommitOrder then sends
						// this quoted amount.
						order_amount = daObject.getString("order_amount");
						repair_fees = daObject.getString("repair_fee");
						wxje_txt.setText("维修金额：" + order_amount);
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
				paras.add(new Pair("first_cid", phone_id));
				paras.add(new Pair("second_cid", phoneType_id));
				paras.add(new Pair("repair_ids", repair_id));
				paras.add(new Pair("repair_type", repair_type));
				// Sends the selected repair ids and the order's repair_type, together with the
				// phone categories, as form pairs.
				return HttpEntity.doPostLocal(
						"index.php?r=snipe/order/get_fee_by_repairs", paras);
			}
		});

	}

	/**
	 * 获取当前订单的信息
	 */
	public void loadData() {
		// Main refresh. It is called from onResume and after every successful action.
		sweet.show();
		new HandleAsync().excute(new Listener() {
			@Override
			public void parse(String result) {
				sweet.dismiss();
				if (!ValidateUtil.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String data = jsonObject.getString("data");
						JSONObject dataObj = new JSONObject(data);
						// Reads that are not assigned still throw JSONException if their key is
						// missing, which skips the rest of the parsing.
						dataObj.getString("id");
						String order_sn = dataObj.getString("order_sn");
						String status = dataObj.getString("status");
						dataObj.getString("ruid");
						repair_type = dataObj.getString("repair_type");
						String phone_info = dataObj.getString("phone_info");
						repair_info = dataObj.getString("repair_info");
						repair_info_confirm = dataObj
								.getString("repair_info_confirm");
						order_amount = dataObj.getString("order_amount");
						order_amount_confirm = dataObj
								.getString("order_amount_confirm");
						String message = dataObj.getString("message");
						String consignee = dataObj.getString("consignee");
						String telephone = dataObj.getString("telephone");
						address = dataObj.getString("address");
						String create_at = dataObj.getString("create_at");
						String service_date = dataObj
								.getString("service_date");
						String service_last_date = dataObj
								.getString("service_last_date");
						shipping_code = dataObj.getString("shipping_code");
						dataObj.getString("repair_fee");
						shipping_id = dataObj.getString("shipping_id");
						// The order's stored repair ids replace any ids picked in the problem
						// dialog.
						repair_id = dataObj.getString("repair_ids");
						phone_id = dataObj.getString("first_cid");
						phoneType_id = dataObj.getString("second_cid");
						ordertime.setText(create_at);
						remark_txt.setText(message);
						ddbh_txt.setText("订单编号：" + order_sn);
						lxr_txt.setText("联系人：" + consignee);
						lxdh_txt.setText("联系电话：" + telephone);
						// Only door-to-door orders (repair_type "1") show the visit time window.
						if ("1".equals(repair_type)) {
							smsj_txt.setVisibility(View.VISIBLE);
							smsj_txt.setText("上门时间：" + service_date + " — "
									+ service_last_date);
						} else {
							smsj_txt.setVisibility(View.GONE);
						}
						address_txt.setText("地址：" + address);
						sjxh_txt.setText("手机型号：" + phone_info);

						// The engineer's confirmed problems and amount take priority over the
						// customer's original ones.
						if (!ValidateUtil.isEmpty(repair_info_confirm)) {
							sjgz_txt.setText("手机故障：" + repair_info_confirm);
							wxje_txt.setText("维修金额：" + order_amount_confirm);
						} else {
							sjgz_txt.setText("手机故障：" + repair_info);
							wxje_txt.setText("维修金额：" + order_amount);
						}
						// The customer's shipping company and tracking number are shown in the
						// read-only second courier fields.
						kdgs_edta.setText(shipping_code);
						kddh_edta.setText(shipping_id);
						dataObj.getString("repair_engineer");
						// 放维修协议的

						String order_info = dataObj.getString("order_info");
						// order_info is an optional nested JSON object. A non-empty sign_image
						// makes qmImgUrl point to the signature image used by the "查看维修协议" link.
						if (!ValidateUtil.isEmpty(order_info)) {
							JSONObject orderinfo = new JSONObject(order_info);
							String sign_image = orderinfo
									.getString("sign_image");
							if (!"".equals(sign_image)) {
								qmImgUrl = "http://image.repair-shop.example/"
										+ sign_image;
							}
						}
						// 显示一些控件
						getOrderStatus(Integer.valueOf(repair_type),
								Integer.valueOf(status));
						// Runs after the status layout has been applied, because it needs the
						// first_cid and second_cid just stored in phone_id and phoneType_id.
						loadGzData();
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
				paras.add(new Pair("id", orderid));
				return HttpEntity.doPostLocal(
						"index.php?r=snipe/order/detail", paras);
			}
		});

	}

	/**
	 * Shows or hides controls for a repair type (1 door-to-door, 2 mail-in, 3 in-store) and a
	 * status code. Unknown types or statuses change nothing. The order-type label is set only for
	 * the three known types.
	 */
	@SuppressLint("NewApi")
	public void getOrderStatus(int repair_type, int status) {
		Log.i("IMG", "aaa");
		// The outer switch picks the service type, and each inner switch maps a status code to
		// view changes.
		switch (repair_type) {
		case 1:// 上门维修
			switch (status) {
			case 200:// 待接单
				twoBtn_layout.setVisibility(View.VISIBLE);
				break;
			case 210:// 已接单
				zp_txt.setVisibility(View.VISIBLE);
				xggz_txt.setVisibility(View.VISIBLE);
				tjzp_layout.setVisibility(View.VISIBLE);
				commit_btn.setVisibility(View.VISIBLE);
				break;
			case 220:// 检测完成 待用户确定
				stutes_layout.setVisibility(View.VISIBLE);
				status_txt.setText("检测完成");
				xy_txt.setText("待客户签协议");
				ckxy_txt.setText("签订维修协议");
				commit_btn.setVisibility(View.GONE);
				xggz_txt.setVisibility(View.GONE);
				twoBtn_layout.setVisibility(View.GONE);
				tjzp_layout.setVisibility(View.GONE);
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.shenghe1, 0, 0);
				break;
			case 230:// 已经签订协议
				stutes_layout.setVisibility(View.VISIBLE);
				status_txt.setText("已签协议");
				xy_txt.setText("待支付");
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.qianxieyi, 0, 0);
				break;
			case 240:// 已支付
				commit_btn.setText("维修完成");
				commit_btn.setVisibility(View.VISIBLE);
				stutes_layout.setVisibility(View.VISIBLE);
				status_txt.setText("维修中");
				xy_txt.setText("已支付");
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.qianxieyi, 0, 0);
				break;
			case 250:// 等待用户确定
				stutes_layout.setVisibility(View.VISIBLE);
				status_txt.setText("维修中");
				xy_txt.setText("待用户确认");
				commit_btn.setVisibility(View.GONE);
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.shenghe1, 0, 0);
				break;
			case 300:// 维修完成
				stutes_layout.setVisibility(View.VISIBLE);
				status_txt.setText("维修完成");
				xy_txt.setText("待评论");
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.xiuwan, 0, 0);
				break;
			case 400:// 已取消
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.quxiao, 0, 0);
				xy_txt.setText("已取消");
				status_txt.setText("已取消");
				commit_btn.setVisibility(View.GONE);
				stutes_layout.setVisibility(View.VISIBLE);
				ckxy_txt.setVisibility(View.GONE);
				break;
			case 500:
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.quxiao, 0, 0);
				xy_txt.setText("已取消");
				status_txt.setText("工程师已取消");
				commit_btn.setVisibility(View.GONE);
				stutes_layout.setVisibility(View.VISIBLE);
				twoBtn_layout.setVisibility(View.GONE);
				ckxy_txt.setVisibility(View.GONE);
				break;
			case 600:// 已评价
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.xiuwan, 0, 0);
				xy_txt.setText("已评论");
				status_txt.setText("已完成");
				twoBtn_layout.setVisibility(View.GONE);
				ckxy_txt.setText("查看维修协议");
				commit_btn.setVisibility(View.GONE);
				stutes_layout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			orderType_txt.setText("订单类型：上门维修");
			break;
		// Mail-in orders add statuses 201, 410, 420 and 550, and use the courier fields to send
		// the phone back.
		case 2:// 快递寄修
			switch (status) {
			case 200:// 待接单
				twoBtn_layout.setVisibility(View.VISIBLE);
				break;
			case 201:// 待邮寄
				stutes_layout.setVisibility(View.VISIBLE);
				status_txt.setText("待邮寄");
				xy_txt.setText("待邮寄");
				ckxy_txt.setVisibility(View.GONE);
				twoBtn_layout.setVisibility(View.GONE);
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.kdaa, 0, 0);
				break;
			case 210:// 已接单
				yjxx_txt.setVisibility(View.VISIBLE);
				zp_txt.setVisibility(View.VISIBLE);
				xggz_txt.setVisibility(View.VISIBLE);
				stutes_layout.setVisibility(View.GONE);
				tjzp_layout.setVisibility(View.VISIBLE);
				commit_btn.setVisibility(View.VISIBLE);
				kddh_edta.setVisibility(View.VISIBLE);
				kdgs_edta.setVisibility(View.VISIBLE);
				break;
			case 220:// 检测完成 待用户确定
				yjxx_txt.setVisibility(View.GONE);
				stutes_layout.setVisibility(View.VISIBLE);
				kddh_edta.setVisibility(View.GONE);
				kdgs_edta.setVisibility(View.GONE);
				status_txt.setText("检测完成");
				xy_txt.setText("待客户签协议");
				ckxy_txt.setText("签订维修协议");
				commit_btn.setVisibility(View.GONE);
				xggz_txt.setVisibility(View.GONE);
				tjzp_layout.setVisibility(View.GONE);
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.xiuwan, 0, 0);
				zp_txt.setVisibility(View.GONE);
				break;
			case 230:// 已经签订协议
				stutes_layout.setVisibility(View.VISIBLE);
				status_txt.setText("已签协议");
				xy_txt.setText("待支付");
				ckxy_txt.setText("查看维修协议");
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.qianxieyi, 0, 0);
				break;
			case 240:// 维修中
				commit_btn.setVisibility(View.VISIBLE);
				commit_btn.setText("维修完成");
				stutes_layout.setVisibility(View.GONE);
				status_txt.setText("维修中");
				xy_txt.setText("待用户确认");
				// At 240 the return-shipping section appears with the customer's address. The
				// engineer then picks a courier and enters a tracking number before pressing
				// "维修完成".
				kdinfo_txt.setText("寄回地址：" + address);
				kd_layout.setVisibility(View.VISIBLE);
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.qianxieyi, 0, 0);
				break;
			case 250:// 邮寄中
				stutes_layout.setVisibility(View.GONE);
				status_txt.setText("寄回中");
				kd_layout.setVisibility(View.VISIBLE);
				commit_btn.setVisibility(View.GONE);
				kdinfo_txt.setText("寄回中");
				// Once the phone is on its way back, the courier fields are locked and show the
				// stored shipping values.
				kddh_edt.setEditable(false);
				kdgs_edt.setClickAble(false);
				kdgs_edt.setEditable(false);
				kdgs_edt.setText(shipping_code);
				kddh_edt.setText(shipping_id);
				break;
			case 300:// 维修完成
				stutes_layout.setVisibility(View.VISIBLE);
				status_txt.setText("维修完成");
				xy_txt.setText("待评论");
				kd_layout.setVisibility(View.GONE);
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.xiuwan, 0, 0);
				break;
			case 400:// 已取消
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.quxiao, 0, 0);
				xy_txt.setText("已取消");
				status_txt.setText("已取消");
				stutes_layout.setVisibility(View.VISIBLE);
				ckxy_txt.setVisibility(View.GONE);
				break;
			// 410 reuses the return-shipping layout of 240, so finishOrder also handles this
			// status.
			case 410:// 维修完成
				commit_btn.setVisibility(View.VISIBLE);
				commit_btn.setText("维修完成");
				stutes_layout.setVisibility(View.GONE);
				xy_txt.setText("待用户确认");

				kdinfo_txt.setText("寄回地址：" + address);
				kd_layout.setVisibility(View.VISIBLE);
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.xiuwan, 0, 0);
				ckxy_txt.setVisibility(View.GONE);
				break;
			case 420:// 邮寄中
				stutes_layout.setVisibility(View.GONE);
				status_txt.setText("取消寄回中");
				kd_layout.setVisibility(View.VISIBLE);
				commit_btn.setVisibility(View.GONE);
				kdinfo_txt.setText("寄回中");
				// Same locked courier display as 250.
				kddh_edt.setEditable(false);
				kdgs_edt.setClickAble(false);
				kdgs_edt.setEditable(false);
				kdgs_edt.setText(shipping_code);
				kddh_edt.setText(shipping_id);
				break;
			case 500:// 工程提交已取消
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.quxiao, 0, 0);
				xy_txt.setText("已取消");
				status_txt.setText("工程师已取消");
				twoBtn_layout.setVisibility(View.GONE);
				stutes_layout.setVisibility(View.VISIBLE);
				ckxy_txt.setVisibility(View.GONE);
				break;
			case 550:
				kd_layout.setVisibility(View.GONE);
				stutes_layout.setVisibility(View.VISIBLE);
				status_txt.setText("维修完成");
				xy_txt.setText("待评论");
				ckxy_txt.setVisibility(View.GONE);
				kd_layout.setVisibility(View.GONE);
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.xiuwan, 0, 0);
				break;
			case 600:// 已评价
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.xiuwan, 0, 0);
				xy_txt.setText("已评论");
				status_txt.setText("已完成");
				stutes_layout.setVisibility(View.VISIBLE);
				twoBtn_layout.setVisibility(View.GONE);
				ckxy_txt.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			orderType_txt.setText("订单类型：快递寄修");
			break;
		// In-store repair follows the door-to-door flow but has no courier section.
		case 3:// 到店维修
			switch (status) {
			case 200:// 待接单
				twoBtn_layout.setVisibility(View.VISIBLE);
				break;
			case 210:// 已接单
				zp_txt.setVisibility(View.VISIBLE);
				xggz_txt.setVisibility(View.VISIBLE);
				tjzp_layout.setVisibility(View.VISIBLE);
				commit_btn.setVisibility(View.VISIBLE);
				twoBtn_layout.setVisibility(View.GONE);
				break;
			case 220:// 检测完成 待用户确定
				stutes_layout.setVisibility(View.VISIBLE);
				status_txt.setText("检测完成");
				xy_txt.setText("待客户签协议");
				ckxy_txt.setText("签订维修协议");
				commit_btn.setVisibility(View.GONE);
				xggz_txt.setVisibility(View.GONE);
				tjzp_layout.setVisibility(View.GONE);
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.xiuwan, 0, 0);
				break;
			case 230:// 已经签订协议
				stutes_layout.setVisibility(View.VISIBLE);
				status_txt.setText("已签协议");
				ckxy_txt.setText("查看维修协议");
				xy_txt.setText("待支付");
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.qianxieyi, 0, 0);
				break;
			case 240:// 已支付，维修完成
				commit_btn.setText("维修完成");
				commit_btn.setVisibility(View.VISIBLE);
				stutes_layout.setVisibility(View.VISIBLE);
				status_txt.setText("维修中");
				xy_txt.setText("待用户确认");
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.qianxieyi, 0, 0);
				break;
			case 250:// 等待用户确定
				stutes_layout.setVisibility(View.VISIBLE);
				status_txt.setText("维修完成");
				xy_txt.setText("待用户确认");
				commit_btn.setVisibility(View.GONE);
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.xiuwan, 0, 0);
				break;
			case 300:// 维修完成
				stutes_layout.setVisibility(View.VISIBLE);
				status_txt.setText("维修完成");
				xy_txt.setText("待评论");
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.xiuwan, 0, 0);
				break;
			case 400:// 已取消
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.quxiao, 0, 0);
				xy_txt.setText("已取消");
				status_txt.setText("已取消");
				commit_btn.setVisibility(View.GONE);
				stutes_layout.setVisibility(View.VISIBLE);
				ckxy_txt.setVisibility(View.GONE);
				twoBtn_layout.setVisibility(View.GONE);
				break;
			case 500:
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.quxiao, 0, 0);
				xy_txt.setText("已取消");
				status_txt.setText("工程师已取消");
				commit_btn.setVisibility(View.GONE);
				stutes_layout.setVisibility(View.VISIBLE);
				ckxy_txt.setVisibility(View.GONE);
				twoBtn_layout.setVisibility(View.GONE);
				break;
			case 600:// 已评价
				xy_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
						R.drawable.xiuwan, 0, 0);
				xy_txt.setText("已评论");
				status_txt.setText("已完成");
				twoBtn_layout.setVisibility(View.GONE);
				ckxy_txt.setVisibility(View.GONE);
				commit_btn.setVisibility(View.GONE);
				stutes_layout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			orderType_txt.setText("订单类型：到店维修");
			break;

		default:
			break;
		}
	}

	/**
	 * 取消订单
	 */
	public void cancelOrder() {
		// Posts a cancel request for this order. The server's message is always shown as a toast,
		// and a status of 10000 triggers a reload.
		new HandleAsync().excute(new Listener() {
			@Override
			public void parse(String result) {
				if (!ValidateUtil.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String message = jsonObject.getString("message");
						showToast(message);
						int status = jsonObject.getInt("status");
						// 10000 is the success code this screen checks in every action response.
						if (10000 == status) {
							loadData();
						}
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
				paras.add(new Pair("id", orderid));
				return HttpEntity.doPostLocal(
						"index.php?r=snipe/order/repair_cancel_order", paras);
			}
		});
	}

	/**
	 * 提交报价
	 */
	public void CommitOrder() {
		// Posts the engineer's quote: the chosen repair ids, the amount from loadRepairPrice and
		// the uploaded photo names.
		new HandleAsync().excute(new Listener() {
			@Override
			public void parse(String result) {
				if (!ValidateUtil.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String message = jsonObject.getString("message");
						showToast(message);
						int status = jsonObject.getInt("status");
						if (10000 == status) {
							loadData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				JSONObject paras = new JSONObject();
				try {
					paras.put("ruid", TyhcApplication.userbean.getUserId() + "");
					paras.put("id", orderid);
					// Fixed flag sent with every quote.
					paras.put("is_platform_materials", "1");
					paras.put("repair_ids", repair_id);
					paras.put("order_amount", order_amount);
					paras.put("log_image", imgPath);
					// Location fields are always sent as empty strings.
					paras.put("longitude", "");
					paras.put("address", "");
					paras.put("latitude", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return HttpEntity.doPostLocalForJson(
						"index.php?r=snipe/order/reset_order", paras);
			}

		});
	}

	/**
	 * 确认接单
	 */
	public void queryOrder() {
		// Accepts the order. Success reloads, and for a status-200 order the reload shows the next
		// stage's controls.
		new HandleAsync().excute(new Listener() {
			@Override
			public void parse(String result) {
				if (!ValidateUtil.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String message = jsonObject.getString("message");
						showToast(message);
						int status = jsonObject.getInt("status");
						if (10000 == status) {
							loadData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				JSONObject paras = new JSONObject();
				try {
					paras.put("ruid", TyhcApplication.userbean.getUserId() + "");
					paras.put("id", orderid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return HttpEntity.doPostLocalForJson(
						"index.php?r=snipe/order/confirm", paras);
			}
		});
	}

	/**
	 * 维修寄回
	 */
	public void finishOrder() {
		// Marks the repair finished. For mail-in orders this also sends the return courier code
		// and tracking number.
		new HandleAsync().excute(new Listener() {
			@Override
			public void parse(String result) {
				if (!ValidateUtil.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String message = jsonObject.getString("message");
						showToast(message);
						int status = jsonObject.getInt("status");
						if (10000 == status) {
							loadData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				JSONObject paras = new JSONObject();
				try {
					paras.put("ruid", TyhcApplication.userbean.getUserId() + "");
					paras.put("id", orderid);
					// comitExpress is empty unless a courier was picked from the popup in this
					// session.
					paras.put("express", comitExpress);
					// The tracking number is whatever the engineer typed into kddh_edt.
					paras.put("express_id", kddh_edt.getText());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return HttpEntity.doPostLocalForJson(
						"index.php?r=snipe/order/finish", paras);
			}

		});
	}
	
	/**
	 * PermissionGen calls this when both permissions of request 100 are granted. It shows the
	 * photo-source popup anchored at the bottom of the screen.
	 */
	@PermissionSuccess(requestCode = 100)
	public void openCamera(){
		PopupWindow pop= CommenUtil.initPopupWindow(this,bmap);
		pop.showAtLocation(imga, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 *相机获取失败
	 */
	@PermissionFail(requestCode = 100)
	public void failOpenCamera() {
		// Shown when either permission is refused.
		Toast.makeText(this, "存储权限获取失败，请进入设置-应用管理界面手动开启存储权限", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 将权限请求结果交给PermissionGen处理
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// PermissionGen needs the raw result to call the annotated success or failure method
		// above.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
	
	/**
	 * Handles photo results only. Request code 1 is a camera capture stored at imagePath, and 2 is
	 * a gallery pick returned as a content Uri. Other codes return at once.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri = null;
		// Clearing isRefresh stops the following onResume from reloading the order and resetting
		// the screen.
		if (requestCode == 1 || requestCode == 2) {
			isRefresh = false;
		} else {
			return;
		}
		// A camera photo counts only when the result is RESULT_OK. A gallery result needs only
		// non-null data.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			uri = Uri.fromFile(new File(imagePath));
		}
		if (requestCode == 2 && data != null) {
			uri = data.getData();
		}

		if (uri != null) {
			// The decoded bitmap is used only to check that the Uri can be read. The image shown
			// comes from the compressed file below.
			Bitmap bt = BMapUtil.decodeUriAsBitmap(uri, getContentResolver());
			if (bt != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The real file path of the Uri is both the source for compression and the file
				// that is uploaded.
				String fileSrc = BMapUtil.getRealFilePath(this, uri);
				
				bt = bmap.comp(fileSrc);
				bt = bmap.saveAsSmall(bt);
				
				// The reduced image is written to imagePath at JPEG quality 85.
				bmap.writeToFile(imagePath, bt, 85);
				
				// type chooses the slot and the name suffix: 1 is a, 2 is b, 3 is c. Each name is
				// the user id plus the suffix.
				switch (type) {
				case 1:
					// Slot A assigns imgPath instead of appending, so it starts a new list. B and
					// C append ",<id>b.jpg" and ",<id>c.jpg".
					imgPath=TyhcApplication.userbean.getUserId()+"a.jpg";
					// UpImgFile returns 1 for a successful upload. Only then is the thumbnail
					// shown.
					if (CommenUtil.UpImgFile(this,"snipe","sellorder",data_bucket,TyhcApplication.userbean.getUserId()+"a.jpg",fileSrc)==1) {
						imga.setImageBitmap(bt);
						Toast.makeText(EngineerOrderDetailActivity.this, "上传成功！", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(EngineerOrderDetailActivity.this, "上传失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					if (CommenUtil.UpImgFile(this,"snipe","sellorder",data_bucket,TyhcApplication.userbean.getUserId()+"b.jpg",fileSrc)==1) {
						imgb.setImageBitmap(bt);
						Toast.makeText(EngineerOrderDetailActivity.this, "上传成功！", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(EngineerOrderDetailActivity.this, "上传失败！", Toast.LENGTH_SHORT).show();
					}
					// The name is added with a leading comma, so after A then B imgPath reads
					// "<id>a.jpg,<id>b.jpg".
					imgPath+=","+TyhcApplication.userbean.getUserId()+"b.jpg";
					break;
				case 3:
					if (CommenUtil.UpImgFile(this,"snipe","sellorder",data_bucket,TyhcApplication.userbean.getUserId()+"c.jpg",fileSrc)==1) {
						imgc.setImageBitmap(bt);
						Toast.makeText(EngineerOrderDetailActivity.this, "上传成功！", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(EngineerOrderDetailActivity.this, "上传失败！", Toast.LENGTH_SHORT).show();
					}
					imgPath+=","+TyhcApplication.userbean.getUserId()+"c.jpg";
					break;
				default:
					break;
				}

			}

		}
	}

	/**
	 * onResume also runs on first start after onCreate, so this is where the first load happens.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Skipped after a photo result, so the photos already picked and the screen state stay in
		// place.
		if (isRefresh) {
			loadData();
		}

	}

}
