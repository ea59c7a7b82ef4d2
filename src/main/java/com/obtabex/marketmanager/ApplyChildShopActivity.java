/*
 * Lets the user apply to become a child shop, or edit an existing one, by filling in a shop photo,
 * name, hours, phone, an authorizer ID and a located address, then posting them as one multipart
 * request. onCreate binds the views and builds the photo popup, the error map and the location
 * receiver. It then either loads the user's shop for editing, when the "from" extra is "重新定位", or
 * asks the server whether the user may apply and shows the form or the already-applied panel. A
 * photo comes from the popup through onActivityResult, which compresses it into imagePath and sets
 * imgPicked. Coordinates come from "com.action.location" broadcasts, which start only after the
 * permission request with code 100 succeeds. submitInfo needs both pieces before it sends
 * anything.
 */
package com.obtabex.marketmanager;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.activity.GuideViewActivity;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ChildShopBean;
import com.obtabex.marketmanager.nearshop.MyLocationListener;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.service.LocationService;
import com.obtabex.marketmanager.utils.BMapUtil;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.Custom_dialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)

/**
 * 申请成为子店
 *
 */
public class ApplyChildShopActivity extends Parent implements OnClickListener {
	@ViewInject(R.id.tv_look_exp_img)
	TextView tv_look_exp_img;

	@ViewInject(R.id.iv_shop_img)
	ImageView iv_ShopImg;

	@ViewInject(R.id.rl_shop_img)
	RelativeLayout rl_ShopImg;

	@ViewInject(R.id.tv_add_img)
	TextView tv_AddImg;

	@ViewInject(R.id.edt_shop_name)
	EditText edit_ShopName;

	@ViewInject(R.id.edt_work_time)
	EditText edit_WorkTime;

	@ViewInject(R.id.tv_add_location_info)
	TextView tv_AddLocInfo;

	@ViewInject(R.id.lin_location_info)
	LinearLayout lin_LocInfo;

	@ViewInject(R.id.edt_loc_address)
	EditText edt_LocAds;

	@ViewInject(R.id.edt_detail_address)
	EditText edit_DetailAds;

	@ViewInject(R.id.edt_shop_phone)
	EditText edt_ShopPhone;
	
	@ViewInject(R.id.edt_shopID)
	EditText edt_ShopID;

	@ViewInject(R.id.btn_commit)
	Button btn_Commit;
	
	@ViewInject(R.id.lin_applyChildShop)
	LinearLayout lin_applyChildShop;
	
	@ViewInject(R.id.lin_hasApplied)
	LinearLayout lin_hasApplied;
	@ViewInject(R.id.lin_shopId)
	LinearLayout lin_shopId;
	@ViewInject(R.id.line)
	View line;


	/**
	 * Built once in initPopupWindow; it offers camera, gallery and cancel buttons, and camera or
	 * gallery results return through onActivityResult.
	 */
	private PopupWindow mPopupWindow;

	/**
	 * Created in initView; it launches the camera or gallery and compresses and writes the chosen
	 * picture.
	 */
	private BMapUtil bmap;

	/**
	 * SD卡照片路径
	 */
	private String imagePath = MyConfig.path + "childshop_img.jpg";
	/**
	 * imagePath is fixed when the activity is built, so this flag, not the path, records whether a
	 * photo was actually written. onActivityResult sets it after saving, and submitInfo checks it.
	 */
	private boolean imgPicked;
	
	void lookExpImg() {
		Intent it = new Intent(this, GuideViewActivity.class);
		it.putExtra("tag", "ApplyChildShopActivity");
		startActivity(it);
	}

