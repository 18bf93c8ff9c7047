/*
 * Fetches the payment breakdown of one document from the server and then prints the document with
 * it on whichever printer type is detected. print builds the request from the PrtZIP's bean and
 * the prtSet value XXX, posts it, and on success turns the reply into a list of PayWay entries
 * and, for three of the four document kinds, a map of totals. prt then reads everything else it
 * needs from the same PrtZIP, so the caller must have filled in its bean, prtSet, prtInfo,
 * printList, hzfs and quote before calling print. The bean's progid picks both the server path and
 * the print routine; only 1102, 1201, 1302 and 1303 are handled, and any other value gets a null
 * path and is matched by no case in prt.
 */
package com.calsatro.skydstore.utils.yunUtil;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.bean.YunPrtBean;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Wareinh;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.httpUtil.HttpUtilRetrofit;
import com.calsatro.skydstore.httpUtil.httpinterface.HttpResult;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.PrinterUtil;
import com.calsatro.skydstore.utils.PrtUtil;
import com.calsatro.skydstore.utils.SunmiPrinterUtils;
import com.calsatro.skydstore.utils.WoosimPrinterUtil;
import com.calsatro.skydstore.utils.ZQPrinterUtil;
import com.calsatro.skydstore.utils.yunUtil.zip.PrtZIP;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWareSalePay {
    /**
     * Printing happens only from the onSuccess callback, so nothing is printed when the request
     * fails or when the reply carries a syserror key.
     */
    public static void print(final PrtZIP prtZIP){

        final YunPrtBean bean = prtZIP.getBean();
        // XXX comes from the print settings map; it is sent to the server only for progid 1102 and
        // is read again in prt.
        String xxx = prtZIP.getPrtSet().get("XXX");
        String path = null;
        final JSONObject param = new JSONObject();
        try {
            param.put("flyang", "20150107");
            param.put("noteno", bean.getNoteid());
            // TextUtils.isEmpty covers both null and "", so in either case houseid is left out of
            // the request rather than sent empty.
            if (!TextUtils.isEmpty(bean.getHouseid())) {
                param.put("houseid", bean.getHouseid());
            }
            // Each handled progid maps to its own server path, e.g. progid 1302 posts to
            // getwareoutpaye. A progid outside these four leaves path null, and the request is
            // posted that way.
            if (bean.getProgid()==1102) {
                path = "getwareinpaye";
                param.put("xxx",xxx);
            }else if (bean.getProgid()==1201) {
                path = "getwaresalepay";
            }else if (bean.getProgid()==1302) {
                path = "getwareoutpaye";
            }else if (bean.getProgid()==1303) {
                path = "getrefundoutpaye";

            }

        } catch (Exception e) {
            // A failure while filling param is only logged; the request is still posted with
            // whatever fields were put before the failure.
            Log.e("info", "获取打印金额信息参数错误"+bean.getProgid());
        }

        HttpUtilRetrofit.post(new HttpResult() {
            @Override
            public void onSuccess(String result) throws JSONException {
                // Both collections start empty and are passed to prt even when the reply yields no
                // entries, so the print routines get empty ones rather than null.
                Map incomebalMap = new HashMap<>();
                ArrayList<PayWay> listPayWay = new ArrayList<>();
                JSONObject jsresult = new JSONObject(result);
                // A reply containing syserror is dropped silently: no print and no log.
                if (!jsresult.has("syserror")) {
                    switch (bean.getProgid()) {
                        case 1102:
                        case 1302:
                        case 1303:
                            // getInt throws JSONException when result is missing, which propagates
                            // out of onSuccess; a result of 0 or below skips the totals and
                            // payment lines but still prints.
                            int err = jsresult.getInt("result");
                            if (err > 0) {
                                // Amounts pass through ArithUtils.format with 0 as the first
                                // argument, while TOTALAMT is stored as received.
                                incomebalMap.put("TOTALCURR", ArithUtils.format(0, jsresult.getString("TOTALCURR")));
                                incomebalMap.put("TOTALAMT", jsresult.getString("TOTALAMT"));
                                incomebalMap.put("BALCURR", ArithUtils.format(0, jsresult.getString("BALCURR")));
                                incomebalMap.put("BALCURR0", ArithUtils.format(0, jsresult.getString("BALCURR0")));
                                incomebalMap.put("QKCURR", ArithUtils.format(0, jsresult.getString("QKCURR")));
                                incomebalMap.put("FREECURR", ArithUtils.format(0, jsresult.getString("FREECURR")));
                                incomebalMap.put("CHECKCURR", ArithUtils.format(0, jsresult.getString("CHECKCURR")));
                                // Once result is positive, getJSONArray and getString make PAYLIST
                                // and each entry's PAYNO, PAYNAME and CURR mandatory; any missing
                                // key aborts with JSONException before printing.
                                JSONArray array2 = jsresult.getJSONArray("PAYLIST");
                                for (int i = 0; i < array2.length(); i++) {
                                    JSONObject object = array2.getJSONObject(i);
                                    String payno = object.getString("PAYNO");
                                    String payname = object.getString("PAYNAME");
                                    String curr = ArithUtils.format(0, object.getString("CURR"));
                                    PayWay payWay = new PayWay();
                                    payWay.setPayname(payname);
                                    payWay.setCurr(curr);
                                    payWay.setPayno(payno);
                                    listPayWay.add(payWay);
                                }
                            }
                            break;
                        case 1201:
                            // Retail sale replies are read leniently: a missing rows array gives
                            // an empty list, and optString turns a missing PAYNAME or CURR into
                            // "". PAYNO is not read here, and incomebalMap stays empty for this
                            // kind.
                            JSONArray jsonArray = jsresult.optJSONArray("rows");
                            for (int i=0;jsonArray!=null && i<jsonArray.length();i++){
                                JSONObject jsObject =jsonArray.optJSONObject(i);
                                String payname = jsObject.optString("PAYNAME");
                                String curr = ArithUtils.format(0, jsObject.optString("CURR"));
                                PayWay payWay = new PayWay();
                                payWay.setPayname(payname);
                                payWay.setCurr(curr);
                                listPayWay.add(payWay);
                            }
                            break;
                    }

                    // Only UnsupportedEncodingException from the printer routines is caught here;
                    // a JSONException raised above never reaches this point.
                    try {
                        prt(prtZIP,listPayWay,incomebalMap);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(String msg) {
                Log.e("info", "获取打印金额信息失败"+bean.getProgid()+" "+msg);
            }
        },param,path);
    }


    /**
     * Chooses the print routine first by progid and then by printer type, in a fixed order:
     * isSUNMI first, which takes no device, then Woosim and ZQ tested on the Bluetooth device, and
     * PrinterUtil for everything else. All four printer helpers are created on each call though
     * only one is used.
     */
    private static void prt(PrtZIP prtZIP,List listPayWay,Map incomebalMap) throws UnsupportedEncodingException {
        PrinterUtil printutil = new PrinterUtil();
        SunmiPrinterUtils sunmiPrinterUtils = new SunmiPrinterUtils();
        WoosimPrinterUtil woosimPrinterUtil = new WoosimPrinterUtil();
        ZQPrinterUtil mZQPrinterUtil = new ZQPrinterUtil();

        BluetoothService bs = prtZIP.getService();
        BluetoothDevice device = prtZIP.getDevice();
        YunPrtBean yunPrtBean = prtZIP.getBean();
        String XXX = prtZIP.getPrtSet().get("XXX");
        String header = prtZIP.getPrtSet().get("HEADER");
        // The footer key is lowercase, unlike XXX and HEADER, so the prtSet map must hold it under
        // that exact spelling.
        String footer = prtZIP.getPrtSet().get("footer");
        int hzfs = prtZIP.getHzfs();
        String quote = prtZIP.getQuote();
        List<Wareoutm> printList = prtZIP.getPrintList();
        // A progid other than the four cases below falls through the switch and prints nothing.
        switch (yunPrtBean.getProgid()){
            case 1102:
                if (PrtUtil.isSUNMI()) {
                    // For 1102 prtInfo must be a Wareinh; the Sunmi and Woosim routines get no
                    // footer, header or XXX, so those settings only reach ZQ and PrinterUtil
                    // output.
                    sunmiPrinterUtils.printWareinh((Wareinh) prtZIP.getPrtInfo(), printList, listPayWay, incomebalMap,hzfs, quote, bs);

                }else if (PrtUtil.isWoosim(device)){
                    woosimPrinterUtil.printWareinh((Wareinh) prtZIP.getPrtInfo(), printList, listPayWay, incomebalMap,hzfs, quote, bs);

                }else if (PrtUtil.isZQ(device)){
                    mZQPrinterUtil.printWareinh((Wareinh) prtZIP.getPrtInfo(), printList, listPayWay, incomebalMap,hzfs, quote, footer,header,XXX,bs);

                }
                else {
                    printutil.printWareinh((Wareinh) prtZIP.getPrtInfo(), printList, listPayWay, incomebalMap, hzfs, quote, footer,header, XXX,bs);
                }
                break;
            case 1201:
                if (PrtUtil.isSUNMI()) {
                    // Retail sale passes the Wareouth's saleman where the other kinds pass
                    // incomebalMap, which is empty for 1201 anyway; the Sunmi call also omits XXX
                    // and the application context.
                    sunmiPrinterUtils.printShopsale((Wareouth) prtZIP.getPrtInfo(), printList, listPayWay,((Wareouth) prtZIP.getPrtInfo()).getSaleman(), hzfs, quote, footer, header,bs);

                }else if (PrtUtil.isWoosim(device)){
                    woosimPrinterUtil.printShopsale((Wareouth) prtZIP.getPrtInfo(), printList, listPayWay,((Wareouth) prtZIP.getPrtInfo()).getSaleman(), hzfs, quote, footer, header,bs,XXX, MyApplication.getContext());

                }else if (PrtUtil.isZQ(device)){
                    mZQPrinterUtil.printShopsale((Wareouth) prtZIP.getPrtInfo(), printList, listPayWay,((Wareouth) prtZIP.getPrtInfo()).getSaleman(), hzfs, quote, footer, header,bs,XXX, MyApplication.getContext());

                }
                else {
                    printutil.printShopsale((Wareouth) prtZIP.getPrtInfo(), printList, listPayWay,((Wareouth) prtZIP.getPrtInfo()).getSaleman(), hzfs, quote, footer, header,bs,XXX, MyApplication.getContext());
                }
                break;
            case 1302:
                if (PrtUtil.isSUNMI()) {
                    // 1302 and 1303 both cast prtInfo to Wareouth and differ only in calling
                    // printWareouth or printRefundouth; a prtInfo of another type fails the cast
                    // with ClassCastException.
                    sunmiPrinterUtils.printWareouth((Wareouth) prtZIP.getPrtInfo(), printList, listPayWay, incomebalMap,hzfs, quote, footer, header,bs);

                }else if (PrtUtil.isWoosim(device)){
                    woosimPrinterUtil.printWareouth((Wareouth) prtZIP.getPrtInfo(), printList, listPayWay, incomebalMap,hzfs, quote, footer, header,bs,XXX, MyApplication.getContext());

                }else if (PrtUtil.isZQ(device)){
                    mZQPrinterUtil.printWareouth((Wareouth) prtZIP.getPrtInfo(), printList, listPayWay, incomebalMap,hzfs, quote, footer,header,bs,XXX, MyApplication.getContext());
                }
                else {
                    printutil.printWareouth((Wareouth) prtZIP.getPrtInfo(), printList, listPayWay, incomebalMap, hzfs, quote, footer,header, bs,XXX, MyApplication.getContext());
                }

                break;
            case 1303:
                if (PrtUtil.isSUNMI()) {
                    sunmiPrinterUtils.printRefundouth((Wareouth) prtZIP.getPrtInfo(), printList, listPayWay, incomebalMap,hzfs, quote, footer, header,bs);

                }else if (PrtUtil.isWoosim(device)){
                    woosimPrinterUtil.printRefundouth((Wareouth) prtZIP.getPrtInfo(), printList, listPayWay, incomebalMap,hzfs, quote, footer, header,bs,XXX, MyApplication.getContext());

                }else if (PrtUtil.isZQ(device)){
                    mZQPrinterUtil.printRefundouth((Wareouth) prtZIP.getPrtInfo(), printList, listPayWay, incomebalMap,hzfs, quote, footer, header,bs,XXX, MyApplication.getContext());

                }
                else {
                    printutil.printRefundouth((Wareouth) prtZIP.getPrtInfo(), printList, listPayWay, incomebalMap, hzfs, quote, footer,header, bs,XXX, MyApplication.getContext());
                }
                break;
        }
    }
}
