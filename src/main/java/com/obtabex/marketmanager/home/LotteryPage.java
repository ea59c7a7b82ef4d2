/*
 * Builds a shop page with a header above a paged grid of goods loaded from the server; the header
 * holds the user's profile, a winners ticker and four sort tabs. Tab taps, the category popup and
 * onActivityResult set the shared type and tid fields, clear lotteryGoods, reset pageIndex to 1
 * and call getData. getData posts those fields and appends the parsed page to the same list the
 * grid adapter reads. refreshData reloads both the goods and, through getUserInfo, the profile and
 * winners list, whose entries a Timer then cycles in the ticker every four seconds. A
 * "com.action.login" broadcast reruns getUserInfo so the header follows login changes.
 */
package com.obtabex.marketmanager.home;

import com.obtabex.marketmanager.net.MyConfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.solrolix.widget.RoundedImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.LotteryGoodClassActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.TestActivity;
import com.obtabex.marketmanager.base.BasePage;
import com.obtabex.marketmanager.bean.LotteryGoodEntity;
import com.obtabex.marketmanager.bean.LotterySuccessBean;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.scoremarket.DrawCenterActivity;
import com.obtabex.marketmanager.scoremarket.LotorryShopcartActivity;
import com.obtabex.marketmanager.scoremarket.LotterySuccessListActivity;
import com.obtabex.marketmanager.scoremarket.RechargeGradeActivity;
import com.obtabex.marketmanager.scoremarket.SunOrderActivity;
import com.obtabex.marketmanager.scoremarket.adapter.ScoreMarketGoodAdapter;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.AutoTextView;
import com.obtabex.marketmanager.view.FocusedTextView;
import com.obtabex.marketmanager.view.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class LotteryPage extends BasePage implements View.OnClickListener,BGARefreshLayout.BGARefreshLayoutDelegate{
	GridViewWithHeaderAndFooter exchange_good_grid;
	private LayoutInflater inflater;
	private View rootView;
	private View headerView;
	private ImageView iv_lottery_shopcart, cursor;
	private RoundedImageView iv_lottery_avater;
	private TextView tv_lottery_nickname,tv_lottery_rank, tv_lottery_score, tv_lottery_class,tv_join_lottery,tv_show_lottery_order,tv_change_money,tv_unlogin,tv_progress_lable,tv_score_lable,tv_type_lable;
	private FocusedTextView lotorry_page_tv_news;
	private LinearLayout linear_lotorry_page_tv_news,lin_hot_lable,lin_progress_lable,lin_score_lable,lin_type_lable,lin_login ;
	private ImageLoader imageloader;
	private int index = 0;
	private String type = "hot";// hot is show,asc is Ascending desc is
								// Descending
	private int currentItem = 0, bmpW, offset;
	private TextView tv_hot_lable;
	private List<TextView> labels;
	private AutoTextView lotorry_page_roll_view;
	private Timer autoUpdate;
	private ArrayList<LotteryGoodEntity> lotteryGoods;
	private ScoreMarketGoodAdapter exchangeGoodAdapter;

	ListView listView;
	ArrayAdapter arrayAdapter;
	List<String> classes;
	PopupWindow popupWindow;
	/**
	 * True while the category popup is shown; onSelect and the popup's item click flip it.
	 */
	boolean toggle = false;
	/**
	 * Category id posted by getData, 0 meaning no category; it comes from the category screen's
	 * result and is reset to 0 by the price-sort cycle and the first popup entry.
	 */
	private int tid = 0;

	/**
	 * One-based page number appended to the request URL; reset to 1 whenever the list is cleared
	 * and advanced by load-more.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	private boolean isRefresh = false;
	/**
	 * Total record count from the last successful getData response, compared with
	 * pageIndex*pageSize to decide whether more pages remain.
	 */
	private int recordCount = 0;
	/**
	 * index1 and flag drive the ticker: index1 is the next entry of successBeans to show and flag
	 * is 1 while moving forward, -1 while moving back; getUserInfo resets both to 1 before
	 * starting a new timer.
	 */
	private int index1 = 1;
	private int flag = 1;
	private WindowManager wm;

	SweetAlertDialog sweet;

	/**
	 * Winner entries from the latest getUserInfo response; the ticker reads them on the UI thread.
	 */
	ArrayList<LotterySuccessBean> successBeans = new ArrayList<LotterySuccessBean>();
	private RelativeLayout rl_nav;
	public BGARefreshLayout mRefreshLayout;

	public LotteryPage(Context ct) {
		super(ct);
	}

	@Override
	public View initView(LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.lottery_page, null);
		// Created before initHeadView runs, because initHeadView ends in refreshData and getData
		// shows this dialog straight away.
		sweet=new SweetAlertDialog(ct, SweetAlertDialog.PROGRESS_TYPE);
		headerView = inflater.inflate(R.layout.lottey_page_headview, null);
		wm=(WindowManager)ct.getSystemService(Context.WINDOW_SERVICE);	
		headerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens DrawCenterActivity only when both the login flag and the user bean are
				// set, otherwise the login screen; the same check gates the buttons in onClick.
				if (TyhcApplication.isLogin && TyhcApplication.userbean!=null) {
					Intent intent = new Intent(ct,DrawCenterActivity.class);
					ct.startActivity(intent);
				} else {
					Intent intent = new Intent(ct,LoginActivity.class);
					ct.startActivity(intent);
				}	
			}
		});
		imageloader = TyhcApplication.getImageLoader();
		exchange_good_grid = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.exchange_good_grid);
		inflater = LayoutInflater.from(ct);
		mRefreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.rl_refresh_view);
		initHeadView();
		exchange_good_grid.addHeaderView(headerView);
		// initHeadView's refreshData runs while this list is still null, which is why refreshData
		// checks for null; the list made here is handed to the adapter, so clear and addAll
		// elsewhere change what the grid shows.
		if (lotteryGoods==null) {
			lotteryGoods=new ArrayList<LotteryGoodEntity>();
		}
		exchangeGoodAdapter=new ScoreMarketGoodAdapter(ct, lotteryGoods);
		exchange_good_grid.setAdapter(exchangeGoodAdapter);
		exchange_good_grid.setFocusable(false);
		exchange_good_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every item, whatever its position, opens TestActivity; the clicked good is not
				// passed along.
				Intent intent = new Intent(ct, TestActivity.class);
				ct.startActivity(intent);
			}
		});

		imageloader = TyhcApplication.getImageLoader();
		initRefreshLayout();
		// The receiver reacts only to "com.action.login"; see LoginBroadcast.
		loginReceiver = new LoginBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.action.login");
		ct.registerReceiver(loginReceiver, filter);
		// Popup entries; their order must match the position switch in ArrayAdapter's click
		// handler, where 0 clears type and tid and 1 to 3 set type to "ten", "centum" and
		// "thousand".
		classes = new ArrayList<String>();
		classes.add("全部");
		classes.add("10分区");
		classes.add("100分区");
		classes.add("1000分区");
		return rootView;
	}

	private void initHeadView() {
		iv_lottery_shopcart = (ImageView) headerView.findViewById(R.id.iv_lottery_shopcart);
		iv_lottery_avater = (RoundedImageView) headerView.findViewById(R.id.iv_lottery_avater);
		tv_lottery_nickname = (TextView) headerView.findViewById(R.id.tv_lottery_nickname);
		tv_lottery_rank = (TextView) headerView.findViewById(R.id.tv_lottery_rank);
		tv_lottery_score = (TextView) headerView.findViewById(R.id.tv_lottery_score);
		tv_lottery_class = (TextView) headerView.findViewById(R.id.tv_lottery_class);
		tv_join_lottery = (TextView) headerView.findViewById(R.id.tv_join_lottery);
		tv_show_lottery_order =  (TextView) headerView.findViewById(R.id.tv_show_lottery_order);
		tv_change_money = (TextView) headerView.findViewById(R.id.tv_change_money);
		lotorry_page_roll_view = (AutoTextView) headerView.findViewById(R.id.lotorry_page_roll_view);
		lotorry_page_tv_news = (FocusedTextView) headerView.findViewById(R.id.lotorry_page_tv_news);
		linear_lotorry_page_tv_news = (LinearLayout) headerView.findViewById(R.id.linear_lotorry_page_tv_news);
		rl_nav = (RelativeLayout) headerView.findViewById(R.id.rl_nav);
		tv_unlogin = (TextView) headerView.findViewById(R.id.tv_unlogin);
		lin_login = (LinearLayout) headerView.findViewById(R.id.lin_login);

		cursor = (ImageView) headerView.findViewById(R.id.cursor);
		lin_hot_lable = (LinearLayout) headerView.findViewById(R.id.lin_hot_lable);
		lin_progress_lable = (LinearLayout) headerView.findViewById(R.id.lin_progress_lable);
		lin_score_lable = (LinearLayout) headerView.findViewById(R.id.lin_score_lable);
		lin_type_lable = (LinearLayout) headerView.findViewById(R.id.lin_type_lable);
		tv_hot_lable = (TextView) headerView.findViewById(R.id.tv_hot_lable);
		tv_progress_lable =  (TextView) headerView.findViewById(R.id.tv_progress_lable);
		tv_score_lable = (TextView) headerView.findViewById(R.id.tv_score_lable);
		// "1" is the starting state of the price-sort cycle in onCheckePrice; with no tag no
		// branch there would match.
		tv_score_lable.setTag("1");
		tv_type_lable = (TextView) headerView.findViewById(R.id.tv_type_lable);
		// The order here fixes the tab indexes used by onClick and setCurrentItem: 0 hot, 1
		// progress, 2 score, 3 type.
		labels = new ArrayList<TextView>();
		labels.add(tv_hot_lable);
		labels.add(tv_progress_lable);
		labels.add(tv_score_lable);
		labels.add(tv_type_lable);
		lin_hot_lable.setOnClickListener(this);
		lin_progress_lable.setOnClickListener(this);
		lin_score_lable.setOnClickListener(this);
		lin_type_lable.setOnClickListener(this);
		iv_lottery_shopcart.setOnClickListener(this);
		tv_lottery_class.setOnClickListener(this);
		tv_join_lottery.setOnClickListener(this);
		tv_show_lottery_order.setOnClickListener(this);
		tv_change_money.setOnClickListener(this);
		// Initial header from the cached user bean; getUserInfo later fills the nickname, grade
		// and score from the server.
		if (TyhcApplication.userbean==null) {
			tv_unlogin.setVisibility(View.VISIBLE);
			lin_login.setVisibility(View.GONE);
			iv_lottery_avater.setImageResource(R.drawable.head_icon);
		} else {
			tv_unlogin.setVisibility(View.GONE);
			lin_login.setVisibility(View.VISIBLE);
			if (!StringUtil.isEmpty(TyhcApplication.userbean.getUserAvatar())) {
				imageloader.get(MyConfig.ImgUrl + TyhcApplication.userbean.getUserAvatar(),ImageLoader.getImageListener(iv_lottery_avater, R.drawable.head_icon, R.drawable.head_icon));
			}
		}
		initCursor();
		// Starts the first load of goods and user info as soon as the header views exist.
		refreshData();
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Every button except the tabs opens its screen only when isLogin and userbean are both
		// set, otherwise LoginActivity.
		case R.id.tv_join_lottery:
			if (TyhcApplication.isLogin && TyhcApplication.userbean!=null) {
				Intent intent = new Intent(ct, LotterySuccessListActivity.class);
				ct.startActivity(intent);
			} else {
				Intent intent = new Intent(ct,LoginActivity.class);
				ct.startActivity(intent);
			}
			break;
		case R.id.iv_lottery_shopcart:
			if (TyhcApplication.isLogin && TyhcApplication.userbean!=null) {
				Intent intent = new Intent(ct,LotorryShopcartActivity.class);
				intent.putExtra("Lotorreypage", "Lotorreypage");
				ct.startActivity(intent);
			} else {
				Intent intent = new Intent(ct,LoginActivity.class);
				ct.startActivity(intent);
			}		
			break;
		case R.id.tv_lottery_class:
			if (TyhcApplication.isLogin && TyhcApplication.userbean!=null) {
				// Request code 10 is matched in onActivityResult, where result code 100 carries
				// the chosen tid.
				Intent intent = new Intent(ct,LotteryGoodClassActivity.class);
				((Activity) ct).startActivityForResult(intent, 10);
			} else {
				Intent intent = new Intent(ct,LoginActivity.class);
				ct.startActivity(intent);
			}
			break;
		case R.id.tv_show_lottery_order:
			if (TyhcApplication.userbean!=null && TyhcApplication.isLogin) {
				Intent intent = new Intent(ct,SunOrderActivity.class);
				ct.startActivity(intent);	
			} else {
				Intent intent = new Intent(ct,LoginActivity.class);
				ct.startActivity(intent);
			}
			break;
		case R.id.tv_change_money:
			if (TyhcApplication.userbean!=null && TyhcApplication.isLogin) {
				Intent intent = new Intent(ct,RechargeGradeActivity.class);
				ct.startActivity(intent);	
			} else {
				Intent intent = new Intent(ct,LoginActivity.class);
				ct.startActivity(intent);
			}
			break;
		// "hot" and "plan" are sent as type by getData; setCurrentItem then reloads from page 1.
		case R.id.lin_hot_lable:
			type = "hot";
			setCurrentItem(0);
			break;
		case R.id.lin_progress_lable:
			type = "plan";
			setCurrentItem(1);
			break;
		// The sort cycle advances first so the new type is in place before setCurrentItem reloads.
		case R.id.lin_score_lable:
			onCheckePrice(labels.get(2));
			setCurrentItem(2);
			break;
		// This tab only toggles the popup; setCurrentItem skips the reload for index 3 and the
		// popup's item click does the loading.
		case R.id.lin_type_lable:
			onSelect(labels.get(3));
			setCurrentItem(3);
			break;
		}
	}

	/**
	 * Cycles the tag "1" to "2" to "3" and back to "1", setting type to "asc", then "desc", then
	 * "" with tid reset to 0, and swapping the arrow icon to match. Any other tag value leaves
	 * type and icon unchanged.
	 */
	void onCheckePrice(TextView showprice) {
		String state = (String) showprice.getTag();
		if ("1".equals(state)) {
			showprice.setTag("2");
			showprice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_up, 0);
			type = "asc";
		} else if ("2".equals(state)) {
			showprice.setTag("3");
			showprice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_down, 0);
			type = "desc";
		} else if ("3".equals(state)) {
			showprice.setTag("1");
			showprice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_normal, 0);
			type = "";
			tid = 0;
		}

	}

	/**
	 * One tab step spans offset+bmpW pixels: on a 1080-pixel screen bmpW is 270 and offset 0, so
	 * moving from tab 0 to tab 2 animates x from 0 to 540. Tapping the current tab skips the
	 * animation but still reloads.
	 */
	public void setCurrentItem(int index) {
		if (index != currentItem) {
			labels.get(currentItem).setTextColor(ct.getResources().getColor(R.color.black));
			labels.get(index).setTextColor(ct.getResources().getColor(R.color.nav_color));
			int one = offset + bmpW;// 移动一页的偏移量,比如1->2,或者0->1
			Animation animation = new TranslateAnimation(one * currentItem, one
					* index, 0, 0);
			currentItem = index;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
		// Index 3 is the category tab, whose loading is left to the popup's item click.
		if (index != 3) {
			lotteryGoods.clear();
			pageIndex=1;
			getData();
		}
	}

	/**
	 * Splits the screen width into four tab slots: bmpW is a quarter of the display width and
	 * offset the rest of each slot, zero when both width readings agree, which places the cursor
	 * image at the first slot.
	 */
	public void initCursor() {	
		WindowManager wm = (WindowManager) ((Activity) ct).getSystemService(Context.WINDOW_SERVICE);
		bmpW = wm.getDefaultDisplay().getWidth()/4;// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)ct).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		offset = screenW/4 - bmpW;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * Builds the list and the popup only on the first call and reuses them after that, so their
	 * width is the anchor's width at that first call; each call drops the popup below the anchor.
	 */
	public void initPopupWindow(View view) {
		if (listView==null) {
			listView = (ListView) LayoutInflater.from(ct).inflate(R.layout.simple_listview, null);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(view.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT);
			listView.setLayoutParams(params);
			arrayAdapter = new ArrayAdapter();
			listView.setAdapter(arrayAdapter);
		}
		if (popupWindow==null) {
			popupWindow = new PopupWindow(listView, view.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new BitmapDrawable(ct.getResources(),(Bitmap) null));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setAnimationStyle(R.style.popwin_anim_style);
			popupWindow.update();
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(false);  
			popupWindow.setOutsideTouchable(true);  
			popupWindow = new PopupWindow(listView, view.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);

		}
		popupWindow.showAsDropDown(view);
	}
	
	/**
	 * Dims or undims the whole activity window through its alpha attribute: 0.7 while the popup is
	 * open, 1.0 after.
	 */
	private void setAlpha(float alpha) {  
        WindowManager.LayoutParams  params = ((Activity)ct).getWindow().getAttributes();  
        params.alpha = alpha;
        ((Activity)ct).getWindow().setAttributes(params);  
    }  

	/**
	 * toggle decides whether this tap opens or closes the popup; the item click handler also
	 * closes it and clears toggle, so the next tap opens it again.
	 */
	public void onSelect(TextView view) {
		if (!toggle) {
			toggle = true;
			initPopupWindow(lin_type_lable);
			setAlpha(0.7f);
			view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow_pressed, 0);
		} else {
			toggle = false;
			popupWindow.dismiss();
			setAlpha(1.0f);
			view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
		}
	}

	/**
	 * Scrolls the grid, header included, back to its first row.
	 */
	void doTopSelection() {
		exchange_good_grid.setSelection(0);
	}

	private void initRefreshLayout() {
		// 为BGARefreshLayout设置代理
		mRefreshLayout.setDelegate(this);
		// 设置下拉刷新和上拉加载更多的风格
		BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(ct, false);
		mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
		// 设置是否显示上拉加载更多，在调用setRefreshViewHolder之后调用才有效
		mRefreshLayout.setLoadMoreVisiable(false);
	}

	/**
	 * Both accepted results go through refreshData, so goods and user info restart from page 1;
	 * request 10 with result 100 also takes the new tid first.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 140 && resultCode == 141) {
			refreshData();
		}
		if (requestCode == 10 && resultCode == 100) {
			// getIntExtra falls back to 0, no category, when the extra is absent.
			tid = data.getIntExtra("tid", 0);
			refreshData();
		}
	}
	/**
	 * Fetches the profile and the winners list for the header, posting the user id or "" when
	 * there is no user bean, and replaces successBeans. It stops any running ticker timer before
	 * deciding whether to start a new one.
	 */
	public void getUserInfo(){
		rl_nav.setVisibility(View.VISIBLE);
		new HandleAsync().excute(new HandleAsync.Listener() {
			public void parse(String result) {
				// Also ends the pull-to-refresh spinner, since refreshData issues this request
				// alongside getData.
				isRefresh = false;
				mRefreshLayout.endRefreshing();
				mRefreshLayout.endLoadingMore();
				if (StringUtil.isNullOrEmpty(result)) {
					showToast("网络异常，请检查网络设置");
				} else {
					try{
						JSONObject goodsjson = new JSONObject(result);
						int code=goodsjson.getInt("code");
						JSONObject data=goodsjson.getJSONObject("data");
						successBeans.clear();
						ArrayList<LotterySuccessBean> lotterySuccessBeans=new Gson().fromJson(data.getString("lottery"), new TypeToken<ArrayList<LotterySuccessBean>>() {}.getType());
						successBeans.addAll(lotterySuccessBeans);
						// Cancelling the old Timer before index1 and flag are reset keeps a
						// previous task from cycling the new list with stale indexes.
						if (autoUpdate != null) {
							autoUpdate.cancel();
							autoUpdate = null;
						}
						index1 = 1;
						flag = 1;
						// 200 refreshes the user block and the ticker; 201 updates only the
						// ticker; any other code shows a toast.
						if (code==200) {
							if (TyhcApplication.userbean!=null) {
								tv_unlogin.setVisibility(View.GONE);
								lin_login.setVisibility(View.VISIBLE);
								JSONObject user=data.getJSONObject("user");
								String Nickname=user.getString("Nickname");
								if (TextUtils.isEmpty(Nickname)) {
									Nickname="昵称未设置";
								}
								tv_lottery_nickname.setText(Nickname);
								tv_lottery_rank.setText(user.getString("grade"));
								tv_lottery_score.setText("阻击蛋:"+user.getString("integral"));
								if (!StringUtil.isEmpty(TyhcApplication.userbean.getUserAvatar())) {
									imageloader.get(MyConfig.ImgUrl + TyhcApplication.userbean.getUserAvatar(),ImageLoader.getImageListener(iv_lottery_avater, R.drawable.head_icon, R.drawable.head_icon));
								}
							} else {
								tv_unlogin.setVisibility(View.VISIBLE);
								lin_login.setVisibility(View.GONE);
								iv_lottery_avater.setImageResource(R.drawable.head_icon);
							}
							// successBeans.get(0) needs at least one entry; an empty list throws
							// inside the try, where the exception is only printed. A phone of "0"
							// marks a plain notice: its title goes to the static news line and the
							// ticker is hidden.
							if ("0".equals(successBeans.get(0).getPhone())) {
								lotorry_page_roll_view.setVisibility(View.GONE);
								linear_lotorry_page_tv_news.setVisibility(View.VISIBLE);
								lotorry_page_tv_news.setText(successBeans.get(0).getTitle());
								
							} else {
								lotorry_page_roll_view.setVisibility(View.VISIBLE);
								linear_lotorry_page_tv_news.setVisibility(View.GONE);
								String s = "恭喜"+ successBeans.get(0).getPhone()+"拼中"+successBeans.get(0).getTitle();
								SpannableStringBuilder builder;
								builder = getbuild(s);
								lotorry_page_roll_view.setText(builder);
								// Rotation starts only with two or more entries; a single winner
								// stays fixed.
								if (successBeans.size()>1) {
									autoUpdate= new Timer();
									setTimer();
								}
							}	
						}else if (code==201) {
							if ("0".equals(successBeans.get(0).getPhone())) {
								lotorry_page_roll_view.setVisibility(View.GONE);
								linear_lotorry_page_tv_news.setVisibility(View.VISIBLE);
								lotorry_page_tv_news.setText(successBeans.get(0).getTitle());
								
							} else {
								lotorry_page_roll_view.setVisibility(View.VISIBLE);
								linear_lotorry_page_tv_news.setVisibility(View.GONE);
								String s = "恭喜"+ successBeans.get(0).getPhone()+"拼中"+successBeans.get(0).getTitle();
								SpannableStringBuilder builder;
								builder = getbuild(s);
								lotorry_page_roll_view.setText(builder);
								if (successBeans.size()>1) {
									autoUpdate= new Timer();
									setTimer();
								}
							}	
						} else {
							showToast("网络错误");
						}
					}catch(Exception e){
						e.printStackTrace();
					}	
				}
			}

			// Builds the request: uid is the user id, or "" when no user bean is set.
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				if (TyhcApplication.userbean==null) {
					paras.add(new Pair("uid",""));
				} else {
					paras.add(new Pair("uid", TyhcApplication.userbean.getUserId()+""));
				}
				return HttpEntity.doPostLocal("index.php?r=pshop/list", paras);
			}
		});
	
	}
	/**
	 * Loads one page of goods for the current tid, type and pageIndex, keeping the progress dialog
	 * up until parse runs. On code 200 it stores recordCount and appends the page to lotteryGoods,
	 * so callers clear the list and reset pageIndex first when starting over.
	 */
	public void getData() {
		if (!sweet.isShowing()) {
			sweet.show();
		}
		rl_nav.setVisibility(View.VISIBLE);
		new HandleAsync().excute(new HandleAsync.Listener() {
			public void parse(String result) {
				isRefresh = false;
				mRefreshLayout.endRefreshing();
				mRefreshLayout.endLoadingMore();
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				if (StringUtil.isNullOrEmpty(result)) {
					showToast("网络异常，请检查网络设置");
				} else {
					try{
						JSONObject goodsjson = new JSONObject(result);
						if (goodsjson.getInt("code")==200) {
							JSONObject data=goodsjson.getJSONObject("data");
							recordCount=data.getInt("recordCount");
							if (pageSize==1) {
								lotteryGoods.clear();
							}
							ArrayList<LotteryGoodEntity> goodEntities = new Gson().fromJson(data.getString("data"),
									new TypeToken<ArrayList<LotteryGoodEntity>>() {}.getType());
							lotteryGoods.addAll(goodEntities);
							exchangeGoodAdapter.notifyDataSetChanged();
						}else{
							// Non-200 responses show the server's message and leave the list as it
							// was.
							showToast(goodsjson.getString("message"));
						}	
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
			}

			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("tid", tid+""));
				paras.add(new Pair("type", type+""));
				return HttpEntity.doPostLocal("index.php?r=pshoptype/ps&page="+pageIndex, paras);
			}
		});
	}
	protected void showToast(String string) {
		Toast.makeText(ct, string, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		rl_nav.setVisibility(View.VISIBLE);
		refreshData();
	}
	/**
	 * Starting over means page 1, an empty list and a reload of goods and header together.
	 */
	public void refreshData(){
		pageIndex = 1;
		if (lotteryGoods != null) {
			lotteryGoods.clear();
		}
		getData();
		getUserInfo();
	}

	@Override
	public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// More pages remain while pageIndex*pageSize is below recordCount: with 45 records and 20
		// per page, pages 2 and 3 are requested, then 3*20=60 is not below 45 and load-more is
		// hidden.
		if (pageIndex*pageSize<recordCount) {
			pageIndex++;
			getData();
		}else {
			mRefreshLayout.setLoadMoreVisiable(false);
		}
	}
	
	
	//公告滚动设置部分
	
	public void setTimer() {
		// Runs at once and then every 4000 ms, switching to the UI thread because it touches
		// views; autoUpdate must be assigned first. index1 bounces across the list: with three
		// entries the ticks show entries 1, 2, 1, 0, 1, 2 and so on.
		autoUpdate.schedule(new TimerTask() {
			
			@Override
			public void run() {
				((Activity)ct).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
							// A newer response may have left fewer than two entries, and then
							// there is nothing to rotate.
							if (successBeans.size() < 2) {
								return;
							}
							// Past the end the direction flips and index1 steps back, so the
							// backward branch shows the next-to-last entry.
							if (index1 > successBeans.size()-1) {
								flag = -1;
								index1--;
							}
							if (flag == 1) {
								lotorry_page_roll_view.next();
								String s = "恭喜"+ successBeans.get(index1).getPhone()+"拼中"+successBeans.get(index1).getTitle();
								SpannableStringBuilder builder = getbuild(s);
								lotorry_page_roll_view.setText(builder);
								index1++;
							}
							if (flag == -1) {
									lotorry_page_roll_view.previous();
									index1--;
									String s = "恭喜"+ successBeans.get(index1).getPhone()+"拼中"+successBeans.get(index1).getTitle();
										SpannableStringBuilder builder = getbuild(s);
										lotorry_page_roll_view.setText(builder);
								}			
							// At the first entry the direction flips forward again, and index1
							// becomes 1 so the next tick shows entry 1.
							if (index1 == 0) {
								flag = 1;
								index1++;
							}						
					}
				});
			}
		}, 0,4000);
	}
	/**
	 * Colours characters 2 to 12 red, the eleven characters right after the two-character "恭喜"
	 * prefix; s must be at least 13 characters long or setSpan throws IndexOutOfBoundsException.
	 */
	public SpannableStringBuilder getbuild(String s){
		SpannableStringBuilder builder = new SpannableStringBuilder(s);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		builder.setSpan(redSpan, 2, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}
	public LoginBroadcast loginReceiver;
	/**
	 * Reruns getUserInfo when the login action arrives, so the header and ticker reflect the new
	 * user.
	 */
	class LoginBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context ct, Intent intent) {
			String action =intent.getAction();
			TyhcApplication.userbean.getUser_type();
			if ("com.action.login".equals(action)) {
				getUserInfo();
			}
		}
	}
	
	/**
	 * Feeds the category popup from classes. Each row is a fresh TextView, since convertView is
	 * not reused. Its click closes the popup, restores the window alpha, sets type by position and
	 * reloads from page 1.
	 */
	class ArrayAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return classes != null ? classes.size() : 0;
		}
		@Override
		public Object getItem(int postation) {
			return classes.get(postation);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView tView = (TextView) LayoutInflater.from(ct).inflate(R.layout.simple_textview, null);  
			tView.setText(classes.get(position));
			tView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					toggle = false;
					setAlpha(1.0f);
					// Only position 0 resets tid; the others change type and keep the current tid.
					switch (position) {
					case 0:
						type = "";
						tid = 0;
						break;
					case 1:
						type = "ten";
						break;
					case 2:
						type = "centum";
						break;
					case 3:
						type = "thousand";
						break;
					}
					lotteryGoods.clear();
					pageIndex=1;
					getData();
				}
			});
			return tView;
		}
	}
}
