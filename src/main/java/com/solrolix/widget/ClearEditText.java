/*
 * Uses the right compound-drawable slot as a clear button. The icon comes from an XML right
 * drawable or, failing that, from ClearDrawable. It is shown or hidden by putting mClearDrawable
 * or null in the slot whenever focus or text changes. An ACTION_UP inside the slot's area clears
 * the text. mClearDrawable keeps the icon while the slot is empty.
 */
package com.solrolix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有焦点且有文字时右边显示一个 ×，点它清空输入。
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;
	/**
	 * Kept from onFocusChanged because onTextChanged has no focus argument.
	 */
	private boolean hasFocus;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 is the right drawable.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			int size = (int) (18 * context.getResources().getDisplayMetrics().density);
			mClearDrawable = new ClearDrawable();
			// An 18dp square. setCompoundDrawables uses the drawable's current bounds, so the
			// bounds must be set here.
			mClearDrawable.setBounds(0, 0, size, size);
		} else {
			mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		}
		setClearIconVisible(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only acts while the icon is showing, because otherwise the slot is null.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The hit area runs from the start of the right drawable region to the inner padding
			// edge. With width 300, total right padding 50 and right padding 10, x must be between
			// 250 and 290.
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				setText("");
			}
		}
		// Still passes the event to super so cursor and focus handling go on after a clear.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		hasFocus = focused;
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// This can run from the superclass constructor, before mClearDrawable is assigned.
		if (mClearDrawable != null) {
			setClearIconVisible(hasFocus && text.length() > 0);
		}
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// Keeps the left, top and bottom drawables as they are.
		setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
	}

	/** 灰色圆点中间一个白色 × */
	private static class ClearDrawable extends Drawable {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			float cx = b.exactCenterX();
			float cy = b.exactCenterY();
			// The radius is half the shorter side. The stroke is a quarter of the radius and each
			// cross arm reaches 45% of it. At 36px bounds: r 18, stroke 4.5, arm 8.1.
			float r = Math.min(b.width(), b.height()) / 2f;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.parseColor("#BBBBBB"));
			canvas.drawCircle(cx, cy, r, paint);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(r / 4);
			float d = r * 0.45f;
			canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
			canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			paint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			// Translucent because the corners outside the circle stay transparent.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
