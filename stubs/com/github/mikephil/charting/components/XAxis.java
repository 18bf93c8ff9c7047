/*
 * Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components), which no registry
 * here serves: the axis of the x labels, drawn below the chart. Labels closer than the asked
 * space (in characters) to the one before are left out; with avoidFirstLastClipping the outer
 * labels are kept inside the chart.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		BOTTOM
	}

	private int spaceBetweenLabels = 4;
	private boolean avoidFirstLastClipping;

	/** Below the chart is the one place the labels go. */
	public void setPosition(XAxisPosition position) {
	}

	public void setSpaceBetweenLabels(int characters) {
		spaceBetweenLabels = characters;
	}

	public int getSpaceBetweenLabels() {
		return spaceBetweenLabels;
	}

	public void setAvoidFirstLastClipping(boolean enabled) {
		avoidFirstLastClipping = enabled;
	}

	public boolean isAvoidFirstLastClippingEnabled() {
		return avoidFirstLastClipping;
	}
}
