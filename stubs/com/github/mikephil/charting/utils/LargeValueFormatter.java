/*
 * Stand-in for MPAndroidChart's LargeValueFormatter (com.github.mikephil.charting.utils), which no
 * registry here serves: shortens large values with a thousands suffix, e.g. 1500 as "1.5k",
 * 2300000 as "2.3m"; smaller values show as they are, to at most one decimal.
 */
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public class LargeValueFormatter implements ValueFormatter {

	private static final String[] SUFFIXES = { "", "k", "m", "b", "t" };

	private final DecimalFormat format = new DecimalFormat("###,##0.#");

	@Override
	public String getFormattedValue(float value) {
		double shown = value;
		int suffix = 0;
		while (Math.abs(shown) >= 1000 && suffix < SUFFIXES.length - 1) {
			shown /= 1000;
			suffix++;
		}
		return format.format(shown) + SUFFIXES[suffix];
	}
}
