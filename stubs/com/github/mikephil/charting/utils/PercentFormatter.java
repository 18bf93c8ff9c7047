/*
 * Stand-in for MPAndroidChart's PercentFormatter (com.github.mikephil.charting.utils), which no
 * registry here serves: shows a value as a percentage with one decimal, e.g. 12.5 as "12.5 %".
 */
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public class PercentFormatter implements ValueFormatter {

	private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

	@Override
	public String getFormattedValue(float value) {
		return format.format(value) + " %";
	}
}
