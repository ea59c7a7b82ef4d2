/*
 * Fetches the user's stock count from the server and shows it together with the time of the query.
 * onCreate starts a background thread that posts phone, appkey and type "stock" as JSON to the URL
 * in R.string.xiaoliang_kucun, then shows a progress dialog that cannot be cancelled. The thread
 * sends one Message to the main-thread handler, and its what value picks the outcome: 0 for no
 * response, 1 for code 210, 2 for any other code and 3 for a JSON error. The layout is set only in
 * initView on success, so the view fields stay null until then.
 */
package com.obtabex.marketmanager.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.bean.UserInfo;
import com.obtabex.marketmanager.utils.Dialog_Utils;
import com.obtabex.marketmanager.utils.NetUtils;
import com.obtabex.marketmanager.utils.ShareUtils;
import com.obtabex.marketmanager.view.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * File descripiton:我的库存界面
 * 
 */
public class My_kucun_activity extends Activity {

	private RelativeLayout title_bar;

	private TextView my_kucun2;
	private TextView my_kucunTextView;

	private Thread myThread;

	private CustomProgressDialog pd;

	private TyhcApplication mInstance;

	private UserInfo userInfo;

	private int number;

	SimpleDateFormat df;

	ShareUtils shareUtil;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mInstance = (TyhcApplication) getApplication();
		userInfo = mInstance.getUser_2();
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		getMy_xiaoliang();
		initData();
	}

	private void initView() {

		setContentView(R.layout.my_kucun);

		title_bar = (RelativeLayout) findViewById(R.id.title_bar);

		// Relies on the second child of the title bar being the title TextView.
		TextView title_textview = (TextView) title_bar.getChildAt(1);
		title_textview.setText("我的库存");
		my_kucun2 = (TextView) findViewById(R.id.my_kucun1);

		my_kucunTextView = (TextView) findViewById(R.id.mycucun_text);

		// Stamps the moment the view is built, after the count has arrived, in the yyyy-MM-dd
		// HH:mm:ss pattern set in onCreate.
		my_kucunTextView.setText("截止：" + df.format(new Date()));
		ImageView back = (ImageView) findViewById(R.id.bt_left);

		shareUtil = new ShareUtils(My_kucun_activity.this);
		shareUtil.initSocialSDK();
		shareUtil.initPlatformMap();

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				My_kucun_activity.this.finish();
			}
		});

	}

	private void initData() {
		pd = new CustomProgressDialog(My_kucun_activity.this);
		pd = CustomProgressDialog.createDialog(My_kucun_activity.this);
		pd.setMessage("正在加载数据,请稍后...");
		pd.setCancelable(false);// 设置进度条是否可以按退回键取消
		pd.show();
	}

	private void getMy_xiaoliang() {

		myThread = new Thread(new Runnable() {

			@Override
			public void run() {

				Message msg = Message.obtain();

				JSONObject json = new JSONObject();

				try {
					json.put("phone", userInfo.getPhone());
					json.put("appkey", userInfo.getAppkey());
					json.put("type", "stock");

					json = NetUtils.HttpPostData(getResources().getString(
							R.string.xiaoliang_kucun), json.toString());

					// A null result from HttpPostData is treated as a network or server failure
					// and maps to what 0.
					if (json != null) {
						int code = json.getInt("code");
						Log.i("code", code + "");
						if (code == 210) {
							msg.what = 1;

							// A missing "$num" key throws and ends in case 3; a JSON null value is
							// replaced by "0" through the isNull check.
							String number = json.getJSONObject("data")
									.getString("$num");
							if (json.getJSONObject("data").isNull("$num")) {
								number = "0";
							}

							Bundle bundle = new Bundle();
							bundle.putString("number", number);

							msg.setData(bundle);

						} else {
							msg.what = 2;
						}
						// Read for every non-null response; if "message" is absent, the exception
						// overwrites what with 3.
						msg.obj = json.getString("message");
					} else {
						msg.what = 0;
					}

				} catch (JSONException e) {
					msg.what = 3;
					e.printStackTrace();
				} finally {
					// Sending in finally means the handler still gets the message after a
					// JSONException, so the progress dialog is dismissed on the parse-error path
					// too.
					handler.sendMessage(msg);
				}
			}
		});
		myThread.start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views; each case first dismisses and nulls the progress dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 0:// 网络服务端错误
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
						pd = null;
						Log.d("TAG", "进度条消失!!");
					}

					// With no response, the error screen replaces this one and this activity
					// finishes.
					Intent intent = new Intent(My_kucun_activity.this,
							NoNetServerError.class);
					startActivity(intent);
					My_kucun_activity.this.finish();
					break;
				case 1:// 加载库存成功
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
						pd = null;
						Log.d("TAG", "进度条消失!!");
					}

					myThread.interrupt();

					// initView must run before setText, because it sets the layout and finds
					// my_kucun2; the bundle lookup falls back to "0".
					initView();
					my_kucun2.setText("我的库存" + msg.getData().getString("number", "0") + "个");

					break;
				case 2:// 请求失败
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
						pd = null;
					}
					Dialog_Utils.pumpDialog(My_kucun_activity.this, "获取地址列表失败",
							(String) msg.obj, "确定");
					break;
				case 3:// json解析异常
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
						pd = null;
					}
					Toast.makeText(My_kucun_activity.this, "JSON解析异常",
							Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

}
