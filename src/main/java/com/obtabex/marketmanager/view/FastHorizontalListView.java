package com.obtabex.marketmanager.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.obtabex.marketmanager.R;

/**
 * 横向列表，可在布局里用 dividerWidth 和 android:divider 设置条目间隔。
 */
public class FastHorizontalListView extends HorizontalListView {

	public FastHorizontalListView(Context context) {
		super(context);
	}

	public FastHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FastHorizontalListView);
			mDividerWidth = a.getDimensionPixelSize(R.styleable.FastHorizontalListView_dividerWidth, 0);
			mDivider = a.getDrawable(R.styleable.FastHorizontalListView_android_divider);
			a.recycle();
		}
	}
}
