/*
 * A sliding drawer that measures itself as the handle plus its content instead of taking all the
 * space offered. The constructor reads orientation and topOffset from the android namespace of the
 * layout attributes. onMeasure measures the handle, gives the content what is left as an upper
 * bound, and adds the two along the sliding axis.
 */
package com.obtabex.marketmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * 高度（竖向时）或宽度（横向时）跟随内容的抽屉，而不是占满父控件。
 */
@SuppressWarnings("deprecation")
public class WrappingSlidingDrawer extends SlidingDrawer {
	private boolean vertical;
	private int topOffset;

	public WrappingSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		int orientation = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation",
				ORIENTATION_VERTICAL);
		vertical = orientation == ORIENTATION_VERTICAL;
		// A missing topOffset gives 0, so the handle and content then fill the size with no
		// offset.
		topOffset = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "topOffset", 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		View handle = getHandle();
		View content = getContent();
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);
		if (vertical) {
			// For example, 800 px offered, a 60 px handle and topOffset 0 leave the content at
			// most 740 px; if the content needs 300 px, the drawer measures 360 high.
			int height = heightSpecSize - handle.getMeasuredHeight() - topOffset;
			content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			heightSpecSize = handle.getMeasuredHeight() + topOffset + content.getMeasuredHeight();
			// The width is the wider of handle and content, not the width offered.
			widthSpecSize = Math.max(content.getMeasuredWidth(), handle.getMeasuredWidth());
		} else {
			// The horizontal branch does the same with widths and heights swapped.
			int width = widthSpecSize - handle.getMeasuredWidth() - topOffset;
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), heightMeasureSpec);
			widthSpecSize = handle.getMeasuredWidth() + topOffset + content.getMeasuredWidth();
			heightSpecSize = Math.max(content.getMeasuredHeight(), handle.getMeasuredHeight());
		}
		setMeasuredDimension(widthSpecSize, heightSpecSize);
	}
}
