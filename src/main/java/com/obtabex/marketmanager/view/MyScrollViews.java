/*
 * A ScrollView that passes every change of scroll position to one optional listener, together with
 * itself and the new and old offsets. A later setOnScrollChanged call replaces the earlier
 * listener.
 */
package com.obtabex.marketmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 能把滚动位置告诉外面的 ScrollView。
 */
public class MyScrollViews extends ScrollView {
	private OnScrollChanged onScrollChanged;

	public MyScrollViews(Context context) {
		super(context);
	}

	public MyScrollViews(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChanged(OnScrollChanged onScrollChanged) {
		this.onScrollChanged = onScrollChanged;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener the view acts as a plain ScrollView. The super call runs first, so the
		// framework's own scroll handling is done before the listener sees the offsets.
		if (onScrollChanged != null) {
			onScrollChanged.onScroll(this, l, t, oldl, oldt);
		}
	}

	public interface OnScrollChanged {
		void onScroll(View view, int l, int t, int oldl, int oldt);
	}
}
