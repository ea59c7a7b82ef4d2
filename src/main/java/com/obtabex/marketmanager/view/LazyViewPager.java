package com.obtabex.marketmanager.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 页面容器。宿主用 setOnTouchListener 接管了触摸（比如只允许点底部按钮换页）时，
 * 不再拦截子控件的滑动来翻页，左右滑动不会换页，只能 setCurrentItem。
 */
public class LazyViewPager extends ViewPager {
	private OnTouchListener touchListener;

	public LazyViewPager(Context context) {
		super(context);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		super.setOnTouchListener(l);
		touchListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (touchListener != null) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
