// Stand-in for StickyHeaderViewPager's StickHeaderListFragment (com.library): a titled page Fragment holding a ListView that the subclass fills in bindData().
package com.library;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.main.scrolll.ScrollHolder;

public abstract class StickHeaderListFragment extends Fragment {

	private String title;
	private ListView listView;
	private ScrollHolder scrollHolder;
	private int position;

	public void setTitle(String title) {
		this.title = title;
	}

	/** 页签标题 */
	public String getTitle() {
		return title;
	}

	/** 页在ViewPager里的位置，滚动时随ScrollHolder回调传出 */
	public void setPosition(int position) {
		this.position = position;
	}

	public void setScrollHolder(ScrollHolder scrollHolder) {
		this.scrollHolder = scrollHolder;
	}

	public ListView getScrollView() {
		return listView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollHolder != null) {
					scrollHolder.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, position);
				}
			}
		});
		return listView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindData();
	}

	/** 视图建好后调用：给getScrollView()设置适配器等 */
	public abstract void bindData();
}
