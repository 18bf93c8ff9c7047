/*
 * Sends HTTP GET and form-encoded POST requests through one shared, thread-safe Apache HttpClient
 * and returns the response body as a string, or null on failure. The signed POST helpers differ
 * mainly in target host, timeout and extra fields: each turns a JSONObject into text, passes it to
 * SingatureUtil.getData, and sends the two returned strings as the data and sign form fields. Each
 * request carries its own connection and socket timeouts. The POST methods return a body only for
 * status 200; other statuses have their entity consumed and return null. readStream decodes a raw
 * byte stream as gb2312 or UTF-8.
 */
package com.calsatro.skydstore.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 封装 GET / POST 网络请求
 * <p/>
 * 使用一个线程安全的 httpClient 实例
 */
public class HttpUtils {
    // 设置连接超时和 Socket 超时
    private static final int SET_CONNECTION_TIMEOUT = 10000;
    /**
     * Both limits are in milliseconds, so a request waits at most ten seconds to connect and ten
     * seconds for data unless a method adds its timeout argument.
     */
    private static final int SET_SO_TIMEOUT = 10000;
    /**
     * Built once when the class loads and shared by every request method; its thread-safe
     * connection manager lets several background threads issue requests at the same time.
     */
    public static HttpClient httpClient = HttpUtils.getThreadSafeClient(); // 获取一个线程安全的 httpClient 实例
    /**
     * 获取一个线程安全的 httpClient 实例
     *
     * @return
     */
    public static DefaultHttpClient getThreadSafeClient() {
        // The first client is created only to borrow its default parameters and scheme registry; a
        // second client is then built around a ThreadSafeClientConnManager using them and
        // returned, and the first one is discarded.
        DefaultHttpClient client = new DefaultHttpClient();
        ClientConnectionManager mgr = client.getConnectionManager();
        HttpParams params = client.getParams();
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
        return client;
    }
    /**
     * Get 请求
     *
     * @param uri
     * @return
     */
    public static String get(URI uri) {
        // Runs a GET on the shared client and decodes the body as UTF-8 when the response declares
        // no charset; unlike the POST methods it returns the body for any status code, and null
        // only when an IOException occurs.
        Log.v("info", "URI-->>>>" + uri);
        //用get请求方法http://服务器ip:port/servlet/uri?参数
        HttpGet httpGet = new HttpGet(uri);
        // Parameters set on the request take precedence over the client's defaults for this call
        // only, so each request gets its own ten second limits.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, SET_CONNECTION_TIMEOUT); // 连接超时
        HttpConnectionParams.setSoTimeout(params, SET_SO_TIMEOUT); // 请求超时
        httpGet.setParams(params);
        String resp = null;
        try {
            HttpResponse response = httpClient.execute(httpGet); // 执行 Get 请求
            Log.i("info","------------请求发送成功-------------");
            resp = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.v("info", "返回数据为：" + resp);

        } catch (IOException e) {
            e.printStackTrace();
            Log.v("info", "..............发送请求失败...............");
        }
        return resp;
    }
    /**
     * POST 请求方式
     *
     * @param uri
     * @param formparams
     * @return
     */
    public static String post(URI uri, List<NameValuePair> formparams) {

        // Sends the given name-value pairs as a UTF-8 form body and returns the response text only
        // for status 200; any other status or a thrown exception yields null.
        Log.v("info", "URI-->>>>" + uri);
        Log.v("info", "params=" + formparams.toString());
        HttpPost post = new HttpPost(uri);
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, SET_CONNECTION_TIMEOUT); // 连接超时
        HttpConnectionParams.setSoTimeout(params, SET_SO_TIMEOUT); // 请求超时
        post.setParams(params);
        String strResult = null;
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
            post.setEntity(entity);
            HttpResponse response = httpClient.execute(post); // 执行 Post 请求
            Log.i("info","------------请求发送成功-------------");
            // Non-200 responses still have their entity consumed so the pooled connection is
            // released for reuse by the shared client.
            if (response.getStatusLine().getStatusCode() == 200) {
                // With no default charset given, EntityUtils uses the charset declared in the
                // response, or ISO-8859-1 when none is declared.
                strResult = EntityUtils.toString(response.getEntity());
                Log.i("info", "" + strResult);
            } else {
                Log.i("info", "error Response" + response.getStatusLine().toString());
                response.getEntity().consumeContent();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.v("info", "..............发送请求失败.............");
        }
        return strResult;
    }

    /**
     * Signs the JSON, posts it to the given action on HOST_NEW_JAVA and returns the 200 body or
     * null; the timeout argument is added to both base limits.
     */
    public static String doPost(String action, JSONObject obj, int timeout) {
        URI uri = URI.create(Constants.HOST_NEW_JAVA + "action="+action);
        //数据加密
        String data2 = obj.toString().replace("\\/","/");
        // getData is called with the JSON text and 1 and is expected to return the data string at
        // index 0 and the signature at index 1; a null result ends the call with null before any
        // request is made.
        String[] data= SingatureUtil.getData(data2, 1);
        String jsonStr = null;
        List<NameValuePair> formparams;
        if (data==null){
            return null;
        }else {
             formparams = new ArrayList<NameValuePair>();
             formparams.add(new BasicNameValuePair("data",data[0]));
             formparams.add(new BasicNameValuePair("sign", data[1]));
            Log.v("info", "URI-->>>>" + uri);
            Log.v("info", "params=" + formparams.toString());
        }

        try {
            HttpPost post = new HttpPost(uri);
            HttpParams params = new BasicHttpParams();
            // With timeout 5000 both limits become 15000 ms; 0 keeps the ten second base.
            HttpConnectionParams.setConnectionTimeout(params, SET_CONNECTION_TIMEOUT + timeout); // 连接超时
            HttpConnectionParams.setSoTimeout(params, SET_SO_TIMEOUT + timeout); // 请求超时
            post.setParams(params);
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
            post.setEntity(entity);
            HttpResponse response = httpClient.execute(post); // 执行 Post 请求
            Log.i("info","------------请求发送成功-------------");
            if (response.getStatusLine().getStatusCode() == 200) {
                jsonStr = EntityUtils.toString(response.getEntity());
                Log.i("info", "" + jsonStr);
            } else {
                Log.i("info", "error Response" + response.getStatusLine().toString());
                response.getEntity().consumeContent();
            }
        } catch (Exception e) {
            // Any exception from building the entity or executing the request leaves jsonStr null,
            // so callers must treat null as failure.
            e.printStackTrace();
            Log.v("info", "..............发送请求失败...............");
        }
        return jsonStr;

    }


    /**
     * 打印设置
     *
     * @param action
     * @param obj
     * @param timeout
     * @return
     */
    public static String doPostPrtSetting(String action, JSONObject obj, int timeout) {
        // Same flow as doPost against HOST_NEW_JAVA, except the JSON text is signed exactly as
        // toString produces it, with slashes left escaped.
        URI uri = URI.create(Constants.HOST_NEW_JAVA + "action="+action);
        //数据加密
        String[] data= SingatureUtil.getData(obj.toString(), 1);
        String jsonStr = null;
        List<NameValuePair> formparams;
        if (data==null){
            return null;
        }else {
             formparams = new ArrayList<NameValuePair>();
             formparams.add(new BasicNameValuePair("data",data[0]));
             formparams.add(new BasicNameValuePair("sign", data[1]));
            Log.v("info", "URI-->>>>" + uri);
            Log.v("info", "params=" + formparams.toString());
        }

        try {
            HttpPost post = new HttpPost(uri);
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, SET_CONNECTION_TIMEOUT + timeout); // 连接超时
            HttpConnectionParams.setSoTimeout(params, SET_SO_TIMEOUT + timeout); // 请求超时
            post.setParams(params);
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
            post.setEntity(entity);
            HttpResponse response = httpClient.execute(post); // 执行 Post 请求
            Log.i("info","------------请求发送成功-------------");
            if (response.getStatusLine().getStatusCode() == 200) {
                jsonStr = EntityUtils.toString(response.getEntity());
                Log.i("info", "" + jsonStr);
            }else {
                Log.i("info", "error Response" + response.getStatusLine().toString());
                response.getEntity().consumeContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("info", "..............发送请求失败...............");
        }
        return jsonStr;

    }

    /**
     * Posts signed JSON to HOST_NEW_JAVA and, when imgeStr is non-empty, adds a pict field
     * carrying the image string under a key chosen by wab.
     */
    public static String doPost2(String action, JSONObject obj, int wab, String imgeStr, int timeout) {
        URI uri = URI.create(Constants.HOST_NEW_JAVA + "action="+action);
        //加密数据
        String[] data= SingatureUtil.getData(obj.toString(), 1);
        //接口返回的数据
        String jsonStr = null;
        List<NameValuePair> formparams;
        if (data==null){
            return null;
        }else {
             formparams = new ArrayList<NameValuePair>();
             formparams.add(new BasicNameValuePair("data",data[0]));
             formparams.add(new BasicNameValuePair("sign", data[1]));
        }
        try {
            // The pict field is added after getData has run, so it is sent alongside data and sign
            // but is not part of the signed text.
            if(!TextUtils.isEmpty(imgeStr)) {
                JSONObject object = new JSONObject();
                //二维码或条形码
                if (wab == 0) {
                    object.put("twobarimage", imgeStr);
                } else {
                    object.put("base64string", imgeStr);
                }
                formparams.add(new BasicNameValuePair("pict", object.toString()));
            }
            // Logging happens after pict is added, so the logged parameters include the full image
            // string.
            Log.v("info", "URI-->>>>" + uri);
            Log.v("info", "params=" + formparams.toString());
            HttpPost post = new HttpPost(uri);
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, SET_CONNECTION_TIMEOUT); // 连接超时
            HttpConnectionParams.setSoTimeout(params, SET_SO_TIMEOUT); // 请求超时
            post.setParams(params);
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
            post.setEntity(entity);
            HttpResponse response = httpClient.execute(post); // 执行 Post 请求
            Log.i("info","------------请求发送成功-------------");
            if (response.getStatusLine().getStatusCode() == 200) {
                jsonStr = EntityUtils.toString(response.getEntity());
                Log.i("info", "" + jsonStr);
            }else {
                Log.i("info", "error Response" + response.getStatusLine().toString());
                response.getEntity().consumeContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("info", "..............发送请求失败...............");
        }
        return jsonStr;
    }

    /**
     * 商城 买家 购买接口
     *
     * @param action
     * @param obj
     * @param timeout
     * @return
     */
    public static String doPostBuy(String action, JSONObject obj, int timeout) {
        // Same signed POST as doPostPrtSetting, but sent to HOST_NEW_JAVA_MALL, with timeout added
        // to both base limits.
        URI uri = URI.create(Constants.HOST_NEW_JAVA_MALL + "action="+action);
        //数据加密
        String[] data= SingatureUtil.getData(obj.toString(), 1);
        String jsonStr = null;
        List<NameValuePair> formparams;
        if (data==null){
            return null;
        }else {
             formparams = new ArrayList<NameValuePair>();
             formparams.add(new BasicNameValuePair("data",data[0].replaceAll("\\/","/")));
             formparams.add(new BasicNameValuePair("sign", data[1]));
            Log.v("info", "URI-->>>>" + uri);
            Log.v("info", "params=" + formparams.toString());
        }

        try {
            HttpPost post = new HttpPost(uri);
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, SET_CONNECTION_TIMEOUT + timeout); // 连接超时
            HttpConnectionParams.setSoTimeout(params, SET_SO_TIMEOUT + timeout); // 请求超时
            post.setParams(params);
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
            post.setEntity(entity);
            HttpResponse response = httpClient.execute(post); // 执行 Post 请求
            Log.i("info","------------请求发送成功-------------");
            if (response.getStatusLine().getStatusCode() == 200) {
                jsonStr = EntityUtils.toString(response.getEntity());
                Log.i("info", "" + jsonStr);
            }else {
                Log.i("info", "error Response" + response.getStatusLine().toString());
                response.getEntity().consumeContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("info", "..............发送请求失败...............");
        }
        return jsonStr;

    }


    /**
     * Mirrors doPost2, including the optional pict field outside the signature, but targets
     * HOST_NEW_JAVA_MALL.
     */
    public static String doPostBuy2(String action, JSONObject obj, int wab, String imgeStr, int timeout) {
        URI uri = URI.create(Constants.HOST_NEW_JAVA_MALL + "action="+action);
        String[] data= SingatureUtil.getData(obj.toString(), 1);
        //接口返回的数据
        String jsonStr = null;
        List<NameValuePair> formparams;
        if (data==null){
            return null;
        }else {
             formparams = new ArrayList<NameValuePair>();
             formparams.add(new BasicNameValuePair("data",data[0]));
             formparams.add(new BasicNameValuePair("sign", data[1]));
        }
        try {
            if(!TextUtils.isEmpty(imgeStr)) {
                JSONObject object = new JSONObject();
                //二维码或条形码
                if (wab == 0) {
                    object.put("twobarimage", imgeStr);
                } else {
                    object.put("base64string", imgeStr);
                }
                formparams.add(new BasicNameValuePair("pict", object.toString()));
            }
            Log.v("info", "URI-->>>>" + uri);
            Log.v("info", "params=" + formparams.toString());
            HttpPost post = new HttpPost(uri);
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, SET_CONNECTION_TIMEOUT); // 连接超时
            HttpConnectionParams.setSoTimeout(params, SET_SO_TIMEOUT); // 请求超时
            post.setParams(params);
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
            post.setEntity(entity);
            HttpResponse response = httpClient.execute(post); // 执行 Post 请求
            Log.i("info","------------请求发送成功-------------");
            if (response.getStatusLine().getStatusCode() == 200) {
                jsonStr = EntityUtils.toString(response.getEntity());
                Log.i("info", "" + jsonStr);
            }else {
                Log.i("info", "error Response" + response.getStatusLine().toString());
                response.getEntity().consumeContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("info", "..............发送请求失败...............");
        }
        return jsonStr;
    }
    /**
     * 商城 卖家 订单管理接口
     *
     * @param action
     * @param obj
     * @param timeout
     * @return
     */
    public static String doPostOrder(String action, JSONObject obj, int timeout) {
        // Same signed POST as doPostPrtSetting but sent to HOST_NEW_JAVA_ORDER; timeout extends
        // both ten second limits.
        URI uri = URI.create(Constants.HOST_NEW_JAVA_ORDER + "action="+action);
        //数据加密
        String[] data= SingatureUtil.getData(obj.toString(), 1);
        String jsonStr = null;
        List<NameValuePair> formparams;
        if (data==null){
            return null;
        }else {
             formparams = new ArrayList<NameValuePair>();
             formparams.add(new BasicNameValuePair("data",data[0]));
             formparams.add(new BasicNameValuePair("sign", data[1]));
            Log.v("info", "URI-->>>>" + uri);
            Log.v("info", "params=" + formparams.toString());
        }

        try {
            HttpPost post = new HttpPost(uri);
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, SET_CONNECTION_TIMEOUT + timeout); // 连接超时
            HttpConnectionParams.setSoTimeout(params, SET_SO_TIMEOUT + timeout); // 请求超时
            post.setParams(params);
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
            post.setEntity(entity);
            HttpResponse response = httpClient.execute(post); // 执行 Post 请求
            Log.i("info","------------请求发送成功-------------");
            if (response.getStatusLine().getStatusCode() == 200) {
                jsonStr = EntityUtils.toString(response.getEntity());
                Log.i("info", "" + jsonStr);
            }else {
                Log.i("info", "error Response" + response.getStatusLine().toString());
                response.getEntity().consumeContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("info", "..............发送请求失败...............");
        }
        return jsonStr;

    }
    /**
     * 用字节流来读取请求的数据
     */
    public static String readStream(InputStream is) {

        // Reads the whole stream into memory in 1024-byte chunks, then picks the charset by
        // searching the text for the marker charset=gb2312; it returns null only when reading
        // throws an IOException.
        String result = null;
        try {
            // byte[] 字节数组
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            // read returns -1 at end of stream; only len bytes of each chunk are copied, since a
            // read may fill just part of the buffer.
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            // 关闭流
            is.close();
            // 得到整个从服务器获取过来的数据
            String datas = new String(baos.toByteArray());
            // 按页面声明的编码重新解码
            if (datas.contains("charset=gb2312")) {
                // The first decode, with the platform default charset, serves only to find the
                // marker; the same bytes are decoded again here, so a page declaring
                // charset=gb2312 is read as gb2312 and anything else as UTF-8.
                return new String(baos.toByteArray(), "gb2312");
            } else {
                return new String(baos.toByteArray(), "utf-8");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, so the method then returns null.
        return result;
    }

}
