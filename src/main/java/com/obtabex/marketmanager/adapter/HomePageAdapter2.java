/*
 * PagerAdapter over BasePage2 objects. Each page's root view is added to the container in
 * instantiateItem, returned as the page key, and removed in destroyItem. A page always returns the
 * same view, so a destroyed page can be added again later.
 */
package com.obtabex.marketmanager.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obtabex.marketmanager.base.BasePage2;

import java.util.List;

/**
 * 排行榜页面的适配器：每页的根视图本身就是页的键，isViewFromObject 按引用比较。
 */
public class HomePageAdapter2 extends PagerAdapter {

	private Context ct;
	private List<BasePage2> list;

	public HomePageAdapter2(Context ct, List<BasePage2> list) {
		this.ct = ct;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// True only for the same view object, because instantiateItem returns the root view itself
		// as the key.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(list.get(position).getRootView());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view is inserted at index 0 of the container, and the same view object is returned
		// as the key.
		container.addView(list.get(position).getRootView(), 0);
		return list.get(position).getRootView();
	}
}
