// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting) AxisBase: the settings an axis keeps (no drawing).
package com.github.mikephil.charting.components;

public abstract class AxisBase {

	private boolean enabled = true;
	private boolean drawGridLines = true;
	/**
	 * The colours start at 0 (transparent) here, whereas MPAndroidChart starts text black and axis
	 * and grid lines gray.
	 */
	private int textColor;
	private int axisLineColor;
	private int gridColor;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setDrawGridLines(boolean enabled) {
		this.drawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setAxisLineColor(int color) {
		this.axisLineColor = color;
	}

	public int getAxisLineColor() {
		return axisLineColor;
	}

	public void setGridColor(int color) {
		this.gridColor = color;
	}

	public int getGridColor() {
		return gridColor;
	}
}
