/*
 * Lets a merchant choose between applying for a main shop, which opens real-name authentication,
 * and a child shop, which opens the child-shop application. Each button starts its screen and then
 * finishes this one, so going back skips this choice.
 */
package com.obtabex.marketmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.activity.RealnameAuthenticationActivity;
import com.obtabex.marketmanager.base.Parent;

public class SelectApplyShopTypeActivity extends Parent implements View.OnClickListener{

	@ViewInject(R.id.btn_applyMainShop)
	Button btn_applyMainShop;
	@ViewInject(R.id.btn_applyChildShop)
	Button btn_applyChildShop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_apply_shop_type);
		ViewUtils.inject(this);
		setLabel("我是商家");
		setTitle("我是商家");
		// Both buttons share this activity's onClick, which branches on the clicked view's id.
		btn_applyChildShop.setOnClickListener(this);
		btn_applyMainShop.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_applyMainShop:
			Intent intent=new Intent(this,RealnameAuthenticationActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_applyChildShop:
			Intent it=new Intent(this,ApplyChildShopActivity.class);
			startActivity(it);
			finish();
			break;
		default:
			break;
		}
	}
}
