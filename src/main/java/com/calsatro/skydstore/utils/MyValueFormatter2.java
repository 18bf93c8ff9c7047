/*
 * Formats chart values as amounts followed by a space and the fullwidth yen sign.
 */
package com.calsatro.skydstore.utils;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

/**
 *   MPAndroidChart 自定义格式显示
 */
public class MyValueFormatter2 implements ValueFormatter {

    private DecimalFormat mFormat;

    public MyValueFormatter2() {
        // Two fixed decimals and three-digit grouping, so 1234.5 prints as 1,234.50.
        mFormat = new DecimalFormat("###,###,###,##0.00"); // use two decimals
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value) + " \uffe5";
    }
}
