/*
 * Shares a single product link through the Umeng social SDK and reports shares to the backend.
 * showShare turns data into a web card (index 0 title, 1 description, 2 URL) and opens a share
 * panel limited to WeChat, WeChat Moments, QZone and QQ. sharerecords posts a JSON record for a
 * product id through HttpUtilRetrofit and only logs the outcome.
 */
package com.calsatro.skydstore.utils;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.httpUtil.HttpUtilRetrofit;
import com.calsatro.skydstore.httpUtil.httpinterface.HttpResult;

import org.json.JSONObject;

/**
 * 分享单个商品工具类
 */
public class ShareUtils {

    public static void showShare(final Activity context, String platformToShare, boolean showContentEdit, String[] data) {

        //回调监听
        UMShareListener listener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {


            }

            @Override
            public void onResult(SHARE_MEDIA platform) {


            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                // Only failures reach the user, as a toast; start, success and cancel are all
                // silent.
                ToastUtils.show("分享失败" + t.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {

            }
        };

        // data needs at least three entries, otherwise ArrayIndexOutOfBoundsException is thrown
        // here.
        UMWeb web = new UMWeb(data[2]);
        web.setTitle(data[0]);//标题
        web.setDescription(data[1]);//描述

        new ShareAction(context).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ)
                .setCallback(listener)
                .open();
    }

    //上报分享统计
    public static void sharerecords(final String progid){
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSON error is only logged, and the request is still sent with whatever fields were
            // already added. Accid is read from MainActivity's static field at the time of the
            // call.
            jsonObject.put("flyang", "20150107");
            jsonObject.put("progid", progid);
            jsonObject.put("Accid", MainActivity.accid);
        } catch (Exception e) {
            Log.e("info",e.toString());
        }
        HttpUtilRetrofit.post(new HttpResult() {
            @Override
            public void onSuccess(String json) {
                Log.e("info","分享统计成功"+progid+":"+json);
            }

            @Override
            public void onFailed(String error) {
                Log.e("info",error);
            }
        }, jsonObject, "sharerecords");
    }
}
