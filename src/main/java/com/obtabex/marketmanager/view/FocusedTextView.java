package com.obtabex.marketmanager.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一直处于焦点状态的单行文字，文字过长时跑马灯滚动。
 */
public class FocusedTextView extends TextView {

	public FocusedTextView(Context context) {
		this(context, null);
	}

	public FocusedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
