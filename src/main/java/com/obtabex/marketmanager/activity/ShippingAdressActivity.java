/*
 * Shows the shipping-address screen with a back button and an Add button. Add opens
 * WriteAdressActivity with the "cancel" extra set to "1" and then closes this screen.
 */
package com.obtabex.marketmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtabex.marketmanager.R;

public class ShippingAdressActivity extends Activity implements
		View.OnClickListener {

	private ImageView backButton;
	private Button increaseButton;
	private TextView addressTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shipping_address);
		// A "cancel" extra of "1" makes the screen finish at once, but the rest of onCreate still
		// runs, so the views are still set up before it closes.
		if ("1".equals(getIntent().getStringExtra("cancel"))) {
			finish();
		}
		backButton = (ImageView) findViewById(R.id.title_left);
		backButton.setBackgroundResource(R.drawable.back_img);
		backButton.setOnClickListener(this);
		increaseButton = (Button) findViewById(R.id.title_right);
		increaseButton.setText("新增");
		increaseButton.setOnClickListener(this);

		addressTextView = (TextView) findViewById(R.id.my_inventory);
		addressTextView.setText("收货地址");
	}

	/**
	 * Back only finishes, the same as the title back button.
	 */
	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_right:
			Intent intent = new Intent(this, WriteAdressActivity.class);
			intent.putExtra("cancel", "1");
			startActivity(intent);
			// falls through: this screen closes after opening the editor
		case R.id.title_left:
			finish();
			break;

		default:
			break;

		}
	}
}
