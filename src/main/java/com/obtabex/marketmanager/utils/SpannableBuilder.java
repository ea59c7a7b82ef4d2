/*
 * Collects text into one SpannableStringBuilder and gives each appended piece its own size and
 * color spans over exactly the range it occupies. Each append records the start, appends the text
 * and spans from start to end, so earlier pieces keep their styles. build returns the builder
 * field itself, which later appends still change.
 */
package com.obtabex.marketmanager.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * 拼接不同字号、颜色的文字：create(ct).append(文字, 字号dimen, 颜色color)...build()
 */
public class SpannableBuilder {

	private Context context;
	private SpannableStringBuilder builder = new SpannableStringBuilder();

	private SpannableBuilder(Context context) {
		this.context = context;
	}

	public static SpannableBuilder create(Context context) {
		return new SpannableBuilder(context);
	}

	public SpannableBuilder append(String text, int textSizeRes, int colorRes) {
		int start = builder.length();
		builder.append(text);
		int end = builder.length();
		// EXCLUSIVE_EXCLUSIVE keeps text appended later from inheriting this span. The dimension
		// is converted to whole pixels, so 14dp at density 2 becomes 28px.
		builder.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(textSizeRes)),
				start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)),
				start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return this;
	}

	public SpannableStringBuilder build() {
		return builder;
	}
}
