/*
 * Shows the confirmation screen after a submission and sends both the top-left button and the back
 * key to MainActivity, then finishes, so the user ends on the main screen instead of returning to
 * the previous form.
 */
package com.obtabex.marketmanager.repair.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obtabex.marketmanager.MainActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.base.Parent;

public class AfterCommitActivity extends Parent {
	int isGoldCome=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.after_commit_layout);
		setLabel("提交成功");
		// An intent extra of 1 hides the after_commits view; when the extra is missing it defaults
		// to 0 and the view stays shown.
		isGoldCome=getIntent().getIntExtra("isGoldCome", 0);
		if(isGoldCome==1){
			findViewById(R.id.after_commits).setVisibility(View.GONE);
		}
		setTopLeftListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i=new Intent(AfterCommitActivity.this, MainActivity.class);
						startActivity(i);
						finish();
					}
				});
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent i=new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}
	
}
