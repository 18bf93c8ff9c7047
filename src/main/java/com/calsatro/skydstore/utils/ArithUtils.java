package com.calsatro.skydstore.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 高精度运算: exact decimal arithmetic on the number texts of the screens (prices, discounts,
 * quantities, money), with BigDecimal. Rounding is half up (四舍五入) unless a caller passes its
 * own rounding mode. Number texts must be plain numbers; anything else throws
 * NumberFormatException, so callers turn empty fields into "0" first.
 */
public class ArithUtils {
	/** 除法默认保留的小数位数 */
	private static final int DEF_DIV_SCALE = 2;

	/**
	 * 格式化: type 0 is money, type 1 a discount; both are shown with two decimals, rounded half
	 * up and without grouping, e.g. format(0, "12.345") gives "12.35" and format(1, "1") "1.00"; no
	 * value (a flow without discounts) gives "0.00".
	 */
	public static String format(int type, String value) {
		if (value == null || value.trim().isEmpty()) {
			return "0.00";
		}
		return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** 金额保留两位小数: "12.5" gives "12.50", "0" gives "0.00". */
	public static String format(String value) {
		return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** 金额保留两位小数 (四舍五入): 12.345 gives 12.35. */
	public static double format(double value) {
		return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** 按格式输出: format2("0.00", 3.456) gives "3.46"; the pattern is a DecimalFormat one. */
	public static String format2(String pattern, double value) {
		DecimalFormat df = new DecimalFormat(pattern);
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(value);
	}

	/** 按格式输出数字文本: format3("#0", "12.50") gives "13"; the pattern is a DecimalFormat one. */
	public static String format3(String pattern, String value) {
		DecimalFormat df = new DecimalFormat(pattern);
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(new BigDecimal(value.trim()));
	}

	/** 数量取整: "12.00" gives 12, "12.5" gives 13. */
	public static int formatInt(String value) {
		return new BigDecimal(value.trim()).setScale(0, RoundingMode.HALF_UP).intValue();
	}

	/** 金额文本转两位小数: "12.345" gives 12.35. */
	public static double formatString(String value) {
		return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 四舍五入保留两位小数, shown as a double's text without exponent: 12.499 gives "12.5", 12
	 * gives "12.0", 12.345 gives "12.35". Callers pad a single decimal to two themselves.
	 */
	public static String convert(double value) {
		BigDecimal b = new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP);
		String s = b.stripTrailingZeros().toPlainString();
		if (!s.contains(".")) {
			s = s + ".0";
		}
		return s;
	}

	/** 加法, exact: "2" + "3" gives "5", "100.00" + "5" gives "105.00". */
	public static String add2(String v1, String v2) {
		return new BigDecimal(v1.trim()).add(new BigDecimal(v2.trim())).toPlainString();
	}

	/** 加法 on doubles, exact in decimal: 0.1 + 0.2 gives 0.3. */
	public static double add3(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/**
	 * 减法, exact, with the trailing zeros of the fraction dropped: "150.00" - "50" gives "100",
	 * "200" - "50.5" gives "150.5", "8" - "10" gives "-2".
	 */
	public static String sub(String v1, String v2) {
		BigDecimal b = new BigDecimal(v1.trim()).subtract(new BigDecimal(v2.trim()));
		if (b.signum() == 0) {
			return "0";
		}
		return b.stripTrailingZeros().toPlainString();
	}

	/** 减法, exact, keeping the scale of the inputs: "100.00" - "5" gives "95.00". */
	public static String sub2(String v1, String v2) {
		return new BigDecimal(v1.trim()).subtract(new BigDecimal(v2.trim())).toPlainString();
	}

	/** 减法 on doubles, exact in decimal: 0.3 - 0.1 gives 0.2. */
	public static double sub3(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/** 乘法, rounded half up to scale places: mul("3", "12.5", 2) gives "37.50". */
	public static String mul(String v1, String v2, int scale) {
		return mul4(v1, v2, scale, BigDecimal.ROUND_HALF_UP);
	}

	/** 乘法, same rule as mul: mul2("8.33", "12", 2) gives "99.96". */
	public static String mul2(String v1, String v2, int scale) {
		return mul4(v1, v2, scale, BigDecimal.ROUND_HALF_UP);
	}

	/** 乘法, same rule as mul: mul3("12.34", "100", 0) gives "1234" (cents). */
	public static String mul3(String v1, String v2, int scale) {
		return mul4(v1, v2, scale, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * 乘法 with the caller's rounding: roundingMode is a BigDecimal.ROUND_* value (4 is half up),
	 * e.g. mul4("85", "3", 2, 4) gives "255.00".
	 */
	public static String mul4(String v1, String v2, int scale, int roundingMode) {
		BigDecimal b = new BigDecimal(v1.trim()).multiply(new BigDecimal(v2.trim()));
		return b.setScale(scale, RoundingMode.valueOf(roundingMode)).toPlainString();
	}

	/** 除法 to two places, half up: div("40", "50") gives "0.80", div("1", "3") "0.33". */
	public static String div(String v1, String v2) {
		return div2(v1, v2, DEF_DIV_SCALE, BigDecimal.ROUND_HALF_UP);
	}

	/** 除法 to scale places, half up: div("25", "200", 4) gives "0.1250". */
	public static String div(String v1, String v2, int scale) {
		return div2(v1, v2, scale, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * 除法 with the caller's rounding: roundingMode is a BigDecimal.ROUND_* value (3 is floor),
	 * e.g. div2("100", "12", 2, 3) gives "8.33". A zero divisor throws ArithmeticException.
	 */
	public static String div2(String v1, String v2, int scale, int roundingMode) {
		BigDecimal b = new BigDecimal(v1.trim()).divide(new BigDecimal(v2.trim()), scale,
				RoundingMode.valueOf(roundingMode));
		return b.toPlainString();
	}

	/** 四舍五入 to scale places: round("95.6", 0) gives "96". */
	public static String round(String v, int scale) {
		return new BigDecimal(v.trim()).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	/** 数量合计取整: 12.0f gives 12; a fraction is rounded half up (2.5f gives 3). */
	public static int subZeroAndDot(float f) {
		return Math.round(f);
	}

	/** 去掉多余的0和小数点: 12.0 gives "12", 12.50 gives "12.5". */
	public static String subZeroAndDot3(double d) {
		return subZeroAndDot4(new BigDecimal(Double.toString(d)).toPlainString());
	}

	/**
	 * 去掉小数部分末尾多余的0和小数点: "12.500" gives "12.5", "10.00" gives "10", "0.00" gives
	 * "0"; a text without a point is returned as it is.
	 */
	public static String subZeroAndDot4(String s) {
		if (s.indexOf(".") > 0) {
			s = s.replaceAll("0+$", "");// 去掉多余的0
			s = s.replaceAll("[.]$", "");// 如最后一位是.则去掉
		}
		return s;
	}

	/** 去掉前面的0: "000000001234" gives "1234", "000" gives "0". */
	public static String subZeroBefore(String s) {
		s = s.replaceAll("^0+", "");
		if (s.length() == 0 || s.startsWith(".")) {
			s = "0" + s;
		}
		return s;
	}
}
