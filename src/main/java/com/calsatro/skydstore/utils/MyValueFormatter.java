/*
 * Formats chart values as whole numbers with grouping separators, followed by a space.
 */
package com.calsatro.skydstore.utils;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

/**
 *   MPAndroidChart 自定义格式显示
 */
public class MyValueFormatter implements ValueFormatter {

    private DecimalFormat mFormat;

    public MyValueFormatter() {
        // Grouping follows the last group, two digits, so 12345 prints as 1,23,45.
        mFormat = new DecimalFormat("###,###,###,##");
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value) + " ";
    }
}
