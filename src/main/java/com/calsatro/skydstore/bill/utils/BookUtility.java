/*
 * Static helpers that do arithmetic and formatting on amount strings with BigDecimal so the values
 * stay exact decimals, parse dates and show toasts through the application context; calls share no
 * state.
 */
package com.calsatro.skydstore.bill.utils;

import android.widget.Toast;

import com.calsatro.skydstore.application.MyApplication;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 记账与商城共用的小工具：金额格式化、日期解析和提示
 */
public class BookUtility {

	/** 金额保留两位小数，如 "12.5" 为 "12.50" */
	public static String getformat(String money) {
		DecimalFormat df = new DecimalFormat("#0.00");
		// Non-numeric text such as "" throws NumberFormatException; DecimalFormat rounds HALF_EVEN
		// by default, so "2.345" gives "2.34".
		return df.format(new BigDecimal(money));
	}

	/** 数字去掉多余的零，如 "12.50" 为 "12.5"，"3.00" 为 "3" */
	public static String getformatNumber(String number) {
		return new BigDecimal(number).stripTrailingZeros().toPlainString();
	}

	/** 只取整数部分，如 "3.00" 为 "3" */
	public static String getStringMoney(String money) {
		// Truncates without rounding: "9.99" gives "9" and "-0.5" gives "-0".
		if (money.indexOf(".") >= 0) {
			money = money.substring(0, money.indexOf("."));
		}
		return money;
	}

	/** 两个金额相减，结果保留两位小数 */
	public static String sub(String money1, String money2) {
		BigDecimal b1 = new BigDecimal(money1);
		BigDecimal b2 = new BigDecimal(money2);
		// Example: sub("10", "3.456") subtracts to 6.544 and formats to "6.54".
		return getformat(b1.subtract(b2).toPlainString());
	}

	/** 把 "yyyy-MM-dd" 的日期串转为 Date，不合格式时返回 null */
	public static Date String2Date(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// The formatter is lenient by default, so an out-of-range month rolls over instead of
			// failing; only text that the pattern cannot read returns null.
			return sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 操作成功提示 */
	public static void showVipDoneToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	/** 一般提示 */
	public static void showVipInfoToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	/** 警告提示 */
	public static void showVipWarmingToast(String msg) {
		// Warnings and errors stay up for LENGTH_LONG, while done and info messages use
		// LENGTH_SHORT.
		showToast(msg, Toast.LENGTH_LONG);
	}

	/** 出错提示 */
	public static void showVipErrorToast(String msg) {
		showToast(msg, Toast.LENGTH_LONG);
	}

	private static void showToast(String msg, int duration) {
		// Uses the application context, so no Activity is needed, but makeText must still run on a
		// thread with a Looper.
		Toast.makeText(MyApplication.getContext(), msg, duration).show();
	}
}
