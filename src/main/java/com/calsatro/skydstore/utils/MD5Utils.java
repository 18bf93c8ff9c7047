package com.calsatro.skydstore.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要 of passwords.
 */
public class MD5Utils {

	/** MD5 of the UTF-8 bytes as 32 lower-case hex digits: "123456" gives "e10adc3949ba59abbe56e057f20f883e". */
	public static String getMD5(String value) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] digest = md5.digest(value.getBytes("utf-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			int val = b & 0xff;
			if (val < 16) {
				hex.append("0");
			}
			hex.append(Integer.toHexString(val));
		}
		return hex.toString();
	}
}
