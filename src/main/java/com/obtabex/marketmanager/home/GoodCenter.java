/*
 * Shows the goods center page: a scrolling list of brands, each with a horizontal strip of its
 * goods, plus six header buttons that open a brand's kinds screen. initView inflates the layout,
 * wires the views and starts loadCateData, which posts to the category endpoint and parses its
 * "data" array into ApiBrands. That list feeds the outer adapter and sets the brand-id tags of the
 * header buttons. Each brand row builds its own goods adapter when it is bound. A pull refresh
 * clears the outer adapter and reloads, and the header clicks read the button tags, which stay
 * unset until the first response is parsed.
 */
package com.obtabex.marketmanager.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.NewGoodKindsActivity;
import com.obtabex.marketmanager.activity.NewGoodsDetailActivity;
import com.obtabex.marketmanager.adapter.ListAdapter;
import com.obtabex.marketmanager.base.BasePage;
import com.obtabex.marketmanager.bean.ApiBrands;
import com.obtabex.marketmanager.bean.ApiGoods;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.order.GoodCenterShopCartActivity;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.view.FastHorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	商品中心 page
 */
public class GoodCenter extends BasePage implements View.OnClickListener,BGARefreshLayout.BGARefreshLayoutDelegate {
	private ImageView newGoodscenter_back;
	private Button new_good_head_lpbtn,new_good_head_znbtn,new_good_head_sjxbtn,new_good_head_yddybtn,new_good_head_wkbtn,new_good_head_tmbtn;
	private View headView;
	/**
	 * Holds the most recently parsed brand list; each successful load replaces it rather than
	 * merging.
	 */
	private List<ApiBrands> caiGouCates;
	private NewGoodCenterAdpter centeradpter;
	private ListView ListView;
	private FrameLayout newGoodscenter_shopcart;
	private SweetAlertDialog sweet;
	private View rootView;
	public BGARefreshLayout mRefreshLayout;
    /**
     * Set true when a pull refresh starts and false as soon as any response reaches parse.
     */
    public boolean isRefresh;
	public GoodCenter(Context ct) {
		super(ct);
	}
	
	@Override
	public View initView(LayoutInflater inflater) {
		// rootView must be assigned first, because initView's lookups search it. setUpView then
		// needs those views, and loadCateData needs the dialog, refresh layout and adapter that
		// setUpView creates, so this order must be kept.
		rootView = View.inflate(ct, R.layout.new_good_center, null);
		initView();
		setUpView();
		loadCateData();
		return rootView;
	}
	
	
	
