// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting) BarChart: a view that keeps the data, axes and options set on it (it draws no bars).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

public class BarChart extends View {

	private BarData data;
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
	private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
	private boolean drawGridBackground = true;
	/**
	 * This starts at 0 (transparent) here, whereas MPAndroidChart's grid background starts light
	 * gray, rgb(240, 240, 240).
	 */
	private int gridBackgroundColor;
	private boolean doubleTapToZoomEnabled = true;
	private String description = "Description";
	private int animationMillisX;
	private int animationMillisY;

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(BarData data) {
		this.data = data;
		invalidate();
	}

	public BarData getData() {
		return data;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public void setDrawGridBackground(boolean enabled) {
		this.drawGridBackground = enabled;
	}

	public boolean isDrawGridBackgroundEnabled() {
		return drawGridBackground;
	}

	public void setGridBackgroundColor(int color) {
		this.gridBackgroundColor = color;
	}

	public int getGridBackgroundColor() {
		return gridBackgroundColor;
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
		this.doubleTapToZoomEnabled = enabled;
	}

	public boolean isDoubleTapToZoomEnabled() {
		return doubleTapToZoomEnabled;
	}

	/** 图表描述文字，null表示不显示 */
	public void setDescription(String desc) {
		this.description = desc;
	}

	public String getDescription() {
		return description;
	}

	/** 动画时长：x方向和y方向(毫秒) */
	public void animateXY(int durationMillisX, int durationMillisY) {
		// This only records the durations and redraws at once, whereas MPAndroidChart animates the
		// chart over these times.
		this.animationMillisX = durationMillisX;
		this.animationMillisY = durationMillisY;
		invalidate();
	}

	public int getAnimationMillisX() {
		return animationMillisX;
	}

	public int getAnimationMillisY() {
		return animationMillisY;
	}
}
