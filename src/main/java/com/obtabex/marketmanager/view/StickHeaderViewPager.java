/*
 * Stacks the children declared in XML as a header above a ViewPager that fills the remaining
 * height, and fills that pager with fragments through a builder. While the pager is being swiped,
 * an outer refresh layout given to setRefreshView is disabled, and it is enabled again once the
 * pager is idle. The builder collects a fragment manager and fragments; notifyData then copies the
 * list into a new FragmentPagerAdapter, so setFragmentManager must come first.
 */
package com.obtabex.marketmanager.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 上面是布局里写的头部内容，下面接一个放 Fragment 的 ViewPager。
 * 用 StickHeaderViewPagerBuilder 放入各页 Fragment；左右翻页时外层的下拉刷新暂停，免得抢手势。
 */
public class StickHeaderViewPager extends LinearLayout {
	private ViewPager mViewPager;
	private BGARefreshLayout mRefreshView;

	public StickHeaderViewPager(Context context) {
		this(context, null);
	}

	public StickHeaderViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mViewPager = new ViewPager(context);
		// FragmentPagerAdapter 按 id 找页面容器，必须有 id
		mViewPager.setId(View.generateViewId());
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				if (mRefreshView != null) {
					// Any state other than idle, such as dragging or settling, disables the
					// refresh layout.
					mRefreshView.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
				}
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		// The inflated header children are already added at this point, so the pager goes below
		// them; height 0 with weight 1 makes it take whatever height they leave.
		super.onFinishInflate();
		// 布局里的子控件是头部，ViewPager 放在最下面占满剩余高度
		addView(mViewPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public ViewPager getViewPager() {
		// onFinishInflate runs only for inflated layouts, so a view built in code gets its pager
		// attached on the first request; the parent check keeps it from being added twice.
		if (mViewPager.getParent() == null) {
			addView(mViewPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
		return mViewPager;
	}

	/** 外层的下拉刷新布局 */
	public void setRefreshView(BGARefreshLayout refreshView) {
		mRefreshView = refreshView;
	}

	/**
	 * 往 StickHeaderViewPager 里放页面：stickTo(view).setFragmentManager(fm).addScrollFragments(...).notifyData()
	 */
	public static class StickHeaderViewPagerBuilder {
		private final StickHeaderViewPager mStickHeaderViewPager;
		private FragmentManager mFragmentManager;
		private final List<Fragment> mFragments = new ArrayList<Fragment>();

		private StickHeaderViewPagerBuilder(StickHeaderViewPager stickHeaderViewPager) {
			mStickHeaderViewPager = stickHeaderViewPager;
		}

		public static StickHeaderViewPagerBuilder stickTo(StickHeaderViewPager stickHeaderViewPager) {
			return new StickHeaderViewPagerBuilder(stickHeaderViewPager);
		}

		public StickHeaderViewPagerBuilder setFragmentManager(FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
			return this;
		}

		public StickHeaderViewPagerBuilder addScrollFragments(Fragment... fragments) {
			for (Fragment fragment : fragments) {
				mFragments.add(fragment);
			}
			return this;
		}

		public void notifyData() {
			// Because the list is copied, fragments added after this call appear only after
			// notifyData runs again.
			final List<Fragment> fragments = new ArrayList<Fragment>(mFragments);
			mStickHeaderViewPager.getViewPager().setAdapter(new FragmentPagerAdapter(mFragmentManager) {
				@Override
				public Fragment getItem(int position) {
					return fragments.get(position);
				}

				@Override
				public int getCount() {
					return fragments.size();
				}

				@Override
				public CharSequence getPageTitle(int position) {
					// 各页 Fragment 用 setTitle 设的标题
					try {
						// Calls a public no-argument getTitle by reflection, so any fragment class
						// that has one supplies its page title; a missing method or any thrown
						// exception gives no title.
						Object title = fragments.get(position).getClass().getMethod("getTitle").invoke(fragments.get(position));
						return title == null ? null : title.toString();
					} catch (Exception e) {
						return null;
					}
				}
			});
		}
	}
}
