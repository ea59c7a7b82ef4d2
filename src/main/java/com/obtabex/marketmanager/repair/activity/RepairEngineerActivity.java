/*
 * Collects a repair engineer's registration form and posts it as JSON to the server. onCreate
 * builds a reusable single-choice wheel dialog and a three-level province/city/area dialog, routes
 * the buttons to onClick, fetches the repair item list into datas and selectSatues, and prepares a
 * Baidu location client. Picker results are kept in instance fields such as gender, work_time,
 * education and the work_* and self_* address values. Photo picks come back through
 * onActivityResult, where flag1 decides whether the image is the avatar or an ID card side.
 * commitData then checks those fields in a fixed order before sending them.
 */
package com.obtabex.marketmanager.repair.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.renvotec.view.wheelcity.OnWheelScrollListener;
import com.renvotec.view.wheelcity.WheelView;
import com.renvotec.view.wheelcity.adapters.ArrayWheelAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.GuideViewActivity;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ApiProblem;
import com.obtabex.marketmanager.nearshop.MyLocationListener;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.utils.BMapUtil;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.Dialog_Utils;
import com.obtabex.marketmanager.utils.MyHandler2;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;
import com.obtabex.marketmanager.view.Custom_dialog;
import com.obtabex.marketmanager.view.TitleEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维修工程师页面
 * 
 */
