/*
 * Shows the progress of one after-sale repair request, picked by the "tcode" intent extra, and
 * lets the user act on it. onCreate injects the views, fills the list of stage panels, wires click
 * handlers and calls getData. getData posts tcode, keeps the reply in faxBean, and judgeApplyState
 * turns its state text into one stage panel, progress icons and repair-type details. Depending on
 * repair type and motype, the user can enter a carrier and tracking number, book a pickup with a
 * date-time picker, or confirm receipt. Each request goes through a HandleAsync.Listener whose
 * getResult posts and whose parse updates the views. faxBean is the shared state that every later
 * handler reads.
 */
package com.obtabex.marketmanager;

import com.obtabex.marketmanager.net.MyConfig;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.activity.RequestAfterSell;
import com.obtabex.marketmanager.activity.WebClientActivity;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.Custom_dialog;
import com.obtabex.marketmanager.view.MyDateAndTimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AfterSellProcessActivity extends Parent implements OnClickListener {

	@ViewInject(R.id.tv_returnToAfterSellBook)
	TextView tv_returnToAfterSellBook;
	@ViewInject(R.id.tv_returnToAfterSellBook2)
	TextView tv_returnToAfterSellBook2;

	@ViewInject(R.id.tv_lookDeliveryInfo)
	TextView tv_lookDeliveryInfo;

	@ViewInject(R.id.tv_contact)
	TextView tv_contact;

	@ViewInject(R.id.tv_subscribeState)
	TextView tv_subscribeState;

	@ViewInject(R.id.tv_subscribeFailReason)
	TextView tv_subscribeFailReason;

	@ViewInject(R.id.tv_reSubscribe)
	TextView tv_reSubscribe;

	@ViewInject(R.id.btn_submitSubscribeInfo)
	Button btn_submitSubscribeInfo;

	@ViewInject(R.id.lin_fillInSubscribeInfo)
	LinearLayout lin_fillInSubscribeInfo;

	@ViewInject(R.id.edt_fromName)
	EditText edt_fromName;

	@ViewInject(R.id.edt_fromPhone)
	EditText edt_fromPhone;

	@ViewInject(R.id.edt_fromAddr)
	EditText edt_fromAddr;

	@ViewInject(R.id.tv_subscribeTime)
	TextView tv_subscribeTime;

	@ViewInject(R.id.lin_faxType)
	LinearLayout lin_faxType;

	@ViewInject(R.id.tv_fax_detail)
	TextView tv_fax_detail;

	/**
	 * 判断用户选择的是不是日期
	 */
	boolean hasYMD = false;

	/**
	 * 判断用户选择的是不是时分
	 */
	boolean hasHMM = false;

	@ViewInject(R.id.lin_faxerInfo)
	LinearLayout lin_faxerInfo;

	@ViewInject(R.id.tv_faxerName)
	TextView tv_faxerName;

	@ViewInject(R.id.tv_faxerPhone)
	TextView tv_faxerPhone;

	@ViewInject(R.id.tv_faxerAddr)
	TextView tv_faxerAddr;

	/**
	 * Request identifier from the launching intent. It is posted as "tcode" to cmessage, embedded
	 * in the agreement page URL and passed on to RequestAfterSell.
	 */
	private String tcode;

	/**
	 * Read from the intent, with 2 when the extra is absent. A value of 2 switches the
	 * express-repair form to carrier and tracking number entry submitted by comitKDInfo; any other
	 * value shows the pickup booking form submitted by subscribeDeliver.
	 */
	private int motype;

	@ViewInject(R.id.tv_fax_type)
	TextView tv_fax_type;

	@ViewInject(R.id.tv_confirmReceive_Tag)
	TextView tv_confirmReceive_Tag;

	@ViewInject(R.id.txt_fromName)
	TextView txt_fromName;
	@ViewInject(R.id.txt_fromPhoe)
	TextView txt_fromPhoe;
	@ViewInject(R.id.tv_shipIdInfo)
	TextView tv_shipIdInfo;
	@ViewInject(R.id.tv_shipCompanyInfo)
	TextView tv_shipCompanyInfo;

	@ViewInject(R.id.layout_smdz)
	LinearLayout layout_smdz;
	@ViewInject(R.id.relayout_smsj)
	RelativeLayout relayout_smsj;

	/**
	 * Assigned only when a cmessage reply has code 200. The click and submit handlers all
	 * dereference it, so they rely on getData having succeeded first.
	 */
	private FaxStateBean faxBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_after_sell_process);
		setTitle("申请售后");
		setLabel("申请售后");
		// Injection fills every @ViewInject field, so it must run before initView and getData
		// touch any view.
		ViewUtils.inject(this);
		// The progress dialog is created here, before getData, because getData and the other
		// requests show and dismiss this one instance.
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		tcode = getIntent().getStringExtra("tcode");
		motype = getIntent().getIntExtra("motype", 2);
		initView();
		getData();
	}

	private SweetAlertDialog sweet;

	/**
	 * Posts tcode to the cmessage endpoint while the shared progress dialog is up. It is called on
	 * create and again after comitKDInfo succeeds, so the whole display is rebuilt from the server
	 * state.
	 */
	private void getData() {
		if (!sweet.isShowing() && sweet!=null) {
			sweet.show();
		}
		HandleAsync ha = new HandleAsync();
		ha.excute(new HandleAsync.Listener() {

			@Override
			public void parse(String rlt) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				// An empty or null reply only shows a failure toast, and faxBean keeps its
				// previous value.
				if (StringUtil.isNullOrEmpty(rlt)) {
					showToast("售后数据获取失败！");
				} else {
					try {
						JSONObject json = new JSONObject(rlt);
						int code = json.getInt("code");
						// On code 200 Gson maps the "data" object onto FaxStateBean by field name,
						// so the JSON keys must match the field names. Any other code shows the
						// server's "message". JSON errors are only printed.
						if (code == 200) {
							Gson gson = new Gson();
							faxBean = gson.fromJson(json.getString("data"),
									FaxStateBean.class);
							judgeApplyState();
						} else {
							String message = json.getString("message");
							showToast(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("tcode", tcode));
				return HttpEntity.doPostLocal("index.php?r=customerservice/cmessage",
						paras);
			}
		});
	}

	/**
	 * Holds the server's view of one request. faxtype selects the repair mode: 0 is in-store, 1 is
	 * express and 2 is on-site, as the switch in judgeApplyState labels them. condition 1 marks
	 * the returned device as received. userlognum and adminlognum hold the user's and the
	 * returning side's tracking numbers.
	 */
	class FaxStateBean {
		private String id_LJ_;
		private String name;
		private String contact;
		private String address;
		private String state;
		private String userlog;
		private String userlognum;
		private String adminlog;
		private String adminlognum;
		private int faxtype;
		private int condition;
		private String notAgreeDES;
		private String toname;
		private String tophone;
		private String toaddress;

		public String getId_LJ_() {
			return id_LJ_;
		}

		public void setId_LJ_(String id_LJ_) {
			this.id_LJ_ = id_LJ_;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getContact() {
			return contact;
		}

		public void setContact(String contact) {
			this.contact = contact;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getUserlog() {
			return userlog;
		}

		public void setUserlog(String userlog) {
			this.userlog = userlog;
		}

		public String getUserlognum() {
			return userlognum;
		}

		public void setUserlognum(String userlognum) {
			this.userlognum = userlognum;
		}

		public String getAdminlog() {
			return adminlog;
		}

		public void setAdminlog(String adminlog) {
			this.adminlog = adminlog;
		}

		public String getAdminlognum() {
			return adminlognum;
		}

		public void setAdminlognum(String adminlognum) {
			this.adminlognum = adminlognum;
		}

		public int getFaxtype() {
			return faxtype;
		}

		public void setFaxtype(int faxType) {
			this.faxtype = faxType;
		}

		public int getCondition() {
			return condition;
		}

		public void setCondition(int condition) {
			this.condition = condition;
		}

		public String getNotAgreeDES() {
			return notAgreeDES;
		}

		public void setNotAgreeDES(String notAgreeDES) {
			this.notAgreeDES = notAgreeDES;
		}

		public String getToname() {
			return toname;
		}

		public void setToname(String toname) {
			this.toname = toname;
		}

		public String getTophone() {
			return tophone;
		}

		public void setTophone(String tophone) {
			this.tophone = tophone;
		}

		public String getToaddress() {
			return toaddress;
		}

		public void setToaddress(String toaddress) {
			this.toaddress = toaddress;
		}

	}

	@ViewInject(R.id.tv_aftersell_process1)
	TextView tv_aftersell_process1;
	@ViewInject(R.id.lin_aftersell_process2_unpass)
	LinearLayout lin_aftersell_process2_unpass;
	@ViewInject(R.id.lin_aftersell_process2_passed)
	LinearLayout lin_aftersell_process2_passed;
	@ViewInject(R.id.check_unpass)
	TextView tv_check_unpass;
	@ViewInject(R.id.tv_aftersell_process3_pass)
	TextView tv_aftersell_process3_pass;
	@ViewInject(R.id.lin_aftersell_process3_unpass)
	LinearLayout lin_aftersell_process3_unpass;
	@ViewInject(R.id.lin_aftersell_process4_unreceive)
	LinearLayout lin_aftersell_process4_unreceive;

	// 进度
	@ViewInject(R.id.tv_prossess1_label)
	TextView tv_label1;
	@ViewInject(R.id.tv_prossess2_label)
	TextView tv_label2;
	@ViewInject(R.id.tv_prossess3_label)
	TextView tv_label3;
	@ViewInject(R.id.tv_prossess4_label)
	TextView tv_label4;

	@ViewInject(R.id.tv_prossess_detail)
	TextView tv_prossess_detail;

	@ViewInject(R.id.iv_points1)
	ImageView iv_points1;
	@ViewInject(R.id.iv_points2)
	ImageView iv_points2;
	@ViewInject(R.id.iv_points3)
	ImageView iv_points3;

	@ViewInject(R.id.btn_process4_action)
	TextView btn_process4_action;

	@ViewInject(R.id.tv_faxUnPassReson)
	TextView tv_faxUnPassReson;

	@ViewInject(R.id.tv_checkUnPassReson)
	TextView tv_checkUnPassReson;

	/**
	 * The order of additions in initView fixes the indices judgeApplyState uses. 0 is submitted, 1
	 * is review passed, 2 is review rejected, 3 is testing, 4 is testing rejected and 5 is
	 * returned.
	 */
	List<View> layouts = new ArrayList<View>();

	/**
	 * 最后所在的子 View
	 */
	int lastItem;

	/**
	 * Maps faxBean's state text to a stage. Each branch hides the panel at lastItem, stores the
	 * new index and shows that panel. It then sets the four stage label icons, the three connector
	 * dots (orange up to the reached stage) and the large status icon. "没有申请" and any state text
	 * not listed here leave the screen unchanged.
	 */
	private void judgeApplyState() {
		String applyState = faxBean.getState();
		if (!applyState.equals("没有申请")) {
			if (applyState.equals("初步审核中")) {
				// Hiding the old panel before reassigning lastItem is what keeps a reload from
				// leaving two stage panels visible.
				layouts.get(lastItem).setVisibility(View.INVISIBLE);
				lastItem = 0;
				layouts.get(lastItem).setVisibility(View.VISIBLE);
				setSmallIcon(tv_label1, R.drawable.submit_small); // "提交售后"
				setSmallIcon(tv_label2, R.drawable.check_nomal); // "初步审核"
				setSmallIcon(tv_label3, R.drawable.check_fex_normal); // "检测维修"
				setSmallIcon(tv_label4, R.drawable.fax_finish_normal); // "修完寄回"

				setPointsImage(iv_points1,false);
				setPointsImage(iv_points2,false);
				setPointsImage(iv_points3,false);
				
				setBigIcon(tv_prossess_detail, "提交完成",
						R.drawable.submit_big);

			} else if (applyState.equals("初步审核通过")) {
				layouts.get(lastItem).setVisibility(View.INVISIBLE);
				lastItem = 1;
				layouts.get(lastItem).setVisibility(View.VISIBLE);
				setSmallIcon(tv_label1, R.drawable.submit_small);
				setSmallIcon(tv_label2, R.drawable.review_pass_small);
				setSmallIcon(tv_label3, R.drawable.check_fex_normal);
				setSmallIcon(tv_label4, R.drawable.fax_finish_normal);
				
				setPointsImage(iv_points1,true);
				setPointsImage(iv_points2,false);
				setPointsImage(iv_points3,false);

				setBigIcon(tv_prossess_detail, "初步审核通过",
						R.drawable.review_pass_big);

				// Only this stage fills the repair-type section. A faxtype other than 0, 1 or 2
				// leaves it as laid out.
				switch (faxBean.getFaxtype()) {
				case 0:// "到店维修"
					tv_lookDeliveryInfo.setVisibility(View.GONE);
					lin_faxerInfo.setVisibility(View.VISIBLE);
					lin_fillInSubscribeInfo.setVisibility(View.GONE);
					tv_fax_type.setText("到店维修");
					// motype only changes the explanatory text for in-store repair. The contact
					// and address come from the to* fields.
					if (motype == 2) {
						tv_fax_detail.setText("根据提示前往维修网点送修；为您更换市场正品屏");

					} else {
						tv_fax_detail.setText("根据提示前往维修网点送修；可选择更换官方原装屏或市场正品屏");

					}
					tv_faxerName.setText(faxBean.getToname());
					tv_faxerPhone.setText(faxBean.getTophone());
					tv_faxerAddr.setText(faxBean.getToaddress());
					tv_subscribeState.setVisibility(View.GONE);
					tv_subscribeFailReason.setVisibility(View.GONE);
					tv_reSubscribe.setVisibility(View.GONE);
					break;
				case 1:// "快递寄修"
					tv_lookDeliveryInfo.setVisibility(View.VISIBLE);
					lin_faxerInfo.setVisibility(View.GONE);
					tv_fax_type.setText("快递寄修");
					if (motype == 2) {
						tv_fax_detail.setText("请自行预约快递上门哦！更换屏幕为市场正品屏");
					} else {
						tv_fax_detail.setText("预约快递员免费上门取件；更换屏幕为官方原装屏");
					}
					// No user tracking number yet means nothing has been booked or sent, so the
					// input form is shown. Otherwise the success message is shown instead.
					if (StringUtil.isEmpty(faxBean.getUserlognum())) {// 暂时没有预约哦！

						if (motype == 2) {
							// With motype 2 the name and phone inputs are relabelled as carrier
							// and tracking number. The time and address rows are hidden because
							// comitKDInfo sends only those two fields.
							txt_fromName.setText("物流公司：");
							txt_fromPhoe.setText("快递单号：");

							edt_fromName.setHint("请输入物流公司");
							edt_fromPhone.setHint("请输入快递单号");

							lin_fillInSubscribeInfo.setVisibility(View.VISIBLE);
							relayout_smsj.setVisibility(View.GONE);
							layout_smdz.setVisibility(View.GONE);

							tv_subscribeState.setVisibility(View.GONE);
							tv_subscribeFailReason.setVisibility(View.GONE);
							tv_reSubscribe.setVisibility(View.GONE);

						} else {

							relayout_smsj.setVisibility(View.VISIBLE);
							layout_smdz.setVisibility(View.VISIBLE);
							txt_fromName.setText("寄件人姓名：");
							txt_fromPhoe.setText("寄件人电话：");

							edt_fromName.setHint("请输入寄件人姓名");
							edt_fromPhone.setHint("请输入寄件人电话");

							lin_fillInSubscribeInfo.setVisibility(View.VISIBLE);
							// For pickup booking the sender fields are pre-filled from the
							// application's name, contact and address.
							edt_fromName.setText(faxBean.getName());
							edt_fromPhone.setText(faxBean.getContact());
							edt_fromAddr.setText(faxBean.getAddress());
							
							tv_subscribeState.setVisibility(View.GONE);
							tv_subscribeFailReason.setVisibility(View.GONE);
							tv_reSubscribe.setVisibility(View.GONE);
						}
					} else {
						lin_fillInSubscribeInfo.setVisibility(View.GONE);
						tv_subscribeState.setVisibility(View.VISIBLE);
						tv_subscribeFailReason.setVisibility(View.GONE);
						tv_reSubscribe.setVisibility(View.GONE);
						tv_subscribeState.setText("预约成功！请等待快递员上门取件");

					}
					break;
				case 2:// "上门快修"
					tv_lookDeliveryInfo.setVisibility(View.GONE);
					lin_fillInSubscribeInfo.setVisibility(View.GONE);
					lin_faxerInfo.setVisibility(View.VISIBLE);
					tv_subscribeState.setVisibility(View.GONE);
					tv_subscribeFailReason.setVisibility(View.GONE);
					tv_reSubscribe.setVisibility(View.GONE);

					tv_fax_type.setText("上门快修");
					tv_fax_detail.setText("工程师上门，更换市场正品屏（3公里内上门费58元，3公里外98元）");
					tv_faxerName.setText(faxBean.getToname());
					tv_faxerPhone.setText(faxBean.getTophone());
					tv_faxerAddr.setText(faxBean.getToaddress());

					break;
				}
			} else if (applyState.equals("初步审核不通过")) {
				// Rejected states add the top-right re-upload label so the user can submit a new
				// application.
				RightIcon();
				layouts.get(lastItem).setVisibility(View.INVISIBLE);
				lastItem = 2;
				layouts.get(lastItem).setVisibility(View.VISIBLE);
				setSmallIcon(tv_label1, R.drawable.submit_small);
				setSmallIcon(tv_label2, R.drawable.review_unpass_small);
				setSmallIcon(tv_label3, R.drawable.check_fex_normal);
				setSmallIcon(tv_label4, R.drawable.fax_finish_normal);
				setPointsImage(iv_points1,true);
				setPointsImage(iv_points2,false);
				setPointsImage(iv_points3,false);
				
				setBigIcon(tv_prossess_detail, "初步审核不通过！",
						R.drawable.review_unpass_big);
				// The empty-string prefix makes a null reason display as the text "null" rather
				// than throwing.
				tv_checkUnPassReson.setText(""+faxBean.getNotAgreeDES());
			} else if (applyState.equals("检测维修中")
					|| applyState.equals("检测维修通过")) {
				layouts.get(lastItem).setVisibility(View.INVISIBLE);
				lastItem = 3;
				layouts.get(lastItem).setVisibility(View.VISIBLE);
				setSmallIcon(tv_label1, R.drawable.submit_small);
				setSmallIcon(tv_label2, R.drawable.review_pass_small);
				setSmallIcon(tv_label3, R.drawable.check_fex_small);
				setSmallIcon(tv_label4, R.drawable.fax_finish_normal);
				
				setPointsImage(iv_points1,true);
				setPointsImage(iv_points2,true);
				setPointsImage(iv_points3,false);
				
				setBigIcon(tv_prossess_detail, "检测维修中",
						R.drawable.check_fex_big);
			} else if (applyState.equals("检测维修不通过")) {
				RightIcon();
				tv_check_unpass.setText("您的手机检测不通过而被驳回！");

				layouts.get(lastItem).setVisibility(View.INVISIBLE);
				lastItem = 4;
				layouts.get(lastItem).setVisibility(View.VISIBLE);
				setSmallIcon(tv_label1, R.drawable.submit_small);
				setSmallIcon(tv_label2, R.drawable.review_pass_small);
				setSmallIcon(tv_label3, R.drawable.check_no_pass_small);
				setSmallIcon(tv_label4, R.drawable.fax_finish_normal);
				setPointsImage(iv_points1,true);
				setPointsImage(iv_points2,true);
				setPointsImage(iv_points3,false);
				
				setBigIcon(tv_prossess_detail, "检测维修不通过",
						R.drawable.check_no_pass_big);

				tv_faxUnPassReson.setText(""+faxBean.getNotAgreeDES());
			} else if (applyState.equals("修完寄回")) {
				tv_check_unpass.setText("您的手机已为您维修完成，请注意查收！");
				layouts.get(lastItem).setVisibility(View.INVISIBLE);
				lastItem = 5;
				layouts.get(lastItem).setVisibility(View.VISIBLE);
				setSmallIcon(tv_label1, R.drawable.submit_small);
				setSmallIcon(tv_label2, R.drawable.review_pass_small);
				setSmallIcon(tv_label3, R.drawable.check_fex_small);
				setSmallIcon(tv_label4, R.drawable.fax_finish_small);
				setBigIcon(tv_prossess_detail, "修完寄回",
						R.drawable.fax_finish_big);
				setPointsImage(iv_points1,true);
				setPointsImage(iv_points2,true);
				setPointsImage(iv_points3,true);

				setReturnBackDeliver();

			} else if (applyState.equals("机器驳回")) {// 机器驳回
				RightIcon();
				tv_check_unpass.setText("您的手机检测不通过而被驳回！");
				layouts.get(lastItem).setVisibility(View.INVISIBLE);
				lastItem = 5;
				layouts.get(lastItem).setVisibility(View.VISIBLE);
				setSmallIcon(tv_label1, R.drawable.submit_small);
				setSmallIcon(tv_label2, R.drawable.review_pass_small);
				setSmallIcon(tv_label3, R.drawable.check_fex_small);
				setSmallIcon(tv_label4, R.drawable.fax_unpass_small);
				setBigIcon(tv_prossess_detail, "检测不通过",
						R.drawable.fax_unpass_big);
				
				setPointsImage(iv_points1,true);
				setPointsImage(iv_points2,true);
				setPointsImage(iv_points3,true);
				
				setReturnBackDeliver();
			}
		}
	}

	/**
	 * Registers the top-right label; a tap opens RequestAfterSell marked as a repeat application
	 * with the same tcode.
	 */
	public void RightIcon() {
		setTopRightLabel(0, "重新上传", new OnClickListener() {// 非首次申请==>重新上传申请售后
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AfterSellProcessActivity.this,
								RequestAfterSell.class);
						intent.putExtra("apply", "非第一次申请");
						intent.putExtra("tcode", tcode);
						startActivity(intent);
					}
				});
	}

	/**
	 * Fills panel 5 from faxBean. For faxtype 0 or 2 the return shipping rows and button are
	 * hidden; for any other type they show adminlog and adminlognum. condition 1 turns the button
	 * into a disabled "received" state with the tag shown; any other value leaves it enabled for
	 * confirming.
	 */
	private void setReturnBackDeliver() {
		if (faxBean.getFaxtype() == 0 || faxBean.getFaxtype() == 2) {
			btn_process4_action.setVisibility(View.GONE);
			tv_shipCompanyInfo.setVisibility(View.GONE);
			tv_shipIdInfo.setVisibility(View.GONE);
		} else {
			btn_process4_action.setVisibility(View.VISIBLE);
			tv_shipCompanyInfo.setVisibility(View.VISIBLE);
			tv_shipIdInfo.setVisibility(View.VISIBLE);
			tv_shipCompanyInfo.setText("快递公司： "
					+ faxBean.getAdminlog());
			tv_shipIdInfo.setText("快递单号："
					+ faxBean.getAdminlognum());
		}
		// This replaces the text the caller just put into tv_check_unpass with the server's
		// NotAgreeDES.
		tv_check_unpass.setText("" + faxBean.getNotAgreeDES());
		if (faxBean.getCondition() == 1) {
			btn_process4_action.setText("已收货");
			btn_process4_action.setEnabled(false);
			tv_confirmReceive_Tag.setVisibility(View.VISIBLE);
		} else {
			btn_process4_action.setText("确认收货");
			btn_process4_action.setEnabled(true);
			tv_confirmReceive_Tag.setVisibility(View.GONE);
		}
	}

	// type : 0：获取寄回信息，1：点击确认收货
	private void getShipInfo(final int type) {
		// Posts the request id to logmessage. Type 1 adds condition=1 to confirm receipt.
		if (!sweet.isShowing() && sweet!=null) {
			sweet.show();
		}
		HandleAsync ha = new HandleAsync();
		ha.excute(new HandleAsync.Listener() {

			@Override
			public void parse(String rlt) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				if (StringUtil.isNullOrEmpty(rlt)) {
					showToast("提交数据失败");
				} else {
					try {
						JSONObject json = new JSONObject(rlt);
						int code = json.getInt("code");
						if (code == 200) {
							// A successful confirmation does not update the views itself; it calls
							// again with type 0 to reload. For example, a tap sends condition=1
							// and gets 200, then the reload returns condition 1, and the button
							// becomes "已收货" and disabled.
							if (type == 1) {
								// 点击收货后，刷新界面
								getShipInfo(0);
							} else {
								JSONObject data = json.getJSONObject("data");

								String message = data.getString("NotAgreeDES");

								// Here the reply's "class" decides the shipping rows: 0 hides
								// them, anything else shows adminlog and adminlognum.
								int class1 = data.getInt("class");
								tv_check_unpass.setText("" + message);
								if (class1 == 0) {
									btn_process4_action.setVisibility(View.GONE);
									tv_shipCompanyInfo.setVisibility(View.GONE);
									tv_shipIdInfo.setVisibility(View.GONE);
								} else {
									btn_process4_action
											.setVisibility(View.VISIBLE);
									tv_shipCompanyInfo
											.setVisibility(View.VISIBLE);
									tv_shipIdInfo.setVisibility(View.VISIBLE);
									tv_shipCompanyInfo.setText("快递公司： "
											+ data.getString("adminlog"));
									tv_shipIdInfo.setText("快递单号："
											+ data.getString("adminlognum"));
								}
								tv_check_unpass.setText("" + message);
								int condition = data.getInt("condition");
								if (condition == 1) {
									btn_process4_action.setText("已收货");
									btn_process4_action.setEnabled(false);
									tv_confirmReceive_Tag
											.setVisibility(View.VISIBLE);
								} else {
									btn_process4_action.setText("确认收货");
									btn_process4_action.setEnabled(true);
									tv_confirmReceive_Tag
											.setVisibility(View.GONE);
								}
							}
						} else {
							// Any non-200 code, for either type, gives the same failure toast.
							showToast("提交数据失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("id", "" + faxBean.getId_LJ_()));
				if (type == 1) {
					paras.add(new Pair("condition", "1"));
				}
				return HttpEntity.doPostLocal("index.php?r=customerservice/logmessage", paras);

			}
		});
	}

	private void initView() {

		// These six additions must keep this order, because the indices in judgeApplyState refer
		// to it.
		layouts.add(tv_aftersell_process1);
		layouts.add(lin_aftersell_process2_passed);
		layouts.add(lin_aftersell_process2_unpass);
		layouts.add(tv_aftersell_process3_pass);
		layouts.add(lin_aftersell_process3_unpass);
		layouts.add(lin_aftersell_process4_unreceive);

		// setFlags replaces the whole paint flag set with the underline flag, which is why
		// anti-aliasing is switched back on right after.
		tv_lookDeliveryInfo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_lookDeliveryInfo.getPaint().setAntiAlias(true);

		tv_reSubscribe.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_reSubscribe.getPaint().setAntiAlias(true);

		tv_returnToAfterSellBook.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_returnToAfterSellBook.getPaint().setAntiAlias(true);
		tv_returnToAfterSellBook2.getPaint()
				.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_returnToAfterSellBook2.getPaint().setAntiAlias(true);

		tv_reSubscribe.setOnClickListener(this);
		btn_submitSubscribeInfo.setOnClickListener(this);

		tv_returnToAfterSellBook.setOnClickListener(this);
		tv_returnToAfterSellBook2.setOnClickListener(this);
		btn_process4_action.setOnClickListener(this);

		tv_contact.setOnClickListener(this);
		tv_lookDeliveryInfo.setOnClickListener(this);
		tv_subscribeTime.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_lookDeliveryInfo:
			// The delivery info screen gets the receiver's name, phone and address plus the user's
			// tracking number. After a booking, that number is the mailno stored by
			// subscribeDeliver.
			Intent intent = new Intent(AfterSellProcessActivity.this,
					SearchLogisticInfoActivity.class);
			intent.putExtra("faxerName", faxBean.getToname());
			intent.putExtra("faxerPhone", faxBean.getTophone());
			intent.putExtra("faxerAddr", faxBean.getToaddress());
			intent.putExtra("mailNum", faxBean.getUserlognum());
			startActivity(intent);
			break;

		case R.id.tv_subscribeTime:// 选择上门取件时间
			pumpDatePicker();
			break;

		case R.id.btn_submitSubscribeInfo:
			// motype picks the submission, mirroring the form variant judgeApplyState showed:
			// tracking entry for 2, pickup booking otherwise.
			if (motype == 2) {
				comitKDInfo();
			} else {
				subscribeDeliver();
			}

			break;

		case R.id.tv_reSubscribe:// 重新预约
			// Re-booking returns to the empty-form layout and hides the failure message and this
			// link again.
			lin_faxerInfo.setVisibility(View.GONE);
			lin_fillInSubscribeInfo.setVisibility(View.VISIBLE);

			tv_subscribeState.setVisibility(View.GONE);
			tv_subscribeFailReason.setVisibility(View.GONE);
			tv_reSubscribe.setVisibility(View.GONE);
			break;

		case R.id.tv_returnToAfterSellBook:

			Intent intent1 = new Intent(AfterSellProcessActivity.this,
					WebClientActivity.class);
			// Both agreement links open the same page, built from MyConfig.ImgUrl and this
			// request's tcode.
			intent1.putExtra("url", MyConfig.ImgUrl + "index.php?r=nsigned/view&tcode=" + tcode);
			intent1.putExtra("webTag", "用户协议");
			intent1.putExtra("isSigned", false);
			startActivity(intent1);
			break;

		case R.id.tv_returnToAfterSellBook2:
			Intent intent2 = new Intent(AfterSellProcessActivity.this,
					WebClientActivity.class);
			intent2.putExtra("url", MyConfig.ImgUrl + "index.php?r=nsigned/view&tcode=" + tcode);
			intent2.putExtra("webTag", "用户协议");
			intent2.putExtra("isSigned", false);
			startActivity(intent2);
			break;
		case R.id.btn_process4_action:// shouhuo
			// The confirm button always sends a receipt confirmation; it is disabled once
			// condition is 1.
			getShipInfo(1);
			break;

		case R.id.tv_contact:
			pumpCallDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * Sends the carrier and tracking number typed into the relabelled name and phone inputs, with
	 * class 1. No progress dialog is shown and an empty reply is ignored. On any parsed reply the
	 * server message is toasted, and code 200 also reloads everything via getData.
	 */
	public void comitKDInfo() {
		HandleAsync ha = new HandleAsync();
		ha.excute(new HandleAsync.Listener() {

			@Override
			public void parse(String rlt) {
				if (!StringUtil.isEmpty(rlt)) {
					try {
						JSONObject json = new JSONObject(rlt);
						String message = json.getString("message");
						int code = json.getInt("code");
						if (code==200) {
							getData();
						}
						showToast(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("id", ""+faxBean.getId_LJ_()));
				paras.add(new Pair("class", "1"));
				paras.add(new Pair("userlog", edt_fromName.getText().toString()));
				paras.add(new Pair("userlognum", edt_fromPhone.getText().toString()));
				return HttpEntity.doPostLocal("index.php?r=customerservice/userlog", paras);
			}
		});
	}

	/**
	 * These fields start at the time the activity object is created and are the picker's initial
	 * values. monthOfYear is stored one-based, while Calendar.MONTH counts from zero.
	 */
	String timeString;
	Calendar calendar = Calendar.getInstance();
	int year = calendar.get(Calendar.YEAR);
	int monthOfYear = calendar.get(Calendar.MONTH) + 1;
	int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

	int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
	int minute = calendar.get(Calendar.MINUTE);

	/**
	 * Opens a combined date and time picker seeded from the stored fields. The month is passed
	 * back as monthOfYear - 1 because the picker counts months from zero.
	 */
	public void pumpDatePicker() {
		MyDateAndTimePickerDialog dateAndTimePickerDialog = new MyDateAndTimePickerDialog(
				this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
				new MyDateAndTimePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// timeString gets the date part first and the time callback appends to it.
						// For example, the third month and day 7 give "…-3-7", and a time of 9:05
						// then appends " 09:05:00".
						timeString = year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth;
						AfterSellProcessActivity.this.year = year;
						// 字段中的月份从 1 开始
						AfterSellProcessActivity.this.monthOfYear = monthOfYear + 1;
						AfterSellProcessActivity.this.dayOfMonth = dayOfMonth;
						// hasYMD and hasHMM must both be true before subscribeDeliver accepts a
						// booking.
						hasYMD = true;
					}
				}, new MyDateAndTimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						String hourStr = "";
						// Hours and minutes are zero-padded to two digits, so 9 becomes "09" while
						// 14 stays "14".
						if (hourOfDay < 10) {
							hourStr = "0" + hourOfDay;
						} else {
							hourStr = "" + hourOfDay;
						}

						String minuteStr = "";
						if (minute < 10) {
							minuteStr = "0" + minute;
						} else {
							minuteStr = "" + minute;
						}

						timeString = timeString + " " + hourStr + ":"
								+ minuteStr + ":00";
						// The label text is the value later sent as yytime, so it must keep this
						// date-time format.
						tv_subscribeTime.setText(timeString);
						AfterSellProcessActivity.this.hourOfDay = hourOfDay;
						AfterSellProcessActivity.this.minute = minute;
						hasHMM = true;
					}
				}, year, monthOfYear - 1, dayOfMonth, hourOfDay, minute, true);

		dateAndTimePickerDialog.myShow();
	}

	protected void pumpCallDialog() {

		// Builds the contact dialog with the hotline from resources. The cancel and confirm
		// listeners are set afterwards through Custom_dialog's static setters.
		final Dialog dialog1 = Custom_dialog.pumpDialog(
				AfterSellProcessActivity.this,
				"联系我们",
				"客服热线： " + getResources().getString(R.string.contact_phone)
						+ "\n官网地址：http://www.service-site.example/", "取消",
				"拨打客服热线");
		Custom_dialog.setCancleListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});
		Custom_dialog.setConfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dials directly with the CALL_PHONE permission, else opens the dialer.
				Intent intent = new Intent(Constant.callAction(AfterSellProcessActivity.this), Uri.parse("tel:"
						+ getResources().getString(R.string.contact_phone)));
				startActivity(intent);

			}
		});
	}

	/**
	 * Places the drawable above the text and clears the other three sides.
	 */
	public void setSmallIcon(TextView textview, int iconResId) {
		textview.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);// 左上右下
	}

	public void setBigIcon(TextView textview, String txt, int iconResId) {
		textview.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);// 左上右下
		textview.setText("" + txt);
	}
	/**
	 * The orange dot marks a connector as reached, and the gray dot marks it as not yet reached.
	 */
	public void setPointsImage(ImageView img,boolean isSelected){
		if(isSelected){
			img.setImageResource(R.drawable.orange_points);
		}else{
			img.setImageResource(R.drawable.gray_points);
		}
	}

	/**
	 * Checks the sender name, phone, address and picked time in that order and toasts the first
	 * missing item. Only when all four are present does it post the pickup booking.
	 */
	private void subscribeDeliver() {
		if (StringUtil.isEmpty(edt_fromName.getText().toString())) {
			showToast("预约上门取件需要填写寄件人姓名");
		} else if (StringUtil.isEmpty(edt_fromPhone.getText()
				.toString())) {
			showToast("预约上门取件需要填写寄件人电话号码");
		} else if (StringUtil.isEmpty(edt_fromAddr.getText()
				.toString())) {
			showToast("预约上门取件需要填写寄件人地址");
		} else if (!hasYMD || !hasHMM) {
			showToast("预约上门取件需要选择确切的预约时间");
		} else {
			if (!sweet.isShowing() && sweet!=null) {
				sweet.show();
			}
			HandleAsync ha = new HandleAsync();
			ha.excute(new HandleAsync.Listener() {

				@Override
				public void parse(String data) {
					if (sweet.isShowing()) {
						sweet.dismiss();
					}
					if (StringUtil.isNullOrEmpty(data)) {
						showToast("售后数据获取失败！");
					} else {
						try {
							JSONObject json = new JSONObject(data);
							int code = json.getInt("code");
							// On success the form is swapped for the success message, and the
							// returned mailno is stored as the user's tracking number so the
							// delivery info link can pass it on.
							if (code == 200) {
								lin_faxerInfo.setVisibility(View.GONE);
								lin_fillInSubscribeInfo.setVisibility(View.GONE);
								tv_subscribeState.setVisibility(View.VISIBLE);
								tv_subscribeFailReason.setVisibility(View.GONE);
								tv_reSubscribe.setVisibility(View.GONE);
								tv_subscribeState.setText("预约成功！请等待快递员上门取件");
								String mailno = json.getJSONObject("data")
										.getString("mailno");
								faxBean.setUserlognum(mailno);
							} else if (code == 203) {
								lin_faxerInfo.setVisibility(View.GONE);
								lin_fillInSubscribeInfo.setVisibility(View.GONE);
								tv_subscribeState.setVisibility(View.VISIBLE);
								tv_subscribeFailReason.setVisibility(View.VISIBLE);
								tv_reSubscribe.setVisibility(View.VISIBLE);
								tv_subscribeState.setText("提交失败，请重新提交");
								tv_subscribeFailReason.setText("提交失败原因："+json.getString("message"));
							} else {
								String message = json.getString("message");
								showToast(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public String getResult() {
					ArrayList<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("id", faxBean.getId_LJ_()));
					paras.add(new Pair("j_contact", edt_fromName.getText()
							.toString()));
					paras.add(new Pair("j_telphone", edt_fromPhone.getText()
							.toString()));
					paras.add(new Pair("j_address", edt_fromAddr.getText()
							.toString()));
					// The booking time is read from the label text that the time callback wrote,
					// not from the stored numeric fields.
					paras.add(new Pair("yytime", tv_subscribeTime.getText()
							.toString()));
					return HttpEntity.doPostLocal("index.php?r=sf/index", paras);
				}
			});
		}
	}

}
