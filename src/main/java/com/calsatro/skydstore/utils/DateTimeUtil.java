package com.calsatro.skydstore.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具
 */
public class DateTimeUtil {

	/** 当前时间, in the given SimpleDateFormat pattern, e.g. "yyyyMMddhhmmss". */
	public static String getCurrentDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
