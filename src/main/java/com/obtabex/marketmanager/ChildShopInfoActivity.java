/*
 * Shows one child shop's details and lets the user edit and resubmit them, unbind the shop or open
 * its map. onCreate picks a mode from the "from" extra. In the "查看自己的子店信息" mode, getMyShopInfo
 * fetches the shop on every onResume. In any other mode, the ChildShopBean passed in the intent is
 * shown at once. The tv_modify label toggles between read-only (info2) and editing (info1).
 * Pressing it while editing calls AlterInfo, which posts the form and returns to read-only on code
 * 200. A new image comes from the popup's camera or gallery buttons, and onActivityResult
 * compresses it into imagePath and sets imgPicked.
 */
package com.obtabex.marketmanager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ChildShopBean;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.BMapUtil;
import com.obtabex.marketmanager.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class ChildShopInfoActivity extends Parent implements View.OnClickListener{

	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.iv_searchMap)
	ImageView iv_searchMap;
	@ViewInject(R.id.iv_shopImg)
	ImageView iv_shopImg;
	@ViewInject(R.id.et_tv_shopName)
	EditText et_tv_shopName;
	@ViewInject(R.id.edt_shop_phone)
	EditText edt_shop_phone;
	@ViewInject(R.id.edt_shopAddr)
	TextView edt_shopAddr;
	@ViewInject(R.id.edt_work_time)
	EditText edt_work_time;
	@ViewInject(R.id.btn_unband)
	Button btn_unband;
	@ViewInject(R.id.tv_modify)
	TextView tv_modify;
	@ViewInject(R.id.tv_alter_img)
	TextView tv_alter_img;

	@ViewInject(R.id.line0)
	View line0;
	@ViewInject(R.id.line2)
	View line2;
	@ViewInject(R.id.line3)
	View line3;

	/**
	 * The caller's mode string from the intent; onCreate, onResume and onClick compare it against
	 * fixed labels to choose their behaviour.
	 */
	private String from;
	private SweetAlertDialog sweet;
	/**
	 * The shop currently shown; it stays null until the intent extra or the server reply fills it,
	 * so the map button does nothing before then.
	 */
	private ChildShopBean shopBean;

	private BMapUtil bmap;
	private PopupWindow mPopupWindow;
	/**
	 * A single fixed file that receives both the camera shot and the compressed result, so each
	 * new pick overwrites the previous one.
	 */
	private String imagePath = (MyConfig.path + "childshop_img.jpg");
	/**
	 * Set only after onActivityResult writes a new image; AlterInfo uploads the file only when
	 * this is true, so a file left at imagePath from earlier is not sent.
	 */
	private boolean imgPicked;

	/**
	 * 修改或完成资料
	 */
	public void modifyInfo() {
		// The button's own label doubles as the state flag: "修改" means read-only, so the click
		// enters editing; any other label (info1 sets "完成") submits.
		String content = tv_modify.getText().toString();
		if ("修改".equals(content)) {
			info1();
		}else {
			AlterInfo();
		}
	}
	/**进入修改文字描述
	 */
	public void info1(){
		// info1 and info2 mirror each other field by field, so a field added to one needs the
		// opposite change in the other.
		line0.setVisibility(View.VISIBLE);
		line2.setVisibility(View.VISIBLE);
		line3.setVisibility(View.VISIBLE);
		tv_alter_img.setVisibility(View.VISIBLE);

		tv_modify.setText("完成");
		tv_modify.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopinfo_finish_icon, 0, 0, 0);

		et_tv_shopName.setEnabled(true);
		et_tv_shopName.setTextColor(getResources().getColor(R.color.image_label_text));

		edt_shop_phone.setEnabled(true);
		edt_shop_phone.setTextColor(getResources().getColor(R.color.image_label_text));

		// The address is a TextView and only changes colour; it is never made editable here.
		edt_shopAddr.setTextColor(getResources().getColor(R.color.image_label_text));

		edt_work_time.setEnabled(true);
		edt_work_time.setTextColor(getResources().getColor(R.color.image_label_text));
	}

	/**
	 * Locks the fields, hides the edit extras and restores the "修改" label that modifyInfo reads as
	 * read-only; runs from onCreate and after a successful save.
	 */
	public void info2(){
		line0.setVisibility(View.GONE);
		line2.setVisibility(View.GONE);
		line3.setVisibility(View.GONE);
		tv_alter_img.setVisibility(View.GONE);

		tv_modify.setText("修改");
		tv_modify.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopinfo_modify_icon, 0, 0, 0);

		et_tv_shopName.setEnabled(false);
		et_tv_shopName.setTextColor(getResources().getColor(R.color.tag_label_text));

		edt_shop_phone.setEnabled(false);
		edt_shop_phone.setTextColor(getResources().getColor(R.color.tag_label_text));

		edt_shopAddr.setTextColor(getResources().getColor(R.color.tag_label_text));

		edt_work_time.setEnabled(false);
		edt_work_time.setTextColor(getResources().getColor(R.color.tag_label_text));
	}
	void addShopImg(){
		// Needs initPopupWindow to have run in onCreate, otherwise mPopupWindow is null.
		mPopupWindow.showAtLocation(iv_shopImg, Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_shop_info);

		setTitle("店铺详情");
		setLabel("店铺详情");
		ViewUtils.inject(this);
		tv_modify.setOnClickListener(this);
		btn_unband.setOnClickListener(this);
		from = getIntent().getStringExtra("from");
		// One progress dialog is shared by every request in this activity.
		sweet = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
		info2();
		iv_searchMap.setOnClickListener(this);
		tv_alter_img.setOnClickListener(this);
		bmap = new BMapUtil(this);
		bmap.getPicture(100,100);
		initPopupWindow();
		// Own-shop mode loads data in onResume, hides editing from a child-shop user and turns the
		// unbind button into a relocate button; other callers must supply a ChildShopBean extra.
		if ("查看自己的子店信息".equals(from)) {
			if ("子店".equals(TyhcApplication.userbean.getUser_type())) {
				tv_modify.setVisibility(View.GONE);
			}
			btn_unband.setText("重新定位");
		}else{
			shopBean = (ChildShopBean) getIntent().getSerializableExtra("shopBean");
			setShopInfo(shopBean);
		}
	}


	@Override
	public void onResume(){
		super.onResume();
		// Refetches on every resume, which includes coming back from the relocate screen that
		// btn_unband starts.
		if ("查看自己的子店信息".equals(from)) {
			getMyShopInfo();
		}
	}

	private void setShopInfo(ChildShopBean bean){
		if (!StringUtil.isNullOrEmpty(bean.getMimg())) {
			// MyConfig.ImgUrl is prefixed only when the stored path lacks it, so a relative path
			// becomes ImgUrl plus path while a full URL is used as is; the default drawable covers
			// both loading and error.
			TyhcApplication.getImageLoader().get((shopBean.getMimg().startsWith(MyConfig.ImgUrl) ? "" : MyConfig.ImgUrl)+shopBean.getMimg(), ImageLoader.getImageListener(iv_shopImg,
					R.drawable.shopimg_default, R.drawable.shopimg_default));
		}
		// Concatenating with "" makes a null field display as the text "null".
		et_tv_shopName.setText(bean.getTitle()+"");
		edt_shop_phone.setText(bean.getPhone()+"");
		edt_shopAddr.setText(bean.getAddress()+"");
		edt_work_time.setText(bean.getBh()+"");

	}

	private void getMyShopInfo(){
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("mid", TyhcApplication.userbean.getUserId()+""));
				return HttpEntity.doPostLocal("index.php?r=slocation/shopmsg", paras);
			}
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				if (!StringUtil.isNullOrEmpty(result)) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						// Only code 200 replaces shopBean; other codes toast the server message,
						// and a parse error is only printed, leaving the old data on screen.
						if (jsonObject.getInt("code")==200) {
							shopBean = new Gson().fromJson(jsonObject.getString("data"), ChildShopBean.class);
							setShopInfo(shopBean);
						}else {
							showToast(jsonObject.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_alter_img:
			addShopImg();
			break;
		case R.id.iv_searchMap://查看地图
			if (shopBean != null) {
				Intent intent = new Intent(this,SearchMapActivity.class);
				// This changes shopBean itself, so any later prefix check in setShopInfo sees a
				// full URL and adds nothing.
				if (shopBean.getMimg() == null || !shopBean.getMimg().startsWith(MyConfig.ImgUrl)) {
					shopBean.setMimg(MyConfig.ImgUrl+shopBean.getMimg());
				}
				intent.putExtra("shopBean", shopBean);
				intent.putExtra("from", "查看地图");
				startActivity(intent);
			}
			break;
		case R.id.tv_modify:
			modifyInfo();
			break;
		case R.id.btn_unband:
			// Own-shop mode opens the relocate flow; otherwise the button unbinds the shop after
			// confirmation.
			if ("查看自己的子店信息".equals(from)) {
				Intent intent = new Intent(ChildShopInfoActivity.this,ApplyChildShopActivity.class);
				intent.putExtra("from", "重新定位");
				startActivity(intent);

			}else {
				pumpNoticeDialog();
			}
			break;
		}
	}

	private void pumpNoticeDialog() {
		final View promptDialogView = View.inflate(this, R.layout.dialog_unband_childshop, null);
		final Dialog dialog = new Dialog(this,R.style.transparentFrameWindowStyle);
		dialog.setContentView(promptDialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.dimAmount = 0.3f;
		wl.gravity = Gravity.CENTER;
		wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// The attributes are applied again after show, once the dialog window is attached.
		dialog.getWindow().setAttributes(wl);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		TextView cancle = (TextView)promptDialogView.findViewById(R.id.cancle_text);
		TextView confirm = (TextView)promptDialogView.findViewById(R.id.confirm_text);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm does not dismiss the dialog; it closes only when a code-200 reply
				// finishes the activity.
				Unbind("3");
			}
		});
	}

	/**
	 * Posts the shop id with the given state; a code-200 reply finishes the activity, and any
	 * other reply only hides the progress dialog.
	 */
	private void Unbind(final String state){
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// Relies on shopBean having been set from the intent extra in onCreate, since this
				// path is reached only outside own-shop mode.
				paras.add(new Pair("id",shopBean.getId()+""));
				paras.add(new Pair("state",state));
				return HttpEntity.doPostLocal("index.php?r=slocation/pass", paras);
			}
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				try {
					JSONObject data = new JSONObject(result);
					if (data.getInt("code")==200) {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 初始化底部popupWindow 弹出菜
	 */
	private void initPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupWindow = inflater.inflate(
				R.layout.popup_take_photo, null);// 此处窗口所属布局，也可以写在窗口代码中。
		TextView tv_title = (TextView) popupWindow.findViewById(R.id.tv_title);
		tv_title.setText("上传商家申请所需图片");
		mPopupWindow = new PopupWindow(popupWindow,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable, even an empty one, is set so that touches outside the popup can
		// dismiss it.
		mPopupWindow
				.setBackgroundDrawable(new BitmapDrawable(getResources(),
						(Bitmap)null));
		mPopupWindow.setOutsideTouchable(true);
		// 动画效果
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		// 初始化各个按钮的id
		Button btn_camera = (Button) popupWindow.findViewById(R.id.btn_pop_camera);// 相机
		btn_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The camera writes to imagePath, which onActivityResult reads back under request
				// code 1.
				bmap.openCamera(imagePath);
			}
		});
		Button btn_sd = (Button) popupWindow.findViewById(R.id.btn_pop_sd);// 本地
		btn_sd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bmap.enterSD();
			}
		});
		Button btn_cancel = (Button) popupWindow.findViewById(R.id.btn_pop_cancel);// 取消
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 and 2 share one branch. Code 1 is a camera shot saved at imagePath and needs
		// RESULT_OK; code 2 is a gallery pick whose Uri arrives in data. Any other code is
		// ignored.
		switch (requestCode) {
		case 1:
		case 2: {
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

				// The decode acts as a readability check; the saved image is built from the real
				// file path below instead.
				Bitmap prevBitmap = BMapUtil.decodeUriAsBitmap(imgUri,
						getContentResolver());
				if (prevBitmap != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					String realFilePath = BMapUtil.getRealFilePath(this,
							imgUri);
					// The image is compressed, shrunk, then written over imagePath. The preview is
					// reloaded from that file, so it shows what AlterInfo will upload.
					Bitmap photo = bmap.comp(realFilePath);
					photo = bmap.saveAsSmall(photo);
					bmap.writeToFile(imagePath, photo,
							85);
					imgPicked = true;
					iv_shopImg.setImageBitmap(BitmapFactory.decodeFile(imagePath));
				}
			}
			break;
		}
		}
	}




	/**上传店铺图片并提交修改后的店铺信息
	 */
	void AlterInfo(){
		// Disabled until a callback re-enables it, so the form cannot be submitted twice while a
		// request runs.
		tv_modify.setClickable(false);
		if (!sweet.isShowing()) {
			sweet.show();
		}
		try {
			RequestParams paras = new RequestParams();
			File bitFile = new File(imagePath);
			if (imgPicked && bitFile.exists()) {
				paras.addBodyParameter("mimg", new File(imagePath));
			}
			paras.addBodyParameter("id", shopBean.getId()+"");
			paras.addBodyParameter("title", et_tv_shopName.getText().toString()+"");
			paras.addBodyParameter("address", edt_shopAddr.getText().toString());
			paras.addBodyParameter("phone", edt_shop_phone.getText().toString()+"");
			paras.addBodyParameter("bh", edt_work_time.getText().toString());

			HttpUtils hand = new HttpUtils();
			// Both the socket and the connect timeout are two minutes (2 * 60000 ms).
			hand.configSoTimeout(2 * 60000);
			hand.configTimeout(2 * 60000);
			System.out.println(paras.toString());
			// Sends a multipart POST to MyConfig.ImgUrl plus the update route; the callbacks, not
			// this method, decide the outcome.
			hand.send(HttpRequest.HttpMethod.POST,MyConfig.ImgUrl + "index.php?r=slocation/update",
					paras, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					tv_modify.setClickable(true);
					if (sweet.isShowing()) {
						sweet.dismiss();
					}
					showToast("修改信息失败");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					System.out.println(responseInfo.toString());
					tv_modify.setClickable(true);
					if (sweet.isShowing()) {
						sweet.dismiss();
					}
					if (responseInfo != null && responseInfo.result != null) {
						try {
							JSONObject data = new JSONObject(responseInfo.result);
							// Only code 200 returns to read-only; any other code leaves the form
							// editable with no message.
							if (data.getInt("code") == 200) {
								info2();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// An empty reply is blamed on the server when the network is up, otherwise
						// on the connection.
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
		} finally {
			if (sweet.isShowing()) {
				sweet.dismiss();
			}
		}
	}


}
