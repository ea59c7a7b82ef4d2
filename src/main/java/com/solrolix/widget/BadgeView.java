/*
 * Shows a small label over a corner of a target view without joining any layout. On the first show
 * it adds itself to the overlay of the target's parent. It measures itself and is laid out by hand
 * at the chosen corner, in the parent's coordinates. A layout listener on the target places it
 * again whenever the target's layout changes.
 */
package com.solrolix.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 贴在别的控件角上的小红标（如“new”）。不改变目标控件所在的布局，画在它父控件的浮层上，
 * 跟着目标控件的位置走。
 */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private final View target;
	private int badgePosition = POSITION_TOP_RIGHT;
	/**
	 * Set once the view is in the overlay and the listener is registered. It prevents adding
	 * either a second time, and placeBadge does nothing until it is set.
	 */
	private boolean shown = false;

	private final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
				int oldRight, int oldBottom) {
			placeBadge();
		}
	};

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		float density = context.getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#E53935"));
		bg.setCornerRadius(8 * density);
		setBackground(bg);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int padH = (int) (5 * density);
		setPadding(padH, 0, padH, 0);
		// Stays hidden until show is called.
		setVisibility(View.GONE);
	}

	/**
	 * Any value other than the constants falls to the default branch, which is top-right.
	 */
	public void setBadgePosition(int layoutPosition) {
		badgePosition = layoutPosition;
		placeBadge();
	}

	/** 显示小标 */
	public void show() {
		// An overlay is only available from a ViewGroup parent. If the target is not attached yet,
		// show does nothing and has to be called again later.
		if (!(target.getParent() instanceof ViewGroup)) {
			return;
		}
		if (!shown) {
			((ViewGroup) target.getParent()).getOverlay().add(this);
			target.addOnLayoutChangeListener(layoutListener);
			shown = true;
		}
		setVisibility(View.VISIBLE);
		placeBadge();
	}

	private void placeBadge() {
		if (!shown) {
			return;
		}
		// Overlay children are not measured by the parent, so this measures with unspecified specs
		// to get the natural size of the text plus padding.
		measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		int left;
		int top;
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			left = target.getLeft();
			top = target.getTop();
			break;
		case POSITION_BOTTOM_LEFT:
			left = target.getLeft();
			top = target.getBottom() - h;
			break;
		case POSITION_BOTTOM_RIGHT:
			left = target.getRight() - w;
			top = target.getBottom() - h;
			break;
		case POSITION_CENTER:
			// Centers the label on the target. For a target from 100 to 200 and a label 20 wide,
			// left is (300 - 20) / 2 = 140.
			left = (target.getLeft() + target.getRight() - w) / 2;
			top = (target.getTop() + target.getBottom() - h) / 2;
			break;
		default:
			left = target.getRight() - w;
			top = target.getTop();
			break;
		}
		// Target edges are in parent coordinates, the same space as the parent's overlay.
		layout(left, top, left + w, top + h);
		invalidate();
	}
}
