/*
 * Drives the screen-repair booking form. The user picks a phone model in another screen, ticks one
 * or both faults, picks a visit window and an address, then submits an order. Choosing a model
 * fires two requests that fill in the fault fees and the base repair fee. The shown booking price
 * is always rebuilt from the three shared price fields plus the two checkboxes. The ship address
 * is reloaded on every resume, the device location is used once at start to seed the city list,
 * and commitOrder checks the gathered fields in a fixed order before posting them.
 */
package com.obtabex.marketmanager.repair.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.address.AddressManagerActivity;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.AddressBean;
import com.obtabex.marketmanager.bean.ApiCity;
import com.obtabex.marketmanager.bean.ApiRepairPrice;
import com.obtabex.marketmanager.bean.ApiRepairType;
import com.obtabex.marketmanager.nearshop.MyLocationListener;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;
import com.obtabex.marketmanager.view.TwoDateTimeSelector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 碎屏快修
 * 
 */
public class RepairScreenActivity extends Parent implements View.OnClickListener {
	private Button sjxh_btn;
	private Button address_btn;
	private Button qjsj_btn;
	private TextView commit;
	private EditText remark_edt;
	private CheckBox wp_check;
	private CheckBox np_check;
	/**
	 * Kept as a field so the location callback can stop it after the first fix and onDestroy can
	 * release it.
	 */
	public LocationClient mLocationClient = null;
	private MyLocationListener myListener = null;
	private LocationClientOption option = null;
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Today's date, captured when the activity is built; monthOfYear is 1-based (January is 1), so
	 * it is shifted back by one when handed to the date picker.
	 */
	int year = calendar.get(Calendar.YEAR);
	int monthOfYear = calendar.get(Calendar.MONTH) + 1;
	int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
	TwoDateTimeSelector myDatePickerDialog;
	/**
	 * Category ids returned by the model picker; they stay empty until onActivityResult fills
	 * them, and they are sent as first_cid, second_cid and third_cid.
	 */
	private String phone_id = "";
	private String phoneType_id = "";
	private String phoneColor_Id = "";
	private String phoneName = "";
	/**
	 * Comma list of ticked fault codes, rebuilt by both checkbox listeners; it is empty when no
	 * box is ticked, and commitOrder refuses to submit while it is empty.
	 */
	private String repair_ids = "";
	/**
	 * Set on the first location fix so that later periodic fixes are ignored.
	 */
	private boolean isLocat = false;
	/**
	 * 0 means the user has no ship address; setAddress then shows the add-address label and
	 * commitOrder refuses to submit.
	 */
	private int addressId = 0;
	private SweetAlertDialog sweet;
	/**
	 * Visit window as "year-month-day hour:minute", filled only when the picker accepts a range.
	 */
	String startTime = "";
	String endTime = "";
	/**
	 * City names; the located city is added first and the server's cities are appended after it.
	 */
	private List<String> list = new ArrayList<String>();
	private TextView price_txt;
	private TextView smprice_txt;
	
