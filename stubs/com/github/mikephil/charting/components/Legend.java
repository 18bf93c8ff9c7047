/*
 * Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components), which no
 * registry here serves: where a chart lists its colours and names, the size of the colour squares
 * and the space between entries (dp).
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

	public enum LegendPosition {
		RIGHT_OF_CHART, RIGHT_OF_CHART_INSIDE, BELOW_CHART_LEFT, BELOW_CHART_CENTER
	}

	private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
	private float formSize = 8f;
	private float xEntrySpace = 6f;
	private float yEntrySpace;

	public void setPosition(LegendPosition position) {
		this.position = position;
	}

	public LegendPosition getPosition() {
		return position;
	}

	public void setFormSize(float size) {
		formSize = size;
	}

	public float getFormSize() {
		return formSize;
	}

	public void setXEntrySpace(float space) {
		xEntrySpace = space;
	}

	public float getXEntrySpace() {
		return xEntrySpace;
	}

	public void setYEntrySpace(float space) {
		yEntrySpace = space;
	}

	public float getYEntrySpace() {
		return yEntrySpace;
	}
}
