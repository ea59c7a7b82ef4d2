/*
 * Holds the whole image transform in one Matrix applied through the MATRIX scale type. fitImage
 * sets the baseline fitScale that fits the image and centers it whenever the drawable or size
 * changes. Pinches go to zoomBy, drags to moveBy, flings to a FlingAnimation stepped by the
 * animator runnable, and double taps toggle the zoom. Every change ends in keepInside.
 * onTouchEvent also decides whether the parent may take the gesture.
 */
package com.solrolix.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.obtabex.marketmanager.utils.Animation;
import com.obtabex.marketmanager.utils.FlingAnimation;
import com.solrolix._interface.FlingAnimationListener;
import com.solrolix._interface.GestureImageViewListener;

/**
 * 可以手势缩放、拖动的图片：双指缩放，单指拖动并可甩动，双击在原始大小和两倍之间切换。
 * 图片没放大或已拖到边上时，左右滑动交给外层（如 ViewPager 翻页）。
 */
public class GestureImageView extends MyImageView {
	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final RectF bounds = new RectF();
	private float fitScale = 1f;
	/**
	 * The current absolute scale, kept between fitScale and fitScale * MAX_SCALE.
	 */
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private GestureImageViewListener gestureImageViewListener;
	private Animation animation;
	private long lastFrameTime;
	private float lastTouchX;

	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			// Passes the milliseconds since the last frame and posts again while update returns
			// true. stopAnimation clears animation and removes the callback, so the loop ends.
			long now = System.currentTimeMillis();
			long dt = now - lastFrameTime;
			lastFrameTime = now;
			if (animation != null && animation.update(GestureImageView.this, dt)) {
				postOnAnimation(this);
			} else {
				animation = null;
			}
		}
	};

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching the image stops a running fling.
				stopAnimation();
				if (gestureImageViewListener != null) {
					gestureImageViewListener.onTouch(e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Distances are the previous point minus the current one, so they are negated to
				// move with the finger.
				moveBy(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// At fit size keepInside keeps the image centered, so there is nothing to fling.
				if (scale <= fitScale) {
					return false;
				}
				FlingAnimation fling = new FlingAnimation();
				fling.setVelocityX(velocityX);
				fling.setVelocityY(velocityY);
				fling.setListener(new FlingAnimationListener() {
					@Override
					public void onMove(float x, float y) {
						moveBy(x, y);
					}

					@Override
					public void onComplete() {
					}
				});
				startAnimation(fling);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1% tolerance absorbs float drift. A zoomed image goes back to fit, anything
				// else goes to double. With fitScale 0.5 and scale 0.5, the target is 1.0 and the
				// factor is 2.
				float target = scale > fitScale * 1.01f ? fitScale : fitScale * 2;
				zoomBy(target / scale, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	public void setGestureImageViewListener(GestureImageViewListener gestureImageViewListener) {
		this.gestureImageViewListener = gestureImageViewListener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** 图片等比缩放到放得下，居中 */
	private void fitImage() {
		Drawable d = getDrawable();
		// Skips the fit until the view has a size and the drawable has a positive intrinsic size.
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// A 2000x1000 image in a 1080x1920 view gets min(0.54, 1.92) = 0.54. That makes it
		// 1080x540, shifted down (1920 - 540) / 2 = 690.
		fitScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		scale = fitScale;
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
		setImageMatrix(matrix);
	}

	private void startAnimation(Animation animation) {
		this.animation = animation;
		// Set before posting so the first frame's dt counts from the start.
		lastFrameTime = System.currentTimeMillis();
		postOnAnimation(animator);
	}

	private void stopAnimation() {
		animation = null;
		removeCallbacks(animator);
	}

	private RectF imageBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			bounds.setEmpty();
		} else {
			bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			// Maps the intrinsic rect through the matrix to get the on-screen rect. It reuses the
			// bounds field, so each call overwrites the last result.
			matrix.mapRect(bounds);
		}
		return bounds;
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float newScale = Math.max(fitScale, Math.min(scale * factor, fitScale * MAX_SCALE));
		// Clamps the scale, then works out the factor actually applied. At 3.5 * fitScale a factor
		// of 2 is cut to 4 / 3.5 ≈ 1.14.
		factor = newScale / scale;
		scale = newScale;
		// Scaling around the focus keeps the point under the fingers still.
		matrix.postScale(factor, factor, focusX, focusY);
		keepInside();
		setImageMatrix(matrix);
		if (gestureImageViewListener != null) {
			gestureImageViewListener.onScale(scale);
		}
	}

	private void moveBy(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		keepInside();
		setImageMatrix(matrix);
		if (gestureImageViewListener != null) {
			RectF b = imageBounds();
			gestureImageViewListener.onPosition(b.left, b.top);
		}
	}

	/** 比控件大的方向不能拖出空白，比控件小的方向居中 */
	private void keepInside() {
		RectF b = imageBounds();
		float dx = 0;
		float dy = 0;
		// On an axis where the image fits, it is centered. Otherwise a gap at either edge is
		// closed. In a 1000-wide view, a 1500-wide image with left at 100 gets dx = -100.
		if (b.width() <= getWidth()) {
			dx = (getWidth() - b.width()) / 2f - b.left;
		} else if (b.left > 0) {
			dx = -b.left;
		} else if (b.right < getWidth()) {
			dx = getWidth() - b.right;
		}
		if (b.height() <= getHeight()) {
			dy = (getHeight() - b.height()) / 2f - b.top;
		} else if (b.top > 0) {
			dy = -b.top;
		} else if (b.bottom < getHeight()) {
			dy = getHeight() - b.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// The gesture detector is skipped during a pinch so two-finger moves don't also pan or
		// fling.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		ViewParent parent = getParent();
		if (parent != null) {
			// 放大后图片还能往手指方向移动时不让外层抢手势
			RectF b = imageBounds();
			// Horizontal movement since the last event, 0 on ACTION_DOWN.
			float dx = event.getActionMasked() == MotionEvent.ACTION_DOWN ? 0 : event.getX() - lastTouchX;
			lastTouchX = event.getX();
			// The image can pan when it is zoomed and still has a hidden part on the side the
			// finger moves toward, with a 1px tolerance. With no movement, either side counts.
			// Otherwise, with one pointer, the parent may intercept.
			boolean canPan = scale > fitScale * 1.01f && (dx > 0 ? b.left < -1
					: dx < 0 ? b.right > getWidth() + 1 : (b.left < -1 || b.right > getWidth() + 1));
			parent.requestDisallowInterceptTouchEvent(canPan || event.getPointerCount() > 1);
		}
		// Always consumes the event so later events in the gesture keep arriving.
		return true;
	}
}