	/**
	 * Parts of the shown price: smprice is the base fee from loadRepairType, while wpprice and
	 * npprice are the fault fees from loadRepairPrice; all stay 0 until their request answers.
	 */
	double smprice = 0.0;
	double npprice = 0.0;
	double wpprice = 0.0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_screen_layout);
		setLabel("碎屏快修");
		// One progress dialog, reused by every getShipAddress call.
		sweet = new SweetAlertDialog(this,
				SweetAlertDialog.PROGRESS_TYPE);
		initView();
		setUpView();
		LoadData();
		initLoacation();
	}

	private void LoadData() {
	}

	/**
	 * 将View的findViewById找出来
	 */
	public void initView() {
		sjxh_btn = (Button) findViewById(R.id.repair_sreen_choosePhone);
		address_btn = (Button) findViewById(R.id.repair_sreen_address);
		qjsj_btn = (Button) findViewById(R.id.repair_sreen_qjsj);
		commit = (TextView) findViewById(R.id.repair_screen_commit);
		remark_edt = (EditText) findViewById(R.id.repair_sreen_remark);
		wp_check = (CheckBox) findViewById(R.id.repair_sreen_wp);
		np_check = (CheckBox) findViewById(R.id.repair_sreen_np);
		// This exact text doubles as the "no model chosen" marker that commitOrder compares
		// against, so both must change together.
		sjxh_btn.setText("手机型号：       请选择型号");
		price_txt = (TextView) findViewById(R.id.repair_screen_pricenum);
		smprice_txt = (TextView) findViewById(R.id.repair_sreen_smprice);

		commit.setOnClickListener(this);
		sjxh_btn.setOnClickListener(this);
		address_btn.setOnClickListener(this);
		qjsj_btn.setOnClickListener(this);
	}

	/**
	 * 设置故障选项的选中监听，更新故障编号和预约价格
	 */
	public void setUpView() {
		wp_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Reads the other box's current state so that all four combinations give one code
				// list and price; e.g. with smprice 50 and wpprice 100 and only this box ticked,
				// it sets "1" and shows 150.0.
				if (isChecked && np_check.isChecked()) {
					repair_ids = "1,2";
					price_txt.setText("预约价格："+(smprice+wpprice+npprice));
				} else if (isChecked && !np_check.isChecked()) {
					repair_ids = "1";
					price_txt.setText("预约价格："+(smprice+wpprice));
				}else if(!isChecked && np_check.isChecked() ){
					repair_ids = "2";
					price_txt.setText("预约价格："+(smprice+npprice));
				}else{
					repair_ids="";
					price_txt.setText("预约价格："+(smprice));;
				}
			}
		});
		// Mirror of the listener above with the roles swapped, so either box gives the same result
		// for the same pair of states.
		np_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked && wp_check.isChecked()) {
					repair_ids = "1,2";
					price_txt.setText("预约价格："+(smprice+wpprice+npprice));
				} else if (isChecked && !wp_check.isChecked()) {
					price_txt.setText("预约价格："+(smprice+npprice));;
					repair_ids = "2";
				}else if(!isChecked && wp_check.isChecked() ){
					price_txt.setText("预约价格："+(smprice+wpprice));;
					repair_ids = "1";
				}else{
					repair_ids="";
					price_txt.setText("预约价格："+(smprice));;
				}
			}
		});
	}

	/**
	 * 获取位置信息
	 */
	public void initLoacation() {
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		myListener = new MyLocationListener(this,
				new MyLocationListener.GetAddressDetail() {

					@Override
					public void getLacat(BDLocation bdLocation) {
						if (!isLocat) {
							// The located city goes in before loadCityData appends the server's
							// cities, so it ends up first in the list.
							list.add(bdLocation.getCity());
							mLocationClient.stop();
							isLocat = true;
							Log.i("IMG", String.valueOf(bdLocation.getAddrStr()));
							loadCityData();
						}
					}
				});

		mLocationClient.registerLocationListener(myListener); // 注册监听函数

		option = new LocationClientOption();

		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		// Five minutes between fixes; only the first fix is used because of isLocat.
		int span = 1000 * 60 * 5;
		option.setScanSpan(span);// 设置发起定位请求的间隔
		option.setOpenGps(true);// 设置是否使用gps
		option.setIsNeedAddress(true);// 设置是否需要地址信息
		option.setPriority(1);// 设置定位优先级
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so an address added or changed in AddressManagerActivity shows up
		// on return.
		getShipAddress();
	}

	/** Shows the booking price: the screen repair plus the fault fees that are ticked. */
	private void showPrice() {
		// Same sum as the checkbox listeners, called after fees arrive; it leaves repair_ids
		// untouched.
		price_txt.setText("预约价格："+(smprice+(wp_check.isChecked()?wpprice:0)+(np_check.isChecked()?npprice:0)));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is unregistered and the client stopped before the references are cleared,
		// so no location callback reaches this finished activity.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}
		mLocationClient = null;
		myListener = null;
		option = null;
	}

	private void getShipAddress() {
		// Guards against showing the dialog twice when resumes overlap with a pending request.
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				if (sweet.isShowing())
					sweet.dismiss();

				if (!StringUtil.isNullOrEmpty(result)) {
					try {
						// Only a response naming addressId is parsed; anything else leaves the
						// address button as it was.
						if (result.contains("addressId")) {
							Gson gson = new Gson();
							AddressBean ab = gson.fromJson(result,
									AddressBean.class);
							setAddress(ab);
						}
					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// Requires TyhcApplication.userbean to be set.
				paras.add(new Pair("userId", "" + TyhcApplication.userbean.getUserId()));
				return HttpEntity.doPostLocal(
						"index.php?r=addshipaddress/getshipaddress", paras);
			}
		});
	}

	protected void setAddress(AddressBean ab) {
		addressId = ab.getAddressId();
		if (addressId == 0) {
			address_btn.setText("添加地址");
		} else {
			String postalcode = "";
			if (StringUtil.isNullOrEmpty(ab.getPostalcode())) {
				postalcode = "";
			} else {
				postalcode = ab.getPostalcode();
			}
			String area = "";
			if (StringUtil.isNullOrEmpty(ab.getArea())) {
				area = "";
			} else {
				area = ab.getArea();
			}
			// start holds consignee, phone and postal code; end begins with a newline and holds
			// the full address, and the styled range passed below covers only end.
			String start = ab.getConsignee() + "   " + ab.getPhoneNum() + "   "
					+ postalcode;
			String end = "\n收货地址：" + ab.getProvince() + ab.getCity() + area
					+ ab.getDetailAddress();
			address_btn.setText(CommenUtil.dp2pxOfSpatr(14, RepairScreenActivity.this, start+end,
					start.length(), start.length() + end.length()));
		}
	}

	public void pumpDatePicker() {
		// The picker is opened on today's date, with monthOfYear - 1 passed back in because the
		// field is 1-based.
		myDatePickerDialog = new TwoDateTimeSelector(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
				new TwoDateTimeSelector.OnTimeSetListener() {

					@Override
					public void onDateSetWithTime(DatePicker view, int year,
							int monthOfYear, int dayOfMonth, int houra,int minutea,
							int hourb,int minuteb) {
						// 开始时间必须早于结束时间
						if(houra<hourb||(houra==hourb && minutea<minuteb)){
							// Accepted only when the start is strictly earlier than the end, e.g.
							// 9:1 to 9:2 passes but 9:2 to 9:2 is rejected.
							myDatePickerDialog.setNocel(true);
							// Minute values are 15-minute slot indexes, so slot 3 becomes 45;
							// monthOfYear+1 turns the picker's 0-based month back into 1-based.
							startTime = year + "-" + (monthOfYear+1) + "-" +dayOfMonth+ " "+houra+":"+(minutea*15);
							endTime = year + "-" + (monthOfYear+1) + "-" +dayOfMonth+ " "+hourb+":"+(minuteb*15);
							qjsj_btn.setText("上门时间："+year+ " - " + (monthOfYear+1)
								 + " - " + dayOfMonth +"         "+ houra+":"+(minutea*15)+ "  -  "+hourb+":"+(minuteb*15));
						}else{
							Toast.makeText(RepairScreenActivity.this, "时间选择不对！"	, Toast.LENGTH_SHORT).show();
							// On rejection the flag is set false and the times keep their earlier
							// values.
							myDatePickerDialog.setNocel(false);
						}
					}
				}, year, monthOfYear - 1, dayOfMonth);
		myDatePickerDialog.myShow();
	}

	/**
	 * 加载城市列表
	 */
	public void loadCityData() {
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (!ValidateUtil.isEmpty(result)) {
					JSONObject jb;
					try {
						jb = new JSONObject(result);
						// The city array sits under the "data" key of the response object.
						String data = jb.getString("data");
						Gson gson = new Gson();
						List<ApiCity> cities = gson.fromJson(data,
								new TypeToken<List<ApiCity>>() {
								}.getType());
						for (int i = 0; i < cities.size(); i++) {
							list.add(cities.get(i).getName());
						}
						setSprinAdpter(null, list);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				String url = "index.php?r=snipe/city/index";
				JSONObject jsonObject = new JSONObject();
				// The city request sends an empty JSON body.
				String result = HttpEntity.doPostLocalForJson(url, jsonObject);
				return result;
			}
		});
	}
	
	/**
	 * 获取手机维修费（外屏碎、屏碎）
	 */
	public void loadRepairPrice(final String repair_id){
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (!ValidateUtil.isEmpty(result)) {
					JSONObject jb;
					try {
						jb = new JSONObject(result);
						String data = jb.getString("data");
						Gson gson = new Gson();
						List<ApiRepairPrice> daList = gson.fromJson(data,new TypeToken<List<ApiRepairPrice>>(){}.getType());
						// Needs at least two entries: the first is the outer-screen fee and the
						// second the screen fee; a shorter list changes nothing.
						if(daList.size() >= 2){
							ApiRepairPrice apiRepairPrice = daList.get(0);
							ApiRepairPrice apiRepairPrice2 = daList.get(1);
							if(apiRepairPrice!=null){
								wp_check.setText("外屏碎(图像正常)   ￥ "+apiRepairPrice.getFee());
								wpprice = Double.valueOf(apiRepairPrice.getFee());
							}
							if(apiRepairPrice2!=null){
								np_check.setText("屏碎(图像不正常)   ￥ "+apiRepairPrice2.getFee());
								npprice = Double.valueOf(apiRepairPrice2.getFee());
							}
							// Recomputes the price with the new fees and whatever boxes are
							// currently ticked.
							showPrice();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				String url = "index.php?r=snipe/repair/fee";
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("first_cid", phone_id));
				paras.add(new Pair("second_cid", phoneType_id));
				// onActivityResult passes an empty repair_id here.
				paras.add(new Pair("repair_id", repair_id));
				String result = HttpEntity.doPostLocal(url, paras);
				return result;
			}
		});
	}

	/**
	 * 提交订单
	 */
	public void commitOrder() {
		// Checks run in order, model, faults, time, address, and only the first failure is shown.
		if ("手机型号：       请选择型号".equals(sjxh_btn.getText().toString())) {
			showToast("请选择手机型号信息！");
		} else if ("".equals(repair_ids)) {
			showToast("请选择故障信息！");
		}else if ("".equals(startTime) && "".equals(endTime)) {
			showToast("请选择上门时间！");
		} else if (addressId == 0) {
			showToast("请填写地址！");
		} else {
			new HandleAsync().excute(new HandleAsync.Listener() {
				@Override
				public void parse(String result) {
					if (!ValidateUtil.isEmpty(result)) {
						JSONObject jb;
						try {
							jb = new JSONObject(result);
							jb.getString("data");
							String message = jb.getString("message");
							// The server message is shown whatever the status.
							showToast(message);
							int status = jb.getInt("status");
							// Status 10000 opens AfterCommitActivity; any other status leaves the
							// user on this form.
							if (10000 == status) {
								Intent intent = new Intent();
								intent.setClass(RepairScreenActivity.this,
										AfterCommitActivity.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public String getResult() {
					String url = "index.php?r=snipe/repair/add";
					ArrayList<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("uid", ""+TyhcApplication.userbean.getUserId()));
					paras.add(new Pair("first_cid", phone_id));
					paras.add(new Pair("second_cid", phoneType_id));
					paras.add(new Pair("order_type", "2"));// 碎屏快修
					paras.add(new Pair("third_cid", phoneColor_Id));
					paras.add(new Pair("repair_ids", repair_ids));// 1-外屏 2-屏碎
					paras.add(new Pair("repair_type", "1"));
					paras.add(new Pair("address_id", addressId + ""));
					// The amount is the text after the full-width colon in the price label, e.g.
					// "预约价格：150.0" sends "150.0".
					paras.add(new Pair("order_amount", price_txt.getText().toString().split("：")[1]));
					paras.add(new Pair("service_date", startTime));
					paras.add(new Pair("service_last_date", endTime));
					paras.add(new Pair("message", remark_edt.getText().toString()));

					String result = HttpEntity.doPostLocal(url, paras);
					return result;
				}
			});
		}
	}
	
	public void loadRepairType(){
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (!ValidateUtil.isEmpty(result)) {
					JSONObject jb;
					try {
						jb = new JSONObject(result);
						String data = jb.getString("data");
						Gson gson = new Gson();
						List<ApiRepairType> daList = gson.fromJson(data,new TypeToken<List<ApiRepairType>>(){}.getType());
						if(daList==null||daList.size()<1)
							return;
						if(daList.size()>0){
							ApiRepairType one = daList.get(0);
							 // Only the first repair type is used, and its fee becomes the base
							 // price.
							 smprice = Double.valueOf(one.getFee());
							
							String str = one.getTitle()+"  ("+one.getIntro()+")   ￥"+one.getFee();
							// The styled span runs from the end of the title to the end of the
							// text.
							smprice_txt.setText(CommenUtil.dp2pxOfSpatr(12, RepairScreenActivity.this, str, one.getTitle().length(), str.length()));
						}
						showPrice();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				String url = "index.php?r=snipe/phone_repairs_type/index";
				ArrayList<Pair> paras = new ArrayList<Pair>();
				String result = HttpEntity.doPostLocal(url, paras);
				return result;
			}
		});
	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.repair_sreen_choosePhone:
			intent.setClass(RepairScreenActivity.this, RepairPhoneActivity.class);
			intent.putExtra("wherecome", "spkx");
			// Request code 5 is the one onActivityResult matches.
			startActivityForResult(intent, 5);
			break;
		case R.id.repair_sreen_address:
			intent.setClass(RepairScreenActivity.this, AddressManagerActivity.class);
			intent.putExtra("InfoCenterPage", "InfoCenterPage");
			startActivity(intent);
			break;
		case R.id.repair_sreen_qjsj:
			pumpDatePicker();
			break;
		case R.id.repair_screen_commit:
			commitOrder();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request and result codes must be 5; the extras carry the chosen model's ids and
		// name.
		if (requestCode == 5 && resultCode == 5) {
			phone_id = data.getStringExtra("phone_id");
			phoneType_id = data.getStringExtra("phoneType_id");
			phoneColor_Id = data.getStringExtra("phoneColor_Id");
			phoneName = data.getStringExtra("phone_name");
			sjxh_btn.setText(phoneName);
			// The two requests run independently, and each one recomputes the price when it
			// answers.
			loadRepairPrice("");
			loadRepairType();
		}
	}
}
