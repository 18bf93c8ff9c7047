/*
 * Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting.components), which no
 * registry here serves: the base of the axes, whether the axis line and the grid lines (of the
 * given width, dp) are drawn.
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

	private boolean drawGridLines = true;
	private boolean drawAxisLine = true;
	private float gridLineWidth = 1f;

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	public void setDrawAxisLine(boolean enabled) {
		drawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return drawAxisLine;
	}

	public void setGridLineWidth(float width) {
		gridLineWidth = width;
	}

	public float getGridLineWidth() {
		return gridLineWidth;
	}
}
