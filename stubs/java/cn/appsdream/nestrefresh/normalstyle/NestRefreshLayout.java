// Stand-in for NestRefresh (cn.appsdream.nestrefresh) NestRefreshLayout: the plain-styled refresh layout used in layouts.
package cn.appsdream.nestrefresh.normalstyle;

import android.content.Context;
import android.util.AttributeSet;

import cn.appsdream.nestrefresh.base.AbsRefreshLayout;

public class NestRefreshLayout extends AbsRefreshLayout {

	public NestRefreshLayout(Context context) {
		super(context);
	}

	public NestRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
