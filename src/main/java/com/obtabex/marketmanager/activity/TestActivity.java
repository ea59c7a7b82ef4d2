/*
 * Shows one lottery item's detail screen, driven by the "gid" extra that every request sends.
 * onCreate injects views, asks the server for the item's chat group id, then initView wires the
 * banner, guide mask, refresh layout and click handlers and requests the detail data, and setData
 * builds three tabs. Each request goes through HandleAsync: getResult builds the POST parameters
 * and parse reads the JSON reply, updates views and ends the pull-to-refresh. getGroupId fills
 * groupid, joinGroup reads it, and isJoin records a successful group join so later chat taps skip
 * the server.
 */
package com.obtabex.marketmanager.activity;

import com.obtabex.marketmanager.net.MyConfig;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.androiddevelop.cycleviewpager.lib.CycleViewPager;
import cn.jpush.android.api.JPushInterface;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.library.tab.SlidingTabLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.fragment.AnounceHistoryFragment;
import com.obtabex.marketmanager.fragment.ExplainLotteryFragment;
import com.obtabex.marketmanager.fragment.LotteryHistoryFragment;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.scoremarket.LotorryShopcartActivity;
import com.obtabex.marketmanager.utils.AdBoardUtil;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.MoveImage;
import com.obtabex.marketmanager.view.StickHeaderViewPager;

import java.util.ArrayList;

import org.json.JSONObject;

public class TestActivity extends FragmentActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate{
	/**
	 * Holds only this activity and is handed to the application object in onCreate.
	 */
	private ArrayList<Activity> activitys = new ArrayList<Activity>();
	private ImageLoader imageloader;
	/**
	 * Banner image URLs from the last detail response; cleared and refilled on each load so
	 * refreshes do not pile up images.
	 */
	private ArrayList<String> imgurls = new ArrayList<String>();
	/**
	 * Item id from the launching intent, sent as "id", "lid" or "sid" depending on the request.
	 */
	private String gid;
    @ViewInject(R.id.rl_refresh_view)
	public BGARefreshLayout mRefreshLayout;

    @ViewInject(R.id.tv_title)
	TextView  tv_title;

    @ViewInject(R.id.iv_back)
	ImageView iv_back;

    @ViewInject(R.id.iv_confirm)
	ImageView iv_confirm;

	@ViewInject(R.id.iv_chat) 
	MoveImage iv_chat;

	@ViewInject(R.id.pb_lottery_progress)
	ProgressBar pb_lottery_progress;

	@ViewInject(R.id.tv_all_need_score)
	TextView tv_all_need_score;

	@ViewInject(R.id.tv_residue_score)
	TextView tv_residue_score;

	@ViewInject(R.id.tv_state)
	TextView tv_state;

	@ViewInject(R.id.stl_stick)
	SlidingTabLayout stl_stick;

	@ViewInject(R.id.shvp_content)
	public StickHeaderViewPager shvp_content;

	@ViewInject(R.id.tv_join_lottery)
	TextView tv_join_lottery;

	/**
	 * Set once the join request succeeds, so later chat taps open the chat directly.
	 */
	private boolean isJoin =false;
	/**
	 * Progress dialog shown only while the join-group request is running.
	 */
	private SweetAlertDialog sweet;
	private AdBoardUtil adTools;
	@ViewInject(R.id.lin_guide_mark)
	LinearLayout lin_guide_mark;

	//中奖者信息 
	@ViewInject(R.id.raiv_avatar)
	ImageView raiv_avatar;

	@ViewInject(R.id.tv_userinfo)
	TextView tv_userinfo;
	@ViewInject(R.id.tv_lottery_code)
	TextView tv_lottery_code;
	@ViewInject(R.id.tv_lottery_num)
	TextView tv_lottery_num;
	@ViewInject(R.id.tv_lottery_date)
	TextView tv_lottery_date;
	@ViewInject(R.id.lin_champion_info)
	LinearLayout lin_champion_info;
	private CycleViewPager cycleViewPager;

	private LotteryHistoryFragment lotteryFragment;
	private AnounceHistoryFragment anounceFragment;

