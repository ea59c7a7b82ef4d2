/*
 * Adds a loading footer to a ListView or a header/footer grid and asks the caller for the next
 * page when the user scrolls to the very bottom. page starts at 2, so the first request asks for
 * page 2. The loading flag blocks further requests until setList delivers the result. A list
 * holding fewer than 10 items (ListView, type 0) or 6 items (grid, type 1) is treated as complete,
 * and the footer is removed. type must match the constructor used, because the other view field
 * stays null.
 */
package com.obtabex.marketmanager.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.view.GridViewWithHeaderAndFooter;

import java.util.List;

/**
 * @ClassName: ListScrollListener 
 * @Description: ListView下拉加载更多监听器
 */
public class ListScrollListener implements OnScrollListener {

	public interface OnLoadNextPage {
		/**
		 * 加载下一页请求数据
		 * 
		 * @param page
		 *            页码
		 */
		public void loadNextPage(int page);
	}

	private int page = 2;// 记录页数
	private boolean loading = false;// 是否正在等待下一页
	private List<?> list;// 当前数据列表
	public OnLoadNextPage next;
	private ListView listView;// listView引用
	private View footView;// 加载的layout
	private GridViewWithHeaderAndFooter gridViewWithHeaderAndFooter;

	/**
	 * 0代表ListView 1代表GridView
	 */
	private int type = 0;

	public ListScrollListener(ListView listView, OnLoadNextPage next, int type) {
		this.next = next;
		this.listView = listView;
		this.type = type;
		listView.setOnScrollListener(this);
		footView = LayoutInflater
				.from(listView.getContext())
				.inflate(R.layout.lotorry_listview_footer, null, false);
		listView.addFooterView(footView);
	}

	public ListScrollListener(GridViewWithHeaderAndFooter gridViewWithHeaderAndFooter, OnLoadNextPage next, int type) {
		this.next = next;
		this.gridViewWithHeaderAndFooter = gridViewWithHeaderAndFooter;
		this.type = type;
		gridViewWithHeaderAndFooter.setOnScrollListener(this);
		footView = LayoutInflater.from(gridViewWithHeaderAndFooter.getContext())
				.inflate(R.layout.lotorry_listview_footer, null, false);
		gridViewWithHeaderAndFooter.addFooterView(footView);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 判断滚动到顶部
		if (firstVisibleItem == 0) {
			// 顶部
			View firstVisibleItemView = view.getChildAt(0);
			if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {

			}
		} else if (firstVisibleItem + visibleItemCount == totalItemCount) {
			// 判断滚动到底部
			View lastVisibleItemView = view.getChildAt(view.getChildCount() - 1);
			// The bottom is reached when the last visible position equals totalItemCount and the
			// last child's bottom edge lines up with the view's height. For example, first 4,
			// visible 6 and total 10 qualify.
			if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == view.getHeight()) {
				if (next != null && !loading) {
					if (type == 0) {
						// If the list is short, the footer is removed and no request is made.
						// Otherwise the current page is sent and then incremented, so the next
						// request asks for the following page.
						if (list == null || list.size() == 0 || list.size() < 10) {
							listView.removeFooterView(footView);
							return;
						}
					} else if (type == 1) {
						if (list == null || list.size() == 0 || list.size() < 6) {
							gridViewWithHeaderAndFooter.removeFooterView(footView);
							return;
						}
					}
					loading = true;
					next.loadNextPage(page++);
				}
			}
		}
	}

	/**
	 * This must be called after each page arrives, or loading stays true and no further page is
	 * ever requested.
	 */
	public void setList(List<?> list) {
		this.list = list;
		loading = false;
		if (type == 0) {
			if (list == null || list.size() == 0 || list.size() < 10) {
				listView.removeFooterView(footView);
			}
		}
		if (type == 1) {
			if (list == null || list.size() == 0 || list.size() < 6) {
				gridViewWithHeaderAndFooter.removeFooterView(footView);
			}
		}
	}

	/**
	 * Resets the page counter and the loading flag for a fresh load, but does not add back a
	 * footer that was already removed.
	 */
	public void reset() {
		page = 2;
		loading = false;
	}
}
