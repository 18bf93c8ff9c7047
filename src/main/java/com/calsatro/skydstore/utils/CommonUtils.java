package com.calsatro.skydstore.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.calsatro.skydstore.activity.MainActivity;

/**
 * 通用工具: permissions read from the login's role string, dates and times, text length and the
 * status bar.
 */
public class CommonUtils {

	/**
	 * 打印/查看金额权限: the first character of MainActivity.rolepublic is '1'. Without a role
	 * string the amounts are masked.
	 */
	public static boolean judgePrintPermission() {
		String rolepublic = MainActivity.rolepublic;
		return rolepublic != null && rolepublic.length() > 0 && rolepublic.charAt(0) == '1';
	}

	/**
	 * 撤单权限: the system manager (levelid "0") always has it; others when character 6 of
	 * MainActivity.rolepublic is '1'.
	 */
	public static boolean judgePermission() {
		if ("0".equals(MainActivity.levelid)) {
			return true;
		}
		String rolepublic = MainActivity.rolepublic;
		return rolepublic != null && rolepublic.length() > 6 && rolepublic.charAt(6) == '1';
	}

	/** 提示查询日期受限: shows the server's warning as a long toast, on the UI thread. */
	public static void toastDateLimit(final Activity activity, final String warning) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, warning, Toast.LENGTH_LONG).show();
			}
		});
	}

	/** 当前时间, in the given SimpleDateFormat pattern, e.g. getTime("yyyy-MM-dd"). */
	public static String getTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** 解析 "yyyy-MM-dd"; text that does not parse gives null. */
	public static Date parseDate(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 相差天数: whole calendar days from startDate to endDate (negative when endDate is earlier),
	 * e.g. 2024-01-01 to 2024-03-01 gives 60.
	 */
	public static int getGapCount(Date startDate, Date endDate) {
		Calendar from = Calendar.getInstance();
		from.setTime(startDate);
		clearTime(from);
		Calendar to = Calendar.getInstance();
		to.setTime(endDate);
		clearTime(to);
		long fromUtc = from.getTimeInMillis() + from.get(Calendar.ZONE_OFFSET) + from.get(Calendar.DST_OFFSET);
		long toUtc = to.getTimeInMillis() + to.get(Calendar.ZONE_OFFSET) + to.get(Calendar.DST_OFFSET);
		return (int) ((toUtc - fromUtc) / (24L * 60 * 60 * 1000));
	}

	private static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/** 北京时间 (GMT+8) as "yyMMddHHmmss", the timestamp of the request signatures. */
	public static String getGMTChina() {
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		return format.format(new Date());
	}

	/**
	 * 字符长度: a Chinese (non-ASCII) character counts 2 and any other 1, so "五个汉字" limits
	 * match "10个字母": calculateStrLength("ab张三") gives 6.
	 */
	public static int calculateStrLength(String str) {
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			length += str.charAt(i) > 0x7f ? 2 : 1;
		}
		return length;
	}

	/** 去掉空格、回车、换行符和制表符: " XS 01\n" gives "XS01". */
	public static String replaceBlank(String str) {
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}

	/** 屏幕宽度 in pixels. */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/** 沉浸式状态栏: makes the status bar translucent over the screen (API 19 and above). */
	public static void translucentSystemBar(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
