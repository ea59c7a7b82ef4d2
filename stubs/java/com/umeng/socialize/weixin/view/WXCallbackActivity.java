// Stand-in for Umeng social's WXCallbackActivity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen WeChat calls back after a share or login; WeChat is not here, so it closes at once.
 */
public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent goes unread; Umeng's own activity hands WeChat's reply on to the share or
		// login listener.
		finish();
	}
}
