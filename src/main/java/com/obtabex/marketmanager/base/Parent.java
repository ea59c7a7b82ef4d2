/*
 * Activity base that wraps each subclass layout in a shared title bar with a back frame, a centre
 * label, a right button or image, and an optional spinner. Subclasses call setContentView with
 * their own layout. The override installs R.layout.parent, caches the bar widgets and inflates the
 * given layout into mainLayout, so every setter here depends on that call. Leaving through the
 * back frame, the back key or destruction sets TyhcApplication.view_fresh to true and data_fresh
 * to false. onResume and onPause report page start and end to MobclickAgent under TAG.
 */
package com.obtabex.marketmanager.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HandleAsync.Listener;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.Device;
import com.obtabex.marketmanager.utils.ValidateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Parent extends Activity{
	public FrameLayout backFrame;
	private ImageView top_left_btn;
	private TextView label;
	private Button top_right_btn;
	private ImageView right_img;
	public LinearLayout parent;
	private String TAG;
	private int mheight;
	private RelativeLayout parent_top_banner;
	private Spinner spinner;
	private ArrayAdapter<String> arr_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	@SuppressLint("ResourceAsColor") 
	public void setContentView(int layoutResID) {
		// The requested layout does not become the window content; it becomes the body inside the
		// shared parent layout further down.
		super.setContentView(R.layout.parent);
		Constant.setStateBarColor(this,R.color.white);
		parent = (LinearLayout) findViewById(R.id.parent);
		parent.setBackgroundColor(getResources().getColor(R.color.black_text));
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		int h = Device.getMeasuredHeight(parent);
		// Screen y of the parent plus the height Device.getMeasuredHeight reports. getHeight
		// returns it.
		mheight = location[1] + h;
		
		Constant.deviceWidth = Device.getWidth(this);
		Constant.deviceHeight = Device.getHeight(this);
		
		backFrame = (FrameLayout) findViewById(R.id.parent_back_frame);
		top_left_btn = (ImageView) findViewById(R.id.parent_back);
		right_img = (ImageView) findViewById(R.id.parent_right_img);
		top_right_btn = (Button) findViewById(R.id.parent_right_btn);
		label = (TextView) findViewById(R.id.parent_top_label);
		parent_top_banner = (RelativeLayout) findViewById(R.id.parent_top_banner);
		backFrame.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The same pair of flags is set on each exit path of this class: the back frame,
				// onBackPressed and onDestroy.
				TyhcApplication.view_fresh = true; 
				TyhcApplication.data_fresh = false; 
				finish();
			}
		});
		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.mainLayout);
		View mainView = getLayoutInflater().inflate(layoutResID, null);
		mainLayout.addView(mainView);
		
		// Turns on analytics debug mode and disables automatic activity duration tracking, which
		// leaves page timing to the onPageStart and onPageEnd calls in onResume and onPause.
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		spinner = (Spinner) findViewById(R.id.parent_spinner);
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
	 * Unlike setRightLabel, this takes a plain string and always sets the text to black.
	 */
	protected void setTopRightLabel(int visibility,String str, OnClickListener listener){
		top_right_btn.setVisibility(visibility);
		top_right_btn.setText(str);
		top_right_btn.setTextColor(Color.BLACK);
		if(listener != null){
			top_right_btn.setOnClickListener(listener);
		}
	}
	
	/**
	 * Uses objs[0] only. If its text parses as an int, it is treated as a string resource id;
	 * otherwise it is shown as given. An empty argument list throws.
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
	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		TyhcApplication.view_fresh = true; 
		TyhcApplication.data_fresh = false; 
			finish();
	}
	
	protected void onDestroy() {
		super.onDestroy();
			TyhcApplication.view_fresh = true; 
			TyhcApplication.data_fresh = false; 
			AppManager.getAppManager().finishActivity(this);
	};
	public void onResume() {
		super.onResume();
		// Reports TAG, the value setTag last stored, so setTag needs to run before the activity
		// resumes for the page to be named.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	};
	
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	};
	public void setTag(String str){
		TAG = str;
	}
	
	protected void setTopLeftImg(int drawimg){
		top_left_btn.setImageResource(drawimg);
	}
	public void setLabelColo(int color){
		label.setTextColor(color);
	}
	
	public void setTopBackground(int background){
		parent_top_banner.setBackgroundResource(background);
	}
	
	/**
	 * Shows the spinner, fills it from list using the dropdown_stytle row layout, and wires each
	 * selection to loadData, so each pick refreshes gains_txt.
	 */
	public void setSprinAdpter(final TextView gains_txt,List<String> list){
		spinner.setVisibility(View.VISIBLE);
		arr_adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
		arr_adapter.setDropDownViewResource(R.layout.dropdown_stytle);
		spinner.setAdapter(arr_adapter);
		getSprinChoose(gains_txt);
	}
	
	public void setSprinnerGone(){
		spinner.setVisibility(View.GONE);
	}
	
	public void setSprinText(){
	}
	
	public void getSprinChoose(final TextView gains_txt){
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// With a null gains_txt a selection does nothing. Otherwise the item's position is
				// sent as the query type.
				if(gains_txt != null){
					loadData(gains_txt,position);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Queries an amount for the current user and the selected type through HandleAsync, which
	 * drives the two callbacks. getResult posts ruid and type as JSON to the clearing endpoint and
	 * returns the raw reply; parse reads a reply string.
	 */
	public void loadData(final TextView gains_txt,final int position){
		new HandleAsync().excute(new Listener() {
			
			@Override
			public void parse(String result) {
				// Empty replies are ignored. The reply must hold a status and a data string whose
				// JSON carries amount. Because amount is read before status is checked, a missing
				// field lands in the JSONException handler even when the status is a failure.
				if(!ValidateUtil.isEmpty(result)){
					try {
						JSONObject jsonObject = new JSONObject(result);
						String data = jsonObject.getString("data");
						int status = jsonObject.getInt("status");
						
						String amount = new JSONObject(data).getString("amount");
						// Status 10000 counts as success and shows the amount after a currency
						// sign, so an amount of "12.50" shows "￥12.50". Any other status shows a
						// toast instead.
						if(10000 == status){
							gains_txt.setText("￥"+amount);
						}else{
							showToast("查询失败");
						}
					} catch (JSONException e) {
						e.printStackTrace(); 
					}
				}
			}
			
			@Override
			public String getResult() {
				JSONObject jsonObject = new JSONObject();
				try {
					// ruid is sent as a string built from the user id, so TyhcApplication.userbean
					// must already be set.
					jsonObject.put("ruid", ""+TyhcApplication.userbean.getUserId());
					jsonObject.put("type", position);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				return HttpEntity.doPostLocalForJson("index.php?r=snipe/clearing/index",jsonObject);
			}
		});
	}
}
