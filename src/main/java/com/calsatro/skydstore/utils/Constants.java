package com.calsatro.skydstore.utils;

import android.text.TextUtils;

import com.calsatro.skydstore.R;

/**
 * 常量: the back end's addresses and the values shared by the screens.
 * <p/>
 * Every address is built from one setting, the system property "skydstore.server" (for example
 * http://127.0.0.1:8080), so that a run reaches the back end on this machine. Environment 0 is the
 * test environment, 1 the release one; the version is the domain prefix that EnviRonMentAvtivity
 * sets.
 */
public class Constants {
	public static final String SERVER_SETTING = "skydstore.server";

	public static String HOST;
	public static String HOST_NEW_JAVA;
	public static String HOST_NEW_JAVA_MALL;
	public static String HOST_NEW_JAVA_ORDER;
	public static String EXH_HOST_JAVA;
	public static String HOST_HELP;
	public static String GET_MSG_HOST;
	public static String TWO_DIMENSION_CODE_HOST;
	public static String HOST_REGIST_PROTOCOL;
	public static String USELOANS;
	/** Where the goods, staff and shop pictures are kept. */
	public static String IMAGE_HOST;

	/** 每页行数, chosen in the system parameters. */
	public static int ROWS = 10;
	/** 最低折扣率 of the logged-in employee. */
	public static String YHRATE = "0";
	public static String accid = "";
	/** Colours of the home page's pie chart, ten at most. */
	public static int[] COLOR_CHART = { R.color.base_circlecolor1, R.color.base_circlecolor2,
			R.color.base_circlecolor3, R.color.base_circlecolor4, R.color.base_circlecolor5,
			R.color.base_circlecolor6, R.color.base_circlecolor7, R.color.base_circlecolor8,
			R.color.base_circlecolor9, R.color.base_circlecolor10 };

	private static int environment = 1;
	private static String version = "";

	static {
		setEnvironment(1);
	}

	/** The back end's address, from the setting. */
	public static String getServer() {
		String server = System.getProperty(SERVER_SETTING, "http://127.0.0.1:8080");
		return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
	}

	public static void setEnvironment(int env) {
		environment = env;
		String base = getServer() + (environment == 0 ? "/test" : "")
				+ (TextUtils.isEmpty(version) ? "" : "/" + version);
		HOST = base + "/skydstore/app?";
		HOST_NEW_JAVA = base + "/skydstore/java?";
		HOST_NEW_JAVA_MALL = base + "/skydstore/mall?";
		HOST_NEW_JAVA_ORDER = base + "/skydstore/order?";
		EXH_HOST_JAVA = base + "/exh/";
		HOST_HELP = base + "/help/";
		GET_MSG_HOST = base + "/sms?";
		TWO_DIMENSION_CODE_HOST = base + "/qrcode/";
		HOST_REGIST_PROTOCOL = base + "/protocol.html";
		USELOANS = base + "/loans/";
		IMAGE_HOST = base + "/image/";
	}

	public static void setVersion(String v) {
		version = v;
		setEnvironment(environment);
	}

	public static String getVersion() {
		return version;
	}
}
