package com.calsatro.skydstore.utils;

import java.util.Calendar;

/**
 * 日期工具
 */
public class DateUtil {

	/** 某月的天数; month is 0-based as in Calendar: getMonthDays(2024, 1) gives 29. */
	public static int getMonthDays(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
