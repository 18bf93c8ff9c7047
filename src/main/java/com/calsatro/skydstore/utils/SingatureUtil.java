/*
 * Builds request signatures and encrypted payloads from the login state held in MainActivity's
 * static fields. Each signature is the upper-case hex MD5 of a fixed salt followed by epid, a
 * timestamp from CommonUtils.getGMTChina, accesskey and accid. getSingature returns the signature
 * inside a URL query fragment, while getSignJson wraps it in JSON. getData AES-encrypts a payload
 * with a key derived by MD5 from either that JSON or a bare timestamp JSON. It returns the
 * ciphertext with the Base64 of that JSON, from which the same key can be recomputed.
 */
package com.calsatro.skydstore.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.calsatro.skydstore.activity.MainActivity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装签名
 */
public class SingatureUtil {

    public static String getSingature(String data) {
        String accesskey = MainActivity.accesskey;
        String qxpublic = MainActivity.qxpublic;
        String epid = MainActivity.epid;
        String accid = MainActivity.accid;
        String gLevelid = MainActivity.gLevelid;
        String accdate = MainActivity.accdate;
        String epname = MainActivity.epname;
        String N_Signature = null;
        String timeStamp = CommonUtils.getGMTChina();
        String S_Signature = "<SIGN_SALT>" + epid + timeStamp + accesskey + accid;
        try {
            // If hashing fails, N_Signature stays null and the text "null" is placed in the query.
            N_Signature = getSingatureMD5(S_Signature);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The fragment starts with "&". Only epname is percent-encoded; every other value is
        // inserted raw.
        String sign_key = "&username=" + Uri.encode(epname) +
                "&accdate=" + accdate +
                "&mlevelid=" + gLevelid +
                "&userid=" + epid +
                "&maccid=" + accid +
                "&timestamp=" + timeStamp +
                "&signature=" + N_Signature +
                "&qxpublic=" + qxpublic +
                "&dev=aph";
        return sign_key;
    }


    public static String getSingatureMD5(String N_Signature) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(N_Signature.getBytes("utf-8"));
        byte[] result = digest.digest();
        String str = getString(result);
        // The 16 MD5 bytes become 32 hex digits, then upper-cased.
        return str.toUpperCase();
    }


    public static String getString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Masking turns the signed byte into 0-255, so -1 becomes 255 and then "ff". Values
            // below 16 get a leading zero, so 10 becomes "0a" and every byte takes exactly two
            // characters.
            int v = b[i] & 0xFF;
            if (v < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }

    /**
     * 加密上传参数封装
     */
    public static String[] getData(String data_string, int flag) {
        String[] data = null;
        String signature = null;
        // Flag 0 keys the payload on a bare {"timestamp":"..."} JSON. Any other flag uses
        // getSignJson, which can return null.
        if (flag == 0) {
            String timeStamp = CommonUtils.getGMTChina();
            signature = "{" + "\"" + "timestamp" + "\"" + ":" + "\"" + timeStamp + "\"" + "}";
        } else {
            signature =SingatureUtil.getSignJson();
        }
        // An empty or null payload, or a null signature JSON, gives a null result.
        if (!TextUtils.isEmpty(data_string) && signature != null) {

            try {
                // The key comes from the JSON with spaces removed and upper-cased, while the
                // Base64 below encodes the untouched JSON. Recomputing the key from the sent value
                // therefore needs the same normalization.
                String str = signature.trim().replace(" ", "");
                String s = str.toUpperCase();
                String S_KEY = "<AES_KEY_PREFIX>" + s + "<AES_KEY_SUFFIX>";
                // The AES key handed to AESUtil.encode is the 32-character upper-case hex string
                // itself.
                String AESKey = getSingatureMD5(S_KEY);
                data_string = AESUtil.encode(data_string, AESKey);
                // Base64.DEFAULT wraps long output with line breaks and ends it with a newline.
                signature = Base64.encodeToString(signature.getBytes(), Base64.DEFAULT);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (data_string != null && signature != null) {
                data = new String[]{data_string, signature};
            }
        }
        return data;
    }

    public static String getSignJson() {
        String accesskey = MainActivity.accesskey;
        String epid = MainActivity.epid;
        String accid = MainActivity.accid;
        if(TextUtils.isEmpty(accid)){
            // An empty MainActivity.accid falls back to Constants.accid.
            accid = Constants.accid;
        }
        String N_Signature = null;
        String timeStamp = CommonUtils.getGMTChina();
        String S_Signature = "<SIGN_SALT>" + epid + timeStamp + accesskey + accid;
        try {
            N_Signature = getSingatureMD5(S_Signature);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("maccid", accid);
            jsonObject.put("userid", epid);
            jsonObject.put("timestamp", timeStamp);
            jsonObject.put("signature", N_Signature);
            jsonObject.put("author", "zhb_skydstore");
            return jsonObject.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any hashing or JSON failure leads here, so callers get null instead of a JSON string.
        return null;
    }
}
