/*
 * Shows the warranty service selection screen: it loads the layout, sets the title and label,
 * hides the top right button and binds annotated views.
 */
package com.obtabex.marketmanager;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.obtabex.marketmanager.base.Parent;

public class SelectMoActivity extends Parent {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_mo);
		setTitle("选择保修服务");
		setLabel("选择保修服务");
		setTopRightBtnSatate(View.GONE, null);
		ViewUtils.inject(this);
	}
}
