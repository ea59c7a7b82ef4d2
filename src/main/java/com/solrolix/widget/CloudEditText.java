/*
 * Holds chips inside editable text. addSpan appends the text and marks it with a CloudSpan, which
 * draws it as a rounded orange chip. A delete key press is checked first: if the cursor, with no
 * selection, sits right after a chip, the whole chip is deleted and the listener is told its text
 * and former range. Otherwise the key goes to normal handling.
 */
package com.solrolix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 能放“标签”的输入框：addSpan 加一个圆角底色的标签，退格删到标签时整个标签一起删掉，
 * 并回调 RemoveSpanListener.removeSpanString。
 */
public class CloudEditText extends EditText {
	private RemoveSpanListener removeSpanListener;

	public CloudEditText(Context context) {
		super(context);
	}

	public CloudEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRemoveSpanString(RemoveSpanListener removeSpanListener) {
		this.removeSpanListener = removeSpanListener;
	}

	/**
	 * 在末尾加一个标签，showText 为标签上的字，value 为标签带的值
	 */
	public void addSpan(String showText, String value) {
		Editable text = getText();
		int start = text.length();
		text.append(showText);
		// Exclusive at both ends, so text typed next to a chip is not pulled into it.
		text.setSpan(new CloudSpan(value), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Moves the cursor to the end so the next input follows the chip.
		setSelection(text.length());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key once a chip is removed, so super does not delete another
		// character.
		if (keyCode == KeyEvent.KEYCODE_DEL && removeSpanAtCursor()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 光标紧跟在一个标签后面时删掉整个标签 */
	private boolean removeSpanAtCursor() {
		Editable text = getText();
		int cursor = getSelectionStart();
		// With a selected range, or the cursor at the start, normal deletion applies.
		if (cursor != getSelectionEnd() || cursor <= 0) {
			return false;
		}
		// Finds spans touching the character before the cursor and removes only one whose end is
		// the cursor. For a chip "abc" at 2–5 with the cursor at 5, the listener gets ("abc", 2,
		// 5).
		CloudSpan[] spans = text.getSpans(cursor - 1, cursor, CloudSpan.class);
		for (CloudSpan span : spans) {
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			if (end == cursor) {
				// The text is read before the delete removes it.
				String showText = text.subSequence(start, end).toString();
				text.removeSpan(span);
				text.delete(start, end);
				if (removeSpanListener != null) {
					removeSpanListener.removeSpanString(showText, start, end);
				}
				return true;
			}
		}
		return false;
	}

	/** 圆角底色的标签 */
	private static class CloudSpan extends ReplacementSpan {
		final String value;

		CloudSpan(String value) {
			this.value = value;
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			// The width is the text plus one text size of padding, half on each side, which
			// matches the draw offset of textSize / 2.
			return (int) (paint.measureText(text, start, end) + paint.getTextSize());
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
				Paint paint) {
			float width = paint.measureText(text, start, end) + paint.getTextSize();
			int color = paint.getColor();
			// The background is inset by pad / 2 with a corner radius of 2 * pad. With 40px text,
			// pad is 10, the inset is 5 and the radius is 20.
			float pad = paint.getTextSize() / 4;
			paint.setColor(Color.parseColor("#FFE0CC"));
			canvas.drawRoundRect(new RectF(x + pad / 2, top + pad / 2, x + width - pad / 2, bottom - pad / 2), pad * 2,
					pad * 2, paint);
			paint.setColor(Color.parseColor("#FF7F24"));
			canvas.drawText(text, start, end, x + paint.getTextSize() / 2, y, paint);
			// The paint is shared with the rest of the line, so its color is put back.
			paint.setColor(color);
		}
	}

	public interface RemoveSpanListener {
		void removeSpanString(String showText, int start, int end);
	}
}
