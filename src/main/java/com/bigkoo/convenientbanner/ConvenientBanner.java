/*
 * Banner that stacks a ViewPager over a row of dots and can turn pages on a timer. setPages
 * installs the holder creator and the data, then rebuilds the adapter and the dots. Page changes
 * repaint the dots. startTurning posts turnTask, which reposts itself while turning is set. The
 * adapter, the dots and the task all read the same datas list, so they always agree on the page
 * count.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obtabex.marketmanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告栏：一组图片翻页显示，下面一排小圆点指示当前页；startTurning 后定时自动翻到下一页，
 * canLoop 时最后一页之后回到第一页。
 */
public class ConvenientBanner<T> extends FrameLayout {
	public enum PageIndicatorAlign {
		ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
	}

	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private final List<ImageView> indicators = new ArrayList<ImageView>();
	/**
	 * Never null: setPages replaces a null list with a new empty one.
	 */
	private List<T> datas = new ArrayList<T>();
	private CBViewHolderCreator<? extends Holder<T>> holderCreator;
	private boolean canLoop = true;
	private long autoTurningTime = 0;
	/**
	 * Set by startTurning and cleared by stopTurning; detaching keeps it, so reattaching restarts
	 * the timer.
	 */
	private boolean turning = false;

	private final Runnable turnTask = new Runnable() {
		@Override
		public void run() {
			if (!turning) {
				return;
			}
			int count = datas.size();
			// With one page or none nothing moves, but the task still reposts itself.
			if (count > 1) {
				int next = viewPager.getCurrentItem() + 1;
				// Example with three pages, on page 2: next is 3, which becomes 0 when looping and
				// stays 2 otherwise.
				if (next >= count) {
					next = canLoop ? 0 : count - 1;
				}
				// The jump back to page 0 skips smooth scrolling; forward moves animate.
				viewPager.setCurrentItem(next, next != 0);
			}
			postDelayed(this, autoTurningTime);
		}
	};

	public ConvenientBanner(Context context) {
		this(context, null);
	}

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConvenientBanner);
			canLoop = a.getBoolean(R.styleable.ConvenientBanner_canLoop, true);
			a.recycle();
		}
		viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorLayout = new LinearLayout(context);
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		// 8 dp converted to pixels; at density 2 this is 16 px on each side.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		indicatorLayout.setPadding(pad, pad, pad, pad);
		addView(indicatorLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
		// Keeps the white dot on the current page, whether a swipe or turnTask moved it.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicators(position);
			}
		});
	}

	/**
	 * 设置页面：creator 为每页建 Holder，datas 为每页的数据
	 */
	public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends Holder<T>> holderCreator, List<T> datas) {
		this.holderCreator = holderCreator;
		this.datas = datas == null ? new ArrayList<T>() : datas;
		viewPager.setAdapter(new BannerAdapter());
		// Built after the adapter is set, so the highlighted current item belongs to the new
		// pages.
		buildIndicators();
		return this;
	}

	/** 小圆点的位置 */
	public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
		LayoutParams lp = (LayoutParams) indicatorLayout.getLayoutParams();
		switch (align) {
		case ALIGN_PARENT_LEFT:
			lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case ALIGN_PARENT_RIGHT:
			lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		default:
			lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			break;
		}
		indicatorLayout.setLayoutParams(lp);
		return this;
	}

	/** 开始自动翻页，每 autoTurningTime 毫秒翻一页 */
	public ConvenientBanner<T> startTurning(long autoTurningTime) {
		// Clears any pending tick, so repeated calls never run two timers.
		stopTurning();
		this.autoTurningTime = autoTurningTime;
		turning = true;
		postDelayed(turnTask, autoTurningTime);
		return this;
	}

	public void stopTurning() {
		turning = false;
		removeCallbacks(turnTask);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pauses ticks while off screen; turning survives for onAttachedToWindow.
		removeCallbacks(turnTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (turning) {
			removeCallbacks(turnTask);
			postDelayed(turnTask, autoTurningTime);
		}
	}

	private void buildIndicators() {
		indicatorLayout.removeAllViews();
		indicators.clear();
		if (datas.size() <= 1) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		// 7 dp dots with 3 dp margins on both sides; at density 2 that gives 14 px dots 12 px
		// apart.
		int size = (int) (7 * density);
		for (int i = 0; i < datas.size(); i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.leftMargin = lp.rightMargin = (int) (3 * density);
			indicatorLayout.addView(dot, lp);
			indicators.add(dot);
		}
		updateIndicators(viewPager.getCurrentItem());
	}

	private void updateIndicators(int position) {
		for (int i = 0; i < indicators.size(); i++) {
			// A fresh oval for every dot: white at position, and the fixed parsed color for all
			// the rest.
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(i == position ? Color.WHITE : Color.parseColor("#80FFFFFF"));
			indicators.get(i).setImageDrawable(d);
		}
	}

	private class BannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new holder from the creator, which is then filled with the item at
			// this position.
			Holder<T> holder = holderCreator.createHolder();
			View view = holder.createView(getContext());
			holder.UpdateUI(getContext(), position, datas.get(position));
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
