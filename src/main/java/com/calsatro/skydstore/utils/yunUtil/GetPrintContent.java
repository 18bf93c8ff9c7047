/*
 * Fetches a document's line items from the server one page at a time and, once every page has
 * arrived, sends the collected rows to the print routine chosen by the program id and the
 * connected printer type. getPrtContent posts a request for the current page, turns each returned
 * row into a Wareoutm through neatenData and appends it to the PrtZIP's list, then checkPage
 * either requests the next page or prints. The static page counter is the only state carried
 * between these calls, and it is shared by the whole process rather than held per job. The PrtZIP
 * must already hold the summary mode, sort mode, table name, print settings map and quote flag,
 * which GetPrintSeeting fills in before it calls getPrtContent.
 */
package com.calsatro.skydstore.utils.yunUtil;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.domain.Allotinh;
import com.calsatro.skydstore.domain.Allotorderh;
import com.calsatro.skydstore.domain.Allotouth;
import com.calsatro.skydstore.domain.Custorderh;
import com.calsatro.skydstore.domain.Firsthouseh;
import com.calsatro.skydstore.domain.Provorderh;
import com.calsatro.skydstore.domain.Tempcheckh;
import com.calsatro.skydstore.domain.Wareinh;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.httpUtil.HttpUtilRetrofit;
import com.calsatro.skydstore.httpUtil.httpinterface.HttpResult;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.PrinterUtil;
import com.calsatro.skydstore.utils.PrtUtil;
import com.calsatro.skydstore.utils.SunmiPrinterUtils;
import com.calsatro.skydstore.utils.WoosimPrinterUtil;
import com.calsatro.skydstore.utils.ZQPrinterUtil;
import com.calsatro.skydstore.utils.yunUtil.zip.PrtZIP;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：http获取普通销售的打印数据
 */
public class GetPrintContent
{
    /**
     * Page to request next, shared by every print job in the process; it is set back to 1 when the
     * last page has arrived or when the job ends early.
     */
    private static int page = 1;

    /**
     * Requests the page named by the static counter, using the PrtZIP's note id, table name,
     * summary mode and sort mode. The reply arrives in the HttpResult callback, which parses the
     * rows and hands off to checkPage, so each later page is requested from that callback chain
     * rather than by a loop here.
     */
    public static void getPrtContent(final PrtZIP prtbean) {
        final int tag = prtbean.getBean().getProgid(); //请求标识
        final int hzfs = prtbean.getHzfs(); //汇总方式
        //第一页先将数据list清空，然后再插入，防止重复
        if (page == 1 && prtbean.getPrintList().size() != 0) {
            // The list is replaced only when a job starts at page 1, because a finished job leaves
            // its rows in the list; on later pages the new rows must be appended to the ones
            // already gathered.
            prtbean.setPrintList(new ArrayList<Wareoutm>());
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("flyang", "20150107");
            jsonObject.put("noteno", prtbean.getBean().getNoteid());
            jsonObject.put("page", page); //页码
            jsonObject.put("rows", Constants.ROWS); //每页条数
            jsonObject.put("tablename", prtbean.getTableName());
            jsonObject.put("hzfs",prtbean.getHzfs());
            jsonObject.put("sortfs",prtbean.getSortfs());
        } catch (Exception e) {
            // If a put fails, the error is only logged and the request is still sent with whatever
            // fields were added before the failure.
            Log.e("info", "获取打印数据参数错误" + prtbean.getBean().getProgid());
        }
        HttpUtilRetrofit.post(new HttpResult() {
            @Override
            public void onSuccess(String response) throws JSONException {
                try {
                    JSONObject json = new JSONObject(response);
                    int total = json.optInt("total");
                    // An error reply or a zero total ends the job with nothing printed; the
                    // counter goes back to 1 so the next job starts from the first page.
                    if (json.has("syserror") || total == 0) {
                        page = 1;
                        return;
                    }
                    JSONArray jsonArray = json.getJSONArray("rows");
                    // The counter is advanced before the rows are parsed, so from here on it names
                    // the next page to fetch, which is what checkPage's row arithmetic relies on.
                    page++;
                    for (int i = 0;i < jsonArray.length(); i ++) {
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        // A row that fails to parse throws out of this loop, so the rest of the
                        // page is dropped and checkPage is not reached; the catch blocks below
                        // log and reset the page counter.
                        Wareoutm wareoutm = neatenData(obj,hzfs,tag);
                        prtbean.addPrtList(wareoutm);
                    }
                    // Called only after every row of this page has been added, so when it decides
                    // the job is complete the list holds all fetched rows.
                    checkPage(total,prtbean); //判断是否拉取完毕，没有就继续拉取数据
                } catch (UnsupportedEncodingException e) {
                    page = 1;
                    Log.e("info", "打印时异常" + tag);
                } catch (Exception e) {
                    page = 1;
                    Log.e("info", "解析打印数据异常" + tag);
                }
            }
            @Override
            public void onFailed(String error) {
                // A failed request ends the job without printing; rows already gathered stay in
                // the list until the next job's first page replaces it.
                page = 1;
            }
        }, jsonObject, "loadprintnoteno");
    }

