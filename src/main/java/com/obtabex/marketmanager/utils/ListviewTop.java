/*
 * Ties a ListView to a back-to-top Button: a click scrolls to row 0, and a scroll listener shows
 * the button as the list moves down and hides it as it moves up or settles at the top. The
 * constructor installs both listeners, replacing any scroll listener already set on the list.
 */
package com.obtabex.marketmanager.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

public class ListviewTop {
	private Button back_top;
	private ListView listView;
	private Context context;
	private boolean scrollFlag = false;// 标记是否滑动
	private int lastVisibleItemPosition = 0;// 标记上次滑动位置

	public ListviewTop(ListView listView,Button back_top, Context context) {
		this.listView = listView;
		this.back_top = back_top;
		this.context = context;
		this.back_top.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setListViewPos(0);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// When scrolling stops, the show check runs before the top check, so if row 0
					// is visible the button ends hidden even when the last visible row is 5 or
					// more.
					scrollFlag = false;
					// 最后可见项达到第5项时显示按钮
					if (listView.getLastVisiblePosition() >= 5) {
						back_top.setVisibility(View.VISIBLE);
					}
					
					// 判断滚动到顶部
					if(listView.getFirstVisiblePosition() == 0){	
						back_top.setVisibility(View.GONE);   //隐藏“返回顶部”按钮
					}
					break;
				// 开始滚动
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					scrollFlag = true;
					break;
				// 正在滚动
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					scrollFlag = false;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 判断是向下滑动还是向上滑动
				if (firstVisibleItem > lastVisibleItemPosition) {
					back_top.setVisibility(View.VISIBLE);
				} else if (firstVisibleItem < lastVisibleItemPosition) {
					back_top.setVisibility(View.GONE);
				} else {
					// Same first row as the previous callback: visibility and the stored position
					// are left unchanged.
					return;
				}
				lastVisibleItemPosition = firstVisibleItem;
			}
		});
	}
	
	// 滚动listview到指定位置
	public void setListViewPos(int pos) {
		// Smooth scrolling needs API level 8; older devices jump straight to the row.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			listView.smoothScrollToPosition(pos);
		} else {
			listView.setSelection(pos);
		}
	}
}
