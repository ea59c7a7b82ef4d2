// Stand-in for NestRefresh (cn.appsdream.nestrefresh) AbsRefreshLayout: wraps a scrolling child; pulling down at its top refreshes, pulling up at its end loads more, until onLoadFinished().
package cn.appsdream.nestrefresh.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class AbsRefreshLayout extends FrameLayout {

	private OnPullListener listener;
	private final TextView header;
	private final TextView footer;
	private final int touchSlop;
	private final int triggerDistance;
	private float downY;
	private boolean dragging;
	private float offset;
	private boolean busy;

	public AbsRefreshLayout(Context context) {
		this(context, null);
	}

	public AbsRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
		header = makeTip(context);
		footer = makeTip(context);
	}

	private TextView makeTip(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		tv.setVisibility(GONE);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public void setOnLoadingListener(OnPullListener listener) {
		this.listener = listener;
	}

	/** 刷新或加载结束，恢复可拉动 */
	public void onLoadFinished() {
		busy = false;
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	private View target() {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v != header && v != footer) {
				return v;
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View target = target();
		if (busy || target == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (dy > touchSlop && !target.canScrollVertically(-1)) {
				dragging = true;
			} else if (dy < -touchSlop && !target.canScrollVertically(1)) {
				dragging = true;
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View target = target();
		if (target == null || busy) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			offset = (ev.getY() - downY) / 2;
			target.setTranslationY(offset);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			target.setTranslationY(0);
			float pulled = offset;
			offset = 0;
			dragging = false;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(pulled) >= triggerDistance) {
				busy = true;
				if (pulled > 0) {
					header.setText("正在刷新...");
					header.setVisibility(VISIBLE);
					if (listener != null) {
						listener.onRefresh(this);
					}
				} else {
					footer.setText("正在加载...");
					footer.setVisibility(VISIBLE);
					if (listener != null) {
						listener.onLoading(this);
					}
				}
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
