package com.obtabex.marketmanager.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中的转圈对话框。
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("加载中...");
		return dialog;
	}
}
