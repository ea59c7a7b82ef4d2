/*
 * Callback for item clicks, passing the clicked view and its position.
 */
package com.obtabex.marketmanager.adapter;

import android.view.View;

//RecyclerView的条目点击事件接口
public interface OnRecycleitemClickListener {
	void onItemClick(View view, int pos);
}