	private void initView() {
		newGoodscenter_back = (ImageView)rootView.findViewById(R.id.newGoodscenter_back);
		ListView = (ListView)rootView.findViewById(R.id.new_good_center_listview);
		// Inflated with no parent because it is attached later as a list header, so the six
		// buttons scroll with the brand rows.
		headView = LayoutInflater.from(ct).inflate(R.layout.new_good_center_head, null);
		newGoodscenter_shopcart = (FrameLayout)rootView.findViewById(R.id.newGoodscenter_shopcart);
		//头部导航栏
		this.new_good_head_tmbtn = (Button)headView.findViewById(R.id.new_good_head_tmbtn);
		this.new_good_head_wkbtn = (Button)headView.findViewById(R.id.new_good_head_wkbtn);
		this.new_good_head_yddybtn = (Button)headView.findViewById(R.id.new_good_head_yddybtn);
		this.new_good_head_sjxbtn = (Button)headView.findViewById(R.id.new_good_head_sjxbtn);
		this.new_good_head_znbtn = (Button)headView.findViewById(R.id.new_good_head_znbtn);
		this.new_good_head_lpbtn = (Button)headView.findViewById(R.id.new_good_head_lpbtn);
		new_good_head_tmbtn.setOnClickListener(this);
		new_good_head_wkbtn.setOnClickListener(this);
		new_good_head_yddybtn.setOnClickListener(this);
		new_good_head_sjxbtn.setOnClickListener(this);
		new_good_head_znbtn.setOnClickListener(this);
		new_good_head_lpbtn.setOnClickListener(this);
	}
	private void setUpView() {
		sweet = new SweetAlertDialog(ct, SweetAlertDialog.PROGRESS_TYPE);
		initRefreshLayout();
		newGoodscenter_back.setOnClickListener(this);
		// The header is added before the adapter is set, the order older ListView versions
		// require.
		ListView.addHeaderView(headView);
		centeradpter = new NewGoodCenterAdpter();
		ListView.setAdapter(centeradpter);
		newGoodscenter_shopcart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ct, GoodCenterShopCartActivity.class);
				ct.startActivity(intent);
			}
		});
	}
	
	
	private void initRefreshLayout() {
		mRefreshLayout = (BGARefreshLayout)rootView.findViewById(R.id.rl_refresh_view);
        mRefreshLayout.setDelegate(this);
        BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(ct, false);
        mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
        // Load-more is hidden, which matches the empty loading-more callback below.
        mRefreshLayout.setLoadMoreVisiable(false);
	}
	
	
	public void loadCateData(){
		// Dismissed at the top of parse, so every response closes it, including ones that later
		// fail JSON parsing.
		sweet.show();
		new HandleAsync().excute(new HandleAsync.Listener() {
			
			@SuppressLint("NewApi")
			@Override
			public void parse(String result) {
				// Refresh state is reset before any parsing, so the pull indicator stops even when
				// the body is empty or malformed.
				sweet.dismiss();
				isRefresh = false;
				mRefreshLayout.endRefreshing();
				mRefreshLayout.endLoadingMore();
				if(!"".equals(result)){
					try {
						JSONObject temp = new JSONObject(result);
						String Purchasebrand = temp.getString("data");
						// getString returns the array's text; a missing "data" key throws
						// JSONException, which the catch below logs, leaving the list unchanged.
						if(!"".equals(Purchasebrand)) {
							Log.i("IMG", Purchasebrand);
							caiGouCates = new Gson().fromJson(Purchasebrand,new TypeToken<List<ApiBrands>>(){}.getType());
							// addCollection appends, so items do not double only because a pull
							// refresh calls removeAll before reloading; the first load starts from
							// an empty adapter.
							centeradpter.addCollection(caiGouCates);
							centeradpter.notifyDataSetChanged();
							setTopBtnTag(caiGouCates);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// No parameters are sent; the returned string is what parse receives.
				return HttpEntity.doPostLocal("index.php?r=category/index",paras );
			}
		});
	}
	public void setTopBtnTag(List<ApiBrands> caiGouCates) {
		// List index maps to a button in the order lp, zn, sjx, yddy, wk, tm. Entries past index 5
		// are ignored, and with fewer brands the later buttons keep their earlier tag; four
		// brands, for example, set lp through yddy and leave wk and tm untouched.
		for(int i = 0;i<caiGouCates.size();i++) {
			switch (i) {
				case 0:
					new_good_head_lpbtn.setTag(caiGouCates.get(0).getBrandid());
					break;
				case 1:
					new_good_head_znbtn.setTag(caiGouCates.get(1).getBrandid());
					break;
				case 2:
					new_good_head_sjxbtn.setTag(caiGouCates.get(2).getBrandid());
					break;
				case 3:
					new_good_head_yddybtn.setTag(caiGouCates.get(3).getBrandid());
					break;
				case 4:
					new_good_head_wkbtn.setTag(caiGouCates.get(4).getBrandid());
					break;
				case 5:
					new_good_head_tmbtn.setTag(caiGouCates.get(5).getBrandid());
					break;
			}
		}
	}
	/**
	 * Nothing happens here; all loading starts from initView(LayoutInflater).
	 */
	@Override
	public void initData() {}
	
	
	/**
	 * 	创建适配器
	 */
	class NewGoodCenterAdpter extends ListAdapter{
		
		/**
		 * Binds one brand row: its name, digest and image, a goods strip, and a button that opens
		 * the brand's kinds screen.
		 */
		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder ;
			// A recycled row reuses the ViewHolder in its tag, so the view lookups run only when a
			// row is first inflated.
			if(convertView == null){
				convertView = LayoutInflater.from(ct).inflate(R.layout.new_good_center_item, null);
				viewHolder = new ViewHolder();
				viewHolder.good_center_item_bigimg =(ImageView)convertView.findViewById(R.id.good_center_item_bigimg);
				viewHolder.good_center_listitem_title = (TextView)convertView.findViewById(R.id.good_center_item_title);
				viewHolder.good_center_item_name = (TextView)convertView.findViewById(R.id.good_center_item_name);
				viewHolder.good_center_item_qbbtn = (TextView)convertView.findViewById(R.id.good_center_item_qbbtn);
				viewHolder.good_center_item_horlistview = (FastHorizontalListView)convertView.findViewById(R.id.good_center_item_horlistview);
				convertView.setTag(viewHolder);
			}else{
				viewHolder =(ViewHolder)convertView.getTag();
			}
			ApiBrands brands = (ApiBrands)getItem(position);
			// Null fields become empty strings so setText and the image URL call always get a
			// non-null value.
			final String brandid = brands.getBrandid() ==null?"":brands.getBrandid();
			final String brandName = brands.getBrandName() ==null?"":brands.getBrandName();//标签名称
			final String SmallPic = brands.getSmallPic() ==null?"":brands.getSmallPic();//标签图片路径
			String digest = brands.getDigest() ==null?"":brands.getDigest();
			viewHolder.good_center_item_name.setText(brandName);
			viewHolder.good_center_listitem_title.setText(digest);
			// The mrtp drawable shows while loading; with an error resource of 0, Volley's
			// listener sets no image on failure.
			TyhcApplication.getImageLoader().get(CommenUtil.getImgUrl(SmallPic), ImageLoader.getImageListener(viewHolder.good_center_item_bigimg, R.drawable.mrtp, 0));
			String jsonString = null;
			// Serializes the brand's goods and parses them again as List<ApiGoods>, so the strip
			// adapter receives typed items.
			jsonString = new Gson().toJson(brands.getGoods());
			List<ApiGoods> gApiGoods = new Gson().fromJson(jsonString,new TypeToken<List<ApiGoods>>(){}.getType());
			// A new adapter is made on every bind and captured by the click listener, so a click
			// resolves against the goods currently shown in this row.
			final NewGoodCenterListAdpter centerListAdpter = new NewGoodCenterListAdpter();
			centerListAdpter.addCollection(gApiGoods);
			viewHolder.good_center_item_horlistview.setAdapter(centerListAdpter);
			viewHolder.good_center_item_horlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					ApiGoods  goods = (ApiGoods) centerListAdpter.getItem(arg2);
					Intent intent = new Intent(ct, NewGoodsDetailActivity.class);
					// The detail screen receives the item id as "productId" and the item name as
					// "title".
					intent.putExtra("productId",goods.getIMA_ItemID());
					intent.putExtra("title",goods.getIMA_ItemName());
					ct.startActivity(intent);
				}
			});
			// The brand id goes into the view tag, and the click reads it back from the tag rather
			// than from the row's data.
			viewHolder.good_center_item_qbbtn.setTag(brandid);
			viewHolder.good_center_item_qbbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String brand_id= (String) v.getTag();
					TextView button = (TextView) v;
					// The title sent is this view's own text, not brandName.
					String kindTitle = button.getText().toString();//分类标题
					Intent intent = new Intent(ct, NewGoodKindsActivity.class);
					intent.putExtra("brand_id", brand_id);
					intent.putExtra("kindTitle", kindTitle);
					ct.startActivity(intent);
				}
			});
			return convertView;
		}
		class ViewHolder{
			
			public ImageView good_center_item_bigimg;
			public TextView good_center_listitem_title;
			public TextView good_center_item_name;
			public TextView good_center_item_qbbtn;
			/**
			 * Private, but still reachable from the enclosing adapter because nested classes share
			 * access.
			 */
			private FastHorizontalListView good_center_item_horlistview ;// 标签对应的商品
			
		}
	}
	
	
	/**
	 * 	创建ListView的适配器
	 *
	 */
	class NewGoodCenterListAdpter extends ListAdapter{

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder ;
			// Same recycling scheme as the brand rows: lookups run only on first inflation.
			if(convertView == null){
				convertView = LayoutInflater.from(ct).inflate(R.layout.good_center_listitem, null);
				viewHolder = new ViewHolder();
				viewHolder.good_center_listitem_img =(ImageView)convertView.findViewById(R.id.good_center_listitem_img);
				viewHolder.good_center_listitem_title = (TextView)convertView.findViewById(R.id.good_center_listitem_title);
				viewHolder.good_center_listitem_price = (TextView)convertView.findViewById(R.id.good_center_listitem_price);
				convertView.setTag(viewHolder);
			}else{
				viewHolder =(ViewHolder)convertView.getTag();
			}
			ApiGoods goods  = (ApiGoods) getItem(position);
			String IMA_ItemID = goods.getIMA_ItemID() == null ? "":goods.getIMA_ItemID();
			String IMA_ItemName = goods.getIMA_ItemName() == null ? "":goods.getIMA_ItemName();
			String ItemPrice = goods.getItemPrice() ==null?"":goods.getItemPrice();
			String ItemPicBig = goods.getItemPicBig() ==null?"":goods.getItemPicBig();
			String marketPrice = goods.getMarketPrice() ==null?"":goods.getMarketPrice();
			viewHolder.good_center_listitem_title.setText(IMA_ItemName);
			// Shows marketPrice, not ItemPrice, with a yen sign in front: "12.5" becomes "￥12.5",
			// and a missing price shows only "￥".
			viewHolder.good_center_listitem_price.setText("￥"+marketPrice);
			Log.i("IMG", IMA_ItemName);
			TyhcApplication.getImageLoader().get(CommenUtil.getImgUrl(ItemPicBig), ImageLoader.getImageListener(viewHolder.good_center_listitem_img, R.drawable.newspic, 0));
			return convertView;
		}
		class ViewHolder{
			
			public ImageView good_center_listitem_img;
			public TextView good_center_listitem_title;
			public TextView good_center_listitem_price;
			
		}
		
	}
	
	/**
     * 刷新下拉
     *
     * @param refreshLayout
     */
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // 在这里加载最新数据
        isRefresh = true;
        // Sets an app-wide flag that this class does not read itself.
        TyhcApplication.refreshProducts = true;
        // The adapter is cleared first because loadCateData appends; skipping this would list
        // every brand twice after a refresh.
        centeradpter.removeAll();
        centeradpter.notifyDataSetChanged();
        loadCateData();
    }

    /**
     * 加载更多
     *
     * @param refreshLayout
     */
    public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
    }
    /**
     * 开始刷新
     */
    public void beginRefreshing(){
    	// Starts a refresh from code; the layout then calls the beginning-refreshing delegate
    	// above.
    	mRefreshLayout.beginRefreshing();
    }
	@Override
	public void onClick(View v) {
		// One intent serves every header button. Each case adds the button's brand id and title
		// before starting the kinds screen; the back image ignores it.
		Intent intent = new Intent(ct, NewGoodKindsActivity.class);
			switch (v.getId()) {
				case R.id.newGoodscenter_back:
					((Activity) ct).finish();
					break;
				case R.id.new_good_head_lpbtn:
					// The tag holds a brand id set by setTopBtnTag; string concatenation turns a
					// missing tag into the text "null".
					intent.putExtra("brand_id", ""+new_good_head_lpbtn.getTag());
					intent.putExtra("kindTitle", new_good_head_lpbtn.getText().toString());
					ct.startActivity(intent);
					break;
				case R.id.new_good_head_znbtn:
					intent.putExtra("brand_id", ""+new_good_head_znbtn.getTag());
					intent.putExtra("kindTitle", new_good_head_znbtn.getText().toString());
					ct.startActivity(intent);
					break;
				case R.id.new_good_head_sjxbtn:
					intent.putExtra("brand_id", ""+new_good_head_sjxbtn.getTag());
					intent.putExtra("kindTitle", new_good_head_sjxbtn.getText().toString());
					// The sjx through tm cases also log the tag under "IMG" before starting the
					// screen.
					Log.i("IMG", ""+new_good_head_sjxbtn.getTag());
					ct.startActivity(intent);
					break;
				case R.id.new_good_head_yddybtn:
					intent.putExtra("brand_id", ""+new_good_head_yddybtn.getTag());
					intent.putExtra("kindTitle", new_good_head_yddybtn.getText().toString());
					Log.i("IMG", ""+new_good_head_yddybtn.getTag());
					ct.startActivity(intent);
					break;
				case R.id.new_good_head_wkbtn:
					intent.putExtra("brand_id", ""+new_good_head_wkbtn.getTag());
					intent.putExtra("kindTitle", new_good_head_wkbtn.getText().toString());
					Log.i("IMG", ""+new_good_head_wkbtn.getTag());
					ct.startActivity(intent);
					break;
				case R.id.new_good_head_tmbtn:
					intent.putExtra("brand_id", ""+new_good_head_tmbtn.getTag());
					intent.putExtra("kindTitle", new_good_head_tmbtn.getText().toString());
					Log.i("IMG", ""+new_good_head_tmbtn.getTag());
					ct.startActivity(intent);
					break;
				
				default:
					break;
				}
			}
		}
