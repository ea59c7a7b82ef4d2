/*
 * Lets the user type feedback and posts it with their user id to feedback/index, showing a
 * SweetAlertDialog while waiting. In the reply, state "1" shows a thank-you dialog and any other
 * state shows the server's message. A reply that is empty or lacks "state" only closes the
 * spinner. Empty input never reaches the server; a dialog asks for text first. Leaving with back,
 * or through the handler's message 0, clears the application's view_fresh and data_fresh flags.
 */
package com.obtabex.marketmanager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lidroid.xutils.ViewUtils;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.UserBean;
import com.obtabex.marketmanager.bean.UserInfo;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.Dialog_Utils;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.CustomProgressDialog;
import com.obtabex.marketmanager.view.Custom_dialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Parent {

	private ImageView back;

	private TextView textView;

	private EditText edit_feed_back;

	private Button commit;

	/**
	 * Kept from reply to reply; if parsing fails, the branch below uses the values left by the
	 * previous reply, null on the first.
	 */
	String state, message;

	private CustomProgressDialog pd;
	private Thread mythread;
	private SweetAlertDialog sweet;
	private TyhcApplication mInstance;
	private UserInfo userInfo;
	private UserBean userbean;

	@SuppressLint("NewApi")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 0 closes any progress dialog, clears the refresh flags, opens NoNetServerError and
			// finishes; 1 shows the success dialog; 2 shows the failure dialog with msg.obj as its
			// text.
			switch (msg.what) {
			case 0:
				// Checked for null here and set to null afterwards, so a later message 0 finds no
				// dialog to dismiss.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd = null;
					Log.d("TAG", "进度条消失!!");
				}
				TyhcApplication.view_fresh = false;
				TyhcApplication.data_fresh = false;
				Intent intent = new Intent(FeedBackActivity.this, NoNetServerError.class);
				startActivity(intent);
				finish();
				break;
			case 1:
				pd.cancel();
				Custom_dialog.pumpConfirmDialog(FeedBackActivity.this, "提交成功",
						"感谢您的支持，您的意见将有助于我们做得更好!", "我知道了");
				break;
			case 2:
				pd.cancel();
				Dialog_Utils.pumpDialog(FeedBackActivity.this, "不好意思，有可能网络不畅，反馈失败",
						(String) msg.obj, "确定");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cleared after the default back handling, the same two flags that message 0 clears.
		TyhcApplication.view_fresh = false;// 数据刷新。
		TyhcApplication.data_fresh = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mInstance = (TyhcApplication) getApplication();
		userInfo = mInstance.getUser_2();
		// A snapshot taken at creation; getResult calls getUserId on it, so it must be non-null
		// when feedback is sent.
		userbean = TyhcApplication.userbean;
		
		setTitle("我的反馈");
		setLabel("我的反馈");
		setTopRightBtnSatate(View.GONE, null);
		ViewUtils.inject(this);
		edit_feed_back = (EditText) findViewById(R.id.edit_comment);
		sweet = new SweetAlertDialog(FeedBackActivity.this,5);
		commit = (Button) findViewById(R.id.commit);
		commit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// TextUtils.isEmpty only rejects zero-length text, so input made only of spaces is
				// still sent.
				if(TextUtils.isEmpty(edit_feed_back.getText().toString())){
					Dialog_Utils.pumpDialog(FeedBackActivity.this, "请填写您的反馈意见再提交！",
							null, "我知道了");
				}else{
					// 提交反馈信息
					commit_feedback();
				}
			}
		});
	}

	protected void commit_feedback() {
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				Log.i("result", result);
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				// Parsing is only tried when the raw text contains "state"; otherwise no dialog
				// follows the spinner.
				if (!StringUtil.isNullOrEmpty(result) && result.contains("state")) {
					try {
						JSONObject obj = new JSONObject(result);
						state = obj.getString("state");
						message = obj.getString("message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// "1".equals is null-safe, so a state that never parsed goes to the else
					// branch with the message value.
					if ("1".equals(state)) {
						Dialog_Utils.pumpDialog(FeedBackActivity.this, "温馨提示",
								"感谢您的宝贵意见！", "我知道了");
					}else{
						Dialog_Utils.pumpDialog(FeedBackActivity.this, "温馨提示",
								message, "确定");
					}
				} 
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// The user id is turned into a string by concatenating it with "".
				paras.add(new Pair("id", "" + userbean.getUserId()));
				paras.add(new Pair("feedback", edit_feed_back.getText().toString()));
				return HttpEntity.doPostLocal("index.php?r=feedback/index",paras);
			}
		});
	}
}
