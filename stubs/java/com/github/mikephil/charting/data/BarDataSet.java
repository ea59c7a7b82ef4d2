// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting) BarDataSet: the bars of one series, its label and colour.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {

	private final List<BarEntry> yVals;
	private final String label;
	private int color = 0xFF8CEAFF;

	public BarDataSet(List<BarEntry> yVals, String label) {
		this.yVals = yVals == null ? new ArrayList<BarEntry>() : yVals;
		this.label = label;
	}

	public List<BarEntry> getYVals() {
		return yVals;
	}

	public int getEntryCount() {
		return yVals.size();
	}

	public String getLabel() {
		return label;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
