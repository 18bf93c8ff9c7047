/*
 * Loads the print settings for a program and house from the server, turns the XXX setting string
 * into a summary mode, quote flag and sort mode, stores them with the header, footer and table
 * name on the PrtZIP, and then starts the paged content fetch in GetPrintContent. Fetching begins
 * only after these values are set, because the content request and the print routines read them.
 */
package com.calsatro.skydstore.utils.yunUtil;

import android.util.Log;

import com.calsatro.skydstore.httpUtil.HttpUtilRetrofit;
import com.calsatro.skydstore.httpUtil.httpinterface.HttpResult;
import com.calsatro.skydstore.utils.ToastUtils;
import com.calsatro.skydstore.utils.yunUtil.zip.PrtZIP;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：http获取打印设置信息
 */
public class GetPrintSeeting
{

    public static void getParameter(final PrtZIP prtZIP, final String tableName) {
        final int tag = prtZIP.getBean().getProgid();//请求标识
        String houseid = prtZIP.getBean().getHouseid();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("flyang", "20150107");
            jsonObject.put("progid", tag);
            jsonObject.put("houseid", houseid);
        } catch (Exception e) {
            Log.e("info", "获取打印设置信息参数异常" + tag);
        }
        HttpUtilRetrofit.post(new HttpResult() {
            @Override
            public void onSuccess(String response) throws JSONException {
                neatenData(response,prtZIP,tableName);
            }
            @Override
            public void onFailed(String error) {
                ToastUtils.show(error);
            }
        }, jsonObject, "getprintcs");
    }

    private static void neatenData(String response,PrtZIP prtZIP,String tableName)
    throws JSONException {
        JSONObject json = new JSONObject(response);
        // An error or a zero result ends the job silently: no content is fetched and nothing is
        // printed.
        if (json.has("syserror") || json.optInt("result") == 0) {
            return;
        }
        //控制一张纸打印内容的参数
        String xxx = json.optString("XXX", "00000000000000000");
        String footer = json.optString("PRTFOOTER"); //小票底部设置
        String header = json.optString("PRTHEADER"); //小票顶部设置
        // After this check XXX always has at least three characters, which the substring calls for
        // positions 0, 1 and 2 below require.
        if (xxx.length() <= 2) {
            xxx = "00000000000000000";
        }
        Map<String, String> map = new HashMap<>();
        map.put("HEADER", header);
        map.put("FOOTER", footer);
        map.put("XXX", xxx);
        int hzfs = Integer.parseInt(xxx.substring(0, 1));//汇总方式
        String quote = xxx.substring(1, 2);//0隐藏 1显示
        // A "0" in the second position is stored as "1", so the printers never receive "0" as the
        // quote flag.
        if ("0".equals(quote)) {
            quote = "1";
        }
        int sortfs = 0; //排序方式
        int fangshiItem = Integer.parseInt(map.get("XXX").substring(2, 3)); //读第3个字符判断
        // The default XXX has only 17 characters, so sortfs stays 0 with it. For example, with XXX
        // = "102000000000000003", hzfs is 1, quote becomes "1", the third character is 2 and
        // sortfs is 3.
        if ((fangshiItem == 2 || fangshiItem == 0) && xxx.length() > 17) { //判断是否取自定义的排序方式 2或0，取下标17位置的值
            sortfs = Integer.parseInt(String.valueOf(xxx.charAt(17)));
        }

        prtZIP.setHzfs(hzfs);
        prtZIP.setPrtSet(map);
        prtZIP.setQuote(quote);
        prtZIP.setSortfs(sortfs);
        prtZIP.setTableName(tableName);
        // parseInt on a non-digit character above throws NumberFormatException before this point,
        // and then no fetch starts.
        GetPrintContent.getPrtContent(prtZIP);
    }
}