public class RepairEngineerActivity extends Parent implements OnClickListener {
	/**
	 * Set by onClick just before requestPermission and read only later in onActivityResult, so it
	 * must still hold the choice when the picked image returns.
	 */
	private int flag1 =0;//0代表上传头像，1代表正面照片，2反面照片
	/**
	 * The camera result (request code 1) is read from this path, and every compressed photo is
	 * written back here, ID card photos included; upFile posts the file at this path.
	 */
	private static String head_imagePath = MyConfig.path+"avatar.jpg";
	/**
	 * These three are static, so their values outlive a single activity instance within the
	 * process; rhead_imagePath is filled only from the "path" field of a successful avatar upload.
	 */
	private static String rhead_imagePath = "";//头像地址（服务器）
	/**
	 * Holds the uploaded object name rather than an image, and is set only when
	 * CommenUtil.UpImgFile returns 1; commitData refuses to submit while it is empty.
	 */
	private static String idcard_p = "";//身份证正面照片
	private static String idcard_n = "";//身份证反面照片
	private Button sex_btn;
	private Button wxxm_btn;//维修项目
	private Button xl_btn;
	private Button gl_btn;
	private Button tj_btn;
	private Button register_engineer_address;//用户常驻地
	private Button register_engineer_workaddress;//用户工作地址
	private BMapUtil bmap;//获取照片类
	private ImageView headImg;
	private ImageView locatImg;
	private ImageView Custom_id_positive;
	private ImageView Custom_id_nagtivie;
	private ImageView upload_workidcard_laction;
	private TextView engineer_findpic;
	private RadioGroup radiogroup;
	private RadioGroup gender_radiogroups;
	private EditText gsm_edt;
	private TitleEditText name_edt;
	private TitleEditText inviteCode_edt;
	private TitleEditText phone_edt;
	private TextView upload_head_text;//上传引导
	private EditText czaddress_edt;//常驻详细地址地址
	private EditText workaddress;//工作详细地址
	private List<ApiProblem> datas;
	/**
	 * Keyed by index into datas. loadData puts false for each item, and the map is handed to
	 * Dialog_Utils.ChooseProblemDialog together with datas.
	 */
	private HashMap<Integer,Boolean> selectSatues=new HashMap<>();
	/**
	 * 下拉列表部分
	 * 
	 */
	private TextView btn_ok;
	/**
	 * btn_ok and btn_cancel are looked up again by both showCityChooseDialog and ShowChooseDialog,
	 * so they refer to whichever dialog looked them up last; each dialog's listeners are attached
	 * at lookup time.
	 */
	private TextView btn_cancel;
	private Dialog dialog;
	private WheelView chooseOther;// 下拉列表
	protected ArrayWheelAdapter<String> choosOtherAdpter;
	private Dialog loading;
	private Dialog addressdialog;
	private WheelView areaWheel;
	private WheelView cityWheel;
	private WheelView provinceWheel;
	protected ArrayWheelAdapter<String> areaAdapter;
	protected ArrayWheelAdapter<String> cityAdapter;
	/**
	 * 三级联动所需
	 * 
	 */
	private List list_data_area;
	/**
	 * Each name list has a matching code list at the same index, and parseXml refreshes both for
	 * one level at a time.
	 */
	private List list_data_city;
	private List list_data_province;
	private List<String> code_list_data_area;
	private List<String> code_list_data_city;
	private List<String> code_list_data_province;
	/**
	 * A new MyHandler2 is made on every parseXml call; the chosen province and city reach it
	 * through the static MyHandler2.provinceName and MyHandler2.cityName.
	 */
	private MyHandler2 mHandler;
	/**
	 * Today's date as eight digits, year then month then day. It is computed once in initView and
	 * passed as the fourth argument of every CommenUtil.UpImgFile call.
	 */
	private String data_bucket;
	private SimpleDateFormat sDateFormat;
	/**
	 * The address dialog's ok branch treats 1 as the work address and any other value as the
	 * resident address.
	 */
	private int address_flag;//1代表工作地址，2代表常驻地址
	/**
	 * value1 to value3 and code_value1 to code_value3 hold the most recent address dialog
	 * confirmation until it is copied into the work_* or self_* fields.
	 */
	private String value1;
	private String value2;
	private String value3;
	private String code_value1;
	private String code_value2;
	private String code_value3;
	private BDLocation bdLocation;
	/**
	 * 1 sends the located address to the resident detail field; any other value sends it to the
	 * work detail field.
	 */
	private int location_type;
	/**
	 * 百度定位
	 */
	public LocationClient mLocationClient = null;
	private MyLocationListener myListener;
	private String addressDes = "";
	/**
	 * Sent as is_address; it stays "0" unless the address radio group changes it.
	 */
	private String mrdz="0";
	/**
	 * 上传参数
	 */
	String name = "", IDCard_face_image = "", IDCard_back_image = "",
			avatar = "", repair_ids = "", education = "", age = "",
			work_time = "", is_full_time="0", province = "", city = "",
			area = "", address = "", company = "", com_province = "",
			com_city = "", com_area = "", com_address = "",
			com_longitude = "", gender = "", phone = "", com_latitude = "";
	/**
	 * 工作地址
	 */
	private String work_value1="";
	private String work_value2="";
	private String work_value3="";
	private String work_code_value1   ="";
	private String work_code_value2   ="";
	private String work_code_value3   ="";
	/**
	 * 常驻地址
	 */
	private String self_value1="";
	private String self_value2="";
	private String self_value3="";
	private String self_code_value1   ="";
	private String self_code_value2   ="";
	private String self_code_value3   ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loading, dialog and bmap are created before showCityChooseDialog and initView. setUpView
		// must follow initView because it attaches listeners to the views initView looks up.
		loading = new SweetAlertDialog(this,
				SweetAlertDialog.PROGRESS_TYPE);
		setContentView(R.layout.activity_register_engineer);
		setLabel("注册维修工程师");
		dialog = new Dialog(this, R.style.CloseDialogStyle);//内容
		dialog.setContentView(R.layout.single_choose_wheelview);
		bmap=new BMapUtil(this);
		bmap.getPicture(100,100);
		showCityChooseDialog();
		initView();
		setUpView();
		// loadData returns before the item list arrives, so datas stays unset until its parse
		// callback runs.
		loadData();
		// This only registers the listener and options; the client is started later in
		// pumpCallDialog.
		initLocation();
	}


	/**
	 * 初始化定位
	 */
	private void initLocation() {
		mLocationClient=new LocationClient(this);
		// The callback keeps both the address text, which pumpCallDialog copies into a detail
		// field, and the whole location, whose coordinates commitData sends.
		myListener=new MyLocationListener(this, new MyLocationListener.GetAddressDetail() {
			@Override
			public void getLacat(BDLocation location) {
				addressDes=location.getAddrStr();
				bdLocation=location;
			}
		});
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option=new LocationClientOption();
		option.setIsNeedAddress(true);//返回详细地址
		mLocationClient.setLocOption(option);
	}


	private void initView() {
		sex_btn = (Button) findViewById(R.id.register_engineer_sex);//性别
		name_edt = (TitleEditText) findViewById(R.id.edit_regist_engineer_name);//姓名
		xl_btn = (Button) findViewById(R.id.register_engineer_education);//学历
		gl_btn = (Button) findViewById(R.id.register_engineer_wxage);//维修工龄
		radiogroup=(RadioGroup)findViewById(R.id.gender_radiogroup);//是否全职
		register_engineer_workaddress=(Button)findViewById(R.id.register_engineer_workaddress);//工作地址
		register_engineer_address=(Button)findViewById(R.id.register_engineer_address);//常驻地址
		tj_btn = (Button) findViewById(R.id.register_engineer_commit);//提交
		locatImg=(ImageView)findViewById(R.id.upload_idcard_laction);//常驻地址定位
		upload_workidcard_laction=(ImageView)findViewById(R.id.upload_workidcard_laction);//工作地址定位

		// setTiltleSize(14) is applied to each TitleEditText found here: name, invite code and
		// phone.
		name_edt.setTiltleSize(14);
		inviteCode_edt=(TitleEditText)findViewById(R.id.register_engineer_invitecode);//邀请码
		inviteCode_edt.setTiltleSize(14);
		workaddress=(EditText)findViewById(R.id.upload_idcard_workAddress);//详细地址
		czaddress_edt=(EditText)findViewById(R.id.upload_idcard_czAddress);//常驻详细地址
		gsm_edt = (EditText) findViewById(R.id.upload_idcard_company);//公司
		headImg=(ImageView)findViewById(R.id.register_engineer_upzpimg);
		engineer_findpic=(TextView)findViewById(R.id.engineer_findpic);
		engineer_findpic.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//添加下划线
		Custom_id_positive=(ImageView)findViewById(R.id.Custom_id_positive);
		Custom_id_nagtivie=(ImageView)findViewById(R.id.Custom_id_nagtivie);
		wxxm_btn=(Button)findViewById(R.id.register_engineer_project);
		gender_radiogroups=(RadioGroup)findViewById(R.id.gender_radiogroups);
		phone_edt=(TitleEditText) findViewById(R.id.edit_regist_engineer_phone);
		phone_edt.setTiltleSize(14);

		sDateFormat = new SimpleDateFormat("yyyyMMdd");
		// Fixed at creation, so a form kept open past midnight still uses the earlier date.
		data_bucket=sDateFormat.format(new Date());

		engineer_findpic.getPaint().setAntiAlias(true);
		upload_head_text=(TextView)findViewById(R.id.upload_head_text);
		upload_head_text.setVisibility(View.VISIBLE);//显示引导语

	}

	private void setUpView() {
		sex_btn.setOnClickListener(this);
		xl_btn.setOnClickListener(this);
		gl_btn.setOnClickListener(this);
		locatImg.setOnClickListener(this);
		Custom_id_positive.setOnClickListener(this);
		Custom_id_nagtivie.setOnClickListener(this);
		upload_workidcard_laction.setOnClickListener(this);
		tj_btn.setOnClickListener(this);
		headImg.setOnClickListener(this);
		register_engineer_workaddress.setOnClickListener(this);
		register_engineer_address.setOnClickListener(this);
		engineer_findpic.setOnClickListener(this);
		wxxm_btn.setOnClickListener(this);
		// Checking radioMale sets is_full_time to "1" and radioFemale sets it to "0"; other ids
		// leave it unchanged.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.radioMale:
						// 选择了是的radioButton
						is_full_time = "1";
						break;
					case R.id.radioFemale:
						is_full_time= "0";
						// 选择了否radioButton
						break;

				}
			}
		});
		//地址单选
		gender_radiogroups.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.radio_gzdwxxdz:
						// 选择了是的radioButton
						mrdz="0";
						break;
					case R.id.radio_czxxdz:
						mrdz="1";
						break;
					default:
						break;
				}
			}
		});
	}
	/**
	 * 选择性别，工龄，学历
	 * 
	 */
	void ShowChooseDialog(final List<String> oList, final int type) {

		// The same dialog is reused for gender, work years and education; each call replaces the
		// adapter and the ok listener, so the captured oList and type belong to the latest call.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.dimAmount = 0.30f;
		wl.gravity = Gravity.BOTTOM;
		wl.width = LayoutParams.MATCH_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		chooseOther = (WheelView) dialog.findViewById(R.id.single_choose_wheelview);
		btn_ok = (TextView) dialog.findViewById(R.id.single_choose_ok);
		btn_cancel = (TextView) dialog.findViewById(R.id.single_choose_cancel);
		choosOtherAdpter = new ArrayWheelAdapter<String>(this, oList);
		chooseOther.setViewAdapter(choosOtherAdpter);
		// The wheel always reopens at the first entry, not at the earlier choice.
		chooseOther.setCurrentItem(0);
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// For example, with type 2, the list "0" to "60" and the wheel on index 5,
				// work_time becomes "5" and the button reads 维修工龄, two tabs, then 5年. Type values
				// other than 1 to 3 only dismiss the dialog.
				switch (type) {
					case 1:
						gender = oList.get(chooseOther.getCurrentItem());
						sex_btn.setText("性别"+"\t\t\t"+gender);
						break;
					case 2:
						work_time= oList.get(chooseOther.getCurrentItem());
						gl_btn.setText("维修工龄"+"\t\t"+work_time+"年");
						break;
					case 3:
						education= oList.get(chooseOther.getCurrentItem());
						xl_btn.setText("学历"+"\t\t"+ education);
						break;
				}
				dialog.dismiss();

			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * 查看引导图
	 */
	public void lookExpImg(){
		// Opens GuideViewActivity with the tag "RepairEngineerActivity"; onClick starts the same
		// intent inline for engineer_findpic.
		Intent it =new Intent(this, GuideViewActivity.class);
		it.putExtra("tag", "RepairEngineerActivity");
		startActivity(it);
	}
	/**
	 *城市选择
	 */
	public void showCityChooseDialog() {
		// 默认显示
		value1 = Constant.province;
		value2 = Constant.city;
		value3 = Constant.area;

		addressdialog = new Dialog(this, R.style.CloseDialogStyle);
		addressdialog.setContentView(R.layout.shipping_area_choose);
		addressdialog.setCancelable(true);

		provinceWheel = (WheelView) addressdialog
				.findViewById(R.id.shipping_region_province);
		cityWheel = (WheelView) addressdialog
				.findViewById(R.id.shipping_region_city);
		areaWheel = (WheelView) addressdialog
				.findViewById(R.id.shipping_region_area);
		btn_ok = (TextView) addressdialog
				.findViewById(R.id.shipping_city_choose_ok);
		btn_cancel = (TextView) addressdialog
				.findViewById(R.id.shipping_city_choose_cancel);

		// parseXml(1) must run first because the wheel's current index is looked up in this list
		// right after.
		list_data_province = parseXml(1);
		Log.i("list_data_province", list_data_province.toString());
		provinceWheel.setVisibleItems(4);

		provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, list_data_province));
		provinceWheel
				.addScrollingListener(new OnWheelScrollListener() {

					@Override
					public void onScrollingStarted(WheelView wheel) {

					}

					@Override
					public void onScrollingFinished(WheelView wheel) {
						// When the province wheel stops, the city list is rebuilt and reset to the
						// first city, and then the area list is rebuilt for that first city. The
						// static names on MyHandler2 are set before each parseXml call that reads
						// them.
						String provinceName = (String) list_data_province
								.get(provinceWheel.getCurrentItem());
						MyHandler2.provinceName = provinceName;
						list_data_city = parseXml(2);
						cityAdapter = new ArrayWheelAdapter<String>(
								RepairEngineerActivity.this, list_data_city);
						cityWheel.setViewAdapter(cityAdapter);
						cityWheel.setCurrentItem(0);
						String cityName = (String) list_data_city.get(cityWheel
								.getCurrentItem());
						MyHandler2.cityName = cityName;
						list_data_area = parseXml(3);
						Log.i("list_data_area", list_data_area.toString());
						areaAdapter = new ArrayWheelAdapter<String>(
								RepairEngineerActivity.this, list_data_area);
						areaWheel.setViewAdapter(areaAdapter);

					}
				});

		// At startup only provinces and cities are loaded; list_data_area and code_list_data_area
		// stay null until a wheel is scrolled. Confirming without scrolling therefore gives an
		// empty area name and a null area code.
		String provinceName = (String) list_data_province.get(provinceWheel
				.getCurrentItem());
		Log.i("provinceName", provinceName);
		MyHandler2.provinceName = provinceName;
		Log.i("provinceName", provinceName);
		list_data_city = parseXml(2);
		Log.i("list_data_city", list_data_city.toString());
		cityAdapter = new ArrayWheelAdapter<String>(this, list_data_city);
		cityWheel.setViewAdapter(cityAdapter);
		cityWheel.setCurrentItem(0);
		cityWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String cityName = (String) list_data_city.get(cityWheel
						.getCurrentItem());
				MyHandler2.cityName = cityName;
				list_data_area = parseXml(3);
				areaAdapter = new ArrayWheelAdapter<String>(
						RepairEngineerActivity.this, list_data_area);
				areaWheel.setViewAdapter(areaAdapter);
				areaWheel.setCurrentItem(0);

			}
		});

		// Both buttons are routed to this activity's onClick and handled by the
		// shipping_city_choose_ok and shipping_city_choose_cancel cases.
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

	}

	/**
	 * 解析省市区数据
	 * 
	 * @param type 1省份，2城市，3区县
	 * @return 对应的名称列表
	 */
	List parseXml(int type) {
		// The whole raw resource is parsed again on every call. A parse exception is only printed,
		// after which the lists held by the new handler are returned.
		try {
			// 创建SAX解析器工厂
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 创建SAX解析器
			SAXParser parser = factory.newSAXParser();
			mHandler = new MyHandler2(type);
			InputStream inStream = getResources().openRawResource(
					R.raw.location_new1);
			parser.parse(inStream, mHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Along with the name list, the matching code list field is replaced. For example, type 2
		// updates code_list_data_city, which the ok handler later indexes with
		// cityWheel.getCurrentItem().
		if (type == 1) {
			code_list_data_province = mHandler.code_list_province;
			return mHandler.getProvinceList();
		} else if (type == 2) {
			code_list_data_city = mHandler.code_list_city;
			return mHandler.getCityList();
		} else {
			code_list_data_area = mHandler.code_list_area;
			return mHandler.getAreaList();
		}

	}
	/**
	 * 提交数据
	 */
	public void commitData(){
		// The text fields are read fresh on each tap; the picker values were stored when their
		// dialogs were confirmed.
		company=gsm_edt.getText().toString();
		com_address=workaddress.getText().toString();
		name= name_edt.getText();
		address=czaddress_edt.getText().toString();
		phone=phone_edt.getText();
		// Checks run in this order and only the first failure is toasted. For example, with a
		// valid name and phone but no education, the user sees 请选择学历！ even if both ID photos are
		// missing. Gender and the work address are not checked here.
		if(ValidateUtil.isEmpty(name)){
			showToast("请输入名字！");
		}else if(!ValidateUtil.isMobile(phone)){
			showToast("手机号输入错误！");
		}else if(ValidateUtil.isEmpty(education)){
			showToast("请选择学历！");
		}else if(ValidateUtil.isEmpty(work_time)){
			showToast("请选择工龄！");
		}else if(ValidateUtil.isEmpty(self_code_value1)){
			showToast("请选择常驻地址！");
		}else if(ValidateUtil.isEmpty(address)){
			showToast("请输入常驻详细地址！");
		}else if(ValidateUtil.isEmpty(idcard_p)){
			showToast("请上传身份证正面图片！");
		}else if(ValidateUtil.isEmpty(idcard_n)){
			showToast("请上传身份证背面图片！");
		}else if(ValidateUtil.isEmpty(repair_ids)){
			showToast("请选择维修项目");
		}else{
			// HandleAsync gets the request body and URL from getResult and hands the response text
			// to parse.
			new HandleAsync().excute(new HandleAsync.Listener() {
				@Override
				public void parse(String result) {

					if (!ValidateUtil.isEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String data = jsonObject.getString("data");
							int status = jsonObject.getInt("status");
							// Status 10000 opens AfterCommitEngineerActivity and finishes this
							// screen. The server message is toasted whether or not the status
							// matched.
							if (10000 == status) {
								Intent intent = new Intent(RepairEngineerActivity.this,
										AfterCommitEngineerActivity.class);
								startActivity(intent);
								RepairEngineerActivity.this.finish();// 结束页面
							}
							showToast(jsonObject.getString("message"));

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

				@Override
				public String getResult() {
					JSONObject jsonObject = new JSONObject();
					try {
						// The user id comes from the application-wide TyhcApplication.userbean.
						jsonObject.put("uid", TyhcApplication.userbean.getUserId());// id
						jsonObject.put("name", name);// 名
						jsonObject.put("gender", gender);// 性别
						jsonObject.put("IDCard_face_image", idcard_p);// 身份证正面照片
						jsonObject.put("IDCard_back_image", idcard_n);// 反面照片
						jsonObject.put("avatar", rhead_imagePath);//头像地址（服务器）
						jsonObject.put("repair_ids", repair_ids);// 维修项目id
						jsonObject.put("education", education);// 学历
						jsonObject.put("age", "");// 暂时没
						jsonObject.put("telephone",phone);// 手机号
						jsonObject.put("work_time", work_time);// 工龄
						jsonObject.put("is_full_time", is_full_time);// 是否全职
						jsonObject.put("province", self_code_value1);// 常驻省份；
						jsonObject.put("city", self_code_value2);// 常驻城市
						jsonObject.put("area", self_code_value3);// 常驻地址
						jsonObject.put("address", address);// 常驻详细地址
						// Both coordinate pairs, resident and company, come from the same
						// bdLocation, the latest position reported to the listener.
						jsonObject.put("longitude", bdLocation.getLongitude()+"");// 常驻地址经度
						jsonObject.put("latitude", bdLocation.getLatitude()+"");// 常驻地址纬度
						jsonObject.put("company",company);// 公司
						jsonObject.put("com_province",work_code_value1);// 公司省份
						jsonObject.put("com_city", work_code_value2);// 城市
						jsonObject.put("com_area", work_code_value3);// 地址
						jsonObject.put("com_address", com_address);// 详细地址
						jsonObject.put("com_longitude", bdLocation.getLongitude()+"");// 公司地址经度
						jsonObject.put("com_latitude", bdLocation.getLatitude()+"");// 公司地址纬度
						// The invite code text is sent as parent_info.
						jsonObject.put("parent_info", inviteCode_edt.getText());
						jsonObject.put("is_address", mrdz);//常驻地址状态 （0工作信息地址；1常驻信息地址）
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return HttpEntity.doPostLocalForJson("index.php?r=snipe/repair/auth",
							jsonObject);
				}
			});
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.register_engineer_upzpimg://上传头像
				// Each photo target sets flag1 and then asks for permissions; openCamera shows the
				// same popup for all three targets.
				flag1 =0;
				requestPermission();
				break;
			case R.id.register_engineer_sex://选择性别
				List<String> list = new ArrayList<String>();
				list.add("男");
				list.add("女");
				ShowChooseDialog(list,1);
				break;
			case R.id.register_engineer_education://学历
				list = new ArrayList<String>();
				list.add("小学");
				list.add("初中");
				list.add("中专");
				list.add("高中");
				list.add("大专");
				list.add("本科");
				list.add("研究生");
				list.add("硕士");
				list.add("博士及以上");
				ShowChooseDialog(list,3);
				break;
			case R.id.register_engineer_wxage://维修年限
				list = new ArrayList<String>();
				// Builds 61 entries, "0" through "60" years.
				for (int i = 0; i < 61; i++) {
					list.add("" + i);
				}
				ShowChooseDialog(list,2);
				break;
			case R.id.register_engineer_workaddress://工作地址
				address_flag=1;
				addressdialog.show();
				break;
			case R.id.upload_workidcard_laction://工作地址定位
				location_type=2;
				locationaddress();
				break;
			case R.id.register_engineer_address://常驻地址
				address_flag=2;
				addressdialog.show();
				break;
			case R.id.upload_idcard_laction:
				location_type=1;
				locationaddress();
				break;
			case R.id.engineer_findpic://查看引导图
				Intent it=new Intent(RepairEngineerActivity.this,GuideViewActivity.class);
				it.putExtra("tag", "RepairEngineerActivity");
				startActivity(it);
				break;
			case R.id.Custom_id_positive://正面照片
				flag1 =1;
				requestPermission();

				break;
			case R.id.Custom_id_nagtivie://背面照片
				flag1 =2;
				requestPermission();
				break;
			case R.id.register_engineer_project:
				// The selection state map and the item list from loadData are passed in with the
				// mode value 3.
				Dialog_Utils.ChooseProblemDialog(RepairEngineerActivity.this,selectSatues,datas,3);
				break;
			case R.id.register_engineer_commit://提交
				commitData();
				break;

			case R.id.shipping_city_choose_cancel:// 地址dialog取消
				addressdialog.dismiss();
				break;
			case R.id.shipping_city_choose_ok:// ok
				addressdialog.dismiss();
				// Wheel indices are used for both the name lists and the matching code lists; a
				// missing or empty city or area code list gives a null code.
				value1 = (String) list_data_province.get(provinceWheel.getCurrentItem());
				value2 = (String) list_data_city.get(cityWheel.getCurrentItem());
				if (list_data_area != null && list_data_area.size() > 0) {
					value3 = (String) list_data_area.get(areaWheel.getCurrentItem());
				} else
					value3 = "";
				code_value1 = code_list_data_province.get(provinceWheel
						.getCurrentItem());
				if (code_list_data_city != null && code_list_data_city.size() != 0) {
					code_value2 = code_list_data_city.get(cityWheel
							.getCurrentItem());
				} else {
					code_value2 = null;
				}
				if (code_list_data_area != null && code_list_data_area.size() != 0) {
					code_value3 = code_list_data_area.get(areaWheel
							.getCurrentItem());
				} else {
					code_value3 = null;
				}
				// For address_flag 1 the confirmed values go to the work_* fields, and otherwise
				// to the self_* fields. An empty city name is shown as blank text instead of null.
				if(address_flag==1){//工作地址
					register_engineer_workaddress.setText("工作地址: "+value1+"  "+(StringUtil.isNullOrEmpty(value2)?"":value2)+"  "+value3);
					work_value1     =value1;
					work_value2     =value2;
					work_value3     =value3;
					work_code_value1   =code_value1;
					work_code_value2   =code_value2;
					work_code_value3   =code_value3;
				}else{//常驻地址
					register_engineer_address.setText("常驻地址: "+value1+"  "+(StringUtil.isNullOrEmpty(value2)?"":value2)+"  "+value3);
					self_value1= value1    ;
					self_value2= value2    ;
					self_value3= value3    ;
					self_code_value1  = code_value1    ;
					self_code_value2  = code_value2    ;
					self_code_value3  = code_value3    ;
				}
				break;
		}
	}
//接收回调結果
	public void getRepairIds(String xmname, String ids) {
		// Sets the ids that commitData requires to be non-empty, and shows the item names on the
		// button.
		this.repair_ids  = ids;
		wxxm_btn.setText(xmname);
	}

	//获取l项目列表
	public void loadData() {
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (!ValidateUtil.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String data = jsonObject.getString("data");
						Gson gson=new Gson();
						datas=gson.fromJson(data,new TypeToken<List<ApiProblem>>(){}.getType());
						for(int i=0;i<datas.size();i++){
							selectSatues.put(i,false);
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
					// Both category ids are sent as empty strings.
					paras.put("first_cid", "");
					paras.put("second_cid", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return HttpEntity.doPostLocalForJson(
						"index.php?r=snipe/phone_trouble/index", paras);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri imgUri = null;
		// Request code 1 takes its image from the fixed head_imagePath file, and request code 2
		// takes the Uri returned in the intent. Any other code or result is ignored.
		if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK) {
			if (requestCode == 1) {
				imgUri = Uri.fromFile(new File(head_imagePath));
			}
			if (requestCode == 2 && data != null) {
				imgUri = data.getData();
			}
			// An image that cannot be decoded into a bitmap is skipped without any message.
			if (imgUri != null && bmap.decodeUriAsBitmap(imgUri, getContentResolver()) != null ) {
				String realFilePath = bmap.getRealFilePath(RepairEngineerActivity.this,imgUri);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The picture is compressed, shrunk, and written to head_imagePath at quality 85
				// before any upload.
				Bitmap photo = bmap.comp(realFilePath);
				photo =bmap.saveAsSmall(photo);
				bmap.writeToFile(head_imagePath, photo, 85);
				// The avatar is sent by upFile, which uploads the rewritten head_imagePath file.
				// The ID card cases pass realFilePath to CommenUtil.UpImgFile and treat a return
				// of 1 as success.
				switch (flag1){
					case 0:
						upFile(photo);
						break;
					case 1:
						// The object name is the user id followed by a fixed suffix, so user 123
						// gets "123cardp.jpg". It is stored only after the upload succeeds.
						String cardp=TyhcApplication.userbean.getUserId()+"cardp.jpg";
						int res=CommenUtil.UpImgFile(this,  "snipe-secret","IDcard",data_bucket, cardp, realFilePath);
						if(res==1){
							idcard_p=cardp;
							Custom_id_positive.setImageBitmap(photo);
							showToast("上传成功！");
						}else{
							Toast.makeText(this, "上传图片失败", Toast.LENGTH_LONG).show();
						}
						break;
					case 2:
						// Same as the front side, with the suffix "cardn.jpg"; idcard_n is set
						// only after a successful upload.
						String cardn=TyhcApplication.userbean.getUserId()+"cardn.jpg";
						int res1=CommenUtil.UpImgFile(this,  "snipe-secret","IDcard",data_bucket, cardn, realFilePath);
						if(res1==1){
							idcard_n=cardn;
							Custom_id_nagtivie.setImageBitmap(photo);
							showToast("上传成功！");
						}else{
							Toast.makeText(this, "上传图片失败", Toast.LENGTH_LONG).show();
						}
						break;
				}
			}
		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	//授权后执行操作
	@PermissionSuccess(requestCode=110)
	public void openCamera(){
		// Runs through PermissionGen when request 110 is granted. It shows the picture-source
		// popup from CommenUtil at the bottom, anchored on headImg.
		CommenUtil.initPopupWindow(this,bmap).showAtLocation(headImg, Gravity.BOTTOM, 0,0);
	}
	//授权失败后执行的方法
	@PermissionFail(requestCode=110)
	public void failOpenCamera(){
		Toast.makeText(this, "存储权限获取失败，请进入设置-应用管理界面手动开启存储权限", Toast.LENGTH_SHORT).show();
	}
	//回调
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwarding the grant result to PermissionGen is what leads to openCamera or
		// failOpenCamera being called.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
	public void locationaddress(){
		//判断是否开启了定位服务
		if(TyhcApplication.isOPenLocService(this)){
			pumpCallDialog();
		}else{
			final Dialog pumpDialog = Custom_dialog.pumpDialog(RepairEngineerActivity.this, "温馨提示",
					"手机定位服务未开启，不能定位", "取消", "开启位置服务");
			// The Custom_dialog listeners are set after pumpDialog has been created, and each one
			// closes that dialog.
			Custom_dialog.setConfirmListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pumpDialog.dismiss();
					//跳转到定位服务页面
					Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			});
			Custom_dialog.setCancleListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pumpDialog.dismiss();
				}
			});
		}
	}
	//动态获取权限
	public void requestPermission(){
		// Asks for storage read, camera and storage write under request code 110, which matches
		// the PermissionSuccess and PermissionFail handlers.
		PermissionGen.with(this).addRequestCode(110).permissions(
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE).request();
	}
	/**
	 * 定位的提示框
	 */
	protected void pumpCallDialog() {
		// The client is started before the prompt appears, so a fix can arrive while the user
		// reads it.
		mLocationClient.start();//开启定位服务
		final Dialog dialog1 = Custom_dialog.pumpDialog(RepairEngineerActivity.this,
				"门店定位","请手持手机，站在门店正中央位置进行精准定位", "取消", "开始定位");
		Custom_dialog.setCancleListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});
		Custom_dialog.setConfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//设置地址
				if(location_type==1){
					czaddress_edt.setText(addressDes);
				}else{
					workaddress.setText(addressDes);
				}
				dialog1.dismiss();
				mLocationClient.stop();
			}


		});
	}
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	/**
	 * 上传头像
	 */
	private void upFile(final Bitmap photo) {
		// The shared progress dialog is shown only when it is not already showing; both upload
		// callbacks dismiss it.
		if (!loading.isShowing()) {
			loading.show();
		}
		try {
			RequestParams paras = new RequestParams();
			paras.addBodyParameter("file", new File(head_imagePath));
			HttpUtils hand = new HttpUtils();
			// Both the socket and connection timeouts are 120000 ms, which is two minutes.
			hand.configSoTimeout(120000);
			hand.configTimeout(120000);
			hand.send(HttpRequest.HttpMethod.POST,
					MyConfig.ImgUrl + "index.php?r=upfile/aftersell",
					paras, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException httpexception,
											  String s) {
							loading.dismiss();
							showToast("上传图片失败，请检查网络设置");
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseinfo) {
							loading.dismiss();
							if (responseinfo != null
									&& responseinfo.result != null) {
								try {

									JSONObject jsonObject = new JSONObject(
											responseinfo.result);

									// The server's "path" value is stored for commitData's avatar
									// field, and the image is then fetched from MyConfig.ImgUrl
									// plus that path. shizi2x is used both while loading and on
									// error.
									rhead_imagePath= jsonObject
											.getString("path");
									upload_head_text.setVisibility(View.GONE);
									TyhcApplication.getImageLoader().get(
											MyConfig.ImgUrl +rhead_imagePath,
											ImageLoader.getImageListener(
													headImg,
													R.drawable.shizi2x,
													R.drawable.shizi2x));
									showToast("上传成功");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {

								// With no response body, the message depends on network state: a
								// server-busy toast when connected, and a network-down toast
								// otherwise.
								if (TyhcApplication.getInstance().isNetConnected()) {
									showToast("服务器无响应，请稍候");
								} else {
									showToast("网络中断，请检查网络");
								}

							}
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
