/*
 * Stand-in for MPAndroidChart's PieData (com.github.mikephil.charting.data), which no registry
 * here serves: a pie's one data set with the names of its slices.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieData extends ChartData<PieDataSet> {

	public PieData(List<String> xVals, PieDataSet dataSet) {
		super(xVals, single(dataSet));
	}

	private static List<PieDataSet> single(PieDataSet dataSet) {
		List<PieDataSet> list = new ArrayList<PieDataSet>();
		list.add(dataSet);
		return list;
	}

	public PieDataSet getDataSet() {
		return getDataSets().get(0);
	}
}
