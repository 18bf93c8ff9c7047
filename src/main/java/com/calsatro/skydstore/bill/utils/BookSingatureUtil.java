/*
 * Builds request authentication data from the static session fields on MainActivity. getSingature
 * returns a query-string fragment, and getSignJson returns the same signing values as JSON.
 * getData and getPicData encrypt a payload with an AES key derived from that JSON and return it
 * together with the Base64 form of the JSON. Every signature is the upper-case hex MD5 of a fixed
 * prefix, epid, a timestamp, accesskey and accid, so the timestamp written into each output is the
 * same string that was hashed.
 */
package com.calsatro.skydstore.bill.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.utils.AESUtil;
import com.calsatro.skydstore.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BookSingatureUtil {
	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance is used only inside a
	 * synchronized block; the pattern yields a 12-digit timestamp with a two-digit year.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");

	/**
	 * The data argument is not read; the result depends only on the MainActivity fields and the
	 * current time.
	 */
	public static String getSingature(String data) {
		String signature_past;
		String currentTime;
		String signature_key = null;
		String accesskey = MainActivity.accesskey;
		String qxpublic=MainActivity.qxpublic;
		String epid = MainActivity.epid;
		String accid = MainActivity.accid;
		String gLevelid = MainActivity.gLevelid;
		String accdate = MainActivity.accdate;
		String epname =MainActivity.epname;

		String signature_new=null;
		synchronized (format) {
			currentTime = format.format(new Date());
		}
		// 签名原文：盐 + userid + timestamp + accesskey + accid
		signature_past = "<SIGN_SALT>" + epid + currentTime + accesskey + accid;
		try {
			signature_new = getSingatureMD5(signature_past);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If hashing throws, signature_new keeps its null and the text reads "signature=null".
		// Only epname is URL-encoded, and the leading "&" lets the fragment follow existing query
		// parameters.
		signature_key ="&username="+ Uri.encode(epname)+"&accdate=" + accdate + "&mlevelid=" + gLevelid + "&userid=" + epid + "&maccid=" + accid + "&timestamp=" + currentTime + "&signature=" + signature_new+"&qxpublic="+qxpublic+"&dev=aph";

		return signature_key;

	}

	public static String getSingatureMD5(String value) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(value.getBytes("utf-8"));
		byte[] digest = md5.digest();
		// MD5 gives 16 bytes, so the result is always 32 upper-case hex characters; for example,
		// bytes 0x0A, 0xFF start the string with "0AFF".
		return getString(digest).toUpperCase();

	}

	public static String getString(byte[] bytes) {
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff turns a signed byte such as -1 into 255, so toHexString gives "ff"
			// instead of "ffffffff"; values under 16 get a leading zero to keep two digits per
			// byte.
			int val = bytes[i] & 0xff;
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	/*
* 得到加密后数据
* */
	public static String[] getData(String data) {
		String easkey;
		String signature_key;
		// Returns null when data is empty or when getSignJson returned null.
		signature_key = getSignJson();
		Log.v("info", "getData");
		if (TextUtils.isEmpty(data) || signature_key == null)
			return null;
		else {
			String aa = signature_key;
			String datapost = data;
			try {
//			aes密钥：MD5(前缀 + sign + 后缀)
				easkey = getSingatureMD5("<AES_KEY_PREFIX>" + signature_key.trim().replace(" ", "").toUpperCase() + "<AES_KEY_SUFFIX>");
				datapost = AESUtil.encode(data, easkey);
				// Base64.DEFAULT breaks lines every 76 characters and ends the output with a
				// newline.
				aa = Base64.encodeToString(signature_key.getBytes(), Base64.DEFAULT);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// If an exception was caught, datapost still holds the plain data and aa the unencoded
			// JSON, so those are returned rather than null.
			if (datapost == null || aa == null)
				return null;
			else {
				// Element 0 is the encrypted payload and element 1 the Base64 signing JSON.
				String[] datas = {datapost, aa};
				return datas;
			}
		}
	}

	public static String getSignJson() {
		String signature_past;
		String currentTime;
		String signature_new = null;
		String accesskey = MainActivity.accesskey;
		String qxpublic=MainActivity.qxpublic;
		String epid = MainActivity.epid;
		String accid = MainActivity.accid;
		String gLevelid = MainActivity.gLevelid;
		String accdate = MainActivity.accdate;
		String epname =MainActivity.epname;

		// The timestamp comes from CommonUtils.getGMTChina, not from the shared formatter that
		// getSingature uses; this same string is both hashed and stored under "timestamp".
		currentTime = CommonUtils.getGMTChina();
		signature_past = "<SIGN_SALT>" + epid + currentTime + accesskey + accid;
		try {
			signature_new = getSingatureMD5(signature_past);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("maccid", accid);
			jsonObject.put("userid", epid);
			jsonObject.put("username", epname);
			jsonObject.put("mlevelid", gLevelid);
			jsonObject.put("timestamp", currentTime);
			jsonObject.put("signature", signature_new);
			jsonObject.put("qxpublic", qxpublic);
			// Returns null if hashing or any JSON put throws.
			return jsonObject.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (JSONException e){
			e.printStackTrace();
		}
		return null;
	}

	//上传图片专用，多加了一个图片转成base64
	public static String[] getPicData(String data,String processedImage){
		String easkey;
		String signature_key;
		signature_key = getSignJson();
		// The image JSON is built before the emptiness check on data.
		String picbase = getpicSingature(processedImage);
		Log.v("info", "getPicData");
		if (TextUtils.isEmpty(data) )
			return null;
		else {
			String aa = signature_key;
			String datapost = data;
			try {
				easkey = getSingatureMD5("<AES_KEY_PREFIX>" + signature_key.trim().replace(" ", "").toUpperCase() + "<AES_KEY_SUFFIX>");
				datapost = AESUtil.encode(data, easkey);
				aa = Base64.encodeToString(signature_key.getBytes(), Base64.DEFAULT);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Element 2 carries the image JSON; the result is null if any of the three parts is
			// null.
			if (datapost == null || aa == null || picbase==null)
				return null;
			else {
				String[] datas = {datapost, aa,picbase};
				return datas;
			}
		}
	}
	
    public static String getpicSingature(String processedImage) {
        JSONObject jsonObject = new JSONObject();
        try {
            // With a null processedImage, JSONObject.put removes the key, so the result is "{}";
            // otherwise the result is {"base64string": ...}.
            jsonObject.put("base64string", processedImage);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
