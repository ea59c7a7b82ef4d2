// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting) YAxis: the y axis settings, incl. start at zero and label count.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	public enum AxisDependency {
		LEFT, RIGHT
	}

	private final AxisDependency axisDependency;
	private boolean startAtZero = true;
	private int labelCount = 6;
	private boolean forceLabels;

	public YAxis(AxisDependency position) {
		this.axisDependency = position;
	}

	public AxisDependency getAxisDependency() {
		return axisDependency;
	}

	public void setStartAtZero(boolean startAtZero) {
		this.startAtZero = startAtZero;
	}

	public boolean isStartAtZeroEnabled() {
		return startAtZero;
	}

	/** 标签个数，force为true时正好这么多 */
	public void setLabelCount(int count, boolean force) {
		// Any count is stored as given, whereas MPAndroidChart clamps it to the range 2 to 25.
		this.labelCount = count;
		this.forceLabels = force;
	}

	public int getLabelCount() {
		return labelCount;
	}

	public boolean isForceLabelsEnabled() {
		return forceLabels;
	}
}
