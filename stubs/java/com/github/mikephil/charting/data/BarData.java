// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting) BarData: the x labels and the data sets of a bar chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarData {

	private final List<String> xVals;
	private final List<BarDataSet> dataSets = new ArrayList<BarDataSet>();

	public BarData(List<String> xVals, BarDataSet dataSet) {
		this.xVals = xVals == null ? new ArrayList<String>() : xVals;
		if (dataSet != null) {
			dataSets.add(dataSet);
		}
	}

	public List<String> getXVals() {
		return xVals;
	}

	public int getXValCount() {
		return xVals.size();
	}

	public List<BarDataSet> getDataSets() {
		return dataSets;
	}

	public int getDataSetCount() {
		return dataSets.size();
	}
}
