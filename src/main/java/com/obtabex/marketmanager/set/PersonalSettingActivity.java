/*
 * The personal-settings screen. It fills in the user's nickname, real name, shop name, activation
 * state and avatar from the global TyhcApplication.userbean. Row taps open edit screens; their
 * results return on request code 100 and are told apart by result code. The avatar row first asks
 * for storage and camera permission, then shows a photo popup. The chosen image is compressed into
 * imagePath and uploaded with the user id. On success the new avatar path is written back to
 * userbean and to JMessage.
 */
package com.obtabex.marketmanager.set;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.solrolix.widget.RoundedImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.UserBean;
import com.obtabex.marketmanager.jpush.JMessageController;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.utils.BMapUtil;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalSettingActivity extends Parent implements View.OnClickListener {

	@ViewInject(R.id.lin_update_avatar)
	LinearLayout lin_update_avatar;
	@ViewInject(R.id.lin_personal_username)
	LinearLayout lin_personal_username;
	@ViewInject(R.id.lin_personal_nick)
	LinearLayout lin_nick;
	@ViewInject(R.id.lin_personal_pass)
	LinearLayout lin_pass;
	@ViewInject(R.id.lin_personal_shopname)
	LinearLayout lin_personal_shopname;
	@ViewInject(R.id.lin_activate_state)
	LinearLayout lin_activate_state;

	@ViewInject(R.id.raiv_update_avatar)
	RoundedImageView raiv_avatar;

	@ViewInject(R.id.tv_personal_nick)
	TextView tv_nick;
	@ViewInject(R.id.tv_personal_username)
	TextView tv_personal_username;
	@ViewInject(R.id.tv_personal_shopname)
	TextView tv_personal_shopname;
	@ViewInject(R.id.tv_activate_state)
	TextView tv_activate_state;
	@ViewInject(R.id.view1)
	View view1;

	private BMapUtil bmap;
	/**
	 * Used both as the camera capture target and as the compressed file that updateAvatar uploads,
	 * so each new photo overwrites it.
	 */
	private static String imagePath = MyConfig.path + "avatar.jpg";
	private String Tag = "个人设置";
	private Dialog loading; // 上传显示进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_personal_setting);

		AppManager.getAppManager().addActivity(this);
		setLabel(Tag);
		setTopRightBtnSatate(View.GONE, null);
		setTag(Tag);
		// Must run before initData, which uses the @ViewInject fields this fills in.
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		// Created once and reused by every avatar upload; the check in updateAvatar avoids showing
		// it twice.
		loading = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		bmap = new BMapUtil(this);
		bmap.getPicture(100, 100);
		lin_update_avatar.setOnClickListener(this);
		lin_nick.setOnClickListener(this);
		lin_pass.setOnClickListener(this);
		lin_personal_username.setOnClickListener(this);
		// Without a logged-in userbean the rows keep their layout defaults. A stored value of "0"
		// is treated as "not set".
		if (TyhcApplication.userbean != null) {
			UserBean u = TyhcApplication.userbean;
			// 昵称
			tv_nick.setText(
					"0".equals(u.getUserNickName()) ? "未设置" : u.getUserNickName());
			// 姓名
			tv_personal_username.setText(
					"0".equals(u.getUserRealName()) ? "未设置" : u.getUserRealName());
			// 如果是商家或者门店显示，姓名为店铺名
			String user_type = u.getUser_type();
			// The shop-name row appears only for the two store and merchant user types; for
			// everyone else it is hidden.
			if ("门店".equals(user_type) || "商家".equals(user_type)) {
				tv_personal_shopname.setText(u.getUsername());
			} else {
				lin_personal_shopname.setVisibility(View.GONE);
			}
			// 判断用户的激活状态
			if ("是".equals(u.getIs_invite())) {// 已激活
				tv_activate_state.setText("已激活");
				tv_activate_state.setTextColor(getResources().getColor(R.color.black));
			} else {// 未激活状态
				tv_activate_state.setText("未激活");
				tv_activate_state.setTextColor(getResources().getColor(R.color.gray_text));
			}
			// 头像
			if (!StringUtil.isNullOrEmpty(u.getUserAvatar())) {
				// The default avatar drawable serves as both the loading image and the error
				// image.
				TyhcApplication.getImageLoader().get(
						MyConfig.ImgUrl + u.getUserAvatar(),
						ImageLoader.getImageListener(raiv_avatar, R.drawable.avatar_default, R.drawable.avatar_default));
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		// flag marks the rows that start an edit screen. The avatar row instead requests
		// permissions, and the outcome arrives in the annotated methods for request code 100.
		boolean flag = false;
		switch (v.getId()) {
		case R.id.lin_update_avatar:
			PermissionGen.with(this)
					.addRequestCode(100)
					.permissions(
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA)
					.request();
			break;
		case R.id.lin_personal_username:
			flag = true;
			it.setClass(getApplicationContext(), UpdateRealnameActivity.class);
			break;
		case R.id.lin_personal_nick:
			flag = true;
			it.setClass(getApplicationContext(), UpdateNickNameActivity.class);
			break;
		case R.id.lin_personal_pass:
			flag = true;
			it.setClass(getApplicationContext(), UpdatePassActivity.class);
			break;
		default:
			break;
		}
		// All edit screens share request code 100. onActivityResult tells them apart by result
		// code: 101 for nickname and 105 for real name.
		if (flag)
			startActivityForResult(it, 100);
	}

	/**
	 * Called by PermissionGen when both permissions are granted. It opens the photo-source popup
	 * anchored to the bottom of the screen.
	 */
	@PermissionSuccess(requestCode = 100)
	public void openCamera() {
		CommenUtil.initPopupWindow(PersonalSettingActivity.this, bmap).showAtLocation(raiv_avatar,
				Gravity.BOTTOM, 0, 0);// 显示popwindow
	}

	@PermissionFail(requestCode = 100)
	public void failOpenCamera() {
		Toast.makeText(PersonalSettingActivity.this,
				"读写手机内存和相机权限获取失败，请进入设置-应用管理界面手动开启权限",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwarding the result is required for PermissionGen to call the annotated success or
		// failure method.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is handled as a camera capture into imagePath and 2 as an album pick. The
		// camera case needs RESULT_OK; the album case only checks that data is present.
		if (requestCode == 1// 拍照
				|| requestCode == 2) {// 本地相册
			Uri imgUri = null;
			if (requestCode == 1 && resultCode == RESULT_OK) {
				imgUri = Uri.fromFile(new File(imagePath));
			}
			if (requestCode == 2 && data != null) {
				imgUri = data.getData();
			}

			// 获取Uri，来更新ImageView
			if (imgUri == null) {
				return;
			}

			// 得到bitmap、并且在得到bitmap的时候，生成压缩图片
			Bitmap bm = null;
			// This bitmap only confirms the image can be decoded. The upload uses a separate
			// compressed copy read from the image's real file path.
			bm = BMapUtil.decodeUriAsBitmap(imgUri, getContentResolver());
			if (bm != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// 得到图片存储的路径
				String path = BMapUtil.getRealFilePath(this, imgUri);
				Bitmap photo = this.bmap.comp(path);
				photo = this.bmap.saveAsSmall(photo);
				// 保存图片
				bmap.writeToFile(imagePath, photo, 85);
				updateAvatar();
			}
		}

		if (requestCode == 100) {
			switch (resultCode) {
			case 101:
				if (data != null) {
					String nick = data.getStringExtra("nickname");

					// The global userbean is updated as well as the label, so other screens
					// reading it see the new nickname.
					TyhcApplication.userbean.setUserNickName(nick);
					tv_nick.setText(nick);
				}
				break;
			case 105:
				if (data != null) {
					String realname = data.getStringExtra("realname");

					TyhcApplication.userbean.setUserRealName(realname);
					tv_personal_username.setText(realname);
				}
				break;
			default:
				break;
			}
		}
	}

	private void updateAvatar() {
		if (!loading.isShowing()) {
			loading.show();
		}
		// Closes the photo popup before the upload starts.
		CommenUtil.initPopupWindow(this, bmap).dismiss();
		try {
			RequestParams paras = new RequestParams();
			// A multipart body holding the image file and the user id as text.
			paras.addBodyParameter("file", new File(imagePath));
			paras.addBodyParameter("userId", TyhcApplication.userbean.getUserId() + "");
			System.out.println("paras = --------------" + paras);
			HttpUtils hand = new HttpUtils();
			// Both timeouts are 120 000 ms, i.e. 2 minutes, to allow for a slow image upload.
			hand.configSoTimeout(120 * 1000);
			hand.configTimeout(120 * 1000);
			hand.send(HttpRequest.HttpMethod.POST, MyConfig.ImgUrl + "index.php?r=upload", paras, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException httpexception, String s) {
					loading.dismiss();
					System.out.println("上传图片失败");
					showToast(s);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseinfo) {
					loading.dismiss();
					if (responseinfo != null && responseinfo.result != null) {
						try {
							JSONObject json = new JSONObject(responseinfo.result);
							// Only state 1 counts as success; any other state dismisses the dialog
							// with no message. On success, the returned relative path is stored,
							// the avatar is reloaded from ImgUrl + path, and the chat user's
							// avatar is updated with the same full URL.
							if (json.getInt("state") == 1) {
								String path = json.getString("path");
								Log.i("path", path);
								TyhcApplication.userbean.setUserAvatar(path);
								TyhcApplication.getImageLoader().get(
										MyConfig.ImgUrl
												+ TyhcApplication.userbean.getUserAvatar(),
										ImageLoader.getImageListener(raiv_avatar, R.drawable.avatar_default,
												R.drawable.avatar_default));
										// 头像更新后需要更新当前jmessage的用户头像
										JMessageController.updateAvator(MyConfig.ImgUrl + path);
								showToast("上传成功");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						// A null response is reported differently depending on whether the device
						// still has a network connection.
						if (TyhcApplication.getInstance().isNetConnected())//如果有网络
							showToast("服务器无响应，请稍候");
						else
							showToast("网络中断，请检查网络");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Sets the global refresh flags before the screen closes.
		TyhcApplication.view_fresh = true;
		TyhcApplication.data_fresh = false;
		super.onBackPressed();
	}

}
