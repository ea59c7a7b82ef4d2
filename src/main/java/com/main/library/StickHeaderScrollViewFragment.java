/*
 * Fragment whose view is a ScrollView supplied by the subclass. onCreateView stores whatever
 * createView returns, and onActivityCreated then calls bindData. That order means getScrollView is
 * already set when bindData runs.
 */
package com.main.library;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * 内容是一个 ScrollView 的页面。子类在 createView 里给出这个 ScrollView。
 */
public abstract class StickHeaderScrollViewFragment extends Fragment {
	/**
	 * Null before onCreateView; after it, holds the subclass's ScrollView.
	 */
	private ScrollView scrollView;
	private String title;

	public StickHeaderScrollViewFragment() {
	}

	public abstract ScrollView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		scrollView = createView(inflater, container, savedInstanceState);
		return scrollView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindData();
	}

	/** 视图建好后调用：给getScrollView()填内容 */
	public abstract void bindData();

	public ScrollView getScrollView() {
		return scrollView;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** 页面标题，作为标签上的文字 */
	public String getTitle() {
		return title;
	}
}
