/*
 * Asks the server, on a new background thread, for the device number stored for the account's last
 * login, keeps it in imei and posts toasts to the activity's UI thread showing it beside imei2,
 * plus a warning toast when the two differ. The method returns false without waiting for the
 * request, so the result reaches only the user.
 */
package com.calsatro.skydstore.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.net.URI;

import org.json.JSONObject;

public class DevIMEIfromServer {
    /**
     * Written by the background thread and read later by the posted UI runnables, which see
     * whatever value it holds when they run.
     */
    static String imei = null;
    static String imei2 = null;
    //从服务器获取上次登入设备的IMEI并与本机比较
    public static boolean getDevicesIMEIfromServer(final Activity activity, final String epid) {
        //创建一个线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path1 = Constants.HOST + "action=getdeviceno&epid=" + epid;
                Log.v("info....getdeviceIMEI......", "........." + path1);
                URI uri = URI.create(path1);
                try {
                    // A failed request gives null here, so parsing throws and the catch block runs
                    // with no toast shown.
                    String json = HttpUtils.get(uri);
                    Log.i("info","发送请求成功！！！！！！！！！！！！！！！！！！！");
                    JSONObject object = new JSONObject(json);
                    imei =object.getString("DEVICENO");
                    Log.v("info", "............"+imei);
                    Log.v("....imei.....", "......"+imei+"........");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity,"本机IMEI："+imei2+"\n上次登入IMEI:"+imei, Toast.LENGTH_LONG).show();
                        }
                    });
                    if (!imei2.equals(imei)){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,"您的账号已在另一台设备登入", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    //发生异常
                    e.printStackTrace();
                    Log.v("imei获取出现异常", "............" + imei);

                }
            }
        }).start();

        return false;
    }
}
