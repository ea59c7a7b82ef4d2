/*
 * Shows the activity rules screen; onCreate only inflates the gold_des layout and sets the title,
 * while the other three methods have empty bodies.
 */
package com.obtabex.marketmanager.goldmarket.activity;

import android.os.Bundle;
import android.view.View;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.base.Parent;

/**
 * 活动规则
 * 
 */
public class GoldDesActivity extends Parent implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gold_des);
		setLabel("活动规则");
	}

	public void initView() {
	}

	public void setUpView() {
	}

	@Override
	public void onClick(View v) {
	}

}
