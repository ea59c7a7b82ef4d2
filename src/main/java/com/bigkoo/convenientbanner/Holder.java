/*
 * One banner page: the banner calls createView first, then UpdateUI with that page's index and
 * item.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.view.View;

/**
 * 广告页的一页：createView 建出控件，UpdateUI 把第 position 条数据显示上去。
 */
public interface Holder<T> {
	View createView(Context context);

	void UpdateUI(Context context, int position, T data);
}
