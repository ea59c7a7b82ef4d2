/*
 * Shows a scrollable product grid for one fixed category code and lets the user narrow it by
 * brand, sort it by price, limit it to in-stock items and pull to refresh. getData fetches the
 * brand list into brandList, which feeds both the horizontal brand strip and the drop-down popup.
 * getCategoryData builds a search request from the current state (isShowGoods, the price tag on
 * showprice, filter1 and the login state) and appends the parsed products to the static brandinfos
 * list that BrandInfoAdapter draws. Every control that changes a filter clears brandinfos before
 * calling getCategoryData, because the response handler only appends. A login broadcast also
 * reloads the products and registers push and messaging identities.
 */
package com.obtabex.marketmanager.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.solrolix.widget.CloudEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.adapter.BrandInfoAdapter;
import com.obtabex.marketmanager.adapter.SelBrandAdapter;
import com.obtabex.marketmanager.bean.BrandInfo;
import com.obtabex.marketmanager.bean.BrandModel;
import com.obtabex.marketmanager.jpush.JMessageController;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.PreferenceUtils;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.GridViewWithHeaderAndFooter;
import com.obtabex.marketmanager.view.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own BGARefreshLayout delegate, so pull-to-refresh and load-more gestures
 * arrive at the two onBGARefreshLayoutBegin callbacks below.
 */
public class BeiyongmoActivity extends Activity implements BGARefreshLayout.BGARefreshLayoutDelegate{

	/**
	 * Header layout inflated in init and added above the grid, so its child views must be looked
	 * up with view.findViewById rather than the activity's findViewById.
	 */
	private View view;

	private DbUtils dbUtils;
	ArrayAdapter arrayAdapter;
	ListView listView;
	TextView showgoods;
	public TextView showprice;
	LinearLayout lin_price,lin_goods,lin_selecting;
	private ImageView back;
	ImageView person,shopping,collect;
	public TextView selecting;
	private HorizontalListView hlist;
	public CloudEditText cet_filter;
	PopupWindow popupWindow;
	private SelBrandAdapter sBrandAdapter;
	
