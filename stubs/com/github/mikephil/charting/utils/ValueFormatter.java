/*
 * Stand-in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting.utils), which no
 * registry here serves: turns a chart value into the text shown for it.
 */
package com.github.mikephil.charting.utils;

public interface ValueFormatter {

	String getFormattedValue(float value);
}
