/*
 * Shows an invite-friends screen: its button sends a user with no TyhcApplication.userbean to
 * LoginActivity, and otherwise builds a ShareUtils and opens its share panel.
 */
package com.obtabex.marketmanager.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.ShareUtils;

/**
 * 邀请好友的界面
 * @类名称：InviteFriendActivity
 * @类功能：邀请好友的界面
 */
@SuppressLint("ResourceAsColor")
public class InviteFriendActivity extends Activity {

	private Button invite_my_friendButton ;
	private FrameLayout parent_back_frame;
	ShareUtils shareUtil;
	private TextView tv_title;
	private ImageView back;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving with the Back key clears both refresh flags on TyhcApplication; leaving through
		// parent_back_frame only calls finish and leaves the flags as they are.
		TyhcApplication.view_fresh = false;
		TyhcApplication.data_fresh = false;
	}
	

	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.invite_myfriend);
		Constant.setStateBarColor(this, R.color.shrink_pink);
		invite_my_friendButton = (Button)findViewById(R.id.invite_my_friend);
		parent_back_frame = (FrameLayout)findViewById(R.id.parent_back_frame);
		invite_my_friendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TyhcApplication.userbean == null){
					// A duration of 0 is the value of Toast.LENGTH_SHORT.
					Toast.makeText(InviteFriendActivity.this, "邀请好友需要获取您的邀请码，请您先登录", 0).show();
					Intent intent = new Intent(InviteFriendActivity.this,LoginActivity.class);
					startActivity(intent);
				}else{
					// A new ShareUtils is built on each tap, and its three setup calls run in this
					// order before showCustomUI displays the panel.
					shareUtil = new ShareUtils(InviteFriendActivity.this);
					shareUtil.initSocialSDK();
					shareUtil.initPlatformMap();
					shareUtil.showCustomUI();
				}

			}
		});
		parent_back_frame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				InviteFriendActivity.this.finish();
			}
		});
	 }
}
