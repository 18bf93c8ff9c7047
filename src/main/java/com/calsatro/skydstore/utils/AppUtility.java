package com.calsatro.skydstore.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

/**
 * 应用工具: date texts, the chart colours, saved filters and short messages.
 */
public class AppUtility {
	/** 图表颜色, one per slice or bar, in order. */
	public static final int[] CHART_COLORS = { Color.rgb(64, 158, 255), Color.rgb(255, 128, 64),
			Color.rgb(103, 194, 58), Color.rgb(245, 108, 108), Color.rgb(144, 101, 241),
			Color.rgb(230, 162, 60), Color.rgb(32, 182, 196), Color.rgb(240, 98, 146),
			Color.rgb(121, 85, 72), Color.rgb(96, 125, 139), Color.rgb(205, 220, 57),
			Color.rgb(0, 150, 136) };

	/** "yyyy-MM-dd" 转 Date; text that does not parse gives null. */
	public static Date String3Date(String str) {
		return strToDate("yyyy-MM-dd", str);
	}

	/** "yyyy-MM-dd HH:mm:ss" 转 Date; text that does not parse gives null. */
	public static Date String2Date(String str) {
		return strToDate("yyyy-MM-dd HH:mm:ss", str);
	}

	/** 按格式解析日期, e.g. strToDate("yyyy-MM", "2024-02"); text that does not parse gives null. */
	public static Date strToDate(String pattern, String str) {
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Date 转 "yyyy-MM-dd HH:mm" (不带秒). */
	public static String Date2StringWithoutSS2(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/** 清除名为 name 的 SharedPreferences 中保存的全部内容. */
	public static void DeleShared(Context context, String name) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** 短提示 */
	public static void showToastMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
