package com.obtabex.marketmanager.refreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 文字样式的刷新头部：一行状态文字，刷新时左边转圈。
 */
public class BGANormalRefreshViewHolder extends BGARefreshViewHolder {
	private LinearLayout mHeaderView;
	private TextView mStatusTv;
	private ProgressBar mProgressBar;
	private String mPullDownRefreshText = "下拉刷新";
	private String mReleaseRefreshText = "释放刷新";
	private String mRefreshingText = "加载中...";

	public BGANormalRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
		super(context, isLoadingMoreEnabled);
	}

	public void setPullDownRefreshText(String pullDownRefreshText) {
		mPullDownRefreshText = pullDownRefreshText;
	}

	public void setReleaseRefreshText(String releaseRefreshText) {
		mReleaseRefreshText = releaseRefreshText;
	}

	public void setRefreshingText(String refreshingText) {
		mRefreshingText = refreshingText;
	}

	@Override
	public View getRefreshHeaderView() {
		if (mHeaderView == null) {
			mHeaderView = new LinearLayout(mContext);
			mHeaderView.setOrientation(LinearLayout.HORIZONTAL);
			mHeaderView.setGravity(Gravity.CENTER);
			int pad = (int) (15 * mContext.getResources().getDisplayMetrics().density);
			mHeaderView.setPadding(pad, pad, pad, pad);
			mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
			mProgressBar.setVisibility(View.GONE);
			mHeaderView.addView(mProgressBar);
			mStatusTv = new TextView(mContext);
			mStatusTv.setPadding(pad / 2, 0, 0, 0);
			mStatusTv.setText(mPullDownRefreshText);
			mHeaderView.addView(mStatusTv);
		}
		return mHeaderView;
	}

	@Override
	public void changeToIdle() {
		getRefreshHeaderView();
		mProgressBar.setVisibility(View.GONE);
		mStatusTv.setText(mPullDownRefreshText);
	}

	@Override
	public void changeToPullDown() {
		getRefreshHeaderView();
		mProgressBar.setVisibility(View.GONE);
		mStatusTv.setText(mPullDownRefreshText);
	}

	@Override
	public void changeToReleaseRefresh() {
		getRefreshHeaderView();
		mProgressBar.setVisibility(View.GONE);
		mStatusTv.setText(mReleaseRefreshText);
	}

	@Override
	public void changeToRefreshing() {
		getRefreshHeaderView();
		mProgressBar.setVisibility(View.VISIBLE);
		mStatusTv.setText(mRefreshingText);
	}

}
