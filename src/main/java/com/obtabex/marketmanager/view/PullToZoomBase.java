/*
 * Turns a downward drag that starts while the scrollable content is at its top into zoom steps
 * carried out by a subclass. The constructor asks the subclass for its scrollable root, inflates
 * the zoom and header layouts named in XML, and lets the subclass read its own attributes before
 * the root is added. onInterceptTouchEvent decides when a pull begins and takes the gesture away
 * from the children. onTouchEvent then sends each move to pullHeaderToZoom and the listener, and
 * on release calls smoothScrollToTop. The flags isBeingDragged and isZooming carry the gesture
 * state between the two methods.
 */
package com.obtabex.marketmanager.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.obtabex.marketmanager.R;

/**
 * 下拉放大头部的容器基类：内容在顶部时往下拉，头部（缩放图）随拉动变高放大，松手弹回。
 * 子类给出可滚动的根控件，以及放大、弹回的具体做法。
 */
public abstract class PullToZoomBase<T extends View> extends LinearLayout implements IPullToZoom<T> {
	/**
	 * The finger distance is divided by this, so the header grows half as far as the finger moves.
	 */
	private static final float FRICTION = 2.0f;

	protected T mRootView;
	protected View mHeaderView;
	protected View mZoomView;

	private boolean isZoomEnabled = true;
	private boolean isParallax = true;
	private boolean isZooming = false;
	private boolean isHideHeader = false;
	private boolean isBeingDragged = false;
	private int mTouchSlop;
	private float mInitialMotionY;
	private float mLastMotionY;
	private float mInitialMotionX;
	private OnPullZoomListener onPullZoomListener;

	public PullToZoomBase(Context context) {
		this(context, null);
	}

	public PullToZoomBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// createRootView runs inside this constructor, before the subclass's field initialisers. A
		// subclass field it assigns keeps its value only if that field has no initialiser of its
		// own.
		mRootView = createRootView(context, attrs);
		if (attrs != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToZoomView);
			int zoomViewResId = a.getResourceId(R.styleable.PullToZoomView_zoomView, 0);
			// A missing attribute gives 0, so only a real resource id inflates a view. The views
			// are inflated without a parent and placed later by the subclass.
			if (zoomViewResId > 0) {
				mZoomView = inflater.inflate(zoomViewResId, null, false);
			}
			int headerViewResId = a.getResourceId(R.styleable.PullToZoomView_headerView, 0);
			if (headerViewResId > 0) {
				mHeaderView = inflater.inflate(headerViewResId, null, false);
			}
			isParallax = a.getBoolean(R.styleable.PullToZoomView_isHeaderParallax, true);
			// This runs before the subclass constructor body, so the subclass hook can use only
			// what createRootView has already set up.
			handleStyledAttributes(a);
			a.recycle();
		}
		addView(mRootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setOnPullZoomListener(OnPullZoomListener onPullZoomListener) {
		this.onPullZoomListener = onPullZoomListener;
	}

	@Override
	public T getPullRootView() {
		return mRootView;
	}

	@Override
	public View getHeaderView() {
		return mHeaderView;
	}

	@Override
	public View getZoomView() {
		return mZoomView;
	}

	@Override
	public boolean isPullToZoomEnabled() {
		return isZoomEnabled;
	}

	@Override
	public boolean isZooming() {
		return isZooming;
	}

	@Override
	public boolean isParallax() {
		return isParallax;
	}

	@Override
	public boolean isHideHeader() {
		return isHideHeader;
	}

	public abstract void setHeaderView(View headerView);

	public abstract void setZoomView(View zoomView);

	protected abstract T createRootView(Context context, AttributeSet attrs);

	/** 按下拉距离放大头部，newScrollValue 为负数，绝对值是拉出的距离 */
	protected abstract void pullHeaderToZoom(int newScrollValue);

	/** 松手后头部弹回原来的大小 */
	protected abstract void smoothScrollToTop();

	/** 内容是否在最顶上，可以开始下拉 */
	protected abstract boolean isReadyForPullStart();

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With zoom switched off or the header hidden, nothing is intercepted and the children get
		// every touch.
		if (!isPullToZoomEnabled() || isHideHeader()) {
			return false;
		}
		int action = event.getActionMasked();
		// Up and cancel end any drag and let the event pass on to the children.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			isBeingDragged = false;
			return false;
		}
		// Once a pull has begun, every later event except a new down is taken without checking
		// again.
		if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (isReadyForPullStart()) {
				float y = event.getY();
				float x = event.getX();
				float diff = y - mLastMotionY;
				float oppositeDiff = x - mInitialMotionX;
				// A pull starts only when the finger has moved down past the touch slop and
				// further down than sideways. For example, with a slop of 8, dy 20 and dx 5 start
				// a pull, while dy 20 and dx 30 do not.
				if (diff > mTouchSlop && diff > Math.abs(oppositeDiff)) {
					mLastMotionY = y;
					isBeingDragged = true;
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPullStart()) {
				// The start point is recorded only when the content is already at its top.
				mLastMotionY = mInitialMotionY = event.getY();
				mInitialMotionX = event.getX();
				isBeingDragged = false;
			}
			break;
		}
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isPullToZoomEnabled() || isHideHeader()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true on down keeps this view receiving the rest of the gesture when no
			// child took it.
			if (isReadyForPullStart()) {
				mLastMotionY = mInitialMotionY = event.getY();
				mInitialMotionX = event.getX();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isBeingDragged) {
				mLastMotionY = event.getY();
				// Moving down makes mInitialMotionY - y negative, and min with 0 drops any upward
				// movement before the result is halved. For example, moving from 100 to 300 gives
				// -200 / 2 = -100, and moving back above 100 gives 0.
				int newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
				pullHeaderToZoom(newScrollValue);
				if (onPullZoomListener != null) {
					onPullZoomListener.onPullZooming(newScrollValue);
				}
				isZooming = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (isBeingDragged) {
				isBeingDragged = false;
				// Only a drag that produced at least one zoom step triggers the return animation
				// and the end callback.
				if (isZooming) {
					smoothScrollToTop();
					if (onPullZoomListener != null) {
						onPullZoomListener.onPullZoomEnd();
					}
					isZooming = false;
				}
				return true;
			}
			break;
		}
		return false;
	}

	public interface OnPullZoomListener {
		void onPullZooming(int newScrollValue);

		void onPullZoomEnd();
	}
}
