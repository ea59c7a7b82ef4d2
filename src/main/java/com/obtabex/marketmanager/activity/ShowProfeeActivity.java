/*
 * Shows the signed-in user's earnings screen and links to the withdraw and detail screens.
 * onCreate takes the user from the application object and calls initView, which inflates the
 * earnings layout and at once calls getUserProfit. Each request hands HandleAsync a listener:
 * getResult posts the user id to a server route, and parse reads the JSON reply. The shared
 * SweetAlertDialog spinner is shown before each request and dismissed when parse starts.
 * getFriendList rebuilds the screen with initView or with the empty-friends layout from initview1,
 * depending on how many friends come back.
 */
package com.obtabex.marketmanager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TakeMoneyActivity;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.FriendBean;
import com.obtabex.marketmanager.bean.UserBean;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.Dialog_Utils;
import com.obtabex.marketmanager.utils.ShareUtils;
import com.obtabex.marketmanager.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowProfeeActivity extends Parent {
	private TextView has_money;
	private TextView month_money;
	private TextView today_money;
	private LinearLayout lin_today_profit;
	private LinearLayout lin_month_profit;
	private UserBean userbean;
	private Button getMoney;
	private TyhcApplication mInstance;
	/**
	 * every, month and profit hold the latest "every", "month" and "balance" strings from a
	 * shopgain reply; both getData and getUserProfit write them.
	 */
	String every;
	private String month;
	private String profit;

	private FriendBean friendBean;
	private TextView myfriend_text_title;

	/**
	 * getFriendList appends parsed friends here and nothing in this class clears the list, so each
	 * call adds to what earlier calls loaded.
	 */
	private ArrayList<FriendBean> friend_arraylist;

	ShareUtils shareUtil;
	private ImageView backButton;
	private ImageView title_left;
	private TextView addressTextView;
	/**
	 * One progress dialog is shared by all requests: each request shows it only if it is hidden,
	 * and the first reply to arrive dismisses it.
	 */
	private SweetAlertDialog sweet;
	private TextView textView1;
	private Button fxButton;

	private TextView multi_friend;
	
	private ListView myfriend_listListView;
	SimpleDateFormat df;

	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = (TyhcApplication) getApplication();
		userbean = mInstance.userbean;
		shareUtil = new ShareUtils(this);
		friend_arraylist = new ArrayList<FriendBean>();
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sweet = new SweetAlertDialog(ShowProfeeActivity.this, SweetAlertDialog.PROGRESS_TYPE);
		
	     String isAgent = getIntent().getBooleanExtra("isAgent", false)+"";

				// initView also starts getUserProfit, so the profit request runs each time the
				// activity is created.
				initView();
	}
	
	
	
	
	protected void getFriendList(){
		if(!sweet.isShowing()){
			sweet.show();
		}
		// HandleAsync takes a listener whose getResult produces the raw response text and whose
		// parse receives that text.
		new HandleAsync().excute(new HandleAsync.Listener() {
			
			@Override
			public void parse(String result) {
				if(sweet.isShowing()){
					sweet.dismiss();
				}
				// On a null or empty reply, parse returns after the spinner is closed and leaves
				// the screen unchanged.
				if(StringUtil.isNullOrEmpty(result)) return ;
				// Replies that lack the text "state" are ignored without any message.
				if(result.contains("state")){
					JSONArray jsonAddressList =new JSONArray();
		   			try {
		   				JSONObject obj = new JSONObject(result);
		   				String state = obj.getString("state");
		   				String message = obj.getString("message");
		   				// Here state is compared as the string "1", while getData and
		   				// getUserProfit read it with getInt.
		   				if ("1".equals(state)&& jsonAddressList!=null) {
		   					jsonAddressList = obj.getJSONArray("friend");
		   				  Log.i("jsonAdressList", "" + jsonAddressList.length());
						// A non-empty friend list calls initView, which re-inflates the earnings
						// layout and sends a new profit request; an empty list switches to the
						// friendless layout.
						if (jsonAddressList.length() > 0) {
							for (int i = 0; i < jsonAddressList.length(); i++) {
								// Each entry is parsed in its own try, so an entry without
								// "username" or "phone" is skipped and the remaining entries still
								// load.
								try {
									friendBean = new FriendBean(
											jsonAddressList.getJSONObject(i)
													.getString("username"),
											jsonAddressList.getJSONObject(i)
													.getString("phone"));
									friend_arraylist.add(friendBean);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							initView();
						} else {
							initview1();
						}
		   			}else{
		   				// Any state other than "1" shows the server's message in a dialog with a
		   				// confirm button.
		   				Dialog_Utils.pumpDialog(ShowProfeeActivity.this, message, null, "确定");
		   			}
				 } catch (JSONException e) {
					e.printStackTrace();
				}
			}
		  }
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// Appending "" turns the user id into a string. userbean must already be set,
				// which onCreate does from the application object.
				paras.add(new Pair("id", userbean.getUserId()+""));
				return HttpEntity.doPostLocal("index.php?r=closefriends/index", paras);
			}
		});
	}
	
	
	protected void getData(){
		if(!sweet.isShowing()){
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			
			@Override
			public void parse(String result) {
				if(sweet.isShowing()){
					sweet.dismiss();
				}
				if(StringUtil.isNullOrEmpty(result)) return ;
				if(result.contains("state")){
					try {
						JSONObject json = new JSONObject(result);
					// getData only stores the three values and updates no view; a missing key
					// throws JSONException, which is printed and leaves the fields as they were.
					if(json.getInt("state")==1){
						every = json.getString("every");
						month = json.getString("month");
						profit =json.getString("balance");
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
				}
			}
			
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("id", userbean.getUserId()+""));
				return HttpEntity.doPostLocal("index.php?r=shopgain", paras);
			}
		});
		
		
	}
	
	  public void getUserProfit() {
			if(!sweet.isShowing()){
				sweet.show();
			}
			new HandleAsync().excute(new HandleAsync.Listener() {
				
				@Override
				public void parse(String result) {
				Log.i("result", "" + result);
					if(sweet.isShowing()){
						sweet.dismiss();
					}
					if(StringUtil.isNullOrEmpty(result)) return ;
						try {
							JSONObject obj = new JSONObject(result);
							// On state 1 the views are filled; for example, a balance of "12.50"
							// is shown as "￥12.50". Any other state shows the server message as a
							// toast, and a missing "state" key ends up in the catch.
							if(obj.getInt("state")==1){
								every = obj.getString("every");
								 month = obj.getString("month");
								 profit = obj.getString("balance");
								 has_money.setText("￥"+profit);
								 month_money.setText(month+"");
								 today_money.setText(every+"");
								 // This is the only place the class gives the withdraw button a
								 // listener, so the listener is attached only after a successful
								 // reply.
								 getMoney.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {// 提现
										Intent intent = new Intent(ShowProfeeActivity.this,TakeMoneyActivity.class);
										startActivity(intent);
										// Finishing after starting TakeMoneyActivity removes this
										// screen from the back stack, so going back from the
										// withdraw screen does not return here.
										ShowProfeeActivity.this.finish();
										}
									});
							}else{
								// A duration of 0 is the value of Toast.LENGTH_SHORT.
								Toast.makeText(ShowProfeeActivity.this, obj.getString("message"), 0).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				      }
					@Override
					public String getResult() {
						ArrayList<Pair> paras = new ArrayList<Pair>();
						paras.add(new Pair("id", userbean.getUserId()+""));
						return HttpEntity.doPostLocal("index.php?r=shopgain/index", paras);
					}
				});
	       }
	

	@Override
	public void onBackPressed() {
		// Both static refresh flags are cleared before leaving, as the back button set up in
		// initview1 also does.
		TyhcApplication.data_fresh = false;
		TyhcApplication.view_fresh = false;
		super.onBackPressed();
	}

	public void initview1() {
		// This replaces the whole content with the shipping_address layout and reuses its widgets
		// to show the no-friends message.
		setContentView(R.layout.shipping_address);		
		backButton = (ImageView) findViewById(R.id.title_left);
		backButton.setBackgroundResource(R.drawable.back_img);
		
		textView1 = (TextView) findViewById(R.id.mytiemo_textview1);
		textView1.setText("您还没有分享好友，赶快分享赢取积分");
		textView1.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.empty_friend_icon, 0, 0);

		// setCompoundDrawables does not measure the drawable itself, so the bounds must be set
		// from its minimum size first. The call sets all four sides at once, so the top icon set
		// just above is replaced and only hy2x on the left remains.
		Drawable img = getResources().getDrawable(R.drawable.hy2x);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		textView1.setCompoundDrawables(img, null, null, null);

		fxButton = (Button) findViewById(R.id.title_right);
		fxButton.setBackgroundResource(R.drawable.fenx2x);
		fxButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareUtil.showCustomUI();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TyhcApplication.data_fresh = false;
				TyhcApplication.view_fresh = false;
				finish();
			}
		});

		addressTextView = (TextView) findViewById(R.id.my_inventory);
		addressTextView.setText("我的好友");

	}

	protected void initView() {
		// Each call re-inflates the layout and rebinds the view fields, so old view references
		// become stale.
		setContentView(R.layout.activity_show_profee);
		has_money = (TextView) findViewById(R.id.has_money);
		month_money = (TextView) findViewById(R.id.month_money);
		today_money = (TextView) findViewById(R.id.today_money);
		lin_today_profit = (LinearLayout) findViewById(R.id.lin_today_profit);
		lin_month_profit = (LinearLayout) findViewById(R.id.lin_month_profit);
		getMoney = (Button) findViewById(R.id.get_money);
		setTitle("我的收益");
		setLabel("我的收益");
		setTopRightBtnSatate(View.GONE, null);
		getUserProfit();

	}

	/**
	 * The View parameter gives this and searchMonthProfit the public void method(View) shape that
	 * a layout onClick attribute needs. The two methods differ only in the route and title extras
	 * they pass to My_Friend_Activity.
	 */
	public void searchTodayProfit(View view) {
		Intent it = new Intent();
		it.setClass(ShowProfeeActivity.this, My_Friend_Activity.class);
		it.putExtra("type", "getUnderShopProfit");
		it.putExtra("search", "index.php?r=shopgain/lowerleveltoday");
		it.putExtra("title","今日收益明细");
		startActivity(it);
	}

	public void searchMonthProfit(View view) {
		Intent it = new Intent();
		it.setClass(ShowProfeeActivity.this, My_Friend_Activity.class);
		it.putExtra("type", "getUnderShopProfit");
		it.putExtra("search", "index.php?r=shopgain/lowerlevelmonth");
		it.putExtra("title","本月收益明细");
		startActivity(it);
	}

	class ViewHolder {
		public TextView list_address_text2;
		public TextView list_address_text3;
		public ImageView imageView;
	}

}
