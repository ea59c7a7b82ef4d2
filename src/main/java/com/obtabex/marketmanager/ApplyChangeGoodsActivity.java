/*
 * Screen for filing a goods-exchange request. On creation it fetches the phone brand/model list
 * and builds a two-wheel picker dialog. Three rows from the layout, plus any added at runtime,
 * each pair a front and later model with quantities; clicking a model field records that row in
 * select_row and isSelectFront, and the dialog's OK button writes the pick back into that row. The
 * address block is driven by the ab and isSelect fields, filled by server queries or by results
 * from the address screens. Submitting checks every row and posts the complete ones with the user
 * id, reason and address id.
 */
package com.obtabex.marketmanager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renvotec.view.wheelcity.OnWheelScrollListener;
import com.renvotec.view.wheelcity.WheelView;
import com.renvotec.view.wheelcity.adapters.ArrayWheelAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.obtabex.marketmanager.address.AddAddressActivity;
import com.obtabex.marketmanager.address.AddressManagerActivity;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.AddressBean;
import com.obtabex.marketmanager.bean.PhoneModelBean;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.MyHandler;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One onClick dispatches by view id, both for page controls and for the OK and cancel buttons
 * inside the picker dialog.
 */
@SuppressLint("ResourceAsColor")
public class ApplyChangeGoodsActivity extends Parent implements
		View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

	/**
	 * Shared progress dialog for all four network calls; each call shows it before the request and
	 * dismisses it first thing in parse.
	 */
	private SweetAlertDialog sweet;
	/**
	 * Created only after the model list loads successfully; row clicks show it only when non-null,
	 * so model picking does nothing until then.
	 */
	private Dialog dialog;
	protected ArrayWheelAdapter cityAdapter;
	/**
	 * provinceWheel lists brands; cityWheel lists the models of the brand currently selected in
	 * provinceWheel.
	 */
	private WheelView provinceWheel, cityWheel;
	private TextView btn_cancel, btn_ok;
	/**
	 * Last position handed to a row. The three layout rows use 0 to 2, and createRow increments
	 * before use, so the first added row gets 3, which matches its index in rows.
	 */
	private int index = 2;
	/**
	 * Currently chosen shipping address; null means none, and submit is refused while it is null.
	 */
	private AddressBean ab;
	private BGARefreshLayout mRefreshLayout;
	private int currentItem = 0;
	private TextView tv_select_default_address, tv_shipping_name,
			tv_shipping_phone, tv_shipping_detail, tv_address_edit,
			tv_address_delete, tv_add_address, tv_change_know, tv_explain,
			tv_front_num, tv_later_num, tv_add_more,tv_shopName;
	private LinearLayout lin_hasAddress, lin_add_address, lin_change_info,lin_row1;
	private EditText et_reason;
	private Button btn_submit;
	/**
	 * Taken from the "change" intent extra (false when absent); it only changes the label of the
	 * reason field.
	 */
	private boolean change = false;

	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_apply_change_goods);
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		Constant.setStateBarColor(this, R.color.nav_color);
		ViewUtils.inject(this);
		setTitle("申请换货");
		setLabel("申请换货");
		change = getIntent().getBooleanExtra("change", false);
		setTopRightBtnSatate(View.GONE, null);
		getdata();
		initView();
	// Listens for "com.action.add.address" so the default address can be refetched; it is
	// unregistered in onDestroy.
	receiver = new AddAddressBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.action.add.address");
		registerReceiver(receiver, filter);

	}

	private AddAddressBroadcast receiver;

	private void initView() {
		tv_shopName=(TextView) findViewById(R.id.tv_shopName);
		tv_select_default_address = (TextView) findViewById(R.id.tv_select_default_address);
		tv_shipping_name = (TextView) findViewById(R.id.tv_shipping_name);
		tv_shipping_phone = (TextView) findViewById(R.id.tv_shipping_phone);
		tv_shipping_detail = (TextView) findViewById(R.id.tv_shipping_detail);
		tv_address_edit = (TextView) findViewById(R.id.tv_address_edit);
		tv_address_delete = (TextView) findViewById(R.id.tv_address_delete);
		lin_hasAddress = (LinearLayout) findViewById(R.id.lin_hasAddress);
		lin_add_address = (LinearLayout) findViewById(R.id.lin_add_address);
		tv_add_address = (TextView) findViewById(R.id.tv_add_address);
		tv_change_know = (TextView) findViewById(R.id.tv_change_know);
		tv_explain = (TextView) findViewById(R.id.tv_explain);
		tv_front_num = (TextView) findViewById(R.id.tv_front_num);
		tv_later_num = (TextView) findViewById(R.id.tv_later_num);
		tv_add_more = (TextView) findViewById(R.id.tv_add_more);
		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_refresh_view);
		lin_change_info = (LinearLayout) findViewById(R.id.lin_change_info);
		lin_row1 = (LinearLayout) findViewById(R.id.lin_row1);
		// Each fixed row gets a RowHolder whose position equals its index in rows. lin_row1 is
		// reused as a temporary and ends up holding the third row.
		RowHolder rowHolder=new RowHolder(lin_row1,0);
		rows.add(rowHolder);
		rowHolder.initView();
		lin_row1 = (LinearLayout) findViewById(R.id.lin_row2);
		rowHolder=new RowHolder(lin_row1,1);
		rows.add(rowHolder);
		rowHolder.initView();
		lin_row1 = (LinearLayout) findViewById(R.id.lin_row3);
		rowHolder=new RowHolder(lin_row1,2);
		rows.add(rowHolder);
		rowHolder.initView();
		et_reason = (EditText) findViewById(R.id.et_reason);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		tv_add_more.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		tv_change_know.setOnClickListener(this);
		lin_add_address.setOnClickListener(this);
		tv_address_edit.setOnClickListener(this);
		tv_address_delete.setOnClickListener(this);
		tv_select_default_address.setOnClickListener(this);

		initRefreshLayout();
		if (change) {
			TextView tv_reason_tag = (TextView) findViewById(R.id.tv_reason_tag);
			tv_reason_tag.setText("折价付款备注：");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 200/201 comes back from AddressManagerActivity with the picked AddressBean under "ab".
		// 110/111 comes back from the add/edit screen: clearing isSelect makes
		// setSelectDefaultAddress take its fetch branch, which reloads the default address.
		if (requestCode == 200 && resultCode == 201) {
			isSelect = false;
			AddressBean ab = (AddressBean) data.getSerializableExtra("ab");
			setAddress(ab);
		}else if(requestCode == 110 && resultCode == 111){
			isSelect=false;
			setSelectDefaultAddress();
		}
	}
