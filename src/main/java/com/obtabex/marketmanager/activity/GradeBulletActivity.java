/*
 * Shows the user's accumulated points from the user bean held by TyhcApplication. The gift button
 * opens a dialog saying a gift is being prepared at 300 points or more, or else that 300 are
 * needed. The back icon and the back key both clear the application's refresh flags before
 * closing.
 */
package com.obtabex.marketmanager.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.bean.UserBean;
import com.obtabex.marketmanager.utils.Dialog_Utils;

public class GradeBulletActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private TextView getgift;
	private TextView my_grade;
	private TextView textView;
	private int all_grade;
	private Context mContext;
	private TyhcApplication mInstance;
	private UserBean userbean;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = (TyhcApplication)getApplication();
		// userbean is read from the application's static field and must be set before this screen
		// opens, because initView calls getIntegral on it.
		userbean = TyhcApplication.userbean;
		initView();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		TyhcApplication.view_fresh=false;
		TyhcApplication.data_fresh = false;
	}
	private void initView() {
		setContentView(R.layout.activity_grade_wallet);
		back = (ImageView) findViewById(R.id.title_left);
		back.setBackgroundResource(R.drawable.back_img);
		back.setOnClickListener(this);
		textView = (TextView) findViewById(R.id.my_inventory);
		textView.setText("我的积分");
		my_grade= (TextView) findViewById(R.id.my_grade);
		my_grade.setText("您累积积分：" + userbean.getIntegral() + "分");
		getgift = (TextView) findViewById(R.id.get_gift);
		getgift.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			TyhcApplication.view_fresh=false;
			TyhcApplication.data_fresh = false;
			finish();
			break;
		case R.id.get_gift:
			// The points value is turned into text, parsed as a double and truncated, so a value
			// such as 299.9 becomes 299 and stays below the threshold.
			all_grade = (int) Double.parseDouble(String.valueOf(userbean.getIntegral()));
			if (all_grade >= 300) {
				Dialog_Utils.pumpDialog(GradeBulletActivity.this, "兑换礼物", "精美礼品正在为您准备中，请敬请期待！公司将主动与您取得联系！", "我知道了"
								);
			} else {
				Dialog_Utils.pumpDialog(GradeBulletActivity.this, "兑换礼物", "亲，兑换礼品要积满300分哦！", "我知道了"
								);
			}
			break;
		default:
			break;
		}
	}
}
