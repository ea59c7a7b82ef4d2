/*
 * Lets the user confirm a purchase order and pay for it. onCreate reads the order from the
 * launching intent and uses the "type" extra to choose what to show: a single BrandModel row on
 * the "beiyong" path, or otherwise an expandable list of checked ApiCGShopCar items. It then loads
 * the default shipping address from the server. The address panel, the chosen address id and the
 * invoice fields are shared state that other screens update through onActivityResult. Submitting
 * posts the order to one of two endpoints, and reply states 2 and 3 start a PayTask whose result
 * returns through mHandler.
 */
package com.obtabex.marketmanager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.obtabex.marketmanager.ConfirmOfflinePayActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.adapter.QueryOrderAdapter;
import com.obtabex.marketmanager.address.AddAddressActivity;
import com.obtabex.marketmanager.address.AddressManagerActivity;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.AddressBean;
import com.obtabex.marketmanager.bean.ApiCGShopCar;
import com.obtabex.marketmanager.bean.ApiNCS;
import com.obtabex.marketmanager.bean.BrandModel;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.order.BymoListActivity;
import com.obtabex.marketmanager.order.PayResult;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewQueryOrderActivity extends Parent {

	/**
	 * Sent as addressId with either order. It is set only in setAddress, so it stays 0 until an
	 * address is loaded or picked.
	 */
	private int addressId;
	/**
	 * Set once an address comes back from another screen, so onResume no longer reloads the server
	 * default over the user's pick.
	 */
	private boolean addressChosen;
	
	@ViewInject(R.id.newquery_lin_address_empty)
	LinearLayout lin_empty;
	@ViewInject(R.id.newquery_lin_address_detail)
	LinearLayout lin_detail;
	@ViewInject(R.id.newquery_lin_address_loading)
	LinearLayout lin_loading;
	@ViewInject(R.id.newquery_iv_address_loading)
	ImageView iv_loading;
	@ViewInject(R.id.ed_liuyan)
	TextView ed_liuyan;
	
	@ViewInject(R.id.newquery_tv_address_name)
	TextView tv_name;
	@ViewInject(R.id.newquery_tv_address_detail)
	TextView tv_detail;
	@ViewInject(R.id.newquery_listview)
	ExpandableListView newquery_listview;
	@ViewInject(R.id.newquery_btn_address_add)
	Button btn_add;
	@ViewInject(R.id.newquery_btn_submit_order)
	Button btn_order;
	@ViewInject(R.id.newquery_tv_submitorder_info_payment)
	TextView tv_payment;
	@ViewInject(R.id.newquery_kpinfo_txt)
	TextView fplx_txt;
	
	/**
	 * Holds only cart rows whose total is non-empty and not "0.0", each trimmed to its checked
	 * ApiNCS entries. It backs the order adapter.
	 */
	private List<ApiCGShopCar> cgshopList = new ArrayList<ApiCGShopCar>();
	private String tofrom = "";
	/**
	 * Total passed in by the caller as a string. It is shown in tv_payment on both paths and sent
	 * unchanged as price on the beiyong path.
	 */
	private String hj = "";
	/**
	 * Chooses the page path: "beiyong" means one BrandModel, and any other value means a list of
	 * cart items.
	 */
	private String type="";
	
	@ViewInject(R.id.newquery_fp_relayout) RelativeLayout fp_relayout;
	
	private QueryOrderAdapter orderAdapter;
	
	/**
	 * Comma-terminated list of checked ApiNCS ids built by getData, for example "7,9,". comitData
	 * drops the trailing comma before sending.
	 */
	private StringBuffer orders = new StringBuffer();
	
	@OnClick(R.id.newquery_btn_address_add)
	void doAdd(View v){
		Intent intent = new Intent(this,AddAddressActivity.class);
		intent.putExtra("from", "兑换或抽奖商品选择地址");
		// Both address screens use request code 110, and onActivityResult accepts their result
		// only when the result code is 111.
		startActivityForResult(intent, 110);
	}
	
	@OnClick(R.id.newquery_lin_address_other)
	void onOther(View v){
		Intent intent = new Intent(this,AddressManagerActivity.class);
		intent.putExtra("state", 1);
		intent.putExtra("from", "下定单更换收货地址");
		startActivityForResult(intent, 110);
	}
	
	/**
	 * 发票布局
	 * @param view
	 */
	@OnClick(R.id.newquery_fp_relayout)
	void fpLayoutClick(View view){
		Intent intent = new Intent(this, ConfirmOfflinePayActivity.class);
		// onActivityResult matches 9988 to read the invoice fields from the returned extras.
		startActivityForResult(intent, 9988);
	}
	
	@OnClick(R.id.newquery_btn_submit_order)
	void comitOrder(View view){
		Log.i("测试1","测试1");
		// Same split as setUpView. The beiyong path has no invoice step but needs a buyer message,
		// while the other path needs an invoice choice.
		if(type.equals("beiyong")){
			Log.i("测试3","测试3");
			commitbeyongmo();
		}else{
			comitData();
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newquery_order_layout);
		setLabel("确认订单");
		setTag("采购确认订单");
		// Injection must run before setUpView, because setUpView writes to the injected views.
		ViewUtils.inject(this);
		tofrom = getIntent().getStringExtra("tofrom");
		hj = getIntent().getStringExtra("hj");
		type = getIntent().getStringExtra("type");
		// setUpView creates the progress dialog that getShipAddress shows, so these two calls must
		// stay in this order.
		setUpView();
		getShipAddress();
	}
	
	private SweetAlertDialog sweet;
	BrandModel brandModel;
	
	@ViewInject(R.id.good_center_iv_item_shopcart_img) ImageView good_center_iv_item_shopcart_img;
	@ViewInject(R.id.good_center_tv_item_chopcart_title) TextView good_center_tv_item_chopcart_title;
	@ViewInject(R.id.good_center_tv_shopcart_price) TextView good_center_tv_shopcart_price;
	@ViewInject(R.id.good_center_tv_shopcart_priceNum) TextView good_center_tv_shopcart_priceNum;
	
	public void setUpView(){

		sweet = new SweetAlertDialog(NewQueryOrderActivity.this, SweetAlertDialog.PROGRESS_TYPE);
		

		if(type.equals("beiyong")){
			getbeiyongData();

		}else{
			getData();
		}

	}
	
	private void getbeiyongData(){
		// On this path the "parentList" extra holds a single BrandModel rather than a list.
		brandModel = (BrandModel) this.getIntent().getSerializableExtra("parentList");
		good_center_tv_item_chopcart_title.setText(brandModel.getBrandName());
		good_center_tv_shopcart_price.setText(brandModel.getPrice());
		good_center_tv_shopcart_priceNum.setText("x" + brandModel.getNum());

		tv_payment.setText("合计："+hj);
	}

	public void getData() {
		List<ApiCGShopCar> cars = new ArrayList<ApiCGShopCar>();
		// The list is new, but the ApiCGShopCar objects are shared with the extra, and their ncs
		// lists are edited in place below.
		cars.addAll((List<ApiCGShopCar>) this.getIntent().getSerializableExtra("parentList"));
		for (int i = 0; i < cars.size(); i++) {
			String num = cars.get(i).getAllPrice();
			if ( !StringUtil.isEmpty(num) && !"0.0".equals(num)) {
				cgshopList.add(cars.get(i));
			}
		}
		
		for (int i = 0; i < cgshopList.size(); i++) {
			List<ApiNCS> lApiNCSs = cgshopList.get(i).getNcs();
			List<ApiNCS> lApiNCSa = new ArrayList<ApiNCS>();
			for(int j = 0; j < lApiNCSs.size(); j++){
				ApiNCS apiNCS = (ApiNCS) lApiNCSs.get(j);
				boolean istrue = apiNCS.isChecked();
				if(istrue){
					lApiNCSa.add(lApiNCSs.get(j));
				}
			}
			// Clears and refills the same list object, keeping only checked entries. An item with
			// nothing checked stays in cgshopList with an empty child list.
			cgshopList.get(i).getNcs().clear();
			cgshopList.get(i).getNcs().addAll(lApiNCSa);
		}
		
		for (int i = 0; i < cgshopList.size(); i++) {
			 String name = cgshopList.get(i).getIMA_ItemName();
			List<ApiNCS> lApiNCSs = cgshopList.get(i).getNcs();
			
			// Example: checked entries with qty "2" and "3" set the item's qty to "5", and ids 7
			// and 9 append "7,9," to orders.
			int sum = 0;
			for (int j = 0; j < lApiNCSs.size(); j++) {
				ApiNCS apiNCS = (ApiNCS) lApiNCSs.get(j);
				apiNCS.setName(name);
				sum += Integer.valueOf(apiNCS.getQty()).intValue();
				orders.append(apiNCS.getID_LJ_()+",");
			}
			cgshopList.get(i).setQty(sum+"");
		}
		
		// The price callback is left empty, so the total shown comes from hj, not from the
		// adapter.
		orderAdapter = new QueryOrderAdapter(getApplicationContext(), cgshopList,
				new QueryOrderAdapter.MyInterface() {
					@Override
					public void getAllPrice(double numPrice) {
						
					}
			});

		newquery_listview.setAdapter(orderAdapter);
		setexpand();

		// Shown as passed in, without the "合计：" prefix used on the beiyong path.
		tv_payment.setText(hj);
	}
	
	public void setexpand(){
		// Opens every group so all checked variants are visible. The adapter must already be set,
		// since the group count comes from it.
		for (int i = 0; i < orderAdapter.getGroupCount(); i++) {
			newquery_listview.expandGroup(i);
		}
	}
	
	private void getShipAddress() {
		if (!sweet.isShowing()) {
			sweet.show();
		}
		// Shows the loading panel and hides the other two until the reply arrives. Each branch
		// below leaves exactly one of the three panels visible.
		lin_loading.setVisibility(View.VISIBLE);
		lin_detail.setVisibility(View.GONE);
		lin_empty.setVisibility(View.GONE);
		HandleAsync handleAsync = new HandleAsync();
		handleAsync.excute(new HandleAsync.Listener() {
			
			@Override
			public void parse(String result) {
				
				if(sweet.isShowing())sweet.dismiss();
				if(StringUtil.isNullOrEmpty(result)){
					lin_loading.setVisibility(View.GONE);
					lin_detail.setVisibility(View.GONE);
					lin_empty.setVisibility(View.VISIBLE);
					if(sweet.isShowing()){
						sweet.dismiss();
					}
				}else{
					try {
						// A reply without "addressId" is treated as having no saved address.
						if (result.contains("addressId")) { // 判断地址数据
							AddressBean ab = new Gson().fromJson(result, AddressBean.class);
							// An id of 0 also means there is no address, so the panel with the add
							// button is shown.
							if (ab.getAddressId()==0) {
								lin_loading.setVisibility(View.GONE);
								lin_detail.setVisibility(View.GONE);
								lin_empty.setVisibility(View.VISIBLE);
								if(sweet.isShowing()){
									sweet.dismiss();
								}
							} else {
								setAddress(ab);
								lin_loading.setVisibility(View.GONE);
								lin_detail.setVisibility(View.VISIBLE);
								lin_empty.setVisibility(View.GONE);
							}
						}else{
							lin_loading.setVisibility(View.GONE);
							lin_detail.setVisibility(View.GONE);
							lin_empty.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// The request carries only the user id, and the server picks which address to
				// return.
				paras.add(new Pair("userId", ""+TyhcApplication.userbean.getUserId()));
				return HttpEntity.doPostLocal("index.php?r=addshipaddress/getshipaddress", paras);
			}
		});
	}
	
	protected void setAddress(AddressBean ab){
		addressId = ab.getAddressId();//拿到addID
		String postalcode;
		// A missing postal code or area becomes an empty string, so it adds nothing to the
		// displayed text.
		if(StringUtil.isNullOrEmpty(ab.getPostalcode())){
			postalcode = "";
		}
		else{
			postalcode = ab.getPostalcode();
		}
		tv_name.setText(ab.getConsignee() + "   " + ab.getPhoneNum()+ "   " + postalcode);
		String s = StringUtil.isNullOrEmpty(ab.getArea()) ? "" : ab.getArea();
		tv_detail.setText("收货地址：" + ab.getProvince()+ ab.getCity()+  s 
							+ ab.getDetailAddress());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The first launch also reaches here after onCreate. Later returns reload the default only
		// while no address has been picked.
		if (!addressChosen) {
			getShipAddress();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 110 with code 111, or 200 with 201, carries the picked AddressBean under "ab".
		// Setting addressChosen keeps onResume from replacing it.
		if(requestCode == 110 && resultCode == 111 || requestCode == 200 && resultCode == 201){
			AddressBean ab =(AddressBean) data.getSerializableExtra("ab");
			setAddress(ab);
			addressChosen = true;
			lin_detail.setVisibility(View.VISIBLE);
			lin_empty.setVisibility(View.GONE);
		} else if (requestCode == 9988) {
			// 获取发票信息
			if (null != data) {
				// 是否开发票
				isNeedInvoice = data.getExtras().getString("isNeedInvoice");
				// The phone, address, bank and account-holder fields change only when the invoice
				// screen returns "1". Otherwise they keep their earlier values.
				if ("1".equals(isNeedInvoice)) {
					// 电话
					tel = data.getExtras().getString("tel");
					// 地址
					address = data.getExtras().getString("address");
					// 开户银行
					khyh = data.getExtras().getString("khyh");
					// 银行户名
					yhhm = data.getExtras().getString("yhhm");
				}
				// 银行账号名
				yhzhm = data.getExtras().getString("yhzhm");
				// 银行账号
				yhzh = data.getExtras().getString("yhzh");
				// 发票抬头
				invoiceTitle = data.getExtras().getString("invoiceTitle");
				// 备注
				remark = data.getExtras().getString("remark");
				// The chosen title replaces the prompt text shown before any invoice choice.
				fplx_txt.setText(invoiceTitle);
				Log.i("IMG", yhzhm+"===="+yhzh+"===="+tel+"===="+address+"===="+khyh+"===="+yhhm+"===="+invoiceTitle);
			}
		}
	}
	
	/**
	 * Value of what used by the pay-result messages that the pay threads post to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the map returned by payV2 on the pay thread.
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为9000时按支付成功处理
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(NewQueryOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(NewQueryOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					// On failure the page closes and BymoListActivity opens with Select 0.
					finish();
					Intent intent = new Intent(NewQueryOrderActivity.this, BymoListActivity.class);
					intent.putExtra("Select", 0);
					startActivity(intent);
				}
				break;
			}
			
			}
		};
	};
//	发票字段
	String isNeedInvoice = "";// 是否开发票
	String tel = "";// 开票电话
	String address = "";// 开票地址
	String khyh = "";// 开户银行
	String yhhm = "";// 银行户名
	String yhzhm = "";// 银行账号名
	String yhzh = "";// 银行账号
	/**
	 * Starts as the prompt text and is sent as invoiceTitle. isNeedInvoice stays "" until the
	 * invoice screen returns data, and comitData checks this before sending.
	 */
	String invoiceTitle = "请选择开票方式";
	String remark = "";// 备注
	
	private void commitbeyongmo(){
		Log.i("测试2","测试2");
		// The buyer message is required on this path, and nothing is sent while it is empty.
		if(StringUtil.isEmpty(ed_liuyan.getText().toString())){
			Toast.makeText(this, "买家留言必填", Toast.LENGTH_SHORT).show();
		}else{
		
		if(!sweet.isShowing()) {
			sweet.show();
		}
		HandleAsync handleAsync = new HandleAsync();
		handleAsync.excute(new HandleAsync.Listener() {
			
			@Override
			public void parse(String result) {
				if(sweet.isShowing()) sweet.dismiss();
				if(StringUtil.isNullOrEmpty(result)){
					// An empty reply is reported as a server or network fault, depending on
					// current connectivity.
					if(TyhcApplication.getInstance().isNetConnected()){
						showToast("服务器中断，请稍候");
					}else{
						showToast("网络中断，请稍等");
					}
				}else{
					try {
						JSONObject json = new JSONObject(result);
						Log.i("IMG", result);	
						int state = json.getInt("state");
						// For states 2 and 3, error_code holds the order string given to payV2.
						// payV2 waits for the payment, so it runs on a new thread and hands its
						// result to mHandler.
						if(state == 2 || state == 3){
							final String orderInfo = json.getString("error_code");
							Runnable payRunnable = new Runnable() {  
								@Override
								public void run() {
									// 构造PayTask 对象
									PayTask alipay = new PayTask(NewQueryOrderActivity.this);
									// 调用支付接口，获取支付结果
									Map<String, String> result = alipay.payV2(orderInfo, true);  
									Message msg = new Message();
									msg.what = SDK_PAY_FLAG;
									msg.obj = result;
									mHandler.sendMessage(msg);
								}
							};  
							// 在子线程中调用支付
							Thread payThread = new Thread(payRunnable);
							payThread.start();
						}else if(state == 1){
						}else if(state == 0){
							// For state 0, the code maps to a message. The message for 309 is
							// formatted with the displayed total minus its first character. Only
							// 305 is shown as a toast, and every other code closes the page.
							String code = json.getString("error_code");
							String msg = Constant.getErrorByCode(NewQueryOrderActivity.this, code); 
							if (code.equals("309")) {
								msg = String.format(msg,tv_payment.getText().toString().substring(1));
							}
							if (code.equals("305")) {
								showToast(msg);
							}else{
								finish();
							}
						}else if(state ==4){
							// State 4 closes the page. Any other state, including 1, only
							// dismisses the dialog.
							finish();
						}
						
					} catch (Exception e) {
						// A reply that is not JSON, or lacks state or error_code, ends here with
						// nothing shown to the user.
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public String getResult() {
				Log.i("提交订单","价格："+hj);
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// The brand id is sent in the orders field in place of an ApiNCS id list. payType
				// is 2 here and 4 on the cart path.
				paras.add(new Pair("orders",brandModel.getBrandid()));
				paras.add(new Pair("userId",""+TyhcApplication.userbean.getUserId()));
				paras.add(new Pair("addressId", ""+addressId));
				paras.add(new Pair("payType","2"));
				paras.add(new Pair("paymentType","1"));
				paras.add(new Pair("remark",ed_liuyan.getText().toString()));//买家留言 
				paras.add(new Pair("price",hj));//价格
				paras.add(new Pair("model",brandModel.getBrandName()));//型号
				paras.add(new Pair("num",brandModel.getNum()));//数量
		
				return HttpEntity.doPostLocal("index.php?r=standbymo/moorder", paras);
			}
		});
		}
	}
	
	
	public void comitData() {
		// Submitting is blocked until the invoice screen has returned data once, since
		// isNeedInvoice starts as "".
		if ("".equals(isNeedInvoice)) {
			showToast("请选择开票方式");
		} else {
			
			
			if (!sweet.isShowing()) {
				sweet.show();
			}
			HandleAsync handleAsync = new HandleAsync();
			handleAsync.excute(new HandleAsync.Listener() {

				@Override
				public void parse(String result) {

					if (sweet.isShowing())
						sweet.dismiss();
					if (StringUtil.isNullOrEmpty(result)) {
						if (TyhcApplication.getInstance().isNetConnected()) {
							showToast("服务器中断，请稍候");
						}
						else {
							showToast("网络中断，请稍等");
						}
					}else {
						try {
							JSONObject json = new JSONObject(result);
							Log.i("IMG", result);	
							int state = json.getInt("state");
							// Reply handling matches commitbeyongmo state for state.
							if(state == 2 || state == 3){
								final String orderInfo = json.getString("error_code");
								Runnable payRunnable = new Runnable() {  
									@Override
									public void run() {
										// 构造PayTask 对象
										PayTask alipay = new PayTask(NewQueryOrderActivity.this);
										// 调用支付接口，获取支付结果
										Map<String, String> result = alipay.payV2(orderInfo, true);  
										Message msg = new Message();
										msg.what = SDK_PAY_FLAG;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								};  
								// 在子线程中调用支付
								Thread payThread = new Thread(payRunnable);
								payThread.start();
							}else if(state == 1){
							}else if(state == 0){
								String code = json.getString("error_code");
								String msg = Constant.getErrorByCode(NewQueryOrderActivity.this, code); 
								if (code.equals("309")) {
									msg = String.format(msg,tv_payment.getText().toString().substring(1));
								}
								if (code.equals("305")) {
									showToast(msg);
								}else{
									finish();
								}
							}else if(state ==4){
								finish();
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public String getResult() {
					ArrayList<Pair> paras = new ArrayList<Pair>();
					// Drops the trailing comma from the ids built in getData, so "7,9," becomes
					// "7,9".
					paras.add(new Pair("orders", orders.substring(0,orders.length()-1)));
					paras.add(new Pair("userId", "" + TyhcApplication.userbean.getUserId()));
					paras.add(new Pair("addressId", "" + addressId));
					// Cart orders use payType 4 and send every invoice field, with blanks for
					// those never set.
					paras.add(new Pair("payType", "4"));
					paras.add(new Pair("paymentType", "1"));
					
					// 是否开发票
					paras.add(new Pair("isNeedInvoice",isNeedInvoice));
					// 备注
					paras.add(new Pair("remark", remark));
					// 发票抬头
					paras.add(new Pair("invoiceTitle",invoiceTitle));
					// 银行账号名
					paras.add(new Pair("a_name",yhzhm));
					// 银行账号
					paras.add(new Pair("a_account",yhzh));
					// 开票电话
					paras.add(new Pair("a_phone",tel));
					// 开票地址
					paras.add(new Pair("a_address",address));
					// 开户银行
					paras.add(new Pair("open_account",khyh));
					// 银行户名
					paras.add(new Pair("a_number",yhhm));
					return HttpEntity.doPostLocal("index.php?r=submitorder/cgorder", paras);
				}
			});
		}
	}
}
