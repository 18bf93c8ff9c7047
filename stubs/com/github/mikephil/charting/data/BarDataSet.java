/*
 * Stand-in for MPAndroidChart's BarDataSet (com.github.mikephil.charting.data), which no registry
 * here serves: one series of bars, with the share of each bar's slot left empty beside it.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

	private float barSpacePercent = 15f;

	public BarDataSet(List<BarEntry> yVals, String label) {
		super(yVals, label);
	}

	public void setBarSpacePercent(float percent) {
		barSpacePercent = percent;
	}

	public float getBarSpacePercent() {
		return barSpacePercent;
	}
}
