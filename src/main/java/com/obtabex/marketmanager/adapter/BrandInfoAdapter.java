/*
 * Binds a list of BrandInfo products to rows showing an image loaded through Volley's ImageLoader,
 * a title, a price, a cart button and a quantity badge. getView also wires each row: tapping the
 * cart button shows a notice dialog or opens LoginActivity, and tapping the row opens
 * ProductInfoActivity when the network is up. add2ShoppingCart posts a product to the server,
 * writes the returned quantity into the list item and the row holder, then broadcasts a cart
 * change through MainActivity. setAnim flies a view toward the cart image given by setShopcartImg,
 * on a transparent layer added to the window's decor view.
 */
package com.obtabex.marketmanager.adapter;

import com.obtabex.marketmanager.net.MyConfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.lidroid.xutils.DbUtils;
import com.obtabex.marketmanager.MainActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.ProductInfoActivity;
import com.obtabex.marketmanager.bean.BrandInfo;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HandleAsync.Listener;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.Device;
import com.obtabex.marketmanager.utils.Dialog_Utils;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BrandInfoAdapter extends BaseAdapter implements OnClickListener{
	private Context context;
	private LayoutInflater inflater;
	private List<BrandInfo> list;
	private ImageLoader imageloader;
	private DbUtils db;
	/**
	 * Passed on unchanged as the "type" extra when a row opens ProductInfoActivity.
	 */
	private int type;
	private int collectColor;
	private int collectedColor;
	// 购买的数量
	protected int buyNum;
	protected int[] start_location; // 一个保存动画开始位置的全局变量
	private ViewGroup anim_mask_layout;// 动画层
	/**
	 * Null until setShopcartImg is called; setAnim reads its position without a check, so the cart
	 * image must be set before any animation runs.
	 */
	private ImageView shopCart;// 购物车
	private ImageView buyImg;
	private Dialog tip;
	public BrandInfoAdapter(Context context, List<BrandInfo> list, int type) {
		super();
		this.context = context;
		this.list = list;
		this.type = type;
		inflater = LayoutInflater.from(context);
		imageloader = TyhcApplication.getImageLoader();
		db = DbUtils.create(context);
		collectColor = context.getResources().getColor(R.color.darker_black);
		collectedColor = context.getResources().getColor(R.color.txt_collected);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		final BrandInfo bean = list.get(position);
		// Inflate and look up child views only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_brand_info, null);
			vHolder = new ViewHolder(convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// With no image path the row shows only the loading drawable, and the previous item's
		// image on a recycled row is cleared.
		if (StringUtil.isNullOrEmpty(bean.getImgurl())) {
			vHolder.iv.setImageDrawable(null);
			vHolder.iv.setBackgroundResource(R.drawable.product_loading);
		} else {
			// Half of the width left after subtracting 12 density-scaled units; for width 1080 at
			// density 3 this is round((1080 - 36) / 2) = 522. It is kept on the image view as a
			// tag keyed by R.drawable.product_loading.
			int scalwidth = Math.round((Device.getWidth((Activity) context) - 12 * Device.getDensity((Activity) context)) / 2);
			vHolder.iv.setTag(R.drawable.product_loading, scalwidth);
			// The request URL is MyConfig.ImgUrl followed by the item's relative path;
			// product_loading serves as both the placeholder and the error image.
			imageloader.get(MyConfig.ImgUrl + bean.getImgurl(),
					ImageLoader.getImageListener(vHolder.iv, R.drawable.product_loading, R.drawable.product_loading));
		}		
		vHolder.title.setText(bean.getTitle());
		String price = bean.getPrice();
		vHolder.price.setText(price);
		
		// Only the last row shows its divider; both branches are needed because recycled rows keep
		// their old visibility.
		if (position == list.size() - 1) {
			vHolder.divider.setVisibility(View.VISIBLE);
		} else {
			vHolder.divider.setVisibility(View.GONE);
		}
		// A new listener is attached on every bind. Every path ends in a dialog or the login
		// screen, and no cart request is sent from here; the dialog text depends on whether the
		// user type is 商家 or 门店.
		if(vHolder.iv_add2shopcart != null){
			vHolder.iv_add2shopcart.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View arg0) {
					if(TyhcApplication.isLogin){
						String user_type_tmp = TyhcApplication.userbean.getUser_type();
						if(!"商家".equals(user_type_tmp) && !"门店".equals(user_type_tmp)){
							Dialog_Utils.pumpDialog(context, "温馨提示", "抱歉，无法为您提供在线下单服务，请您前往附近实体授权零售店购买。",
									"我知道了");
							return;
						}else{
							Dialog_Utils.pumpDialog(context, "温馨提示", "抱歉，会员版无法为您提供在线下单服务，请您前往商家版购买。",
									"我知道了");
							return;
						}
					}else{
						Intent it = new Intent(context, LoginActivity.class);
						context.startActivity(it);
						return;
					}
				}
			});
		}
		
		// The badge shows only for 商家 or 门店 users whose item quantity is above 0; 150 displays as
		// "99+", 7 as "7". Every other case resets the icon and hides the badge, since a recycled
		// row may still show another item's count.
		if(vHolder.tv_count != null && vHolder.iv_add2shopcart != null){
			if(TyhcApplication.userbean != null){
				String user_type = TyhcApplication.userbean.getUser_type();
				if("商家".equals(user_type) || "门店".equals(user_type)){
					if(bean.getQuantity() > 0){
						vHolder.iv_add2shopcart.setImageResource(R.drawable.add2shopcart_pressed);
						vHolder.tv_count.setVisibility(View.VISIBLE);
						if(bean.getQuantity()  > 99){
							vHolder.tv_count.setText("99+");
						}else{
							vHolder.tv_count.setText(""+bean.getQuantity());
						}
					}else {
						vHolder.iv_add2shopcart.setImageResource(R.drawable.add2shopcart_normal);
						vHolder.tv_count.setVisibility(View.GONE);
					}
				}else{
					vHolder.iv_add2shopcart.setImageResource(R.drawable.add2shopcart_normal);
					vHolder.tv_count.setVisibility(View.GONE);
				}
			}else{
				vHolder.iv_add2shopcart.setImageResource(R.drawable.add2shopcart_normal);
				vHolder.tv_count.setVisibility(View.GONE);
			}
		}
			
		// Does nothing while offline. The afterprice extra is added only when a user is present.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (TyhcApplication.getInstance().isNetConnected()) {
					Intent it;
					it = new Intent(context, ProductInfoActivity.class);
					it.putExtra("title", bean.getTitle());
					it.putExtra("productId", bean.getProductId());
					it.putExtra("type", type);
					if(TyhcApplication.userbean != null){
						String user_type = TyhcApplication.userbean.getUser_type();
						it.putExtra("afterprice", bean.getAfterprice());
					}
					context.startActivity(it);
				}
			}

		});
		return convertView;
	}

	/**
	 * Holds a row's views, found once per inflated row; getView checks iv_add2shopcart and
	 * tv_count for null before using them.
	 */
	class ViewHolder {
		public ImageView iv;
		public TextView title;
		public TextView price;
		public LinearLayout lin;
		public ImageView loading;
		public View divider;
		public ImageView iv_add2shopcart;
		public TextView tv_count;

		public ViewHolder(View convertView) {
			divider = convertView.findViewById(R.id.divider_item);
			price = (TextView) convertView.findViewById(R.id.tv_brand_price);
			lin = (LinearLayout) convertView.findViewById(R.id.lin_brand_info);
			loading = (ImageView) convertView.findViewById(R.id.iv_loading);
			iv = (ImageView) convertView.findViewById(R.id.iv_brand_info);
			title = (TextView) convertView.findViewById(R.id.tv_brand_title);
			iv_add2shopcart = (ImageView) convertView.findViewById(R.id.iv_add2shopcart);
			tv_count = (TextView) convertView.findViewById(R.id.tv_shopcart_count);
		}
	}
	
		
	/**
	 * 添加到购物车，并按服务器返回的数量刷新显示
	 * 
	 * @param productId
	 * @param httpUrl
	 * @param vHolder 显示buyNum个数的条目
	 * @param position
	 */
	protected void add2ShoppingCart(final int productId, final String httpUrl, final ViewHolder vHolder, final int position) {
		// getResult builds the POST fields productId, userId and an empty quantity, so a user must
		// be logged in; parse then handles the server's reply.
		new HandleAsync().excute(new Listener() {

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("productId", productId + ""));
				paras.add(new Pair("userId", TyhcApplication.userbean.getUserId() + ""));
				paras.add(new Pair("quantity", ""));
				return HttpEntity.doPostLocal("index.php?r=addshopcart/index", paras);
			}

			@Override
			public void parse(String result) {
				// An empty reply gets a toast whose text depends on whether the network is
				// connected.
				if (StringUtil.isNullOrEmpty(result)) {
					String msg;
					if (TyhcApplication.getInstance().isNetConnected()) {
						msg = "服务器无响应，请稍候";
					} else {
						msg = "网络中断，请稍后重试";
					}
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
				try {
					// Any JSON error here is caught below and only printed.
					JSONObject json = new JSONObject(result);
					int state = json.getInt("state");
					// On state 1 the server's Qty becomes the item's quantity, so the next getView
					// shows the same badge that is set on the holder now. The broadcast needs
					// context to be a MainActivity, otherwise the cast fails and lands in the
					// catch.
					if (state == 1) {
						buyNum = json.getInt("Qty");
						BrandInfo bi = list.get(position);
						bi.setQuantity(buyNum);
						list.set(position, bi);
						if(buyNum > 0){
							vHolder.iv_add2shopcart.setImageResource(R.drawable.add2shopcart_pressed);
							if(buyNum > 99){
								vHolder.tv_count.setText("99+");
							}else{
								vHolder.tv_count.setText(""+buyNum);
							}
						}else{
							vHolder.iv_add2shopcart.setImageResource(R.drawable.add2shopcart_normal);
							vHolder.tv_count.setVisibility(View.GONE);
						}
						
						// 通知购物车数量变化
						Intent it = new Intent("com.action.add.shopcart");
						((MainActivity)context).sendBroadcast(it);
					} else {
						// Any state other than 1 gives a short failure toast.
						Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Each call adds a new transparent, full-size FrameLayout with id Integer.MAX_VALUE to the
	 * window's decor view and returns it.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
		FrameLayout animLayout = new FrameLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}
	
	/**
	 * Places the view's top-left corner at location through left and top margins, which the
	 * FrameLayout layer honours; it returns the same view.
	 */
	private View addViewToAnimLayout(final View view, final int[] location) {
		int x = location[0];
		int y = location[1];
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);

		return view;
	}

	/** 设置动画参数 */
	private void setAnim(final View v, int[] start_location) {

		// A new layer is made on every call, and the field then refers to the newest one.
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(v, start_location);
		int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
		// The end point is in window coordinates, so start_location must use the same system.
		shopCart.getLocationInWindow(end_location);// shopCart是那个购物车

		// 计算位移
		int endX = 0 - start_location[0] + 40;// 动画位移的X坐标
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		// Linear X combined with accelerating Y turns the straight move into a curve.
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// false lets each child keep its own interpolator; the 800 ms duration set below applies
		// to both children.
		AnimationSet set = new AnimationSet(false);

		// With fill-after off the view would snap back when the animation ends, so onAnimationEnd
		// hides it.
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(800);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// 动画开始时设置图标可见，结束时不可见
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
			}
		});

	}

	/** 设置购物车图标，作为动画的终点 */
	public void setShopcartImg(ImageView shoppingcart) {
		// Sets the cart view whose window position is the end point for setAnim.
		this.shopCart = shoppingcart;
	}

	@Override
	public void onClick(View v) {

	}
}
