/*
 * Callback contract for reporting scroll changes from list, scroll and recycler views, passing a
 * page index for the first two, plus a request to adjust scrolling from a scroll height and a
 * header height.
 */
package com.main.scrolll;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.ScrollView;

public interface ScrollHolder {
    public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount, int pagePosition);

    public void onScrollViewScroll(ScrollView view, int l, int t, int oldl, int oldt, int pagePosition);

    public void onRecyclerViewScroll(RecyclerView view, int dx, int dy);

    public void adjustScroll(int scrollHeight, int headerHeight);
}
