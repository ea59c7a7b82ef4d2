/*
 * Backs the personal-center list of actions. Each row's title and icon come from one map in the
 * supplied list, and getView gives the row a click that either opens login or opens the screen
 * matched by its title. Login state is read from TyhcApplication.isLogin each time a row is built,
 * so a row built before login keeps its login click until the list rebuilds it. The contact row
 * goes through pumpCallDialog, which builds a custom dialog and hooks up its two buttons through
 * static setters on Custom_dialog.
 */
package com.obtabex.marketmanager.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.ShopCenterActivity;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.InviteFriendActivity;
import com.obtabex.marketmanager.activity.ShowProfeeActivity;
import com.obtabex.marketmanager.address.AddressManagerActivity;
import com.obtabex.marketmanager.bean.UserBean;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.scoremarket.LotorryPublicActivity;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.view.Custom_dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InfoCenterActionAdapter extends BaseAdapter {
	
	/**
	 * Replaced by the constructor argument, which may be null.
	 */
	private List<Map<String,Object>> actionList = new ArrayList<Map<String,Object>>();
	
	private Context context ;
	
	private LayoutInflater inflater;
	
	private SweetAlertDialog sweet;
	
	public InfoCenterActionAdapter(List<Map<String,Object>> actionList,Context context){
		this.actionList = actionList; ;
		this.context = context ; 
		inflater = LayoutInflater.from(context);
		System.out.println(actionList);
		
		this.sweet = new SweetAlertDialog(context,SweetAlertDialog.PROGRESS_TYPE);
		
	}

	
	public int getCount() {
		// A null list yields zero rows, so the list view never calls getItem or getView on it.
		return actionList != null ?  actionList.size() : 0;
	}

	
	public Object getItem(int position) {
		return actionList.get(position);
	}

	
	public long getItemId(int position) {
		return position;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so each row gets its
		// own listeners and visibility settings.
		View view = inflater.inflate(R.layout.item_infocenter_action, null);
		
		
		
		Map<String,Object> action = actionList.get(position);
		
		UserBean userbean = TyhcApplication.userbean;
		
		// The map must hold a String under "title" and an Integer drawable id under "icon". The
		// icon is unboxed for the drawable call, so a missing icon throws.
		final String title = (String)action.get("title");
		
		Integer icon = (Integer)action.get("icon");
		
		final TextView tv_actionTitle = (TextView)view.findViewById(R.id.tv_actionTitle);
		
		final TextView tv_notice_tag = (TextView)view.findViewById(R.id.tv_notice_tag);
		
		tv_actionTitle.setText(title);
		
		tv_actionTitle.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		
		// While logged out, every row opens LoginActivity whatever its title, and tv_notice_tag
		// keeps its layout visibility.
		if(!TyhcApplication.isLogin){// 点击事件按钮
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(context,LoginActivity.class);
					context.startActivity(it);
				}
			});
		}else{
			// Titles are matched by exact equality with fixed strings, so a title matching none of
			// them gets no click listener. The address row is the only matched row that leaves
			// tv_notice_tag visible.
			if("我的收益".equals(title)){
                   tv_notice_tag.setVisibility(View.GONE);
                   view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent it = new Intent();
						it.setClass(context, ShowProfeeActivity.class);
						// isAgent is always sent as true from this row.
						it.putExtra("isAgent", true);
						    context.startActivity(it);
					}
				});
			}else if("商家中心".equals(title)){
				tv_notice_tag.setVisibility(View.GONE);
				 view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent it = new Intent();
							it.setClass(context, ShopCenterActivity.class);
							context.startActivity(it);
						}
					});
			}else if("我的地址".equals(title)){	
				 view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent3 = new Intent(context,
									AddressManagerActivity.class);
							intent3.putExtra("from", "InfoCenterPage");// 从个人中心也进入地址管理界面
							context.startActivity(intent3);
						}
					});
			}else if("联系客服".equals(title)){
				tv_notice_tag.setVisibility(View.GONE);
				view.setOnClickListener(new View.OnClickListener() {   //联系我们
	                     @Override
	                     public void onClick(View v) {
	                    	 pumpCallDialog() ;
	                     }
	                 });
			}else if ("邀请好友".equals(title)){
				tv_notice_tag.setVisibility(View.GONE);
					view.setOnClickListener(new View.OnClickListener() {   
		                     @Override
		                     public void onClick(View v) {
		                    	 Intent intent=new Intent(context,InviteFriendActivity.class);
		 						context.startActivity(intent);
		                     }
		                 });
				}else if("关于我们".equals(title)){
					tv_notice_tag.setVisibility(View.GONE);
					view.setOnClickListener(new View.OnClickListener() {   
		                     @Override
		                     public void onClick(View v) {
		                    	 Intent it = new Intent();
		                    	 it.setClass(context, LotorryPublicActivity.class);
		                    	 // LotorryPublicActivity receives a tag for its heading and the
		                    	 // page address to load.
		                    	 it.putExtra("webTag", "关于我们");
		                 		 it.putExtra("url", "http://www.shop-site.example/abutsteam");
		                 		context.startActivity(it);
		                     }
		                 });
				}
		}
		return view;
	}
	
	/**
	 * Builds the contact dialog from the contact_phone string resource. Confirm dials at once with
	 * the CALL_PHONE permission, else opens the dialer.
	 */
	protected void pumpCallDialog(){
		// dialog1 is final so the button listeners can close it. The message joins the
		// contact_phone resource with a fixed site line.
		final Dialog dialog1=Custom_dialog.pumpDialog(context, "联系我们", "客服热线： "+context.getResources().getString(R.string.contact_phone)+"\n官网地址：http://www.shop-site.example/", "取消", "拨打客服热线");//联系弹框
		Custom_dialog.setCancleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});
		Custom_dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is read from resources again at click time, and confirm does not
				// dismiss the dialog before leaving.
				Intent intent = new Intent(Constant.callAction(context),Uri.parse("tel:"+context.getResources().getString(R.string.contact_phone))); 
				context.startActivity(intent);
			}
		});
	}
}
