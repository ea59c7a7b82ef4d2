/*
 * Shows the user's wallet amounts and routes to related screens. onCreate injects the annotated
 * views and click handlers, creates a progress dialog and calls initData, which posts the user id
 * to a server endpoint through HandleAsync and fills the amount fields from the JSON answer. The
 * init, no-network and empty panels share one area: the init panel shows while loading, and parse
 * hides it on success or when nothing comes back. The no-network button reruns initData, and every
 * other click handler starts an activity.
 */
package com.obtabex.marketmanager.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.SelectTxTypeActivity;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.set.JoinMemberActivity;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyWalletActivity extends Parent {
	
	private String Tag = "我的钱包";
	
	@ViewInject(R.id.tv_account_member_all_money)TextView tv_all;
	@ViewInject(R.id.tv_account_member_available_money)TextView tv_available;
	@ViewInject(R.id.tv_account_member_ice_money)TextView tv_ice;
	@ViewInject(R.id.tv_account_balance)TextView tv_balance;
	
	/**
	 * Opens membership without extras; the charge handler below targets the same activity.
	 */
	@OnClick(R.id.tv_account_member)void toMember(View v){
		Intent it = new Intent(getApplicationContext(), JoinMemberActivity.class);
		startActivity(it);
	}
	@OnClick(R.id.lin_account_check_info)void toAccountInfo(View v){
		Intent it = new Intent(getApplicationContext(), CheckConsumRecordActivity.class);
		startActivity(it);
	}
	@OnClick(R.id.lin_account_update_pass)void toUpdatePass(View v){
		Intent it = new Intent(getApplicationContext(), UpdatePayPassActivity.class);
		startActivity(it);
	}
	@OnClick(R.id.lin_account_charge)void toCharge(View v){
		Intent it = new Intent(getApplicationContext(), JoinMemberActivity.class);
		// Charge differs from membership only by the chargeType extra of 1 and by finishing this
		// activity after starting it.
		it.putExtra("chargeType", 1);
		startActivity(it);
		finish();
	}
	@OnClick(R.id.lin_account_withdraw_cash)void toWithdrawCash(View v){
		Intent intent = new Intent(this,SelectTxTypeActivity.class);
		startActivity(intent);
		
	}
	
	@ViewInject(R.id.btn_account_member_no_net)Button btn_no_net;
	@ViewInject(R.id.lin_account_member_init)LinearLayout lin_init;
	@ViewInject(R.id.lin_account_member_no_net)LinearLayout lin_net;
	@ViewInject(R.id.lin_account_member_empty)LinearLayout lin_empty;
	
	@OnClick(R.id.btn_account_member_no_net)void noNet(View v){
		// Retry simply repeats the whole load, including the dialog and the init panel.
		initData();
	}
	@ViewInject(R.id.tv_account_member)TextView tv_member;
	@ViewInject(R.id.lin_account_charge)LinearLayout lin_charge;
	@ViewInject(R.id.lin_account_withdraw_cash)LinearLayout lin_withdraw_cash;
	@ViewInject(R.id.lin_account_update_pass)LinearLayout lin_pass;
	@ViewInject(R.id.lin_account_check_info)LinearLayout lin_info;
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mywallet);
		AppManager.getAppManager().addActivity(this);
		setLabel(Tag);
		setTopRightBtnSatate(View.GONE, null);
		setTag(Tag);
		// Must run before initData, which uses the injected panels and text views.
		ViewUtils.inject(this);
		dialog = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
		initData();
	}
	private void initData() {
		
		// Shown unconditionally; parse dismisses it only if it is still showing.
		dialog.show();
		lin_init.setVisibility(View.VISIBLE);
		new HandleAsync().excute(new HandleAsync.Listener() {
			
			@Override
			public void parse(String result) {
				
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				// An empty result counts as a failure, and the current network state decides
				// between the empty and no-network panels.
				if(StringUtil.isNullOrEmpty(result)){
					lin_init.setVisibility(View.GONE);
					if(TyhcApplication.getInstance().isNetConnected()){
						lin_net.setVisibility(View.GONE);
						lin_empty.setVisibility(View.VISIBLE);
					}else{
						lin_net.setVisibility(View.VISIBLE);
						lin_empty.setVisibility(View.GONE);
					}
					
				}else{
					try {
						JSONObject obj = new JSONObject(result); 
						int status = obj.getInt("state");
						// Only state 1 updates the screen; any other state, or a parse error,
						// leaves the init panel visible.
						if(status == 1){
							// Total and available both show balance, tv_ice shows TX_Amount, and
							// each is prefixed with the yuan sign.
							tv_all.setText("￥"+obj.getString("balance"));
							tv_available.setText("￥"+obj.getString("balance"));
							tv_ice.setText("￥"+obj.getString("TX_Amount"));
							lin_net.setVisibility(View.GONE);
							lin_empty.setVisibility(View.GONE);
							lin_init.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
			
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// The user id is sent under the key id; userbean is dereferenced here and must be
				// set.
				paras.add(new Pair("id",TyhcApplication.userbean.getUserId()+""));
				return HttpEntity.doPostLocal("index.php?r=shopgain/index", paras);
			}
		});
	}
}
