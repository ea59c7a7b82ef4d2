/*
 * A header view that inflates its layout into itself and exposes setters for one text and three
 * images. All three constructors call initView, so the child views are found before any setter
 * runs.
 */
package com.obtabex.marketmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtabex.marketmanager.R;

public class Person_information__view_head extends RelativeLayout {

	private ImageView head_imageview1;
	private ImageView head_imageview2;
	private ImageView head_imageview3;
	private TextView head_text;

	
	/**
	 * Passing this as the root attaches the inflated views as children, so findViewById resolves
	 * them on this view right away.
	 */
	public void initView(Context context1) {
		View.inflate(context1, R.layout.tyhc_person_information_header, this);
		head_text=(TextView) findViewById(R.id.head_text);
		head_imageview1=(ImageView) findViewById(R.id.head_imageview1);
		head_imageview2=(ImageView) findViewById(R.id.head_imageview2);
		head_imageview3=(ImageView) findViewById(R.id.head_imageview3);
	}

	public Person_information__view_head(Context context1) {
		super(context1);
		initView(context1);
	}

	public Person_information__view_head(Context context1, AttributeSet attrs,
			int defStyle) {
		super(context1, attrs, defStyle);
		initView(context1);
	}

	public Person_information__view_head(Context context1, AttributeSet attrs) {
		super(context1, attrs);
		initView(context1);
	}

	public void setIcon1(int resid) {
		head_imageview1.setImageResource(resid);
	}
	
	public void setIcon2(int resid) {
		head_imageview2.setImageResource(resid);
	}
	
	public void setIcon3(int resid) {
		head_imageview3.setImageResource(resid);
	}

	public void setText(String str){
		head_text.setText(str);
	}
	
	public void setTextColor(int resid){
		// resid is a colour resource ID that getResources resolves, not a raw colour value.
		head_text.setTextColor(getResources().getColor(resid));
	}
	
}
