/*
 * Stand-in for MPAndroidChart's HorizontalBarChart (com.github.mikephil.charting.charts), which no
 * registry here serves: a BarChart lying on its side, the x-indexes running down from the top
 * with their labels on the left, and the bars growing to the right with the values along the
 * bottom.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {

	public HorizontalBarChart(Context context) {
		super(context);
	}

	public HorizontalBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected boolean isHorizontal() {
		return true;
	}
}
