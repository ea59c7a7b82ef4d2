/*
 * Collects a shipping address, either new or being edited, and posts it to the server. Name, phone
 * and detail come from text fields. Province, city and area are picked on three linked wheels in a
 * dialog; their lists come from parsing a raw XML resource with MyHandler, which is filtered by
 * the static MyHandler.provinceName and cityName that callers set before each parse. Each level
 * keeps a display-name list and a code list at matching indices, and only the codes are sent. A
 * bottom popup also lets the user shoot or pick an ID card photo, crop it, and save it to one of
 * two file paths.
 */
package com.obtabex.marketmanager.address;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renvotec.view.wheelcity.OnWheelScrollListener;
import com.renvotec.view.wheelcity.WheelView;
import com.renvotec.view.wheelcity.adapters.ArrayWheelAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.AddressBean;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HandleAsync.Listener;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.BMapUtil;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.MyHandler;
import com.obtabex.marketmanager.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;

/**
 * Serves as the click listener for the region dialog's OK and cancel buttons, which onClick tells
 * apart by view id.
 */
public class AddAddressActivity  extends Parent implements OnClickListener{

	@ViewInject(R.id.et_shipping_name)
	private EditText et_name;
	@ViewInject(R.id.et_shipping_phone)
	private EditText et_phone;
	
	@ViewInject(R.id.et_shipping_detail)
	private EditText et_detail;
	@ViewInject(R.id.btn_address_add)
	Button btn_address_add;
	@ViewInject(R.id.tv_shipping_address)
	private TextView tv_address;
	/**
	 * Replaced by a new handler on every parseXml call, so it only holds the lists from the latest
	 * parse.
	 */
	private MyHandler mHandler;
	//省市区
	private List list_data_province;
	private List list_data_city;
	/**
	 * Selected province, city and area names shown in tv_address; an empty value1 blocks
	 * submission in checkInput.
	 */
	private String value1;
	private String value2;
	private String value3;
	/**
	 * Codes posted as province, city and area; a null area code is sent as an empty string.
	 */
	private String code_value1;
	private String code_value2;
	private String code_value3;
	private List<String> code_list_data_province;
	private List<String> code_list_data_city;
	private List<String> code_list_data_area;
	/**
	 * Intent extra; when it equals the exchange-or-lottery label, the saved address goes back to
	 * the caller as an AddressBean.
	 */
	private String from;
	protected List list_data_area;
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView areaWheel;
	protected ArrayWheelAdapter cityAdapter;
	protected ArrayWheelAdapter areaAdapter;
	private Dialog dialog;
	private TextView btn_ok;
	private TextView btn_cancel;
	private String name;
	private String phone;
	private String detail;
	private String post;
	private int indexType;
	private int state;	// 2为修改收货地址
	private String Tag = "新增收货地址";
	/**
	 * Stays 0 for a new address; any nonzero value makes getResult add it and switch to the update
	 * endpoint.
	 */
	private int addressId;
	@ViewInject(R.id.lin_ship_bottom)
	private LinearLayout lin_bottom;
	
	private Animation animationBottom;
	@ViewInject(R.id.iv_ship_arrow_down)
	private ImageView iv_arrow;
	private Animation mExpandAnimation; // 展开动画
	private Animation mCollapseAnimation; // 折叠动画
	
	@OnClick(R.id.cb_oversea)
	void overseaPurchace(View v) {
		
	};
	
	/**
	 * Shows the region dialog, which showCityChooseDialog builds once in onCreate.
	 */
	@OnClick(R.id.tv_shipping_selece)
	void doSelectedAddress(View v) {
		dialog.show();
	}
	
