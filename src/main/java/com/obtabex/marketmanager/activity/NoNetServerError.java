/*
 * Shows the wait_response layout with the status bar tinted nav_color, and does nothing beyond
 * setting up that screen.
 */
package com.obtabex.marketmanager.activity;

import android.app.Activity;
import android.os.Bundle;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.utils.Constant;

public class NoNetServerError extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait_response);
		Constant.setStateBarColor(this,R.color.nav_color);
	}
}
