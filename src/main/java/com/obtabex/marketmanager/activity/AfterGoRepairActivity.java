/*
 * Shows the progress of one after-sales repair request, identified by the tcode extra, and lets
 * the user pay for it, reapply or close it. onCreate binds the views, wires the single action
 * button and calls getData, which posts the tcode to the server and parses the reply with Gson
 * into faxBean. judgeApplyState then maps the state text, the payment state and motype onto four
 * step icons, a large status label, two detail panels and the button's label. The click handler
 * dispatches on that label, so the label also acts as the page's mode. Payment runs through
 * comitOrder, an external pay screen started with request code 118, and onActivityResult, which
 * reloads the state after a successful payment.
 */
package com.obtabex.marketmanager.activity;

import com.obtabex.marketmanager.net.MyConfig;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上门看后
 */
public class AfterGoRepairActivity extends Parent {
	private TextView after_go_repair_bigtxt, after_go_repair_destxt;// 流程进度
	private LinearLayout after_go_repair_cbshwzflayout;// 初步审核完待付款页面显示
	private TextView after_go_repair_money;// 待付款时显示的价格
	private LinearLayout after_go_repair_cbshzfwclayout;// 初步审核支付完成页面显示
	private TextView after_go_repair_wxgcs;// 维修工程师
	private TextView after_go_repair_gcsdh;// 工程师电话
	private TextView after_go_repair_sbsj;// 上班时间
	/**
	 * Its visible text is compared in setUpView against the exact strings judgeApplyState writes,
	 * so changing one side without the other makes taps do nothing.
	 */
	private Button after_go_repair_commit;// 提交审批或者重新申请的点击事件
	private TextView after_go_repair_tjwc, after_go_repair_cbsh,
			after_go_repair_smwx, after_go_repair_wcwc;// 提交完成、初步审核、上门维修中、完成维修
	/**
	 * Null until the first successful getData reply. comitOrder and getShipInfo read it while
	 * building their requests, so they must only run after a state has been loaded.
	 */
	private FaxStateBean faxBean;
	/**
	 * One progress dialog is shared by every request. Each request shows it if hidden, and every
	 * parse callback dismisses it.
	 */
	private SweetAlertDialog sweet;
	private String tcode;// 启动时传入的tcode
	private ImageView after_go_repair_head;// 维修工程师的头像
	private TextView after_go_repair_gl;// 维修工程师的工龄
	private ImageLoader imageloader;
	/**
	 * Read from the intent, with a default of 2 when the extra is absent. Only the "初步审核通过" branch
	 * of judgeApplyState looks at it. Any value other than 2 or 3 leaves that branch with just the
	 * step icons and big label updated.
	 */
	private int motype;// 1、免费送修 2、上门维修 3 、远程指导维修

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.after_go_repair_layout);
		setLabel("上门维修");
		imageloader = TyhcApplication.getImageLoader();
		// Created once and reused, so overlapping requests share this dialog and the first reply
		// to arrive dismisses it.
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		tcode = getIntent().getStringExtra("tcode");
		motype = getIntent().getIntExtra("motype", 2);
		// Views must be bound before setUpView attaches the listener and before getData's reply
		// reaches judgeApplyState, which writes to them.
		initView();
		setUpView();
		getData();
	}

	/**
	 * 根据id初始化控件
	 */
	private void initView() {
		after_go_repair_bigtxt = (TextView) findViewById(R.id.after_go_repair_bigtxt);// 流程进度
		after_go_repair_destxt = (TextView) findViewById(R.id.after_go_repair_destxt);
		after_go_repair_cbshwzflayout = (LinearLayout) findViewById(R.id.after_go_repair_cbshwzflayout);// 初步审核完待付款页面显示
		after_go_repair_money = (TextView) findViewById(R.id.after_go_repair_money);// 待付款时显示的价格
		after_go_repair_cbshzfwclayout = (LinearLayout) findViewById(R.id.after_go_repair_cbshzfwclayout);// 初步审核支付完成页面显示
		after_go_repair_wxgcs = (TextView) findViewById(R.id.after_go_repair_wxgcs);// 维修工程师
		after_go_repair_gcsdh = (TextView) findViewById(R.id.after_go_repair_gcsdh);// 工程师电话
		after_go_repair_sbsj = (TextView) findViewById(R.id.after_go_repair_sbsj);// 上班时间
		after_go_repair_commit = (Button) findViewById(R.id.after_go_repair_commit);// 提交审批或者重新申请的点击事件
		after_go_repair_tjwc = (TextView) findViewById(R.id.after_go_repair_tjwc);// 提交完成、初步审核、上门维修中、完成维修
		after_go_repair_cbsh = (TextView) findViewById(R.id.after_go_repair_cbsh);
		after_go_repair_smwx = (TextView) findViewById(R.id.after_go_repair_smwx);
		after_go_repair_wcwc = (TextView) findViewById(R.id.after_go_repair_wcwc);
		after_go_repair_head = (ImageView) findViewById(R.id.after_go_repair_head);// 维修工程师的头像
		after_go_repair_gl = (TextView) findViewById(R.id.after_go_repair_gl);// 维修工程师的工龄
	}

	/**
	 * 添加控件点击事件的
	 */
	private void setUpView() {
		// One listener serves every state. The action is chosen at tap time from the button's
		// current text, and any other text makes the tap do nothing.
		after_go_repair_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = after_go_repair_commit.getText().toString();
				if ("确认支付".equals(text)) {// 跳转到支付页面
					comitOrder();
				} else if ("重新申请".equals(text)) {
					// Reapplying hands the same tcode and an empty id to GoRepairActivity, then
					// finishes this page so going back does not return to the rejected request.
					Intent intent = new Intent(AfterGoRepairActivity.this,
							GoRepairActivity.class);
					intent.putExtra("id", "");
					intent.putExtra("tcode", tcode);
					startActivity(intent);
					finish();
				} else if ("确认完成".equals(text)) {
					finish();
				}
			}
		});
	}

	/**
	 * 获取申请单的状态的
	 */
	private void getData() {
		// Shows the shared dialog only when it is not already up, so a second request does not
		// show it twice.
		if (!sweet.isShowing() && sweet != null) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				// Dismissed first, so every reply clears the dialog, including empty or malformed
				// ones.
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				// A null or empty reply is reported as a fetch failure. A non-empty reply that is
				// not valid JSON, or lacks the expected keys, is only printed by the catch below
				// and leaves the page unchanged.
				if (StringUtil.isNullOrEmpty(result)) {
					showToast("售后数据获取失败！");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(result);
						// Only code 200 carries a state. Any other code shows the server's message
						// text and keeps the previous faxBean and views.
						int code = jsonObj.getInt("code");
						if (code == 200) {
							// The data member is read as text and handed to Gson, which fills
							// FaxStateBean by matching JSON keys to its field names.
							String da = jsonObj.getString("data");
							Gson gson = new Gson();
							faxBean = gson.fromJson(da, FaxStateBean.class);
							// Rebuilding the views from the fresh bean is also how a recorded
							// payment becomes visible when getData runs again.
							judgeApplyState();
						} else {
							String message = jsonObj.getString("message");
							showToast(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> pairs = new ArrayList<Pair>();
				pairs.add(new Pair("tcode", tcode));
				return HttpEntity.doPostLocal("index.php?r=customerservice/cmessage", pairs);
			}
		});
	}
	/**
	 * 提交订单获取到预支付的ID
	 */
	public void comitOrder() {
		if (!sweet.isShowing() && sweet != null) {
			sweet.show();
		}
		// Asks the server for a payment charge for the loaded request and, when one is issued,
		// launches the pay screen.
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// All three keys must be present, or getString throws and the catch only
						// prints the exception. error_code carries the charge payload when state
						// is "2", and the text to show when state is "0".
						String error_code = jsonObject.getString("error_code");
						String state = jsonObject.getString("state");
						String message = jsonObject.getString("message");
						// A state other than "2" or "0" is ignored without any message.
						if ("2".equals(state)) {
							Intent intent = new Intent();
							String packageName = getPackageName();
							// The pay screen is resolved at run time as WXPayEntryActivity inside
							// this app's own package, so that class must exist under packageName +
							// ".wxapi".
							ComponentName componentName = new ComponentName(
									packageName, packageName
											+ ".wxapi.WXPayEntryActivity");
							intent.setComponent(componentName);
							intent.putExtra(
									"com.pingplusplus.android.PaymentActivity.CHARGE",
									error_code);
							// Request code 118 ties this launch to the check in onActivityResult,
							// and the two must change together.
							startActivityForResult(intent, 118);
						} else if ("0".equals(state)) {
							showToast(error_code);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> pairs = new ArrayList<Pair>();
				// The uid comes from the logged-in user held in TyhcApplication. The id and price
				// come from faxBean as loaded by getData.
				pairs.add(new Pair("uid", TyhcApplication.userbean.getUserId()
						+ ""));
				pairs.add(new Pair("cid", faxBean.getId_LJ_()));// 申请单号id
				// The float price becomes text by concatenation, so 120f is sent as "120.0".
				pairs.add(new Pair("price", faxBean.getPrice() + ""));// 维修金额
				return HttpEntity.doPostLocal("index.php?r=submitorder/index2",
						pairs);
			}
		});
	}

	/**
	 * 根据申请单状态做流程的控风和控件的显示隐藏事件
	 */
	private void judgeApplyState() {
		// Branches compare the server's state text exactly. A state not listed here, including
		// "没有申请", leaves every view as the layout or the previous call left it.
		String state = faxBean.getState();
		// A missing payment state becomes an empty string, which matches neither "已付款" nor "未付款".
		// For motype 2 only the icons and big label then change.
		String pstate = faxBean.getPstate() == null ? "" : faxBean.getPstate();// 付款状态的
		if (state.equals("没有申请")) {
		} else if (state.equals("初步审核中")) {
			// dax marks the steps reached so far and d the rest; each later state marks one more
			// step with dax.
			setSmallIcon(after_go_repair_tjwc, R.drawable.dax);
			setSmallIcon(after_go_repair_cbsh, R.drawable.d);
			setSmallIcon(after_go_repair_smwx, R.drawable.d);
			setSmallIcon(after_go_repair_wcwc, R.drawable.d);
			setBigIcon(after_go_repair_bigtxt, "提交完成", R.drawable.gook);
			after_go_repair_bigtxt.setVisibility(View.VISIBLE);
			after_go_repair_destxt.setVisibility(View.VISIBLE);
			after_go_repair_cbshwzflayout.setVisibility(View.GONE);
			after_go_repair_cbshzfwclayout.setVisibility(View.GONE);
			after_go_repair_commit.setVisibility(View.GONE);
		} else if (state.equals("初步审核通过")) {
			setSmallIcon(after_go_repair_tjwc, R.drawable.dax);
			setSmallIcon(after_go_repair_cbsh, R.drawable.dax);
			setSmallIcon(after_go_repair_smwx, R.drawable.d);
			setSmallIcon(after_go_repair_wcwc, R.drawable.d);
			setBigIcon(after_go_repair_bigtxt, "初审通过", R.drawable.gook);
			// For on-site repair, the engineer panel appears only once payment is recorded. Before
			// that, the pay panel and a "确认支付" button are shown.
			if (motype == 2) {
				if ("已付款".equals(pstate)) {
					after_go_repair_wxgcs.setText("工程师：" + faxBean.getToname());
					after_go_repair_gcsdh
							.setText("电话：" + faxBean.getTophone());
					after_go_repair_sbsj
							.setText("上班时间：9：00——18：00");
					imageloader
							.get(MyConfig.ImgUrl
									+ faxBean.getHeadimg(), // 从网络获取图片
									ImageLoader.getImageListener(after_go_repair_head, R.drawable.mrzp, R.drawable.mrzp));
					after_go_repair_gl.setText("工龄：" + faxBean.getAge() + "年");
					after_go_repair_cbshzfwclayout.setVisibility(View.VISIBLE);
					after_go_repair_cbshwzflayout.setVisibility(View.GONE);
					after_go_repair_commit.setVisibility(View.GONE);
				}
				if ("未付款".equals(pstate)) {
					after_go_repair_bigtxt.setVisibility(View.VISIBLE);
					after_go_repair_destxt.setVisibility(View.GONE);
					after_go_repair_cbshwzflayout.setVisibility(View.VISIBLE);
					after_go_repair_cbshzfwclayout.setVisibility(View.GONE);
					after_go_repair_commit.setVisibility(View.VISIBLE);
					after_go_repair_commit.setText("确认支付");
					// Example: price 12.5f gives "金额：12.5 元", nine characters. Both spans run from
					// index 3 up to but not including 8, so they colour and enlarge "12.5 " and
					// leave the label and the final "元" plain.
					SpannableString ss = new SpannableString("金额：" + faxBean.getPrice()
							+ " 元");
					ForegroundColorSpan fcs = new ForegroundColorSpan(
							Color.parseColor("#ffaf3b"));
					ss.setSpan(fcs, 3, ss.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					ss.setSpan(new RelativeSizeSpan(1.6f),3,ss.length()-1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					after_go_repair_money.setText(ss);
				}
			}

			// Remote guidance shows the engineer panel as soon as the first review passes,
			// whatever pstate holds, and offers no payment.
			if (motype == 3) {// 远程指导维修的显示流程控件的
				after_go_repair_wxgcs.setText("工程师：" + faxBean.getToname());
				after_go_repair_gcsdh.setText("电话：" + faxBean.getTophone());
				after_go_repair_sbsj.setText("上班时间：9：00——18：00");
				imageloader
						.get(MyConfig.ImgUrl
								+ faxBean.getHeadimg(), // 从网络获取图片
								ImageLoader.getImageListener(after_go_repair_head, R.drawable.mrzp, R.drawable.mrzp));
				after_go_repair_gl.setText("工龄：" + faxBean.getAge() + "年");
				after_go_repair_destxt.setVisibility(View.GONE);
				after_go_repair_cbshzfwclayout.setVisibility(View.VISIBLE);
				after_go_repair_cbshwzflayout.setVisibility(View.GONE);
				after_go_repair_commit.setVisibility(View.GONE);
			}
		} else if (state.equals("初步审核不通过")) {
			setSmallIcon(after_go_repair_tjwc, R.drawable.dax);
			setSmallIcon(after_go_repair_cbsh, R.drawable.dax);
			setSmallIcon(after_go_repair_smwx, R.drawable.d);
			setSmallIcon(after_go_repair_wcwc, R.drawable.d);
			// A first-review rejection shows the server's reason and switches the button to
			// "重新申请", which the click handler turns into a new application.
			setBigIcon(after_go_repair_bigtxt, "初审不通过！", R.drawable.gono);
			// Concatenating with "" turns a missing reason into the text "null" rather than
			// throwing.
			after_go_repair_destxt.setText(faxBean.getNotAgreeDES() + "");
			after_go_repair_destxt.setVisibility(View.VISIBLE);
			after_go_repair_bigtxt.setVisibility(View.VISIBLE);
			after_go_repair_cbshwzflayout.setVisibility(View.GONE);
			after_go_repair_cbshzfwclayout.setVisibility(View.GONE);
			after_go_repair_commit.setVisibility(View.VISIBLE);
			after_go_repair_commit.setText("重新申请");
		} else if (state.equals("检测维修中") || state.equals("检测维修通过")) {
			// "检测维修中" and "检测维修通过" share this in-progress view, with the engineer panel filled in.
			setSmallIcon(after_go_repair_tjwc, R.drawable.dax);
			setSmallIcon(after_go_repair_cbsh, R.drawable.dax);
			setSmallIcon(after_go_repair_smwx, R.drawable.dax);
			setSmallIcon(after_go_repair_wcwc, R.drawable.d);
			setBigIcon(after_go_repair_bigtxt, "上门维修中", R.drawable.smwxz);
			// The engineer details and avatar are filled the same way in three branches. The
			// avatar URL is MyConfig.ImgUrl followed by headimg, and mrzp is shown while loading
			// and on error.
			after_go_repair_wxgcs.setText("工程师：" + faxBean.getToname());
			after_go_repair_gcsdh.setText("电话：" + faxBean.getTophone());
			after_go_repair_sbsj.setText("上班时间：9：00——18：00");
			imageloader.get(
					MyConfig.ImgUrl + faxBean.getHeadimg(), // 从网络获取图片
					ImageLoader.getImageListener(after_go_repair_head, R.drawable.mrzp, R.drawable.mrzp));
			after_go_repair_gl.setText("工龄：" + faxBean.getAge() + "年");
			after_go_repair_bigtxt.setVisibility(View.VISIBLE);
			after_go_repair_destxt.setVisibility(View.GONE);
			after_go_repair_cbshwzflayout.setVisibility(View.GONE);
			after_go_repair_cbshzfwclayout.setVisibility(View.VISIBLE);
			after_go_repair_commit.setVisibility(View.GONE);
		} else if (state.equals("检测维修不通过")) {
			// A failed inspection keeps the first three steps marked, shows the reason, and hides
			// the button.
			setSmallIcon(after_go_repair_tjwc, R.drawable.dax);
			setSmallIcon(after_go_repair_cbsh, R.drawable.dax);
			setSmallIcon(after_go_repair_smwx, R.drawable.dax);
			setSmallIcon(after_go_repair_wcwc, R.drawable.d);
			setBigIcon(after_go_repair_bigtxt, "检测维修不通过",
					R.drawable.check_no_pass_big);
			after_go_repair_destxt.setText(faxBean.getNotAgreeDES() + "");
			after_go_repair_destxt.setVisibility(View.VISIBLE);
			after_go_repair_cbshzfwclayout.setVisibility(View.GONE);
			after_go_repair_bigtxt.setVisibility(View.VISIBLE);
			after_go_repair_cbshzfwclayout.setVisibility(View.GONE);
			after_go_repair_commit.setVisibility(View.GONE);
		} else if (state.equals("修完寄回")) {
			// All four steps are marked and the button becomes "确认完成", which only closes the page.
			setSmallIcon(after_go_repair_tjwc, R.drawable.dax);
			setSmallIcon(after_go_repair_cbsh, R.drawable.dax);
			setSmallIcon(after_go_repair_smwx, R.drawable.dax);
			setSmallIcon(after_go_repair_wcwc, R.drawable.dax);
			setBigIcon(after_go_repair_bigtxt, "维修完成", R.drawable.gook);
			after_go_repair_bigtxt.setVisibility(View.VISIBLE);
			after_go_repair_destxt.setVisibility(View.GONE);
			after_go_repair_cbshwzflayout.setVisibility(View.GONE);
			after_go_repair_cbshzfwclayout.setVisibility(View.GONE);
			after_go_repair_commit.setVisibility(View.VISIBLE);
			after_go_repair_commit.setText("确认完成");
		} else if (state.equals("机器驳回")) {
			setSmallIcon(after_go_repair_tjwc, R.drawable.dax);
			setSmallIcon(after_go_repair_cbsh, R.drawable.dax);
			setSmallIcon(after_go_repair_smwx, R.drawable.dax);
			setSmallIcon(after_go_repair_wcwc, R.drawable.dax);
			// The last step's caption is replaced by "机器驳回", so the step row itself shows the
			// rejection; the button again offers "重新申请".
			after_go_repair_wcwc.setText("机器驳回");
			setBigIcon(after_go_repair_bigtxt, "检测不通过", R.drawable.fax_unpass_big);
			after_go_repair_destxt.setText(faxBean.getNotAgreeDES() + "");
			after_go_repair_bigtxt.setVisibility(View.VISIBLE);
			after_go_repair_destxt.setVisibility(View.VISIBLE);
			after_go_repair_cbshwzflayout.setVisibility(View.GONE);
			after_go_repair_cbshzfwclayout.setVisibility(View.GONE);
			after_go_repair_commit.setVisibility(View.VISIBLE);
			after_go_repair_commit.setText("重新申请");
		}
	}

	/**
	 * 获取执行维修之前的一些申请单的状态的
	 * 
	 * @param type
	 */
	private void getShipInfo(final int type) {
		// Posts the loaded request's id to the log endpoint. A type of 1 also sends condition=1.
		if (!sweet.isShowing() && sweet != null) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				if (StringUtil.isNullOrEmpty(result)) {
					showToast("提交数据失败");
				} else {
					try {
						// getInt overwrites the 400 default, and throws into the catch if the key
						// is missing.
						int code = 400;
						JSONObject jsonObj = new JSONObject(result);
						code = jsonObj.getInt("code");
						if (code == 200) {
							// For any type other than 1, the reply's data object must hold class,
							// NotAgreeDES and condition, or getJSONObject or getInt throws and the
							// catch prints it.
							if (type != 1) {
								JSONObject dataObj = jsonObj
										.getJSONObject("data");
								int ftype = dataObj.getInt("class");// 到底是那种类型的退机
								String reasonStr = dataObj
										.getString("NotAgreeDES");
								int condition = dataObj.getInt("condition");
							}
						} else {
							showToast("提交数据失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> pairs = new ArrayList<Pair>();
				pairs.add(new Pair("id", faxBean.getId_LJ_() + ""));
				if (type == 1)// 查询退机理由
					pairs.add(new Pair("condition", "1"));

				return HttpEntity.doPostLocal(
						"index.php?r=customerservice/logmessage", pairs);
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** 处理返回的支付结果 */
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result from the launch with code 118 and RESULT_OK is handled, so a cancelled pay
		// screen produces nothing here.
		if (requestCode == 118 && resultCode == Activity.RESULT_OK) {
			String result = data.getExtras().getString("pay_result");
			// Success means pay_result contains "success". Any other text, or none, counts as a
			// failure: error_msg and extra_msg are printed to standard output before the generic
			// failure message.
			if (!StringUtil.isNullOrEmpty(result) && result.contains("success")) {
				showToast("支付成功");
				// Reloading the state moves the page from the pay view to the engineer view once
				// the server has recorded the payment.
				getData();// 获取状态显示的
			} else {
				String errorMsg = data.getExtras().getString("error_msg");
				String extraMsg = data.getExtras().getString("extra_msg");
				System.out.println("result=" + result + ",errorMsg=" + errorMsg
						+ ",extraMsg=" + extraMsg);
				showToast(getResources().getString(R.string.error_pay_fail));
			}
		}
	}

	/**
	 * 设置大图标
	 * 
	 * @param dText
	 * @param icon
	 */
	public void setBigIcon(final TextView dText, String text, int icon) {
		// Puts the drawable in the top slot, sized to its intrinsic bounds. The zeros clear the
		// other three slots.
		dText.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
		dText.setText(text + "");
	}

	/**
	 * Replaces only a step label's top drawable and keeps its text, so step captions come from the
	 * layout except where a branch sets them.
	 */
	public void setSmallIcon(TextView textview, int ResId) {
		textview.setCompoundDrawablesWithIntrinsicBounds(0, ResId, 0, 0);
	}

	/**
	 * 申请单状态的实体类
	 * 
	 */
	class FaxStateBean {
		/**
		 * Gson fills these fields by name from the data object, so names such as id_LJ_ and
		 * notAgreeDES must match the server's JSON keys. Missing keys leave nulls and zeros.
		 */
		private float price;// 金额
		/**
		 * Sent as cid when ordering and as id when querying the log. judgeApplyState never
		 * displays it.
		 */
		private String id_LJ_;
		private String name;// 填写人的姓名
		private String contact;// 联系方式
		private String address;
		private String state;// 申请单的状态
		private String userlog;
		private String userlognum;
		private String adminlog;
		private String adminlognum;
		private int faxtype;// 软件1、硬件2类型
		private int condition;// 审核不通过和通过2 审核不通过1
		private String notAgreeDES;// 审核不通过理由
		private String toname;// 工程师的姓名
		private String tophone;// 工程师的电话
		private String toaddress;// 工程师的地址
		private int age;// 工龄
		/**
		 * Compared exactly against "已付款" and "未付款" in judgeApplyState; any other value matches
		 * neither.
		 */
		private String pstate;// 付款状态，已付款、未付款
		private String headimg;// 工程师的图像

		public String getHeadimg() {
			return headimg;
		}

		public void setHeadimg(String headimg) {
			this.headimg = headimg;
		}

		public int getAge() {
			return age;
		}

		public void setAge(int age) {
			this.age = age;
		}

		public String getPstate() {
			return pstate;
		}

		public void setPstate(String pstate) {
			this.pstate = pstate;
		}

		public float getPrice() {
			return price;
		}

		public void setPrice(float price) {
			this.price = price;
		}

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

		public void setFaxtype(int faxtype) {
			this.faxtype = faxtype;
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

}