    /**
     * 判断是否拉取完毕，完毕则打印，否则继续递归调用拉取打印数据
     * @param total
     * @param prtbean
     * @throws UnsupportedEncodingException
     */
    private static void checkPage(int total,PrtZIP prtbean)
    throws UnsupportedEncodingException {

        // Decides whether all rows are in by comparing the number of rows requested so far with
        // the server's total, then either prints or asks for the next page. The printer helper
        // objects below are created on every call, including calls that only fetch another page.
        int tag = prtbean.getBean().getProgid();
        int hzfs = prtbean.getHzfs();
        List<Wareoutm> printList = prtbean.getPrintList();
        BluetoothService service = prtbean.getService();
        BluetoothDevice device = prtbean.getDevice();
        String quote = prtbean.getQuote();
        String xxx = prtbean.getPrtSet().get("XXX");
        String foot = prtbean.getPrtSet().get("FOOTER");
        String header = prtbean.getPrtSet().get("HEADER");
        SunmiPrinterUtils sunmiPrinterUtils = new SunmiPrinterUtils();
        WoosimPrinterUtil woosimPrinterUtil = new WoosimPrinterUtil();
        PrinterUtil printutil=new PrinterUtil();
        ZQPrinterUtil mZQPrinterUtil=new ZQPrinterUtil();

        // page is already one past the page just received, so page - 1 pages of ROWS rows have
        // been fetched; that row count is compared with total.
        if ((page - 1) * Constants.ROWS >= total) { //判断是否是最后一页
        // The counter is reset before printing, so a new job can begin at page 1 even while this
        // one prints; the list itself is cleared only when that next job starts.
        page = 1;
        // A tag not listed here prints nothing, although the counter has already been reset.
        switch (tag) {
        case 1101://采购订单
            // Each printing case checks the device in the same order: the SUNMI check, which is
            // made without the device, then Woosim, then ZQ, and otherwise the generic
            // PrinterUtil. The ZQ and generic routines receive footer, header and the XXX setting
            // string where their calls list them, while the SUNMI and Woosim calls get fewer of
            // these values.
            if (PrtUtil.isSUNMI()) {
                sunmiPrinterUtils.printProver( (Provorderh) prtbean.getPrtInfo(), printList, hzfs, quote, service);
            } else {
                if(PrtUtil.isWoosim(device)){
                    woosimPrinterUtil.printProver( (Provorderh) prtbean.getPrtInfo(), printList, hzfs, quote, service);
                }else{
                    if(PrtUtil.isZQ(device)){
                        //打印
                        mZQPrinterUtil.printProver( (Provorderh) prtbean.getPrtInfo(), printList, hzfs, quote, foot, header, xxx, service);
                    }else{
                        //打印
                        printutil.printProver( (Provorderh) prtbean.getPrtInfo(), printList, hzfs, quote, foot, header, xxx, service);
                    }
                }
            }
            break;
        case 1102://采购入库
            // This case starts a separate task that is not given the PrtZIP, so the rows fetched
            // here are not passed to it.
            new YunPrtDataUtil.getWareSalePayTask().execute();
            break;
        case 1103://采购退货
            if (PrtUtil.isSUNMI()) {
                sunmiPrinterUtils.printRefoundinh( (Wareinh) prtbean.getPrtInfo(), printList, hzfs, quote, foot, header, service);
            } else {
                if(PrtUtil.isWoosim(device)){
                    woosimPrinterUtil.printRefoundinh( (Wareinh) prtbean.getPrtInfo(), printList, hzfs, quote, foot, header, service);
                }else{
                    if(PrtUtil.isZQ(device)){
                        mZQPrinterUtil.printRefoundinh( (Wareinh) prtbean.getPrtInfo(), printList, hzfs, quote, foot, header, xxx,service);
                    }else{
                        printutil.printRefoundinh( (Wareinh) prtbean.getPrtInfo(), printList, hzfs, quote, foot, header, xxx,service);
                    }
                }
            }
            break;
        case 1201://供货单通用
            // These cases hand the whole PrtZIP, with its fetched rows and settings, to
            // GetWareSalePay.print instead of calling a printer helper directly.
            GetWareSalePay.print(prtbean);
            break;
        case 1301://销售开单
            if (PrtUtil.isSUNMI()) {
                sunmiPrinterUtils.printCustomerh( (Custorderh) prtbean.getPrtInfo(), printList, hzfs, quote, foot, header, service);
            } else {
                if(PrtUtil.isWoosim(device)){
                    woosimPrinterUtil.printCustomerh( (Custorderh) prtbean.getPrtInfo(), printList, hzfs, quote, foot, header, service);
                }else{
                    if(PrtUtil.isZQ(device)){
                        mZQPrinterUtil.printCustomerh( (Custorderh) prtbean.getPrtInfo(), printList, hzfs, quote, foot, header, xxx,service);
                    }else{
                        printutil.printCustomerh( (Custorderh) prtbean.getPrtInfo(), printList, hzfs, quote, foot, header, xxx,service);
                    }
                }
            }
            break;
        case 1302://销售收款
            GetWareSalePay.print(prtbean);
            break;
        case 1303://销售后支付
            GetWareSalePay.print(prtbean);
            break;
        case 1308://退货申请打印
            if (PrtUtil.isSUNMI()) {
                sunmiPrinterUtils.printApplyOfReturn( (Custorderh) prtbean.getPrtInfo(), printList, hzfs, quote, service);
            } else {
                if(PrtUtil.isWoosim(device)){
                    woosimPrinterUtil.printApplyOfReturn( (Custorderh) prtbean.getPrtInfo(), printList, hzfs, quote, service);
                }else{
                    if(PrtUtil.isZQ(device)){
                        mZQPrinterUtil.printApplyOfReturn( (Custorderh) prtbean.getPrtInfo(), printList, hzfs, quote,service);
                    }else{
                        printutil.printApplyOfReturn( (Custorderh) prtbean.getPrtInfo(), printList, hzfs, quote,service);
                    }
                }
            }
            break;
        case 1401://调拨申请打印
            if (PrtUtil.isSUNMI()) {
                sunmiPrinterUtils.printAllotorderh( (Allotorderh) prtbean.getPrtInfo(), printList, hzfs, quote, service);
            } else {
                if(PrtUtil.isWoosim(device)){
                    woosimPrinterUtil.printAllotorderh( (Allotorderh) prtbean.getPrtInfo(), printList, hzfs, quote, service);
                }else{
                    if(PrtUtil.isZQ(device)){
                        mZQPrinterUtil.printAllotorderh( (Allotorderh) prtbean.getPrtInfo(), printList, hzfs, quote,xxx, service);
                    }else{
                        printutil.printAllotorderh( (Allotorderh) prtbean.getPrtInfo(), printList, hzfs, quote,xxx, service);
                    }
                }
            }
            break;
        case 1402://调拨出库打印
            if (PrtUtil.isSUNMI()) {
                sunmiPrinterUtils.printAllotouth( (Allotouth) prtbean.getPrtInfo(), printList, hzfs, quote, service);
            } else {
                if(PrtUtil.isWoosim(device)){
                    woosimPrinterUtil.printAllotouth( (Allotouth) prtbean.getPrtInfo(), printList, hzfs, quote, service);
                }else{
                    if(PrtUtil.isZQ(device)){
                        mZQPrinterUtil.printAllotouth( (Allotouth) prtbean.getPrtInfo(), printList, hzfs, quote,xxx, service);
                    }else{
                        printutil.printAllotouth( (Allotouth) prtbean.getPrtInfo(), printList, hzfs, quote,xxx, service);
                    }
                }
            }
            break;
        case 1403://调拨入库打印
            if (PrtUtil.isSUNMI()) {
                sunmiPrinterUtils.printAllotinh( (Allotinh) prtbean.getPrtInfo(), printList, hzfs, quote, service);
            } else {
                if(PrtUtil.isWoosim(device)){
                    woosimPrinterUtil.printAllotinh( (Allotinh) prtbean.getPrtInfo(), printList, hzfs, quote, service);
                }else{
                    if(PrtUtil.isZQ(device)){
                        mZQPrinterUtil.printAllotinh( (Allotinh) prtbean.getPrtInfo(), printList, hzfs, quote,xxx, service);
                    }else{
                        printutil.printAllotinh( (Allotinh) prtbean.getPrtInfo(), printList, hzfs, quote,xxx, service);
                    }
                }
            }
            break;
        case 1501://盘点
            if (PrtUtil.isSUNMI()) {
                sunmiPrinterUtils.printTempcheckh( (Tempcheckh) prtbean.getPrtInfo(), printList, hzfs, quote, service);
            } else {
                if(PrtUtil.isWoosim(device)){
                    woosimPrinterUtil.printTempcheckh( (Tempcheckh) prtbean.getPrtInfo(), printList, hzfs, quote, service);
                }else{
                    if(PrtUtil.isZQ(device)){
                        mZQPrinterUtil.printTempcheckh( (Tempcheckh) prtbean.getPrtInfo(), printList, hzfs, quote,service);
                    }else{
                        printutil.printTempcheckh( (Tempcheckh) prtbean.getPrtInfo(), printList, hzfs, quote,service);
                    }
                }
            }
            break;
        case 1508: //存货查询
            if (PrtUtil.isSUNMI()) {
                sunmiPrinterUtils.printFirsthouseh( (Firsthouseh) prtbean.getPrtInfo(), printList, hzfs, quote, service);
            } else {
                if(PrtUtil.isWoosim(device)){
                    woosimPrinterUtil.printFirsthouseh( (Firsthouseh) prtbean.getPrtInfo(), printList, hzfs, quote, service);
                }else{
                    if(PrtUtil.isZQ(device)){
                        mZQPrinterUtil.printFirsthouseh( (Firsthouseh) prtbean.getPrtInfo(), printList, hzfs, quote,service);
                    }else{
                        printutil.printFirsthouseh( (Firsthouseh) prtbean.getPrtInfo(), printList, hzfs, quote,service);
                    }
                }
            }
            break;
        }
        } else {
            // More rows remain, so the next page is requested with the already advanced counter.
            // For example, with ROWS = 20 and total = 45: after page 2 arrives the counter is 3
            // and 2 * 20 = 40 < 45, so page 3 is fetched; after it the counter is 4 and 3 * 20 =
            // 60 >= 45, so printing starts.
            getPrtContent(prtbean);
        }
    }

