/*
 * Base for ranking pages. The constructor keeps the Context per instance and builds the root view
 * right away through initView. As in any Java constructor, subclass fields are still unset during
 * that call.
 */
package com.obtabex.marketmanager.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 排行榜页面基类：构造时用 initView 建好根视图，数据由宿主在需要时调用 initData 加载。
 */
public abstract class BasePage2 {

	public Context ct;
	private View view;

	public BasePage2(Context ct) {
		this.ct = ct;
		LayoutInflater inflater = (LayoutInflater) ct
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = initView(inflater);
	}

	// 初始化控件
	public abstract View initView(LayoutInflater inflater);

	// 初始化数据
	public abstract void initData();

	// 获得根视图
	public View getRootView() {
		return view;
	}
}
