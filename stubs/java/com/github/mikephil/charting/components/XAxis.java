// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting) XAxis: the x axis settings, incl. its position.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
	}

	private XAxisPosition position = XAxisPosition.TOP;

	public void setPosition(XAxisPosition pos) {
		this.position = pos;
	}

	public XAxisPosition getPosition() {
		return position;
	}
}
