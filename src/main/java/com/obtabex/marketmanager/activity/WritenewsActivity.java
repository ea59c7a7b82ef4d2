/*
 * A form screen that collects a store authorization code, phone brand and model, owner name,
 * device identifier and ID number, posts them to the server, and on success opens
 * WebClientActivity on an agreement page. At creation getModelList loads brand and model data into
 * datas and oList. ShowChooseDialog rebuilds oList from datas for the wheel picker, and onClick
 * copies the wheel's selection from oList into a field. The radio group switches flag between
 * "tiemo" and "pingan". That choice sets whether brand and model come from the device or from the
 * picker, and which type code commitnext sends.
 */
package com.obtabex.marketmanager.activity;

import com.obtabex.marketmanager.net.MyConfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renvotec.view.wheelcity.WheelView;
import com.renvotec.view.wheelcity.adapters.ArrayWheelAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.scoremarket.bean.Pinganmodel;
import com.obtabex.marketmanager.utils.GetSystemInfoUtil;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;
import com.obtabex.marketmanager.view.FacecustomerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WritenewsActivity extends Parent implements View.OnClickListener {

	private ArrayList<Activity> activityList;
	private FacecustomerView customerView1;
	private FacecustomerView customerView2;
	private FacecustomerView customerView3;
	private FacecustomerView write_phone_pinpai;
	private FacecustomerView write_shibiema;
	private FacecustomerView write_sfz;
	private Dialog dialog;
	private TextView btn_ok;
	private TextView btn_cancel;
	private WheelView chooseOther;
	protected ArrayWheelAdapter<String> choosOtherAdpter;
	/**
	 * Strings the wheel shows: brands after loading, then whatever ShowChooseDialog last rebuilt
	 * (all brands for type "1", or the models of the chosen brand for type "2"); the radio handler
	 * and the OK button also read from it.
	 */
	private ArrayList<String> oList;
	/**
	 * Server entries, each holding a brand and an array of its models; replaced as a whole when
	 * getModelList succeeds.
	 */
	private ArrayList<Pinganmodel> datas;
	private Button write_next;
	private RadioGroup rGroup;
	/**
	 * "1" for brand and "2" for model; it is set before the dialog opens and read again when OK is
	 * pressed to pick which field to fill.
	 */
	private String choosetype;
	private String brand;
	private String model;
	private SweetAlertDialog sweet;
	private TextView beizhu;
	/**
	 * Starts as "tiemo", matching the device-filled state set up in onCreate; it decides the
	 * submitted type and is passed on to the next screen.
	 */
	private String flag = "tiemo";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_news);
		setLabel("填写信息");
		setTitle("填写信息");
		// Created once and reused as the busy indicator while a submission is in flight.
		sweet = new SweetAlertDialog(this, 5);
		setTopLeftImg(R.drawable.gray_back_arrow, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TelephonyManager telMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		beizhu = (TextView) findViewById(R.id.write_news_shuomimg2);
		
		rGroup = (RadioGroup) findViewById(R.id.rgroup);
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// rbt1: brand and model are locked to this device's Build.BRAND and Build.MODEL,
				// with picker icons hidden and taps disabled.
				if(checkedId == R.id.rbt1){
					flag = "tiemo";
					write_phone_pinpai.setImg1Gone();
					customerView2.setImg1Gone();
					write_phone_pinpai.setClickable(false);
					customerView2.setClickable(false);
					write_phone_pinpai.setText2(Build.BRAND);
					customerView2.setText2(Build.MODEL);
					beizhu.setText("注：请填写手机本人真实姓名，以便申请售后时身份验证，若激活时信息与售后申请信息不符，则不予保修。\n本手机必须是激活时间在半年内的准新手机。");
				}else if(checkedId == R.id.rbt2){
					flag = "pingan";
					write_phone_pinpai.setImg1Visible();
					customerView2.setImg1Visible();
					write_phone_pinpai.setClickable(true);
					customerView2.setClickable(true);
					write_phone_pinpai.setText2("");
					customerView2.setText2("");
					if (oList.size() > 0) {
						for (int i = 0; i < 1; i++) {
							write_phone_pinpai.setText2(oList.get(i));
						}
					} else {
						write_phone_pinpai.setText2("");
					}
					beizhu.setText("注：请填写手机本人真实姓名，以便申请售后时身份验证，若激活时信息与售后申请信息不符，则不予保修。\n本手机必须是激活时间在24小时内的准新手机。");
				}
			}
		});
		
		customerView1 = (FacecustomerView) findViewById(R.id.write_news1);
		customerView1.setText1("店铺授权码：");
		customerView1.setHintText2("输入您购买贴膜商店的店铺授权码");
		customerView1.setImg1Gone();
		customerView1.setText3Gone();
		customerView1.customer_view_txt.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Authorization code is numeric and capped at 9 characters.
		customerView1.customer_view_txt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });

		customerView2 = (FacecustomerView) findViewById(R.id.write_news2);
		customerView2.setText1("手机型号：");
		customerView2.setHintText2("");
		customerView2.setImg1Gone();
		customerView2.setText3Gone();

		customerView3 = (FacecustomerView) findViewById(R.id.write_news3);
		customerView3.setText1("机主姓名：");
		customerView3.setHintText2("请输入机主本人真实姓名");
		customerView3.setImg1Gone();
		customerView3.setText3Gone();

		write_phone_pinpai = (FacecustomerView) findViewById(R.id.write_phone_pinpai);
		write_phone_pinpai.setText1("手机品牌：");
		write_phone_pinpai.setHintText2("");
		write_phone_pinpai.setImg1Gone();
		write_phone_pinpai.setText3Gone();

		write_shibiema = (FacecustomerView) findViewById(R.id.write_shibiema);
		write_shibiema.setText1("设备识别码：");
		write_shibiema.setHintText2("请填写手机IMEI码");
		write_shibiema.setImg1Gone();
		write_shibiema.setText3Gone();
		write_shibiema.customer_view_txt.setInputType(InputType.TYPE_CLASS_NUMBER);
		String meid = "";
		
		// Below API 21 a single identifier is read; from 21 on, a map is read and only its "imei1"
		// entry is used.
		if (Build.VERSION.SDK_INT < 21) {
			meid = GetSystemInfoUtil.getImeiOrMeid(getApplication());
			
		}else if (Build.VERSION.SDK_INT >= 21) {
			Map<String,String> map = GetSystemInfoUtil.getImeiAndMeid(this);
			meid = map.get("imei1");
			Log.i("设备识别码", "IMEI1:" + map.toString());
		}
		// Only exactly 15 digits are accepted, e.g. "123456789012345" fills the field and locks
		// editing; an empty value or 14 digits leaves it blank and editable for manual entry.
		String regex = "^\\d{15}$";
		if(Pattern.matches(regex, meid)){
			write_shibiema.setText2(meid);
			write_shibiema.setEditFocus(false);
		}else{
			write_shibiema.setText2("");
			write_shibiema.setEditFocus(true);
		}

		write_sfz = (FacecustomerView) findViewById(R.id.write_sfz);
		write_sfz.setText1("身份证号：");
		write_sfz.setHintText2("请输入您的真实身份证号");
		write_sfz.setImg1Gone();
		write_sfz.setText3Gone();
		
		// Initial values match the default "tiemo" mode.
		write_phone_pinpai.setText2(android.os.Build.BRAND);
		customerView2.setText2(android.os.Build.MODEL);

		// One dialog is reused for both brand and model picking; its buttons are wired each time
		// ShowChooseDialog runs.
		dialog = new Dialog(this, R.style.CloseDialogStyle);
		dialog.setContentView(R.layout.single_choose_wheelview);
		write_next = (Button) findViewById(R.id.write_next);
		customerView2.setOnClickListener(this);
		write_phone_pinpai.setOnClickListener(this);
		write_next.setOnClickListener(this);
		write_phone_pinpai.setEditFocus(false);
		// Brand and model are never typed in; they change only through the picker, and only while
		// the views are clickable.
		customerView2.setEditFocus(false);
		write_phone_pinpai.setClickable(false);// 设置控件不可点击
		customerView2.setClickable(false);// 设置控件不可点击
		datas = new ArrayList<Pinganmodel>();
		oList = new ArrayList<String>();
		// Runs asynchronously; until the response is parsed, datas and oList are empty and the
		// picker shows nothing.
		getModelList();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.write_phone_pinpai:
			choosetype = "1";
			ShowChooseDialog(choosetype);
			break;
		case R.id.write_news2:
			choosetype = "2";
			ShowChooseDialog(choosetype);
			break;
		case R.id.write_next:
			if(flag.equals("tiemo")){
				// Type "4" for "tiemo" mode, "5" otherwise, matching the request parameter
				// comment.
				commitnext("4");
			}else{
				commitnext("5");
			}
			break;
		case R.id.single_choose_cancel:
			dialog.dismiss();
			break;

		// Writes oList at the wheel's current index into the target field, e.g. oList ["A","B"]
		// with the wheel on 1 sets brand "B"; picking a brand also clears the model, since the old
		// model may not belong to it.
		case R.id.single_choose_ok:
			if (choosetype.equals("1")) {
				if (oList.size() > 0) {
					for (int i = 0; i < 1; i++) {
						write_phone_pinpai.setText2(oList.get(chooseOther.getCurrentItem()));
					}
				} else {
					write_phone_pinpai.setText2("");
				}
				customerView2.setText2("");
			} else {
				if (oList.size() > 0) {
					customerView2.setText2(oList.get(chooseOther.getCurrentItem()));
				} else {
					customerView2.setText2("");
				}
			}
			dialog.dismiss();
			break;

		}

	}

	/**
	 * Requires all six fields to be non-empty, then a 15-digit IMEI, then shows the spinner and
	 * posts; type is passed both to the request and to the next screen.
	 */
	private void commitnext(final String type) {
		if (!StringUtil.isEmpty(write_phone_pinpai.getText2())
				&& !StringUtil.isEmpty(write_sfz.getText2()) && !StringUtil.isEmpty(write_shibiema.getText2())
				&& !StringUtil.isEmpty(customerView1.getText2()) && !StringUtil.isEmpty(customerView3.getText2())
				&& !StringUtil.isEmpty(customerView2.getText2())) {
			
			String regex = "^\\d{15}$";
			if(!Pattern.matches(regex, write_shibiema.getText2())) {
				showToast("imei码格式错误,请填写正确的IMEI码");
				return ;
			}

			// The spinner is shown only when it is not already visible.
			if (!sweet.isShowing()) {
				sweet.show();
			} 
			// getResult builds the parameters and returns the POST response body; parse receives
			// that string and acts on it.
			new HandleAsync().excute(new HandleAsync.Listener() {

				int state;
				String message;

				@Override
				public void parse(String result) {
					Log.i("提交信息", result);
					if (StringUtil.isNullOrEmpty(result)) {
						showToast("网络错误");
						sweet.dismiss();
					} else {
						sweet.dismiss();
						try {
							JSONObject json = new JSONObject(result);
							state = json.getInt("status");
							// Status 10000 means success: the response's "sum" is forwarded along
							// with the authorization code and IMEI, and this screen finishes so
							// Back does not return to it. Other statuses show the server's
							// message, and malformed JSON is only logged, with the spinner already
							// dismissed.
							if (state == 10000) {
								Intent intent = new Intent(WritenewsActivity.this, WebClientActivity.class);
								intent.putExtra("url", MyConfig.ImgUrl + "index.php?r=nsigned/pview");
								intent.putExtra("webTag", "用户协议");
								intent.putExtra("flag", flag);
								intent.putExtra("isSigned", true);
								intent.putExtra("type", "0");
								intent.putExtra("motype",type);
								intent.putExtra("sum",json.getString("sum"));
								intent.putExtra("uid",customerView1.getText2());
								intent.putExtra("imei",write_shibiema.getText2());
								startActivity(intent);
								finish();
							} else {
								showToast(json.getString("message"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Log.i("提交信息304", e.getMessage().toString());
						}
					}
				}

				@Override
				public String getResult() {
					// The user id comes from the application-wide user bean; the IMEI is not among
					// the posted fields and reaches only the next screen.
					List<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("id", TyhcApplication.userbean.getUserId()+""));// 用户ID  
					paras.add(new Pair("uid",customerView1.getText2()));// 店铺授权码
					paras.add(new Pair("name",customerView3.getText2()));// 姓名  
					paras.add(new Pair("id_card_no",write_sfz.getText2()));// 身份证号  
					paras.add(new Pair("type",type));// 贴膜激活：4；平安激活：5  
					paras.add(new Pair("brand",write_phone_pinpai.getText2()));// 手机品牌
					paras.add(new Pair("new_model",customerView2.getText2()));// 手机型号
					return HttpEntity.doPostLocal("index.php?r=invite/one", paras);
				}
			});
		} else {
			showToast("填写信息不能为空");
		}
	}

	/**
	 * Docks the dialog at the bottom at full width with a 0.3 dim, rebinds its buttons, rebuilds
	 * oList for the requested type, installs a fresh adapter and selects the first entry.
	 */
	void ShowChooseDialog(String type) {

		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams wl = window.getAttributes();
		wl.dimAmount = 0.3f;
		wl.gravity = Gravity.BOTTOM;
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		btn_ok = (TextView) dialog.findViewById(R.id.single_choose_ok);
		btn_cancel = (TextView) dialog.findViewById(R.id.single_choose_cancel);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		// 滚轮
		chooseOther = (WheelView) dialog.findViewById(R.id.single_choose_wheelview);

		// Clearing first means the list holds only this picker's entries. For type "2", models are
		// gathered from every entry whose brand equals the current brand text; a blank or
		// unmatched brand gives an empty list, so OK writes "".
		oList.clear();// 进入方法清除数据，后添加
		if (type.equals("1")) {
			for (int i = 0; i < datas.size(); i++) {
				oList.add(datas.get(i).getBrand());
			}
		} else {
			for (int i = 0; i < datas.size(); i++) {
				if (datas.get(i).getBrand().equals(write_phone_pinpai.getText2())) {
					for (int n = 0; n < datas.get(i).getType().length; n++) {
						oList.add(datas.get(i).getType()[n]);
					}
				}
			}
		}

		choosOtherAdpter = new ArrayWheelAdapter<>(this, oList);
		chooseOther.setViewAdapter(choosOtherAdpter);
		chooseOther.setCurrentItem(0);
		dialog.show();
	}


	/**
	 * Posts with no parameters. On status 10000, the "data" field is parsed by Gson into
	 * Pinganmodel entries, which replace datas, and each entry's brand is appended to oList. Other
	 * statuses show a toast, and an empty response is ignored.
	 */
	public void getModelList() {
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				if (!ValidateUtil.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int state = jsonObject.getInt("status");
						if (state == 10000) {
							String data = jsonObject.getString("data");
							datas = (ArrayList<Pinganmodel>) new Gson().fromJson(data, new TypeToken<List<Pinganmodel>>() {
							}.getType());

							// Appends without clearing; this relies on oList being empty when
							// onCreate triggers the load.
							for (int i = 0; i < datas.size(); i++) {
									oList.add(datas.get(i).getBrand());
							}

						} else {
							showToast("没有型号列表");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				return HttpEntity.doPostLocal("index.php?r=invite/gettype", paras);
			}
		});
	}
}
