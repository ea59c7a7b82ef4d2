/*
 * Shows the invite-friends screen; each tap on its invite text builds a fresh ShareUtils for this
 * activity, gives it the invite message and opens its custom share UI.
 */
package com.obtabex.marketmanager.goldmarket.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.utils.ShareUtils;

public class InviteFriendsActivity extends Parent {

	ShareUtils shareUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friends_layout);
		setLabel("邀请好友");
		TextView invite_txt=(TextView)findViewById(R.id.invite_txt);
		invite_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new ShareUtils replaces the field on every tap, so each press repeats the
				// three setup calls in the order shown.
				shareUtil=new ShareUtils(InviteFriendsActivity.this);
				shareUtil.initSocialSDK("邀请好友成功领红包");
				shareUtil.initPlatformMap();
				shareUtil.showCustomUI();
			}
		});
			
	}
}
