/*
 * Shows a static about-us page with a custom back image. Leaving by the system back key or by that
 * image first clears TyhcApplication's view_fresh and data_fresh flags.
 */
package com.obtabex.marketmanager.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;

public class AboutUsActivity extends Activity {
	private ImageView back;
	private TextView tv_title;

	@Override
	public void onBackPressed() {
		// The flags are cleared before super.onBackPressed, so they are already false when this
		// screen closes.
		TyhcApplication.view_fresh = false;
		TyhcApplication.data_fresh = false;
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);
		back = (ImageView) findViewById(R.id.title_left);
		back.setBackgroundResource(R.drawable.back_img);
		tv_title = (TextView) findViewById(R.id.my_inventory);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TyhcApplication.view_fresh = false;
				TyhcApplication.data_fresh = false;
				AboutUsActivity.this.finish();
			}
		});
		tv_title.setText("关于我们");
	}
}
