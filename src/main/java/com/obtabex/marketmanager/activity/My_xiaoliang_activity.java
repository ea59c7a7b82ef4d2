/*
 * Fetches the user's cumulative sales count and shows it with the time of the query, following the
 * same flow as the stock screen but sending type "volume". onCreate starts the request thread
 * first and then shows a progress dialog that cannot be cancelled. The thread sends one Message to
 * the main-thread handler, which dismisses the dialog and, on code 210, builds the layout through
 * intiView and fills in the count. Other codes show a dialog with the server message, a JSON error
 * shows a toast, and a null response opens the error screen and finishes.
 */
package com.obtabex.marketmanager.activity;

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
 * File descripiton:我的销量界面
 * 
 */
public class My_xiaoliang_activity extends Activity {

	private TextView my_xiaoliang;

	private TextView my_kucunTextView;

	private RelativeLayout title_bar;
	private TextView Title_textview;
	private Thread myThread;

	private CustomProgressDialog pd;

	private UserInfo userInfo;

	private TyhcApplication mInstance;

	private int number;
	SimpleDateFormat df;
	ShareUtils shareUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = (TyhcApplication) getApplication();
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		userInfo = mInstance.getUser_2();
		getMy_xiaoliang();
		initData();
	}

	private void initData() {
		pd = new CustomProgressDialog(My_xiaoliang_activity.this);
		pd = CustomProgressDialog.createDialog(My_xiaoliang_activity.this);
		pd.setMessage("正在加载数据,请稍后...");
		pd.setCancelable(false);// 设置进度条是否可以按退回键取消
		pd.show();
	}

	/**
	 * Sets the content view and looks up the views the handler writes to, so it must run before
	 * my_xiaoliang is used.
	 */
	public void intiView() {

		setContentView(R.layout.my_xiaoliang);
		title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		Title_textview = (TextView) findViewById(R.id.tv_title_text);
		Title_textview.setText("我的销量");
		my_kucunTextView = (TextView) findViewById(R.id.myxiaoliang_text);

		// Stamps the time the count arrived, using the pattern set in onCreate.
		my_kucunTextView.setText("截止:" + df.format(new Date()));
		my_xiaoliang = (TextView) findViewById(R.id.my_xiaoliang);
		ImageView back = (ImageView) findViewById(R.id.bt_left);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				My_xiaoliang_activity.this.finish();
			}
		});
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
					json.put("type", "volume");

					// Posts phone, appkey and type to the URL in R.string.xiaoliang_kucun; a null
					// result means there was no usable response and maps to what 0.
					json = NetUtils.HttpPostData(getResources().getString(
									R.string.xiaoliang_kucun), json.toString());

					if (json != null) {
						int code = json.getInt("code");
						Log.i("code", code + "");
						if (code == 210) {
							msg.what = 1;
							if (json != null) {
								// A missing "$num" key throws and the message ends in case 3;
								// otherwise the value is passed on as the server's text.
								String number = json.getJSONObject("data").getString("$num");
								Bundle bundle = new Bundle();
								bundle.putString("number", number);
								msg.setData(bundle);
							}

						} else {
							msg.what = 2;
						}
						// A response without "message" also throws, replacing the what value set
						// above with 3.
						msg.obj = json.getString("message");
					} else {
						msg.what = 0;
					}

				} catch (JSONException e) {
					msg.what = 3;
					e.printStackTrace();
				} finally {
					// Posting in finally lets the handler dismiss the progress dialog even when
					// parsing fails.
					handler.sendMessage(msg);
				}
			}
		});
		myThread.start();
	}

	/**
	 * Built on the main thread during construction, so its cases run there and may change views.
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

					Intent intent = new Intent(My_xiaoliang_activity.this,
							NoNetServerError.class);
					startActivity(intent);
					My_xiaoliang_activity.this.finish();
					break;
				case 1:// 加载销量成功
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
						pd = null;
						Log.d("TAG", "进度条消失!!");
					}

					myThread.interrupt();
					// Must come before the text update, since my_xiaoliang is null until the
					// layout is set; the count falls back to "0" when the bundle lacks it.
					intiView();

					Bundle bundle = msg.getData();

					if (bundle != null) {
						String number = bundle.getString("number", "0");
						my_xiaoliang.setText("您累积销量：" + number + "个");
					}
					break;
				case 2:// 请求失败
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
						pd = null;
					}
					Dialog_Utils.pumpDialog(My_xiaoliang_activity.this,
							"获取地址列表失败", (String) msg.obj, "确定");
					break;
				case 3:// json解析异常
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
						pd = null;
					}
					Toast.makeText(My_xiaoliang_activity.this, "JSON解析异常",
							Toast.LENGTH_LONG).show();
					break;
			}
		}
	};
}
