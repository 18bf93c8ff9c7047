/*
 * Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components), which no registry
 * here serves: a value axis, with the room left above the largest value (percent of the range)
 * and how its labels are written.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends AxisBase {

	public enum AxisDependency {
		LEFT
	}

	private float spaceTop = 10f;
	private ValueFormatter valueFormatter;

	public void setSpaceTop(float percent) {
		spaceTop = percent;
	}

	public float getSpaceTop() {
		return spaceTop;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		valueFormatter = formatter;
	}

	public ValueFormatter getValueFormatter() {
		return valueFormatter;
	}
}
