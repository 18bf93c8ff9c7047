/*
 * Stand-in for MPAndroidChart's Utils (com.github.mikephil.charting.utils), which no registry here
 * serves: only the number formatting this app calls.
 */
package com.github.mikephil.charting.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Utils {

	/**
	 * The number rounded to digitCount decimals, with "," between thousands when
	 * separateThousands is set: formatNumber(1234567.8f, 0, true) gives "1,234,568".
	 */
	public static String formatNumber(float number, int digitCount, boolean separateThousands) {
		BigDecimal rounded = new BigDecimal(Float.toString(number)).setScale(digitCount, RoundingMode.HALF_UP);
		String plain = rounded.abs().toPlainString();
		int point = plain.indexOf('.');
		String whole = point < 0 ? plain : plain.substring(0, point);
		String fraction = point < 0 ? "" : plain.substring(point);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < whole.length(); i++) {
			if (separateThousands && i > 0 && (whole.length() - i) % 3 == 0) {
				out.append(',');
			}
			out.append(whole.charAt(i));
		}
		return (rounded.signum() < 0 ? "-" : "") + out + fraction;
	}
}
