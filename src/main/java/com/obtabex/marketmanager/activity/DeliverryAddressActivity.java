/*
 * Shows the signed-in user's delivery addresses and runs four server calls on them: fetch the
 * list, delete one, update one and add one. onCreate picks which calls to run from string extras
 * in the launching intent. Each call runs on its own thread. It posts a JSON body with the user's
 * phone and appkey through NetUtils.HttpPostData and reports to a matching Handler with what 0 (no
 * reply), 1 (success), 2 (server refused) or 3 (JSON error). After an update or add succeeds, the
 * fetch runs again, and its handler rebuilds the list screen or shows the empty screen. The
 * address list and the chain of open activities are shared through the application object so the
 * editor screen can read them.
 */
package com.obtabex.marketmanager.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.bean.UserInfo;
import com.obtabex.marketmanager.bean.jsonAddress;
import com.obtabex.marketmanager.utils.Dialog_Utils;
import com.obtabex.marketmanager.utils.NetUtils;
import com.obtabex.marketmanager.view.CustomProgressDialog;
import com.obtabex.marketmanager.view.Custom_dialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//收货地址列表界面
public class DeliverryAddressActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Application object that holds the logged-in user, the shared address list and the shared
	 * activity chain.
	 */
	private TyhcApplication mInstance;
	private ImageView title_left, backButton;
	private TextView textView, textView2, addressTextView;
	private Button title_right, increaseButton;
	private ListView listView = null;
	private MyAdapter adapter = null;
	/**
	 * Backs the adapter. It starts from the application's list, is refilled on each fetch and
	 * shrinks by one on each delete; it is only changed on the main thread inside handlers.
	 */
	private ArrayList<jsonAddress> addressArrayList;
	/**
	 * Activities opened along this flow; either back button finishes every one of them before this
	 * one.
	 */
	private ArrayList<Activity> activityArrayList;
	private boolean isThreadRunned;
	private jsonAddress address;
	private UserInfo userInfo;
	/**
	 * Written by the fetch thread just before it posts what 1, and read only when handler1 handles
	 * that message.
	 */
	private JSONArray jsonAdressList;
	/**
	 * Progress dialog created by initData; the handlers dismiss it on each outcome, and on what 0
	 * or a fetch result they also null it.
	 */
	private CustomProgressDialog pd;
	private boolean flag1, flag2, flag3, flag4;
	/**
	 * One thread each for fetch, delete, update and add; all four are interrupted in onPause,
	 * onStop and onDestroy.
	 */
	private Thread myThread1, myThread2, myThread3, myThread4;
	private AlertDialog dialog;

	/**
	 * Each extra is compared with its own name, so several could match and would run in this
	 * order. Example: extras "isRevised" and position 2 show the progress dialog and send an
	 * update for index 2 of the shared list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = (TyhcApplication) this.getApplication();
		userInfo = mInstance.getUser_2();
		flag1 = false;
		flag2 = false;
		flag3 = false;
		flag4 = false;
		isThreadRunned = false;

		// The application may not hold a list yet; an empty one keeps getCount and the fetch
		// handler from failing on null.
		addressArrayList = mInstance.getAddressList();

		if (addressArrayList == null) {

			addressArrayList = new ArrayList<jsonAddress>();
		}

		// Registering this activity lets a back press on any screen in the chain finish it too.
		activityArrayList = mInstance.getActivity();
		if (activityArrayList != null) {

			activityArrayList.add(this);

		}

		// Shows the list already held by the application, with no server call.
		if ("unRevised".equals(getIntent().getStringExtra("unRevised"))) {
			initView1();
		}

		// Coming from the info center, the list is loaded from the server, and handler1 then picks
		// the layout.
		if ("InfoCenterPage".equals(getIntent().getStringExtra("InfoCenterPage"))) {
			initData();
			isExitAddress();
		}
		// Pushes the entry at the given position to the server; when that succeeds, handler3
		// fetches the list again.
		if ("isRevised".equals(getIntent().getStringExtra("isRevised"))) {
			initData();
			Log.i("isRevised", "" + getIntent().getIntExtra("position", 0));
			removeValue(getIntent().getIntExtra("position", 0));

		}
		// Posts a new address built from the intent extras; when that succeeds, handler4 fetches
		// the list again.
		if ("IncreaseData".equals(getIntent().getStringExtra("IncreaseData"))) {
			initData();
			IncreaseData();
		}
		
		if ("ConfirmPayActivity".equals(getIntent().getStringExtra("ConfirmPayActivity"))) {
			initData();
			isExitAddress();
		}

	}

	/**
	 * Builds the list layout with a fresh adapter. It runs again after each successful fetch, and
	 * setContentView replaces the whole view tree, so listeners are bound again each time.
	 */
	public void initView1() {
		setContentView(R.layout.activity_delivery_address);
		title_left = (ImageView) findViewById(R.id.title_left);
		title_left.setImageDrawable(getResources().getDrawable(R.drawable.back_img));
		title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (activityArrayList != null && activityArrayList.size() > 0) {
					for (Activity activity : activityArrayList) {
						activity.finish();
					}
				}
				finish();
			}
		});

		textView = (TextView) findViewById(R.id.my_inventory);
		textView.setText("收货地址");

		title_right = (Button) findViewById(R.id.title_right);
		title_right.setText("新增");
		title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Stores the activity chain in the application before opening the editor, and
				// finishes this screen so the next visit goes through onCreate again.
				mInstance.setActivity(activityArrayList);
				Intent intent2 = new Intent(DeliverryAddressActivity.this, WriteAdressActivity.class);
				intent2.putExtra("IncreaseData", "IncreaseData");
				startActivity(intent2);
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.listview1);
		// A zero cache color hint makes the list's scroll cache transparent, so the layout
		// background shows while scrolling.
		listView.setCacheColorHint(0);

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		if (listView.getChildCount() > 0) {
			listView.removeAllViews();
		}
		adapter = new MyAdapter();
		listView.setAdapter(adapter);

	}

	/**
	 * Caches the three text views and the arrow image of one row, so a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewHolder {
		public TextView list_address_text1, list_address_text2, list_address_text3;
		public ImageView imageView;
	}

	/**
	 * Reads addressArrayList directly, so any change to that list must be followed by
	 * notifyDataSetChanged on the main thread.
	 */
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return addressArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when the list has no recycled view to hand over.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = View.inflate(DeliverryAddressActivity.this, R.layout.list_address_item, null);
				holder.list_address_text1 = (TextView) convertView.findViewById(R.id.list_item_textView1);
				holder.list_address_text2 = (TextView) convertView.findViewById(R.id.list_item_textView2);
				holder.list_address_text3 = (TextView) convertView.findViewById(R.id.list_item_textView3);
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_item_imageview);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			// 设置控件的值
			if (addressArrayList.get(position).getIsSelected() == 1) {
				holder.list_address_text2.setText("默认");
				holder.list_address_text2.setBackgroundColor(getResources().getColor(R.color.orange));
			} else {
				holder.list_address_text2.setText(null);
			}

			holder.imageView.setBackgroundResource(R.drawable.jt2x);
			// The first row line is name and contact joined by two spaces; the second is area and
			// address joined with no separator.
			holder.list_address_text1.setText(addressArrayList.get(position).getName() + "  " + addressArrayList.get(position).getContact());
			holder.list_address_text3.setText(addressArrayList.get(position).getArea() + addressArrayList.get(position).getAddress());

			return convertView;
		}

	}

	/**
	 * Handles the result of the delete call that notifyServer starts.
	 */
	private Handler handler2 = new Handler() {

		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Any reply missing (what 0) closes the dialog, opens the no-network screen and
				// finishes this one.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd = null;
					Log.d("TAG", "进度条消失!!");
				}
				Intent intent = new Intent(DeliverryAddressActivity.this, NoNetServerError.class);
				startActivity(intent);
				finish();

				break;

			case 1:
				Log.i("addressArrayList", "" + addressArrayList.size());
				// The index comes from the bundle that notifyServer filled, so the same entry that
				// was sent to the server is removed; it defaults to 0 if the bundle lacks it.
				addressArrayList.remove(msg.getData().getInt("position", 0));
				Log.i("addressArrayList", "" + addressArrayList.size());
				adapter.notifyDataSetChanged();

				break;
			case 2:
				String message = (String) msg.obj;

				Dialog_Utils.pumpDialog(DeliverryAddressActivity.this, "删除收货地址失败", message, "确定");

				break;
			case 3:
				Toast.makeText(DeliverryAddressActivity.this, "JSON解析异常", Toast.LENGTH_LONG).show();
				break;
			}

		}
	};
	/**
	 * Handles the result of the fetch call that isExitAddress starts.
	 */
	private Handler handler1 = new Handler() {

		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd = null;
					Log.d("TAG", "进度条消失!!");
				}
				Intent intent = new Intent(DeliverryAddressActivity.this, NoNetServerError.class);
				startActivity(intent);
				finish();

				break;

			case 1:
				Log.i("jsonAdressList", "" + jsonAdressList.length());
				if (jsonAdressList != null && jsonAdressList.length() > 0) {

					// Clearing first keeps entries from doubling when the list is fetched again
					// after an add or update.
					if (addressArrayList != null && addressArrayList.size() > 0) {

						addressArrayList.clear();
					}
					for (int i = 0; i < jsonAdressList.length(); i++) {
						try {
							// Each element needs keys def, id, contact, name, area and address. An
							// element that fails to parse is skipped and the rest are still added.
							// Example: if three elements arrive and the second lacks "area", the
							// list holds two.
							address = new jsonAddress(jsonAdressList.getJSONObject(i).getInt("def"), jsonAdressList.getJSONObject(i).getString("id"), jsonAdressList
									.getJSONObject(i).getString("contact"), jsonAdressList.getJSONObject(i).getString("name"), jsonAdressList.getJSONObject(i).getString(
									"area"), jsonAdressList.getJSONObject(i).getString("address"));

							addressArrayList.add(address);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					if (pd != null && pd.isShowing()) {
						pd.dismiss();
						pd = null;
						Log.d("TAG", "进度条消失!!");
					}

					// Rebuilds the list layout so the new adapter shows the refilled list.
					initView1();

				} else {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
						pd = null;
						Log.d("TAG", "进度条消失!!");
					}
					// An empty data array switches to the empty-state layout instead of the list.
					initView2();

				}

				break;
			case 2:

				String message = (String) msg.obj;

				// Here the dialog is dismissed but the field keeps its reference, unlike the what
				// 0 and what 1 paths.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				Dialog_Utils.pumpDialog(DeliverryAddressActivity.this, "获取地址列表失败", message, "确定");

				break;
			case 3:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(DeliverryAddressActivity.this, "JSON解析异常", Toast.LENGTH_LONG).show();
				break;
			}

		}
	};

	/**
	 * Empty-state layout with a hint text, a back button and an add button.
	 */
	public void initView2() {
		setContentView(R.layout.shipping_address);

		backButton = (ImageView) findViewById(R.id.title_left);
		backButton.setBackgroundResource(R.drawable.back_img);

		textView2 = (TextView) findViewById(R.id.mytiemo_textview1);
		textView2.setText("您还没有收获地址哦,去右上角添加吧！");
		Drawable img = getResources().getDrawable(R.drawable.dz2x);
		// setCompoundDrawables draws a drawable within its own bounds, so the bounds are set to
		// its minimum size first.
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		textView2.setCompoundDrawables(img, null, null, null);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (activityArrayList != null && activityArrayList.size() > 0) {
					for (Activity activity : activityArrayList) {
						activity.finish();
					}
				}
				finish();
			}
		});

		increaseButton = (Button) findViewById(R.id.title_right);
		increaseButton.setText("新增");
		increaseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This path stores the address list in the application before opening the editor
				// in add mode.
				mInstance.setAddressList(addressArrayList);
				Intent intent = new Intent(DeliverryAddressActivity.this, WriteAdressActivity.class);
				intent.putExtra("IncreaseData", "IncreaseData");
				startActivity(intent);

				finish();
			}
		});

		addressTextView = (TextView) findViewById(R.id.my_inventory);
		addressTextView.setText("收货地址");

	}

	/**
	 * The instance from createDialog replaces the one built on the line before. It cannot be
	 * cancelled, so only a handler closes it once the thread reports back.
	 */
	private void initData() {
		pd = new CustomProgressDialog(this);
		pd = CustomProgressDialog.createDialog(this);
		pd.setCancelable(false);
		pd.setMessage("正在加载数据,请稍后...");
		pd.show();
	}

	/**
	 * Fetch call; reply code 200 means success and carries the addresses in "data".
	 */
	private void isExitAddress() {
		myThread1 = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				JSONObject json = new JSONObject();
				try {
					json.put("phone", userInfo.getPhone());
					json.put("appkey", userInfo.getAppkey());
					json = NetUtils.HttpPostData(getResources().getString(R.string.delivery_findAddress), json.toString());
					if (json != null) {

						int code = json.getInt("code");
						Log.i("code", "" + code);
						if (code == 200) {

							msg.what = 1;
							jsonAdressList = json.getJSONArray("data");

						}

						else {
							msg.what = 2;
						}
						// "message" is read on every reply. If it is missing, the JSONException
						// sets what to 3 even after a 200, and the data is not shown.
						msg.obj = json.getString("message");

					} else {
						msg.what = 0;
					}

				} catch (JSONException e) {
					msg.what = 3;
					e.printStackTrace();

				} finally {
					// The finally block posts the message whichever way the try block ends, so
					// handler1 always hears back, including after a JSON error.
					handler1.sendMessage(msg);
				}

			}
		});
		myThread1.start();
	}

	/**
	 * Delete call for the entry at position; reply code 211 means success, and any other code
	 * reports the server's message.
	 */
	protected void notifyServer(final int position) {

		myThread2 = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				JSONObject json = new JSONObject();
				try {

					json.put("id", addressArrayList.get(position).getId());
					json.put("appkey", userInfo.getAppkey());
					json.put("phone", userInfo.getPhone());
					json = NetUtils.HttpPostData(getResources().getString(R.string.delivery_DelAddress), json.toString());

					if (json != null) {
						int code = json.getInt("code");
						if (code == 211) {

							msg.what = 1;
							Bundle bundle = new Bundle();

							// Carries the index to handler2, which removes that entry on the main
							// thread.
							bundle.putInt("position", position);
							msg.setData(bundle);

						}

						else {
							msg.what = 2;
						}
						msg.obj = json.getString("message");

					} else {
						msg.what = 0;
					}

				} catch (JSONException e) {
					msg.what = 3;
					e.printStackTrace();

				} finally {
					handler2.sendMessage(msg);
				}

			}
		});
		myThread2.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isThreadRunned = false;
	}

	@Override
	protected void onDestroy() {
		// Interrupts every thread that has been started on this screen.
		if (myThread1 != null) {
			myThread1.interrupt();
		}
		if (myThread2 != null) {
			myThread2.interrupt();
		}
		if (myThread3 != null) {
			myThread3.interrupt();
		}
		if (myThread4 != null) {
			myThread4.interrupt();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		if (myThread1 != null) {
			myThread1.interrupt();
		}
		if (myThread2 != null) {
			myThread2.interrupt();
		}
		if (myThread3 != null) {
			myThread3.interrupt();
		}
		if (myThread4 != null) {
			myThread4.interrupt();
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		if (myThread1 != null) {
			myThread1.interrupt();
		}
		if (myThread2 != null) {
			myThread2.interrupt();
		}
		if (myThread3 != null) {
			myThread3.interrupt();
		}
		if (myThread4 != null) {
			myThread4.interrupt();
		}
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Moves to the editor with the tapped index and an "onItemClick" marker. Both shared lists
		// go to the application first so the editor can read that entry.
		listView.setAdapter(adapter);
		mInstance.setActivity(activityArrayList);
		mInstance.setAddressList(addressArrayList);
		Intent intent = new Intent(this, WriteAdressActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("onItemClick", "onItemClick");
		startActivity(intent);
		// This checks the activity's dialog field; the confirm dialog from a long press is held in
		// a local variable instead.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
		finish();

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// The listeners below are set through static methods of Custom_dialog, after the dialog
		// has been created.
		final Dialog dialog = Custom_dialog.pumpDialog(this, "用户提醒", "您确定要删除当前的地址吗？", "取消", "确认删除");

		Custom_dialog.setOnCancleListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		Custom_dialog.setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the result as RESULT_OK before the delete request is started.
				DeliverryAddressActivity.this.setResult(RESULT_OK);
				notifyServer(position);

				dialog.dismiss();
			}
		});

		Custom_dialog.setCancleListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Returns true, so the long press is reported as consumed.
		return true;
	}

	/**
	 * Update call that sends every field of the entry at position from the shared list; reply code
	 * 210 means success.
	 */
	private void removeValue(final int position) {
		myThread3 = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				JSONObject json = new JSONObject();
				try {
					json.put("phone", userInfo.getPhone());
					json.put("appkey", userInfo.getAppkey());
					json.put("id", addressArrayList.get(position).getId());
					json.put("contact", addressArrayList.get(position).getContact());
					json.put("name", addressArrayList.get(position).getName());
					json.put("area", addressArrayList.get(position).getArea());
					json.put("address", addressArrayList.get(position).getAddress());
					// The default flag is sent under the key "def", the same key the fetch reads
					// it back from.
					json.put("def", addressArrayList.get(position).getIsSelected());
					json = NetUtils.HttpPostData(getResources().getString(R.string.delivery_updateAddress), json.toString());
					if (json != null) {

						if (json.getInt("code") == 210) {

							msg.what = 1;
						} else {
							msg.what = 2;
						}
						msg.obj = json.getString("message");

					} else {
						msg.what = 0;
					}

				} catch (JSONException e) {
					msg.what = 3;
					e.printStackTrace();

				} finally {
					handler3.sendMessage(msg);
				}

			}
		});
		myThread3.start();
	}

	/**
	 * Add call built from intent extras. "def" takes the int extra "id" and falls back to 0 when
	 * it is absent; reply code 210 means success.
	 */
	private void IncreaseData() {

		myThread4 = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				JSONObject json = new JSONObject();
				try {
					Log.i("id", "" + getIntent().getIntExtra("id", 0));
					json.put("def", getIntent().getIntExtra("id", 0));
					json.put("phone", userInfo.getPhone());
					json.put("appkey", userInfo.getAppkey());
					json.put("contact", getIntent().getStringExtra("contact"));
					json.put("name", getIntent().getStringExtra("name"));
					json.put("area", getIntent().getStringExtra("area"));
					json.put("address", getIntent().getStringExtra("address"));
					json = NetUtils.HttpPostData(getResources().getString(R.string.delivery_addAddress), json.toString());
					if (json != null) {

						int code = json.getInt("code");
						Log.i("WriteAdressActivity", "" + code);
						if (code == 210) {
							msg.what = 1;

						} else {
							msg.what = 2;
						}

						msg.obj = json.getString("message");

					} else {
						msg.what = 0;
					}

				} catch (JSONException e) {
					msg.what = 3;
					e.printStackTrace();

				} finally {
					handler4.sendMessage(msg);
				}

			}
		});
		myThread4.start();
	}

	/**
	 * Handles the result of the update call that removeValue starts.
	 */
	private Handler handler3 = new Handler() {

		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd = null;
					Log.d("TAG", "进度条消失!!");
				}
				Intent intent = new Intent(DeliverryAddressActivity.this, NoNetServerError.class);
				startActivity(intent);
				finish();

				break;
			case 1:
				// On success the update thread is interrupted and the list is fetched again; the
				// progress dialog stays open until handler1 closes it.
				myThread3.interrupt();
				isExitAddress();

				break;
			case 2:
				String message = (String) msg.obj;
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// A refused update keeps the current screen and shows the server's message in a
				// dialog.
				Dialog_Utils.pumpDialog(DeliverryAddressActivity.this, "收货地址提交失败", message, "确定");

				break;
			case 3:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(DeliverryAddressActivity.this, "JSON解析异常", Toast.LENGTH_LONG).show();
				break;
			}

		}
	};

	/**
	 * Handles the result of the add call, the same way as handler3.
	 */
	private Handler handler4 = new Handler() {

		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd = null;
					Log.d("TAG", "进度条消失!!");
				}
				Intent intent = new Intent(DeliverryAddressActivity.this, NoNetServerError.class);
				startActivity(intent);
				finish();

				break;
			case 1:
				// On success the add thread is interrupted and the list is fetched again, so the
				// new address appears once handler1 rebuilds the list.
				myThread4.interrupt();
				isExitAddress();

				break;
			case 2:
				String message = (String) msg.obj;
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				Dialog_Utils.pumpDialog(DeliverryAddressActivity.this, "收货地址提交失败", message, "确定");

				break;
			case 3:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(DeliverryAddressActivity.this, "JSON解析异常", Toast.LENGTH_LONG).show();
				break;
			}

		}
	};
}
