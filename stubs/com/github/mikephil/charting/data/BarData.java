/*
 * Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting.data), which no registry
 * here serves: the bar series of a bar chart over its x-axis labels.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		super(xVals, dataSets);
	}
}
