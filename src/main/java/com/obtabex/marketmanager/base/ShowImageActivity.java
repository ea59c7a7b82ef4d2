/*
 * Shows a list of images full screen, one per swipeable page. onCreate reads the start index
 * ("position") and the image path list ("imgurls") from the intent. It gives the list to
 * ImagePagerAdapter, jumps to the start page and shows a "current/total" indicator.
 * MyPageChangeListener keeps that indicator and the stored index in step as pages change. Each
 * page is built lazily: its zoomable image is requested through the application's Volley
 * ImageLoader, using MyConfig.host plus the stored path. The activity is registered with
 * AppManager on create and released on destroy, and Umeng page tracking brackets onResume and
 * onPause.
 */
package com.obtabex.marketmanager.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.solrolix.widget.GestureImageView;
import com.solrolix.widget.MyImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：产品展示
 * 
 */
public class ShowImageActivity extends Activity {
	private ImagePagerAdapter adapter;//最重要的一个适配器
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<Boolean> checks;
	@ViewInject(R.id.image_pager)
	private ViewPager photoview_pager;  //照片页
	@ViewInject(R.id.tv_indicator)
	private TextView indicator;
	/**
	 * Index of the page on screen; it starts from the "position" extra and is updated on each page
	 * selection.
	 */
	private int pos;
	private ArrayList<View> viewList;
	private ArrayList<String> images;
	private LayoutInflater inflater;
	private ImageLoader imageloader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_image_show);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);//完成inject
		
		// Turns off Umeng's automatic activity duration tracking, so the onPageStart/onPageEnd
		// pair in onResume and onPause records this screen as a named page.
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		
		// The intent must carry an "imgurls" string list, because the indicator text and getCount
		// both call size() on it. A missing position defaults to the first image.
		pos=getIntent().getIntExtra("position", 0);
		images=getIntent().getStringArrayListExtra("imgurls");
		imageloader=TyhcApplication.getImageLoader();
		
		inflater=LayoutInflater.from(this);
		adapter=new ImagePagerAdapter(this,images);
		
		photoview_pager.setAdapter(adapter);
		photoview_pager.setCurrentItem(pos);
		photoview_pager.setOnPageChangeListener(new MyPageChangeListener());
		// The indicator is 1-based: with pos 2 and five images it reads "3/5".
		indicator.setText((pos+1)+"/"+images.size());
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShowImageActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShowImageActivity"); 
		MobclickAgent.onPause(this); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
	
	private class ImagePagerAdapter extends PagerAdapter{
		/**
		 * Holds the pages the pager currently has, keyed by position. instantiateItem reuses an
		 * entry if one is present, and destroyItem removes it.
		 */
		private HashMap<Integer, View> viewList=new HashMap<Integer, View>();
		private HashMap<Integer, SoftReference<Bitmap>> bmList = new HashMap<Integer, SoftReference<Bitmap>>();
		/**
		 * Shared by all pages: each GestureImageView's measure callback overwrites it with that
		 * view's latest width and height.
		 */
		private Point mPoint = new Point(0, 0);
		private ArrayList<String> list;
		private Context context;

		public ImagePagerAdapter(Context context,ArrayList<String> list){  //设置列表数据的时候会用到
			this.context=context;
			this.list=list;
		}
		@Override
		public int getCount() {
			// Reads the outer images list, which is the same object passed in as list, so the page
			// count and the URL lookups agree.
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view==obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View v=viewList.get(position);
			container.removeView(v);
			viewList.remove(position);   //就是配合destroy，在container销毁对应的viewList
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A view still in the map is reused with the ViewHolder from its tag. Otherwise a new
			// page is inflated and its holder and measure listener are set up once.
			View v=viewList.get(position);
			
			final  ViewHolder vh;
			if(v==null){
				v=inflater.inflate(R.layout.viewpager_image_zoomin, null);
				vh=new ViewHolder();
				vh.iv=(GestureImageView)v.findViewById(R.id.image_zoomin);
				vh.loading = (ImageView) v.findViewById(R.id.iv_img_loading);
				vh.iv.setOnMeasureListener(new MyImageView.OnMeasureListener() {
					
					@Override
					public void onMeasureSize(int width, int height, ImageView iv) {
						mPoint.set(width, height);
					}
				});
				v.setTag(vh);
			}else{
				vh=(ViewHolder) v.getTag();
			}
			// A null or empty path hides the zoom view and shows only the loading drawable, and no
			// request is made.
			if(StringUtil.isNullOrEmpty(list.get(position))){
				vh.iv.setVisibility(View.GONE);
				vh.loading.setVisibility(View.VISIBLE);
				vh.loading.setImageResource(R.drawable.product_loading);
			}else{
				// The stored path is relative and is appended to MyConfig.host. The loading
				// drawable serves both as the placeholder and as the error image.
				imageloader.get(MyConfig.host+list.get(position), ImageLoader.getImageListener(vh.iv, R.drawable.product_loading, R.drawable.product_loading));
			}
			viewList.put(position, v);
			container.addView(v);
			return v;
		}
		class ViewHolder {
			public GestureImageView iv;
			public ImageView loading;
		}
	}
	
	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			// The parameter shadows the field, so the outer instance is named explicitly to keep
			// the stored index current.
			ShowImageActivity.this.pos=pos;
			indicator.setText((pos+1)+"/"+images.size());
		}
	}
}
