/*
 * Shows a coupon list screen. onCreate fills a list adapter with two placeholder objects, so the
 * list gets two rows, and registers the no-coupon image as the list's empty view. The inner
 * adapter draws every row as the same coupon picture, sized to the screen width.
 */
package com.obtabex.marketmanager.goldmarket.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.adapter.ListAdapter;
import com.obtabex.marketmanager.base.Parent;

/**
 * 优惠券
 * 
 */
public class CouponAcvitity extends Parent {
	private ListView listview;
	private ImageView nocoupon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gians_list_layout);
		setLabel("优惠券");
		setTag("优惠券");
		listview = ((ListView) findViewById(R.id.gians_listview));
		nocoupon = ((ImageView) findViewById(R.id.gians_nocoupon));
		// Each added Object stands for one row; the items carry no data, and getItemView only uses
		// the position.
		CouponList couponlist = new CouponList();
		couponlist.add(new Object());
		couponlist.add(new Object());
		listview.setAdapter(couponlist);
		// When the adapter holds no items, the ListView hides itself and shows this image instead.
		listview.setEmptyView(nocoupon);
	}

	class CouponList extends ListAdapter {

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call and convertView is ignored, so rows are never
			// reused.
			ImageView imageview = new ImageView(CouponAcvitity.this);
			// The row's view id equals its position, for example 0 and 1 for the two rows.
			imageview.setId(position);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The width is read from the default display on each call, so every row spans the full
			// screen width and its height wraps the drawable.
			final int screenWidth = ((WindowManager) CouponAcvitity.this
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getWidth();
			lp.width = screenWidth;
			lp.height = AbsListView.LayoutParams.WRAP_CONTENT;
			imageview.setPadding(10, 10, 10, 10);
			imageview.setLayoutParams(lp);
			imageview.setImageResource(R.drawable.coupon);
			return imageview;
		}

	}

}
