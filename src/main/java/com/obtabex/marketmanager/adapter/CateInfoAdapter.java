/*
 * A product grid adapter binds ApiCateGoods entries to item_brand_info rows, showing picture,
 * name, market price and sales count. Image loading goes through the application-wide Volley
 * ImageLoader. A row click opens NewGoodsDetailActivity with the product name, id and item price.
 * The cart icon's click handler, when the logged-in user type is "商家" or "门店", stores buyNum and
 * the icon's window position in start_location. setAnim can later read that position to fly a view
 * from there toward the cart view set by setShopcartImg, on an overlay built by createAnimLayout.
 */
package com.obtabex.marketmanager.adapter;

import com.obtabex.marketmanager.net.MyConfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lidroid.xutils.DbUtils;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.NewGoodsDetailActivity;
import com.obtabex.marketmanager.bean.ApiCateGoods;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.utils.Device;
import com.obtabex.marketmanager.utils.Dialog_Utils;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.List;

public class CateInfoAdapter extends BaseAdapter implements View.OnClickListener{
	private List<ApiCateGoods> list;

	private Context context;
	private LayoutInflater inflater;
	private DbUtils db;
	private String type;
	private ImageLoader imageloader;
	private int collectColor;
	private int collectedColor;
	private Activity activity;

	
	public CateInfoAdapter(Context context, List<ApiCateGoods> brandinfos, String type,Activity activity) {
		super();
		this.context = context;
		this.list = brandinfos;
		this.type=type;
		this.activity=activity;
		this.inflater = LayoutInflater.from(context);
		this.imageloader = TyhcApplication.getImageLoader();
		db = DbUtils.create(context);
		collectColor = context.getResources().getColor(R.color.darker_black);
		collectedColor = context.getResources().getColor(R.color.txt_collected);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The bean is fetched before the holder so the click listeners created below can capture
		// it as a final local.
		final ApiCateGoods bean = list.get(position);
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_brand_info, null);
			vh = new ViewHolder(convertView);
			// The holder is stored as the view's tag so a recycled convertView skips the
			// findViewById lookups.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();

		}


		// With no picture path, the drawable is cleared so a recycled row cannot keep showing the
		// previous product's image.
		if (StringUtil.isNullOrEmpty(bean.getItemPicBig())) {
			vh.iv.setImageDrawable(null);
			vh.iv.setBackgroundResource(R.drawable.product_loading);
		} else {
			// Half the screen width minus twelve density-scaled pixels; for example, width 1080 at
			// density 3 gives (1080 − 36) / 2 = 522.
			int scalwidth = Math.round((Device.getWidth((Activity)context) - Device.getDensity((Activity) context) * 12.0F) / 2.0F);

			 // The width is tagged under the loading drawable's id as key, so it cannot collide
			 // with the holder stored in the row's plain tag.
			 vh.iv.setTag(R.drawable.product_loading, scalwidth);
			 // The loading drawable serves as both placeholder and error image, so a failed
			 // download looks the same as one in progress.
			 imageloader.get(MyConfig.ImgUrl + bean.getItemPicBig(),
					 ImageLoader.getImageListener(vh.iv, R.drawable.product_loading, R.drawable.product_loading));
		}
		vh.title.setText(bean.getIMA_ItemName());
		String price = bean.getMarketPrice();
		vh.price.setText(price);

		vh.ssl.setText("已售"+bean.getSales());

		// Only the last row shows the divider; every other row hides it explicitly because
		// recycled views may carry it over.
		if(position ==list.size()-1){
			vh.divider.setVisibility(View.VISIBLE);
		}else{
			vh.divider.setVisibility(View.GONE);

		}

		vh.tv_count.setVisibility(View.GONE);
		vh.iv_add2shopcart.setVisibility(View.GONE);

		if(vh.iv_add2shopcart!=null) {
			vh.iv_add2shopcart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Logged-out users are sent to LoginActivity; logged-in users whose type is
					// neither "商家" nor "门店" get a notice dialog instead.
					if(TyhcApplication.isLogin){
						if ("商家".equals(TyhcApplication.userbean.getUser_type()) || "门店".equals(TyhcApplication.userbean.getUser_type())){
							buyNum = Integer.valueOf(bean.getSales());
							start_location = new int[2];
							v.getLocationInWindow(start_location);
						}
						else {
							Dialog_Utils.pumpDialog(context,"温馨提示","抱歉，无法为您提供在线下单服务，请您前往附近实体授权零售店购买。", "我知道了");
						}

					}else {
						Intent it = new Intent(context,LoginActivity.class);
						context.startActivity(it);
					}
				}
			});
		}
		if(vh.tv_count!=null && vh.iv_add2shopcart!=null){
			if(TyhcApplication.userbean!=null){
				String user_type=TyhcApplication.userbean.getUser_type();
                if("商家".equals(user_type) || "门店".equals(user_type)){
					// The badge caps at two digits: 150 items in the cart shows "99+", 5 shows
					// "5", and 0 hides the badge.
					if (bean.getCart_goods_num() > 0) {
						vh.iv_add2shopcart.setImageResource(R.drawable.add2shopcart_pressed);
						if (bean.getCart_goods_num() > 99) {
							vh.tv_count.setText("99+");
						} else {
							vh.tv_count.setText(bean.getCart_goods_num() + "");
						}
					} else {
						vh.iv_add2shopcart.setImageResource(R.drawable.add2shopcart_normal);
						vh.tv_count.setVisibility(View.GONE);
					}
                }else{
					vh.iv_add2shopcart.setImageResource(R.drawable.add2shopcart_normal);
					vh.tv_count.setVisibility(View.GONE);
                }
			}else{
				vh.iv_add2shopcart.setImageResource(R.drawable.add2shopcart_normal);
				vh.tv_count.setVisibility(View.GONE);
			}
		}


		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network connection the tap does nothing.
				if(TyhcApplication.getInstance().isNetConnected()){
					Intent it = new Intent(context,NewGoodsDetailActivity.class);
					it.putExtra("title", bean.getIMA_ItemName());
					it.putExtra("productId", bean.getIMA_ItemID());
					// Both user-type branches put getItemPrice as "afterprice"; with no user bean
					// the extra is simply absent.
					if(TyhcApplication.userbean!=null){
						String user_type=TyhcApplication.userbean.getUser_type();
						if("商家".equals(user_type)||"门店".equals(user_type)){
							it.putExtra("afterprice", bean.getItemPrice());
						}else{
							it.putExtra("afterprice", bean.getItemPrice());
						}
					}
					context.startActivity(it);
				}
			}
		});
		return convertView;
	}

	@Override
	public void onClick(View v) {

	}
	

	/**
	 * Holds the row's child views, looked up once when the row is inflated.
	 */
	class ViewHolder {
		public View divider;
		public TextView title;
		public TextView price;
		public LinearLayout lin;
		public ImageView iv;
		public ImageView loading;
		public TextView tv_count;//商品在购物车里面的数量
		public ImageView iv_add2shopcart;//加入到购物车的图标
		public TextView ssl;

		public ViewHolder(View v) {
			divider = v.findViewById(R.id.divider_item);
			this.price = (TextView) v.findViewById(R.id.tv_brand_price);
			this.lin = (LinearLayout) v.findViewById(R.id.lin_brand_info);
			this.loading = (ImageView) v.findViewById(R.id.iv_loading);
			this.iv = (ImageView) v.findViewById(R.id.iv_brand_info);
			this.title = (TextView) v.findViewById(R.id.tv_brand_title);
			this.iv_add2shopcart = (ImageView) v.findViewById(R.id.iv_add2shopcart);
			this.tv_count = (TextView) v.findViewById(R.id.tv_shopcart_count);
			this.ssl = (TextView) v.findViewById(R.id.tv_brand_xsl);
		}
	}

	private ViewGroup anim_mask_layout;//动画层
	private ImageView buyImg;//小球

	private ImageView shopCart;//购物车

	/**
	 * Filled by the cart icon click with the icon's window x and y; setAnim uses it as the start
	 * point.
	 */
	protected int[] start_location;

	protected int buyNum;

	private Dialog tip;

	/**
	 * Must be called before setAnim, which reads this view's window position as the animation's
	 * end point.
	 */
	public void setShopcartImg(ImageView shoping){
		shopCart = shoping;
	}

	/**
	 * 创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// The context must be an Activity. Each call adds a new full-screen transparent
		// FrameLayout on top of the window's decor view.
		ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
		FrameLayout animLayout = new FrameLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 将View添加到动画层
	 */
	private View addViewToAnimLayout(final View view, int[] location) {
		// The location becomes the view's left and top margins inside the FrameLayout overlay,
		// placing it at the given window coordinates.
		int x = location[0];
		int y = location[1];
		FrameLayout.LayoutParams  lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * 设置动画
	 */
	private void setAnim(final View v, int[] start_location) {
		// The view is added to the new overlay before its layout params are set, and then animated
		// from that spot.
		anim_mask_layout = null;
		anim_mask_layout =createAnimLayout();
		anim_mask_layout.addView(v);//把动画小球添加到动画层
		final View view = addViewToAnimLayout(v, start_location);
		int[] end_location = new int[2];
		shopCart.getLocationInWindow(end_location);

		// The horizontal move ends 40 pixels from the left edge; for example, a start x of 500
		// gives endX = −460.
		int endX = 0- start_location[0] +40;
		int endY = end_location[1] - start_location[1];//动画位移的距离

		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0,0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);//动画重复执行的次数
		translateAnimationX.setFillAfter(true);
		TranslateAnimation translateAnimationY = new TranslateAnimation( 0,0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);
		// Passing false lets each child keep its own interpolator: linear horizontally and
		// accelerating vertically, so the path bends like a falling arc.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(800);//动画时间
		view.startAnimation(set);
		// The view is made visible when the animation starts and hidden when it ends, so it does
		// not stay over the window.
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
			}
		});

	}

}
