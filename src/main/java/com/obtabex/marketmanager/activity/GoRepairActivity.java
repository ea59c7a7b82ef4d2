/*
 * Collects a home-repair request (contact, phone, visit time, located address, detailed address)
 * and posts it to the server together with the tcode from the launching intent. onCreate reads the
 * intent extras, builds a location client whose listener keeps the latest resolved address in
 * addressDes, binds the views and wires the click handlers. Tapping the locate icon starts the
 * client, or offers to open the location settings if system location is off. Confirming the locate
 * dialog copies addressDes into the address field and stops the client. The time field opens a
 * date-time picker that also remembers the chosen date for the next time it opens. submit checks
 * the fields in order and sends them through HandleAsync; on state 1 it sets the application
 * refresh flags and moves to AfterSalesActivity.
 */
package com.obtabex.marketmanager.activity;

import com.obtabex.marketmanager.net.MyConfig;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.nearshop.MyLocationListener;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;
import com.obtabex.marketmanager.view.Custom_dialog;
import com.obtabex.marketmanager.view.MyDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class GoRepairActivity extends Parent {

	private EditText go_repair_lxr;
	private EditText go_repair_phone;
	private EditText go_repair_gotime;
	private EditText go_repair_godress;
	private EditText go_repair_detailAdress;
	private TextView go_repair_commit;
	private ImageView go_repair_dwimg;
	private TextView go_repair_cxksmqy;
	private TextView go_repair_bxfwsm;
	private Dialog loading;
	private int motype = 2;
	Calendar calendar = Calendar.getInstance();   
	int year = calendar.get(Calendar.YEAR);      
	/**
	 * Calendar.MONTH is zero-based, so one is added to store a 1–12 month; pumpDatePicker
	 * subtracts it again when seeding the picker, e.g. March is stored as 3 and passed as 2.
	 */
	int monthOfYear = calendar.get(Calendar.MONTH) +1;  
	int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH); 
	private String tcode;
	private MyLocationListener myListener;
	/**
	 * Created in initLocation and started only from pumpCallDialog; onDestroy stops it, so it must
	 * be non-null by then.
	 */
	public LocationClient mLocationClient = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_repair_layout);
		setLabel("上门维修");
		// One progress dialog is built here and reused by every submit; the isShowing checks in
		// submit and parse keep it from being shown or dismissed twice.
		loading =new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		motype = getIntent().getIntExtra("motype",2);
		tcode = getIntent().getStringExtra("tcode");
		// initLocation runs before the click handlers are set, so mLocationClient exists by the
		// time pumpCallDialog or onDestroy uses it.
		initLocation();
		initView();
		setUpView();
	}
	private void initLocation() {
		 mLocationClient = new LocationClient(this); 
		 // Each fix overwrites addressDes with its address string; the form is only updated when
		 // the user confirms the locate dialog, so the value used is whichever fix arrived last.
		 myListener = new MyLocationListener(this,new MyLocationListener.GetAddressDetail() {
			
			@Override
			public void getLacat(BDLocation location) {
				addressDes = location.getAddrStr();
			}
		});
		 mLocationClient.registerLocationListener(myListener); 
		 LocationClientOption option =new LocationClientOption();
		 // Asks for address details with each fix; getAddrStr in the listener reads them.
		 option.setIsNeedAddress(true);
		 mLocationClient.setLocOption(option);
	}
	private void initView() {
		go_repair_lxr = (EditText) findViewById(R.id.go_repair_lxr);
		go_repair_phone = (EditText) findViewById(R.id.go_repair_phone);
		go_repair_gotime = (EditText)findViewById(R.id.go_repair_gotime);
		go_repair_godress = (EditText)findViewById(R.id.go_repair_godress);
		go_repair_detailAdress = (EditText)findViewById(R.id.go_repair_detailAdress);
		go_repair_commit = (TextView)findViewById(R.id.go_repair_commit);
		go_repair_dwimg = (ImageView)findViewById(R.id.go_repair_dwimg);
		go_repair_cxksmqy = (TextView)findViewById(R.id.go_repair_cxksmqy);
		go_repair_bxfwsm = (TextView)findViewById(R.id.go_repair_bxfwsm);
	}
	private void setUpView() {
		go_repair_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				submit();
			}

		});
		// The time field opens the picker on tap; pumpDatePicker writes the formatted result back
		// into it.
		go_repair_gotime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pumpDatePicker(0,true);
			}
		});
		go_repair_cxksmqy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoRepairActivity.this,WebClientActivity.class);
				// Both link labels open WebClientActivity with a url extra and a webTag label.
				intent.putExtra("url", "http://www.aftersales.example/aftersalsadd");
				intent.putExtra("webTag", "可上门区域");
				startActivity(intent);
			}
		});
		go_repair_bxfwsm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoRepairActivity.this,WebClientActivity.class);
				// The agreement page URL is MyConfig.ImgUrl plus a fixed route with the tcode
				// taken from the launching intent.
				intent.putExtra("url", MyConfig.ImgUrl + "index.php?r=nsigned/view&tcode="+tcode);
				intent.putExtra("webTag", "用户协议");
				intent.putExtra("isSigned", false);
				startActivity(intent);
			}
		});
		go_repair_dwimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// System location must be on before the client is started; otherwise a dialog
				// offers to open the system location settings screen.
				if(TyhcApplication.isOPenLocService(GoRepairActivity.this)){
					pumpCallDialog();
				}else{
					final Dialog pumpDialog = Custom_dialog.pumpDialog(GoRepairActivity.this, "温馨提示", "手机定位服务未开启，不能定位", "取消", "开启位置服务");
					// Listeners are registered through static setters on Custom_dialog right after
					// pumpDialog returns, the same order used in pumpCallDialog.
					Custom_dialog.setConfirmListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pumpDialog.dismiss();
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						}
					});
					Custom_dialog.setCancleListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pumpDialog.dismiss();
						}
					});
				}
			}
		});
		go_repair_godress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
	}
	/**
	 * Locating starts as soon as this dialog appears, so a fix can arrive while the user reads it.
	 * Confirm copies the current addressDes into the address field and stops the client. Cancel
	 * only dismisses the dialog, and onDestroy then stops the client.
	 */
	protected void pumpCallDialog() {
		mLocationClient.start();
		final Dialog dialog = Custom_dialog.pumpDialog(GoRepairActivity.this, "定位","请在需要上门的位置进行定位", "取消", "开始定位");
		Custom_dialog.setCancleListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		Custom_dialog.setConfirmListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				go_repair_godress.setText(addressDes);
				dialog.dismiss();
				mLocationClient.stop();
			}
		});
	}
	/**
	 * 一个动态在选择日期对话框
	 */
	public void pumpDatePicker(final int isStart,boolean WithTime) {
		// The picker is seeded from the year, monthOfYear and dayOfMonth fields, with the stored
		// 1–12 month turned back into the zero-based value; both isStart branches below write the
		// same text.
		MyDatePickerDialog myDatePickerDialog = new MyDatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
				new MyDatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSetWithTime(DatePicker view, int year,
							int monthOfYear, int dayOfMonth, int hour, int minute) {
				
						// The picker reports a zero-based month, so it is incremented before
						// display and storage, e.g. index 11 becomes 12; hour and minute are not
						// zero-padded, so 9:05 appears as 9:5.
						monthOfYear++;
						if(isStart ==1){
							go_repair_gotime.setText(
									year + "-" + (monthOfYear ) + "-"
											+ dayOfMonth+ "  " + hour + ":" + minute);
						}else{

							go_repair_gotime.setText(
									year + "-" + (monthOfYear ) + "-"
											+ dayOfMonth + "  " + hour + ":" + minute);
						}
						// The parameters shadow the fields, hence the qualified names; storing the
						// chosen date makes the next picker open on it.
						GoRepairActivity.this.year  = year ;
						GoRepairActivity.this.monthOfYear =monthOfYear;
						GoRepairActivity.this.dayOfMonth = dayOfMonth;
					}

					@Override
					public void onDateSetWithNoTime(DatePicker view,
							int year, int monthOfYear, int dayOfMonth) {
						
					}
				}, year, monthOfYear-1, dayOfMonth, true);
		myDatePickerDialog.myShow();
		
	}
	/**
	 * The form values are kept in fields so the getResult callback can read what submit collected;
	 * every submit overwrites them.
	 */
	String lxr = "",sjhm = "";
	String smsj = "";
	String smdz = "";
	String xxdz = "";
	/**
	 * Written by the location listener and read only when the locate dialog is confirmed.
	 */
	private String addressDes = "";
	private void submit() {
		lxr = go_repair_lxr.getText().toString();
		sjhm = go_repair_phone.getText().toString();
		smsj = go_repair_gotime.getText().toString();
		smdz = go_repair_godress.getText().toString();
		xxdz = go_repair_detailAdress.getText().toString();
		// The checks run in order and stop at the first failure with a toast, so one problem is
		// reported per tap; the phone must pass ValidateUtil.isMobile, not just be non-empty.
		if (StringUtil.isEmpty(lxr)) {
			showToast("联系人不能为空！");
			return;
		}
		if (!ValidateUtil.isMobile(sjhm)) {
			showToast("手机号格式错误！");
			return;
		}
		if(StringUtil.isEmpty(smsj)){
			showToast("上面时间不能为空！");
			return ;
		}
		if(StringUtil.isEmpty(smdz)){
			showToast("上门地址不能为空！");
			return ;
		}
		if(StringUtil.isEmpty(xxdz)){
			showToast("详细地址不能为空！");
			return ;
		}
		if (!loading.isShowing()) {
			loading.show();
		}

		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// Precondition: TyhcApplication.userbean must be non-null here, since getUserId is
				// called on it directly.
				paras.add(new Pair("id",TyhcApplication.userbean.getUserId()+""));
				paras.add(new Pair("type","android"));
				// The phone text is sent as contact, the detailed address as address, the located
				// address as location and the time text as appointment; class is fixed at 2.
				paras.add(new Pair("contact",sjhm));
				paras.add(new Pair("address",xxdz));
				paras.add(new Pair("name",lxr));
				paras.add(new Pair("location",smdz));
				paras.add(new Pair("appointment",smsj));
				paras.add(new Pair("tcode",tcode));
				paras.add(new Pair("class","2"));
				return HttpEntity.doPostLocal("index.php?r=customerservice/index2", paras);
			}

			@Override
			public void parse(String result) {
				// The dialog closes before parsing, so it also closes when the reply is not valid
				// JSON or lacks state; such exceptions are only printed to the log, with no toast.
				if (loading.isShowing()) {
					loading.dismiss();
				}

				JSONObject json;
				try {
					json = new JSONObject(result);
					int state = json.getInt("state");
					if (state == 1) {
						showToast("售后申请已提交");
						// On success view_fresh is cleared and data_fresh set, AfterSalesActivity
						// is opened with the tcode and an empty id, and finish removes this form
						// from the back stack.
						TyhcApplication.view_fresh = false;
						TyhcApplication.data_fresh = true;
						Intent intent = new Intent(GoRepairActivity.this, AfterSalesActivity.class);
						intent.putExtra("tcode", tcode);
						intent.putExtra("id", "");
						startActivity(intent);
						finish();
						
					}else {
						// Any state other than 1 shows the server's message field as a toast.
						showToast(json.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the client whether the locate dialog was confirmed, cancelled or is still open.
		mLocationClient.stop();
	}
	
	

}
