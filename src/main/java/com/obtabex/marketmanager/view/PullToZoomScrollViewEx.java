/*
 * Builds a ScrollView holding one vertical column: a header frame, with the zoom view underneath
 * the header view, followed by a single content view. Pulling down sets the header frame's height
 * to its normal height plus the pull distance, and releasing animates that height back. The normal
 * height comes from setHeaderLayoutParams; if none was set, it is read from the frame's laid-out
 * height at the first pull.
 */
package com.obtabex.marketmanager.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obtabex.marketmanager.R;

/**
 * 下拉放大头部的 ScrollView：最上面是头部（缩放图在下层、头部内容在上层），下面是内容。
 * 用 setHeaderLayoutParams 定下头部正常高度，下拉时头部变高，松手弹回。
 */
public class PullToZoomScrollViewEx extends PullToZoomBase<ScrollView> {
	private LinearLayout mRootContainer;
	private FrameLayout mHeaderContainer;
	private View mContentView;
	private int mHeaderHeight = 0;
	private ValueAnimator mReturnAnimator;

	public PullToZoomScrollViewEx(Context context) {
		this(context, null);
	}

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs after super, so the views inflated from attributes go into the header frame that
		// createRootView made.
		updateHeaderView();
	}

	@Override
	protected ScrollView createRootView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context);
		mRootContainer = new LinearLayout(context);
		mRootContainer.setOrientation(LinearLayout.VERTICAL);
		mHeaderContainer = new FrameLayout(context);
		mRootContainer.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		scrollView.addView(mRootContainer, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return scrollView;
	}

	@Override
	public void handleStyledAttributes(TypedArray a) {
		int contentViewResId = a.getResourceId(R.styleable.PullToZoomView_contentView, 0);
		if (contentViewResId > 0) {
			setScrollContentView(LayoutInflater.from(getContext()).inflate(contentViewResId, null, false));
		}
	}

	private void updateHeaderView() {
		if (mHeaderContainer == null) {
			return;
		}
		// The frame is cleared and rebuilt each time, so replacing either view puts both back in
		// the same order: zoom view first, drawn underneath, and header view on top.
		mHeaderContainer.removeAllViews();
		if (mZoomView != null) {
			mHeaderContainer.addView(mZoomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (mHeaderView != null) {
			mHeaderContainer.addView(mHeaderView);
		}
	}

	@Override
	public void setHeaderView(View headerView) {
		if (headerView != null) {
			mHeaderView = headerView;
			updateHeaderView();
		}
	}

	@Override
	public void setZoomView(View zoomView) {
		if (zoomView != null) {
			mZoomView = zoomView;
			updateHeaderView();
		}
	}

	/** 头部下面的内容 */
	public void setScrollContentView(View contentView) {
		if (contentView == null) {
			return;
		}
		if (mContentView != null) {
			mRootContainer.removeView(mContentView);
		}
		mContentView = contentView;
		mRootContainer.addView(mContentView);
	}

	/** 头部正常时的大小 */
	public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
		if (mHeaderContainer != null) {
			mHeaderContainer.setLayoutParams(layoutParams);
			// A WRAP_CONTENT or MATCH_PARENT height is negative, so in that case the normal height
			// is taken from the laid-out frame at the first pull.
			mHeaderHeight = layoutParams.height;
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	@Override
	protected void pullHeaderToZoom(int newScrollValue) {
		// A new pull stops a return animation that is still running, so the two never set the
		// height in turn.
		if (mReturnAnimator != null) {
			mReturnAnimator.cancel();
		}
		if (mHeaderHeight <= 0) {
			mHeaderHeight = mHeaderContainer.getHeight();
		}
		// For example, a normal height of 600 and newScrollValue -100 give a header 700 pixels
		// high.
		setHeaderHeight(Math.abs(newScrollValue) + mHeaderHeight);
	}

	@Override
	protected void smoothScrollToTop() {
		int from = mHeaderContainer.getHeight();
		// Nothing is animated when the header is at or below its normal height, as after a release
		// with no net pull.
		if (from <= mHeaderHeight) {
			return;
		}
		mReturnAnimator = ValueAnimator.ofInt(from, mHeaderHeight);
		// Over 200 ms the layout height goes from the current height to the normal height, set
		// again on every animation frame.
		mReturnAnimator.setDuration(200);
		mReturnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		mReturnAnimator.start();
	}

	@Override
	protected boolean isReadyForPullStart() {
		// A pull can start only when the scroll view is scrolled fully to the top.
		return mRootView.getScrollY() == 0;
	}
}
