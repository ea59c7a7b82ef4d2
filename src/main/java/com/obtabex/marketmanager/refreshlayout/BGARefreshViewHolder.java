package com.obtabex.marketmanager.refreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新头部和上拉加载更多尾部的样式。BGARefreshLayout 在拖动、刷新、加载时通知它切换状态，
 * 子类决定头部长什么样。
 */
public abstract class BGARefreshViewHolder {
	protected Context mContext;
	/** 是否默认开启上拉加载更多，BGARefreshLayout.setLoadMoreVisiable 可以再改 */
	protected boolean mIsLoadingMoreEnabled;
	private View mLoadMoreFooterView;
	private TextView mFooterStatusTv;
	protected String mLoadingMoreText = "加载中...";

	public BGARefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
		mContext = context;
		mIsLoadingMoreEnabled = isLoadingMoreEnabled;
	}

	public boolean isLoadingMoreEnabled() {
		return mIsLoadingMoreEnabled;
	}

	/** 下拉刷新的头部控件 */
	public abstract View getRefreshHeaderView();

	/** 头部完全拉出时的高度，拉过它松手即刷新 */
	public int getRefreshHeaderHeight() {
		View header = getRefreshHeaderView();
		header.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int h = header.getMeasuredHeight();
		int min = (int) (60 * mContext.getResources().getDisplayMetrics().density);
		return h < min ? min : h;
	}

	/** 上拉加载更多的尾部控件 */
	public View getLoadMoreFooterView() {
		if (mLoadMoreFooterView == null) {
			LinearLayout footer = new LinearLayout(mContext);
			footer.setOrientation(LinearLayout.HORIZONTAL);
			footer.setGravity(Gravity.CENTER);
			int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
			footer.setPadding(pad, pad, pad, pad);
			ProgressBar progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
			footer.addView(progressBar);
			mFooterStatusTv = new TextView(mContext);
			mFooterStatusTv.setText(mLoadingMoreText);
			mFooterStatusTv.setPadding(pad, 0, 0, 0);
			footer.addView(mFooterStatusTv);
			mLoadMoreFooterView = footer;
		}
		return mLoadMoreFooterView;
	}

	/** 回到初始状态 */
	public abstract void changeToIdle();

	/** 正在下拉，还没到松手刷新的距离 */
	public abstract void changeToPullDown();

	/** 下拉到位，松手即刷新 */
	public abstract void changeToReleaseRefresh();

	/** 正在刷新 */
	public abstract void changeToRefreshing();

	/** 下拉过程中拉出的比例，0 到 1 */
	public void handleScale(float scale) {
	}
}
