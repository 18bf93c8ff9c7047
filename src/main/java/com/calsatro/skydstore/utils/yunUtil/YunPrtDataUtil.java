/*
 * Prints one business document, picked by the progid in a YunPrtBean, on the printer type that the
 * PrtUtil checks select. print() loads the note header and its totals synchronously through
 * getprintdata, then starts getParameterTask to fetch the settings string, header and footer. That
 * task's onPostExecute starts printTask, which pages the note's lines into printList. Once all
 * pages are in, it prints, or for four progids first runs getWareSalePayTask to load payment data
 * and prints when that finishes. The tasks share their state through static fields, so the steps
 * must run in this order, and a second print call made before the first finishes overwrites that
 * state. Payment (1601) and receipt (1607) notes skip the settings and line steps and print right
 * after the header load.
 */
package com.calsatro.skydstore.utils.yunUtil;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.bean.YunPrtBean;
import com.calsatro.skydstore.domain.Allotinh;
import com.calsatro.skydstore.domain.Allotorderh;
import com.calsatro.skydstore.domain.Allotouth;
import com.calsatro.skydstore.domain.Custorderh;
import com.calsatro.skydstore.domain.Firsthouseh;
import com.calsatro.skydstore.domain.Incomecurr;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Paycurr;
import com.calsatro.skydstore.domain.Provorderh;
import com.calsatro.skydstore.domain.Tempcheckh;
import com.calsatro.skydstore.domain.Wareinh;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.httpUtil.HttpUtilRetrofit;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.PrinterUtil;
import com.calsatro.skydstore.utils.PrtUtil;
import com.calsatro.skydstore.utils.SunmiPrinterUtils;
import com.calsatro.skydstore.utils.ToastUtils;
import com.calsatro.skydstore.utils.WoosimPrinterUtil;
import com.calsatro.skydstore.utils.ZQPrinterUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云打印数据工具类
 */

public class YunPrtDataUtil {
    /**
     * One helper of each printer type is created on each print call that passes the connection
     * check. For every document the code tries them in the same order: SUNMI first, then Woosim,
     * then ZQ, with PrinterUtil as the fallback.
     */
    private static ZQPrinterUtil mZQPrinterUtil;
    private static SunmiPrinterUtils sunmiPrinterUtils;
    private static WoosimPrinterUtil woosimPrinterUtil;
    private static PrinterUtil printutil;
    /**
     * The line loader waiting for the current document. print() creates it,
     * getParameterTask.onPostExecute runs it, and printTask.onPostExecute replaces it with a new
     * instance for each further page, because an AsyncTask instance can be executed only once.
     */
    private static printTask printTask;
    /**
     * One-based number of the next line page to request. Every printTask instance of a document
     * shares it. It goes up after each page that reports rows and is set back to 1 when the
     * document prints or a page request fails.
     */
    private static int page = 1;
    /**
     * total is the line count from the last page request, or -1 if that failed. sortfs stays 0
     * until a long enough settings string sets it, and it keeps its value across prints.
     */
    private static int total, sortfs, finalSum, hzfs;
    /**
     * Set by getprintdata. print() checks it after each header load and stops without printing or
     * showing a message when it is false.
     */
    private static boolean noteLoaded;
    /**
     * The request being printed. It is replaced at the start of every print call and read later by
     * getWareSalePayTask, which takes the progid and note id from here instead of from arguments.
     */
    public static YunPrtBean bean;
    /**
     * Settings map from getParameterTask. On success it always holds XXX, and it holds HEADER and
     * FOOTER only for progids 1201, 1302, 1303, 1103 and 1301.
     */
    static Map<String, String> map;
    /**
     * Header objects, one per document family. A parser in getprintdata rebuilds one of them,
     * print() adds the totals, and the later print step of the same document reads it. Another
     * print call in between replaces them.
     */
    private static Firsthouseh firsthouseh;
    private static Tempcheckh tempcheckh;
    private static Allotouth allotouth;
    private static Allotinh allotinh;
    private static Allotorderh allotorderh;
    private static Incomecurr incomecurr;
    private static Paycurr paycurr;
    /**
     * tableName goes to loadprintnoteno to select the line table, and 1601 and 1607 leave it
     * unchanged. xxx is the raw settings string. hzfs is its first digit and quote its second
     * character. foot and header come from the same settings response.
     */
    private static String tableName, xxx, quote, foot, header;
    /**
     * The printer connection of the current call. The Woosim and ZQ checks look at this device,
     * and every print routine writes through this service.
     */
    private static BluetoothDevice device;
    /**
     * Money total from the last successful totals request, already passed through
     * ArithUtils.format. print() writes it into the header with "" +, so a value of 120.5 becomes
     * the text "120.5".
     */
    private static Double finalMoney;
    private static Wareouth wareouth;
    private static Custorderh custorder;
    private static Provorderh provorderh;
    private static Wareinh wareinh;
    private static BluetoothService service;
    /**
     * Lines of the current document, collected across pages. printTask starts a new list on page 1
     * and appends each later page, and the printer helpers get the whole list once every page is
     * in. Every document type stores its lines here as Wareoutm.
     */
    static ArrayList<Wareoutm> printList = new ArrayList<>();
    /**
     * Balance figures for progids 1102, 1302 and 1303, which getWareSalePayTask fills again on
     * each run. For 1201 the map stays empty.
     */
    static Map<String, String> incomebalMap = new HashMap<>();
    /**
     * Payment lines from getWareSalePayTask, rebuilt on each run. The same list is also that
     * task's result.
     */
    static ArrayList<PayWay> listPayWay = new ArrayList<>();

