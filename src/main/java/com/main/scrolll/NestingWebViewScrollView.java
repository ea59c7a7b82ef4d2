/*
 * On every finger move, asks the parent not to intercept touches while this view can still scroll
 * in that direction. Once it reaches an edge, the parent is allowed to take over. Content is
 * always stretched to fill the viewport.
 */
package com.main.scrolll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 包着 WebView 的 ScrollView，放在别的可滚动容器里：自己还能往手指方向滚动时，
 * 不让外层容器抢走这次滑动。
 */
public class NestingWebViewScrollView extends ScrollView {
	/**
	 * Y of the previous touch event, used to find the direction of each move.
	 */
	private float lastY;

	public NestingWebViewScrollView(Context context) {
		super(context);
		setFillViewport(true);
	}

	public NestingWebViewScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			if (getParent() != null && dy != 0) {
				// 手指往下拉时看能否往上滚，往上推时看能否往下滚
				getParent().requestDisallowInterceptTouchEvent(canScrollVertically(dy > 0 ? -1 : 1));
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
