// Stand-in for cycleviewpager (cn.androiddevelop.cycleviewpager.lib), as the app's copy is used: a Fragment showing ad pictures in a ViewPager that can loop, turn by itself and report clicks with the ADInfo.
package cn.androiddevelop.cycleviewpager.lib;

import java.util.ArrayList;
import java.util.List;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obtabex.marketmanager.bean.ADInfo;

public class CycleViewPager extends Fragment {

	/** 图片点击回调 */
	public interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int position, View imageView);
	}

	private final List<ImageView> views = new ArrayList<ImageView>();
	private final List<ADInfo> infos = new ArrayList<ADInfo>();
	private final List<View> indicators = new ArrayList<View>();
	private ImageCycleViewListener listener;
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private boolean isCycle;
	private boolean isWheel;
	private int time = 5000;
	private boolean indicatorCenter;
	private final Handler handler = new Handler();

	private final Runnable wheelRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isWheel || viewPager == null || views.size() <= 1) {
				return;
			}
			int max = views.size() - 1;
			int current = viewPager.getCurrentItem();
			int next = current + 1;
			if (isCycle && current >= max) {
				viewPager.setCurrentItem(1, false);
				next = 2;
			}
			if (next > max) {
				next = 0;
			}
			viewPager.setCurrentItem(next, true);
			handler.postDelayed(this, time);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		viewPager = new ViewPager(getActivity());
		viewPager.setId(View.generateViewId());
		root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		indicatorLayout = new LinearLayout(getActivity());
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		int pad = dp(6);
		indicatorLayout.setPadding(pad, pad, pad, pad);
		root.addView(indicatorLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(infoIndex(position));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					jumpIfAtCopy();
				}
			}
		});
		if (indicatorCenter) {
			setIndicatorCenter();
		}
		bindData();
		return root;
	}

	@Override
	public void onDestroyView() {
		handler.removeCallbacks(wheelRunnable);
		viewPager = null;
		indicatorLayout = null;
		super.onDestroyView();
	}

	/** 设置是否循环，在setData之前调用 */
	public void setCycle(boolean cycle) {
		this.isCycle = cycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/**
	 * views: 循环时首尾各多一张(最后一张的副本在前，第一张的副本在后)；infos: 每张图片的信息。
	 */
	public void setData(List<ImageView> views, List<ADInfo> infos, ImageCycleViewListener listener) {
		this.views.clear();
		this.views.addAll(views);
		this.infos.clear();
		this.infos.addAll(infos);
		this.listener = listener;
		for (int i = 0; i < this.views.size(); i++) {
			final int pagePosition = i;
			this.views.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = infoIndex(pagePosition);
					if (CycleViewPager.this.listener != null && index >= 0 && index < CycleViewPager.this.infos.size()) {
						CycleViewPager.this.listener.onImageClick(CycleViewPager.this.infos.get(index), index, v);
					}
				}
			});
		}
		bindData();
	}

	/** 设置是否自动轮播 */
	public void setWheel(boolean wheel) {
		this.isWheel = wheel;
		handler.removeCallbacks(wheelRunnable);
		if (wheel) {
			handler.postDelayed(wheelRunnable, time);
		}
	}

	/** 轮播间隔(毫秒) */
	public void setTime(int time) {
		this.time = time;
		if (isWheel) {
			handler.removeCallbacks(wheelRunnable);
			handler.postDelayed(wheelRunnable, time);
		}
	}

	/** 指示点居中 */
	public void setIndicatorCenter() {
		indicatorCenter = true;
		if (indicatorLayout != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
			lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			indicatorLayout.setLayoutParams(lp);
		}
	}

	private void bindData() {
		if (viewPager == null) {
			return;
		}
		indicatorLayout.removeAllViews();
		indicators.clear();
		for (int i = 0; i < infos.size(); i++) {
			View dot = new View(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
			lp.leftMargin = dp(3);
			lp.rightMargin = dp(3);
			indicatorLayout.addView(dot, lp);
			indicators.add(dot);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = views.get(position);
				if (v.getParent() instanceof ViewGroup) {
					((ViewGroup) v.getParent()).removeView(v);
				}
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		int start = isCycle && views.size() > 1 ? 1 : 0;
		viewPager.setCurrentItem(start, false);
		showIndicator(infoIndex(start));
	}

	/** 页面位置对应的图片序号 */
	private int infoIndex(int position) {
		if (!isCycle || views.size() <= infos.size()) {
			return position;
		}
		int max = views.size() - 1;
		if (position == 0) {
			return infos.size() - 1;
		}
		if (position == max) {
			return 0;
		}
		return position - 1;
	}

	/** 停在首尾副本上时跳到对应的真实页 */
	private void jumpIfAtCopy() {
		if (!isCycle || viewPager == null || views.size() <= infos.size()) {
			return;
		}
		int max = views.size() - 1;
		int pos = viewPager.getCurrentItem();
		if (pos == 0) {
			viewPager.setCurrentItem(max - 1, false);
		} else if (pos == max) {
			viewPager.setCurrentItem(1, false);
		}
	}

	private void showIndicator(int index) {
		for (int i = 0; i < indicators.size(); i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(i == index ? Color.WHITE : 0x88000000);
			indicators.get(i).setBackgroundDrawable(d);
		}
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}
}
