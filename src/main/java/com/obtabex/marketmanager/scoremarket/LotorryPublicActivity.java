/*
 * Starts the frame animation in ImgPlay and turns the image into a button. Logged-in users go to
 * LotterySuccessListActivity with a "lotorryRecord" title extra; everyone else goes to
 * LoginActivity. Either way this screen then closes.
 */
package com.obtabex.marketmanager.scoremarket;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.jpush.ui.BaseActivity;
import com.obtabex.marketmanager.login.LoginActivity;

public class LotorryPublicActivity extends BaseActivity {

	/** The img play. */
	private ImageView ImgPlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_lotorry);
		ImgPlay = (ImageView) findViewById(R.id.ImgPlay);
		// The layout must give ImgPlay an AnimationDrawable, or this cast throws.
		AnimationDrawable anim = (AnimationDrawable) ImgPlay.getDrawable();
		anim.start();
		ImgPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TyhcApplication.isLogin) {
					Intent intent = new Intent(LotorryPublicActivity.this,
							LotterySuccessListActivity.class);
					intent.putExtra("lotorryRecord", "中奖记录");
					startActivity(intent);
					// Finishing here keeps the animation screen out of the back stack.
					LotorryPublicActivity.this.finish();
				} else {
					Intent intent = new Intent(LotorryPublicActivity.this,
							LoginActivity.class);
					startActivity(intent);
					LotorryPublicActivity.this.finish();
				}

			}
		});
	}

}
