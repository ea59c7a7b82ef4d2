/*
 * Base for pager pages. The constructor stores the Context in the static ct and builds the root
 * view at once by calling initView, which getRootView then returns. initData is left for the host
 * to call. The subclass's own field initializers have not run yet when initView is called, so
 * initView must not rely on them.
 */
package com.obtabex.marketmanager.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 页面基类：构造时用 initView 建好根视图，数据由宿主在需要时调用 initData 加载。
 * ct 是静态的（页面的内部类里以 BasePage.ct 读取），所以它总是最后建的那个页面的 Context。
 */
public abstract class BasePage {

	/**
	 * Static, so each new page overwrites it for all pages.
	 */
	public static Context ct;
	private View view;

	public BasePage(Context ct) {
		BasePage.ct = ct;
		LayoutInflater inflater = (LayoutInflater) ct
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = initView(inflater);
	}

	// 初始化控件
	public abstract View initView(LayoutInflater inflater);

	// 带布局id的初始化，需要的页面覆盖它
	public View initView(LayoutInflater inflater, int layoutResID) {
		// The default returns null. Only subclasses that override it produce a view.
		return null;
	}

	// 初始化数据
	public abstract void initData();

	// 带保存状态的初始化数据，需要的页面覆盖它
	public void initData(Bundle savedInstanceState) {
	}

	// 获得根视图
	public View getRootView() {
		return view;
	}
}
