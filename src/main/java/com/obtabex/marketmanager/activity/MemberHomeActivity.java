/*
 * Member-area hub: six buttons share one onClick that routes by view id, mostly sending a
 * signed-out user to LoginActivity and otherwise opening the matching screen. On creation it asks
 * the server about an after-sales notice, and the reply sets the sqshcount badge. The
 * nearby-stores and games buttons go through requestLocation. It checks that system location is
 * on, stores the chosen label in type and asks PermissionGen for fine-location permission. The
 * permission callbacks read type to pick where to go, so the label must be stored before the
 * request.
 */
package com.obtabex.marketmanager.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;

import com.obtabex.marketmanager.SearchMapActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.Dialog_Utils;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.Custom_dialog;

import java.util.ArrayList;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONObject;

public class MemberHomeActivity extends Parent  implements View.OnClickListener{

	private Button sqsh;
	private Button smwx;
	private Button bx;
	private Button fjmd;
	private Button jfqd;
	private Button yxyl;
	private TextView sqshcount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_home_layout);
		setLabel("会员专区");
		sqsh = (Button)findViewById(R.id.member_home_sqsh);
		smwx = (Button)findViewById(R.id.member_home_smwx);
		bx = (Button)findViewById(R.id.member_home_bx);
		fjmd = (Button)findViewById(R.id.member_home_fjmd);
		jfqd = (Button)findViewById(R.id.member_home_jfqd);
		yxyl = (Button)findViewById(R.id.member_home_yx);
		sqshcount = (TextView)findViewById(R.id.member_home_count);

		sqsh.setOnClickListener(this);
		smwx.setOnClickListener(this);
		bx.setOnClickListener(this);
		fjmd.setOnClickListener(this);
		jfqd.setOnClickListener(this);
		yxyl.setOnClickListener(this);
		getAfterSellNotice();
	}
	
	/**
	 * Runs only when a user bean exists; the reply's code field decides the badge, and a null or
	 * empty reply leaves the badge untouched.
	 */
	public void getAfterSellNotice(){
		if(TyhcApplication.userbean != null){
			if(JMessageClient.getMyInfo()!=null){
				
			}
			new HandleAsync().excute(new HandleAsync.Listener() {
				@Override
				public String getResult() {
					ArrayList<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("id",TyhcApplication.userbean.getUserId()+""));
					return HttpEntity.doPostLocal("index.php?r=nmsg/iscs", paras);
				}
				
				@Override
				public void parse(String result) {
					if(!StringUtil.isNullOrEmpty(result)){
						try {
							JSONObject json = new JSONObject(result);
							int nt = json.getInt("code");
							if(nt == 200){
								sqshcount.setVisibility(View.GONE);
								sqshcount.setText("1");
							}else{
								sqshcount.setVisibility(View.GONE);
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.member_home_sqsh:
			// The after-sales button needs both a user bean and isLogin; the badge view is passed
			// to Dialog_Utils.comitOKorCancel along with the prompt text.
			if (TyhcApplication.userbean != null && TyhcApplication.isLogin) {
				Dialog_Utils.comitOKorCancel(MemberHomeActivity.this, "提示", "“3.0产品”部分城市10公里内免费上门换屏哦，详情电4000000000", sqshcount);
			} else {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.member_home_smwx:
			if (TyhcApplication.userbean != null && TyhcApplication.isLogin) {
				intent.setClass(this, SelectMoServiceActivity.class);
				intent.putExtra("repairType", "2");
				intent.putExtra("tag", 2);
				// has_notice is added only if the badge is visible at the moment of the tap.
				if(sqshcount.getVisibility() == View.VISIBLE){
					intent.putExtra("has_notice", true);
				}
				startActivity(intent);
			} else {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.member_home_bx:
			// This check and the ones below test isLogin alone; the login intent gets the from
			// extra for the bx and yx buttons but not for jfqd.
			if (TyhcApplication.isLogin) {
				intent.setClass(this, ViewPagerGalleryActivity.class);
				intent.putExtra("InfoCenterPage", "InfoCenterPage");
				startActivity(intent);
			} else {
				intent.setClass(this, LoginActivity.class);
				intent.putExtra("from", "MainActivity");
				startActivity(intent);
			}
		
			break;
		case R.id.member_home_fjmd:
			// Nearby stores needs no login, only system location and the fine-location permission.
			requestLocation("附近门店");
			
			break;
		case R.id.member_home_jfqd:
			if (TyhcApplication.isLogin) {
				intent.setClass(this, MyIntegraleActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.member_home_yx:
			if (TyhcApplication.isLogin) {
				requestLocation("游戏娱乐");
			} else {
				intent.setClass(this, LoginActivity.class);
				intent.putExtra("from", "MainActivity");
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
	@Override  
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forward the result to PermissionGen, which calls the annotated methods below
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
     
    /**
     * Runs when fine-location permission for request code 100 is granted; the label in type picks
     * either SearchMapActivity or the games page in WebClientActivity.
     */
    @PermissionSuccess(requestCode = 100)  
    public void openCamera() {  
    	Intent it = new Intent();
    	if("附近门店".equals(type)){
    		it.setClass(MemberHomeActivity.this, SearchMapActivity.class);
    	}else{
    		it.setClass(MemberHomeActivity.this, WebClientActivity.class);
    		it.putExtra("url","https://games.example/union/app" );
    		it.putExtra("webTag", "游戏娱乐");
    	}
   	 	startActivity(it);
    }  
    /**
     * Runs when the code-100 request is denied, and shows a toast pointing the user to the system
     * app settings.
     */
    @PermissionFail(requestCode = 100)  
    public void failOpenCamera() {  
        Toast.makeText(this, "定位权限获取失败，请进入设置-应用管理界面手动开启定位权限", Toast.LENGTH_SHORT).show();
    }
  
    /**
     * Carries the label from requestLocation across the permission request to openCamera; it holds
     * the most recent label passed.
     */
    String type = "";
    public void getPermission(String type) {
    	this.type = type;
    	 // Request code 100 must match the PermissionSuccess and PermissionFail annotations so
    	 // PermissionGen routes the result to openCamera or failOpenCamera.
    	 PermissionGen.needPermission(MemberHomeActivity.this, 100, Manifest.permission.ACCESS_FINE_LOCATION);  
    }
    private void requestLocation(final String type) {
		// With location services off no permission is requested and type is not updated; the
		// dialog instead offers to open the system location settings.
		if (TyhcApplication.isOPenLocService(MemberHomeActivity.this)) {
			getPermission(type);
		}else {
			final Dialog pumpDialog = Custom_dialog.pumpDialog(MemberHomeActivity.this, "温馨提示", "手机定位服务未开启，不能定位", "取消", "开启位置服务");
			Custom_dialog.setConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pumpDialog.dismiss();
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					MemberHomeActivity.this.startActivity(intent);
				}
			});
			Custom_dialog.setCancleListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pumpDialog.dismiss();
				}
			});
		}
	}
	
}
