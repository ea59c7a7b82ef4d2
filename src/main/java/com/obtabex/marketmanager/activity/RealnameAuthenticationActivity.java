/*
 * Collects a seller's real-name verification: four text fields plus four photos, then submits
 * them. Each photo is taken by camera or picked from storage, compressed, saved to a local file,
 * uploaded to the image server, and the server path it returns is kept. The field flag holds which
 * of the four image slots (0 to 3) is being filled; onClick sets it, and the permission callback,
 * the camera button, onActivityResult and upFile all read it. The order is: tap a slot, request
 * permissions (code 100), show the popup, capture or pick, handle onActivityResult, then upFile
 * fills paths[flag]. Submitting only goes ahead once all four paths and all four texts are
 * non-empty.
 */
package com.obtabex.marketmanager.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.BMapUtil;
import com.obtabex.marketmanager.utils.Dialog_Utils;
import com.obtabex.marketmanager.view.Custom_dialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class RealnameAuthenticationActivity extends Parent implements
		OnClickListener {
	
	@ViewInject(R.id.see_realname_pic)
	TextView see_realname_pic;

	@ViewInject(R.id.edit_name)
	EditText edit_name;

	@ViewInject(R.id.edit_shopName)
	EditText edit_shopName;

	@ViewInject(R.id.edit_id_card)
	EditText edit_id_card;

	@ViewInject(R.id.edit_address)
	EditText edit_address;

	@ViewInject(R.id.realname1)
	ImageView realImageView1;

	@ViewInject(R.id.realname2)
	ImageView realImageView2;

	@ViewInject(R.id.realname3)
	ImageView realImageView3;

	@ViewInject(R.id.realname4)
	ImageView realImageView4;

	@ViewInject(R.id.submit)
	Button submit;

	/**
	 * One fixed local file per slot, indexed by flag; the camera writes into imagePaths[flag], and
	 * the compressed copy overwrites that same file before it is uploaded.
	 */
	private static String[] imagePaths = {
			MyConfig.path + "realname_pic1.jpg",
			MyConfig.path + "realname_pic2.jpg",
			MyConfig.path + "realname_pic3.jpg",
			MyConfig.path + "realname_pic4.jpg" };

	/**
	 * Server-side paths returned by the uploads, using the same index as imagePaths; an entry
	 * stays null until its upload succeeds, and realname_authentic will not continue while any
	 * entry is empty.
	 */
	private String[] paths = new String[4];

	private BMapUtil bmap;
	String nameStr;
	String shopNameStr;
	String idCardStr;
	String addressStr;

	/**
	 * Currently selected image slot: 0 to 3 for realname1 to realname4.
	 */
	private int flag = 0;

	private Dialog loading;

	private SweetAlertDialog sweet;

	private PopupWindow mPopupWindow;

	private TyhcApplication mInstacne;

	/**
	 * Sets the same pair of static application flags that a successful submit sets, so leaving by
	 * back and finishing after submit look the same to code that reads them.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		TyhcApplication.view_fresh=false;
		TyhcApplication.data_fresh=true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realname_authentication);
		setTitle("实名认证");
		setLabel("实名认证");
		setTopRightBtnSatate(View.GONE, null);
		ViewUtils.inject(this);
		// Progress spinner shown while a picked image is processed and while the submit request
		// runs.
		loading = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		bmap = new BMapUtil(this);
		bmap.getPicture(100, 100);
		realImageView1.setOnClickListener(this);
		realImageView2.setOnClickListener(this);
		realImageView3.setOnClickListener(this);
		realImageView4.setOnClickListener(this);
		see_realname_pic.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		see_realname_pic.getPaint().setAntiAlias(true);
		see_realname_pic.setOnClickListener(this);
		submit.setOnClickListener(this);
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		mInstacne = (TyhcApplication) this.getApplication();
		// The popup must exist before any slot is tapped, because openCamera and onActivityResult
		// both use mPopupWindow.
		initPopupWindow();
		pumpSignDialog();
	}

	private void pumpSignDialog()
	{
		// The cancel button only closes this reminder; the confirm button opens WebClientActivity
		// on a fixed page and then closes it. Both listeners are attached through static setters
		// on Custom_dialog after the dialog is created.
		final Dialog dialog = Custom_dialog.pumpDialog(this,"温馨提示","申请实名认证前，您需跟示例品牌官方签订《授权零售店合同》","确定已签约","查看如何签约");
		Custom_dialog.setCancleListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		Custom_dialog.setOnCancleListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{

			}
		});

		Custom_dialog.setConfirmListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				Intent intent = new Intent(RealnameAuthenticationActivity.this,
						WebClientActivity.class);
				intent.putExtra("url", "http://www.brand-site.example/page1000019?article_id=95");
				intent.putExtra("webTag", "售后服务");
				RealnameAuthenticationActivity.this.startActivity(intent);

				dialog.dismiss();

			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Code 1 is handled as a camera result, whose image is already in imagePaths[flag]; code 2
		// is handled as a pick, whose URI comes in the returned intent. Any other request code is
		// ignored.
		if (requestCode == 1 || requestCode == 2)
		{
			if (mPopupWindow.isShowing())
			{
				mPopupWindow.dismiss();
			}
			if (!loading.isShowing()) 
			{
				loading.show();
			}
			Uri imgUri = null;
			// A camera result is accepted only with RESULT_OK, while a pick result only needs a
			// non-null intent.
			if (requestCode == 1 && resultCode == RESULT_OK)
			{

				imgUri = Uri.fromFile(new File(imagePaths[flag]));
			}
			if (requestCode == 2 && data != null) 
			{
				imgUri = data.getData();
			}

			// The URI is decoded once just to check that it yields a bitmap; with no URI or an
			// undecodable one, the spinner is closed and nothing is uploaded. Otherwise the image
			// is compressed, shrunk and written at quality 85 into the slot's own file. A picked
			// image is therefore copied into imagePaths[flag] as well, which is the file upFile
			// sends.
			if (imgUri != null && BMapUtil.decodeUriAsBitmap(imgUri, getContentResolver()) != null) 
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				String realFilePath = BMapUtil.getRealFilePath(this, imgUri);
				Bitmap photo = bmap.comp(realFilePath);
				photo = bmap.saveAsSmall(photo);
				bmap.writeToFile(imagePaths[flag], photo, 85);
				upFile(photo);

			}
			else if (loading.isShowing())
			{
				loading.dismiss();
			}
		}
	}

	@Override
	public void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}



	private void upFile(final Bitmap photo) 
	{
		// Local copy of the slot index, so the asynchronous callback fills the slot that was
		// active when the request was sent, even if another slot is tapped in the meantime.
		final int flag = this.flag;
		try 
		{
			RequestParams paras = new RequestParams();
			// The file on disk is what gets uploaded; the photo argument is not sent.
			paras.addBodyParameter("file", new File(imagePaths[flag]));
			HttpUtils hand = new HttpUtils();
			// Both the socket and the connection timeouts are 120 seconds.
			hand.configSoTimeout(1000 * 120);
			hand.configTimeout(1000*120);
			hand.send(HttpRequest.HttpMethod.POST, MyConfig.ImgUrl + "index.php?r=upfile/index", paras,
					new RequestCallBack<String>() 
					{
						@Override
						public void onFailure(HttpException httpexception,
								String s) 
						{
							showToast("图片上传失败");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseinfo) 
						{

							loading.dismiss();
							if (responseinfo != null
									&& responseinfo.result != null)
							{
								try 
								{
									JSONObject json = new JSONObject(
											responseinfo.result);
									// The response must be JSON with a "path" key. Its value
									// becomes paths[flag] and is loaded from ImgUrl plus path into
									// the matching ImageView, with shizi2x used as both
									// placeholder and error image. On a JSONException, paths[flag]
									// keeps its old value and no toast is shown.
									String path = json.getString("path");
									paths[flag] = path;
									if (flag == 0)
									{
										TyhcApplication.getImageLoader().get(MyConfig.ImgUrl + path,ImageLoader.getImageListener(realImageView1,R.drawable.shizi2x,R.drawable.shizi2x));
										
									}
									if (flag == 1)
									{
										TyhcApplication.getImageLoader().get(MyConfig.ImgUrl + path,ImageLoader.getImageListener(realImageView2,R.drawable.shizi2x,R.drawable.shizi2x));
									}
									if (flag == 2)
									{
										TyhcApplication.getImageLoader().get(MyConfig.ImgUrl + path,ImageLoader.getImageListener(realImageView3,R.drawable.shizi2x,R.drawable.shizi2x));
									}
									if (flag == 3)
									{
										TyhcApplication.getImageLoader().get(MyConfig.ImgUrl + path,ImageLoader.getImageListener(realImageView4,R.drawable.shizi2x,R.drawable.shizi2x));
									}
									
									showToast("上传成功");
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							} 
							else
							{
								// For an empty response, isNetConnected decides whether the
								// message blames the server or the network.
								if (TyhcApplication.getInstance()
										.isNetConnected())
								{
									showToast("服务器无响应，请稍候");
								}
								else
								{
									showToast("网络中断，请检查网络");
								}
							}
						}
					});
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		finally 
		{
			if (loading.isShowing()) 
			{
				loading.dismiss();
			}
		}
	}


	private void initPopupWindow() 
	{
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popup_take_photo, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("上传商家申请所需图片");
		// Full width and wrap-content height. A non-null background drawable together with
		// setOutsideTouchable lets a touch outside the popup close it.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		Button btn_camera = (Button) view.findViewById(R.id.btn_pop_camera);
		btn_camera.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View view) 
			{
				// The camera is pointed at imagePaths[flag], which onActivityResult reads back for
				// request code 1.
				bmap.openCamera(imagePaths[flag]);
			}
		});

		Button btn_sd = (Button) view.findViewById(R.id.btn_pop_sd);
		btn_sd.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View view) 
			{
				bmap.enterSD();
			}
		});

		Button btn_cancel = (Button) view.findViewById(R.id.btn_pop_cancel);
		btn_cancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				mPopupWindow.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) 
	{
		// Each slot view sets flag to its own index before permissions are requested; realname3
		// maps to 2 and realname4 to 3, whatever the order of the cases.
		switch (v.getId())
		{
		case R.id.see_realname_pic:
			Intent intent=new Intent(this,GuideViewActivity.class);
			intent.putExtra("tag","RealnameAuthenticationActivity");			
			startActivity(intent);
			break;
		case R.id.realname1:
			flag = 0;
			requestPermission();
			break;
		case R.id.realname2:
			flag = 1;
			requestPermission();
			break;
		case R.id.realname4:
			flag = 3;
			requestPermission();
			break;
		case R.id.realname3:
			flag = 2;
			requestPermission();
			break;

		case R.id.submit:
			realname_authentic();
			break;

		default:
			break;
		}
	}

	//成功的权限获取回调
	@PermissionSuccess(requestCode = 100)
	public void openCamera(){
		// 显示PopupWindow
		View parent = null;
		// Despite the method name, this only shows the source-choice popup at the bottom of the
		// screen, attached to the tapped slot's view. A flag outside 0 to 3 would leave parent
		// null.
		switch (flag) {
			case 0:
				parent = realImageView1;
				break;
			case 1:
				parent = realImageView2;
				break;
			case 2:
				parent = realImageView3;
				break;
			case 3:
				parent = realImageView4;
				break;
		}
		mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}


	//失败的权限获取回调
	@PermissionFail(requestCode = 100)
	public void failOpenCamera(){
		// Shown when any of the three requested permissions is denied.
		Toast.makeText(this, "存储权限获取失败，请进入设置-应用管理界面手动开启存储权限", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Forwarding the result is what lets PermissionGen dispatch to the methods annotated with
	 * request code 100.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		//系统调用此方法
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * Request code 100 ties this request to openCamera on success and failOpenCamera on failure.
	 */
	public void requestPermission(){
		PermissionGen.with(this)
				.addRequestCode(100)
				.permissions(
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.CAMERA,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.request();
	}


	public void realname_authentic() 
	{
		// The texts are copied into fields here, at tap time, because getResult reads those fields
		// later when the request is built. TextUtils.isEmpty also treats a null path as empty:
		// with three photos uploaded and paths[3] still null, the incomplete-information dialog is
		// shown instead. Whitespace-only text passes the check.
		idCardStr = edit_id_card.getText().toString();
		addressStr = edit_address.getText().toString();
		nameStr = edit_name.getText().toString();
		shopNameStr = edit_shopName.getText().toString();
		if (!TextUtils.isEmpty(nameStr) && !TextUtils.isEmpty(shopNameStr) && !TextUtils.isEmpty(idCardStr) && !TextUtils.isEmpty(addressStr) &&
				!TextUtils.isEmpty(paths[0]) && !TextUtils.isEmpty(paths[1]) && !TextUtils.isEmpty(paths[2]) && !TextUtils.isEmpty(paths[3]))
		{
			final Dialog dialog = Custom_dialog.pumpConfirmDialog(this,"友情提示","实名认证必须写明真实姓名，真实身份证号以及实体店营业执照、门头照片、身份证正反面照,确认无误后可点击提交","我知道了");
			// The request is sent only after this reminder is confirmed.
			Custom_dialog.setConfirmListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					submit();
				}
			});

		} 
		else
		{
			Dialog_Utils.pumpDialog(this,"信息输入不全","实名认证须如实填写店铺名称、负责人身份证号，并提交实体店营业执照照片、身份证正反面照片、门头照片","我知道了");
		}
	}

	
	private void submit()
	{
		if (!loading.isShowing()) 
		{
			loading.show();
		}
		// getResult builds the form and posts it, returning the response text; parse then handles
		// that string, closing the spinner first.
		new HandleAsync().excute(new HandleAsync.Listener() 
		{
			@Override
			public void parse(String result) 
			{
				if (loading.isShowing()) 
				{
					loading.dismiss();
				}
				try 
				{
					JSONObject json = new JSONObject(result);
					// A state of 1 means success: the refresh flags are set and the screen closes.
					// Any other state shows the server's message. Any exception, including a null
					// result or a missing key, is only printed.
					int state = json.getInt("state");
					if (state == 1) 
					{
						showToast("实名验证信息提交成功，我们将在两个工作日内为您处理");
						TyhcApplication.view_fresh=false;
						TyhcApplication.data_fresh=true;
						finish();
					} 
					else 
					{
						showToast(json.getString("messge"));
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}

			@Override
			public String getResult() 
			{
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// userbean must already hold the logged-in user. paths[0] to paths[3] fill
				// idcardimgo, idcardimgw, idcardimgt and licenseimg in that order, so the slot a
				// photo was placed in decides which server field it is sent as.
				paras.add(new Pair("id", TyhcApplication.userbean.getUserId()
						+ ""));
				paras.add(new Pair("name", nameStr));
				paras.add(new Pair("address", addressStr));
				paras.add(new Pair("type", "android"));
				paras.add(new Pair("idcard", idCardStr));
				paras.add(new Pair("idcardimgo", paths[0]));
				paras.add(new Pair("idcardimgw", paths[1]));
				paras.add(new Pair("idcardimgt", paths[2]));
				paras.add(new Pair("licenseimg", paths[3]));
				paras.add(new Pair("Shopname",shopNameStr));
				String result = HttpEntity.doPostLocal("index.php?r=validateseller/index", paras);
				return result;
			}
		});
	}
}
