package com.obtabex.marketmanager.facerecognization.face.view;

import android.content.Context;
import android.widget.Toast;

/** 人脸识别页的提示 */
public class ShowToast {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
