/*
 * Shows the current user's goods-exchange request and lets them move it forward. On every resume
 * or pull-to-refresh, getData posts the user id to the nbarter/view endpoint and maps the JSON
 * "data" into SearchApplyBean with Gson. setViewData then uses the request's stateID to pick one
 * of four panels kept in proList. It hides the panel recorded in currentItem and shows the chosen
 * one. The panel buttons call submitShipInfo, which posts to nbarter/update and on success calls
 * getData again, so the screen redraws from the server's new state. initView must run before any
 * request because both callbacks touch the views and the shared progress dialog.
 */
package com.obtabex.marketmanager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.WaitingBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class SearchChangeGoodsActivity extends Parent implements BGARefreshLayout.BGARefreshLayoutDelegate {

	private LinearLayout lin_progress1,lin_progress2,lin_progress3,lin_empty;
	
	private EditText et_shop_company,et_shop_code;
	
	private TextView tv_progress1_label,tv_progress1_detail, 
	tv_contact,tv_address_detail,tv_shop_name,tv_shop_contactor,
	tv_shop_address,tv_shipCompanyInfo,tv_shipIdInfo;
	
	private ImageView iv_progress1_result,iv_progress2_result;
	
	private Button btn_submit,btn_confirm;
	
	private WaitingBar waitingBar1,waitingBar2;
	
	private SweetAlertDialog sweet;
	
	/**
	 * Holds the four panels in a fixed order that setViewData addresses by index: 0 is the first
	 * progress step, 1 the shipping-entry step, 2 the return-delivery step and 3 the empty view.
	 */
	private List<LinearLayout> proList = new ArrayList<LinearLayout>();
	
	/**
	 * Index into proList of the panel last made visible. setViewData hides only this panel before
	 * showing the next, so it must be updated in every branch that switches panels.
	 */
	private int currentItem = 0;
	
	/**
	 * Request loaded by the last successful getData. It is null when the server answers 202, and
	 * submitShipInfo reads its id when building the update request.
	 */
	private SearchApplyBean searchApplyBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_search_change_goods);
		setTitle("查看换货");
		setLabel("查看换货");
		// The top-right label starts hidden; setViewData shows it only for states 1 and 5.
		setTopRightBtnSatate(View.GONE, null);
		
		initView();
	}
	
	/**
	 * When made visible, a click opens ApplyChangeGoodsActivity and finishes this screen. The
	 * "change" extra is set only for the exact label "折价换货": state 1 passes that label and so sets
	 * the extra, while state 5 passes "再次申请" and does not.
	 */
	public void setTopRightBtn(int isVisible,final String text){
		if (isVisible == View.VISIBLE) {
			setTopRightLabel(View.VISIBLE, text,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchChangeGoodsActivity.this, ApplyChangeGoodsActivity.class);
					if ("折价换货".equals(text)) {
						intent.putExtra("change", true);
					}
					startActivity(intent);
					finish();
				}
			});
		}else {
			setTopRightLabel(View.GONE, "", null);
		}
	}
	
	private void initView(){
		
		// Clearing first keeps proList at exactly four entries if the views are ever bound again,
		// so the indexes 0–3 stay valid.
		proList.clear();
		lin_progress1 = (LinearLayout) findViewById(R.id.lin_progress1);
		lin_progress2 = (LinearLayout) findViewById(R.id.lin_progress2);
		lin_progress3 = (LinearLayout) findViewById(R.id.lin_progress3);
		lin_empty = (LinearLayout) findViewById(R.id.lin_empty);
		proList.add(lin_progress1);
		proList.add(lin_progress2);
		proList.add(lin_progress3);
		proList.add(lin_empty);
		
		
		
		waitingBar1 = (WaitingBar) findViewById(R.id.waitingBar1);
		waitingBar2 = (WaitingBar) findViewById(R.id.waitingBar2);
		iv_progress1_result = (ImageView) findViewById(R.id.iv_progress1_result);
		iv_progress2_result = (ImageView) findViewById(R.id.iv_progress2_result);
		tv_progress1_label = (TextView) findViewById(R.id.tv_progress1_label);
		tv_progress1_detail = (TextView) findViewById(R.id.tv_progress1_detail);
		// Makes the detail text scrollable inside its own bounds, so a long rejection reason shown
		// in state 1 can be read in full.
		tv_progress1_detail.setMovementMethod(ScrollingMovementMethod.getInstance());
		tv_contact = (TextView) findViewById(R.id.tv_contact);
		tv_address_detail = (TextView) findViewById(R.id.tv_address_detail);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_shop_contactor = (TextView) findViewById(R.id.tv_shop_contactor);
		tv_shop_address = (TextView) findViewById(R.id.tv_shop_address);
		tv_shipCompanyInfo = (TextView) findViewById(R.id.tv_shipCompanyInfo);
		tv_shipIdInfo = (TextView) findViewById(R.id.tv_shipIdInfo);
		
		et_shop_company = (EditText) findViewById(R.id.et_shop_company);
		et_shop_code = (EditText) findViewById(R.id.et_shop_code);
		
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		// A single progress dialog is shared by both requests; every show and dismiss is guarded
		// by isShowing, so overlapping calls do not stack dialogs.
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the state after the user comes back from another
		// screen, such as login.
		getData();
	}
	
