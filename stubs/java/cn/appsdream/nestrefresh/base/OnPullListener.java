// Stand-in for NestRefresh (cn.appsdream.nestrefresh) OnPullListener: told when the user pulls down to refresh or up to load more.
package cn.appsdream.nestrefresh.base;

public interface OnPullListener {
	void onRefresh(AbsRefreshLayout listLoader);

	void onLoading(AbsRefreshLayout listLoader);
}
