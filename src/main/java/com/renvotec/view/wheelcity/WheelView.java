/*
 * Draws the adapter's texts as rows around a center band, scrolled by the pixel offset position.
 * While the finger moves, position changes directly. On release, a fast swipe becomes a Scroller
 * fling and a slow one goes to justify, which snaps to the nearest row. computeScroll feeds
 * scroller values back through setPosition and calls justify when the scroller stops. justify then
 * either starts a short snap or, once aligned, fires the finished callbacks. Row height comes from
 * the adapter's text size, so the adapter should be set before measuring.
 */
package com.renvotec.view.wheelcity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.renvotec.view.wheelcity.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下滚动选择的滚轮（如选省市）。手指拖动或甩动，松手后停在最近的一条上，
 * 停下时回调 OnWheelScrollListener.onScrollingFinished，getCurrentItem 即为选中的一条。
 */
public class WheelView extends View {
	private static final int DEFAULT_VISIBLE_ITEMS = 5;

	private AbstractWheelTextAdapter viewAdapter;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	/** 滚动位置，像素：第 i 条在中间时为 i * itemHeight */
	private float position = 0;
	/**
	 * True from the first onScrollingStarted until the matching onScrollingFinished, so each
	 * callback fires only once per scroll.
	 */
	private boolean isScrolling = false;
	private float lastY;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.parseColor("#DDDDDD"));
		linePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		scroller.forceFinished(true);
		// Clamps the current row to the new adapter's count and aligns position to an exact row.
		// With 60px rows, position 300 (row 5) becomes 120 if the new adapter has only 3 items.
		position = clampIndex(getCurrentItem()) * getItemHeight();
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		int itemHeight = getItemHeight();
		// Rounds to the nearest row. With 60px rows, position 89 gives 1.48, so row 1, and 91
		// gives row 2.
		return clampIndex(Math.round(position / itemHeight));
	}

	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		position = clampIndex(index) * getItemHeight();
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int clampIndex(int index) {
		int count = getItemsCount();
		if (count == 0) {
			// With no items, only negative indexes are changed, to 0.
			return Math.max(0, index);
		}
		return Math.max(0, Math.min(index, count - 1));
	}

	private int getItemHeight() {
		int textSize = viewAdapter == null ? (int) (16 * getResources().getDisplayMetrics().scaledDensity)
				: viewAdapter.getTextSize();
		// Each row is twice the text size, so 24px text gives 48px rows.
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred height fits visibleItems rows plus padding, and the preferred width is
		// 100dp. resolveSize lets the parent's spec override both.
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		int width = (int) (100 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		// 中间选中框
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (viewAdapter == null) {
			return;
		}
		textPaint.setTextSize(viewAdapter.getTextSize());
		int count = getItemsCount();
		int current = getCurrentItem();
		// Only rows near the center are drawn: half the visible count plus one more on each side,
		// so partly visible edge rows appear. At position 300 with 60px rows and 5 visible, this
		// draws rows 2 to 8, clamped to the item range.
		int first = Math.max(0, (int) (position / itemHeight) - visibleItems / 2 - 1);
		int last = Math.min(count - 1, (int) (position / itemHeight) + visibleItems / 2 + 1);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Baseline shift that centers the glyphs vertically on y.
		float textOffset = -(fm.ascent + fm.descent) / 2f;
		for (int i = first; i <= last; i++) {
			CharSequence text = viewAdapter.getItemText(i);
			if (text == null) {
				continue;
			}
			// A row's center is its offset from position, measured from the view center. At
			// position 300 with 60px rows, row 5 sits exactly on the center.
			float y = centerY + i * itemHeight - position;
			float distance = Math.abs(y - centerY) / (getHeight() / 2f);
			textPaint.setColor(i == current ? viewAdapter.getCurrentTextColor() : viewAdapter.getTextColor());
			// Alpha fades linearly with distance, measured as a fraction of half the view height,
			// and never drops below 20%. Halfway to the edge gives about 127.
			textPaint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance)));
			canvas.drawText(text, 0, text.length(), centerX, y + textOffset, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns false when disabled or empty so the events go on to other handlers.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastY;
			lastY = event.getY();
			if (dy != 0) {
				startScrolling();
				// Dragging down (dy > 0) lowers position and brings earlier items toward the
				// center.
				setPosition(position - dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is measured in pixels per second. The tracker is recycled and cleared so
			// the next gesture obtains a fresh one.
			velocityTracker.computeCurrentVelocity(1000);
			float vy = velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(vy) > minFlingVelocity) {
				startScrolling();
				// Velocity is negated because position moves opposite to the finger. The fling is
				// bounded to the range from the first row to the last row.
				scroller.fling(0, (int) position, 0, (int) -vy, 0, 0, 0, (getItemsCount() - 1) * getItemHeight());
				invalidate();
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	private void setPosition(float newPosition) {
		float max = (getItemsCount() - 1) * getItemHeight();
		position = Math.max(0, Math.min(newPosition, max));
		invalidate();
	}

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** 滚到最近的一条上，已经对准了就结束滚动 */
	private void justify() {
		// If position is off the nearest row, this starts a 200ms snap. computeScroll calls
		// justify again when the snap ends, and then the else branch sets the exact value and ends
		// scrolling. A tap without a move reaches finishScrolling with isScrolling false, so no
		// callback fires.
		int target = getCurrentItem() * getItemHeight();
		int distance = target - Math.round(position);
		if (distance != 0) {
			scroller.startScroll(0, Math.round(position), 0, distance, 200);
			invalidate();
		} else {
			position = target;
			finishScrolling();
		}
	}

	private void finishScrolling() {
		if (isScrolling) {
			isScrolling = false;
			invalidate();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			setPosition(scroller.getCurrY());
			if (scroller.isFinished()) {
				// After a fling this usually starts the snap. After a snap it finds the distance
				// is zero and finishes.
				justify();
			} else {
				postInvalidateOnAnimation();
			}
		}
	}
}
