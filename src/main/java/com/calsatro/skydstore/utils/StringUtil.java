package com.calsatro.skydstore.utils;

import java.util.Random;

/**
 * 字符串工具 for the card payments.
 */
public class StringUtil {
	private static final Random RANDOM = new Random();

	/** null, "" or only blanks */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 随机号: six random digits, added to a note number to make a payment's order number. */
	public static String getRandomNo() {
		return String.format("%06d", RANDOM.nextInt(1000000));
	}

	/** 去掉金额格式: keeps the digits, the point and the sign, so "¥1,234.50" gives "1234.50". */
	public static String unformatMount(String amount) {
		return amount.replaceAll("[^0-9.\\-]", "");
	}
}
