/*
 * A row view that inflates a layout into itself and exposes setters for two texts and two icons.
 * Every constructor runs initView, so the setters can rely on the child views being bound.
 */
package com.obtabex.marketmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtabex.marketmanager.R;

public class Person_information__view_nickname extends LinearLayout {

	private TextView nickname_text1;
	private TextView nickname_text2;
	private ImageView nickname_imageview1;
	private ImageView nickname_imageview2;
	
	/**
	 * Passing this as the root attaches the inflated children here, which lets findViewById find
	 * them on this view.
	 */
	public void initView(Context context) {
		View.inflate(context, R.layout.tyhc_person_information_nickname, this);
		nickname_text1=(TextView) findViewById(R.id.nickname_text1);
		nickname_text2=(TextView) findViewById(R.id.nickname_text2);
		nickname_imageview1=(ImageView) findViewById(R.id.nickname_imageview1);
		nickname_imageview2=(ImageView) findViewById(R.id.nickname_imageview2);
	}

	public Person_information__view_nickname(Context context) {
		super(context);
		initView(context);
	}

	public Person_information__view_nickname(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public Person_information__view_nickname(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setIcon1(int resid) {
		// Icons are applied as view backgrounds, unlike the setImageResource calls in the header
		// view.
		nickname_imageview1.setBackgroundResource(resid);
	}
	
	public void setIcon2(int resid) {
		nickname_imageview2.setBackgroundResource(resid);
	}

	public void setText1(String str){
		nickname_text1.setText(str);
	}
	
	public void setText2(String str){
		nickname_text2.setText(str);
	}
}
