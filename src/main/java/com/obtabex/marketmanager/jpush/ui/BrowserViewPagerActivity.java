package com.obtabex.marketmanager.jpush.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.net.MyConfig;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片浏览：左右滑动查看一组图片，可缩放。
 * pathList 为图片路径，isLoadImageUrl 为 true 时是服务器上的相对路径，否则是本地文件。
 */
public class BrowserViewPagerActivity extends BaseActivity {

	private ViewPager mViewPager;
	private TextView mIndicator;
	private ArrayList<String> mPathList;
	private boolean mIsLoadImageUrl;
	private ImageLoader imageloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser_view_pager);
		mViewPager = (ViewPager) findViewById(R.id.browser_view_pager);
		mIndicator = (TextView) findViewById(R.id.browser_indicator);

		int position = getIntent().getIntExtra("position", 0);
		mIsLoadImageUrl = getIntent().getBooleanExtra("isLoadImageUrl", false);
		mPathList = getIntent().getStringArrayListExtra("pathList");
		if (mPathList == null) {
			mPathList = new ArrayList<String>();
		}
		imageloader = TyhcApplication.getImageLoader();

		mViewPager.setAdapter(new BrowserPagerAdapter());
		mViewPager.setCurrentItem(position);
		mIndicator.setText((position + 1) + "/" + mPathList.size());
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				mIndicator.setText((pos + 1) + "/" + mPathList.size());
			}
		});
	}

	private class BrowserPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPathList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			String path = mPathList.get(position);
			if (mIsLoadImageUrl) {
				imageloader.get(MyConfig.ImgUrl + path, ImageLoader.getImageListener(photoView,
						R.drawable.product_loading, R.drawable.product_loading));
			} else {
				// 本地图片按屏幕大小缩小后显示
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				int width = getResources().getDisplayMetrics().widthPixels;
				opts.inSampleSize = 1;
				while (width > 0 && opts.outWidth / (opts.inSampleSize * 2) >= width) {
					opts.inSampleSize *= 2;
				}
				opts.inJustDecodeBounds = false;
				photoView.setImageBitmap(BitmapFactory.decodeFile(path, opts));
			}
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
