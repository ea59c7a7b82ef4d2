/*
 * Builds a page view inside a shared title-bar layout and gives subclasses helpers for that bar,
 * plus password and phone-number utilities. initView inflates R.layout.parent, caches the bar
 * widgets, stores the device size in Constant, and then inflates layoutResID into the mainLayout
 * frame. Every setter below uses those cached widgets, so initView must run before any of them.
 * The back frame finishes the hosting Activity unless setTopLeftImg or setTopLeftListener installs
 * another listener. ct is cast to Activity throughout, so the page needs an Activity context.
 */
package com.obtabex.marketmanager.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.Device;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoodBasePage extends BasePage{
	
	private FrameLayout backFrame;
	private ImageView top_left_btn;
	private TextView label;
	private Button top_right_btn;
	private ImageView right_img;
	public LinearLayout parent;
	private View view;
	private static String TAG;
	private int mheight;
	private int layoutResID;

	public GoodBasePage(Context ct) {
		super(ct);
	}
	@Override
	public View initView(LayoutInflater inflater) {
		layoutResID = layoutResID;
		view = View.inflate(ct, R.layout.parent,null);
		parent = (LinearLayout) view.findViewById(R.id.parent);
		parent.setBackgroundColor(ct.getResources().getColor(R.color.lightest_gray));
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		int h = Device.getMeasuredHeight(parent);
		// Bottom edge of the parent layout: its on-screen y plus the height
		// Device.getMeasuredHeight reports. getHeight returns it.
		mheight = location[1] + h;
		
		// Refreshes the shared device dimensions in Constant each time a page is built.
		Constant.deviceWidth = Device.getWidth((Activity)ct);
		Constant.deviceHeight = Device.getHeight((Activity)ct);
		
		backFrame = (FrameLayout) view.findViewById(R.id.parent_back_frame);
		top_left_btn = (ImageView) view.findViewById(R.id.parent_back);
		right_img = (ImageView) view.findViewById(R.id.parent_right_img);
		top_right_btn = (Button) view.findViewById(R.id.parent_right_btn);
		label = (TextView) view.findViewById(R.id.parent_top_label);
		backFrame.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((Activity) ct).finish();
			}
		});
		FrameLayout mainLayout = (FrameLayout) view.findViewById(R.id.mainLayout);
		// The page body is nested inside mainLayout, below the title bar.
		View mainView = ((Activity) ct).getLayoutInflater().inflate(layoutResID, null);
		mainLayout.addView(mainView);
		return view;
	}

	@Override
	public void initData() {
	}
	
	protected int getHeight(){
		return  mheight;
	}
	
	protected void setLeft(int visibility){
		backFrame.setVisibility(visibility);
	}
	
	protected void setRightEnable(boolean b){
		top_right_btn.setEnabled(b);
	}
	
	protected void setRightTxtColor(int color){
		top_right_btn.setTextColor(color);
	}
	
	/**
	 * The listener is applied only when it is non-null, so passing null changes visibility and
	 * keeps any earlier click handler.
	 */
	protected void setTopRightBtnSatate(int visibility,OnClickListener listener){
		top_right_btn.setVisibility(visibility);
		if(listener != null){
			top_right_btn.setOnClickListener(listener);
		}
	}
	protected void setRightImg(int drawimg){
		top_right_btn.setBackgroundResource(drawimg);
	}
	protected void setTopLeftImg(int drawimg,OnClickListener listener){
		top_left_btn.setImageResource(drawimg);
		if(listener != null){
			backFrame.setOnClickListener(listener);
		}
	}
	protected void setTopLeftListener(OnClickListener listener){
		if(listener != null){
			backFrame.setOnClickListener(listener);
		}
	}
	protected void setTopRightImg(int visibility,int drawimg,OnClickListener listener){
		right_img.setVisibility(visibility);
		right_img.setBackgroundResource(drawimg);
		if(listener != null){
			right_img.setOnClickListener(listener);
		}
	}
	
	protected void setTopRightImg(int drawimg,OnClickListener listener){
		top_right_btn.setBackgroundResource(drawimg);
		if(listener != null){
			top_right_btn.setOnClickListener(listener);
		}
	}
	
	/**
	 * Only objs[0] is used, and an empty call throws before the try. If the value's text parses as
	 * an int, such as a string resource id, that resource is shown. Anything else, such as
	 * "Orders", fails parseInt and is shown as literal text, so a numeric string like "42" is also
	 * read as a resource id.
	 */
	protected void setLabel(Object...objs){
		Object obj = objs[0];
		try {
			int StringId = Integer.parseInt(obj.toString());
			label.setText(StringId);
		} catch (Exception e) {
			label.setText(obj.toString());
		}
	}
	protected void setRightLabel(Object...objs){
		Object obj = objs[0];
		try {
			int StringId = Integer.parseInt(obj.toString());
			top_right_btn.setText(StringId);
		} catch (Exception e) {
			top_right_btn.setText(obj.toString());
		}
	}
	public static void showToast(String text) {
		Toast.makeText(ct, text, Toast.LENGTH_SHORT).show();
	}
	
	public void onBackPressed() {
		((Activity) ct).finish();
	}
	
	public void onDestroy() {
		AppManager.getAppManager().finishActivity((Activity) ct);
	};
	public void onResume() {};
	
	public void onPause(){};
	
	public void setTag(String str){
		TAG = str;
	}
	
	/**
	 * Returns true when the password is rejected. For example, "abc12" (five characters) and
	 * "abcdef" (no digit) both give true, while "abc123" gives false.
	 */
	public boolean checkpass(String pass) {
		if(pass.length()<6||pass.length()>20||isNumOrLetter(pass)){
			return true;
		}
		return false;
	}
	/**
	 * Returns false only when all three patterns match: 6 to 20 ASCII letters or digits, at least
	 * one digit, and at least one letter.
	 */
	private boolean isNumOrLetter(String pass) {
		String reg = "[\\da-zA-Z]{6,20}";
		String reg1 = ".*\\d.*";
		String reg2 = ".*[a-zA-Z].*";
		
		Pattern pat = Pattern.compile(reg);
		Pattern patno = Pattern.compile(reg1);
		Pattern paten = Pattern.compile(reg2);
		
		Matcher mat = pat.matcher(pass);
		Matcher matno = patno.matcher(pass);
		Matcher maten = paten.matcher(pass);
		
		if(mat.matches()&&matno.matches()&&maten.matches()){
			return false;
		}
		return true;
	}
	/**
	 * Keeps the first and last three characters around five asterisks, so "12345678901" becomes
	 * "123*****901". Input shorter than three characters throws StringIndexOutOfBoundsException.
	 */
	public String getHintPhone(String phone) {
		String pre = phone.substring(0, 3);
		int index = phone.length() - 3;
		String last = phone.substring(index);
		return pre + "*****" + last;
	}
}
