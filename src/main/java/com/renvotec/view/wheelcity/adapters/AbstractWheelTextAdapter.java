/*
 * Base class for WheelView text sources. Subclasses supply the item count and the text for each
 * index. This class holds the text size and color that WheelView reads for layout and drawing.
 */
package com.renvotec.view.wheelcity.adapters;

import android.content.Context;
import android.graphics.Color;

/**
 * 滚轮的文字适配器：子类给出条数和每条的文字，这里管字号和颜色。
 */
public abstract class AbstractWheelTextAdapter {
	public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
	public static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;
	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
		// The default text size follows the font scale: with scaledDensity 3, it is 24 * 3 / 1.5 =
		// 48px.
		textSize = (int) (DEFAULT_TEXT_SIZE * context.getResources().getDisplayMetrics().scaledDensity / 1.5f);
	}

	/** 条目数 */
	public abstract int getItemsCount();

	/** 第 index 条的文字 */
	public abstract CharSequence getItemText(int index);

	/** 字号，单位像素 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextColor() {
		return textColor;
	}

	/** 选中那一条的颜色 */
	public int getCurrentTextColor() {
		// The selected row is always black unless a subclass overrides this, whatever setTextColor
		// was given.
		return Color.BLACK;
	}
}