    /**
     * 这里是入口
     */
    public static void print(BluetoothService service, BluetoothDevice device, YunPrtBean bean) {
        // These three fields are stored before the connection check, so they change even when
        // nothing is printed.
        YunPrtDataUtil.bean = bean;
        YunPrtDataUtil.device = device;
        YunPrtDataUtil.service = service;
        // A missing service and any state other than 3 both give the same message and end the
        // call. No request is made and no task is created.
        if (service == null) {
            ToastUtils.show("你没有连接到一个设备!");
        } else if (service.getState() != 3) {
            ToastUtils.show("你没有连接到一个设备!");
        } else {
            // New helpers and a new printTask on every call. printTask gets its own copies of the
            // connection and the bean, and passes them on to the task it creates for each next
            // page.
            printutil = new PrinterUtil();
            sunmiPrinterUtils = new SunmiPrinterUtils();
            woosimPrinterUtil = new WoosimPrinterUtil();
            mZQPrinterUtil = new ZQPrinterUtil();
            printTask = new printTask();
            printTask.service = service;
            printTask.device = device;
            printTask.tag = bean.getProgid();
            printTask.bean = bean;
            int tag = bean.getProgid();
            // Preferences are kept per document type in a file named after the progid, for example
            // "1201". These cached values are only starting points: getParameterTask overwrites
            // hzfs and quote from the server before any lines load, and saves them back to this
            // file.
            SharedPreferences sp = MyApplication.getContext().getSharedPreferences(tag + "", Context.MODE_PRIVATE);
            hzfs = sp.getInt("HZFS", 0);
            quote = sp.getString("QUOTE", "1");
            // Each line-based case follows the same steps. It sets tableName, loads the header
            // synchronously with its own field list and finder action, and copies the totals into
            // the header. It then starts getParameterTask, and the line loading begins when that
            // task completes. printTask needs tableName and the header already set, which is why
            // this order cannot change.
            switch (tag) {
                case 1101:// 采购订单
                    tableName = "provorderm";
                    String provorderhFields = "a.id,a.noteno,a.accid,a.notedate,a.remark,a.provid,b.provname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,a.overbj";
                    getprintdata(tag, provorderhFields, bean.getNoteid(),
                            "getprovorderhbyid");
                    // After a failed load nothing is printed and no message appears. The same
                    // guard follows every other header load below.
                    if (!noteLoaded) break;
                    // finalSum is an int, so a quantity of 35 is stored as "35". These values
                    // replace any totals the header parser stored.
                    provorderh.setTotalamt("" + finalSum);
                    provorderh.setTotalcurr("" + finalMoney);
                    new getParameterTask().execute("" + bean.getProgid(), bean.getHouseid());
                    break;
                case 1102:// 商品进货
                    tableName = "wareinm";
                    String wareinhFields = "a.id,a.noteno,a.accid,a.totalcurr,a.orderno,a.totalamt,a.notedate,a.totalcost,a.remark,a.houseid,c.housename,a.provid,b.provname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,c.tel,c.address,a.cleartag";
                    getprintdata(tag, wareinhFields, bean.getNoteid(), "getwareinhbyid");
                    if (!noteLoaded) break;
                    wareinh.setTotalamt("" + finalSum);
                    wareinh.setTotalcurr("" + finalMoney);
                    new getParameterTask().execute("" + bean.getProgid(), bean.getHouseid());
                    break;
                case 1103:// 商品进货退回
                    tableName = "wareinm";
                    String refund_wareinh = "a.id,a.noteno,a.accid,a.notedate,a.totalcost,a.houseid,a.remark,c.housename,a.provid,b.provname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,c.tel,c.address,a.cleartag";
                    getprintdata(tag, refund_wareinh, bean.getNoteid(),
                            "getwareinhbyid");
                    if (!noteLoaded) break;
                    wareinh.setTotalamt("" + finalSum);
                    wareinh.setTotalcurr("" + finalMoney);
                    new getParameterTask().execute("" + bean.getProgid(), bean.getHouseid());
                    break;
                case 1201:// 商品零售
                    tableName = "wareoutm";
                    String wareouthFields = "a.id,a.accid,a.noteno,a.notedate,a.dptid,a.guestid,a.houseid,a.remark,a.ntid,a.handno,a.operant,a.totalcurr,a.totalamt,a.statetag,b.guestname,b.vipno,a.checkcurr,a.freecurr,a.changecurr,a.zpaycurr,b.mobile,b.balcent,b.balcurr,c.housename,d.discount,d.vtid,d.vtname,c.address,c.tel,a.cent,a.usecent,a.jfcurr,e.dptname,c.twobarimage";
                    getprintdata(tag, wareouthFields, bean.getNoteid(), "getwaresalehbyid");
                    if (!noteLoaded) break;
                    // Retail notes make no separate totals request. getWareouth already stored
                    // TOTALAMT and TOTALCURR from the header row, so nothing is overwritten before
                    // the settings load.
                    new getParameterTask().execute("" + bean.getProgid(), bean.getHouseid());
                    break;
                case 1301:// 客供布料订做
                    tableName = "custorderm";
                    String custorderh = "a.id,a.noteno,a.accid,a.notedate,a.custid,a.remark,b.custname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,a.overbj";
                    getprintdata(tag, custorderh, bean.getNoteid(), "getcustorderhbyid");
                    if (!noteLoaded) break;
                    custorder.setTotalamt("" + finalSum);
                    custorder.setTotalcurr("" + finalMoney);
                    new getParameterTask().execute("" + bean.getProgid(), bean.getHouseid());
                    break;
                case 1302:// 商品销售
                    tableName = "wareoutm";
                    String out_wareouth = "a.id,a.noteno,a.accid,a.notedate,a.totalcost,a.houseid,a.dptid,e.dptname,a.totalcurr,a.totalamt,a.remark,c.housename,a.custid,b.custname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,b.address,b.tel,b.mobile,a.cleartag,a.fhtag,a.orderno,c.twobarimage";
                    getprintdata(tag, out_wareouth, bean.getNoteid(), "getwareouthbyid");
                    if (!noteLoaded) break;
                    wareouth.setTotalamt("" + finalSum);
                    wareouth.setTotalcurr("" + finalMoney);
                    new getParameterTask().execute("" + bean.getProgid(), bean.getHouseid());
                    break;
                case 1303:// 商品销售退货
                    tableName = "wareoutm";
                    String wareouth_refund = "a.id,a.noteno,a.totalcost,a.accid,a.notedate,a.houseid,a.remark,a.dptid,e.dptname,a.totalcurr,a.totalamt,c.housename,a.custid,b.custname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,b.address,b.tel,b.mobile,a.cleartag,c.twobarimage";
                    getprintdata(tag, wareouth_refund, bean.getNoteid(), "getwareouthbyid");
                    if (!noteLoaded) break;
                    wareouth.setTotalamt("" + finalSum);
                    wareouth.setTotalcurr("" + finalMoney);
                    new getParameterTask().execute("" + bean.getProgid(), bean.getHouseid());
                    break;
                case 1308://申请退货单
                    tableName = "refundoutm";
                    String refundaskh = "a.id,a.noteno,a.accid,a.notedate,a.custid,a.remark,b.custname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,b.tel,b.address";
                    // Apply-for-return notes are parsed by getCustorder, so the header goes into
                    // custorder, the same field the 1301 case fills.
                    getprintdata(tag, refundaskh, bean.getNoteid(), "getrefundaskhbyid");
                    if (!noteLoaded) break;
                    custorder.setTotalamt("" + finalSum);
                    custorder.setTotalcurr("" + finalMoney);
                    new getParameterTask().execute("" + bean.getProgid(), bean.getHouseid());
                    break;
                case 1401:
                    tableName = "allotorderm";
                    String allotorderhFields = "a.id,a.noteno,a.accid,a.notedate,a.houseid,a.remark,a.handno,a.operant,a.statetag,b.housename,b.tel,b.address,a.overbj";
                    getprintdata(tag, allotorderhFields, bean.getNoteid(), "getallotorderhbyid");
                    if (!noteLoaded) break;
                    allotorderh.setTotalamt("" + finalSum);
                    allotorderh.setTotalcurr("" + finalMoney);
                    new getParameterTask().execute("" + bean.getProgid(), bean.getHouseid());
                    break;
                case 1402:
                    tableName = "allotoutm";
                    String allotouthFields = "a.id,a.noteno,a.accid,a.noteno1,a.orderno,a.notedate,a.houseid,a.remark,b.housename,a.tohouseid,a.handno,a.operant,a.statetag,c.pricetype1";
                    getprintdata(tag, allotouthFields, bean.getNoteid(), "getallotouthbyid");
                    if (!noteLoaded) break;
                    allotouth.setTotalamt("" + finalSum);
                    allotouth.setTotalcurr("" + finalMoney);// 设置总金额
                    new getParameterTask().execute("" + bean.getProgid(), bean.getHouseid());
                    break;
                case 1403:
                    tableName = "allotinm";
                    String allotinhFields = "a.id,a.noteno,a.noteno1,a.accid,a.notedate,a.houseid,a.remark,b.housename,a.fromhouseid,a.handno,a.operant,a.statetag";
                    getprintdata(tag, allotinhFields, bean.getNoteid(), "getallotinhbyid");
                    if (!noteLoaded) break;
                    allotinh.setTotalamt("" + finalSum);
                    allotinh.setTotalcurr("" + finalMoney);
                    new getParameterTask().execute("" + bean.getProgid(), bean.getHouseid());
                    break;
                case 1501:
                    tableName = "tempcheckm";
                    String tempcheckhFields = "a.id,a.noteno,a.accid,a.notedate,a.houseid,a.remark,a.handno,a.operant,a.statetag,b.housename";
                    getprintdata(tag, tempcheckhFields, bean.getNoteid(), "gettempcheckhbyid");
                    if (!noteLoaded) break;
                    tempcheckh.setTotalamt("" + finalSum);
                    tempcheckh.setTotalcurr("" + finalMoney);
                    new getParameterTask().execute("" + bean.getProgid(), bean.getHouseid());
                    break;
                case 1502:
                    // This progid only shows a message. No request is made and no task is started.
                    ToastUtils.show("库存盘点暂不支持打印");
                    break;
                case 1508:// 期初库存单
                    // Opening stock uses the same line table as 1501, but its own header finder
                    // and totals action.
                    tableName = "tempcheckm";
                    String firsthousehFields = "a.id,a.noteno,a.accid,a.notedate,a.remark,a.houseid,a.handno,a.operant,a.statetag,b.housename";
                    getprintdata(tag, firsthousehFields, bean.getNoteid(),
                            "getfirsthousehbyid");
                    if (!noteLoaded) break;
                    firsthouseh.setTotalamt("" + finalSum);
                    firsthouseh.setTotalcurr("" + finalMoney);
                    new getParameterTask().execute("" + bean.getProgid(), bean.getHouseid());
                    break;
                case 1601:// 付款单
                    // Payment (1601) and receipt (1607) notes have no line pages. They skip
                    // getParameterTask and printTask, make no totals request, and print the header
                    // right away on the calling thread.
                    String paycurrFields = "a.id,a.noteno,a.notedate,a.handno,b.provname,b.provid,c.payname,a.payid,a.curr,a.remark,a.statetag,a.lastop,d.houseid,d.housename";
                    getprintdata(tag, paycurrFields, bean.getNoteid(), "getpaycurrbyid");
                    if (!noteLoaded) break;
                    try {
                        // SUNMI is checked without the device, so on such a terminal it is chosen
                        // before any device type. Woosim and ZQ are matched on the connected
                        // device, and anything else goes to PrinterUtil.
                        if (PrtUtil.isSUNMI()) {
                            sunmiPrinterUtils.printPaycurr(paycurr, service);
                        } else if (PrtUtil.isWoosim(device)) {
                            woosimPrinterUtil.printPaycurr(paycurr, service);
                        } else if (PrtUtil.isZQ(device)) {
                            mZQPrinterUtil.printPaycurr(paycurr, service);
                        } else {
                            printutil.printPaycurr(paycurr, service);
                        }
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 1607:// 收款单
                    String incomecurrFields = "a.id,a.noteno,a.notedate,a.handno,b.custname,b.custid,c.payname,a.payid,a.curr,a.remark,a.statetag,a.lastop,d.houseid,d.housename,a.handmanid,e.epname as handmanname";
                    getprintdata(tag, incomecurrFields, bean.getNoteid(), "getincomecurrbyid");
                    if (!noteLoaded) break;
                    try {
                        if (PrtUtil.isSUNMI()) {
                            sunmiPrinterUtils.printIncomecurr(incomecurr, service);
                        } else if (PrtUtil.isWoosim(device)) {
                            woosimPrinterUtil.printIncomecurr(incomecurr, service);
                        } else if (PrtUtil.isZQ(device)) {
                            mZQPrinterUtil.printIncomecurr(incomecurr, service);
                        } else {
                            printutil.printIncomecurr(incomecurr, service);
                        }
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    break;
                // Any other progid does nothing, and the helpers and printTask created above go
                // unused.
                default:
                    break;
            }
        }

    }

    /**
     * Loads the quantity and money sums for a note into finalSum and finalMoney. On IOException
     * both keep their earlier values and a JSONException is thrown. A JSON error goes up to
     * getprintdata, which swallows it and leaves noteLoaded false.
     */
    private static void getdataSumTotal(String fieldList, String noteNumber, String action) throws JSONException {
        // The totals request sends the header's NOTENO, not the id the caller started with,
        // because getprintdata passes the note number its parser returned.
        JSONObject jsonObject2 = new JSONObject();
        jsonObject2.put("flyang", "20150107");
        jsonObject2.put("noteno", noteNumber);
        // sizenum is always 0 here, and fieldList is the line field list chosen per progid in
        // getprintdata. Only totalamt and totalcurr are read from the answer.
        jsonObject2.put("sizenum", 0);
        jsonObject2.put("fieldlist", fieldList);
        String provordermcolorsumlist;
        try {
            // A blocking post on the thread that called print(), the same thread that ran the
            // header request.
            provordermcolorsumlist = HttpUtilRetrofit.SyncPost(jsonObject2, action);//网络请求
            JSONObject jsonObject3 = new JSONObject(provordermcolorsumlist);
            // finalSum is written before totalcurr is read. A response with a valid totalamt but
            // no numeric totalcurr leaves a new finalSum beside an old finalMoney, but
            // getprintdata then reports failure, so print() never uses that pair.
            finalSum = jsonObject3.getInt("totalamt");
            finalMoney = ArithUtils.format(jsonObject3.getDouble("totalcurr"));
        } catch (IOException e) {
            e.printStackTrace();
            throw new JSONException(e.toString());
        }
    }

    /**
     * Fetches one note header, builds the matching static note object and, for notes with lines,
     * its totals. The request runs on the calling thread. Nothing is built unless the response has
     * no syserror and total is exactly 1. Every exception is printed and swallowed; noteLoaded is
     * true only when the note and its totals were built.
     */
    public static void getprintdata(int tag, String fieldlist, String noteid, String action) {
        // Cleared first, so that any exception caught at the bottom leaves the load reported as
        // failed.
        noteLoaded = false;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("flyang", "20150107");
            jsonObject.put("noteno", noteid);
            jsonObject.put("fieldlist", fieldlist);
            // A blocking post on the caller's thread. The response must parse as a JSON object, or
            // the catch below ends the load.
            String result = HttpUtilRetrofit.SyncPost(jsonObject, action);//网络请求
            JSONObject json = new JSONObject(result);
            // Any syserror key marks failure, whatever else the response holds.
            if (!json.has("syserror")) {
                // This local total hides the static field of the same name, which only printTask
                // uses. Nothing here changes the static one.
                int total = json.getInt("total");
                // A count of 0 and a count above 1 are treated the same: nothing is built and
                // noteLoaded stays false.
                if (total == 1) {
                    switch (tag) {
                        case 1101:
                            String provordermcolorsumlist = "a.id,a.accid,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,e.salename,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                            // Each header parser returns the row's NOTENO, and the totals request
                            // uses that note number as its key.
                            String provorderm_noteid = getProvorderh(json);
                            getdataSumTotal(provordermcolorsumlist, provorderm_noteid, "provordermcolorsumlist");
                            break;
                        case 1102:
                            String wareinmcolorsumlist = "a.id,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                            String wareinm_noteid = getWareinh(json);
                            getdataSumTotal(wareinmcolorsumlist, wareinm_noteid, "wareinmcolorsumlist");
                            break;
                        case 1103:
                            String refund_wareinmcolorsumlist = "a.id,a.accid,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                            String refund_wareinm_noteid = getWareinh(json);
                            // Purchase returns reuse the 1102 parser and the same totals action.
                            // Only the line field list differs.
                            getdataSumTotal(refund_wareinmcolorsumlist, refund_wareinm_noteid, "wareinmcolorsumlist");
                            break;
                        case 1201:
                            // The retail header row carries its own totals, so there is no second
                            // request.
                            getWareouth(json);
                            break;
                        case 1301:
                            String custordermcolorsumlist = "a.id,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                            String custordermcolorsumlist_noteid = getCustorder(json);
                            getdataSumTotal(custordermcolorsumlist, custordermcolorsumlist_noteid, "custordermcolorsumlist");
                            break;
                        case 1302:
                            String wareoutmcolorsumlist = "a.id,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,e.salename,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                            String wareoutm_noteid = get1302Wareouth(json);
                            getdataSumTotal(wareoutmcolorsumlist, wareoutm_noteid, "wareoutmcolorsumlist");
                            break;
                        case 1303:
                            String out_refund_wareoutmcolorsumlist = "a.id,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,e.salename,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                            String out_refund_wareoutm_noteid = get1303Wareouth(json);
                            getdataSumTotal(out_refund_wareoutmcolorsumlist, out_refund_wareoutm_noteid, "wareoutmcolorsumlist");
                            break;
                        case 1308:
                            String wareoutmcolorsumlist_refund = "a.id,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                            String refundaskmcolorsumlist = getCustorder(json);
                            // Apply-for-return notes share the 1301 parser but use their own
                            // totals action.
                            getdataSumTotal(wareoutmcolorsumlist_refund, refundaskmcolorsumlist, "refundaskmcolorsumlist");
                            break;
                        case 1401:
                            String allotordermcolorsumlist = "a.id,a.accid,a.price0,b.wareid,b.units,b.imagename0,c.colorid,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                            String allotordermcolorsumlist_noteid = getAllotorderh(json);
                            getdataSumTotal(allotordermcolorsumlist, allotordermcolorsumlist_noteid, "allotordermcolorsumlist");
                            break;
                        case 1402:
                            String allotoutmcolorsumlist = "a.id,a.accid,a.price0,b.wareid,b.units,b.imagename0,c.colorid,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                            String allotoutmcolorsumlist_noteid = getAllotouth(json);
                            getdataSumTotal(allotoutmcolorsumlist, allotoutmcolorsumlist_noteid, "allotoutmcolorsumlist");
                            break;
                        case 1403:
                            String allotinmcolorsumlist = "a.id,b.wareid,b.units,b.imagename0,c.colorid,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                            String allotinmcolorsumlist_noteid = getAllotinh(json);
                            getdataSumTotal(allotinmcolorsumlist, allotinmcolorsumlist_noteid, "allotinmcolorsumlist");
                            break;
                        case 1501:
                            String tempcheckmcolorsumlist = "a.id,a.accid,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                            String tempcheckmcolorsumlist_noteid = getTempcheckh(json);
                            getdataSumTotal(tempcheckmcolorsumlist, tempcheckmcolorsumlist_noteid, "tempcheckmcolorsumlist");
                            break;
                        case 1508:
                            String firsthousemcolorsumlist = "a.id,b.wareid,b.units,b.imagename0,c.colorid,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
                            String firsthousemcolorsumlist_noteid = getFirsthouseh(json);
                            getdataSumTotal(firsthousemcolorsumlist, firsthousemcolorsumlist_noteid, "firsthousemcolorsumlist");
                            break;
                        case 1601:
                            // Payment and receipt notes are single-row documents with no totals
                            // request.
                            getPaycurr(json);
                            break;
                        case 1607:
                            getIncomecurr(json);
                            break;
                    }
                    // Reached only when the parser, and the totals request where one is made, did
                    // not throw. print() calls this method only with progids listed in the switch.
                    noteLoaded = true;
                }
            }
        } catch (Exception e) {
            // Network, JSON and number errors all end here. The caller learns about them only
            // through noteLoaded.
            e.printStackTrace();
        }
    }

    /**
     * 进货、进货退货单
     */
    private static String getWareinh(JSONObject json) throws JSONException {
        // Repeats the count read already done by getprintdata. The value is not used.
        json.getInt("total");
        JSONArray rows = json.getJSONArray("rows");
        JSONObject obj = rows.getJSONObject(0);
        // Every key read with getString must be in the row, or a JSONException fails the whole
        // load. The optString reads below fall back to an empty string instead.
        String noteid = obj.getString("ID");
        String noteno = obj.getString("NOTENO");
        String accid = obj.getString("ACCID");
        String notedate = obj.getString("NOTEDATE");
        String houseid = obj.getString("HOUSEID");
        String housename = obj.getString("HOUSENAME");
        String provid = obj.getString("PROVID");
        String provname = obj.getString("PROVNAME");
        String handno = obj.getString("HANDNO");
        String operant = obj.getString("OPERANT");
        String statetag = obj.getString("STATETAG");
        String prov_pricetype = obj.getString("PRICETYPE");
        String prov_discount = obj.getString("DISCOUNT");
        String isToday = obj.getString("ISTODAY");
        String address = obj.getString("ADDRESS");
        String phone = obj.getString("TEL");
        String remark = obj.getString("REMARK");
        // The 1103 field list names neither totalamt, totalcurr nor orderno, and optString keeps
        // the parse working when they are absent.
        String totalcost = obj.optString("TOTALCOST", "");
        String totalamt = obj.optString("TOTALAMT", "");
        String totalcurr = obj.optString("TOTALCURR", "");
        String orderno = obj.optString("ORDERNO", "");
        String housephone = obj.optString("TEL", "");
        wareinh = new Wareinh();
        wareinh.setNoteid(noteid);
        wareinh.setAccid(accid);
        wareinh.setNoteno(noteno);
        wareinh.setNotedate(notedate);
        wareinh.setHouseid(houseid);
        wareinh.setHousename(housename);
        wareinh.setProvid(provid);
        wareinh.setProvname(provname);
        wareinh.setHandno(handno);
        wareinh.setOperant(operant);
        wareinh.setStatetag(statetag);
        wareinh.setProvpricetype(prov_pricetype);
        wareinh.setProvdiscount(prov_discount);
        wareinh.setIsToday(isToday);
        wareinh.setHouseAddress(address);
        wareinh.setHousePhone(phone);
        wareinh.setRemark(remark);
        wareinh.setTotalcost(totalcost);
        // After a successful load, print() overwrites these header totals with finalSum and
        // finalMoney.
        wareinh.setTotalamt(totalamt);
        wareinh.setTotalcurr(totalcurr);
        wareinh.setHousePhone(housephone);
        wareinh.setOrderno(orderno);
        return noteno;
    }

    /**
     * 采购订单
     */
    private static String getProvorderh(JSONObject json) throws JSONException {
        // If rows is empty despite a total of 1, getJSONObject(0) throws and the load fails.
        JSONArray rows = json.getJSONArray("rows");
        JSONObject obj = rows.getJSONObject(0);
        String noteid = obj.getString("ID");
        String noteno = obj.getString("NOTENO");
        String accid = obj.getString("ACCID");
        String notedate = obj.getString("NOTEDATE");
        String provid = obj.getString("PROVID");
        String provname = obj.getString("PROVNAME");
        String handno = obj.getString("HANDNO");
        String operant = obj.getString("OPERANT");
        String statetag = obj.getString("STATETAG");
        String prov_pricetype = obj.getString("PRICETYPE");
        String prov_discount = obj.getString("DISCOUNT");
        String isToday = obj.getString("ISTODAY");
        String remark = obj.getString("REMARK");
        // OVERBJ must convert to an int. org.json also accepts a numeric string here.
        int overbj = obj.getInt("OVERBJ");
        provorderh = new Provorderh();
        provorderh.setNoteid(noteid);
        provorderh.setAccid(accid);
        provorderh.setNoteno(noteno);
        provorderh.setNotedate(notedate);
        provorderh.setProvid(provid);
        provorderh.setProvname(provname);
        provorderh.setHandno(handno);
        provorderh.setOperant(operant);
        provorderh.setStatetag(statetag);
        provorderh.setProvpricetype(prov_pricetype);
        provorderh.setProvdiscount(prov_discount);
        provorderh.setIsToday(isToday);
        provorderh.setRemark(remark);
        provorderh.setOverbj(overbj);
        return noteno;
    }

    /**
     * 客供布料订做单
     */
    private static String getCustorder(JSONObject json) throws JSONException {
        json.getInt("total");
        JSONArray rows = json.getJSONArray("rows");
        JSONObject obj = rows.getJSONObject(0);
        // Values read and dropped here only check that the keys exist. A missing ID, CUSTID,
        // STATETAG, PRICETYPE or DISCOUNT fails the load even though none of them is stored.
        obj.getString("ID");
        String noteno = obj.getString("NOTENO");
        String notedate = obj.getString("NOTEDATE");
        obj.getString("CUSTID");
        String custname = obj.getString("CUSTNAME");
        String handno = obj.getString("HANDNO");
        String operant = obj.getString("OPERANT");
        obj.getString("STATETAG");
        obj.getString("PRICETYPE");
        obj.getString("DISCOUNT");
        String isToday = obj.getString("ISTODAY");
        String remark = obj.getString("REMARK");
        int overbj = obj.getInt("OVERBJ");
        // ADDRESS and TEL are optional. The 1301 field list names neither, while the 1308 list
        // names both.
        String address = obj.optString("ADDRESS", "");
        String tel = obj.optString("TEL", "");
        custorder = new Custorderh();
        custorder.setNoteno(noteno);
        custorder.setNotedate(notedate);
        custorder.setCustname(custname);
        custorder.setHandno(handno);
        custorder.setIsToday(isToday);
        custorder.setRemark(remark);
        custorder.setOperant(operant);
        custorder.setOverbj(overbj);
        // An empty value skips the setter, so that property keeps whatever a new Custorderh holds.
        if (!TextUtils.isEmpty(address)) {
            custorder.setAddress(address);
        }
        if (!TextUtils.isEmpty(tel)) {
            custorder.setTel(tel);
        }
        return noteno;
    }

    /**
     * 调拨单
     */
    private static String getAllotorderh(JSONObject json) throws JSONException {
        // Parses the count again only as a check and drops it. A value that is not an integer
        // string throws NumberFormatException, which getprintdata also catches.
        Integer.parseInt(json.getString("total"));
        JSONArray rows = json.getJSONArray("rows");
        JSONObject obj = rows.getJSONObject(0);
        String noteid = obj.getString("ID");
        String noteno = obj.getString("NOTENO");
        String accid = obj.getString("ACCID");
        String notedate = obj.getString("NOTEDATE");
        String houseid = obj.getString("HOUSEID");
        String housename = obj.getString("HOUSENAME");
        String handno = obj.getString("HANDNO");
        String operant = obj.getString("OPERANT");
        String statetag = obj.getString("STATETAG");
        String isToday = obj.getString("ISTODAY");
        String remark = obj.getString("REMARK");
        // TEL and ADDRESS must be present, but they are not stored on the order.
        obj.getString("TEL");
        obj.getString("ADDRESS");
        int overbj = obj.getInt("OVERBJ");
        allotorderh = new Allotorderh();
        allotorderh.setNoteid(noteid);
        allotorderh.setAccid(accid);
        allotorderh.setNoteno(noteno);
        allotorderh.setNotedate(notedate);
        allotorderh.setHouseid(houseid);
        allotorderh.setHousename(housename);
        allotorderh.setHandno(handno);
        allotorderh.setOperant(operant);
        allotorderh.setStatetag(statetag);
        allotorderh.setIsToday(isToday);
        allotorderh.setRemark(remark);
        allotorderh.setOverbj(overbj);
        return noteno;
    }

    /**
     * 调出单
     */
    private static String getAllotouth(JSONObject json) throws JSONException {
        Integer.parseInt(json.getString("total"));
        JSONArray rows = json.getJSONArray("rows");
        JSONObject obj = rows.getJSONObject(0);
        String noteid = obj.getString("ID");
        String noteno = obj.getString("NOTENO");
        String accid = obj.getString("ACCID");
        String notedate = obj.getString("NOTEDATE");
        String houseid = obj.getString("HOUSEID");
        String housename = obj.getString("HOUSENAME");
        String tohouseid = obj.getString("TOHOUSEID");
        // The row must also carry TOHOUSENAME, NOTENO1 and ORDERNO, or the load fails.
        String tohousename = obj.getString("TOHOUSENAME");
        String handno = obj.getString("HANDNO");
        String operant = obj.getString("OPERANT");
        String statetag = obj.getString("STATETAG");
        String isToday = obj.getString("ISTODAY");
        String remark = obj.getString("REMARK");
        String noteno1 = obj.getString("NOTENO1");
        String orderno = obj.getString("ORDERNO");
        // PRICETYPE1 must be present but is not stored.
        obj.getString("PRICETYPE1");
        allotouth = new Allotouth();
        allotouth.setNoteid(noteid);
        allotouth.setAccid(accid);
        allotouth.setNoteno(noteno);
        allotouth.setNotedate(notedate);
        allotouth.setHouseid(houseid);
        allotouth.setHousename(housename);
        allotouth.setTohouseid(tohouseid);
        allotouth.setTohousename(tohousename);
        allotouth.setHandno(handno);
        allotouth.setOperant(operant);
        allotouth.setStatetag(statetag);
        allotouth.setIsToday(isToday);
        allotouth.setRemark(remark);
        allotouth.setNoteno1(noteno1);
        allotouth.setOrderno(orderno);
        return noteno;
    }

    /**
     * 调入单
     */
    private static String getAllotinh(JSONObject json) throws JSONException {
        JSONArray rows = json.getJSONArray("rows");
        JSONObject obj = rows.getJSONObject(0);
        String noteid = obj.getString("ID");
        String noteno = obj.getString("NOTENO");
        String accid = obj.getString("ACCID");
        String notedate = obj.getString("NOTEDATE");
        String houseid = obj.getString("HOUSEID");
        String housename = obj.getString("HOUSENAME");
        String fromhouseid = obj.getString("FROMHOUSEID");
        // Both the receiving and the sending warehouse are stored, so FROMHOUSENAME is required.
        String fromhousename = obj.getString("FROMHOUSENAME");
        String handno = obj.getString("HANDNO");
        String operant = obj.getString("OPERANT");
        String statetag = obj.getString("STATETAG");
        String isToday = obj.getString("ISTODAY");
        String remark = obj.getString("REMARK");
        String noteno1 = obj.getString("NOTENO1");
        allotinh = new Allotinh();
        allotinh.setNoteid(noteid);
        allotinh.setAccid(accid);
        allotinh.setNoteno(noteno);
        allotinh.setNotedate(notedate);
        allotinh.setHouseid(houseid);
        allotinh.setHousename(housename);
        allotinh.setFromhouseid(fromhouseid);
        allotinh.setFromhousename(fromhousename);
        allotinh.setHandno(handno);
        allotinh.setOperant(operant);
        allotinh.setStatetag(statetag);
        allotinh.setIsToday(isToday);
        allotinh.setRemark(remark);
        allotinh.setNoteno1(noteno1);
        return noteno;
    }

    /**
     * Fills tempcheckh from the first row for progid 1501 and returns its NOTENO for the totals
     * request. Every key is read with getString, so each one must be present.
     */
    private static String getTempcheckh(JSONObject json) throws JSONException {
        JSONArray rows = json.getJSONArray("rows");
        JSONObject obj = rows.getJSONObject(0);
        String noteid = obj.getString("ID");
        String noteno = obj.getString("NOTENO");
        String accid = obj.getString("ACCID");
        String notedate = obj.getString("NOTEDATE");
        String houseid = obj.getString("HOUSEID");
        String housename = obj.getString("HOUSENAME");
        String handno = obj.getString("HANDNO");
        String operant = obj.getString("OPERANT");
        String statetag = obj.getString("STATETAG");
        String isToday = obj.getString("ISTODAY");
        String remark = obj.getString("REMARK");
        tempcheckh = new Tempcheckh();
        tempcheckh.setNoteid(noteid);
        tempcheckh.setAccid(accid);
        tempcheckh.setNoteno(noteno);
        tempcheckh.setNotedate(notedate);
        tempcheckh.setHouseid(houseid);
        tempcheckh.setHousename(housename);
        tempcheckh.setHandno(handno);
        tempcheckh.setOperant(operant);
        tempcheckh.setStatetag(statetag);
        tempcheckh.setIsToday(isToday);
        tempcheckh.setRemark(remark);
        return noteno;
    }

    /**
     * Same steps as getTempcheckh, but it fills firsthouseh and serves progid 1508.
     */
    private static String getFirsthouseh(JSONObject json) throws JSONException {
        JSONArray rows = json.getJSONArray("rows");
        JSONObject obj = rows.getJSONObject(0);
        String noteid = obj.getString("ID");
        String noteno = obj.getString("NOTENO");
        String accid = obj.getString("ACCID");
        String notedate = obj.getString("NOTEDATE");
        String houseid = obj.getString("HOUSEID");
        String housename = obj.getString("HOUSENAME");
        String handno = obj.getString("HANDNO");
        String operant = obj.getString("OPERANT");
        String statetag = obj.getString("STATETAG");
        String isToday = obj.getString("ISTODAY");
        String remark = obj.getString("REMARK");
        firsthouseh = new Firsthouseh();
        firsthouseh.setNoteid(noteid);
        firsthouseh.setAccid(accid);
        firsthouseh.setNoteno(noteno);
        firsthouseh.setNotedate(notedate);
        firsthouseh.setHouseid(houseid);
        firsthouseh.setHousename(housename);
        firsthouseh.setHandno(handno);
        firsthouseh.setOperant(operant);
        firsthouseh.setStatetag(statetag);
        firsthouseh.setIsToday(isToday);
        firsthouseh.setRemark(remark);
        return noteno;
    }

    /**
     * 零售单
     */
    private static String getWareouth(JSONObject json) throws JSONException {
        // The retail receipt takes everything from this one row, including totals, points and
        // payment figures, because 1201 makes no totals request and its totals are not overwritten
        // in print().
        json.getInt("total");
        JSONArray rows = json.getJSONArray("rows");
        JSONObject obj = rows.getJSONObject(0);
        obj.getString("ID");
        String noteno = obj.getString("NOTENO");
        obj.getString("ACCID");
        String notedate = obj.getString("NOTEDATE");
        String houseid = obj.getString("HOUSEID");
        String housename = obj.getString("HOUSENAME");
        obj.getString("GUESTID");
        String guestname = obj.getString("GUESTNAME");
        String handno = obj.getString("HANDNO");
        String operant = obj.getString("OPERANT");
        obj.getString("STATETAG");
        obj.getString("DISCOUNT");
        obj.getString("VTID");
        String vtname = obj.getString("VTNAME");
        String vipno = obj.getString("VIPNO");
        String mobile = obj.getString("MOBILE");
        String balcent = obj.getString("BALCENT");
        String balcurr = obj.getString("BALCURR");
        String address = obj.getString("ADDRESS");
        String housephone = obj.getString("TEL");
        String remark = obj.getString("REMARK");
        String totalamt = obj.getString("TOTALAMT");
        String totalcurr = obj.getString("TOTALCURR");
        String cent = obj.getString("CENT");
        String isToday = obj.getString("ISTODAY");
        // Only FREECURR is reformatted with ArithUtils.format(0, ...). The other money values are
        // stored exactly as the server sent them.
        String freecurr = ArithUtils.format(0, obj.getString("FREECURR"));
        String checkcurr = obj.getString("CHECKCURR");
        String zpaycurr = obj.getString("ZPAYCURR");
        String changecurr = obj.getString("CHANGECURR");
        String usecent = obj.getString("USECENT");
        String jfcurr = obj.getString("JFCURR");
        // The salesperson list is stored on the header, and getWareSalePayTask also passes it
        // separately to printShopsale.
        String salemanlist = obj.getString("SALEMANLIST");
        String twobarimage = obj.getString("TWOBARIMAGE");
        String dptname = obj.getString("DPTNAME");//部门
        wareouth = new Wareouth();
        wareouth.setNoteno(noteno);
        wareouth.setNotedate(notedate);
        wareouth.setHouseid(houseid);
        wareouth.setHousename(housename);
        wareouth.setGuestname(guestname);
        wareouth.setHandno(handno);
        wareouth.setMobile(mobile);
        wareouth.setVtname(vtname);
        wareouth.setVipno(vipno);
        wareouth.setBalcent(balcent);
        wareouth.setBalcurr(balcurr);
        wareouth.setCent(cent);
        wareouth.setIsToday(isToday);
        wareouth.setRemark(remark);
        wareouth.setOperant(operant);
        wareouth.setFreecurr(freecurr);
        wareouth.setCheckcurr(checkcurr);
        wareouth.setZpaycurr(zpaycurr);
        wareouth.setChangecurr(changecurr);
        wareouth.setUsecent(usecent);
        wareouth.setJfcurr(jfcurr);
        wareouth.setHouseaddress(address);
        wareouth.setHousephone(housephone);
        wareouth.setSaleman(salemanlist);
        wareouth.setTotalamt(totalamt);
        wareouth.setTotalcurr(totalcurr);
        wareouth.setHouseImageUrl(twobarimage);
        wareouth.setDptname(dptname);
        return noteno;
    }

    /**
     * 销售单
     */
    private static String get1302Wareouth(JSONObject json) throws JSONException {
        // Wholesale sale header. HOUSEID, PRICETYPE, DISCOUNT, DPTID, CLEARTAG and FHTAG are read
        // only to check that they exist, and for the two flags that they are numeric.
        JSONArray rows = json.getJSONArray("rows");
        JSONObject obj = rows.getJSONObject(0);
        obj.getString("ID");
        String noteno = obj.getString("NOTENO");
        obj.getString("ACCID");
        String notedate = obj.getString("NOTEDATE");
        obj.getString("HOUSEID");
        String housename = obj.getString("HOUSENAME");
        // custid is stored for sales only. The return parser reads CUSTID but drops it.
        String custid = obj.getString("CUSTID");
        String custname = obj.getString("CUSTNAME");
        String handno = obj.getString("HANDNO");
        String operant = obj.getString("OPERANT");
        obj.getString("STATETAG");
        obj.getString("PRICETYPE");
        obj.getString("DISCOUNT");
        String isToday = obj.getString("ISTODAY");
        String salemanlist = obj.getString("SALEMANLIST");
        String remark = obj.getString("REMARK");
        String totalamt = obj.getString("TOTALAMT");
        String totalcurr = obj.getString("TOTALCURR");
        String address = obj.getString("ADDRESS");
        String tel = obj.getString("TEL");
        String dptname = obj.getString("DPTNAME");
        obj.getString("DPTID");
        String totalcost = obj.getString("TOTALCOST");
        obj.getInt("CLEARTAG");
        obj.getInt("FHTAG");
        String orderno = obj.getString("ORDERNO");
        String twobarimage = obj.getString("TWOBARIMAGE");
        String custmobile = obj.getString("MOBILE");
        wareouth = new Wareouth();
        wareouth.setNoteno(noteno);
        wareouth.setNotedate(notedate);
        wareouth.setHousename(housename);
        wareouth.setCustid(custid);
        wareouth.setCustname(custname);
        wareouth.setHandno(handno);
        wareouth.setIsToday(isToday);
        wareouth.setRemark(remark);
        // Joins the customer phone and mobile. With TEL "A" and MOBILE "B" the stored text is "A
        // B", and with an empty TEL it is just "B".
        if (TextUtils.isEmpty(tel)) {
            wareouth.setCustmoTel(custmobile);
        } else {
            wareouth.setCustmoTel(tel + " " + custmobile);
        }
        wareouth.setCustomAddress(address);
        wareouth.setSaleman(salemanlist);
        // print() replaces these header totals with finalSum and finalMoney after the load.
        wareouth.setTotalamt(totalamt);
        wareouth.setTotalcurr(totalcurr);
        wareouth.setDptname(dptname);
        wareouth.setTotalcost(totalcost);
        wareouth.setOperant(operant);
        wareouth.setOrderno(orderno);
        wareouth.setHouseImageUrl(twobarimage);
        return noteno;
    }

    /**
     * 销售退货
     */
    private static String get1303Wareouth(JSONObject json) throws JSONException {
        // Same steps as get1302Wareouth, except that FHTAG and ORDERNO are not read, and custid
        // and houseid are not stored.
        JSONArray rows = json.getJSONArray("rows");
        JSONObject obj = rows.getJSONObject(0);
        obj.getString("ID");
        String noteno = obj.getString("NOTENO");
        obj.getString("ACCID");
        String notedate = obj.getString("NOTEDATE");
        obj.getString("HOUSEID");
        String housename = obj.getString("HOUSENAME");
        obj.getString("CUSTID");
        String custname = obj.getString("CUSTNAME");
        String handno = obj.getString("HANDNO");
        String operant = obj.getString("OPERANT");
        obj.getString("STATETAG");
        obj.getString("PRICETYPE");
        obj.getString("DISCOUNT");
        String isToday = obj.getString("ISTODAY");
        String remark = obj.getString("REMARK");
        String address = obj.getString("ADDRESS");
        String tel = obj.getString("TEL");
        String salemanlist = obj.getString("SALEMANLIST");
        String totalamt = obj.getString("TOTALAMT");
        String totalcurr = obj.getString("TOTALCURR");
        String dptname = obj.getString("DPTNAME");
        obj.getString("DPTID");
        String totalcost = obj.getString("TOTALCOST");
        obj.getInt("CLEARTAG");
        String twobarimage = obj.getString("TWOBARIMAGE");
        String custmobile = obj.getString("MOBILE");
        wareouth = new Wareouth();
        wareouth.setNoteno(noteno);
        wareouth.setNotedate(notedate);
        wareouth.setHousename(housename);
        wareouth.setCustname(custname);
        wareouth.setHandno(handno);
        wareouth.setIsToday(isToday);
        wareouth.setRemark(remark);
        wareouth.setSaleman(salemanlist);
        wareouth.setTotalamt(totalamt);
        wareouth.setTotalcurr(totalcurr);
        wareouth.setDptname(dptname);
        wareouth.setTotalcost(totalcost);
        wareouth.setOperant(operant);
        // Joins TEL and MOBILE the same way as for sales.
        if (TextUtils.isEmpty(tel)) {
            wareouth.setCustmoTel(custmobile);
        } else {
            wareouth.setCustmoTel(tel + " " + custmobile);
        }
        wareouth.setCustomAddress(address);
        wareouth.setHouseImageUrl(twobarimage);
        return noteno;
    }


    /**
     * 付款单
     */
    private static String getPaycurr(JSONObject json) throws JSONException {
        // The count is read only to check that it exists. The value is dropped.
        json.getString("total");
        JSONObject obj = json.getJSONArray("rows").getJSONObject(0);
        String housename = obj.getString("HOUSENAME");
        obj.getString("HOUSEID");
        String noteno = obj.getString("NOTENO");
        String id = obj.getString("ID");
        String notedate = obj.getString("NOTEDATE");
        String handno = obj.getString("HANDNO");
        String supppliersNumber = obj.getString("PROVID");//供应商编号
        String suppplier = obj.getString("PROVNAME");//供货商
        String payid = obj.getString("PAYID");   //结算方式编号
        String payname = obj.getString("PAYNAME");
        String curr = obj.getString("CURR");
        String remark = obj.getString("REMARK");
        // STATETAG and ISTODAY must be integers here, while the line-based parsers keep them as
        // strings.
        int statetag = obj.getInt("STATETAG");
        obj.getString("LASTOP");
        int istoday = obj.getInt("ISTODAY");
        // Constructor arguments are positional, and most are strings, so a swapped order would
        // compile and put values in the wrong fields.
        paycurr = new Paycurr(id, noteno, notedate, handno, supppliersNumber, suppplier, payid, payname, curr, remark, statetag, istoday);
        paycurr.setHouseName(housename);
        return noteno;
    }


    /**
     * 收款单
     */
    private static String getIncomecurr(JSONObject json) throws JSONException {
        json.getString("total");
        JSONObject obj = json.getJSONArray("rows").getJSONObject(0);
        String id = obj.getString("ID");
        String housename = obj.getString("HOUSENAME");
        obj.getString("HOUSEID");
        String noteno = obj.getString("NOTENO");//单号
        String notedate = obj.getString("NOTEDATE");//开单日期
        String handno = obj.getString("HANDNO");
        String custname = obj.getString("CUSTNAME");
        obj.getString("CUSTID");   //客户Id
        String payname = obj.getString("PAYNAME");//收款方式
        obj.getString("PAYID");//收款方式id
        String curr = obj.getString("CURR");
        String remark = obj.getString("REMARK");
        int statetag = obj.getInt("STATETAG");
        obj.getString("LASTOP");
        int istoday = obj.getInt("ISTODAY");
        // HANDMANNAME exists because the field list aliases e.epname as handmanname.
        String handman = obj.getString("HANDMANNAME");
        // Unlike Paycurr, the constructor gets no customer id or pay id. Those were read above
        // only to check that they exist.
        incomecurr = new Incomecurr(id, noteno, notedate, handno, custname, payname, curr, remark, statetag, istoday);
        incomecurr.setHouseName(housename);
        incomecurr.setHandman(handman);
        return noteno;
    }

    /**
     * Loads payment and balance data for progids 1102, 1201, 1302 and 1303 once every line page is
     * in, then prints on the main thread. It takes no inputs and reads the static bean, xxx,
     * header objects and printList, so it is started only from printTask.onPostExecute, after
     * those are set.
     */
    @SuppressLint("InlinedApi")
    public static class getWareSalePayTask extends AsyncTask<String, List<String>, ArrayList<PayWay>> {
        @Override
        protected void onPostExecute(ArrayList<PayWay> list) {
            super.onPostExecute(list);
            // A null result means the request failed, returned syserror, or hit an exception while
            // parsing. The document is then dropped without a message.
            if (null != list) {
                try {
                    // Dispatch uses the progid of the static bean, the request print() stored
                    // last.
                    switch (bean.getProgid()) {
                        case 1102:
                            if (PrtUtil.isSUNMI()) {
                                // For purchases, the SUNMI and Woosim routines take no footer,
                                // header or settings string, while ZQ and PrinterUtil take all
                                // three.
                                sunmiPrinterUtils.printWareinh(wareinh, printList, listPayWay, incomebalMap, hzfs, quote, service);
                            } else if (PrtUtil.isWoosim(device)) {
                                woosimPrinterUtil.printWareinh(wareinh, printList, listPayWay, incomebalMap, hzfs, quote, service);
                            } else if (PrtUtil.isZQ(device)) {
                                mZQPrinterUtil.printWareinh(wareinh, printList, listPayWay, incomebalMap, hzfs, quote, foot, header,xxx,service);
                            } else {
                                printutil.printWareinh(wareinh, printList, listPayWay, incomebalMap, hzfs, quote, foot, header,xxx, service);
                            }
                            break;
                        case 1201://零售单
                            if (PrtUtil.isSUNMI()) {
                                // Retail printing passes the salesperson list separately from the
                                // header object and gets no balance map.
                                sunmiPrinterUtils.printShopsale(wareouth, printList, listPayWay, wareouth.getSaleman(), hzfs, quote, foot, header, service);
                            } else if (PrtUtil.isWoosim(device)) {
                                woosimPrinterUtil.printShopsale(wareouth, printList, listPayWay, wareouth.getSaleman(), hzfs, quote, foot, header, service, xxx, MyApplication.getContext());
                            } else if (PrtUtil.isZQ(device)) {
                                mZQPrinterUtil.printShopsale(wareouth, printList, listPayWay, wareouth.getSaleman(), hzfs, quote, foot, header, service, xxx, MyApplication.getContext());
                            } else {
                                printutil.printShopsale(wareouth, printList, listPayWay, wareouth.getSaleman(), hzfs, quote, foot, header, service, xxx, MyApplication.getContext());
                            }
                            break;
                        case 1302: // 销售单
                            if (PrtUtil.isSUNMI()) {
                                sunmiPrinterUtils.printWareouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service);
                            } else if (PrtUtil.isWoosim(device)) {
                                woosimPrinterUtil.printWareouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header,service,xxx,MyApplication.getContext());
                            } else if (PrtUtil.isZQ(device)) {
                                mZQPrinterUtil.printWareouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header,service,xxx,MyApplication.getContext());
                            } else {
                                printutil.printWareouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx,MyApplication.getContext());
                            }
                            break;
                        case 1303: // 销售退货
                            if (PrtUtil.isSUNMI()) {
                                sunmiPrinterUtils.printRefundouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service);
                            } else if (PrtUtil.isWoosim(device)) {
                                woosimPrinterUtil.printRefundouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, MyApplication.getContext());
                            } else if (PrtUtil.isZQ(device)) {
                                mZQPrinterUtil.printRefundouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx, MyApplication.getContext());
                            } else {
                                printutil.printRefundouth(wareouth, printList, listPayWay, incomebalMap, hzfs, quote, foot, header, service, xxx,MyApplication.getContext());
                            }
                            break;
                        default:
                            break;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected ArrayList<PayWay> doInBackground(String... params) {
            // Both collections are replaced rather than cleared, so a list handed to a printer
            // earlier is left as it was.
            incomebalMap = new HashMap<>();
            listPayWay = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("noteno", bean.getNoteid());
                // houseid is sent only when the bean has a non-empty one.
                if (!TextUtils.isEmpty(bean.getHouseid())) {
                    jsonObject.put("houseid", bean.getHouseid());
                }
                // The action depends on the progid, and 1102 also sends the settings string. This
                // task is started only for these four progids, so action always gets a value.
                String action = null;
                if (bean.getProgid() == 1102) {
                    action = "getwareinpaye";
                    jsonObject.put("xxx", xxx);
                } else if (bean.getProgid() == 1201) {
                    action = "getwaresalepay";
                } else if (bean.getProgid() == 1302) {
                    action = "getwareoutpaye";
                } else if (bean.getProgid() == 1303) {
                    action = "getrefundoutpaye";
                }
                // A blocking post, running on the AsyncTask background thread.
                String response = HttpUtils.doPost(action, jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if (!json.has("syserror")) {
                    switch (bean.getProgid()) {
                        case 1102:
                        case 1302:
                        case 1303:
                            // A result of 0 or less leaves the map and the list empty but still
                            // returns that empty list, so printing goes ahead without payment
                            // data.
                            int result = json.getInt("result");
                            if (result > 0) {
                                // Money figures are normalised with ArithUtils.format(0, ...),
                                // while TOTALAMT is stored as received.
                                incomebalMap.put("TOTALCURR", ArithUtils.format(0, json.getString("TOTALCURR")));
                                incomebalMap.put("TOTALAMT", json.getString("TOTALAMT"));
                                incomebalMap.put("BALCURR", ArithUtils.format(0, json.getString("BALCURR")));
                                incomebalMap.put("BALCURR0", ArithUtils.format(0, json.getString("BALCURR0")));
                                incomebalMap.put("QKCURR", ArithUtils.format(0, json.getString("QKCURR")));
                                incomebalMap.put("FREECURR", ArithUtils.format(0, json.getString("FREECURR")));
                                incomebalMap.put("CHECKCURR", ArithUtils.format(0, json.getString("CHECKCURR")));
                                JSONArray jsonArray2 = json.getJSONArray("PAYLIST");
                                for (int i = 0; i < jsonArray2.length(); i++) {
                                    JSONObject obj = jsonArray2.getJSONObject(i);
                                    // Only these three progids keep a pay number for each payment
                                    // line.
                                    String payno = obj.getString("PAYNO");
                                    String payname = obj.getString("PAYNAME");
                                    String curr = ArithUtils.format(0, obj.getString("CURR"));
                                    PayWay item = new PayWay();
                                    item.setPayname(payname);
                                    item.setCurr(curr);
                                    item.setPayno(payno);
                                    listPayWay.add(item);
                                }
                            }
                            break;
                        case 1201:
                            // Retail payments come as total and rows instead of result and
                            // PAYLIST, and carry no pay number.
                            int total = json.getInt("total");
                            if (total > 0) {
                                JSONArray jsonArray = json.getJSONArray("rows");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    String payname = obj.getString("PAYNAME");
                                    String curr = ArithUtils.format(0, obj.getString("CURR"));
                                    PayWay item = new PayWay();
                                    item.setPayname(payname);
                                    item.setCurr(curr);
                                    listPayWay.add(item);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Returned only when the response had no syserror. An exception part way
                    // through the loop skips this line, and the list filled so far is not printed.
                    return listPayWay;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null covers syserror and every caught exception.
            return null;
        }
    }

    /**
     * Each run loads one page of the current document's lines into printList. The task chains a
     * new instance until every page is in, then prints or hands over to getWareSalePayTask.
     * Progress lives in the static page and total fields, not in the instance.
     */
    static class printTask extends AsyncTask<String, Void, ArrayList<Wareoutm>> {
        /**
         * Copied from the bean's progid when the task is created. It picks the print routine, and
         * which row fields are read as discount and price0.
         */
        int tag;
        BluetoothService service;
        BluetoothDevice device;
        YunPrtBean bean;

        @Override
        protected void onPostExecute(ArrayList<Wareoutm> list) {
            super.onPostExecute(list);
            // total is -1 when the page request failed; the document is dropped.
            if (total < 0) {
                page = 1;
                return;
            }
            // page has already moved past the page just loaded, so this is true once the page - 1
            // pages of Constants.ROWS lines loaded cover total. page is then reset to 1 for the
            // next document. A total of 0 prints at once with an empty line list.
            if ((page - 1) * Constants.ROWS >= total) {
                page = 1;
                // The printers read the static printList, which holds every page. The list passed
                // into this method is not used.
                switch (tag) {
                    case 1101: // 采购订单
                        try {
                            if (PrtUtil.isSUNMI()) {
                                sunmiPrinterUtils.printProver(provorderh, printList, hzfs, quote, service);
                            } else if (PrtUtil.isWoosim(device)) {
                                woosimPrinterUtil.printProver(provorderh, printList, hzfs, quote, service);
                            } else if (PrtUtil.isZQ(device)) {
                                mZQPrinterUtil.printProver(provorderh, printList, hzfs, quote,foot,header,xxx, service);
                            } else {
                                printutil.printProver(provorderh, printList, hzfs, quote,foot,header,xxx, service);
                            }
                        } catch (UnsupportedEncodingException e2) {
                            e2.printStackTrace();
                        }
                        break;
                    case 1102:// 进货单
                        // Purchases need payment data first, and getWareSalePayTask prints when it
                        // finishes. Retail, sale and sale-return documents below do the same.
                        new getWareSalePayTask().execute();
                        break;
                    case 1103:// 进货退货单
                        try {
                            if (PrtUtil.isSUNMI()) {
                                sunmiPrinterUtils.printRefoundinh(wareinh, printList, hzfs, quote, foot, header, service);
                            } else if (PrtUtil.isWoosim(device)) {
                                woosimPrinterUtil.printRefoundinh(wareinh, printList, hzfs, quote, foot, header, service);
                            } else if (PrtUtil.isZQ(device)) {
                                mZQPrinterUtil.printRefoundinh(wareinh, printList, hzfs, quote, foot, header, xxx, service);
                            } else  {
                                printutil.printRefoundinh(wareinh, printList, hzfs, quote, foot, header,xxx, service);
                            }
                        } catch (UnsupportedEncodingException e2) {
                            e2.printStackTrace();
                        }
                        break;
                    case 1201:// 零售单
                        new getWareSalePayTask().execute();
                        break;
                    case 1301:// 客供布料订做
                        try {
                            if (PrtUtil.isSUNMI()) {
                                sunmiPrinterUtils.printCustomerh(custorder, printList, hzfs, quote, foot, header, service);
                            } else if (PrtUtil.isWoosim(device)) {
                                woosimPrinterUtil.printCustomerh(custorder, printList, hzfs, quote, foot, header, service);
                            } else if (PrtUtil.isZQ(device)) {
                                mZQPrinterUtil.printCustomerh(custorder, printList, hzfs, quote, foot, header,xxx, service);
                            } else  {
                                printutil.printCustomerh(custorder, printList, hzfs, quote, foot, header,xxx, service);
                            }
                        } catch (UnsupportedEncodingException e2) {
                            e2.printStackTrace();
                        }
                        break;
                    case 1302:// 销售单
                        new getWareSalePayTask().execute();
                        break;
                    case 1303:// 销售退货单
                        new getWareSalePayTask().execute();
                        break;
                    case 1308:// 申请退货单
                        try {
                            if (PrtUtil.isSUNMI()) {
                                sunmiPrinterUtils.printApplyOfReturn(custorder, printList, hzfs, quote, service);
                            } else if (PrtUtil.isWoosim(device)) {
                                woosimPrinterUtil.printApplyOfReturn(custorder, printList, hzfs, quote, service);
                            } else if (PrtUtil.isZQ(device)) {
                                mZQPrinterUtil.printApplyOfReturn(custorder, printList, hzfs, quote, service);
                            } else  {
                                printutil.printApplyOfReturn(custorder, printList, hzfs, quote, service);
                            }
                        } catch (UnsupportedEncodingException e2) {
                            e2.printStackTrace();
                        }
                        break;
                    // The allot, stock-check and opening-stock cases catch every exception, not
                    // only encoding errors, so any failure inside a printer routine is only
                    // logged.
                    case 1401:// 调拨订单
                        try {
                            if (PrtUtil.isSUNMI()) {
                                sunmiPrinterUtils.printAllotorderh(allotorderh, printList, hzfs, quote, service);
                            } else if (PrtUtil.isWoosim(device)) {
                                woosimPrinterUtil.printAllotorderh(allotorderh, printList, hzfs, quote, service);
                            } else if (PrtUtil.isZQ(device)) {
                                mZQPrinterUtil.printAllotorderh(allotorderh, printList, hzfs, quote,xxx, service);
                            } else  {
                                printutil.printAllotorderh(allotorderh, printList, hzfs, quote,xxx, service);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        break;
                    case 1402:// 调出单
                        try {
                            if (PrtUtil.isSUNMI()) {
                                sunmiPrinterUtils.printAllotouth(allotouth, printList, hzfs, quote, service);
                            } else if (PrtUtil.isWoosim(device)) {
                                woosimPrinterUtil.printAllotouth(allotouth, printList, hzfs, quote, service);
                            } else if (PrtUtil.isZQ(device)) {
                                mZQPrinterUtil.printAllotouth(allotouth, printList, hzfs, quote,xxx, service);
                            } else  {
                                printutil.printAllotouth(allotouth, printList, hzfs, quote,xxx, service);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        break;
                    case 1403:// 调入单
                        try {
                            if (PrtUtil.isSUNMI()) {
                                sunmiPrinterUtils.printAllotinh(allotinh, printList, hzfs, quote, service);
                            } else if (PrtUtil.isWoosim(device)) {
                                woosimPrinterUtil.printAllotinh(allotinh, printList, hzfs, quote, service);
                            } else if (PrtUtil.isZQ(device)) {
                                mZQPrinterUtil.printAllotinh(allotinh, printList, hzfs, quote,xxx, service);
                            } else  {
                                printutil.printAllotinh(allotinh, printList, hzfs, quote,xxx, service);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        break;
                    case 1501:
                        try {
                            if (PrtUtil.isSUNMI()) {
                                sunmiPrinterUtils.printTempcheckh(tempcheckh, printList, hzfs, quote, service);
                            } else if (PrtUtil.isWoosim(device)) {
                                woosimPrinterUtil.printTempcheckh(tempcheckh, printList, hzfs, quote, service);
                            } else if (PrtUtil.isZQ(device)) {
                                mZQPrinterUtil.printTempcheckh(tempcheckh, printList, hzfs, quote,service);
                            } else  {
                                printutil.printTempcheckh(tempcheckh, printList, hzfs, quote,service);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        break;
                    case 1508:// 期初库存
                        try {
                            if (PrtUtil.isSUNMI()) {
                                sunmiPrinterUtils.printFirsthouseh(firsthouseh, printList, hzfs, quote, service);
                            } else if (PrtUtil.isWoosim(device)) {
                                woosimPrinterUtil.printFirsthouseh(firsthouseh, printList, hzfs, quote, service);
                            } else if (PrtUtil.isZQ(device)) {
                                mZQPrinterUtil.printFirsthouseh(firsthouseh, printList, hzfs, quote, service);
                            } else  {
                                printutil.printFirsthouseh(firsthouseh, printList, hzfs, quote, service);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Inside this class, service, device and bean name this task's own fields, so the
                // next task inherits them unchanged. The static printTask field is pointed at the
                // new instance.
                printTask = new printTask();
                printTask.service = service;
                printTask.device = device;
                printTask.tag = bean.getProgid();
                printTask.bean = bean;
                printTask.execute();
            }
        }

        @Override
        protected ArrayList<Wareoutm> doInBackground(String... params) {
            // A new list starts only on page 1, and only when the old one has items. Later pages
            // append to the same list.
            if (page == 1 && printList.size() != 0) {
                printList = new ArrayList<>();
            }
            // Set to -1 before the request, so that a syserror or an exception before the count is
            // read makes onPostExecute drop the document.
            total = -1;
            JSONObject jsonObject;
            String result;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("noteno", bean.getNoteid());
                jsonObject.put("page", page);
                // Asks for one slice of Constants.ROWS lines at the current page. hzfs and sortfs
                // come from the settings, and the row parsing below switches on the same hzfs.
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("tablename", YunPrtDataUtil.tableName);
                jsonObject.put("hzfs", hzfs);
                jsonObject.put("sortfs", sortfs);
                result = HttpUtils.doPost("loadprintnoteno", jsonObject, 0);
                JSONObject json = new JSONObject(result);
                if (!json.has("syserror")) {
                    total = json.getInt("total");
                    JSONArray jsonArray = json.getJSONArray("rows");
                    if (total > 0) {
                        // page advances only when the server reports rows. On syserror or an
                        // exception, page keeps its value, total is -1 unless already read, and
                        // null is returned.
                        page++;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            String discount = null, price0;
                            // With hzfs 0 each row carries colour and size, with 1 colour only,
                            // and with 2 neither. Any other value adds no line, although the page
                            // still counts as loaded.
                            switch (hzfs) {
                                case 0:
                                    String warename = obj.getString("WARENAME");
                                    String wareno = obj.getString("WARENO");
                                    String color = obj.getString("COLORNAME");
                                    String size = obj.getString("SIZENAME");
                                    String amount = obj.getString("AMOUNT");
                                    String price = obj.getString("PRICE");
                                    // Progids 1401, 1402, 1403, 1501, 1308 and 1508 read no
                                    // DISCOUNT or PRICE0. Their price0 is the formatted PRICE and
                                    // their discount stays unset.
                                    if (tag != 1401 && tag != 1402 && tag != 1403 && tag != 1501 && tag != 1308 && tag != 1508) {
                                        // Discount is formatted with ArithUtils.format(1, ...) and
                                        // money values with format(0, ...).
                                        discount = ArithUtils.format(1, obj.getString("DISCOUNT"));
                                        price0 = ArithUtils.format(0, obj.getString("PRICE0"));
                                    } else {
                                        price0 = ArithUtils.format(0, obj.getString("PRICE"));
                                    }
                                    String curr = ArithUtils.format(0, obj.getString("CURR"));
                                    Wareoutm warm = new Wareoutm();
                                    warm.setWarename(warename);
                                    warm.setWareno(wareno);
                                    warm.setColor(color);
                                    warm.setSize(size);
                                    warm.setPrice0(price0);
                                    warm.setPrice(price);
                                    warm.setAmount(amount);
                                    if (tag != 1401 && tag != 1402 && tag != 1403 && tag != 1501 && tag != 1308 && tag != 1508) {
                                        warm.setDiscount(discount);
                                    }
                                    warm.setCurr(curr);
                                    printList.add(warm);
                                    break;
                                case 1:
                                    String warename1 = obj.getString("WARENAME");
                                    String wareno1 = obj.getString("WARENO");
                                    String color1 = obj.getString("COLORNAME");
                                    String amount1 = obj.getString("AMOUNT");
                                    String price1 = obj.getString("PRICE");
                                    curr = ArithUtils.format(0, obj.getString("CURR"));
                                    warm = new Wareoutm();
                                    warm.setWarename(warename1);
                                    warm.setWareno(wareno1);
                                    // price0 starts as the raw PRICE and is replaced by the
                                    // formatted PRICE0 only for progids that carry a discount. For
                                    // the six excluded progids it stays unformatted, unlike in the
                                    // hzfs 0 branch.
                                    warm.setPrice0(price1);
                                    warm.setColor(color1);
                                    warm.setPrice(price1);
                                    warm.setAmount(amount1);
                                    if (tag != 1401 && tag != 1402 && tag != 1403 && tag != 1501 && tag != 1308 && tag != 1508) {
                                        discount = ArithUtils.format(1, obj.getString("DISCOUNT"));
                                        warm.setDiscount(discount);
                                        price0 = ArithUtils.format(0, obj.getString("PRICE0"));
                                        warm.setPrice0(price0);
                                    }
                                    warm.setCurr(curr);
                                    printList.add(warm);
                                    break;
                                case 2:
                                    String warename2 = obj.getString("WARENAME");
                                    String wareno2 = obj.getString("WARENO");
                                    String amount2 = obj.getString("AMOUNT");
                                    String price2 = obj.getString("PRICE");
                                    curr = ArithUtils.format(0, obj.getString("CURR"));
                                    warm = new Wareoutm();
                                    warm.setWarename(warename2);
                                    warm.setWareno(wareno2);
                                    warm.setPrice0(price2);
                                    warm.setPrice(price2);
                                    warm.setAmount(amount2);
                                    if (tag != 1401 && tag != 1402 && tag != 1403 && tag != 1501 && tag != 1308 && tag != 1508) {
                                        discount = ArithUtils.format(1, obj.getString("DISCOUNT"));
                                        warm.setDiscount(discount);
                                        price0 = ArithUtils.format(0, obj.getString("PRICE0"));
                                        warm.setPrice0(price0);
                                    }
                                    warm.setCurr(curr);
                                    printList.add(warm);
                                    break;
                            }
                        }
                        // Returns the whole collected list, not just this page.
                        return printList;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Also reached when total is 0, since that case skips the parsing.
            return null;
        }
    }

    /**
     * Fetches the print settings for one progid on a background thread. It saves them in
     * preferences under that progid, copies them into the static fields, and then runs the
     * printTask that print() prepared. It only executes that existing instance, so it has to start
     * after print() has created it.
     */
    private static class getParameterTask extends AsyncTask<String, List<String>, Map<String, String>> {
        /**
         * Set from params[0] in doInBackground and used in onPostExecute as the preferences file
         * name.
         */
        int tag;

        @Override
        protected void onPostExecute(Map<String, String> map2) {
            super.onPostExecute(map2);
            // On failure the waiting printTask never runs, so the document is dropped with no
            // message. page and printList stay as they were.
            if (map2 == null) {
                return;
            }
            map = map2;
            YunPrtDataUtil.xxx = map.get("XXX");
            // A first character that is not a digit throws NumberFormatException here on the main
            // thread, and this code does not catch it.
            hzfs = Integer.parseInt(map.get("XXX").substring(0, 1));
            quote = map.get("XXX").substring(1, 2);
            if ("0".equals(quote)) {
                quote = "1";
            }
            int PrintClass;
            // doInBackground never returns a string shorter than 3 characters, so for its results
            // PrintClass always comes from the third character.
            if (map.get("XXX").length() < 3) {
                PrintClass = 0;
            } else {
                // A PrintClass of 2 is folded into 0. For example, an 18-character string that
                // starts "102" and has '1' at index 17 gives hzfs 1, quote "0" then "1",
                // PrintClass 2 then 0, and sortfs 1.
                PrintClass = Integer.parseInt(map.get("XXX").substring(2, 3));
                if (PrintClass == 2) {
                    PrintClass = 0;
                }
                // the sort flag sits at index 17; shorter settings keep the previous value
                if (PrintClass == 0 && xxx.length() > 17) {
                    sortfs = Integer.parseInt(String.valueOf(xxx.charAt(17)));
                }
            }
            // Written to the same per-progid file that print() reads at the next print of this
            // type.
            SharedPreferences sp = MyApplication.getContext().getSharedPreferences(tag + "", Context.MODE_PRIVATE);
            SharedPreferences.Editor et = sp.edit();
            et.putInt("HZFS", hzfs);
            et.putInt("PrintClass", PrintClass);
            et.putString("QUOTE", quote);
            // Only these five progids get a header and footer. doInBackground fills both with
            // optString for them, so neither is null here, at worst empty.
            if ((tag + "").equals("1201") || (tag + "").equals("1302") || (tag + "").equals("1303") || (tag + "").equals("1103") || (tag + "").equals("1301")) {
                foot = map.get("FOOTER");
                header = map.get("HEADER");
                // &nbsp; is replaced first, so "<br/>&nbsp;" becomes "<br/> " and then a line
                // break. Only "<br/>" followed by a space is converted. The header is saved as
                // received.
                if (foot.contains("&nbsp;")) {
                    // For example, "Thanks<br/>&nbsp;Welcome" becomes "Thanks<br/> Welcome" here
                    // and then "Thanks\nWelcome" below.
                    foot = foot.replace("&nbsp;", " ");
                }
                if (foot.contains("<br/> ")) {
                    foot = foot.replace("<br/> ", "\n");
                }
                et.putString("FOOTER", foot);
                et.putString("HEADER", header);
            }
            // commit writes synchronously, so the values are saved before printing starts.
            et.commit();
            // Starts the printTask created in print(). Every later page is started by printTask
            // itself.
            printTask.execute();
        }

        @Override
        protected Map<String, String> doInBackground(String... params) {
            // The int field holds the progid for onPostExecute. The local string tag below hides
            // it and is the value sent in the request.
            tag = Integer.parseInt(params[0]);
            try {
                String tag = params[0];
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("progid", tag);
                // houseid is sent only for the five progids that also get a header and footer.
                if (tag.equals("1201") || tag.equals("1302") || tag.equals("1303") || tag.equals("1103") || tag.equals("1301")) {
                    jsonObject.put("houseid", params[1]);
                }
                // A blocking post, running on the background thread.
                String response = HttpUtils.doPost("getprintcs", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if (!json.has("syserror")) {
                    // A result of 0 or less logs msg and returns null, the same outcome as a
                    // syserror.
                    int result = json.getInt("result");
                    if (result > 0) {
                        String xxx = json.getString("XXX");
                        if (TextUtils.isEmpty(xxx)) {
                            // An empty value, or one of 2 characters or fewer, is replaced by a
                            // 17-character default of zeros. That default gives hzfs 0, quote "1"
                            // after folding, and PrintClass 0, and because it is exactly 17 long
                            // it leaves sortfs unchanged.
                            xxx = "00000000000000000";
                        }
                        if (xxx.length() <= 2) {
                            xxx = "00000000000000000";
                        }
                        // The static map is set here on the background thread, and onPostExecute
                        // then stores the same object again.
                        map = new HashMap<>();
                        if ((tag + "").equals("1201") || (tag + "").equals("1302") || (tag + "").equals("1303") || (tag + "").equals("1103") || (tag + "").equals("1301")) {
                            // optString gives an empty string for a missing footer or header.
                            String footer = json.optString("PRTFOOTER");
                            String header = json.optString("PRTHEADER");
                            map.put("HEADER", header);
                            map.put("FOOTER", footer);
                        }

                        map.put("XXX", xxx);
                        return map;
                    } else {
                        // The message is only logged. The user sees nothing, and the document is
                        // dropped through the null result.
                        String msg = json.getString("msg");
                        Log.e("errorinfo", msg);
                    }
                } else {
                    Log.e("errorinfo", json.getString("syserror"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
