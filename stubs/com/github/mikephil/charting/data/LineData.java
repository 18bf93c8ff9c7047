/*
 * Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting.data), which no registry
 * here serves: a line chart's line over its x-axis labels.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData extends ChartData<LineDataSet> {

	public LineData(List<String> xVals, LineDataSet dataSet) {
		super(xVals, single(dataSet));
	}

	private static List<LineDataSet> single(LineDataSet dataSet) {
		List<LineDataSet> list = new ArrayList<LineDataSet>();
		list.add(dataSet);
		return list;
	}
}
