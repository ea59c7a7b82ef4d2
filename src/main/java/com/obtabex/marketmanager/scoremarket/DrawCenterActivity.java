/*
 * Shows a fixed menu of four text rows for the draw section and routes each tap by the row's
 * label. onCreate fills textArray and attaches MyAdapter. The adapter builds each row and compares
 * its text to the same literals to choose a click handler. The handler opens the level screen, one
 * of two web pages in WebClientActivity, or a contact dialog.
 */
package com.obtabex.marketmanager.scoremarket;

import com.obtabex.marketmanager.net.MyConfig;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.activity.WebClientActivity;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.view.Custom_dialog;

import java.util.ArrayList;

public class DrawCenterActivity extends Parent {
	private ListView draw_list;
	private MyAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Holds the row labels in display order. getView dispatches on these exact strings, so a label
	 * changed here must also be changed in getView, or its row gets no click handler.
	 */
	private ArrayList<String> textArray = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw_gift_center);
		setTag("抽奖中心");
		setLabel("抽奖中心");
		draw_list = (ListView) findViewById(R.id.draw_center_list);
		adapter = new MyAdapter();
		// Must be set before the list first asks for rows, since getView inflates through it.
		// setAdapter comes last, after both the inflater and the labels are ready.
		inflater = LayoutInflater.from(this);
		textArray.add("用户等级");
		textArray.add("抽奖介绍");
		textArray.add("联系客服");
		textArray.add("拼人品用户协议");
		draw_list.setAdapter(adapter);
	}
	/**
	 * Backs the list with textArray, and item ids are simply the positions.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return textArray.size();
		}

		@Override
		public Object getItem(int position) {
			return textArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row, so a row starts with no listener and gets only the one
			// matching its own label.
			View view = inflater.inflate(R.layout.item_infocenter_action, null);
			TextView tv_text = (TextView)view.findViewById(R.id.tv_actionTitle);
			// Clears any compound drawables the shared item layout defines, so these rows show
			// text only.
			tv_text.setCompoundDrawables(null, null, null, null);
			tv_text.setText(""+textArray.get(position));
			if("联系客服".equals(textArray.get(position))){
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog text is built from the contact_phone string resource. Cancel
						// only dismisses the dialog, and confirm dials that same number.
						final Dialog dialog = Custom_dialog.pumpDialog(DrawCenterActivity.this, "联系我们", "客服热线： "+getResources().getString(R.string.contact_phone)+"\n"+"官网地址：http://www.shop.example/", "取消", "拨打客服热线");
						Custom_dialog.setCancleListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						Custom_dialog.setConfirmListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Places the call directly with the CALL_PHONE permission, else
								// opens the dialer.
								Intent intent = new Intent(Constant.callAction(DrawCenterActivity.this), Uri.parse("tel:"+getResources().getString(R.string.contact_phone)));
								startActivity(intent);
							}
						});
					}
				});
			}
			if("拼人品用户协议".equals(textArray.get(position))){
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DrawCenterActivity.this,WebClientActivity.class);
						// The page address is the server host from MyConfig plus a fixed file
						// name. WebClientActivity receives it in the url extra and the title in
						// webTag.
						intent.putExtra("url", MyConfig.host + "lucky_protocol.html");
						intent.putExtra("webTag", "拼人品协议");
						startActivity(intent);
					}
				});
			}
			if("抽奖介绍".equals(textArray.get(position))){
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DrawCenterActivity.this,WebClientActivity.class);
						intent.putExtra("url", MyConfig.host + "lotorry_introduce.html");
						intent.putExtra("webTag", "抽奖介绍");
						startActivity(intent);
					}
				});
			}
			if("用户等级".equals(textArray.get(position))){
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DrawCenterActivity.this,LotorryLevel.class);
						startActivity(intent);
					}
				});
			}
			return view;
		}
		
	}
}
