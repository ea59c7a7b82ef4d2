/*
 * Compound view that inflates the address_area layout into itself and offers setters for its text
 * and image. Every constructor calls initView, so both child views are looked up before setIcon1
 * or setText1 can be used.
 */
package com.obtabex.marketmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtabex.marketmanager.R;

public class Write_address_information_view extends RelativeLayout {
	
	private TextView addressTextView;
	private ImageView addressImageView;
	
	public void initView(Context context) {
		View.inflate(context, R.layout.address_area, this);
		addressTextView = (TextView) findViewById(R.id.adress_text);
		addressImageView = (ImageView) findViewById(R.id.address_img);
	}

	public Write_address_information_view(Context context) {
		super(context);
		initView(context);
	}

	public Write_address_information_view(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public Write_address_information_view(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	

	public void setIcon1(int resId) {
		// The image is set as the ImageView's background, not its source, so it is stretched to
		// the view's bounds.
		addressImageView.setBackgroundResource(resId);
	}

	public void setText1(String text) {
		addressTextView.setText(text);
	}
}
