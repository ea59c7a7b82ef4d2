/*
 * Pager of full-screen images with one button that appears on the last page. The tag extra chooses
 * the images and the button text: three guide images for SplashActivity, or a single example image
 * for other callers. The button opens MainActivity only for the SplashActivity tag, and it always
 * finishes this screen. The activity registers with AppManager on create and leaves it on destroy.
 */
package com.obtabex.marketmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.MainActivity;
import com.obtabex.marketmanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：首次启动时 SplashActivity 打开（tag = "SplashActivity"），滑完进入首页；
 * 其他页面用它查看示例图（tag 为打开它的页面名），看完返回。
 * 首次使用的标记由 SplashActivity 保存。
 */
public class GuideViewActivity extends Activity {

	@ViewInject(R.id.guide_viewpager)
	ViewPager guide_viewpager;
	@ViewInject(R.id.guide_start)
	Button guide_start;

	/**
	 * Null when the extra is missing, which falls through to the engineer example image.
	 */
	private String tag;
	/**
	 * Page views are built once, and the adapter reuses these same ImageViews instead of creating
	 * new ones.
	 */
	private List<ImageView> pages = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide_view);
		ViewUtils.inject(this);
		AppManager.getAppManager().addActivity(this);
		tag = getIntent().getStringExtra("tag");

		int[] pics;
		if ("SplashActivity".equals(tag)) {
			pics = new int[] { R.drawable.guide_pic1, R.drawable.guide_pic2, R.drawable.guide_pic3 };
			guide_start.setText("立即体验");
		} else if ("ApplyChildShopActivity".equals(tag)) {
			pics = new int[] { R.drawable.guide_example_shop };
			guide_start.setText("我知道了");
		} else if ("RealnameAuthenticationActivity".equals(tag)) {
			pics = new int[] { R.drawable.guide_example_realname };
			guide_start.setText("我知道了");
		} else {
			// Any other tag, or no tag at all, shows the engineer example.
			pics = new int[] { R.drawable.guide_example_engineer };
			guide_start.setText("我知道了");
		}
		for (int pic : pics) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(pic);
			pages.add(iv);
		}
		guide_viewpager.setAdapter(new GuideAdapter());
		// 按钮只在最后一页显示
		guide_start.setVisibility(pages.size() == 1 ? View.VISIBLE : View.GONE);
		guide_viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Example with three pages: only position 2 shows the button.
				guide_start.setVisibility(position == pages.size() - 1 ? View.VISIBLE : View.GONE);
			}
		});
		guide_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("SplashActivity".equals(tag)) {
					Intent intent = new Intent(GuideViewActivity.this, MainActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the AppManager stack.
		AppManager.getAppManager().finishActivity(this);
	}

	class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removal is required because the same ImageView is added again when its page returns,
			// and a view can have only one parent.
			container.removeView((View) object);
		}
	}
}
