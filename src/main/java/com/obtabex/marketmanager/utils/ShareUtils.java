/*
 * Builds a share dialog from two parallel lists, platform names and app package names; the index
 * of the clicked row selects the package. The share text is kept in content and reused for every
 * platform until initSocialSDK is called again. showCustomUI fills in both when they were never
 * set, so calling it alone also works.
 */
package com.obtabex.marketmanager.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.obtabex.marketmanager.TyhcApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享：先 initSocialSDK 定好分享的文字，再 initPlatformMap 定好分享平台，showCustomUI 弹出平台
 * 列表。选了平台就把文字交给该平台的应用（没有安装时交给系统的分享列表），短信直接打开短信编辑。
 */
public class ShareUtils {

	private static final String SHARE_TEXT = "我发现了一款很好用的App,阻击兽，赶紧使用吧";

	private Activity activity;
	private String content;
	/**
	 * Indices match platformNames: entry i of each list describes the same dialog row.
	 */
	private List<String> platformNames = new ArrayList<String>();
	private List<String> platformPackages = new ArrayList<String>();

	public ShareUtils(Activity activity) {
		this.activity = activity;
	}

	/** 分享默认的推荐文字 */
	public void initSocialSDK() {
		initSocialSDK(SHARE_TEXT);
	}

	/** 分享 title；登录后附上自己的邀请码（用户ID） */
	public void initSocialSDK(String title) {
		content = title;
		// The invite code is appended only when a user object exists and the login flag is also
		// set.
		if (TyhcApplication.userbean != null && TyhcApplication.isLogin) {
			content = content + "，邀请码：" + TyhcApplication.userbean.getUserId();
		}
	}

	/** 分享平台和对应应用的包名；短信没有包名 */
	public void initPlatformMap() {
		// Clearing first keeps repeated calls from doubling the dialog rows.
		platformNames.clear();
		platformPackages.clear();
		addPlatform("微信好友", "com.tencent.mm");
		addPlatform("微信朋友圈", "com.tencent.mm");
		addPlatform("QQ好友", "com.tencent.mobileqq");
		addPlatform("短信", null);
	}

	private void addPlatform(String name, String pkg) {
		platformNames.add(name);
		platformPackages.add(pkg);
	}

	/** 弹出平台列表 */
	public void showCustomUI() {
		// A null content means initSocialSDK has not run, and an empty platform list means
		// initPlatformMap has not run.
		if (content == null) {
			initSocialSDK();
		}
		if (platformNames.isEmpty()) {
			initPlatformMap();
		}
		new AlertDialog.Builder(activity)
				.setTitle("分享到")
				.setItems(platformNames.toArray(new String[platformNames.size()]),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// which is the row index, so the package is read from the same
								// position as the name shown.
								share(platformPackages.get(which));
							}
						})
				.setNegativeButton("取消", null)
				.show();
	}

	private void share(String pkg) {
		// A null package marks the SMS row. smsto: with no number opens the editor with no
		// recipient.
		if (pkg == null) {
			Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			sms.putExtra("sms_body", content);
			activity.startActivity(sms);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.setPackage(pkg);
		// When no activity in the target package handles text/plain, the package restriction is
		// dropped and the chooser offers every app that does. Without this step startActivity
		// would throw ActivityNotFoundException.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			intent.setPackage(null);
			intent = Intent.createChooser(intent, "分享到");
		}
		activity.startActivity(intent);
	}
}
