/*
 * Shows the engineer explanation page, whose next button opens RepairEngineerActivity.
 */
package com.obtabex.marketmanager.repair.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.base.Parent;

public class EngineerMarkActivity extends Parent {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.engineer_mark_layout);
		setLabel("工程师说明");
		TextView textView=(TextView) findViewById(R.id.engineer_mark_next);
		// The next button only starts RepairEngineerActivity; this screen stays on the back stack
		// beneath it.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(EngineerMarkActivity.this,RepairEngineerActivity.class);
				startActivity(intent);
			}
		});
		
	}
}
