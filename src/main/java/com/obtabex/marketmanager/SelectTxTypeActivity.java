/*
 * Offers the withdrawal methods; tapping the Alipay row opens TakeMoneyActivity with the "type"
 * extra set to "支付宝" and closes this screen, so going back skips it.
 */
package com.obtabex.marketmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.base.Parent;

public class SelectTxTypeActivity extends Parent {

	@ViewInject(R.id.lin_Alipay)
	LinearLayout lin_Alipay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_tx_type);
		setTitle("选择提现方式");
		setLabel("选择提现方式");
		setTopRightBtnSatate(View.GONE, null);
		ViewUtils.inject(this);
		// Attached only after ViewUtils.inject has filled lin_Alipay, since the field is null
		// before that call.
		lin_Alipay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectTxTypeActivity.this,TakeMoneyActivity.class);
				intent.putExtra("type", "支付宝");
				startActivity(intent);
				finish();
			}
		});
	}
	
}
