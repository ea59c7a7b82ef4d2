/*
 * Drives pull-to-refresh from touch events and load-more from scroll events, using the header and
 * footer views added in init. A drag from the top moves state from IDLE to PULL or RELEASE by
 * shifting the header's top padding, and lifting the finger in RELEASE enters REFRESHING until
 * onRefreshComplete. Bringing the footer into view calls onLoadMore. It is blocked while isLoading
 * is set, after setResultSize has marked the data complete, or during a refresh. A refresh clears
 * the complete flag, so paging starts again.
 */
package com.obtabex.marketmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带下拉刷新和滚到底自动加载更多的列表。
 * 在顶部下拉够距离松手回调 OnRefreshListener.onRefresh，滚动到最后一条回调 OnLoadListener.onLoad；
 * 数据回来后调用 onRefreshComplete / onLoadComplete，再用 setResultSize 告诉它这一页有几条，
 * 不满一页说明没有更多了。setButton 传入的“回到顶部”按钮在列表翻过一屏后显示。
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
	/** 每页条数，一页不满说明已经全部加载 */
	public static final int PAGE_SIZE = 10;

	private static final int IDLE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private com.obtabex.marketmanager.view.OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	private Button button;

	private LinearLayout header;
	private TextView headerTip;
	private ProgressBar headerProgress;
	private int headerHeight;

	private LinearLayout footer;
	private TextView footerTip;
	private ProgressBar footerProgress;

	private int state = IDLE;
	private boolean isLoading = false;
	private boolean isLoadFull = false;
	/**
	 * Cached from onScroll. Index 0 is the header, so 0 means the list is at its top.
	 */
	private int firstVisibleItem;
	private float startY;
	/**
	 * True once a drag has a start point taken while the list was at the top; only such drags can
	 * pull the header.
	 */
	private boolean isRecorded;
	private int touchSlop;

	public AutoListView(Context context) {
		this(context, null);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		header.addView(headerProgress);
		headerTip = new TextView(context);
		headerTip.setPadding(pad, pad, pad, pad);
		headerTip.setText("下拉刷新");
		header.addView(headerTip);
		// The header is 48dp tall. A top padding of minus that height hides it above the list, for
		// example −96px at density 2.
		headerHeight = (int) (48 * density);
		header.setPadding(0, -headerHeight, 0, 0);
		// Added as not selectable, so the header and the footer fire no item clicks.
		addHeaderView(header, null, false);

		footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgress.setVisibility(View.GONE);
		footer.addView(footerProgress);
		footerTip = new TextView(context);
		footerTip.setPadding(pad, pad, pad, pad);
		footerTip.setText("上拉加载更多");
		footer.addView(footerTip);
		addFooterView(footer, null, false);

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(com.obtabex.marketmanager.view.OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** 回到顶部按钮，列表翻过一屏后显示 */
	public void setButton(Button button) {
		this.button = button;
		if (button != null) {
			button.setVisibility(View.GONE);
		}
	}

	public Button getButton() {
		return button;
	}

	/** 刷新完成，收起头部 */
	public void onRefreshComplete() {
		state = IDLE;
		refreshHeader(0);
	}

	/** 加载更多完成 */
	public void onLoadComplete() {
		isLoading = false;
		refreshFooter();
	}

	/** 这一页拿到的条数：不满一页就不再加载更多 */
	public void setResultSize(int resultSize) {
		// With PAGE_SIZE 10, a page of 7 marks the list complete and the footer reads "已加载全部". A
		// page of exactly 10 allows one more request, which may return nothing.
		isLoadFull = resultSize < PAGE_SIZE;
		refreshFooter();
	}

	private void refreshFooter() {
		if (isLoading) {
			footerProgress.setVisibility(View.VISIBLE);
			footerTip.setText("加载中...");
		} else if (isLoadFull) {
			footerProgress.setVisibility(View.GONE);
			footerTip.setText("已加载全部");
		} else {
			footerProgress.setVisibility(View.GONE);
			footerTip.setText("上拉加载更多");
		}
	}

	/** pulled 为头部拉出的高度 */
	private void refreshHeader(int pulled) {
		switch (state) {
		case IDLE:
			header.setPadding(0, -headerHeight, 0, 0);
			headerProgress.setVisibility(View.GONE);
			headerTip.setText("下拉刷新");
			break;
		case PULL:
			// The padding follows the pull. Pulling 30px with a 96px header gives −66, which shows
			// the bottom 30px of the header.
			header.setPadding(0, pulled - headerHeight, 0, 0);
			headerTip.setText("下拉刷新");
			break;
		case RELEASE:
			header.setPadding(0, pulled - headerHeight, 0, 0);
			headerTip.setText("释放刷新");
			break;
		case REFRESHING:
			// Zero padding shows the whole header while the refresh runs.
			header.setPadding(0, 0, 0, 0);
			headerProgress.setVisibility(View.VISIBLE);
			headerTip.setText("正在刷新...");
			break;
		}
	}

	private void onLoadMore() {
		// isLoading blocks the repeated onScroll calls made while the footer stays visible, until
		// onLoadComplete clears it.
		if (onLoadListener == null || isLoading || isLoadFull || state == REFRESHING) {
			return;
		}
		isLoading = true;
		refreshFooter();
		onLoadListener.onLoad();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		if (button != null) {
			// The button shows once the first visible row index exceeds the number of visible
			// rows, for example with 8 rows on screen and row 9 at the top.
			button.setVisibility(firstVisibleItem > visibleItemCount ? View.VISIBLE : View.GONE);
		}
		// 最后一条（尾部）露出来且列表有内容时加载下一页
		int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		// The footer is the last item, so this holds when the footer is on screen. dataCount > 0
		// keeps an empty list, which holds only the header and footer, from requesting pages.
		if (dataCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A drag counts as a pull only if it starts at the top or later reaches it; otherwise
			// the distance would be measured from the wrong start point.
			isRecorded = firstVisibleItem == 0;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// If the finger went down mid-list and scrolling brings the top into view, the start
			// point is reset here, so the pull distance counts from this moment.
			if (!isRecorded && firstVisibleItem == 0) {
				isRecorded = true;
				startY = ev.getY();
			}
			if (isRecorded && state != REFRESHING && onRefreshListener != null) {
				float dy = ev.getY() - startY;
				// Halving the finger travel gives resistance. At density 2 (96px header), a 250px
				// drag pulls 125px, which is at least 96, so state becomes RELEASE.
				int pulled = (int) (dy / 2);
				// The check on the first child's top makes sure the header is really at the top
				// edge before the drag is taken over. Returning true keeps ListView from also
				// scrolling the list.
				if (dy > touchSlop && firstVisibleItem == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop() - headerHeight)) {
					state = pulled >= headerHeight ? RELEASE : PULL;
					refreshHeader(pulled);
					setSelection(0);
					return true;
				} else if (state != IDLE) {
					state = IDLE;
					refreshHeader(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecorded = false;
			if (state == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				state = REFRESHING;
				refreshHeader(0);
				// A refresh reloads from scratch, so the complete flag is cleared and the footer
				// goes back to its default text.
				isLoadFull = false;
				refreshFooter();
				onRefreshListener.onRefresh();
			} else if (state == PULL || state == RELEASE) {
				state = IDLE;
				refreshHeader(0);
			}
			break;
		}
		// Every event not taken as a pull still reaches ListView for normal scrolling and clicks.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新回调，沿用 view 包里的 OnRefreshListener
	 */
	public interface OnRefreshListener extends com.obtabex.marketmanager.view.OnRefreshListener {
	}

	/**
	 * 加载更多回调
	 */
	public interface OnLoadListener {
		void onLoad();
	}
}