/**
 * 获取查看申请数据
 */
	public void getData() {
		// Without a logged-in user no request is sent and the login screen is opened; this
		// activity stays underneath.
		if (TyhcApplication.userbean == null) {// 没有登录
    		Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
    	}else {
    		if (!sweet.isShowing()) {
    			sweet.show();
    		}
    		
    		// getResult sends the request and returns the response text, and parse handles that
    		// text and updates the views.
    		new HandleAsync().excute(new HandleAsync.Listener() {
				
				@Override
				public void parse(String result) {
					if (sweet.isShowing()) {
						sweet.dismiss();
					}
					// An empty or null response is reported as a network problem and leaves the
					// current panel unchanged.
					if (StringUtil.isNullOrEmpty(result)) {
						showToast("网络不给力，请检查网络设置！");
						return;
					}else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
							// Code 200 carries the request in "data". Code 202 means no request
							// exists, so the bean is cleared and the empty panel is shown. Any
							// other code only shows the server's message. A missing key or
							// malformed JSON is caught and printed, with no change to the view.
							if (code == 200) {
								Gson gson = new Gson();
								searchApplyBean = gson.fromJson(jsonObject.getString("data"), SearchApplyBean.class);
								setViewData();
								
							}else if (code == 202) {//未申请
								searchApplyBean = null;
								setViewData();
							}else {
								showToast(jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}
				
				@Override
				public String getResult() {
					ArrayList<Pair> paras = new ArrayList<Pair>();
					// The user is read again when the request is built rather than captured
					// earlier.
					paras.add(new Pair("uid", "" + TyhcApplication.userbean.getUserId()));
					return HttpEntity.doPostLocal("index.php?r=nbarter/view", paras);
				}
			});
		
    		
    	}
		
	}
	
	/**
	 * Gson fills these fields by matching JSON keys to field names, so renaming a field changes
	 * which key it reads.
	 */
	class SearchApplyBean{
		private int id;
		private String fromShopName,fromName,fromPhone,fromAddress,
		toName,toPhone,toAddress;
		/**
		 * Selects the panel in setViewData: 0–1 select panel 0, 2–3 select panel 1 and 4–5 select
		 * panel 2. Any other value leaves the screen as it is.
		 */
		private int stateID;
		
		/**
		 * The feedback_* values are shown in states 4 and 5, and the customer_* values are shown
		 * read-only in state 3.
		 */
		private String feedback_ship_company,feedback_ship_id,customer_ship_company,customer_ship_id;
		
		private String unPassReson;
		
		
		public String getUnPassReson() {
			return unPassReson;
		}
		public void setUnPassReson(String unPassReson) {
			this.unPassReson = unPassReson;
		}
		public String getCustomer_ship_company() {
			return customer_ship_company;
		}
		public void setCustomer_ship_company(String customer_ship_company) {
			this.customer_ship_company = customer_ship_company;
		}
		public String getCustomer_ship_id() {
			return customer_ship_id;
		}
		public void setCustomer_ship_id(String customer_ship_id) {
			this.customer_ship_id = customer_ship_id;
		}
		public String getFeedback_ship_company() {
			return feedback_ship_company;
		}
		public void setFeedback_ship_company(String feedback_ship_company) {
			this.feedback_ship_company = feedback_ship_company;
		}
		public String getFeedback_ship_id() {
			return feedback_ship_id;
		}
		public void setFeedback_ship_id(String feedback_ship_id) {
			this.feedback_ship_id = feedback_ship_id;
		}
		public int getStateID() {
			return stateID;
		}
		public void setStateID(int stateID) {
			this.stateID = stateID;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getFromShopName() {
			return fromShopName;
		}
		public void setFromShopName(String fromShopName) {
			this.fromShopName = fromShopName;
		}
		public String getFromName() {
			return fromName;
		}
		public void setFromName(String fromName) {
			this.fromName = fromName;
		}
		public String getFromPhone() {
			return fromPhone;
		}
		public void setFromPhone(String fromPhone) {
			this.fromPhone = fromPhone;
		}
		public String getFromAddress() {
			return fromAddress;
		}
		public void setFromAddress(String fromAddress) {
			this.fromAddress = fromAddress;
		}
		public String getToName() {
			return toName;
		}
		public void setToName(String toName) {
			this.toName = toName;
		}
		public String getToPhone() {
			return toPhone;
		}
		public void setToPhone(String toPhone) {
			this.toPhone = toPhone;
		}
		public String getToAddress() {
			return toAddress;
		}
		public void setToAddress(String toAddress) {
			this.toAddress = toAddress;
		}
		
	}
	
	/**
	 * Each case follows the same order: hide proList[currentItem], show the target panel, fill its
	 * views, set currentItem, then set the top-right label. For example, going from state 2
	 * (currentItem 1) to state 4 hides panel 1, shows panel 2 and sets currentItem to 2.
	 */
	protected void setViewData() {
		
			if (searchApplyBean != null) {
				
				int stateID = searchApplyBean.getStateID();
				switch (stateID) {
				case 0:
					proList.get(currentItem).setVisibility(View.GONE);
					proList.get(0).setVisibility(View.VISIBLE);
					iv_progress1_result.setImageResource(R.drawable.wait_check_icon);
					tv_progress1_label.setText("提交成功!");
					tv_progress1_label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pass_icon, 0, 0);
					tv_progress1_detail.setText("您的申请正在审核，请耐心等待");
					
					// State 0 calls init with false and state 1 calls it with true; the same
					// pattern is used for waitingBar2 in states 4 and 5.
					waitingBar1.init(R.drawable.blue_point_icon, R.drawable.gray_point_icon, false);
					
					currentItem = 0;
					
					setTopRightBtn(View.GONE, "");
					break;
				case 1:
					proList.get(currentItem).setVisibility(View.GONE);
					proList.get(0).setVisibility(View.VISIBLE);
					iv_progress1_result.setImageResource(R.drawable.apply_change_unpass_icon);	
					tv_progress1_label.setText("申请不通过！");
					tv_progress1_label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.unpass_icon, 0, 0);
					tv_progress1_detail.setText(searchApplyBean.getUnPassReson() + "");
					waitingBar1.init(R.drawable.blue_point_icon, R.drawable.gray_point_icon, true);
					
					currentItem = 0;
					setTopRightBtn(View.VISIBLE, "折价换货");
					break;
				case 2:
					proList.get(currentItem).setVisibility(View.GONE);
					proList.get(1).setVisibility(View.VISIBLE);
					String toName = searchApplyBean.getToName();
					String toPhone = searchApplyBean.getToPhone();
					String toAddress = searchApplyBean.getToAddress();
					// Only state 2 replaces empty recipient fields with placeholder words; state 3
					// concatenates the raw values.
					if(TextUtils.isEmpty(toName)){
						toName = "联系人";
					}
					if(TextUtils.isEmpty(toPhone)){
						toPhone = "联系方式";
					}
					if(TextUtils.isEmpty(toAddress)){
						toAddress = "地址";
					}
					tv_contact.setText(toName + " " + toPhone);
					tv_address_detail.setText(toAddress + "");
					tv_shop_name.setText("授权店名：" + searchApplyBean.getFromShopName());
					tv_shop_contactor.setText("联系人：" + searchApplyBean.getFromName() + " " + searchApplyBean.getFromPhone());
					tv_shop_address.setText(searchApplyBean.getFromAddress() + "");
					
					btn_submit.setBackgroundResource(R.drawable.btn_orange_background);
					btn_submit.setTextColor(getResources().getColor(R.color.white));
					btn_submit.setText("提交");
					// In state 2 the button sends the typed courier company and tracking number
					// (type 0).
					btn_submit.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							submitShipInfo(0);
						}
					});
					
					currentItem = 1;
					setTopRightBtn(View.GONE, "");
					break;
				case 3:
					proList.get(currentItem).setVisibility(View.GONE);
					proList.get(1).setVisibility(View.VISIBLE);
					tv_contact.setText(searchApplyBean.getToName() + " " + searchApplyBean.getToPhone());
					tv_address_detail.setText(searchApplyBean.getToAddress() + "");
					tv_shop_name.setText("授权店名：" + searchApplyBean.getFromShopName());
					tv_shop_contactor.setText("联系人：" + searchApplyBean.getFromName() + " " + searchApplyBean.getFromPhone());
					tv_shop_address.setText(searchApplyBean.getFromAddress()+ "");
					
					String customer_ship_company = searchApplyBean.getCustomer_ship_company();
					String customer_ship_id = searchApplyBean.getCustomer_ship_id();
					// In state 3 the editors are refilled with the shipping details already
					// submitted, or "无" when a value is empty.
					if(TextUtils.isEmpty(customer_ship_company)){
						customer_ship_company = "无";
					}
					if(TextUtils.isEmpty(customer_ship_id)){
						customer_ship_id = "无";
					}
					et_shop_company.setText(customer_ship_company + "");
					et_shop_code.setText(customer_ship_id + "");
					
					btn_submit.setBackgroundResource(R.drawable.gray_border_bt);
					btn_submit.setTextColor(getResources().getColor(R.color.black));
					btn_submit.setText("已提交");
					// The same Button object is reused across refreshes, so the listener set in
					// state 2 must be removed here or the submitted state could still post again.
					btn_submit.setOnClickListener(null);
					
					currentItem = 1;
					setTopRightBtn(View.GONE, "");
					break;
				case 4:
					proList.get(currentItem).setVisibility(View.GONE);
					proList.get(2).setVisibility(View.VISIBLE);
					iv_progress2_result.setImageResource(R.drawable.yello_box_icon);
					tv_shipCompanyInfo.setText("快递公司：" + searchApplyBean.getFeedback_ship_company());
					tv_shipIdInfo.setText("快递单号：" + searchApplyBean.getFeedback_ship_id());
					btn_confirm.setText("确认收货");
					btn_confirm.setTextColor(getResources().getColor(R.color.white));
					btn_confirm.setBackgroundResource(R.drawable.btn_orange_background);
					
					waitingBar2.init(R.drawable.green_point_icon, R.drawable.gray_point_icon, false);
					// In state 4 the button confirms receipt (type 1), and no text is sent.
					btn_confirm.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							submitShipInfo(1);
						}
					});
					currentItem = 2;
					setTopRightBtn(View.GONE, "");
					break;
				case 5:
					proList.get(currentItem).setVisibility(View.GONE);
					proList.get(2).setVisibility(View.VISIBLE);
					iv_progress2_result.setImageResource(R.drawable.yello_box_icon);
					tv_shipCompanyInfo.setText("快递公司：" + searchApplyBean.getFeedback_ship_company());
					tv_shipIdInfo.setText("快递单号：" + searchApplyBean.getFeedback_ship_id());
					btn_confirm.setText("已收货");
					btn_confirm.setTextColor(getResources().getColor(R.color.gray_text));
					btn_confirm.setBackgroundResource(R.drawable.gray_border_bt);
					// Removing the listener stops a repeat confirmation after receipt, because the
					// button object is shared with state 4.
					btn_confirm.setOnClickListener(null);
					waitingBar2.init(R.drawable.green_point_icon, R.drawable.gray_point_icon, true);
					
					currentItem = 2;
					
					setTopRightBtn(View.VISIBLE, "再次申请");
					break;

				default:
					break;
				}
			}else {
				// A null bean shows the empty panel, index 3.
				proList.get(currentItem).setVisibility(View.GONE);
				proList.get(3).setVisibility(View.VISIBLE);
				currentItem = 3;
			}
			
		
		
	}

	/**
	 * 提交客户物流或确认收货
	 * @param isSubmitInfo 0为填写物流，1为确认收货
	 */
	protected void submitShipInfo(final int isSubmitInfo) {
		
		if (TyhcApplication.userbean == null) {// 没有登录
    		Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
    	}
		else{
			// Only type 0 needs both editors filled; confirming receipt skips this check.
			if (isSubmitInfo == 0) {
				if (StringUtil.isEmpty(et_shop_company.getText().toString()) || StringUtil.isEmpty(et_shop_code.getText().toString())) {
					showToast("你还没有填写快递公司及快递单号！");
					return;
				}
			}
			if (!sweet.isShowing()) {
				sweet.show();
			}
			new HandleAsync().excute(new HandleAsync.Listener() {
				
				@Override
				public void parse(String result) {
					if (sweet.isShowing()) {
						sweet.dismiss();
					}
					if (StringUtil.isNullOrEmpty(result)) {
						showToast("获取数据为空");
						return;
					}
					else{
						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
							// Both 200 and 204 count as success and trigger a full reload, and the
							// redraw comes from the server's new stateID rather than any change
							// made here.
							if (code == 204 || code == 200) {
								getData();
							}else {
								showToast(jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public String getResult() {
					ArrayList<Pair> paras = new ArrayList<Pair>();
					// Identifies the request loaded by the last getData; these buttons are wired
					// only after a non-null bean has been rendered.
					paras.add(new Pair("id", "" + searchApplyBean.getId()));
					paras.add(new Pair("type", "" + isSubmitInfo));
					if (isSubmitInfo == 0) {
						// The company editor's text goes in "customer_ship" and the tracking
						// number editor's text in "customer_ship_id".
						paras.add(new Pair("customer_ship", "" + et_shop_company.getText().toString()));
						paras.add(new Pair("customer_ship_id", "" + et_shop_code.getText().toString()));
					}
					
					return HttpEntity.doPostLocal("index.php?r=nbarter/update", paras);
				}
			});
		}
		
	}
	
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// Pull-to-refresh reloads exactly as onResume does.
		getData();
    }

	/**
	 * Only one request record is shown, so load-more has nothing to fetch and does nothing.
	 */
	@Override
	public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
	}
}
