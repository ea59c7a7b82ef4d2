/*
 * Static helpers shared across pages. The load dialog and the photo popup are kept in static
 * fields, so there is at most one load dialog app-wide and one cached popup, tied to the last
 * activity that asked for it. The rest are independent: image URLs and download, a local copy used
 * as the upload, date text, text size spans, MD5 and launching another app.
 */
package com.obtabex.marketmanager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.net.MyConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 公共工具：加载框、拍照弹窗、图片地址、上传、日期、MD5 等 */
public class CommenUtil {

	/**
	 * loadDialog is replaced by every showLoadDialog and cleared by disMissLoadDialog.
	 */
	private static SweetAlertDialog loadDialog;
	private static PopupWindow photoPopupWindow;
	private static Activity photoPopupOwner;

	/** 服务器给的图片相对路径加上图片服务器地址 */
	public static String getImgUrl(String path) {
		return MyConfig.ImgUrl + path;
	}

	/** 显示加载中的转圈框；同一时间只有一个 */
	public static void showLoadDialog(Activity activity) {
		// Closing the old dialog first means one from an earlier page never stays on screen behind
		// the new one.
		disMissLoadDialog();
		loadDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
		loadDialog.setTitleText("加载中...");
		loadDialog.setCancelable(true);
		loadDialog.show();
	}

	public static void disMissLoadDialog() {
		if (loadDialog != null) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			// Clearing the field makes a second dismiss a no-op.
			loadDialog = null;
		}
	}

	/**
	 * 拍照/相册/取消 弹窗。同一个页面多次调用得到同一个弹窗，所以页面可以再调用一次来关掉它。
	 * 拍照的照片存到 MyConfig.path + "avatar.jpg"（调用的页面都从这个路径读），结果回到页面的
	 * onActivityResult：1 拍照，2 相册。
	 */
	public static PopupWindow initPopupWindow(Activity activity, final BMapUtil bmap) {
		// Reuse is by activity identity; a different activity builds a new popup and replaces the
		// cached one.
		if (photoPopupWindow != null && photoPopupOwner == activity) {
			return photoPopupWindow;
		}
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_take_photo, null);
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// A transparent background, together with outside-touchable and focusable, lets a tap
		// outside or the back key dismiss the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		Button btn_camera = (Button) view.findViewById(R.id.btn_pop_camera);
		btn_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button closes the popup before starting anything, so it isn't left showing
				// over the camera or gallery.
				popupWindow.dismiss();
				bmap.openCamera(MyConfig.path + "avatar.jpg");
			}
		});
		Button btn_sd = (Button) view.findViewById(R.id.btn_pop_sd);
		btn_sd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				bmap.enterSD();
			}
		});
		Button btn_cancel = (Button) view.findViewById(R.id.btn_pop_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		photoPopupWindow = popupWindow;
		photoPopupOwner = activity;
		return popupWindow;
	}

	/** 在 parent 所在窗口按 gravity 显示弹窗 */
	public static void showPop(Activity activity, View parent, PopupWindow popupWindow, int gravity) {
		// Skips a missing or already showing popup, and a finishing activity whose window can no
		// longer host it.
		if (popupWindow != null && !popupWindow.isShowing() && !activity.isFinishing()) {
			popupWindow.showAtLocation(parent, gravity, 0, 0);
		}
	}

	/** 屏幕高度（像素） */
	public static int getSreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/** 今天的日期，如 20170518；图片按日期分目录存放 */
	public static String getCurrentDate() {
		// Uses the device's default time zone and locale.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/**
	 * 上传图片到图片存储：存储桶 bucket 下的 folder/dateBucket/fileName。成功返回 1，失败返回 0。
	 * 图片存储的服务商不在代码里，这里把文件放进本机的存储目录（MyConfig.path + "bucket/"）。
	 */
	public static int UpImgFile(Activity activity, String bucket, String folder, String dateBucket,
			String fileName, String localPath) {
		// Returns 0 for a missing path, a directory, a target folder that can't be created or any
		// copy error; 1 only after the full copy.
		if (localPath == null || !new File(localPath).isFile()) {
			return 0;
		}
		File dir = new File(MyConfig.path + "bucket/" + bucket + "/" + folder + "/" + dateBucket);
		if (!dir.exists() && !dir.mkdirs()) {
			return 0;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(localPath);
			// A file with the same name is overwritten.
			out = new FileOutputStream(new File(dir, fileName));
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** str 中 [start, end) 这段文字用 textSize（dp）字号，其余不变 */
	public static SpannableString dp2pxOfSpatr(int textSize, Context context, String str, int start, int end) {
		SpannableString ss = new SpannableString(str);
		// true marks textSize as dp. Example: "共12件" with start 1 and end 3 enlarges only "12".
		// EXCLUSIVE_EXCLUSIVE keeps text inserted at either end outside the span.
		ss.setSpan(new AbsoluteSizeSpan(textSize, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/** 小写十六进制的 MD5 */
	public static String md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff turns a negative byte into 0–255, e.g. -1 becomes "ff". One-digit
				// values get a leading 0, e.g. 10 gives "0a", so a successful result is always 32
				// characters.
				String hex = Integer.toHexString(b & 0xff);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null str, returns an empty string.
			return "";
		}
	}

	/** 按包名打开另一个应用；没有安装时提示 */
	public static void doStartApplicationWithPackageName(String packageName, Context context) {
		PackageManager pm = context.getPackageManager();
		// Null when the package isn't installed or has no launcher activity.
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		if (intent == null) {
			Toast.makeText(context, "您还没有安装该应用", Toast.LENGTH_SHORT).show();
			return;
		}
		// NEW_TASK lets this start from a context that isn't an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 下载网络图片，在后台线程调用；失败返回 null */
	public static Bitmap getInternetPicture(String urlPath) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlPath).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			// Only HTTP 200 is decoded; any other status, or an exception, falls through to null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
