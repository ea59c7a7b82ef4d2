/*
 * Compound view that inflates the face_customer_view layout into itself and wraps four children: a
 * label, an editable field, an image and a third text. Every constructor ends in initView, so the
 * child fields are set before any setter can run. The setters and getters then forward to those
 * children.
 */
package com.obtabex.marketmanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtabex.marketmanager.R;

@SuppressLint("NewApi")
public class FacecustomerView extends RelativeLayout {

	private ImageView customer_view_img;
	private TextView customer_tv1;
	public EditText customer_view_txt;
	private TextView customer_view_txt3;

	public FacecustomerView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Inflating with this as the root attaches the layout's children to this view, which is why
	 * findViewById on this finds them. The lookups must come after the inflate, or they return
	 * null.
	 */
	private void initView(Context context) {
		View.inflate(context, R.layout.face_customer_view, this);
		customer_view_txt = (EditText) findViewById(R.id.customer_view_txt);
		customer_view_img = (ImageView) findViewById(R.id.customer_view_img);
		customer_tv1 = (TextView) findViewById(R.id.custom_tv1);
		customer_view_txt3 = (TextView) findViewById(R.id.customer_view_txt3);
	}

	public FacecustomerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	public FacecustomerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public FacecustomerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setHintText2(String text) {
		customer_view_txt.setHint(text);
	}

	public void setText1(String tv1) {
		customer_tv1.setText(tv1);
	}

	public void setText2(String tv2) {
		customer_view_txt.setText(tv2);
	}

	/**
	 * Appending to an empty string turns the field's Editable into a String; with no input the
	 * result is an empty string.
	 */
	public String getText2() {
		return customer_view_txt.getText() + "";
	}

	public void setImg1(int resid) {
		customer_view_img.setImageResource(resid);
	}

	public void setImg1Gone() {
		customer_view_img.setVisibility(View.GONE);
	}

	public void setImg1Visible() {
		customer_view_img.setVisibility(View.VISIBLE);
	}

	public void setText3Gone() {
		customer_view_txt3.setVisibility(View.GONE);
	}

	public void setText3Visible() {
		customer_view_txt3.setVisibility(View.VISIBLE);
	}

	public void setText3(String text3) {
		customer_view_txt3.setText(text3);
	}

	public EditText getEditText() {
		return customer_view_txt;
	}

	/**
	 * Both flags are set together: with false the field can be focused neither by keys nor by
	 * touch, so it shows text but takes no typing, and true restores both.
	 */
	public void setEditFocus(boolean focus) {
		customer_view_txt.setFocusable(focus);
		customer_view_txt.setFocusableInTouchMode(focus);
	}
}
