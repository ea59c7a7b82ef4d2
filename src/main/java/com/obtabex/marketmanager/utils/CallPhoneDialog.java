/*
 * Builds, without showing, a confirm dialog for a phone number. Cancel only closes it. Call closes
 * it and starts ACTION_DIAL with a tel: Uri, which opens the dialer with the number filled in and
 * places no call.
 */
package com.obtabex.marketmanager.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** 拨打电话的确认框：显示名称和号码，点“呼叫”打开拨号界面 */
public class CallPhoneDialog {

	/** 返回还没有显示的对话框，调用方自己 show() */
	public Dialog getDialog(final Activity activity, String name, final String phone) {
		return new AlertDialog.Builder(activity)
				.setTitle(name)
				.setMessage("电话：" + phone)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// phone is final so the click listener can still read it when tapped.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
						activity.startActivity(intent);
					}
				}).create();
	}
}