	/**
	 * Static, so every instance of this activity shares it; the grid adapter is built on this same
	 * list, and clearing or adding here changes what the grid shows once notifyDataSetChanged
	 * runs.
	 */
	public static List<BrandInfo> brandinfos = new ArrayList<BrandInfo>();
	public BrandInfoAdapter adapter;
	GridViewWithHeaderAndFooter grid;
	public boolean isShowGoods;
	public int pageIndex = 1;
	public int DataEnded=0;
	public int pageSize=20;
	public int recordCount;
	public String catInfo;
	public String filter1;
	private String categoryId;
	private int pageCount;
	public Boolean lastPage = false;
	public BGARefreshLayout mRefreshLayout;
	public boolean isRefresh;
	private Context ct;
	/**
	 * True while the brand popup is showing; onSelect, closeFilterDialog and popup item clicks all
	 * flip it back to false when they dismiss it.
	 */
	boolean toggle = false;
	SweetAlertDialog sweet;
	public LoginBroadcast loginReceiver;
	Button btn_bottom;
	public LinearLayout lin_brandinit,lin_no_net,lin_filter,lin_empty;
	Button btn_no_net;
	private Button btn_brand_empty;
	private RelativeLayout newGoods_top_title;
	/**
	 * After a successful getData, index 0 holds the synthetic entry with id "0"; positions here
	 * match both the strip adapter and the popup ArrayAdapter, so clicks on either look up the
	 * brand by position.
	 */
	private ArrayList<BrandModel> brandList = new ArrayList<BrandModel>();
	public HashMap<String, String> slCells1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_beiyongmo);
		// ct must be set before init, because init and everything it calls use ct for inflation,
		// resources and dialogs.
		ct=this;
		init();
	}
	
	private void init(){
		// Inflated with no parent because it becomes the grid header in initData1; this has to
		// happen before any view.findViewById call in this method.
		view = LayoutInflater.from(ct).inflate(R.layout.layout_brand_info, null);
		sweet = new SweetAlertDialog(ct, SweetAlertDialog.PROGRESS_TYPE);
		initRefreshLayout();
		back =(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		hlist = (HorizontalListView) view.findViewById(R.id.hlist);
		sBrandAdapter = new SelBrandAdapter(ct);
		hlist.setAdapter(sBrandAdapter);
		hlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BeiyongmoActivity.this.sBrandAdapter.setSelectPosition(position);
				BeiyongmoActivity.this.sBrandAdapter.notifyDataSetChanged();
				String brandid = brandList.get(position).getBrandid();
				// Id "0" is the synthetic all-categories entry, so the filter is cleared and the
				// request sends a null filter; any other id such as "15" becomes the filter
				// "brandid:15".
				if ("0".equals(brandid)) {
					filter1=null;
				} else {
					filter1="brandid:"+brandid;
				}
				// Cleared first because the response handler appends to brandinfos instead of
				// replacing it.
				brandinfos.clear();
				getCategoryData();
			}
		});
		
		showgoods = (TextView)view.findViewById(R.id.tv_show_goods);
		showprice = (TextView)view.findViewById(R.id.tv_show_price);
		selecting = (TextView)view.findViewById(R.id.tv_selecting);
		newGoods_top_title = (RelativeLayout)findViewById(R.id.newGoods_top_title);
		newGoods_top_title.setVisibility(View.GONE);
		lin_price = (LinearLayout)view.findViewById(R.id.lin_show_price);
		lin_goods = (LinearLayout)view.findViewById(R.id.lin_show_goods);
		lin_selecting = (LinearLayout)view.findViewById(R.id.lin_show_selecting);
		btn_bottom = (Button)findViewById(R.id.btn_bottom_brand);
		lin_brandinit = (LinearLayout)view.findViewById(R.id.lin_brandinit);
		lin_no_net = (LinearLayout)view.findViewById(R.id.lin_brand_no_net);
		lin_filter = (LinearLayout)view.findViewById(R.id.lin_brandinfo_filter);
		btn_no_net = (Button)view.findViewById(R.id.btn_brand_no_net);
		lin_empty = (LinearLayout)view.findViewById(R.id.lin_brand_empty);
		cet_filter = (CloudEditText)view.findViewById(R.id.cet_brandinfo_filter);
		btn_brand_empty = (Button)view.findViewById(R.id.btn_brand_empty);
		btn_brand_empty.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button in the empty-result layout drops the active filter and hides the
				// filter chip row before reloading.
				lin_filter.setVisibility(View.GONE);
				filter1 =null;
				brandinfos.clear();
				getCategoryData();
			}
		});
		btn_no_net.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getCategoryData();
			}
		});
		lin_selecting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSelect();
			}
		});
		btn_bottom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doTopSelection();
			}
		});
		lin_goods.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onChecked();
			}
		});
		lin_price.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCheckePrice();
			}
		});
		
		ViewUtils.inject((Activity)ct);
		AppManager.getAppManager().addActivity((Activity)ct);
		// Both loads are asynchronous: getData fills the brand lists, and initData1 builds the
		// grid and starts the first product request.
		getData();
		initData1();

		loginReceiver = new LoginBroadcast();
		IntentFilter filter =new IntentFilter();
		filter.addAction("com.action.login");
		// On Android 13 and later the receiver is registered as not exported, so only broadcasts
		// sent from within the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(loginReceiver, filter);
		}
	}
	
	private void initRefreshLayout() {
		// 为BGARefreshLayout 设置代理
		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_refresh_view);
		mRefreshLayout.setDelegate(this);

        BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(ct, false);

        // 设置下拉刷新和上拉加载更多的风格
        mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
		// Load-more is hidden from the start, so only pull-to-refresh is offered.
		mRefreshLayout.setLoadMoreVisiable(false);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Undoes the receiver registration made in init.
	 */
	public void onDestroy(){
		if(loginReceiver!=null){
			super.onDestroy();
			ct.unregisterReceiver(loginReceiver);
		}
	}
	
	private void initData1() {
		
		//GridView 显示参数初始化
		initEdit();
		grid = (GridViewWithHeaderAndFooter)findViewById(R.id.good_grid);
		// The filter header is added as a grid header so it scrolls together with the products.
		grid.addHeaderView(view);

		adapter = new BrandInfoAdapter(ct, brandinfos, 1);
		// The grid receives the fade-in wrapper, while change notifications elsewhere go to the
		// inner adapter.
		AlphaInAnimationAdapter alphadapter = new AlphaInAnimationAdapter(adapter);
		alphadapter.setAbsListView(grid);
		adapter.setShopcartImg(shopping);

		grid.setAdapter(alphadapter);
		grid.setOnScrollListener(new LvScrollEvent());
		
		// Tag "1" is the unsorted starting state that onCheckePrice cycles from and
		// getCategoryData sends as priceASC.
		showprice.setTag("1");
		getCategoryData();
	}

	private void initEdit() {

		// Removing the filter chip from the edit text clears filter1, hides the chip row and
		// reloads the whole list.
		cet_filter.setRemoveSpanString(new CloudEditText.RemoveSpanListener() {

			@Override
			public void removeSpanString(String showText, int start, int end) {
				lin_filter.setVisibility(View.GONE);
				filter1 =null;
				brandinfos.clear();
				getCategoryData();
			}
		});
		cet_filter.setFocusableInTouchMode(true);
		cet_filter.clearFocus();
		cet_filter.setOnLongClickListener(null);
	}
	
	/**
	 * Toggles the in-stock-only flag, swaps the radio icon and reloads from the first page.
	 */
	void onChecked(){
		pageIndex=1;
		DataEnded=0;
		if(!isShowGoods){
			isShowGoods=true;
			showgoods.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_radio_selectel, 0);
		}else{
			isShowGoods=false;
			showgoods.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_radio_normal, 0);
		}
		brandinfos.clear();
		getCategoryData();
	}
	
	void onCheckePrice(){
		pageIndex=1;
		DataEnded=0;
		// The tag cycles "1" to "2" to "3" and back to "1"; for example a tag of "2" becomes "3",
		// shows the down-arrow icon and the next request sends priceASC=3.
		String state = (String) showprice.getTag();
		if("1".equals(state)){
			showprice.setTag("2");
			showprice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_up, 0);
			showprice.setTextColor(ct.getResources().getColor(R.color.red));
		}else if("2".equals(state)){
			showprice.setTag("3");
			showprice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_down, 0);
			showprice.setTextColor(ct.getResources().getColor(R.color.red));
		}else if("3".equals(state)){
			showprice.setTag("1");
			showprice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_normal, 0);
			showprice.setTextColor(ct.getResources().getColor(R.color.black2));
		}
		brandinfos.clear();
		getCategoryData();
	}
	
	/**
	 * The first tap reloads the brand list, opens the popup and dims the window to 0.7; the second
	 * tap closes it and restores the normal look.
	 */
	public void onSelect(){
		if (!toggle) {//第一次点击弹出
			toggle = true;
			getData();
			initPopupWindow();
			setAlpha(0.7f);
			selecting.setTextColor(ct.getResources().getColor(R.color.rust_red));
			selecting.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow_pressed, 0);
		}else{//再次点击后关闭
			toggle = false;
			popupWindow.dismiss();
			setAlpha(1f);
			selecting.setTextColor(ct.getResources().getColor(R.color.black_text));
			selecting.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
		}
	}
	
	/**
	 * 关闭筛选对话框
	 */
	public void closeFilterDialog(){
		if (toggle) {//若弹出的话就关闭
			toggle = false;
			popupWindow.dismiss();
			setAlpha(1f);
			selecting.setTextColor(ct.getResources().getColor(R.color.black_text));
			selecting.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
		}
	}
	
	public void initPopupWindow(){
		// The list view and its adapter are created once, sized to the width lin_selecting has on
		// the first open, and reused on later opens.
		if (null == listView) {
			listView = (ListView) LayoutInflater.from(ct).inflate(R.layout.simple_listview, null);
			
			listView.setLayoutParams(new ViewGroup.LayoutParams(lin_selecting.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
			arrayAdapter = new ArrayAdapter();
			listView.setAdapter(arrayAdapter);
		}

		// The popup is also created only once; later calls just show the existing one under
		// lin_selecting.
		if(popupWindow == null){
			popupWindow = new PopupWindow(listView, lin_selecting.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new BitmapDrawable(ct.getResources(), (Bitmap) null));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setAnimationStyle(R.style.popwin_anim_style);

			popupWindow.update();
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(false);

			popupWindow = new PopupWindow(listView, lin_selecting.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popupWindow.showAsDropDown(lin_selecting);
	}
	
	/**
	 * Changes the alpha of the whole activity window, which dims the screen behind the popup.
	 */
	private void setAlpha(float f) {
		WindowManager.LayoutParams params = ((Activity)ct).getWindow().getAttributes();
		params.alpha = f;
		((Activity)ct).getWindow().setAttributes(params);
	}
	
	void doTopSelection(){
		grid.setSelection(0);
	}
	
	private void getData(){
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(final String result) {
				// A duration of 0 is the same as Toast.LENGTH_SHORT.
				if(StringUtil.isNullOrEmpty(result)){
					Toast.makeText(ct, "获取分类数据失败",0).show();
				}else{
					// The strip adapter is emptied before parsing, so if state is not 1 or parsing
					// fails the strip stays empty.
					sBrandAdapter.removeAll();
					try {
						brandList.clear();
						JSONObject jo = new JSONObject(result);
						int state = jo.getInt("state");
						if(state==1){
							// Synthetic first entry with id "0"; both click handlers treat this id
							// as "no brand filter".
							BrandModel allbrand = new BrandModel();
							allbrand.setBrandid("0");
							allbrand.setBrandName("全部分类");
							brandList.add(allbrand);
							JSONArray brandjson = jo.getJSONArray("Brand");
							for (int i = 0; i < brandjson.length(); i++) {
								BrandModel brandModel = new BrandModel();
								JSONObject brand = (JSONObject) brandjson.get(i);
								String brandid = brand.getString("Brandid");
								String brandName = brand.getString("BrandName");
								brandModel.setBrandid(brandid);
								brandModel.setBrandName(brandName);
								brandList.add(brandModel);
							}
							sBrandAdapter.addCollection(brandList);
							sBrandAdapter.notifyDataSetChanged();
						}else{
							Toast.makeText(ct,  jo.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// arrayAdapter stays null until the popup has been opened once, so it is
					// refreshed only after that.
					if (arrayAdapter != null) {
						arrayAdapter.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<>();
				// Uses the same fixed category code as getCategoryData; keyword and slCatId are
				// sent as null.
				paras.add(new Pair("categoryId", "006002006"));
				paras.add(new Pair("keyword", null));
				paras.add(new Pair("slCatId", null));
				String result = HttpEntity.doPostLocal("index.php?r=searchkeyword/filter", paras);
				return result;
			}
		});
	}
	/**
	 * 获取数据
	 */
	public void getCategoryData(){
		// The full-page loading view is shown only for a first-page load that was not started by
		// pull-to-refresh.
		if(pageIndex==1&&!isRefresh){
			lin_brandinit.setVisibility(View.VISIBLE);
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			
			@Override
			public void parse(String result) {
				// Both refresh indicators are stopped on every response, whether it succeeded or
				// not.
				isRefresh=false;
				mRefreshLayout.endRefreshing();
				mRefreshLayout.endLoadingMore();
				if(StringUtil.isNullOrEmpty(result)){
					lin_brandinit.setVisibility(View.GONE);
					if(TyhcApplication.getInstance().isNetConnected()){
						lin_no_net.setVisibility(View.GONE);
					}else{
						lin_no_net.setVisibility(View.VISIBLE);
						lin_empty.setVisibility(View.GONE);
					}
				}
				try {
					Gson gson;
					// An empty or null result makes this parse throw; the catch below absorbs it,
					// so only the visibility changes above take effect.
					JSONObject json = new JSONObject(result);
					// The response type is decided by looking for a key name anywhere in the raw
					// text.
					if (result.contains("recordCount")) {
						recordCount = json.getInt("recordCount");
						// If the list already holds exactly recordCount items, it is cleared
						// before appending, so a repeated full result is not doubled; with
						// recordCount 30 and 30 items held, the list is emptied and then refilled
						// with the 30 new ones.
						if(brandinfos !=null&&(brandinfos.size()==recordCount)){
							brandinfos.clear();
						}
						
						String products = json.getString("products");
						gson = new Gson();
						List<BrandInfo> bis=gson.fromJson(products, new TypeToken<List<BrandInfo>>() {}.getType());

						// An empty product array shows the empty layout on a white background;
						// otherwise the products are appended and the grid uses the divider colour
						// as its background.
						if(bis == null||bis.size() == 0){
							lin_brandinit.setVisibility(View.GONE);
							lin_no_net.setVisibility(View.GONE);
							lin_empty.setVisibility(View.VISIBLE);
							grid.setBackgroundColor(ct.getResources().getColor(R.color.white));
						}else{
							grid.setBackgroundColor(ct.getResources().getColor(R.color.devide_line_color));
							lin_brandinit.setVisibility(View.GONE);
							lin_no_net.setVisibility(View.GONE);
							lin_empty.setVisibility(View.GONE);
							brandinfos.addAll(bis);
							adapter.notifyDataSetChanged();
						}
						for(int i=0;i<brandinfos.size();i++){
							BrandInfo brandInfo = brandinfos.get(i);
							ContentValues values = new ContentValues();
							values.put("productId", brandInfo.getProductId());
							values.put("quantity", brandInfo.getQuantity());
							values.put("isCollected", brandInfo.getIsCollected());
							values.put("imgurl", brandInfo.getImgurl());
							values.put("title", brandInfo.getTitle());
							values.put("price", brandInfo.getPrice());
							values.put("marketprice", brandInfo.getMarketprice());
						}
						
					}else if(result.contains("error_code")){
						// The server error code is turned into a readable message by
						// Constant.getErrorByCode.
						Toast.makeText(ct, Constant.getErrorByCode(ct.getApplicationContext(), json.getString("error_code")), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<>();
				// Thumbnails are requested when the device is not on Wi-Fi or when the
				// check_thumbnail preference is on.
				if(!TyhcApplication.getInstance().isWifiConnected() ||PreferenceUtils.getPrefBoolean(ct.getApplicationContext(), "check_thumbnail", false)){
					paras.add(new Pair("isShowThumbnail","1"));
				}
				paras.add(new Pair("categoryId", "006002006"));
				if (isShowGoods) {
					paras.add(new Pair("isShowHadGoods", "1"));
				}else{
					paras.add(new Pair("isShowHadGoods", "0"));
				}
				
				String tag = (String) showprice.getTag();
				if(!StringUtil.isNullOrEmpty(filter1)){
					paras.add(new Pair("filter", filter1));
				}else{
					paras.add(new Pair("filter", null));
				}
				// Sends the raw price tag, "1", "2" or "3", as set by onCheckePrice.
				paras.add(new Pair("priceASC", ""+showprice.getTag()));
				// userId is sent only when logged in; otherwise the parameter is sent with a null
				// value.
				if (TyhcApplication.isLogin) {
					paras.add(new Pair("userId", ""+TyhcApplication.userbean.getUserId()));
				}else{
					paras.add(new Pair("userId", null));
				}
				if(!StringUtil.isNullOrEmpty(filter1)){
					pageIndex = 1;
		        }else if(isAll){
		        	pageIndex = 1;
		        }
				// The request always sends pageIndex 1 with pageSize 120, whatever the branches
				// above or other methods have set pageIndex to.
				pageIndex =1;
				paras.add(new Pair("pageIndex", "" + pageIndex));
				paras.add(new Pair("pageSize", "" + 120));
				paras.add(new Pair("keyword", null));
				paras.add(new Pair("hidden", "1"));
				String result = HttpEntity.doPostLocal("index.php?r=searchkeyword/index", paras);
				return result;
			}
		});
	}

	/**
	 * Set from the filter activity's result and read when building the page index in
	 * getCategoryData.
	 */
	private boolean isAll = false;
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles result code 113 for request 112 and reloads only when the returned filter
        // differs from the current one; for example, with filter1 "brandid:3" and an incoming
        // "brandid:3", nothing happens.
        if (requestCode == 112 && resultCode == 113) {
        	if(data!=null){
        		String filter = data.getStringExtra("filter");
        		isAll = data.getBooleanExtra("isAll", false);//是否是全部分类
        		if(StringUtil.isNullOrEmpty(filter1)||!filter1.equals(filter)){
        			if(!StringUtil.isNullOrEmpty(filter)){
            			parseFilter(filter);
            			lin_filter.setVisibility(View.VISIBLE);
            		}else{
            			lin_filter.setVisibility(View.GONE);
            		}
            		filter1 = filter;
            		brandinfos.clear();
            		getCategoryData();
        		}
        	}
        }
    }
	
	/**
	 * Replaces the edit text's content with a single chip for the given text; null or empty input
	 * leaves the field unchanged.
	 */
	public void parseFilter(String filter2){
		if(!StringUtil.isNullOrEmpty(filter2)){
			cet_filter.setText("");
			cet_filter.addSpan(filter2, "");
		}
	}
	
	/**
	 * Inner receiver registered in init and unregistered in onDestroy, so it reloads this
	 * activity's grid while the activity exists.
	 */
	class LoginBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context ct, Intent intent) {
			String action = intent.getAction();
			// userbean is read on every broadcast, so it must be non-null by the time a broadcast
			// arrives.
			TyhcApplication.userbean.getUser_type();
			if("com.action.login".equals(action)){
				TyhcApplication.refreshProducts = true;
				brandinfos.clear();
				getCategoryData();
			}
			// The push alias and tags and the messaging login run for every broadcast delivered,
			// using the phone and password extras carried by the intent.
			Set<String> tags = new HashSet<String>();
			tags.add(TyhcApplication.userbean.getUser_type());
			JPushInterface.setAliasAndTags(ct, ""+TyhcApplication.userbean.getUserId(), tags);
			String phone = intent.getStringExtra("phone");
			String password = intent.getStringExtra("password");
			JMessageController.Jlogin(ct, phone, password);
		}
		
	}
	
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// isRefresh keeps the full-page loading view hidden, and clearing and notifying here
		// empties the grid right away while the new request runs.
		isRefresh = true;
		TyhcApplication.refreshProducts = true;
		pageIndex = 1;
		brandinfos.clear();
		adapter.notifyDataSetChanged();
		getCategoryData();
	}

	@Override
	public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Load-more fetches only while DataEnded is 0; otherwise the load-more footer is hidden.
		if(DataEnded==0){
			pageIndex++;
			getCategoryData();
		}
		else{
			mRefreshLayout.setLoadMoreVisiable(false);
		}
	}
	
	public void beginRefreshing() {
		mRefreshLayout.beginRefreshing();
	}
	
	/**
	 * Backs the brand popup list; it reads brandList directly, so it shows whatever getData last
	 * parsed.
	 */
	class ArrayAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return brandList != null ? brandList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return brandList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new text view is inflated on every call, and convertView is not reused.
			TextView tView = (TextView) LayoutInflater.from(ct).inflate(R.layout.simple_textview, null);
			tView.setText(brandList.get(position).getBrandName());
			tView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Repeats the closeFilterDialog steps to close the popup, then applies the
					// chosen brand as the filter and reloads.
					popupWindow.dismiss();
					toggle = false;
        			setAlpha(1f);
        			selecting.setTextColor(ct.getResources().getColor(R.color.black_text));
        			selecting.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
					String brandid = brandList.get(position).getBrandid();
					if ("0".equals(brandid)) {
						filter1=null;
					} else {
						filter1="brandid:"+brandid;
					}
					if(!StringUtil.isNullOrEmpty(filter1)){
						// The chip shows the brand name, while filter1 holds the "brandid:" form
						// that is sent to the server.
						parseFilter(brandList.get(position).getBrandName());
						lin_filter.setVisibility(View.VISIBLE);
					}else{
						lin_filter.setVisibility(View.GONE);
					}
					brandinfos.clear();
					getCategoryData();
				}
			});
			return tView;
		}
		
	}
	
	private class LvScrollEvent implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The back-to-top button appears once the first visible item index reaches 4 and hides
			// again above that point.
			if(firstVisibleItem>=4)
				btn_bottom.setVisibility(View.VISIBLE);
			else
				btn_bottom.setVisibility(View.GONE);
		}

	}
}
