package com.calsatro.skydstore.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * AES 加密 of the request data: AES/ECB/PKCS5Padding with the UTF-8 bytes of the key as the AES
 * key (the 32-character MD5 text the callers make is a 256-bit key), the result in Base64 on one
 * line. A failure gives null.
 */
public class AESUtil {

	public static String encode(String content, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("utf-8"), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			byte[] encrypted = cipher.doFinal(content.getBytes("utf-8"));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
