/*
 * Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting.data), which no registry
 * here serves: one line of a line chart, with its width, point circles and whether it is drawn
 * as a smooth curve.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

	private float lineWidth = 1f;
	private float circleSize = 4f;
	private int circleColor = Color.rgb(140, 200, 230);
	private boolean drawCubic;

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setCircleSize(float size) {
		circleSize = size;
	}

	public float getCircleSize() {
		return circleSize;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	public int getCircleColor() {
		return circleColor;
	}

	public void setDrawCubic(boolean drawCubic) {
		this.drawCubic = drawCubic;
	}

	public boolean isDrawCubicEnabled() {
		return drawCubic;
	}

	/** The area under a line is filled only on request, which this app never makes. */
	public void setFillColor(int color) {
	}

	/** All lines are drawn against the left axis, the one side there is. */
	public void setAxisDependency(YAxis.AxisDependency dependency) {
	}
}
