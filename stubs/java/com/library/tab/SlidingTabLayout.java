// Stand-in for StickyHeaderViewPager's SlidingTabLayout (com.library.tab): a row of tabs named by a ViewPager's page titles, with a line under the current one; tapping a tab turns the pager.
package com.library.tab;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {

	private static final int SELECTED_COLOR = 0xFFFF5000;
	private static final int NORMAL_COLOR = 0xFF666666;

	private final TabStrip tabStrip;
	private final List<TextView> tabs = new ArrayList<TextView>();
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener userListener;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 页面切换时另外通知的监听(在setViewPager之后设置也可以) */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.userListener = listener;
	}

	public void setViewPager(ViewPager pager) {
		this.viewPager = pager;
		tabStrip.removeAllViews();
		tabs.clear();
		if (pager == null) {
			return;
		}
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				tabStrip.onScrolled(position, positionOffset);
				if (userListener != null) {
					userListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
				if (userListener != null) {
					userListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (userListener != null) {
					userListener.onPageScrollStateChanged(state);
				}
			}
		});
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			tab.setPadding(pad, 0, pad, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
			tabs.add(tab);
		}
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
			tabs.get(i).setSelected(i == position);
		}
		tabStrip.onScrolled(position, 0f);
		if (position >= 0 && position < tabs.size()) {
			View tab = tabs.get(position);
			smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
		}
	}

	/** 放页签的一行，在当前页签下画指示线 */
	private static class TabStrip extends LinearLayout {
		private final Paint indicatorPaint = new Paint();
		private final Paint bottomPaint = new Paint();
		private final int indicatorHeight;
		private int position;
		private float offset;

		TabStrip(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setWillNotDraw(false);
			float density = getResources().getDisplayMetrics().density;
			indicatorHeight = (int) (2 * density + 0.5f);
			indicatorPaint.setColor(SELECTED_COLOR);
			bottomPaint.setColor(Color.argb(0x20, 0, 0, 0));
		}

		void onScrolled(int position, float offset) {
			this.position = position;
			this.offset = offset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int height = getHeight();
			canvas.drawRect(0, height - 1, getWidth(), height, bottomPaint);
			if (position < 0 || position >= getChildCount()) {
				return;
			}
			View tab = getChildAt(position);
			float left = tab.getLeft();
			float right = tab.getRight();
			if (offset > 0f && position < getChildCount() - 1) {
				View next = getChildAt(position + 1);
				left = offset * next.getLeft() + (1f - offset) * left;
				right = offset * next.getRight() + (1f - offset) * right;
			}
			canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
		}
	}
}
