/*
 * Shows the member-privileges screen with a themed top bar, a horizontal strip and a vertical
 * list, each backed by its own inner ListAdapter subclass. onCreate sets the layout and header
 * styling first. Then initView looks up both list views, and setUpView, which needs those lookups
 * done, attaches adapters filled with plain Objects. Each adapter inflates its row layout once per
 * new view and keeps a ViewHolder in that view's tag for reuse.
 */
package com.obtabex.marketmanager.goldmarket.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.adapter.ListAdapter;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.view.FastHorizontalListView;
import com.obtabex.marketmanager.view.MyListView;

public class MemberPriActivity extends Parent {
	private FastHorizontalListView horListview;
	private MemberHorListAdpter horlistAdpter;
	private MemberListAdpter listAdpter;
	private MyListView listview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_privilege_layout);
		setLabel("会员特权");
		setTag("会员特权");
		setLabelColo(Color.WHITE);
		setTopLeftImg(R.drawable.left_jiantou_white);
		setTopBackground(R.drawable.tbkkk);
		initView();
		setUpView();
	}
	private void initView() {
		horListview=(FastHorizontalListView)findViewById(R.id.member_privilege_horlistview);
		listview=(MyListView)findViewById(R.id.member_privilege_listview);
	}
	/**
	 * Row counts come only from the number of items added here: three in the strip and two in the
	 * list. Neither adapter calls getItem, so the Objects carry nothing that is shown.
	 */
	private void setUpView() {
		horlistAdpter=new MemberHorListAdpter();
		horlistAdpter.add(new Object());
		horlistAdpter.add(new Object());
		horlistAdpter.add(new Object());
		horListview.setAdapter(horlistAdpter);
		listAdpter=new MemberListAdpter();
		listAdpter.add(new Object());
		listAdpter.add(new Object());
		listview.setAdapter(listAdpter);
		
	}
	class MemberHorListAdpter extends ListAdapter{

		/**
		 * Reuses convertView when one is given, taking its holder from the tag. Otherwise it
		 * inflates the market grid item and caches its image and three text views, which are
		 * looked up but left as the layout sets them.
		 */
		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.market_grid_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imga = (ImageView)convertView.findViewById(R.id.market_item_imga);
				viewHolder.namea = (TextView) convertView.findViewById(R.id.market_item_namea);
				viewHolder.jbnuma = (TextView) convertView.findViewById(R.id.market_item_jbnuma);
				viewHolder.ljdha = (TextView) convertView.findViewById(R.id.market_item_dhbtna);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}

			
			
			return convertView;
		}
		class ViewHolder{
			TextView namea;
			ImageView imga;
			TextView ljdha;
			TextView jbnuma;
		}
		
	}
	/**
	 * Works like the strip adapter but inflates member_more_item_layout. Its holder is stored in
	 * the tag, but none of the holder's fields are looked up.
	 */
	class MemberListAdpter extends ListAdapter {
		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.member_more_item_layout, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			return convertView;
		}
		class ViewHolder {
			TextView namea;
			ImageView imga;
			TextView ljdha;
			TextView jbnuma;
		}
	}
}