	/**
	 * Called only from openCamera, the success callback for permission request 200, so storage
	 * permission is granted before the popup opens.
	 */
	void addShopImg() {
		mPopupWindow.showAtLocation(iv_ShopImg, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Progress dialog created in onCreate before any network call; every callback dismisses it
	 * only if it is showing, so a second dismiss does nothing.
	 */
	private SweetAlertDialog sweet;

	/**
	 * Checks run in a fixed order: coordinates, then photo, then the authorizer ID for some user
	 * types, then the four text fields. Each failure shows a toast and sends nothing. The detail
	 * address is optional and is only appended to the located address.
	 */
	void submitInfo() {
		String shopName = edit_ShopName.getText().toString();
		String workTime = edit_WorkTime.getText().toString();
		String locAds = edt_LocAds.getText().toString();
		String shopId = edt_ShopID.getText().toString();
		String shopPhone = edt_ShopPhone.getText().toString();
		// A zero in either coordinate counts as not located, because LocationReceiver stores 0.0
		// when a broadcast carries no coordinate.
		if (longitude == 0 || latitude == 0) {
			Toast.makeText(ApplyChildShopActivity.this, "定位信息获取失败，请检查网络后重新获取",
					Toast.LENGTH_SHORT).show();
		} else {
			if (StringUtil.isEmpty(imagePath) || !imgPicked) {
				Toast.makeText(ApplyChildShopActivity.this, "您还没有提交门头照片",
						Toast.LENGTH_SHORT).show();
			} else{
				// Only "会员" and "子店" users must give an authorizer ID; other users may leave it
				// blank, and "zid" is then sent as an empty string.
				if ("会员".equals(TyhcApplication.userbean.getUser_type())||
						"子店".equals(TyhcApplication.userbean.getUser_type())){
					if (StringUtil.isEmpty(shopId)) {
						Toast.makeText(ApplyChildShopActivity.this, "普通会员申请成为子店需要提交需绑定的授权商ID", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if (StringUtil.isEmpty(shopName)
					||StringUtil.isEmpty(workTime)
					||StringUtil.isEmpty(locAds)
					||StringUtil.isEmpty(shopPhone)) {
					Toast.makeText(ApplyChildShopActivity.this, "申请信息填写不完善，请查证后提交",
							Toast.LENGTH_SHORT).show();			
				}else {
				try {
					RequestParams paras = new RequestParams();
					// A File body parameter makes the request a multipart upload, with the
					// compressed photo under the key "mimg".
					paras.addBodyParameter("mimg", new File(imagePath));//上传图片
					//会员id
					paras.addBodyParameter("mid",""+TyhcApplication.userbean.getUserId());
					//店铺信息
					paras.addBodyParameter("title",""+edit_ShopName.getText().toString());//店铺名称
					// The two parts are joined with no separator, for example "A Street" plus "No.
					// 5" is sent as "A StreetNo. 5".
					paras.addBodyParameter("address", edt_LocAds.getText().toString()
							+ edit_DetailAds.getText().toString());		
					paras.addBodyParameter("phone", ""+edt_ShopPhone.getText().toString());//店铺联系电话
					paras.addBodyParameter("zid", ""+edt_ShopID.getText().toString());//授权商id
					paras.addBodyParameter("bh", ""+edit_WorkTime.getText().toString());//工作时间
					paras.addBodyParameter("latitude", ""+latitude);//纬度
					paras.addBodyParameter("longitude", ""+longitude);

					// In edit mode the id of the shop that getMyShopInfo loaded is added, which
					// ties this request to that existing shop.
					if ("重新定位".equals(getIntent().getStringExtra("from"))){
						paras.addBodyParameter("id",""+shopBean.getId());//店铺id

					}
					if (!sweet.isShowing()) {
						sweet.show();
					}
					HttpUtils hand = new HttpUtils();
					// Both the socket and connection timeouts are 1000 * 120 = 120000 ms, which is
					// two minutes.
					hand.configSoTimeout(1000 * 120);
					hand.configTimeout(1000 * 120);

					System.out.println(paras.toString());
					hand.send(HttpRequest.HttpMethod.POST,
							MyConfig.ImgUrl + "index.php?r=slocation/index",
							paras, new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException error, String msg) {
									if (sweet.isShowing()) {
										sweet.dismiss();
									}
									showToast("信息提交失败");
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									System.out.println(responseInfo.toString());
									if (sweet.isShowing()) {
										sweet.dismiss();
									}
									// The server's message is always shown first. Code 209 then
									// closes the screen, while codes 200 and 201 swap the form for
									// the applied panel. Any other code leaves the form in place
									// for another try.
									if (responseInfo != null&& responseInfo.result != null) {
										try {
											JSONObject json = new JSONObject(responseInfo.result);
											int code = json.getInt("code");
											Toast.makeText(ApplyChildShopActivity.this,json.getString("message"), Toast.LENGTH_SHORT).show();

											if (code == 209){//修改成功
												Toast.makeText(ApplyChildShopActivity.this,"修改成功", Toast.LENGTH_SHORT).show();
												ApplyChildShopActivity.this.finish();
											}else if (code == 200 || code == 201){
												lin_applyChildShop.setVisibility(View.GONE);
												lin_hasApplied.setVisibility(View.VISIBLE);

											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}else {
										// With no result body, the network state decides between a
										// server-silence toast and an offline toast.
										if (TyhcApplication.getInstance().isNetConnected()) {
											showToast("服务器无响应，请稍候");
										}else {
											showToast("网络中断，请检查网络");
										}
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (sweet.isShowing()) {
						sweet.dismiss();
					}
				}

			}
			}

		}
	}
	/**
	 * 接口提示信息
	 */
	private Map<Integer, String> errorMap;
	/**
	 * Shows the text mapped to code and does nothing for codes that have no entry in errorMap.
	 */
	public void print_error(int code) {
		if (errorMap.containsKey(code)) {
			String reason = errorMap.get(code);
			Toast.makeText(this, reason, Toast.LENGTH_SHORT)
					.show();
		}
	}
	/**
	 * Views must be injected before initView uses them, and sweet must exist before getMyShopInfo
	 * or getData shows it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_child_shop);
		setTitle("添加门店地址");
		setLabel("添加门店地址");
		setTopRightBtnSatate(View.GONE, null);
		ViewUtils.inject(this);	sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);

		initView();

		// In edit mode a "门店" user never sees the ID row. The ID field is also made non-focusable,
		// so the value that setShopInfo loads cannot be typed over.
		if ("重新定位".equals(getIntent().getStringExtra("from"))) {
			if ("门店".equals(TyhcApplication.userbean.getUser_type())) {
				lin_shopId.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}
			edt_ShopID.setFocusable(false);
			edt_ShopID.setClickable(false);
			getMyShopInfo();

		}else {
			getData();
		}
	}
	/**
	 * Posts the user id to slocation/shopmsg through HandleAsync, which gets the body from
	 * getResult and hands it to parse. On code 200, "data" is read with Gson into shopBean and
	 * copied into the form. Other codes toast the server message, and parse errors are only
	 * printed.
	 */
	private void getMyShopInfo() {
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				if (!StringUtil.isNullOrEmpty(result)) {

					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 200){
							shopBean = new Gson().fromJson(jsonObject.getString("data"),ChildShopBean.class);
							setShopInfo(shopBean);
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
				paras.add(new Pair("mid",""+TyhcApplication.userbean.getUserId()));
				return HttpEntity.doPostLocal("index.php?r=slocation/shopmsg",paras);
			}
		});
	}
	private ChildShopBean shopBean;

	/**
	 * Fills the name, hours and phone fields. The authorizer ID is filled only for "子店" users,
	 * since other edit-mode users have the row hidden or do not need it.
	 */
	protected void setShopInfo(ChildShopBean bean) {
		edit_ShopName.setText(""+bean.getTitle());
		edit_WorkTime.setText(""+bean.getBh());
		edt_ShopPhone.setText(""+bean.getPhone());
		if ("子店".equals(TyhcApplication.userbean.getUser_type())) {
			edt_ShopID.setText(""+bean.getZid());
		}
	}

	/**
	 * Asks slocation/shopstate about this user. Code 200 shows the application form, code 203
	 * shows the already-applied panel, and any other code only toasts the message, so neither
	 * panel changes.
	 */
	private void getData() {
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				if (!StringUtil.isNullOrEmpty(result)) {

					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 200){//可以申请
							lin_hasApplied.setVisibility(View.GONE);
							lin_applyChildShop.setVisibility(View.VISIBLE);

						}else if(code == 203){
							lin_hasApplied.setVisibility(View.VISIBLE);
							lin_applyChildShop.setVisibility(View.GONE);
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
				paras.add(new Pair("mid",""+TyhcApplication.userbean.getUserId()));
				return HttpEntity.doPostLocal("index.php?r=slocation/shopstate",paras);
			}
		});
	}

	private void initView() {
		// The boolean extra "isShop" hides the authorizer ID row and its divider line, on top of
		// the edit-mode check in onCreate.
		if (getIntent().getBooleanExtra("isShop",false)){
			lin_shopId.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		tv_look_exp_img.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
		tv_look_exp_img.getPaint().setAntiAlias(true);//抗锯齿

		bmap = new BMapUtil(this);
		bmap.getPicture(100, 100);
		initPopupWindow();

		// Maps the submit codes 200 to 206 to their texts; print_error reads this map.
		errorMap = new HashMap<Integer, String>();
		errorMap.put(200, "提交成功，等待审核");
		errorMap.put(201, "提交成功");
		errorMap.put(202, "请提交参数");
		errorMap.put(203, "参数错误");
		errorMap.put(204, "您的身份不是授权商，请提交授权商ID");
		errorMap.put(205, "总店ID的身份不是授权商");
		errorMap.put(206, "提交失败，请重新提交");

		tv_look_exp_img.setOnClickListener(this);
		tv_AddImg.setOnClickListener(this);
		tv_AddLocInfo.setOnClickListener(this);
		btn_Commit.setOnClickListener(this);

		// The listener must exist before onStart registers it. onStart runs after onCreate, so
		// creating it here is early enough.
		listener = new MyLocationListener(this);
		receiver = new LocationReceiver();
		IntentFilter filter = new IntentFilter("com.action.location");
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity and keeps updating the coordinates even while it is stopped.
		registerReceiver(receiver, filter);
	}

	private void initPopupWindow() {
		// 获取弹窗布局的视图
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popup_take_photo, null);
		((TextView)view.findViewById(R.id.tv_title)).setText("上传商家申请所需图片");
		// 创建一个PopuWidow对象
		mPopupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Giving the popup a non-null background drawable is what lets outside touches dismiss it
		// on older Android versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		// 设置允许在外点击消失
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);

		final Button btn_camera = (Button) view
				.findViewById(R.id.btn_pop_camera);
		btn_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 打开拍照，并保存图片
				bmap.openCamera(imagePath);
			}
		});
		final Button btn_sd = (Button) view.findViewById(R.id.btn_pop_sd);
		btn_sd.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// 从SD卡获取图片
				bmap.enterSD();
			}
		});
		final Button btn_cancel = (Button) view
				.findViewById(R.id.btn_pop_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// 关闭窗口
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * Request 1 is the camera, which writes straight to imagePath and is accepted only with
	 * RESULT_OK. Request 2 is the gallery, which returns a content Uri in data. The first decoded
	 * bitmap only proves the Uri is readable. The picture is then re-read from its real path,
	 * shrunk, saved to imagePath at quality 85 and shown from that saved file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 1: 拍照，2: 从SD卡选择
		if (requestCode == 1
				|| requestCode == 2) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			Uri imgUri = null;
			if (requestCode == 1 && resultCode == RESULT_OK) {

				imgUri = Uri.fromFile(new File(imagePath));
			}
			if (requestCode == 2 && data != null) {

				imgUri = data.getData();
			}

			if (imgUri != null) {
				Bitmap tempBitmap = null;
				tempBitmap = BMapUtil.decodeUriAsBitmap(imgUri,
						getContentResolver());

				if (tempBitmap != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					String path = BMapUtil.getRealFilePath(ApplyChildShopActivity.this,
							imgUri);
					tempBitmap = bmap.comp(path);
					tempBitmap = bmap.saveAsSmall(tempBitmap);
					// 写入图片文件
					bmap.writeToFile(imagePath, tempBitmap, 85);
					imgPicked = true;
					iv_ShopImg.setImageBitmap(BitmapFactory
							.decodeFile(imagePath));// 上传之前在imageView里显示下拍的照片
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each click is routed by view id. The add-image label asks for storage permission with
		// code 200, and the result arrives through onRequestPermissionsResult.
		switch (v.getId()) {
		// 查看样图
		case R.id.tv_look_exp_img:
			lookExpImg();
			break;
		case R.id.tv_add_img:
			PermissionGen.needPermission(this,200,
					Manifest.permission.READ_EXTERNAL_STORAGE);
			break;
		case R.id.btn_commit:
			submitInfo();
			break;
		case R.id.tv_add_location_info:
			// When the location service is off, a dialog offers to open the system location
			// settings instead of starting location.
			if (TyhcApplication.isOPenLocService(ApplyChildShopActivity.this)) {
				pumpCallDialog();
			} else {
				final Dialog pumpDialog = Custom_dialog.pumpDialog(
						ApplyChildShopActivity.this, "温馨提示",
						"手机定位服务未开启，不能定位", "取消", "开启位置服务");
				Custom_dialog.setConfirmListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pumpDialog.dismiss();
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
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
			break;

		default:
			break;
		}
	}

	/**
	 * Confirming asks for fine location permission with code 100; startLocation starts the service
	 * only after that permission is granted.
	 */
	protected void pumpCallDialog() {
		final Dialog dialog = Custom_dialog.pumpDialog(ApplyChildShopActivity.this,
				"门店定位", "请手持手机，站在门店正中央位置进行精准定位", "取消", "开始定位");
		Custom_dialog.setCancleListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		Custom_dialog.setConfirmListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PermissionGen.needPermission(ApplyChildShopActivity.this,100,
						Manifest.permission.ACCESS_FINE_LOCATION);
				dialog.dismiss();
			}
		});
	}
	/**
	 * Pairs with onStart, which registers the listener again each time the activity becomes
	 * visible.
	 */
	@Override
	protected void onStop() {
		locationService.unregisterListener(listener); // 注销掉监听
		locationService.stop(); // 停止定位服务
		super.onStop();
	}

	private MyLocationListener listener;
	private LocationService locationService;

	@Override
	protected void onStart() {
		super.onStart();
		// 获取locationservice实例
		locationService = ((TyhcApplication) getApplication()).locationService;
		// 注册监听
		locationService.registerListener(listener);
		// Reads "from" as an int, defaulting to 0. Value 0 selects the default client option, 1
		// selects getOption(), and any other value keeps whatever option was set before.
		int type = getIntent().getIntExtra("from", 0);
		if (type == 0) {
			locationService
					.setLocationOption(locationService
							.getDefaultLocationClientOption());
		} else if (type == 1) {
			locationService.setLocationOption(locationService
					.getOption());
		}
	}

	/**
	 * Written only by LocationReceiver and read by submitInfo; 0 means no usable fix yet.
	 */
	private double latitude, longitude;
	private String addr;

	/**
	 * The coordinates are overwritten before the error code is checked. For codes 62, 63 and 167,
	 * submitInfo then judges only by whether those values are zero. Any other code stops the
	 * service. If both coordinates are non-zero, the location panel appears with the address;
	 * otherwise a failure toast is shown.
	 */
	class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			if ("com.action.location".equals(mAction)) {
				latitude = intent.getDoubleExtra("latitude", 0.0);
				longitude = intent.getDoubleExtra("longitude", 0.0);
				int error = intent.getIntExtra("error_code", 0);
				switch (error) {
				case 62:
					Toast.makeText(
							ApplyChildShopActivity.this,
							"无法获取有效定位依据导致定位失败，请查看您手机的定位服务总开关是否开启",
							Toast.LENGTH_LONG).show();

					break;
				case 63:
					Toast.makeText(ApplyChildShopActivity.this,
							"网络不通导致定位失败，请检查网络是否通畅", Toast.LENGTH_LONG).show();

					break;
				case 167:
					Toast.makeText(ApplyChildShopActivity.this, "服务端网络定位失败",
							Toast.LENGTH_LONG).show();

					break;
				default:
					locationService.stop();
					if (latitude != 0 && longitude != 0) {
						tv_AddLocInfo.setVisibility(View.GONE);
						lin_LocInfo.setVisibility(View.VISIBLE);

						addr = intent.getStringExtra("addr");
						edt_LocAds.setText(addr);
						
						// 离线定位成功但没有地址时提示手动输入
						if (TextUtils.isEmpty(addr) && error == 66) {
							final Dialog dialog = Custom_dialog
									.pumpConfirmDialog(
											ApplyChildShopActivity.this, "温馨提示",
											"离线定位成功，当前定位地址需手动输入", "知道了");
							Custom_dialog
									.setConfirmListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();

										}
									});
						}
					} else {
						Toast.makeText(ApplyChildShopActivity.this,
								"定位信息获取失败,请检查网络状态", Toast.LENGTH_SHORT).show();
						return;
					}
					break;
				}
			}
		}

	}

	private LocationReceiver receiver;

	/**
	 * Matches the registerReceiver call in initView; the null check covers a receiver that was
	 * never created.
	 */
	@Override
	protected void onDestroy() {
		// 动态广播 销毁
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}

	}

	/**
	 * PermissionGen calls these annotated methods by request code: 200 opens the photo popup and
	 * 100 starts location.
	 */
	@PermissionSuccess(requestCode = 200)
	public void openCamera(){addShopImg();}

	@PermissionFail(requestCode = 200)
	public void failOpenCamera(){
		Toast.makeText(this,"存储或相机权限获取失败，请进入设置-应用管理界面手动开启权限",Toast.LENGTH_SHORT).show();
	}
	@PermissionSuccess(requestCode = 100)
	public void startLocation(){locationService.start();}

	@PermissionFail(requestCode = 100)
	public void failApply(){
		Toast.makeText(this,"定位权限获取失败，请进入设置-应用管理界面手动开启定位权限",Toast.LENGTH_SHORT).show();
	}

	/**
	 * Forwards every permission result to PermissionGen, which then runs the matching success or
	 * fail method above.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		PermissionGen.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
	}
}
