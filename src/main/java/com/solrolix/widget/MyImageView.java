/*
 * Reports the measured size to an optional listener after every measure pass.
 */
package com.solrolix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 量好大小后通知外面的 ImageView。
 */
public class MyImageView extends ImageView {
	private OnMeasureListener onMeasureListener;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
		this.onMeasureListener = onMeasureListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (onMeasureListener != null) {
			// Runs after super.onMeasure so the measured size is final for this pass. It runs on
			// every pass, so the listener may be called many times with the same size.
			onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight(), this);
		}
	}

	public interface OnMeasureListener {
		void onMeasureSize(int width, int height, ImageView iv);
	}
}