    //整理数据，调拨、盘点、退货申请、存货查询不设置折扣
    private static Wareoutm neatenData(JSONObject obj, int hzfs, int tag) throws JSONException {
        // optString returns an empty string for a missing key, so the name, number, color, size
        // and amount fields never throw here. CURR is read with getString, which throws
        // JSONException when the key is absent and stops the whole page.
        String warename = obj.optString("WARENAME");
        String wareno = obj.optString("WARENO");
        String colorname = obj.optString("COLORNAME");
        String sizename = obj.optString("SIZENAME");
        String amount = obj.optString("AMOUNT");
        String curr = ArithUtils.format(0,obj.getString("CURR"));
        Wareoutm warm = new Wareoutm();
        warm.setWarename(warename);
        warm.setWareno(wareno);
        warm.setCurr(curr);
        warm.setAmount(amount);
        // The summary mode decides which fields are filled: 0 fills color, size, price and, for
        // most tags, discount; 1 fills color but no size; 2 fills neither. Any other value leaves
        // only name, number, amount and currency set.
        switch (hzfs) {
            case 0://明细汇总
                String price0 = ArithUtils.format(0,obj.optString("PRICE"));
                String discount = null;
                // The allot, stocktake, return-application and stock-query tags (1401, 1402, 1403,
                // 1501, 1308, 1508) keep the price from PRICE and get no discount. Every other tag
                // takes its price from PRICE0 and its discount from DISCOUNT.
                if (tag == 1401 || tag == 1402 || tag == 1403||tag==1501||tag==1308||tag==1508) {

                } else {
                    discount = ArithUtils.format(1,obj.optString("DISCOUNT"));
                    price0 = ArithUtils.format(0,obj.optString("PRICE0"));
                }
                if (tag == 1401 || tag == 1402 || tag == 1403||tag==1501||tag==1308||tag==1508) {

                } else {
                    warm.setDiscount(discount);
                }
                warm.setColor(colorname);
                warm.setSize(sizename);
                warm.setPrice0(price0);
                break;
            case 1: //颜色汇总
                // In this mode the discount is formatted for every tag but stored only for tags
                // outside the excluded list, and the price always comes from PRICE.
                price0 = ArithUtils.format(0,obj.optString("PRICE"));
                discount = ArithUtils.format(1,obj.optString("DISCOUNT"));
                warm.setPrice0(price0);
                if (tag == 1401 || tag == 1402 || tag == 1403||tag==1501||tag==1308||tag==1508) {

                } else {
                    warm.setDiscount(discount);
                }
                warm.setColor(colorname);
                break;
            case 2: //款号汇总
                // Unlike the other modes, this one reads PRICE and DISCOUNT with getString, so a
                // row missing either key throws for every tag, including those whose discount is
                // never stored. The callback's catch then resets the counter.
                price0 = ArithUtils.format(0,obj.getString("PRICE")); //设置价格
                discount = ArithUtils.format(1,obj.getString("DISCOUNT")); //设置折扣
                warm.setPrice0(price0);
                if (tag == 1401 || tag == 1402 || tag == 1403||tag==1501||tag==1308||tag==1508) {

                } else {
                    warm.setDiscount(discount);
                }
                break;
        }

        // Fields that the chosen mode leaves unset keep whatever default the new Wareoutm has.
        return warm;
    }

}
