/*
 * Shows one page per BasePage in the list inside a ViewPager, adding each page's root view when
 * the pager asks for it and removing it when the pager drops that position. The root view itself
 * is returned as the page key, so isViewFromObject matches views to keys by reference.
 */
package com.obtabex.marketmanager.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obtabex.marketmanager.base.BasePage;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter {
	
	List<BasePage> viewLists;

	public MyPagerAdapter(List<BasePage> lists) {
		this.viewLists = lists;
	}

	@Override
	public int getCount() {
		// The count follows the list passed to the constructor, which is kept by reference rather
		// than copied.
		return viewLists.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(viewLists.get(position)
				.getRootView());
	}

	@Override
	public Object instantiateItem(View container, int position) {
		System.out.println("viewLists.get(position) = " + (viewLists.get(position) == null));
		System.out.println("viewLists.get(position).getRootView() = " + (viewLists.get(position).getRootView() == null));
		((ViewPager) container).addView(viewLists.get(position).getRootView(),
				0);
		// Returns the same view just added, which is what lets isViewFromObject pair them by
		// identity.
		return viewLists.get(position).getRootView();
	}

}