	/**
	 * The front and reverse icons each point the shared static imagePath at their own file before
	 * showing the popup, so a later camera or crop result is written to that file.
	 */
	@OnClick(R.id.rl_shipping_add_icon)
	void doShowCamera(View v) {
		imagePath = imageNormalPath;
		mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	@OnClick(R.id.rl_shipping_add_icon_red)
	void doShowCamera1(View v) {
		imagePath = imageReversePath;
		mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	@OnClick(R.id.iv_ship_add_icon_red)
	void doShowCamera2(View v) {
		imagePath = imageReversePath;
		mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	@OnClick(R.id.iv_ship_add_icon)
	void doShowCamera3(View v) {
		imagePath = imageNormalPath;
		mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * ViewUtils.inject must come first because every later step touches injected views;
	 * showCityChooseDialog must come before initAddress, since setLocation searches
	 * list_data_province and moves the wheels created there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_address);
		ViewUtils.inject(this);
		
		AppManager.getAppManager().addActivity(this);
		
		from = getIntent().getStringExtra("from");
		
		showCityChooseDialog();
		initAddress();
		
		initPopupWindow();
	}
	
	/**
	 * The camera button reads imagePath at click time, so it uses whichever file the last icon
	 * click selected.
	 */
	private void initPopupWindow() {
		bmap = new BMapUtil(this);
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);  
        View view = inflater.inflate(R.layout.popup_take_photo, null);
        
        mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,  
                LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        mPopupWindow.update();
        
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        
        Button btn_camera = (Button) view.findViewById(R.id.btn_pop_camera);
        btn_camera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
				bmap.openCamera(imagePath);
			}
		});
        
        Button btn_sd = (Button) view.findViewById(R.id.btn_pop_sd);
        btn_sd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
				bmap.enterSD();
			}
		});
        
        Button btn_cancel = (Button) view.findViewById(R.id.btn_pop_cancel);
        btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * In edit mode (state 2) the intent's values overwrite the defaults that showCityChooseDialog
	 * took from Constant. In both modes setLocation then maps the names onto wheel positions and
	 * codes.
	 */
	private void initAddress() {
		state = getIntent().getIntExtra("state", 0);
		if (state == 2) {
			Tag = "修改收货地址";
			addressId = getIntent().getIntExtra("addressId", 0);
			phone = getIntent().getStringExtra("phone");
			name = getIntent().getStringExtra("name");
			value3 = getIntent().getStringExtra("area");
			value2 = getIntent().getStringExtra("city");
			detail = getIntent().getStringExtra("detail");
			post = getIntent().getStringExtra("post");
			
			value1 = getIntent().getStringExtra("province");
			tv_address.setText(value1 + "  " + value2 + "  " + value3);
			
			et_name.setText(name);
			et_phone.setText(phone);
			et_detail.setText(detail);
		}
		
		setLocation();
		
		setLabel(Tag);
		btn_address_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clicked) {
				addAddress2Service();
			}
		});
		
		animationBottom = AnimationUtils.loadAnimation(this, R.anim.tutorail_bottom);
		iv_arrow.setAnimation(animationBottom);
		
		setTag(Tag);
		// Progress dialog shared by addAddress2Service and its reply handler.
		sweet = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
		
		initExpandAnim();
	}
	
	/**
	 * 初始化展开动画
	 */
	private void initExpandAnim() {
		mExpandAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_expand);
		mExpandAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				lin_bottom.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void initCollapseAnim() {
		mCollapseAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_collapse);
		mCollapseAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				lin_bottom.setVisibility(View.GONE);
			}
		});	
	}
	
	/**
	 * Does nothing unless checkInput passes. It then shows the progress dialog and hands
	 * HandleAsync a Listener: getResult builds and sends the POST, and parse handles the reply
	 * string.
	 */
	protected void addAddress2Service() {
		if (checkInput()) {
			if (!sweet.isShowing()) {
				sweet.show();
			}
			new HandleAsync().excute(new Listener() {
				
				@Override
				public void parse(String result) {
					if (sweet.isShowing()) {
						sweet.dismiss();
					}
					try {
						// A reply without the text "state" is dropped with no message, and JSON
						// errors are only printed.
						if(result.contains("state")){
							JSONObject json = new JSONObject(result);
							int state = json.getInt("state");
							if(state == 1){
								// 兑换或抽奖商品选择地址
								if ("兑换或抽奖商品选择地址".equals(from)) {
									Intent intent = new Intent();
									// AddAddressActivity.this.state is needed because the local
									// JSON state shadows the field. A new address takes its id
									// from the reply, while an edit keeps addressId.
									AddressBean ab = new AddressBean();
									// 获取新增地址或修改的地址ID
									if (AddAddressActivity.this.state != 2) {
										// 新增
										ab.setAddressId(json.getInt("addressId"));
									}else {
										// 修改
										ab.setAddressId(addressId);
									}
									
									ab.setPhoneNum(phone);
									ab.setConsignee(name);
									ab.setDetailAllAddress(json.getString("addressAll"));
									
									ab.setProvince(value1);
									ab.setCity(value2);
									ab.setArea(value3);
									ab.setDetailAddress(detail);
									intent.putExtra("ab", ab);
									// The caller's position extra is passed back unchanged, with
									// result code 111.
									intent.putExtra("position", getIntent().getIntExtra("position", 0));
									setResult(111, intent);
									finish();
								} else {
									// Without the special "from" value, state 1 returns 109; every
									// other state, including edits, returns 111.
									if (AddAddressActivity.this.state == 1) {
										setResult(109);
										finish();
									} else {
										setResult(111);
										finish();
									}
								}
							}else {
								// A non-1 state is turned into a message through the reply's
								// error_code.
								showToast(Constant.getErrorByCode(
										getApplicationContext(),
										json.getString("error_code")));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public String getResult() {
					// name, phone and detail were captured by checkInput just before this request,
					// so later edits to the fields are not sent.
					ArrayList<Pair> paras=new ArrayList<Pair>();
					paras.add(new Pair("userId",""+TyhcApplication.userbean.getUserId()));
					paras.add(new Pair("consignee",name));
					paras.add(new Pair("phoneNum",phone));
					paras.add(new Pair("detailAddress",detail));
					paras.add(new Pair("province",code_value1));
					paras.add(new Pair("city",code_value2));
					if (code_value3 != null) {
						paras.add(new Pair("area",code_value3));
					}else {
						paras.add(new Pair("area",""));
					}

					// For example, addressId 5 adds addressId=5 and targets updateshipaddress,
					// while 0 targets the add endpoint.
					String method = "";
					if (addressId != 0) {
						paras.add(new Pair("addressId", ""+addressId));
						method = "index.php?r=addshipaddress/updateshipaddress";
					}else {
						method = "index.php?r=addshipaddress";
					}
					return HttpEntity.doPostLocal(method, paras);
				}
			});
		}
	}

	/**
	 * Copies the fields into name, phone and detail, then checks them in order; the first failure
	 * shows its toast and returns false. Only the province is required for the region, so a
	 * missing city or area still passes.
	 */
	private boolean checkInput() {
		boolean b = false;
		name = et_name.getText().toString();
		phone = et_phone.getText().toString();
		detail = et_detail.getText().toString();
		if (StringUtil.isNullOrEmpty(name)) {
			showToast("您未填写收货人姓名!");
		} else if(StringUtil.isNullOrEmpty(phone)) {
			showToast("您未填写收货人联系电话!");
		} else if(!StringUtil.isPhoneNumber(phone)){
			showToast("您填写的联系电话不正确!");
		} else if(StringUtil.isNullOrEmpty(value1)){
			showToast("您未填写收货人区域!");
		} else if(StringUtil.isNullOrEmpty(detail)){
			showToast("您未填写收货人详细地址!");
		} else {
			b = true;
		}
		return b;
	}

	/**
	 * Starts the label and value1 to value3 from Constant's stored location, shown as blanks when
	 * empty. Then it builds the dialog and chains the wheels: a province change re-parses cities
	 * and resets the city wheel to 0, which re-parses areas; a city change only re-parses areas.
	 */
	void showCityChooseDialog() {
		tv_address.setText((StringUtil.isNullOrEmpty(Constant.province)?"":Constant.province) +"  " + (StringUtil.isNullOrEmpty(Constant.city)?"":Constant.city) + "  " +(StringUtil.isNullOrEmpty(Constant.area)?"":Constant.area));
		value1 = Constant.province;
		value2 = Constant.city;
		value3 = Constant.area;
		dialog = new Dialog(this, R.style.CloseDialogStyle);
		dialog.setContentView(R.layout.shipping_area_choose);
		dialog.setCancelable(true);
		provinceWheel = (WheelView) dialog.findViewById(R.id.shipping_region_province);
		cityWheel = (WheelView) dialog.findViewById(R.id.shipping_region_city);
		areaWheel = (WheelView) dialog.findViewById(R.id.shipping_region_area);
		
		btn_ok = (TextView) dialog.findViewById(R.id.shipping_city_choose_ok);
		btn_cancel = (TextView) dialog.findViewById(R.id.shipping_city_choose_cancel);
		
		// Type 1 also fills code_list_data_province, the list that setLocation and onClick index
		// into.
		list_data_province = parseXml(1);
		provinceWheel.setVisibleItems(4);
		provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this,(List<String>)list_data_province));
		provinceWheel.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Cities are read for the chosen province, and the areas for whatever city sits at
				// position 0 after the reset.
				String provinceName = (String) list_data_province.get(provinceWheel.getCurrentItem());
				MyHandler.provinceName = provinceName;
				list_data_city = parseXml(2);
				cityAdapter = new ArrayWheelAdapter<String>(AddAddressActivity.this,list_data_city);
				cityWheel.setViewAdapter(cityAdapter);
				cityWheel.setCurrentItem(0);
				
				String cityName = (String) list_data_city.get(cityWheel.getCurrentItem());
				MyHandler.cityName = cityName;
				list_data_area = parseXml(3);
				areaAdapter = new ArrayWheelAdapter<String>(AddAddressActivity.this,list_data_area);
				areaWheel.setViewAdapter(areaAdapter);
				areaWheel.setCurrentItem(0);
			}
		});
		// Only the city list is filled here; list_data_area stays null until setLocation or a
		// scroll fills it, which onClick allows for.
		String provinceName = (String) list_data_province.get(provinceWheel.getCurrentItem());
		MyHandler.provinceName = provinceName;
		list_data_city = parseXml(2);
		cityAdapter = new ArrayWheelAdapter<String>(AddAddressActivity.this,list_data_city);
		cityWheel.setViewAdapter(cityAdapter);
		cityWheel.setCurrentItem(0);
		
		cityWheel.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				
				String cityName = (String) list_data_city.get(cityWheel.getCurrentItem());
				MyHandler.cityName = cityName;
				list_data_area = parseXml(3);
				areaAdapter = new ArrayWheelAdapter<String>(AddAddressActivity.this,list_data_area);
				areaWheel.setViewAdapter(areaAdapter);
				areaWheel.setCurrentItem(0);
			}
		});
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}
	
	/**
	 * Does nothing when value1 is null. Otherwise it normalizes the province name to the form used
	 * in the XML, for example any name containing "新疆" becomes "新疆省", and then finds each level's
	 * index to set the wheels and codes.
	 */
	private void setLocation() {
		if (value1 != null) {
			String province = value1;
			String city = value2;
			String area = value3;
			
			if(province.contains("台湾省")){
				province = "台湾";
			}else if(province.contains("澳门")){
				province = "澳门";
			}else if(province.contains("香港")){
				province = "香港";
			}else if(province.contains("新疆")){
				province = "新疆省";
			}else if(province.contains("西藏")){
				province = "西藏省";
			}else if(province.contains("广西")){
				province = "广西省";
			}else if(province.contains("内蒙古")){
				province = "内蒙古省";
			}else if(province.contains("宁夏")){
				province = "宁夏省";
			}
			
			int indexOfProvince = list_data_province.indexOf(province);
			if (indexOfProvince == -1) {
				// A province not in the list is treated as no region, so the user must pick one.
				value1 = null;
				tv_address.setText("");
				return;
			}
			provinceWheel.setCurrentItem(indexOfProvince);
			code_value1 = code_list_data_province.get(indexOfProvince);
			
			MyHandler.provinceName = province;
			list_data_city = parseXml(2);
			
			cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(AddAddressActivity.this, list_data_city));
			
			// A city not found for this province falls back to the province's first city and its
			// code.
			int indexOfCity = list_data_city.indexOf(city);
			if (indexOfCity != -1) {
				cityWheel.setCurrentItem(indexOfCity);
				code_value2 = code_list_data_city.get(indexOfCity);
			}else {
				city = (String) list_data_city.get(0);
				cityWheel.setCurrentItem(0);
				code_value2 = code_list_data_city.get(0);
			}  
			MyHandler.cityName = city;
			list_data_area = parseXml(3);
			areaWheel.setViewAdapter(new ArrayWheelAdapter<String>(AddAddressActivity.this, list_data_area));
			// An area that isn't found keeps its old name in value3 but clears code_value3, so the
			// area is posted as "".
			int indexOfArea = list_data_area.indexOf(area);
			if (indexOfArea != -1) {
				area = (String) list_data_area.get(indexOfArea);
				areaWheel.setCurrentItem(indexOfArea);
				code_value3 = code_list_data_area.get(indexOfArea);
			}else {
				code_value3 = null;
			}
			 
			value1 = province;
			value2 = city;
			value3 = area;
			
			tv_address.setText(value1 + "  " + (StringUtil.isNullOrEmpty(value2) ? "" : value2) + "  " + (StringUtil.isNullOrEmpty(value3) ? "" : value3));
		}
	}
	
	/**
	 * Parses the whole raw resource on every call: type 1 gives provinces, type 2 cities, and any
	 * other value areas. Types 2 and 3 depend on MyHandler.provinceName or cityName being set
	 * beforehand. Parse exceptions are only printed, and the handler's lists are returned anyway.
	 */
	List parseXml(int type) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			mHandler = new MyHandler(type);
			InputStream inputStream = getResources().openRawResource(
					R.raw.location_new);
			sp.parse(inputStream, mHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}

		List list_data = null;
		if (type == 1) {
			code_list_data_province = mHandler.code_list_province;
			list_data = mHandler.getProvinceList();
		} else if (type == 2) {
			code_list_data_city = mHandler.code_list_city;
			list_data = mHandler.getCityList();
		} else {
			code_list_data_area = mHandler.code_list_area;
			list_data = mHandler.getAreaList();
		}
		return list_data;
	}

	/**
	 * OK reads the current wheel positions into names and codes. For example, an empty area list
	 * gives value3 "" and code_value3 null, so the label ends in blanks and the area is posted
	 * empty.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.shipping_city_choose_cancel:
			dialog.dismiss();
			break;
		case R.id.shipping_city_choose_ok:
			dialog.dismiss();
			value1 = (String) list_data_province.get(provinceWheel.getCurrentItem());
			value2 = (String) list_data_city.get(cityWheel.getCurrentItem());
			
			if (list_data_area != null && list_data_area.size() > 0) {
				value3 = (String) list_data_area.get(areaWheel.getCurrentItem());
			}else {
				value3 = "";
			}
			tv_address.setText(value1 + "  " + (StringUtil.isNullOrEmpty(value2) ? "" : value2) + "  " + value3);
			code_value1 = code_list_data_province.get(provinceWheel.getCurrentItem());
			if (code_list_data_city != null && code_list_data_city.size() != 0) {
				code_value2 = code_list_data_city.get(cityWheel.getCurrentItem());
			}else {
				code_value2 = null;
			}
			if (code_list_data_area != null && code_list_data_area.size() != 0) {
				code_value3 = code_list_data_area.get(areaWheel.getCurrentItem());
			} else {
				code_value3 = null;
			}
			break;
		}
	}
	/**
	 * Static, so the chosen target file is shared by every instance and survives recreation; it
	 * starts as the front-side file.
	 */
	private static String imagePath = MyConfig.path + "idcard.jpg";
	private static String imageNormalPath = MyConfig.path + "idcard.jpg";
	private static String imageReversePath = MyConfig.path + "idcard_reverse.jpg";
	private BMapUtil bmap;
	private PopupWindow mPopupWindow;
	private SweetAlertDialog sweet;
	
	/**
	 * Request 1 means the camera saved to imagePath and request 2 means a gallery pick; both feed
	 * that image into startPhotoZoom.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The camera branch only runs on RESULT_OK, while a gallery result is cropped whenever
		// data is returned.
		if (1 == requestCode && resultCode == RESULT_OK) {
			bmap.startPhotoZoom(Uri.fromFile(new File(imagePath)));
		} else {
			if (2 == requestCode && intent != null) {
				bmap.startPhotoZoom(intent.getData());
			}
			// Request 100 is the crop result. The cropped bitmap from
			// the "data" extra is written over imagePath at JPEG quality 85.
			if (100 == requestCode) {
				switch (resultCode) {
				case RESULT_OK:
					Bundle extras = intent.getExtras();
					if (null != extras) {
						Bitmap photo = extras.getParcelable("data");
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);
						bmap.writeToFile(imagePath, photo, 85);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	

}