	/**
	 * Stays 0 until getGroupId gets a state 1 reply, so a chat tap before then, or when gid is
	 * empty, shows the "no group chat" toast.
	 */
	private long groupid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		ViewUtils.inject(this);
		// getGroupId runs only when this extra is non-empty and a user is logged in; otherwise
		// groupid keeps its default 0.
		gid = getIntent().getStringExtra("gid");
		imageloader = TyhcApplication.getImageLoader();
		this.adTools = new AdBoardUtil(this);
		activitys.add(this);
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		TyhcApplication.getInstance().setActivity(activitys);
		if (!StringUtil.isEmpty(gid)) {
			getGroupId();
		}
		
		// initView must run before setData: it sets up the refresh layout and starts getData,
		// whose reply fills the banner and header views.
		initView();
		setData();
	}

	private void initView() {
		// The banner fragment is found through the framework fragment manager, not the support
		// manager used for the tabs.
		this.cycleViewPager = (CycleViewPager)getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);

		//聊天悬浮按钮
		iv_chat.setImageResource(R.anim.anim_chat_eyes);
		// The animation-list drawable does not play until start() is called.
		AnimationDrawable drawable =  (AnimationDrawable) iv_chat.getDrawable();
		drawable.start();

		setMask();
		initRefreshLayout();
		// Links the sticky-header pager with the refresh layout.
		shvp_content.setRefreshView(mRefreshLayout);

		//listener
		lin_guide_mark.setOnClickListener(this);
		iv_confirm.setOnClickListener(this);
		iv_chat.setOnClickListener(this);
		tv_join_lottery.setOnClickListener(this);
		iv_back.setOnClickListener(this);

		//request data
		getData();

	}

	private void initRefreshLayout() {
		// Routes pull-to-refresh and load-more callbacks to the two onBGARefreshLayout methods
		// below.
		this.mRefreshLayout.setDelegate(this);
		BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(this, false);
		this.mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
		// Load-more is hidden, so onBGARefreshLayoutBeginLoadingMore is reached only if the layout
		// triggers it some other way.
		this.mRefreshLayout.setLoadMoreVisiable(false);
	}

	private void setData()
	{
		// A limit of 3 keeps all three tab fragments alive, so switching tabs does not recreate
		// them.
		shvp_content.getViewPager().setOffscreenPageLimit(3);
		this.lotteryFragment = LotteryHistoryFragment.newInstance("参与记录",gid);
		this.anounceFragment = AnounceHistoryFragment.newInstance("往期揭晓",gid);
		ExplainLotteryFragment explainFragment = ExplainLotteryFragment.newInstance("抽奖说明");

		
		StickHeaderViewPager.StickHeaderViewPagerBuilder.stickTo(shvp_content)
		.setFragmentManager(getSupportFragmentManager())
		.addScrollFragments(lotteryFragment,anounceFragment,explainFragment)
		.notifyData();

		stl_stick.setViewPager(shvp_content.getViewPager());

		stl_stick.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Selecting a tab reloads its list: tab 0 loads page 1 of the participation
				// records, tab 1 the past results; tab 2, the explanation, loads nothing.
				switch (arg0) {
				case 0:
					lotteryFragment.getData(1);
					break;
				case 1:
					anounceFragment.getData();
					break;
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		shvp_content.getViewPager().setCurrentItem(0);
		// Loads the first tab's first page directly when the screen opens.
		lotteryFragment.getData(1);
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_back:
			// Returns result code 141 to the caller before closing.
			this.setResult(141);
			finish();
			break;

		case R.id.tv_join_lottery:
			joinGiftShopCart();
			break;

		case R.id.iv_chat:
			joinGroup();
			break;

		case R.id.iv_confirm:
			lin_guide_mark.setVisibility(View.GONE);
			SharedPreferences preferences=getSharedPreferences("Setting",MODE_PRIVATE);
			// Stores the flag that setMask reads, so the guide mask is not shown again.
			preferences.edit().putBoolean("read_chat", true).commit();
			break;
		}
	}

	private void joinGiftShopCart() {


		// Does nothing without a logged-in user, since the request needs the user id.
		if (TyhcApplication.userbean == null) {
			return;
		}
		// Blocks repeat taps while the request runs; parse turns the button back on first, so it
		// is usable again even if the reply is empty or bad JSON.
		tv_join_lottery.setClickable(false);
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid",TyhcApplication.userbean.getUserId()+""));
				
				paras.add(new Pair("sid",gid));
				return HttpEntity.doPostLocal("index.php?r=pshopcart/create", paras);
			}

			@Override
			public void parse(String result) {
				tv_join_lottery.setClickable(true);
				if(StringUtil.isNullOrEmpty(result)){
					Toast.makeText(TestActivity.this, "添加商品到购物车失败", 0).show();
				}else{
					try {
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");
						
						// Codes 200 and 202 both open the cart screen, 201 shows a fixed failure
						// toast, and any other code shows the server's message. A toast duration
						// of 0 is Toast.LENGTH_SHORT.
						if(code == 200||code == 202){

							Intent intent =new Intent(TestActivity.this,LotorryShopcartActivity.class);
							startActivity(intent);

						}else if(code == 201){
							Toast.makeText(TestActivity.this, "添加商品到购物车失败,请稍后重试", 0).show();
						}else{
							Toast.makeText(TestActivity.this, json.getString("message"), 0).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	private void startLotteryChatActivity(long groupId)
	{
		// Guards against groupId 0, the value groupid has before a state 1 group-id reply.
		if(groupId == 0l){
			Toast.makeText(TestActivity.this, "该商品没有创建群聊，请联系示例商城官方", 0).show();
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("isGroup", true);
		intent.putExtra("groupId", groupId);
		// Opens the chat as a group chat with an empty draft.
		intent.putExtra("draft", "");
		intent.setClass(this, LotteryChatActivity.class);
		startActivity(intent);
	}

	private void setMask()
	{
		SharedPreferences preferences= getSharedPreferences("Setting", MODE_PRIVATE);
		boolean isread = preferences.getBoolean("read_chat", false);
		
		// The guide mask is shown until iv_confirm is tapped. The confirm image keeps a 48:31
		// ratio to the screen width: width 1080 gives 1080 / 48 * 31 = 697.5, cast to 697 px.
		if (!isread) {
			DisplayMetrics  dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int  width = dm.widthPixels;
			int height =(int) (width/48.0f*31);
			iv_confirm.setLayoutParams(new LinearLayout.LayoutParams(width,height));
			lin_guide_mark.setVisibility(View.VISIBLE);
		}else {
			lin_guide_mark.setVisibility(View.GONE);
		}
	}

	/**
	 * 活动详情请求数据
	 */
	public void getData() 
	{
		if (TyhcApplication.userbean != null) {
			new HandleAsync().excute(new HandleAsync.Listener() {
				@Override
				public String getResult() {
					
					ArrayList<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("id", gid ));
					return HttpEntity.doPostLocal("index.php?r=pshop/main", paras);
				}

				@Override
				public void parse(String result) {
					
					// Stops the refresh spinner before the empty check, so an empty reply still
					// ends a pull-to-refresh.
					mRefreshLayout.endRefreshing();
					if (StringUtil.isNullOrEmpty(result)) {
						return;
					}

				
					try {
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");
						if (code == 200) {
							JSONObject data = json.getJSONObject("data");
							ArrayList<String> imgs =  new Gson().fromJson(data.getString("imgurls"), new TypeToken<ArrayList<String>>() {}.getType());
							imgurls.clear();
							imgurls.addAll(imgs);
							
							adTools.initialize(imgurls,cycleViewPager);
							tv_title.setText(data.getString("title"));
							tv_state.setText(data.getString("periods"));
							tv_all_need_score.setText(data.getString("total"));
							tv_residue_score.setText(data.getString("residue"));
							// The bar shows points already used: total 100 with residue 30 sets
							// max 100 and progress 70.
							pb_lottery_progress.setMax(data.getInt("total"));
							pb_lottery_progress.setProgress(data.getInt("total") -data.getInt("residue"));
							
							// Residue 0 means the item is fully taken, so the winner panel is
							// filled from the "lottery" object; otherwise it is hidden.
							if (data.getInt("residue") == 0) {
								
								lin_champion_info.setVisibility(View.VISIBLE);
								JSONObject lottery  =data.getJSONObject("lottery");
								String Nickname =lottery.getString("Nickname");
								// An empty nickname is replaced with a placeholder.
								if (TextUtils.isEmpty(Nickname)) {
									Nickname = "昵称未设置";
								}
								// The avatar URL is MyConfig.ImgUrl plus MemberLogo; head_icon
								// shows while loading and on error.
								imageloader.get(MyConfig.ImgUrl+ lottery.getString("MemberLogo"),
										ImageLoader.getImageListener(raiv_avatar, R.drawable.head_icon, R.drawable.head_icon));
								tv_userinfo.setText("中奖者："+Nickname+"  "+ lottery.getString("phone"));
								tv_lottery_code.setText(lottery.getString("gain"));
								tv_lottery_num.setText("参与次数: "+lottery.getString("sum")+"次");
								tv_lottery_date.setText("开奖时间："+lottery.getString("endtime"));
							}else {
								lin_champion_info.setVisibility(View.GONE);
							}
							
							
						}else{
							Toast.makeText(TestActivity.this, json.getString("message"), 0).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	public void getGroupId() 
	{
		if (TyhcApplication.userbean != null) {
			new HandleAsync().excute(new HandleAsync.Listener() {
				@Override
				public String getResult() {
					ArrayList<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("lid", gid ));
					return HttpEntity.doPostLocal("index.php?r=lotterychat/getgroupid", paras);
				}

				@Override
				public void parse(String result) {
					mRefreshLayout.endRefreshing();
					if (StringUtil.isNullOrEmpty(result)) {
						return;
					}
					try {
						JSONObject json = new JSONObject(result);
						// This reply is checked by "state" == 1, not by the "code" field used by
						// the detail and cart replies.
						int state = json.getInt("state");
						if (state == 1) {
							JSONObject data = json.getJSONObject("data");
							groupid = data.getLong("groupid");
							
						}else{
							Toast.makeText(TestActivity.this, json.getString("message"), 0).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	public void joinGroup() 
	{
		if (TyhcApplication.userbean != null) {
			// If the group id is still 0, only the toast is shown and no request is sent.
			if (groupid ==0) {
				Toast.makeText(TestActivity.this, "该商品没有创建群聊，请联系示例商城官方", 0).show();
			}else {
				// After a successful join in this activity, the chat opens without asking the
				// server again.
				if (isJoin && groupid!=0l) {
					startLotteryChatActivity(groupid);
				}else {
					if (!sweet.isShowing()&&sweet !=null) {
						sweet.show();
					}
					new HandleAsync().excute(new HandleAsync.Listener() {
						@Override
						public String getResult() {

							ArrayList<Pair> paras = new ArrayList<Pair>();
							paras.add(new Pair("phone", TyhcApplication.userbean.getPhoneNum()));
							paras.add(new Pair("groupid", groupid +""));
							return HttpEntity.doPostLocal("index.php?r=lotterychat", paras);
						}

						@Override
						public void parse(String result) {
							// The dialog is closed before any reply checks, so it also goes away
							// on an empty or bad reply.
							if (sweet.isShowing()) {
								sweet.dismiss();
							}

							mRefreshLayout.endRefreshing();
							if (StringUtil.isNullOrEmpty(result)) {
								return;
							}

							try {
								JSONObject json = new JSONObject(result);
								int state = json.getInt("state");
								if (state == 1) {
									isJoin=true;
									startLotteryChatActivity(groupid);
								}else{
									Toast.makeText(TestActivity.this, json.getString("message"), 0).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		
		getData();
		int index =shvp_content.getViewPager().getCurrentItem();
		// Both tabs' lists are cleared, but only the visible tab refreshes; the other tab reloads
		// when it is next selected. Any index other than 0, including the explanation tab,
		// refreshes the past-results tab.
		lotteryFragment.historyBeans.clear();
		anounceFragment.historyBeans.clear();
		if (index == 0) {
			lotteryFragment.refreshData();
		}else {
			anounceFragment.refreshData();
		}
	}

	@Override
	public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		
		Log.i("TestActivity", "加载更多······");
		int index =shvp_content.getViewPager().getCurrentItem();
		// Load-more goes to the participation tab for index 0 and to the past-results tab for any
		// other index.
		if (index == 0) {
			lotteryFragment.loadMoreData();
		}else {
			anounceFragment.loadMoreData();
		}
	}
	
	private static final String RecyclerViewSimpleFragment = null;

	@Override
	protected void onResume() 
	{
		// JPush is told about the resume, and Constant.loginJMessage runs on every resume, not
		// only on the first.
		JPushInterface.onResume(this);
		Constant.loginJMessage(this);
		super.onResume();
	}

	@Override
	protected void onPause() 
	{
		// Pairs with the JPushInterface.onResume call in onResume.
		JPushInterface.onPause(this);
		super.onPause();
	}

}
