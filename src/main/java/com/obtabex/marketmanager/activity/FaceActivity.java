/*
 * Hosts a FaceFragment on a screen that is kept on. It passes the intent extra "face" into the
 * fragment's arguments. The same value picks the title: "facecheck" gives the liveness-check
 * title, and any other value, null included, gives the recognition title. The back icon in the
 * included action bar shows a toast, sets a slide animation and finishes.
 */
package com.obtabex.marketmanager.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.facerecognization.face.view.ShowToast;
import com.obtabex.marketmanager.fragment.FaceFragment;

/**
 * 人脸识别页类
 */
public class FaceActivity  extends FragmentActivity implements View.OnClickListener  {
	FaceFragment mFaceFragment;
	View actionBar;
	
	TextView tv_title;
	ImageView img_left;
	public String motype,tcode;
	public String face;
	protected void onCreate(Bundle savedInstanceState) {

		//不息屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The no-title feature has to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_parent);
		// Read before initActionbar, because initTilte compares this value to choose the title.
		face = getIntent().getStringExtra("face");
		initActionbar();
	
		mFaceFragment = new FaceFragment();
		Bundle mbund = new Bundle();
		mbund.putString("face", face);
		mFaceFragment.setArguments(mbund);

		// The fragment goes into the layout_parent_fragmenthost container of activity_parent.
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.layout_parent_fragmenthost, mFaceFragment)
				.commitAllowingStateLoss();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	private void initActionbar() {

		actionBar = (View) findViewById(R.id.include_actionbar);
		img_left = (ImageView) actionBar.findViewById(R.id.parent_back);
		tv_title = (TextView) actionBar.findViewById(R.id.parent_top_label);

		img_left.setOnClickListener(this);

		initTilte();
	}

	private void initTilte() {
		if("facecheck".equals(face)) {
			tv_title.setText("人脸活体检测");
		} else {
			tv_title.setText("人脸活体识别");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.parent_back:
			ShowToast.showToast(this, "退出人脸识别");
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			finish();
			break;
		default:
			break;
		}
	}

}
