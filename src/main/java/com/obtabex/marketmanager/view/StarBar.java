/*
 * Draws a row of stars filled up to a fractional mark and, when touchable, sets the mark from the
 * finger's x position. setStarMark is the only path for changes: it rounds up in integer mode,
 * clamps the mark to 0..starCount and redraws. onMeasure sizes the row from star size, gap and
 * count. onDraw draws each star empty, then draws the filled star clipped to the fraction that
 * belongs to it, using attribute drawables when present and otherwise a five-pointed path.
 */
package com.obtabex.marketmanager.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obtabex.marketmanager.R;

/**
 * 星级评分条：显示 starMark 颗星（可以有半颗），可触摸时用手指点或划来打分。
 * setIntegerMark(true) 时分数取整颗星。
 */
public class StarBar extends View {
	private int starCount = 5;
	private int starSize;
	private int starDistance;
	private Drawable starEmpty;
	private Drawable starFill;
	private float starMark = 0f;
	private boolean integerMark = false;
	private boolean touchable = true;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path starPath = new Path();

	public StarBar(Context context) {
		this(context, null);
	}

	public StarBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults are 20dp stars with 5dp gaps, converted to pixels; attributes override them.
		float density = context.getResources().getDisplayMetrics().density;
		starSize = (int) (20 * density);
		starDistance = (int) (5 * density);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingBar);
			starCount = a.getInt(R.styleable.RatingBar_starCount, starCount);
			starSize = a.getDimensionPixelSize(R.styleable.RatingBar_starSize, starSize);
			starDistance = a.getDimensionPixelSize(R.styleable.RatingBar_starDistance, starDistance);
			starEmpty = a.getDrawable(R.styleable.RatingBar_starEmpty);
			starFill = a.getDrawable(R.styleable.RatingBar_starFill);
			a.recycle();
		}
	}

	public void setIntegerMark(boolean integerMark) {
		this.integerMark = integerMark;
		if (integerMark) {
			// Applies the current mark again, so switching integer mode on rounds it up at once;
			// for example, 2.3 becomes 3.
			setStarMark(starMark);
		}
	}

	/** 是否可以触摸打分，只显示时设为 false */
	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	public void setStarMark(float mark) {
		if (integerMark) {
			// Rounding up makes any partial star count as a whole one, so 0.1 becomes 1; clamping
			// follows.
			mark = (float) Math.ceil(mark);
		}
		if (mark < 0) {
			mark = 0;
		}
		if (mark > starCount) {
			mark = starCount;
		}
		starMark = mark;
		invalidate();
	}

	public float getStarMark() {
		return starMark;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, 5 stars of 60 px with 15 px gaps and no padding need 5 * 60 + 4 * 15 = 360
		// px.
		int width = getPaddingLeft() + getPaddingRight() + starSize * starCount + starDistance * (starCount - 1);
		int height = getPaddingTop() + getPaddingBottom() + starSize;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int top = getPaddingTop();
		for (int i = 0; i < starCount; i++) {
			int left = getPaddingLeft() + i * (starSize + starDistance);
			// Each star takes the part of the mark beyond its index, capped to 0..1. With mark
			// 2.5, stars 0 and 1 get 1, star 2 gets 0.5 and the rest get 0.
			float fill = Math.max(0f, Math.min(1f, starMark - i));
			drawStar(canvas, left, top, starEmpty, Color.parseColor("#DDDDDD"), 1f);
			if (fill > 0) {
				drawStar(canvas, left, top, starFill, Color.parseColor("#FFB400"), fill);
			}
		}
	}

	/** 画一颗星，fraction 为从左边起画出的比例 */
	private void drawStar(Canvas canvas, int left, int top, Drawable drawable, int color, float fraction) {
		canvas.save();
		// The clip keeps only the left fraction of the star, and save/restore stops that clip from
		// reaching the next star.
		canvas.clipRect(left, top, left + starSize * fraction, top + starSize);
		if (drawable != null) {
			drawable.setBounds(left, top, left + starSize, top + starSize);
			drawable.draw(canvas);
		} else {
			starPath.reset();
			float cx = left + starSize / 2f;
			float cy = top + starSize / 2f;
			float outer = starSize / 2f;
			// Ten points alternate between the outer radius and 0.4 of it, 36 degrees apart,
			// starting straight up; y is subtracted because canvas y grows downward.
			float inner = outer * 0.4f;
			for (int k = 0; k < 10; k++) {
				double angle = Math.PI / 2 + k * Math.PI / 5;
				float r = k % 2 == 0 ? outer : inner;
				float x = (float) (cx + r * Math.cos(angle));
				float y = (float) (cy - r * Math.sin(angle));
				if (k == 0) {
					starPath.moveTo(x, y);
				} else {
					starPath.lineTo(x, y);
				}
			}
			starPath.close();
			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(starPath, paint);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchable) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Stops parents such as a scroll view from taking over the drag while the user is
				// rating.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// fall through
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			float x = event.getX() - getPaddingLeft();
			// One star plus its gap is one step. With 60 px stars and 15 px gaps, x = 100 is 25 px
			// into star 1, giving 1 + 25/60 ≈ 1.42, while x = 140 is 65 px in, past the star,
			// giving 2. Touches left of the first star give a negative mark that setStarMark
			// clamps to 0.
			float mark = x / (starSize + starDistance);
			// 落在星星之间的空隙里算满这一颗
			float inStar = x - (int) mark * (starSize + starDistance);
			if (inStar > starSize) {
				mark = (int) mark + 1;
			} else {
				mark = (int) mark + inStar / starSize;
			}
			setStarMark(mark);
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				// performClick on release lets click listeners run as they would for a normal
				// click.
				performClick();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