/*
 *刷新控制
 */
	private void initRefreshLayout() {
		 // Load-more is hidden, so only pull-to-refresh is active, and it reloads the model list
		 // through getdata.
		 mRefreshLayout.setDelegate(ApplyChangeGoodsActivity.this);
		 mRefreshLayout.setLoadMoreVisiable(false);
		 BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new
		 BGAImageViewRefreshViewHolder(this, false);
		 mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (ab == null) {
				showToast("请选择收货地址！");
			} else {
				submitInfo();
			}
			break;
		case R.id.tv_change_know:
			if (tv_explain.getVisibility() == View.VISIBLE) {
				tv_explain.setVisibility(View.GONE);
			} else {
				tv_explain.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tv_add_more:
			createRow();
			break;
		case R.id.tv_select_default_address:
			setSelectDefaultAddress();
			break;
		case R.id.tv_address_edit:
			// Opens the add/edit screen in state 2, prefilled from the current address; a 111
			// result then refetches the default address.
			Intent it = new Intent(this,AddAddressActivity.class);
			it.putExtra("state", 2);
			it.putExtra("addressId", ab.getAddressId());
			it.putExtra("name", ab.getConsignee());
			it.putExtra("phone", ab.getPhoneNum());
			it.putExtra("area", ab.getArea());
			it.putExtra("city", ab.getCity());
			it.putExtra("detail", ab.getDetailAddress());
			it.putExtra("post", ab.getPostalcode());
			it.putExtra("province", ab.getProvince());
			startActivityForResult(it, 110);
			break;
		case R.id.tv_address_delete:
			deleteAddress();
			break;
		case R.id.lin_add_address:
			// The label text is set by the address queries: "填写地址" when the user has no address
			// opens the add screen, and any other text opens the manager screen in picking mode
			// (request 200).
			if ("填写地址".equals(tv_add_address.getText().toString())) {
				Intent intent = new Intent(ApplyChangeGoodsActivity.this,
						AddAddressActivity.class);
				intent.putExtra("from", "兑换或抽奖商品选择地址");
				startActivityForResult(intent, 110);
			} else {
				Intent intent = new Intent(ApplyChangeGoodsActivity.this,
						AddressManagerActivity.class);
				intent.putExtra("state", 1);
				intent.putExtra("from", "兑换或抽奖商品选择地址");
				startActivityForResult(intent, 200);
			}
			break;
		case R.id.shipping_city_choose_cancel://取消
			dialog.dismiss();
			break;
		case R.id.shipping_city_choose_ok://确定
			
			 // Reads both wheels' current items and writes "brand model" into the front or later
			 // field of the row chosen by the last row click. Only the later field is also turned
			 // red.
			 value1 = brands.get(provinceWheel
				        .getCurrentItem());// 品牌
			 value2 = models.get(cityWheel
					  .getCurrentItem());// 型号
			RowHolder rowHolder=rows.get(select_row);
			if(isSelectFront){
				rowHolder.tv_front_model.setText(value1+" "+value2);
				rowHolder.tv_front_model.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}else{
				rowHolder.tv_later_model.setText(value1+" "+value2);
				rowHolder.tv_later_model.setTextColor(getResources().getColor(R.color.red));
				rowHolder.tv_later_model.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			rows.set(select_row, rowHolder);		
			dialog.dismiss();
			break;
		}
	}
	String value1;
	String value2;
	/**
	 * Maps each brand name to its model list; brands keeps the server's order and feeds the first
	 * wheel.
	 */
	private Map<String, ArrayList<String>> phone = new HashMap<String, ArrayList<String>>();
	private List<String> brands = new ArrayList<String>();// 品牌
	private List<String> models = new ArrayList<String>();// 型号
	/**
	 * 获取网络数据
	 */
	public void getdata() {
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
					showToast("网络不给力，请检查网络设置！");
				} else {
					if (mRefreshLayout != null) {
						mRefreshLayout.endLoadingMore();
						mRefreshLayout.endRefreshing();
					}
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Only code 200 is accepted. The "data" array is parsed into
						// PhoneModelBean items, brands is rebuilt, map entries are overwritten per
						// brand, and the picker dialog is rebuilt, so every refresh replaces it.
						if (jsonObject.getInt("code") == 200) {
							Gson gson = new Gson();
							List<PhoneModelBean> beans = gson
									.fromJson(jsonObject.getString("data"),
											new TypeToken<List<PhoneModelBean>>() {
											}.getType());
							brands.clear();
							for(int i=0;i<beans.size();i++){
								PhoneModelBean bean=beans.get(i);
								brands.add(bean.getBrandName());
								phone.put(bean.getBrandName(), bean.getType());
							}
							showCityChooseDialog();
						} else {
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
				// The model list request is a POST with no parameters.
				return HttpEntity.doPostLocal("index.php?r=nbarter/gettype",
						paras);

			}
		});
	}

	/*
	 * 选择手机型号
	 */
	void showCityChooseDialog() {
		dialog = new Dialog(this, R.style.CloseDialogStyle);
		dialog.setContentView(R.layout.select_phone_model);
		dialog.setCancelable(true);
		provinceWheel = (WheelView) dialog
				.findViewById(R.id.shipping_region_province);
		cityWheel = (WheelView) dialog.findViewById(R.id.shipping_region_city);
		btn_ok = (TextView) dialog.findViewById(R.id.shipping_city_choose_ok);
		btn_cancel = (TextView) dialog
				.findViewById(R.id.shipping_city_choose_cancel);
		provinceWheel.setVisibleItems(4);
		provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this,
				brands));

		// When the brand wheel stops, the model wheel gets a fresh adapter for that brand and
		// jumps back to its first model. The brand is also stored in the static
		// MyHandler.provinceName.
		provinceWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String provinceName = brands.get(provinceWheel
						.getCurrentItem());
				MyHandler.provinceName = provinceName;
				models=phone.get(provinceName);
				cityAdapter = new ArrayWheelAdapter<String>(
						ApplyChangeGoodsActivity.this, models);
				cityWheel.setViewAdapter(cityAdapter);
				cityWheel.setCurrentItem(0);

			}
		});

		// Initial fill of the model wheel for whichever brand the new wheel starts on, so the
		// first display matches the brand wheel.
		String provinceName = brands.get(provinceWheel.getCurrentItem());
		MyHandler.provinceName = provinceName;
		models=phone.get(provinceName);
		cityAdapter = new ArrayWheelAdapter<String>(this, models);
		cityWheel.setViewAdapter(cityAdapter);
		cityWheel.setCurrentItem(0);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}
	/**
	 * 创建连续的整行
	 */
	private void createRow(){
		// The child count is taken before inflating, and the new row goes in at count-3, so the
		// last three children of lin_change_info stay below all rows. For example, with 7 children
		// the row lands at index 4 and the count becomes 8.
		int count = lin_change_info.getChildCount();
		//1取到布局器 
        LayoutInflater mInflater = LayoutInflater.from(this); 
        //2初始化布局文件 
        LinearLayout tableRow = (LinearLayout)mInflater
                .inflate(R.layout.item_change_goods_row, null); 
        index++;
		RowHolder rowHolder=new RowHolder(tableRow,index);
		rows.add(rowHolder);
		rowHolder.initView();
		lin_change_info.addView(tableRow, count-3);
		
	}
	/**
	 * 计算前台商品需要的数量
	 */
	public int calFrontNum(){
		int start=1;
		int end=lin_change_info.getChildCount()-4;
		int num=0;
		LinearLayout mChild;
		EditText et_front_num;
		for(int i=start;i<=end;i++){
			mChild=(LinearLayout) lin_change_info.getChildAt(i);
			et_front_num=(EditText) mChild.findViewById(R.id.et_front_num);
			if(!StringUtil.isEmpty(et_front_num.getText().toString())){
				num+=StringUtil.toInt(et_front_num.getText().toString(), 0);
			}
		}
		return num;
	}
	/**
	 * 计算后台商品需要的数量
	 */
	public int calLaterNum(){
		int start=1;
		int end=lin_change_info.getChildCount()-4;
		int num=0;
		LinearLayout mChild;
		EditText et_later_num;
		for(int i=start;i<=end;i++){
			mChild=(LinearLayout) lin_change_info.getChildAt(i);
			et_later_num=(EditText) mChild.findViewById(R.id.et_later_num);
			if(!StringUtil.isEmpty(et_later_num.getText().toString())){
				num+=StringUtil.toInt(et_later_num.getText().toString(), 0);
			}
		}
		return num;
	}
	/**
	 * Wraps one row's two model fields and two quantity fields; it is kept in rows and read at
	 * submit time.
	 */
	class RowHolder{
		private EditText et_front_num, et_later_num;//数量
		private TextView tv_front_model,tv_later_model;//机型选择
		/**
		 * Index of this row in rows; a model click copies it into select_row so the dialog's OK
		 * button knows which row to fill.
		 */
		private int pos;
		public RowHolder(View view,int pos){
			et_front_num=(EditText) view.findViewById(R.id.et_front_num);
			et_later_num=(EditText) view.findViewById(R.id.et_later_num);
			tv_front_model=(TextView) view.findViewById(R.id.tv_front_model);
			tv_later_model=(TextView) view.findViewById(R.id.tv_later_model);
			this.pos=pos;
		}
		public void initView() {
			et_front_num.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// The front total is recomputed across all rows on every edit. Only the exact
					// text "0" triggers the warning, and the value is kept.
					tv_front_num.setText(""+calFrontNum());
					if("0".equals(s.toString())){
						showToast("数量不能为0");
					}
				}
			});
			et_later_num.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Same as the front watcher: the later total is recomputed and a lone "0"
					// triggers the warning.
					tv_later_num.setText(""+calLaterNum());
					if("0".equals(s.toString())){
						showToast("数量不能为0");
					}
				}
			});
			tv_front_model.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Records the target row and side before showing the shared dialog; the OK
					// handler reads both fields.
					select_row=pos;
					isSelectFront=true;
					if (dialog != null) {
						dialog.show();
					}
				}
			});
			tv_later_model.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					select_row=pos;
					isSelectFront=false;
					if (dialog != null) {
						dialog.show();
					}
				}
			});
		}
	}
	/**
	 * Target row and side for the next dialog confirmation; row clicks overwrite them before the
	 * dialog is shown.
	 */
	private int select_row=2;
	private boolean isSelectFront=false;
	/*
	 *字段转换，将每一个条目按字段转换成一个对象，将数据导入到其中
	 */
	List<RowHolder> rows=new ArrayList<RowHolder>();
	/**
	 * Rebuilt on each submit. ArrayList.toString joins each item's toString into "[{...}, {...}]",
	 * and that text is sent as the goods parameter.
	 */
	ArrayList<ChangeGoodItem> goodItems=new ArrayList<ChangeGoodItem>();
	
	class ChangeGoodItem{
		private String fontModel;//前台机型
		private String laterModel;//后台机型
		private int fontNum;//数量
		private int laterNum;//数量
		public String getFontModel() {
			return fontModel;
		}
		public void setFontModel(String fontModel) {
			this.fontModel = fontModel;
		}
		public String getLaterModel() {
			return laterModel;
		}
		public void setLaterModel(String laterModel) {
			this.laterModel = laterModel;
		}
		public int getFontNum() {
			return fontNum;
		}
		public void setFontNum(int fontNum) {
			this.fontNum = fontNum;
		}
		public int getLaterNum() {
			return laterNum;
		}
		public void setLaterNum(int laterNum) {
			this.laterNum = laterNum;
		}
		@Override
		public String toString() {
			// Hand-built JSON-style object in which both quantities are emitted as quoted strings,
			// e.g. "fontNum":"2".
			return "{\"fontModel\":\"" + fontModel + "\", \"laterModel\":\"" + laterModel
					+ "\", \"fontNum\":\"" + fontNum + "\", \"laterNum\":\"" + laterNum 
					+ "\"}";
		}
		
	}
	/**
	 * 获取一行中未填写的字段数
	 */
	private int getEmptyCount(RowHolder holder){
		int num =0;
		if(StringUtil.isEmpty(holder.et_front_num.getText().toString().trim())){
			num++;
		}
		if(StringUtil.isEmpty(holder.et_later_num.getText().toString().trim())){
			num++;
		}
		if("请选择".equals(holder.tv_front_model.getText().toString().trim())){
			num++;
		}
		if("请选择".equals(holder.tv_later_model.getText().toString().trim())){
			num++;
		}
		return num;
	}
	
	private void submitInfo() {
		// Without a logged-in user bean, submit does nothing.
		if (TyhcApplication.userbean != null) {
			goodItems.clear();
			for (int i = 0; i < rows.size(); i++) {
				RowHolder holder=rows.get(i);
			    int emptyCount=	getEmptyCount(holder);
				// 4 means an untouched row, which is skipped. 1 to 3 means a partly filled row,
				// which aborts the whole submit; for example, both models chosen but one quantity
				// empty gives 1. 0 means a complete row, which is collected.
				if(emptyCount<4&&emptyCount>0){
					showToast("您还有没有填写完全的换货申请条目！");
					goodItems.clear();
					return;
				}else if(emptyCount==0){
					ChangeGoodItem item = new ChangeGoodItem();
					item.setFontModel(holder.tv_front_model.getText().toString());
					if(!TextUtils.isEmpty(holder.et_front_num.getText().toString())){
						item.setFontNum(Integer.parseInt(holder.et_front_num.getText().toString()));
					}
					item.setLaterModel(holder.tv_later_model.getText().toString());
					if(!TextUtils.isEmpty(holder.et_later_num.getText().toString())){
						item.setLaterNum(Integer.parseInt(holder.et_later_num.getText().toString()));
					}
					goodItems.add(item);
				}
			}
			// Reached only when every row was untouched, i.e. every row had an empty count of 4.
			if(goodItems.size()==0){
				showToast("您没有填写换货申请条目！");
				return;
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
						showToast("网络不给力，请检查网络设置！");
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// On success it opens SearchChangeGoodsActivity and finishes this
							// screen.
							if (jsonObject.getInt("code") == 200) {
								showToast("提交成功");
								Intent intent=new Intent(ApplyChangeGoodsActivity.this,SearchChangeGoodsActivity.class);
								startActivity(intent);
								finish();
							} else {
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
					// The request body carries the user id, the serialized goods list, the reason
					// text and the current address id.
					paras.add(new Pair("userid", ""
							+  TyhcApplication.userbean.getUserId()));
					paras.add(new Pair("goods", goodItems.toString()));
					paras.add(new Pair("applyReson", et_reason.getText()
							.toString()));
					paras.add(new Pair("addressId", ""+ab.getAddressId()));
					return HttpEntity.doPostLocal(
							"index.php?r=nbarter",
							paras);
				}
			});
		}
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		getdata();
	}

	@Override
	public void onBGARefreshLayoutBeginLoadingMore(
			BGARefreshLayout refreshLayout) {
	}

	/**
	 * 删除当前地址
	 */
	protected void deleteAddress() {
		// Posts the current address id and user id with isDeleteAll "0". A response state of 0 is
		// a failure; otherwise readCount picks the label, 0 giving "填写地址", and setAddress(null)
		// resets the block.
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
					// An empty response gets a message chosen by whether the device reports a
					// network connection.
					String msg = (TyhcApplication.getInstance().isNetConnected() ? "服务器无响应，请稍候"
							: "网络中断，请稍后重试");
					showToast(msg);
				} else {
					try {
						// 服务器返回来的Json数据
						JSONObject js = new JSONObject(result);
						// Unlike the other calls, this response is judged by "state", not "code".
						int state = js.getInt("state");
						if (state == 0) {
							showToast("操作失败");
						} else {
							int readCount = js.getInt("readCount");
							if (readCount == 0) {
								tv_add_address.setText("填写地址");
							} else {
								tv_add_address.setText("选择地址");
							}
							setAddress(null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("addressId", "" + ab.getAddressId()));
				paras.add(new Pair("userId", ""
						+  TyhcApplication.userbean.getUserId()));
				paras.add(new Pair("isDeleteAll", "0"));
				return HttpEntity.doPostLocal(
						"index.php?r=addshipaddress/deleteshipaddress", paras);
			}
		});
	}

	/**
	 * 获得默认地址
	 */
	private void getDefaultAddress() {
		// Fetches the user's default address. A response containing "addressId" is parsed as an
		// AddressBean, and an id of 0 means the user has no address.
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
					showToast("网络不给力，请检查网络设置");
					setAddress(null);
				} else {
					try {
						if (result.contains("addressId")) {
							Gson gson = new Gson();
							AddressBean ab = gson.fromJson(result,
									AddressBean.class);
							if (ab.getAddressId() == 0) {
								showToast("您还没有填写任何地址");
								tv_add_address.setText("填写地址");
								setAddress(null);
							} else {
								tv_add_address.setText("选择地址");
								setAddress(ab);
							}
						} else {
							showToast("您还没有填写地址！！！");
							setAddress(null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("userId", ""
						+  TyhcApplication.userbean.getUserId()));
				return HttpEntity.doPostLocal(
						"index.php?r=addshipaddress/getshipaddress", paras);
			}
		});

	}

	/**
	 * 设置收货地址
	 * 
	 * @param ab
	 */
	protected void setAddress(AddressBean ab) {
		// A non-null address fills the shipping block; the area is left out of the detail line
		// when null, and the shop name comes from the logged-in user. For null, isSelect is forced
		// true so the toggle takes its clearing branch, which always ends with ab null and the
		// radio unchecked.
		this.ab = ab;
		if (ab != null) {
			lin_hasAddress.setVisibility(View.VISIBLE);
			lin_add_address.setVisibility(View.GONE);
			tv_shipping_name.setText(ab.getConsignee() + "");
			tv_shipping_phone.setText(ab.getPhoneNum() + "");
			if (ab.getArea() == null) {
				tv_shipping_detail.setText(ab.getProvince() + ab.getCity()
						+ ab.getDetailAddress());
			} else {
				tv_shipping_detail.setText(ab.getProvince() + ab.getCity()
						+ ab.getArea() + ab.getDetailAddress());
			}
			tv_shopName.setText(TyhcApplication.userbean.getUsername());
		} else {
			// 取消选中
			isSelect = true;
			setSelectDefaultAddress();

		}
	}

	/**
	 * Mirrors the default-address radio: true while checked.
	 */
	private boolean isSelect = false;
/**
 * 切换是否使用默认地址
 */
	private void setSelectDefaultAddress() {
		if (isSelect) {
			isSelect = false;
			lin_hasAddress.setVisibility(View.GONE);
			lin_add_address.setVisibility(View.VISIBLE);
			ab = null;
			tv_select_default_address
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_radio_normal, 0, 0, 0);

		} else {
			isSelect = true;
			getDefaultAddress();
			tv_select_default_address.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_radio_selectel, 0, 0, 0);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		if(receiver!=null)
			unregisterReceiver(receiver);
	}
	class AddAddressBroadcast extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context,
				Intent intent) {
			// Any matching broadcast forces a fresh default-address fetch by resetting isSelect
			// before toggling.
			if ("com.action.add.address".equals(intent
					.getAction())) {
				isSelect = false;
				setSelectDefaultAddress();
			}
		}

	};
}
