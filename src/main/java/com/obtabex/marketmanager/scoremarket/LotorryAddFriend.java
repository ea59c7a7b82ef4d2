/*
 * Shows another member's profile, looked up by the phone extra, on a pull-to-zoom screen. onCreate
 * injects the scroll view and gives it a header, a zoom image and a content layout. It sizes the
 * header to the screen width, finds the row views in the pull root, then requests the profile. The
 * reply fills id, nickname and grade. When a logo path exists, the logo goes into the round
 * avatar, and a worker thread makes a blurred copy that MyHandler puts into the zoom view.
 */
package com.obtabex.marketmanager.scoremarket;

import com.obtabex.marketmanager.net.MyConfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.solrolix.widget.RoundedImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.BMapUtil;
import com.obtabex.marketmanager.utils.BitmapLoader;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.PullToZoomScrollViewEx;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class LotorryAddFriend extends Activity{
	private ScrollView container;
	private int headHeight;
	private View contentView;
	private View headView;		
	private RoundedImageView raiv_avatar;
	private ImageLoader imageloader;
	private TextView add_friend_id;
	private TextView add_friend_name;
	private TextView add_friend_rank;
	private TextView add_friend_send;
	private TextView add_friend_add;
	private ImageView add_friend_imgback;
	/**
	 * Created with the activity on the main thread, so its messages are handled there and may
	 * update views.
	 */
	private MyHandler myHandler = new MyHandler();
	private ImageView zoomView;
	private String phone;
	@ViewInject(R.id.scroll_view)
	PullToZoomScrollViewEx scrollView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_center);
		// Injects scrollView, which the next line needs.
		ViewUtils.inject(this);
		// 加载头布局、缩放布局、内容布局
		loadViewForPullToZoomScrollView(scrollView);
		// The pull root holds the inflated header and content. initContainer can only find its
		// views after loadViewForPullToZoomScrollView has run.
		container = scrollView.getPullRootView();
		imageloader = TyhcApplication.getImageLoader();
		Constant.setStateBarColor(this, R.color.nav_color);
		phone = this.getIntent().getStringExtra("phone");
		initContainer();
		getData();
	}

	private void loadViewForPullToZoomScrollView(
			PullToZoomScrollViewEx scrollView) {
		// 为PullToZoomScrollView加载头布局、缩放布局、内容布局
		headView = LayoutInflater.from(this).inflate(
				R.layout.add_friend_headview, null);
		zoomView = (ImageView) LayoutInflater.from(this).inflate(
				R.layout.shopcenter_headzoom_view, null);
		contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_lotorry_addfriend, null);
		// Both specs are UNSPECIFIED with size 0, so measure gives the header its natural height,
		// which is stored in headHeight.
		int width = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		headView.measure(width, height);
		headHeight = headView.getMeasuredHeight();

		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
		setPullToZoomViewLayoutParams(scrollView);
	}

	private void initContainer() {
		raiv_avatar = (RoundedImageView) container.findViewById(R.id.raiv_avatar);
		add_friend_imgback = (ImageView) container.findViewById(R.id.add_friend_imgback);
		add_friend_name = (TextView) container.findViewById(R.id.add_friend_name);
		add_friend_id = (TextView)container.findViewById(R.id.add_friend_id);
		add_friend_rank = (TextView)container.findViewById(R.id.add_friend_rank);
		add_friend_send = (TextView) container.findViewById(R.id.add_friend_send);
		add_friend_add = (TextView) container.findViewById(R.id.add_friend_addition);
		add_friend_imgback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		add_friend_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
			}
		});
		add_friend_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	private void setPullToZoomViewLayoutParams(
			PullToZoomScrollViewEx scrollView) {
		// 按屏幕宽度计算头布局的大小
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		int mScreenHeight = localDisplayMetrics.heightPixels;
		int mScreenWidth = localDisplayMetrics.widthPixels;

		// Header height is 11/16 of the screen width. On a 1080-pixel-wide screen, 1080 / 16 =
		// 67.5, times 11 = 742.5, which truncates to 742.
		LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(mScreenWidth, (int) (11.0F * (mScreenWidth / 16.0F)));
		scrollView.setHeaderLayoutParams(localObject);
	}
	/**
	 * Downloads and blurs the image at path off the main thread. If BMapUtil returns null, no
	 * message is sent and the zoom view keeps its layout image.
	 */
	public void showPhoto(final String path){
		Log.i("MeView", "updated path:  "+path);
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Bitmap bitmap = BMapUtil.getBitMBitmap(path);
				if(bitmap!=null){
					bitmap = BitmapLoader.doBlur(bitmap, false);
					Message msg = myHandler.obtainMessage();
					msg.obj = bitmap;
					msg.sendToTarget();
				}
			}
		});
		thread.start();
		
	}
	/**
	 * Receives the blurred bitmap from showPhoto and shows it center-cropped in the zoom view.
	 */
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bitmap bitmap = (Bitmap) msg.obj;
			Drawable drawable = new BitmapDrawable(bitmap);				
			zoomView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			zoomView.setImageDrawable(drawable);		}
	}
	public void getData(){
		// Without a logged-in user no request is made, and the screen keeps its layout defaults.
		if(TyhcApplication.userbean!=null){
			new HandleAsync().excute(new HandleAsync.Listener(){
				@Override
				public void parse(String result) {
					if(StringUtil.isNullOrEmpty(result)){
						Toast.makeText(LotorryAddFriend.this, "数据获取失败！", Toast.LENGTH_SHORT).show();
					}else{
						try {
							JSONObject json = new JSONObject(result);
							if(json.getInt("code")==200){
								JSONObject data = json.getJSONObject("data");
								// The same logo URL feeds two views. The avatar loads it through
								// the Volley loader with head_icon as placeholder and error image,
								// and it also becomes the blurred zoom background.
								if(!StringUtil.isNullOrEmpty(data.getString("MemberLogo"))){
									imageloader.get(MyConfig.ImgUrl+data.getString("MemberLogo"), ImageLoader.getImageListener(raiv_avatar, R.drawable.head_icon, R.drawable.head_icon));
									showPhoto(MyConfig.ImgUrl+data.getString("MemberLogo"));
								}
								add_friend_id.setText("ID:"+data.getString("MemberID_LJ_"));
								add_friend_name.setText(""+data.getString("Nickname"));
								add_friend_rank.setText(""+data.getString("grade"));
							}else{
								// On a code other than 200, the toast shows the server's massage
								// field.
								Toast.makeText(LotorryAddFriend.this, json.getString("massage"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public String getResult() {
					ArrayList<Pair> paras = new ArrayList<Pair>();
					// The member is looked up by the phone number from the launching intent.
					paras.add(new Pair("phone",phone));
					return HttpEntity.doPostLocal("index.php?r=nfriend/msg", paras);
				}
			});
		}
	}
}
