package com.obtabex.marketmanager.refreshlayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 图片样式的刷新头部：下拉时图片随拉出的距离转动，刷新时不停旋转，下面一行状态文字。
 */
public class BGAImageViewRefreshViewHolder extends BGARefreshViewHolder {
	private LinearLayout mHeaderView;
	private ImageView mImageView;
	private TextView mStatusTv;
	private RotateAnimation mRotateAnimation;

	public BGAImageViewRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
		super(context, isLoadingMoreEnabled);
	}

	@Override
	public View getRefreshHeaderView() {
		if (mHeaderView == null) {
			float density = mContext.getResources().getDisplayMetrics().density;
			mHeaderView = new LinearLayout(mContext);
			mHeaderView.setOrientation(LinearLayout.VERTICAL);
			mHeaderView.setGravity(Gravity.CENTER);
			int pad = (int) (8 * density);
			mHeaderView.setPadding(pad, pad, pad, pad);

			// 一个缺口圆环，转动时看得出方向
			GradientDrawable ring = new GradientDrawable();
			ring.setShape(GradientDrawable.OVAL);
			ring.setStroke((int) (3 * density), Color.parseColor("#FF7F24"), 10 * density, 4 * density);
			ring.setColor(Color.TRANSPARENT);
			int size = (int) (30 * density);
			ring.setSize(size, size);
			mImageView = new ImageView(mContext);
			mImageView.setImageDrawable(ring);
			mHeaderView.addView(mImageView, new LinearLayout.LayoutParams(size, size));

			mStatusTv = new TextView(mContext);
			mStatusTv.setTextSize(12);
			mStatusTv.setGravity(Gravity.CENTER);
			mStatusTv.setText("下拉刷新");
			mHeaderView.addView(mStatusTv);
		}
		return mHeaderView;
	}

	@Override
	public void handleScale(float scale) {
		getRefreshHeaderView();
		mImageView.setRotation(360 * scale);
	}

	@Override
	public void changeToIdle() {
		getRefreshHeaderView();
		mImageView.clearAnimation();
		mImageView.setRotation(0);
		mStatusTv.setText("下拉刷新");
	}

	@Override
	public void changeToPullDown() {
		getRefreshHeaderView();
		mStatusTv.setText("下拉刷新");
	}

	@Override
	public void changeToReleaseRefresh() {
		getRefreshHeaderView();
		mStatusTv.setText("释放刷新");
	}

	@Override
	public void changeToRefreshing() {
		getRefreshHeaderView();
		mStatusTv.setText("加载中...");
		if (mRotateAnimation == null) {
			mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateAnimation.setDuration(800);
			mRotateAnimation.setRepeatCount(Animation.INFINITE);
			mRotateAnimation.setInterpolator(new LinearInterpolator());
		}
		mImageView.startAnimation(mRotateAnimation);
	}
}
