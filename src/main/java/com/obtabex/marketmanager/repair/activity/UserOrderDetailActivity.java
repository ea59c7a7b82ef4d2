/*
 * Shows one repair order to the customer and lets them act on it. onCreate binds the views, wires
 * the listeners and builds the courier picker popup; onResume then calls loadData, which posts the
 * user id and order id, copies the JSON reply into fields and views, and hands repair_type and
 * status to getOrderStatus to choose which panels show and what the commit button says. The commit
 * button's current label decides which request a click sends (cancel, submit shipping, confirm,
 * pay). Cancel, shipping and confirm reload the order when the reply status is 10000. Payment
 * instead starts another activity whose result returns through onActivityResult under request code
 * 118. Fields such as gcsid, gcsTelephone, repair_infos, order_amount_confirm and qmImgUrl are
 * shared state: loadData writes them and the click handlers and getOrderStatus read them, so every
 * action works on the most recently loaded order.
 */
package com.obtabex.marketmanager.repair.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.solrolix.widget.RoundedImageView;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.WebClientActivity;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HandleAsync.Listener;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.repair.adpter.TipsAdpter;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.ValidateUtil;
import com.obtabex.marketmanager.view.MyGridView;
import com.obtabex.marketmanager.view.TitleEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOrderDetailActivity extends Parent {

	private TextView sjxh_txt, sjgz_txt, fwfs_txt, lxdh_txt, dz_txt,sxdz_txt, ddzt_txt ;
	private TitleEditText kdgs_edt, kddh_edt;
	private LinearLayout jxz_layout, sm_layout, jsz_layout, yy_layout, ddx_layout, twoBtn_layout;
	private RoundedImageView headimg;
	private Button commit_btn;
	/**
	 * Read from the "orderid" extra in onCreate and sent as "id" by every request here;
	 * getStringExtra gives null when the extra is absent.
	 */
	private String orderid = "";
	private TextView des1_txt, des2_txt;
	private Button btn1, btn2;

	private TextView ddbh_txt, ddsj_txt, gcsxm_txt, gcsdh_txt, gcspf_txt, wxje_txt, ckxy_txt, sjjc_txt, wxxm_txt, wxfy_txt,
			ckyxa_txt, dddz_txt;

	private MyGridView gridview;
	private TipsAdpter tipsadpter;
	/**
	 * Courier choices in "CODE-name" form. The position of each entry becomes the view id of its
	 * row in createYhqBtn, and the row's click handler keeps the part before "-", so entries must
	 * stay in this form and this order.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Holds only the courier code, for example "SF" from "SF-顺丰快递". It stays empty until a popup
	 * row is tapped, and commitExpress sends it as it stands.
	 */
	private String comitExpress = "";// 快递公司
	
	/**
	 * Filled from the engineer object's repair_info, and only when repair_engineer is non-empty.
	 * getOrderStatus shows it as the detected fault from status 210 on.
	 */
	String repair_infos = ""; // 检测故障
	String repair_info = "";// 故障
	String phone_info ="";// 型号
	/**
	 * The confirmed amount. PayOrder charges it, and the paid-state lines and the 维修费用 line
	 * display it.
	 */
	String order_amount_confirm ="";
	
	
	String order_sn ="";
	String gcsid = "";
	String shipping_code="";
	String shipping_id="";
	String order_amount ="";// 维修金额
	
	/**
	 * Stays empty until order_info carries a non-empty sign_image. Both agreement links pass it as
	 * the url once the agreement label reads 查看维修协议.
	 */
	String qmImgUrl=""; //签名
	String telephone = "";
	/**
	 * The engineer's number, written only when loadData parses an engineer. Both call dialogs dial
	 * it.
	 */
	String gcsTelephone = "";
	private SweetAlertDialog dialog ;
	/**
	 * Null until createYhqBtn runs at the end of onCreate. The courier field's click handler
	 * passes it to CommenUtil.showPop.
	 */
	private PopupWindow mPopWindow = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_order_detail_layout);
		orderid = getIntent().getStringExtra("orderid");
		// One progress dialog, reused by every loadData call, which shows it before the request
		// and dismisses it at the start of parse.
		dialog = new SweetAlertDialog(this,  SweetAlertDialog.PROGRESS_TYPE);
		setLabel("订单详情");
		initView();
		setUpView();
		createYhqBtn();
	}

	private void initView() {
		list.add("STO-申通快递");
		list.add("ZTO-中通快递");
		list.add("YTO-圆通快递");
		list.add("YD-韵达快递");
		list.add("EMS-邮政");
		list.add("SF-顺丰快递");

		sjxh_txt = (TextView) findViewById(R.id.repair_order_detail_sjxh);
		sjgz_txt = (TextView) findViewById(R.id.repair_order_detail_sjgz);
		fwfs_txt = (TextView) findViewById(R.id.repair_order_detail_fwfs);
		lxdh_txt = (TextView) findViewById(R.id.repair_order_detail_lxdh);
		dz_txt = (TextView) findViewById(R.id.repair_order_detail_dz);
		ddzt_txt = (TextView) findViewById(R.id.repair_order_detail_stutes);
		sxdz_txt = (TextView) findViewById(R.id.repair_order_detail_jsdz);

		kdgs_edt = (TitleEditText) findViewById(R.id.repair_order_detail_kdgs);
		kddh_edt = (TitleEditText) findViewById(R.id.repair_order_detail_kddh);
		// The courier field takes no typing; its text only comes from a popup row, which sets the
		// same value into comitExpress.
		kdgs_edt.setEditable(false);
		kdgs_edt.setTiltleSize(14);
		kddh_edt.setTiltleSize(14);

		yy_layout = (LinearLayout) findViewById(R.id.repair_order_detail_yylayout);
		sm_layout = (LinearLayout) findViewById(R.id.repair_order_detail_smlayout);
		jsz_layout = (LinearLayout) findViewById(R.id.repair_order_detail_jszlayout);
		jxz_layout = (LinearLayout) findViewById(R.id.repair_order_detail_jxzlayout);
		ddx_layout = (LinearLayout) findViewById(R.id.repair_order_detail_ddwxlayout);
		twoBtn_layout = (LinearLayout) findViewById(R.id.repair_order_detail_twoBtnlayout);
		commit_btn = (Button) findViewById(R.id.repair_order_detail_commit);

		headimg = (RoundedImageView) findViewById(R.id.repair_order_detail_headimg);
		ddbh_txt = (TextView) findViewById(R.id.engineer_order_detail_orderId); // 订单编号
		ddsj_txt = (TextView) findViewById(R.id.engineer_order_detail_ordertime);// 订单时间
		des1_txt = (TextView) findViewById(R.id.repair_order_detail_des1);
		des2_txt = (TextView) findViewById(R.id.repair_order_detail_des2);

		gcsxm_txt = (TextView) findViewById(R.id.repair_order_detail_gcsmz);// 工程师名字
		gcsdh_txt = (TextView) findViewById(R.id.repair_order_detail_gcsdh);// 工程师电话
		gcspf_txt = (TextView) findViewById(R.id.repair_order_detail_gcspf);
		wxje_txt = (TextView) findViewById(R.id.repair_order_detail_wxje);// 维修金额
		ckxy_txt = (TextView) findViewById(R.id.repair_order_detail_cksmxy);// 维修协议
		ckxy_txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		sjjc_txt = (TextView) findViewById(R.id.repair_order_detail_sjjc); // 手机机型
		wxxm_txt = (TextView) findViewById(R.id.repair_order_detail_wxxm); // 维修项目
		wxfy_txt = (TextView) findViewById(R.id.repair_order_detail_wxfy); // 维修费用

		btn1 = (Button) findViewById(R.id.repair_order_detail_shBtn);
		btn2 = (Button) findViewById(R.id.repair_order_detail_pjBtn);

		ckyxa_txt = (TextView) findViewById(R.id.repair_order_detail_cksmxya);
		ckyxa_txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		
		dddz_txt = (TextView) findViewById(R.id.repair_order_detail_dddz); // 到店地址

		gridview = (MyGridView) findViewById(R.id.repair_order_detail_gcsGridview);
	}

	private void setUpView() {
		// This adapter holds the engineer's tags; loadData replaces its contents on each load.
		tipsadpter = new TipsAdpter(this);
		gridview.setAdapter(tipsadpter);
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showToast("此功能正在开发中！");
			}
		});

		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// gcsid is empty until loadData has parsed an engineer, so this screen gets an
				// empty id if it is opened before then.
				Intent intent = new Intent(UserOrderDetailActivity.this,
						RepairAppraiseActivity.class);
				intent.putExtra("order_id", orderid);
				intent.putExtra("gcsid", gcsid);
				startActivity(intent);
			}
		});

		headimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserOrderDetailActivity.this, EngineerDetailActivity.class);
				intent.putExtra("gcsid", gcsid);
				startActivity(intent);
			}
		});

		commit_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 按钮文字决定当前操作
				String txt = commit_btn.getText().toString();
				if ("取消订单".equals(txt)) {
					cancelOrder();

				} else if ("提交".equals(txt)) {
					commitExpress();
				} else if ("确认收到".equals(txt) || "维修完成".equals(txt)) {
					finishOrder();
				} else if ("立即支付".equals(txt)) {
					PayOrder();
				}
			}
		});

		// 选择快递公司
		kdgs_edt.setEditTextOnClickListeniner(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the popup built by createYhqBtn below the tapped field.
				CommenUtil.showPop(UserOrderDetailActivity.this, v, mPopWindow,
						Gravity.BOTTOM);
			}
		});
		

		//维修协议
		ckyxa_txt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent  intent = new Intent(UserOrderDetailActivity.this, WebClientActivity.class);
				// Both agreement links test the label of ckxy_txt, not their own. While it reads
				// 查看维修协议 (statuses 230 and 240) they open the signed agreement at qmImgUrl.
				// Otherwise they open the protocol page with orderid, type "1" and isSigned true.
				if("查看维修协议".equals(ckxy_txt.getText().toString())){
					intent.putExtra("url", qmImgUrl);
					intent.putExtra("webTag", "订单协议");
				}else{
					intent.setClass(UserOrderDetailActivity.this, WebClientActivity.class);
					intent.putExtra("url", MyConfig.ImgUrl + "index.php?r=nprotocol/detail");
					intent.putExtra("webTag", "订单协议");
					intent.putExtra("orderid", orderid);
					intent.putExtra("type", "1");
					intent.putExtra("isSigned", true);
				}
				startActivity(intent);
			}
		});
		
		ckxy_txt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent= new Intent(UserOrderDetailActivity.this, WebClientActivity.class);
				// Same two destinations as the ckyxa_txt link, chosen by the same label test.
				if("查看维修协议".equals(ckxy_txt.getText().toString())){
					intent.putExtra("url", qmImgUrl);
					intent.putExtra("webTag", "订单协议");
				}else{
					intent.setClass(UserOrderDetailActivity.this, WebClientActivity.class);
					intent.putExtra("url", MyConfig.ImgUrl + "index.php?r=nprotocol/detail");
					intent.putExtra("webTag", "订单协议");
					intent.putExtra("orderid", orderid);
					intent.putExtra("type", "1");
					intent.putExtra("isSigned", true);
				}
				startActivity(intent);
				
			}
		});
		
		//拨打电话
		gcsxm_txt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String tag = gcsxm_txt.getText().toString();
				// gcsTelephone holds the engineer's telephone field. The dialog
				// appears only once an engineer has been parsed (label starts with 工程师) and that
				// number is non-empty.
				if(tag.startsWith("工程师")&& !ValidateUtil.isEmpty(gcsTelephone)){
					AlertDialog.Builder builder =  new AlertDialog.Builder(UserOrderDetailActivity.this);
					builder.setTitle("提示");
					builder.setMessage("您要拨打电话联系吗？");
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Dials at once with the CALL_PHONE permission, else opens the
							// dialer.
							Intent intent = new Intent(Constant.callAction(UserOrderDetailActivity.this), Uri.parse("tel:" + gcsTelephone));
							startActivity(intent);
						}
					});
					builder.create().show();
				}
			}
		});
		
		gcsdh_txt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// getOrderStatus writes 检测机型 into this view from status 210 on, so the label no
				// longer starts with 电话 and the tap does nothing. The dialog is offered only while
				// the engineer's phone line is shown.
				String tag = gcsdh_txt.getText().toString();
				if(tag.startsWith("电话") && ! ValidateUtil.isEmpty(gcsTelephone)){
					AlertDialog.Builder builder =  new AlertDialog.Builder(UserOrderDetailActivity.this);
					builder.setTitle("提示");
					builder.setMessage("您要拨打电话联系吗？");
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Constant.callAction(UserOrderDetailActivity.this),  Uri.parse("tel:" + gcsTelephone));
							startActivity(intent);
						}
					});
					builder.create().show();
				}
				
			}
		});
	}

	/**
	 * Fetches the order and refreshes the whole screen. getResult builds the POST, and parse
	 * handles the reply string. An empty reply only dismisses the dialog and leaves every view as
	 * it was. getString throws JSONException on a missing key, and the catch only prints it, so
	 * views set before that key keep their new text and everything after it, getOrderStatus
	 * included, is skipped.
	 */
	public void loadData() {
		dialog.show();
		new HandleAsync().excute(new Listener() {
			@Override
			public void parse(String result) {
				dialog.dismiss();
				boolean empty = ValidateUtil.isEmpty(result);
				try {
					if (!empty) {
						JSONObject jsonObject = new JSONObject(result);
						String data = jsonObject.getString("data");
						JSONObject dataObj = new JSONObject(data);

						// The values read here and on the other unassigned getString lines are
						// discarded. Each read still throws if its key is absent, which aborts the
						// rest of the parse.
						dataObj.getString("id");
						order_sn = dataObj.getString("order_sn");
						String status = dataObj.getString("status");  // 状态
						dataObj.getString("ruid");
						String repair_type = dataObj.getString("repair_type");
						String repair_info_confirm = dataObj.getString("repair_info_confirm");
						phone_info = dataObj.getString("phone_info");
						repair_info = dataObj.getString("repair_info");
						order_amount = dataObj.getString("order_amount");// 维修金额
						order_amount_confirm = dataObj.getString("order_amount_confirm");
						dataObj.getString("message");
						dataObj.getString("consignee");
						telephone = dataObj.getString("telephone"); 
						String address = dataObj.getString("address");
						String create_at = dataObj.getString("create_at");
						dataObj.getString("service_date");
						dataObj.getString("service_last_date");
						 shipping_code = dataObj.getString("shipping_code");
						 shipping_id = dataObj.getString("shipping_id");
						 
						
						ddbh_txt.setText("订单编号：" + order_sn); 
						ddsj_txt.setText(create_at);
						lxdh_txt.setText("联系电话："+telephone);
						dz_txt.setText("地址："+address);
						sjxh_txt.setText("手机型号：" + phone_info); 

						// A non-empty repair_info_confirm means the order has confirmed details,
						// so the confirmed fault and amount replace the original ones. For
						// example, with repair_info_confirm "" the lines show repair_info and
						// order_amount.
						if(!ValidateUtil.isEmpty(repair_info_confirm)){
							sjgz_txt.setText("手机故障：" + repair_info_confirm);
							wxje_txt.setText("维修金额：" + order_amount_confirm);
						}else{
							sjgz_txt.setText("手机故障：" + repair_info);
							wxje_txt.setText("维修金额：" + order_amount);
						}
						dddz_txt.setText("到店地址：" + address); 
						sjjc_txt.setText("手机类型：" + phone_info); 
						wxxm_txt.setText("维修项目：" + repair_info); 
						// Unlike wxje_txt above, this line shows the confirmed amount even when
						// repair_info_confirm is empty.
						wxfy_txt.setText("维修费用：" + order_amount_confirm); 
						
						// 工程师信息
						String repair_engineer = dataObj.getString("repair_engineer");
						
						// With no engineer, gcsid, gcsTelephone and repair_infos keep the values
						// from an earlier load, or "" on the first load.
						if (!ValidateUtil.isEmpty(repair_engineer)) {
							JSONObject engineerObj = new JSONObject(repair_engineer);
							String name = engineerObj.getString("name");
							String avatar = engineerObj.getString("avatar");
							String total_mark = engineerObj.getString("total_mark"); // 评分
							String level = engineerObj.getString("level");
							String label = engineerObj.getString("label");
							String addressas = engineerObj.getString("address");
							gcsid = engineerObj.getString("uid"); //工程师ID
							
							sxdz_txt.setText("送修地址："+addressas);
							// 标签，以&分隔
							if(!ValidateUtil.isEmpty(label)){
								List<String> list = new ArrayList<String>();
								if(!label.contains("&")){
									list.add(label);
								}else{
									String[] tips = label.split("&");
									for(int i=0; i<tips.length; i++){
										list.add(tips[i]);
									}
								}
								// The old tags are cleared first because onResume reloads every
								// time; without the clear, each return to this screen would add
								// the tags again.
								tipsadpter.removeAll();
								tipsadpter.addCollection(list);
								tipsadpter.notifyDataSetChanged();
							}else{
								// Once hidden here, the grid is not made visible again by this
								// class; getOrderStatus also hides it from status 210 on.
								gridview.setVisibility(View.GONE);
							}
							// The avatar value is a path joined onto MyConfig.ImgUrl. Passing 0
							// for the default and error images means Volley sets no image before
							// the load or when it fails.
							TyhcApplication.getImageLoader().get(MyConfig.ImgUrl + avatar, ImageLoader.getImageListener(headimg, 0, 0));
							
							repair_infos = engineerObj.getString("repair_info"); // 工程师给出的结论
							gcsTelephone = engineerObj.getString("telephone");

							gcsxm_txt.setText("工程师：" + name);
							gcsdh_txt.setText("电话：" + gcsTelephone);
							gcspf_txt.setText("评分：" + total_mark + "      " + level);

						} 
						// Runs after the engineer block so that phone_info and repair_infos are
						// already set when getOrderStatus writes them into the views.
						getOrderStatus(Integer.valueOf(repair_type), Integer.valueOf(status));
						
						// qmImgUrl is set after getOrderStatus; this is enough because it is only
						// read when an agreement link is tapped. An empty sign_image leaves the
						// previous value in place.
						String order_info = dataObj.getString("order_info");
						if(!ValidateUtil.isEmpty(order_info)){
							JSONObject orderinfo = new JSONObject(order_info);
							String sign_image = orderinfo.getString("sign_image");
							if(!"".equals(sign_image)){
								qmImgUrl = "http://image.repairshop.example/" +sign_image;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getResult() {
				List<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", "" + TyhcApplication.userbean.getUserId()));
				paras.add(new Pair("id", orderid));
				return HttpEntity.doPostLocal("index.php?r=snipe/order/detail", paras);
			}
		});

	}

	/**
	 * The outer switch picks the service type and the inner switch picks the status. Each case
	 * changes only the views it names, so any other view keeps whatever the layout or an earlier
	 * call gave it. An unknown status changes nothing but the service-type line; an unknown
	 * repair_type changes nothing. For example, type 1 with status 230 labels the button 立即支付, so
	 * a click runs PayOrder and the agreement links open qmImgUrl. The lint suppression covers
	 * setCompoundDrawablesRelativeWithIntrinsicBounds, which needs a newer API level than the lint
	 * check assumes.
	 */
	@SuppressLint("NewApi")
	public void getOrderStatus(int repair_type, int status) {
		// repair_type：1 上门维修，2 快递寄修，3 到店维修
		switch (repair_type) {
		case 1: // 上门修
			switch (status) {
			case 100: 
				yy_layout.setVisibility(View.VISIBLE);
				commit_btn.setVisibility(View.VISIBLE);
				commit_btn.setText("取消订单");
				ddzt_txt.setText("预约成功");
				break;
			case 200:
				ddzt_txt.setText("待工程师确认");
				sm_layout.setVisibility(View.VISIBLE);
				// Adds a phone icon to the right of the engineer's name, which is tappable through
				// the dialog wired in setUpView.
				gcsxm_txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dhaa, 0);
				break;
			case 210:
				sm_layout.setVisibility(View.VISIBLE);
				commit_btn.setVisibility(View.GONE);
				wxje_txt.setVisibility(View.VISIBLE);
				ckxy_txt.setVisibility(View.GONE);
				gridview.setVisibility(View.GONE);
				// From here on the engineer's phone and rating lines are reused for the detected
				// model and fault. This is also what stops the gcsdh_txt call dialog.
				gcsdh_txt.setText("检测机型：" + phone_info); 
				gcspf_txt.setText("检测故障：" +repair_infos ); 
				// The label is set while the link is hidden, so the agreement links already take
				// the signing branch if they are tapped.
				ckxy_txt.setText("签订维修协议");
				ddzt_txt.setText("待检测");
				break;
			case 220:
				sm_layout.setVisibility(View.VISIBLE);
				commit_btn.setVisibility(View.VISIBLE);
				wxje_txt.setVisibility(View.VISIBLE);
				ckxy_txt.setVisibility(View.VISIBLE);
				gridview.setVisibility(View.GONE);
				gcsdh_txt.setText("检测机型：" + phone_info);
				gcspf_txt.setText("检测故障：" +repair_infos );
				ckxy_txt.setText("签订维修协议");
				ddzt_txt.setText("检测完成，待签协议");
				commit_btn.setText("取消订单");
				break;
			case 230:
				wxje_txt.setVisibility(View.VISIBLE);
				ckxy_txt.setVisibility(View.VISIBLE);
				sm_layout.setVisibility(View.VISIBLE);
				commit_btn.setVisibility(View.VISIBLE);
				gridview.setVisibility(View.GONE);
				gcsdh_txt.setText("检测机型：" +phone_info );
				gcspf_txt.setText("检测故障：" +repair_infos );
				ckxy_txt.setText("查看维修协议");
				ddzt_txt.setText("已签协议，待支付");
				commit_btn.setText("立即支付");
				break;
			case 240:
				sm_layout.setVisibility(View.VISIBLE);
				commit_btn.setVisibility(View.GONE);
				wxje_txt.setVisibility(View.VISIBLE);
				ckxy_txt.setVisibility(View.VISIBLE);
				gridview.setVisibility(View.GONE);
				gcsdh_txt.setText("检测机型：" +phone_info );
				gcspf_txt.setText("检测故障：" + repair_infos );
				// After payment this line shows the confirmed amount used for
				// paying.
				wxje_txt.setText("维修金额：" + order_amount_confirm + "      已支付");
				// The label is set while the button is hidden; the button stays hidden unless a
				// later status shows it.
				commit_btn.setText("维修完成");
				ddzt_txt.setText("已支付");
				break;
			case 250:
				sm_layout.setVisibility(View.GONE);
				commit_btn.setVisibility(View.VISIBLE);
				commit_btn.setText("维修完成");
				yy_layout.setVisibility(View.VISIBLE);
				// The relative variant puts the icon above the text, in the start-to-end layout
				// direction.
				des1_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.xiuwan, 0, 0);
				des1_txt.setText("待确认");
				ddzt_txt.setText("待确认");
				des2_txt.setText("工程师已确认维修完成~");
				break;
			case 300: // 维修完成，待评论
				twoBtn_layout.setVisibility(View.VISIBLE);
				yy_layout.setVisibility(View.VISIBLE);
				commit_btn.setVisibility(View.GONE);
				sm_layout.setVisibility(View.GONE);
				des1_txt.setText("维修完成");
				des2_txt.setText("给个好评吧   亲~");
				ddzt_txt.setText("待评论");
				break;
			case 400:
				yy_layout.setVisibility(View.VISIBLE);
				des2_txt.setVisibility(View.GONE);
				des1_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.quxiao, 0, 0);
				des1_txt.setText("已取消");
				ddzt_txt.setText("已取消");
				commit_btn.setVisibility(View.GONE);
				sm_layout.setVisibility(View.GONE);
				commit_btn.setVisibility(View.GONE);
				wxje_txt.setVisibility(View.GONE);
				ckxy_txt.setVisibility(View.GONE);
				break;
			case 500:
				yy_layout.setVisibility(View.VISIBLE);
				des2_txt.setVisibility(View.GONE);
				des1_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.quxiao, 0, 0);
				des1_txt.setText("工程师已取消");
				ddzt_txt.setText("已取消");
				sm_layout.setVisibility(View.GONE);
				commit_btn.setVisibility(View.GONE);
				wxje_txt.setVisibility(View.GONE);
				ckxy_txt.setVisibility(View.GONE);
				break;
			case 600:
				yy_layout.setVisibility(View.VISIBLE);
				des1_txt.setText("维修完成");
				des2_txt.setText("已评论");
				ddzt_txt.setText("已评论");
				twoBtn_layout.setVisibility(View.GONE);
				break;
			case 700:
				commit_btn.setVisibility(View.VISIBLE);
				yy_layout.setVisibility(View.VISIBLE);
				des2_txt.setVisibility(View.GONE);
				des1_txt.setText("维修完成");
				commit_btn.setText("申请售后");
				ddzt_txt.setText("售后");
				break;
			}
			fwfs_txt.setText("服务方式：上门维修");
			break;

		case 2: // 快递修
			switch (status) {
			case 100: 
				yy_layout.setVisibility(View.VISIBLE);
				commit_btn.setVisibility(View.VISIBLE);
				commit_btn.setText("取消订单");
				ddzt_txt.setText("预约成功");
				break;
			case 200:
				yy_layout.setVisibility(View.GONE); 
				commit_btn.setVisibility(View.GONE);
				ddzt_txt.setText("待工程师确认");
				sm_layout.setVisibility(View.VISIBLE);
				// For mail-in orders both lines get icons: a phone icon on the phone line and a
				// second icon on the name line.
				gcsdh_txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dhaa, 0);
				gcsxm_txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ltaa, 0);
				break;
			case 201:
				sm_layout.setVisibility(View.GONE); 
				yy_layout.setVisibility(View.GONE);
				// Shows the shipping entry panel with the button labelled 提交. The button then runs
				// commitExpress, which sends comitExpress and the tracking number typed into
				// kddh_edt.
				jsz_layout.setVisibility(View.VISIBLE); 
				commit_btn.setVisibility(View.VISIBLE);
				commit_btn.setText("提交");
				ddzt_txt.setText("待邮寄");
				break;
			case 210:
				jsz_layout.setVisibility(View.VISIBLE);
				// Locks both shipping fields and fills them with the server's shipping_code and
				// shipping_id, so they show what was sent rather than what was typed.
				kddh_edt.setEditable(false);
				commit_btn.setVisibility(View.GONE); 
				kdgs_edt.setClickAble(false); 
				kdgs_edt.setEditable(false);  
				ddzt_txt.setText("邮寄中");
				kdgs_edt.setText(shipping_code);
				kddh_edt.setText(shipping_id); 
				break;
			case 220:
				jsz_layout.setVisibility(View.GONE);
				sm_layout.setVisibility(View.VISIBLE);
				commit_btn.setVisibility(View.VISIBLE);
				wxje_txt.setVisibility(View.VISIBLE);
				ckxy_txt.setVisibility(View.VISIBLE);
				gridview.setVisibility(View.GONE);
				gcsdh_txt.setText("检测机型：" +phone_info );
				gcspf_txt.setText("检测故障：" +repair_infos );
				ckxy_txt.setText("签订维修协议");
				ddzt_txt.setText("检测完成，待签协议");
				commit_btn.setText("取消订单");
			
				break;
			case 230: 
				wxje_txt.setVisibility(View.VISIBLE);
				ckxy_txt.setVisibility(View.VISIBLE);
				sm_layout.setVisibility(View.VISIBLE);
				commit_btn.setVisibility(View.VISIBLE);
				gridview.setVisibility(View.GONE);
				gcsdh_txt.setText("检测机型：" +phone_info );
				gcspf_txt.setText("检测故障：" + repair_infos);
				commit_btn.setText("立即支付");
				ckxy_txt.setText("查看维修协议");
				ddzt_txt.setText("已签协议，待支付");
				break;
			case 240: 
				wxje_txt.setVisibility(View.VISIBLE);
				ckxy_txt.setVisibility(View.VISIBLE);
				sm_layout.setVisibility(View.VISIBLE);
				commit_btn.setVisibility(View.GONE);
				gridview.setVisibility(View.GONE);
				gcsdh_txt.setText("检测机型：" + phone_info);
				gcspf_txt.setText("检测故障：" + repair_infos );
				ckxy_txt.setText("查看维修协议");
				commit_btn.setText("维修完成");
				ddzt_txt.setText("已支付");
				break;
			case 250:
				sm_layout.setVisibility(View.GONE);
				commit_btn.setVisibility(View.VISIBLE);
				commit_btn.setText("维修完成");
				yy_layout.setVisibility(View.VISIBLE);
				des1_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.xiuwan, 0, 0);
				des1_txt.setText("待确认");
				ddzt_txt.setText("待确认");
				des2_txt.setText("工程师已确认维修完成~");
				break;
			case 300: // 维修完成，待评论
				twoBtn_layout.setVisibility(View.VISIBLE);
				yy_layout.setVisibility(View.VISIBLE);
				des1_txt.setText("维修完成");
				sm_layout.setVisibility(View.GONE);
				des2_txt.setText("给个好评吧   亲~");
				commit_btn.setVisibility(View.GONE);
				ddzt_txt.setText("待评论");
				break;
			case 400:
				yy_layout.setVisibility(View.VISIBLE);
				des2_txt.setVisibility(View.GONE);
				des1_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.quxiao, 0, 0);
				des1_txt.setText("已取消");
				ddzt_txt.setText("已完成");
				commit_btn.setVisibility(View.GONE);
				sm_layout.setVisibility(View.GONE);
				commit_btn.setVisibility(View.GONE);
				wxje_txt.setVisibility(View.GONE);
				ckxy_txt.setVisibility(View.GONE);
				break;
			case 410:
				yy_layout.setVisibility(View.VISIBLE);
				des2_txt.setVisibility(View.GONE);
				des1_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.quxiao, 0, 0);
				des1_txt.setText("已取消,待工程师寄回！");
				ddzt_txt.setText("已取消");
				commit_btn.setVisibility(View.GONE);
				sm_layout.setVisibility(View.GONE);
				commit_btn.setVisibility(View.GONE);
				wxje_txt.setVisibility(View.GONE);
				ckxy_txt.setVisibility(View.GONE);
				break;
			case 500:
				yy_layout.setVisibility(View.VISIBLE);
				des2_txt.setVisibility(View.GONE);
				des1_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.quxiao, 0, 0);
				des1_txt.setText("工程师已取消");
				ddzt_txt.setText("已完成");
				// Only this second text stays on screen, because it replaces the one set on the
				// line above.
				ddzt_txt.setText("工程师取消");
				commit_btn.setVisibility(View.GONE);
				sm_layout.setVisibility(View.GONE);
				commit_btn.setVisibility(View.GONE);
				wxje_txt.setVisibility(View.GONE);
				ckxy_txt.setVisibility(View.GONE);
				break;
			case 510:
				jsz_layout.setVisibility(View.VISIBLE);
				kddh_edt.setEditable(false); 
				kdgs_edt.setEditable(false);  
				ddzt_txt.setText("邮寄中");
				// As in status 500, the second setText replaces the first. The shipping fields are
				// locked, but here they are not refilled from shipping_code or shipping_id.
				ddzt_txt.setText("工程师取消,寄回");
				break;
			case 550:
				commit_btn.setVisibility(View.GONE);
				jsz_layout.setVisibility(View.GONE);
				twoBtn_layout.setVisibility(View.VISIBLE);
				yy_layout.setVisibility(View.VISIBLE);
				des1_txt.setText("维修完成");
				sm_layout.setVisibility(View.GONE);
				des2_txt.setText("给个好评吧   亲~");
				commit_btn.setVisibility(View.GONE);
				ddzt_txt.setText("待评论");
				break;
			case 420:
				yy_layout.setVisibility(View.GONE);
				jsz_layout.setVisibility(View.VISIBLE);
				kddh_edt.setEditable(false);  
				commit_btn.setVisibility(View.VISIBLE);
				kdgs_edt.setClickAble(false); 
				kdgs_edt.setEditable(false);  
				ddzt_txt.setText("邮寄中");
				kdgs_edt.setText(shipping_code);
				kddh_edt.setText(shipping_id);
				// This label routes a click to finishOrder, the same request 维修完成 uses.
				commit_btn.setText("确认收到");
				break;
				
			case 600:
				yy_layout.setVisibility(View.VISIBLE);
				des1_txt.setText("维修完成");
				des2_txt.setText("已完成");
				twoBtn_layout.setVisibility(View.GONE);
				ddzt_txt.setText("已评论");
				break;
			case 700:
				commit_btn.setVisibility(View.VISIBLE);
				yy_layout.setVisibility(View.VISIBLE);
				des2_txt.setVisibility(View.GONE);
				des1_txt.setText("维修完成");
				commit_btn.setText("申请售后");
				ddzt_txt.setText("售后");
				break;
			}
			fwfs_txt.setText("服务方式：快递寄修");
			break;

		case 3: // 到店修
			switch (status) {
			case 100:
				yy_layout.setVisibility(View.VISIBLE);
				commit_btn.setVisibility(View.VISIBLE);
				commit_btn.setText("取消订单");
				ddzt_txt.setText("预约成功");
				break;

			case 200:
				ddzt_txt.setText("到店中");
				// Shows the in-store panel, which status 210 and the cancel states hide again.
				ddx_layout.setVisibility(View.VISIBLE);
				break;
			case 210:
				sm_layout.setVisibility(View.VISIBLE);
				commit_btn.setVisibility(View.GONE);
				wxje_txt.setVisibility(View.VISIBLE);
				gridview.setVisibility(View.GONE);
				ddx_layout.setVisibility(View.GONE);
				gcsdh_txt.setText("检测机型：" + phone_info);
				gcspf_txt.setText("检测故障：" + repair_infos);
				ddzt_txt.setText("待检测");
				break;
			case 220:
				sm_layout.setVisibility(View.VISIBLE);
				commit_btn.setVisibility(View.VISIBLE);
				wxje_txt.setVisibility(View.VISIBLE);
				ckxy_txt.setVisibility(View.VISIBLE);
				gridview.setVisibility(View.GONE);
				gcsdh_txt.setText("检测机型：" +phone_info );
				gcspf_txt.setText("检测故障：" + repair_infos);
				ckxy_txt.setText("签订维修协议");
				ddzt_txt.setText("检测完成，待签协议");
				commit_btn.setText("取消订单");
				break;
			case 230:
				wxje_txt.setVisibility(View.VISIBLE);
				ckxy_txt.setVisibility(View.VISIBLE);
				sm_layout.setVisibility(View.VISIBLE);
				commit_btn.setVisibility(View.VISIBLE);
				gridview.setVisibility(View.GONE);
				commit_btn.setText("立即支付");
				gcsdh_txt.setText("检测机型：" + phone_info);
				gcspf_txt.setText("检测故障：" + repair_infos);
				ckxy_txt.setText("查看维修协议");
				ddzt_txt.setText("已签协议，待支付");
				break;
			case 240:
				sm_layout.setVisibility(View.VISIBLE);
				commit_btn.setVisibility(View.GONE);
				wxje_txt.setVisibility(View.VISIBLE);
				ckxy_txt.setVisibility(View.VISIBLE);
				gridview.setVisibility(View.GONE);
				gcsdh_txt.setText("检测机型：" +phone_info );
				gcspf_txt.setText("检测故障：" +repair_infos );
				wxje_txt.setText("维修金额：" + order_amount_confirm + "      已支付");
				commit_btn.setText("维修完成");
				ddzt_txt.setText("已支付");
				break;
			case 250:
				sm_layout.setVisibility(View.GONE);
				commit_btn.setVisibility(View.VISIBLE);
				commit_btn.setText("维修完成");
				yy_layout.setVisibility(View.VISIBLE);
				des1_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.xiuwan, 0, 0);
				des1_txt.setText("待确认");
				ddzt_txt.setText("待确认");
				des2_txt.setText("工程师已确认维修完成~");
				break;
			case 300: // 待用户评论
				twoBtn_layout.setVisibility(View.VISIBLE);
				yy_layout.setVisibility(View.VISIBLE);
				des1_txt.setText("维修完成");
				des2_txt.setText("给个好评吧   亲~");
				sm_layout.setVisibility(View.GONE);
				commit_btn.setVisibility(View.GONE);
				ddzt_txt.setText("待评论");
				break;
			case 400:
				yy_layout.setVisibility(View.VISIBLE);
				des2_txt.setVisibility(View.GONE);
				des1_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.quxiao, 0, 0);
				des1_txt.setText("已取消");
				ddzt_txt.setText("已取消");
				commit_btn.setVisibility(View.GONE);
				ddx_layout.setVisibility(View.GONE);
				break;
			case 500:// 工程师取消
				yy_layout.setVisibility(View.VISIBLE);
				des2_txt.setVisibility(View.GONE);
				des1_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.quxiao, 0, 0);
				des1_txt.setText("工程师已取消");
				ddzt_txt.setText("已取消");
				commit_btn.setVisibility(View.GONE);
				ddx_layout.setVisibility(View.GONE);
				sm_layout.setVisibility(View.GONE);
				commit_btn.setVisibility(View.GONE);
				wxje_txt.setVisibility(View.GONE);
				ckxy_txt.setVisibility(View.GONE);
				break;
			case 600:
				yy_layout.setVisibility(View.VISIBLE);
				des1_txt.setText("维修完成");
				des2_txt.setText("已评论");
				twoBtn_layout.setVisibility(View.GONE);
				ddzt_txt.setText("已评论");
				sm_layout.setVisibility(View.GONE);
				commit_btn.setVisibility(View.GONE);
				wxje_txt.setVisibility(View.GONE);
				ckxy_txt.setVisibility(View.GONE);
				break;
			case 700:
				commit_btn.setVisibility(View.VISIBLE);
				yy_layout.setVisibility(View.VISIBLE);
				des2_txt.setVisibility(View.GONE);
				des1_txt.setText("维修完成");
				commit_btn.setText("申请售后");
				ddzt_txt.setText("售后");
				break;
			}
			fwfs_txt.setText("服务方式：到店维修");
			break;
		default:
			break;
		}

	}

	/**
	 * Sends the cancel request without the progress dialog. The server's message is shown as a
	 * toast whatever the outcome, and only status 10000 reloads the order. A reply that is not
	 * valid JSON is only printed.
	 */
	public void cancelOrder() {
		new HandleAsync().excute(new Listener() {
			@Override
			public void parse(String result) {
				boolean empty = ValidateUtil.isEmpty(result);
				if (!empty) {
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
				List<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", "" + TyhcApplication.userbean.getUserId()));
				paras.add(new Pair("id", orderid));
				return HttpEntity.doPostLocal("index.php?r=snipe/order/cancel_order", paras);
			}
		});

	}
	
	/**
	 * Nothing here checks that a courier was picked or a tracking number entered; an empty
	 * comitExpress is sent as it stands. The reply is handled like cancelOrder's: always a toast,
	 * and a reload on 10000.
	 */
	public void commitExpress(){
		new HandleAsync().excute(new Listener() {
			@Override
			public void parse(String result) {
				boolean empty = ValidateUtil.isEmpty(result);
				if (!empty) {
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
				List<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", "" + TyhcApplication.userbean.getUserId()));
				paras.add(new Pair("id", orderid)); 
				paras.add(new Pair("express", comitExpress));
				paras.add(new Pair("express_id", kddh_edt.getText()));
				return HttpEntity.doPostLocal("index.php?r=snipe/order/fill_express", paras);
			}
		});
	}

	/**
	 * Unlike the other actions, this posts a JSON body, built in getResult, through
	 * doPostLocalForJson.
	 */
	public void PayOrder() {
		new HandleAsync().excute(new Listener() {
			@Override
			public void parse(String result) {
				boolean empty = ValidateUtil.isEmpty(result);
				if (!empty) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String message = jsonObject.getString("message");
						String data = jsonObject.getString("data");
						Log.i("IMG", data);
						int status = jsonObject.getInt("status");
						// On 10000 the reply's data string is handed, under the charge extra key,
						// to an activity named by class inside this app's own package, with
						// request code 118 so that onActivityResult can recognise its result. Any
						// other status shows the server message; the success path shows no
						// message.
						if ((10000 == status)) {
							Intent intent = new Intent();
							String packageName = getPackageName();
							ComponentName componentName = new ComponentName(
									packageName, packageName + ".wxapi.WXPayEntryActivity");
							intent.setComponent(componentName);
							intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
							startActivityForResult(intent, 118);
						}else{
							showToast(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				// The amount sent is order_amount_confirm, the same value the paid-state lines
				// display. If a put throws, the catch only prints it and the request still goes
				// out with the keys put so far.
				JSONObject paras = new JSONObject();
				try {
					paras.put("uid", "" + TyhcApplication.userbean.getUserId());
					paras.put("order_sn", order_sn); // 订单号
					paras.put("order_amount", order_amount_confirm);
					paras.put("subject", "小兽快修");
					paras.put("body", phone_info);
					paras.put("order_type", "2");
					paras.put("pay_type", "2");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return HttpEntity.doPostLocalForJson("index.php?r=snipe/pay/pay", paras);
			}
		});
	}

	/**
	 * Used for both 确认收到 and 维修完成; both labels post to the same confirm endpoint, and the reply is
	 * handled as in cancelOrder.
	 */
	public void finishOrder() {
		new HandleAsync().excute(new Listener() {
			@Override
			public void parse(String result) {
				boolean empty = ValidateUtil.isEmpty(result);
				if (!empty) {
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
				List<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", "" + TyhcApplication.userbean.getUserId()));
				paras.add(new Pair("id", orderid));
				return HttpEntity.doPostLocal("index.php?r=snipe/order/confirm_order", paras);
			}
		});
	}

	/**
	 * 创建一个POP，装载所有的按钮--动态按钮
	 */
	public void createYhqBtn() {
		// Builds the courier picker once, in onCreate, from list: a ScrollView wrapping a vertical
		// layout with one row per entry.
		ScrollView scrollView = new ScrollView(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setBackgroundResource(R.color.white);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < list.size(); i++) {
			TextView textView = new TextView(this);
			// The row's id is its index in list, 0 to 5 for the six entries, and the click handler
			// uses it to find the entry again.
			textView.setId(i);
			textView.setBackgroundResource(R.drawable.bottom_line_white_drawable);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 10, 10, 10);
			params.gravity = Gravity.CENTER_VERTICAL;
			textView.setLayoutParams(params);
			textView.setPadding(20, 20, 20, 20);
			textView.setText(list.get(i));
			layout.addView(textView);

			// 设置点击事件
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// For example, the row with id 5 holds "SF-顺丰快递", so comitExpress becomes "SF"
					// while the field shows the full entry.
					comitExpress = list.get(v.getId()).split("-")[0];
					kdgs_edt.setText(list.get(v.getId()));
					// mPopWindow is assigned only after this loop ends, but the handler runs on a
					// tap after the popup has been shown, so by then it is set.
					mPopWindow.dismiss();
				}
			});
		}
		scrollView.addView(layout);
		// 600 is a fixed height in pixels, and true makes the popup focusable.
		mPopWindow = new PopupWindow(scrollView,
				LinearLayout.LayoutParams.MATCH_PARENT, 600, true);
	}

	@Override
	public void onResume() {
		// Runs after onCreate and again after every return from another screen (appraisal,
		// agreement, payment), so what those screens changed shows up here. After a successful
		// payment, onActivityResult calls loadData as well.
		super.onResume();
		loadData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 118 matches the request code PayOrder uses. Any result other than RESULT_OK, for example
		// backing out of payment, does nothing here.
		if (requestCode == 118) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				// Only a pay_result that contains "success" counts as paid. Anything else, null
				// included, prints error_msg and extra_msg to standard output and shows the
				// failure string.
				if (!StringUtil.isNullOrEmpty(result)
						&& result.contains("success")) {
					showToast("支付成功");
					loadData();
				} else {
					String errorMsg = data.getExtras().getString("error_msg");
					String extraMsg = data.getExtras().getString("extra_msg");
					System.out.println("result=" + result + ",errorMsg="
							+ errorMsg + ",extraMsg=" + extraMsg);
					showToast(getResources().getString(R.string.error_pay_fail));
				}
			}
		}
	}
}
