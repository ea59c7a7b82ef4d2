/*
 * Withdrawal screen: sets the layout and title, then shrinks the amount field's title to 14.
 */
package com.obtabex.marketmanager.repair.activity;

import android.os.Bundle;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.view.TitleEditText;

/**
 * 提现
 * 
 */
public class TiXianActivity extends Parent{
	private TitleEditText je_edt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tixian_layout);
		setLabel("提现");
		je_edt = (TitleEditText) findViewById(R.id.tixian_txje);
		je_edt.setTiltleSize(14f);
	}
}
