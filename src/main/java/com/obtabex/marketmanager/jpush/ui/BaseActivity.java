package com.obtabex.marketmanager.jpush.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 聊天模块界面的基类：不显示系统标题栏，各界面自己放标题。
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
