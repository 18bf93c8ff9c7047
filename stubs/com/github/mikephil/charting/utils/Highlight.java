/*
 * Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting.utils), which no registry
 * here serves: which value of a chart is selected, by x-index and data set.
 */
package com.github.mikephil.charting.utils;

public class Highlight {

	private final int xIndex;
	private final int dataSetIndex;

	public Highlight(int xIndex, int dataSetIndex) {
		this.xIndex = xIndex;
		this.dataSetIndex = dataSetIndex;
	}

	public int getXIndex() {
		return xIndex;
	}

	public int getDataSetIndex() {
		return dataSetIndex;
	}

	public boolean equalTo(Highlight h) {
		return h != null && h.xIndex == xIndex && h.dataSetIndex == dataSetIndex;
	}
}
