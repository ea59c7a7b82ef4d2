/*
 * Lets the user enter a tracking number and pick a courier. Tapping the company field opens
 * SelectCompanyActivity with request code 100. A reply with result code 8 writes the returned
 * "companyName" into that field.
 */
package com.obtabex.marketmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.ship.SelectCompanyActivity;

public class SubmitShipActivity extends Parent implements View.OnClickListener {
	@ViewInject(R.id.input_ship_num)
	EditText input_ship_num;
	@ViewInject(R.id.select_ship_company)
	TextView select_ship_company;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_ship);
		setTitle("提交快递信息");
		setLabel("提交快递信息");
		setTopRightBtnSatate(View.GONE, null);
		ViewUtils.inject(this);

		// This anonymous listener handles taps on the company field; the activity's own onClick
		// uses the same request code 100.
		select_ship_company.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				Intent intent = new Intent(getApplicationContext(), SelectCompanyActivity.class);
				startActivityForResult(intent, 100);

			}
		});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request code 100 and result code 8 must match. Any other pair, such as a cancelled
		// picker, leaves the field unchanged.
		if (requestCode==100&&resultCode ==8){
			String companyName=data.getStringExtra("companyName");
			data.getStringExtra("companyId");
			select_ship_company.setText(companyName);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.select_ship_company:
				Intent intent = new Intent(this,SelectCompanyActivity.class);
				startActivityForResult(intent,100);
				break;

			default:
				break;
		}

	}



}
