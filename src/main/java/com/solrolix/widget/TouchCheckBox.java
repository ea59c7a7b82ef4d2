/*
 * Draws a round check box and keeps its checked flag. A tap reaches performClick, which toggles
 * the flag and calls the listener only when one is set; otherwise the caller decides the state
 * through setChecked. setChecked stores the flag and redraws only on a real change. onDraw paints
 * either a filled circle with a white tick or an outlined ring, both sized from the padded content
 * box.
 */
package com.solrolix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 圆形勾选框：选中时橙色圆里一个白勾，未选中时灰色圆圈。
 * 设了 OnCheckedChangeListener 时点一下就切换选中并回调；
 * 没设时点击只交给 OnClickListener，由外面决定选中状态（如两个选项互斥）。
 */
public class TouchCheckBox extends View {
	private boolean checked = false;
	private OnCheckedChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path tick = new Path();

	public TouchCheckBox(Context context) {
		this(context, null);
	}

	public TouchCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Being clickable lets View.onTouchEvent turn a tap into performClick, which is the only
		// place the state toggles.
		setClickable(true);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		// Only a real change invalidates, so repeated calls with the same value cause no redraw.
		if (this.checked != checked) {
			this.checked = checked;
			invalidate();
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// Without a listener the state is left to the caller. The toggle runs before the callback,
		// so the listener receives the new value.
		if (listener != null && isEnabled()) {
			setChecked(!checked);
			listener.onCheckedChanged(this, checked);
		}
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled box reports the touch as unhandled, so it never reaches performClick.
		if (!isEnabled()) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted content size is 20 dp plus padding, clamped by resolveSize to the parent's
		// spec. For example, a density of 2 asks for 40 px of content.
		int size = (int) (20 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		float r = Math.min(w, h) / 2f;
		// The stroke width scales with the radius but never drops below 2 px; for example, r = 40
		// gives 5 and r = 8 gives 2.
		float stroke = Math.max(2f, r / 8);
		if (checked) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(isEnabled() ? Color.parseColor("#FF7F24") : Color.parseColor("#FFC8A0"));
			canvas.drawCircle(cx, cy, r, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke);
			paint.setColor(Color.WHITE);
			tick.reset();
			tick.moveTo(cx - r * 0.45f, cy);
			tick.lineTo(cx - r * 0.1f, cy + r * 0.35f);
			tick.lineTo(cx + r * 0.5f, cy - r * 0.3f);
			canvas.drawPath(tick, paint);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke);
			paint.setColor(Color.parseColor("#BBBBBB"));
			// The radius is shrunk by half the stroke so the stroke's outer edge stays inside the
			// content box.
			canvas.drawCircle(cx, cy, r - stroke / 2, paint);
		}
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(View buttonView, boolean isChecked);
	}
}
