/*
 * Shows a list of the current user's subordinate shops or agents, each with a money amount and a
 * count, fetched from the server. onCreate reads the "type", "search" and "title" intent extras;
 * only type "getUnderShopProfit" leads on to initUnderProfit. initUnderProfit sets the layout and
 * an identity label, attaches MyBaseAdapter to the list, then calls getData1 with the "search"
 * extra as the request path. getData1 posts the user id in the background through HandleAsync,
 * appends each parsed entry to shopList and notifies the adapter, which draws every row from
 * shopList. getFriendData and initData are not called from within this class.
 */
package com.obtabex.marketmanager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.MyFriendBean;
import com.obtabex.marketmanager.bean.UserBean;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class My_Friend_Activity extends Parent {
	private RelativeLayout title_bar;
	private ImageView backButton;	// 返回按钮
	private Button fxButton;
	private ImageView title_left;
	private ListView friend_listview;
	private DeliverryAddressActivity.MyAdapter adapter;
	private LinearLayout friend_list;
	private LinearLayout lin_friend_empty;
	private LinearLayout lin_friend_no_net;
	private MyFriendBean myFriendBean;
	private DeliverryAddressActivity.MyAdapter friend_adapter;
	private TextView friend_count;
	private ArrayList<MyFriendBean> FriendList;
	private TextView tv_add_friend;
	private TextView multi_friend;
	private TextView addressTextView;
	private TextView myfriend_text_title;
	private TextView textView1;
	protected int sum;
	private MyBaseAdapter baseAdapter;
	private String Tag = "我的好友";
	private UserBean userbean;
	private TyhcApplication mInstance;
	SimpleDateFormat df;
	private Thread thread1, thread2;
	private ListView myfriend_listListView;
	private TextView current_time;
	private JSONArray jsonAdressList;
	private CustomProgressDialog pd;

	// 定义店铺集合
	ArrayList<UnderShop> shopList = new ArrayList<UnderShop>();

	@Override
	public void onBackPressed() {
		// The two static flags on TyhcApplication are set to false after the default back
		// handling, so any screen reading them afterwards sees false.
		super.onBackPressed();
		TyhcApplication.view_fresh = false;
		TyhcApplication.data_fresh = false;
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		mInstance = (TyhcApplication) getApplication();
		userbean = TyhcApplication.userbean;
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		FriendList = new ArrayList<MyFriendBean>();
		Intent intent=getIntent();
		String type=intent.getStringExtra("type");
		String search=intent.getStringExtra("search");
		String title=intent.getStringExtra("title");
		// The first test adds nothing, because type must equal "getUnderShopProfit" for the branch
		// to run; any other type, including a null one, sets no layout here.
		if (!"getFriendData".equals(type) && "getUnderShopProfit".equals(type)) {
			initUnderProfit(search,title);
		}
	}

	// 获取好友列表
	private void getFriendData() {
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (!StringUtil.isNullOrEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						// Both fields are read before state is checked, so a reply without
						// "recordCount" throws and is caught below, and neither the views nor
						// FriendList change.
						int state = json.getInt("state");
						int friendCount = json.getInt("recordCount");
						if (state == 1) {
							// 如果好友数量大于0，则显示自定义的listview，否则显示其他的内容
							if (friendCount > 0) {
								friend_list.setVisibility(View.VISIBLE);
								lin_friend_empty.setVisibility(View.GONE);
								// The header shows the server's recordCount, not the length of the
								// "friend" array.
								friend_count.setText("我的好友( " + friendCount + ")");
								JSONArray jsonFriendArray = json.getJSONArray("friend");
								// An element missing "id" or "username" is skipped by the inner
								// catch while the rest are still added. FriendList is never
								// cleared, so a second call appends duplicates.
								for (int i = 0; i < jsonFriendArray.length(); i++) {
									JSONObject jsonObject = jsonFriendArray.getJSONObject(i);
									try {
										myFriendBean = new MyFriendBean(jsonObject.getString("id"),
												jsonObject.getString("username"));
										FriendList.add(myFriendBean);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								adapter.notifyDataSetChanged();

							} else {
								lin_friend_empty.setVisibility(View.VISIBLE);
								lin_friend_no_net.setVisibility(View.GONE);
								// The click handler is bound again on each empty reply; each tap
								// opens InviteFriendActivity.
								tv_add_friend = (TextView) findViewById(R.id.tv_add_friend);
								tv_add_friend.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(My_Friend_Activity.this, InviteFriendActivity.class);
										startActivity(intent);
									}
								});

								friend_list.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// Concatenating with "" turns the numeric user id into the string the Pair needs.
				String s = TyhcApplication.userbean.getUserId() + "";
				paras.add(new Pair("id", s));
				return HttpEntity.doPostLocal("index.php?r=closefriends/index", paras);
			}
		});
	}

	private void initData() {
		pd = new CustomProgressDialog(My_Friend_Activity.this);
		// The dialog built on the line above is replaced at once by the one createDialog returns.
		pd = CustomProgressDialog.createDialog(My_Friend_Activity.this);
		pd.setMessage("正在加载数据,请稍后...");
		// Being non-cancelable, the dialog stays up until code dismisses it; getData1 does so and
		// sets pd to null.
		pd.setCancelable(false);
		pd.show(); // 显示进度条（循环滚动）

	}

	// 代理商以下店铺或代理商的盈利规则
	public void getData1(final String uri) {
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				// A null or empty reply skips everything, including dismissing the progress
				// dialog.
				if (!StringUtil.isNullOrEmpty(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.getInt("state") == 1) {
							// 如果记录数大于0，则刷新列表，否则提示没有下辖店铺或代理
							if (obj.getInt("recordCount") > 0) {
								// Each element needs "uid", "username" and integer "every" and
								// "count". If one fails, the entries added before it stay in
								// shopList, but the catch skips notifyDataSetChanged.
								JSONArray data = obj.getJSONArray("ShopGain_all");
								for (int i = 0; i < data.length(); i++) {
									JSONObject shopinfo = (JSONObject) data.get(i);
									UnderShop shop = new UnderShop(shopinfo.getString("uid"),
											shopinfo.getString("username"), shopinfo.getInt("every"),
											shopinfo.getInt("count"));
									shopList.add(shop);
								}
								baseAdapter.notifyDataSetChanged();
							} else {
								// A duration of 0 is Toast.LENGTH_SHORT.
								Toast.makeText(My_Friend_Activity.this, "您还没有下辖店铺或代理", 0).show();
							}
						} else {
							// The error text is read under the key "messge", spelled exactly as
							// the server is expected to send it.
							Toast.makeText(My_Friend_Activity.this, obj.getString("messge"), 0).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This runs after both success and JSON failure; pd is set to null so a later
					// reply skips the dismissal.
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
						pd = null;
						Log.d("TAG", "进度条消失!!");
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("id", userbean.getUserId() + ""));
				// uri is passed unchanged as the path, just as getFriendData passes its fixed
				// path.
				return HttpEntity.doPostLocal(uri, paras);
			}
		});
	}

	/**
	 * 初始化视图数据--下级店铺/代理商盈利规则
	 */
	public void initUnderProfit(String search,String title) {
		// The user is read from the static field on TyhcApplication; a null user or user type
		// would throw at the comparisons below.
		UserBean ub = TyhcApplication.userbean;
		setContentView(R.layout.myfriend_layout1);
		setLabel(title);
		setTag(title);
		setTopRightBtnSatate(View.GONE, null);
		// 判断显示 您当前的身份是
		multi_friend = (TextView) findViewById(R.id.multi_friend);
		// Only these three type values change the label; any other value leaves the layout's own
		// text in multi_friend.
		if (ub.getUser_type().equals("省代")) {
			multi_friend.setText("您当前的身份是省代理（从每月1号开始累计）");
		}
		if (ub.getUser_type().equals("市代")) {
			multi_friend.setText("您当前的身份是市代理（从每月1号开始累计）");
		}
		if (ub.getUser_type().equals("县代")) {
			multi_friend.setText("您当前的身份是区县代理（从每月1号开始累计）");
		}
		myfriend_listListView = (ListView) findViewById(R.id.myfriend_listview);
		// A cache color hint of 0 makes the list's scrolling cache transparent.
		myfriend_listListView.setCacheColorHint(0);
		if (myfriend_listListView.getChildCount()>0) {
			myfriend_listListView.removeAllViews();
		}
		
		baseAdapter = new MyBaseAdapter();
		myfriend_listListView.setAdapter(baseAdapter);
		getData1(search);// 代理商以下店铺或代理商的盈利规则

	}

	// 定义代理商列表的视图数据对象
	class UnderShop {
		/**
		 * every is shown with the suffix " 元" and count with " 张" in MyBaseAdapter.getView.
		 */
		String uid, username;
		int every, count;

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public int getEvery() {
			return every;
		}

		public void setEvery(int every) {
			this.every = every;
		}

		/**
		 * Values come straight from getData1's JSON fields "uid", "username", "every" and "count".
		 */
		public UnderShop(String uid, String username, int every, int count) {
			this.uid = uid;
			this.username = username;
			this.every = every;
			this.count = count;
		}
	}

	/******************************** 自定义BaseAdapter =分割线= ***********************************/
	public class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows shopList directly, so rows appear only after getData1 appends
			// entries and calls notifyDataSetChanged.
			return shopList.size();
		}

		@Override
		public Object getItem(int position) {
			return shopList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since UnderShop carries no numeric key.
			return position;
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means no recycled row is available; a new row is inflated and its
			// holder stored as the tag, and later rows reuse it.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(My_Friend_Activity.this, R.layout.activity_list_myfriend, null);
				holder.underAgent_name = (TextView) convertView.findViewById(R.id.underAgent_name);
				holder.mo_profit = (TextView) convertView.findViewById(R.id.mo_profit);
				holder.mo_count = (TextView) convertView.findViewById(R.id.mo_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.underAgent_name.setText(shopList.get(position).getUsername());
			// For example, an entry with every 150 and count 3 shows "150 元" here and "3 张" on the
			// next line.
			holder.mo_profit.setText(shopList.get(position).getEvery() + " 元");
			holder.mo_count.setText(shopList.get(position).getCount() + " 张");
			return convertView;
		}

	}

	// 优化--为了提高加载速度，流畅性
	class ViewHolder {
		/**
		 * getView fills only the three text fields, so imageView stays null.
		 */
		public ImageView imageView;
		public TextView underAgent_name;
		public TextView mo_profit;
		public TextView mo_count;
	}

	class ViewHolder2 {
		public TextView friend_username;
		public TextView uid;
	}
}
