/*
 * Starts printing the document named by the bean's progid and note id over a Bluetooth printer
 * service. It refuses with a toast when the service is absent or its state is not 3, then loads
 * the per-progid layout options HZFS and QUOTE into a fresh PrtZIP. Each supported progid picks a
 * server path and a column list, asks SunTotalPart.getprintdata to fill the PrtZIP, and for most
 * kinds hands the result with a table name to GetPrintSeeting.getParameter; 1601 and 1607 are
 * instead printed directly here. 1502 only shows a toast, and any unlisted progid leads to no
 * fetch or print.
 */
package com.calsatro.skydstore.utils.yunUtil;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.bean.YunPrtBean;
import com.calsatro.skydstore.domain.Incomecurr;
import com.calsatro.skydstore.domain.Paycurr;
import com.calsatro.skydstore.utils.PrinterUtil;
import com.calsatro.skydstore.utils.PrtUtil;
import com.calsatro.skydstore.utils.SunmiPrinterUtils;
import com.calsatro.skydstore.utils.ToastUtils;
import com.calsatro.skydstore.utils.WoosimPrinterUtil;
import com.calsatro.skydstore.utils.ZQPrinterUtil;
import com.calsatro.skydstore.utils.yunUtil.zip.PrtZIP;
import com.calsatro.skydstore.utils.yunUtil.zip.SunTotalPart;

import java.io.UnsupportedEncodingException;

public class YunPrtDataUtil2 {
    public static void print(BluetoothService service, BluetoothDevice device , YunPrtBean bean) {

        // The four printer helpers are created up front but only used by the 1601 and 1607
        // branches.
        PrinterUtil printutil = new PrinterUtil();
        SunmiPrinterUtils sunmiPrinterUtils = new SunmiPrinterUtils();
        WoosimPrinterUtil woosimPrinterUtil = new WoosimPrinterUtil();
        ZQPrinterUtil mZQPrinterUtil = new ZQPrinterUtil();



        // Service, device and bean travel inside the PrtZIP so later stages read them from it, as
        // GetWareSalePay.prt does.
        PrtZIP prtZIP = new PrtZIP();
        prtZIP.setService(service);
        prtZIP.setDevice(device);
        prtZIP.setBean(bean);

        // A null service and a service whose getState() is anything but 3 get the same toast and
        // return before any preference read or server request.
        if (service == null) {
            ToastUtils.show("你没有连接到一个设备!");
            return;
        }
        if (service.getState() != 3) {
            ToastUtils.show("你没有连接到一个设备!");
            return;
        }


        String printUrl = "";
        String tablename, strfield;
        int progid = bean.getProgid();

        // Layout options are kept per document kind: the preferences file is named after the
        // progid, e.g. progid 1201 reads the file "1201". Without saved values hzfs is 0 and quote
        // is "1".
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(progid + "", Context.MODE_PRIVATE);
        int hzfs = sp.getInt("HZFS", 0);
        String quote = sp.getString("QUOTE", "1");

        prtZIP.setHzfs(hzfs);
        prtZIP.setQuote(quote);
        switch (progid) {

            // Each case follows one pattern: printUrl names the server call, strfield is an
            // SQL-style select list over aliased tables, and tablename is what
            // GetPrintSeeting.getParameter receives.
            case 1102:
                printUrl = "getwareinhbyid";
                tablename = "wareinm";
                strfield = "a.id,a.noteno,a.accid,a.totalcurr,a.orderno,a.totalamt,a.notedate,a.totalcost," +
                        "a.remark,a.houseid,c.housename,a.provid,b.provname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,c.tel,c.address,a.cleartag";
                // The returned PrtZIP replaces the local one, so getParameter receives whatever
                // getprintdata returns rather than necessarily the object built above.
                prtZIP = SunTotalPart.getprintdata(progid, strfield, bean.getNoteid(), printUrl,prtZIP);
                GetPrintSeeting.getParameter(prtZIP,tablename);

                break;
            case 1201:
                printUrl = "getwaresalehbyid";
                tablename = "wareoutm";
                // Retail sale asks for the most columns, including guest fields such as vipno,
                // balcent and balcurr and the payment fields checkcurr, freecurr, changecurr and
                // zpaycurr.
                strfield = "a.id,a.accid,a.noteno,a.notedate,a.dptid,a.guestid,a.houseid,a.remark," +
                        "a.ntid,a.handno,a.operant,a.totalcurr,a.totalamt,a.statetag,b.guestname,b.vipno,a.checkcurr,a.freecurr,a.changecurr,a.zpaycurr,b.mobile,b.balcent,b.balcurr,c.housename,d.discount,d.vtid,d.vtname,c.address,c.tel,a.cent,a.usecent,a.jfcurr,e.dptname,c.twobarimage";
                prtZIP = SunTotalPart.getprintdata(progid, strfield, bean.getNoteid(), printUrl,prtZIP);
                GetPrintSeeting.getParameter(prtZIP,tablename);
                break;
            // 1401, 1402 and 1403 each use their own path and table, and none of their column
            // lists holds a money total.
            case 1401:
                printUrl = "getallotorderhbyid";
                tablename = "allotorderm";
                strfield = "a.id,a.noteno,a.accid,a.notedate,a.houseid,a.remark,a.handno,a.operant,a.statetag,b.housename,b.tel,b.address,a.overbj";
                prtZIP = SunTotalPart.getprintdata(progid, strfield, bean.getNoteid(), printUrl,prtZIP);
                GetPrintSeeting.getParameter(prtZIP, tablename);


                break;
            case 1402:
                printUrl = "getallotouthbyid";
                tablename = "allotoutm";
                strfield = "a.id,a.noteno,a.accid,a.noteno1,a.orderno,a.notedate,a.houseid,a.remark,b.housename,a.tohouseid,a.handno,a.operant," +
                        "a.statetag,c.pricetype1";


                prtZIP = SunTotalPart.getprintdata(progid, strfield, bean.getNoteid(), printUrl,prtZIP);
                GetPrintSeeting.getParameter(prtZIP, tablename);
                break;
            case 1403:
                printUrl = "getallotinhbyid";
                tablename = "allotinm";
                strfield = "a.id,a.noteno,a.noteno1,a.accid,a.notedate,a.houseid,a.remark,b.housename,a.fromhouseid,a.handno,a.operant,a.statetag";

                prtZIP = SunTotalPart.getprintdata(progid, strfield, bean.getNoteid(), printUrl,prtZIP);
                GetPrintSeeting.getParameter(prtZIP, tablename);
                break;

            case 1301:
                printUrl = "getcustorderhbyid";
                tablename = "custorderm";
                strfield = "a.id,a.noteno,a.accid,a.notedate,a.custid,a.remark,b.custname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,a.overbj";

                prtZIP = SunTotalPart.getprintdata(progid, strfield, bean.getNoteid(), printUrl,prtZIP);
                GetPrintSeeting.getParameter(prtZIP,tablename);
                break;
            case 1302:
                printUrl = "getwareouthbyid";
                tablename = "wareoutm";
                strfield = "a.id,a.noteno,a.accid,a.notedate,a.totalcost,a.houseid,a.dptid,e.dptname," +
                        "a.totalcurr,a.totalamt,a.remark,c.housename,a.custid,b.custname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,b.address,b.tel,b.mobile,a.cleartag,a.fhtag,a.orderno,c.twobarimage";

                prtZIP = SunTotalPart.getprintdata(progid, strfield, bean.getNoteid(), printUrl,prtZIP);
                GetPrintSeeting.getParameter(prtZIP,tablename);
                break;
            // 1302 and 1303 share the getwareouthbyid path and the wareoutm table and differ only
            // in strfield: 1303 leaves out fhtag and orderno.
            case 1303:
                printUrl = "getwareouthbyid";
                tablename = "wareoutm";
                strfield = "a.id,a.noteno,a.totalcost,a.accid,a.notedate,a.houseid,a.remark,a.dptid,e.dptname,a.totalcurr,a.totalamt" +
                        ",c.housename,a.custid,b.custname,a.handno,a.operant,a.statetag,b.pricetype," +
                        "b.discount,b.address,b.tel,b.mobile,a.cleartag,c.twobarimage";


                prtZIP = SunTotalPart.getprintdata(progid, strfield, bean.getNoteid(), printUrl,prtZIP);
                GetPrintSeeting.getParameter(prtZIP,tablename);

                break;
            case 1308:
                printUrl = "getrefundaskhbyid";
                tablename = "refundoutm";
                strfield = "a.id,a.noteno,a.accid,a.notedate,a.custid,a.remark,b.custname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,b.tel,b.address";

                prtZIP = SunTotalPart.getprintdata(progid, strfield, bean.getNoteid(), printUrl,prtZIP);
                GetPrintSeeting.getParameter(prtZIP,tablename);

                break;
            // 1601 sets no tablename and skips GetPrintSeeting: prtInfo must be a Paycurr and is
            // printed at once, choosing the printer in the same order as elsewhere, isSUNMI first,
            // then Woosim and ZQ by device, else PrinterUtil.
            case 1601:
                printUrl = "getpaycurrbyid";
                strfield = "a.id,a.noteno,a.notedate,a.handno,b.provname,b.provid,c.payname,a.payid,a.curr,a.remark,a.statetag,a.lastop,d.houseid,d.housename";
                prtZIP = SunTotalPart.getprintdata(progid, strfield, bean.getNoteid(), printUrl,prtZIP);
                try {
                    if (PrtUtil.isSUNMI()){
                        sunmiPrinterUtils.printPaycurr((Paycurr) prtZIP.getPrtInfo(), service);

                    }else if (PrtUtil.isWoosim(device)){
                        woosimPrinterUtil.printPaycurr((Paycurr) prtZIP.getPrtInfo(), service);

                    }else if (PrtUtil.isZQ(device)){
                        mZQPrinterUtil.printPaycurr((Paycurr) prtZIP.getPrtInfo(), service);

                    }
                    else {
                        printutil.printPaycurr((Paycurr) prtZIP.getPrtInfo(), service);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            // Same direct-print path as 1601 but with an Incomecurr; the select list renames
            // e.epname to handmanname.
            case 1607:// 收款单
                printUrl = "getincomecurrbyid";
                strfield = "a.id,a.noteno,a.notedate,a.handno,b.custname,b.custid,c.payname,a.payid,a.curr,a.remark,a.statetag,a.lastop,d.houseid,d.housename,a.handmanid,e.epname as handmanname";
                prtZIP = SunTotalPart.getprintdata(progid,strfield,bean.getNoteid(), printUrl,prtZIP);
                try {
                    if (PrtUtil.isSUNMI()){
                        sunmiPrinterUtils.printIncomecurr((Incomecurr) prtZIP.getPrtInfo(), service);

                    }else if (PrtUtil.isWoosim(device)){
                        woosimPrinterUtil.printIncomecurr((Incomecurr) prtZIP.getPrtInfo(), service);

                    }else if (PrtUtil.isZQ(device)){
                        mZQPrinterUtil.printIncomecurr((Incomecurr) prtZIP.getPrtInfo(), service);

                    }
                    else {
                        printutil.printIncomecurr((Incomecurr) prtZIP.getPrtInfo(), service);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;

            // 1101 fetches overbj, as 1301 and 1401 also do.
            case 1101:// 采购订单
                printUrl = "getprovorderhbyid";
                tablename = "provorderm";
                strfield = "a.id,a.noteno,a.accid,a.notedate,a.remark,a.provid,b.provname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,a.overbj";
                prtZIP = SunTotalPart.getprintdata(progid, strfield, bean.getNoteid(), printUrl,prtZIP);
                GetPrintSeeting.getParameter(prtZIP, tablename);

                break;
            // 1508 and 1501 both use the tempcheckm table and the same columns in a different
            // order; only the server path differs.
            case 1508:
                printUrl = "getfirsthousehbyid";
                tablename = "tempcheckm";
                strfield = "a.id,a.noteno,a.accid,a.notedate,a.remark,a.houseid,a.handno,a.operant,a.statetag,b.housename";

                prtZIP = SunTotalPart.getprintdata(progid, strfield, bean.getNoteid(), printUrl,prtZIP);
                GetPrintSeeting.getParameter(prtZIP, tablename);
                break;
            case 1501:// 库存盘点
                printUrl = "gettempcheckhbyid";
                tablename = "tempcheckm";
                strfield = "a.id,a.noteno,a.accid,a.notedate,a.houseid,a.remark,a.handno,a.operant,a.statetag,b.housename";

                prtZIP = SunTotalPart.getprintdata(progid, strfield, bean.getNoteid(), printUrl,prtZIP);
                GetPrintSeeting.getParameter(prtZIP, tablename);
                break;
            // 1502 is refused with a toast and nothing is fetched.
            case 1502:
                ToastUtils.show("库存盘点暂不支持打印");
                break;
            // 1103 reuses the 1102 path and table but leaves totalcurr, orderno and totalamt out
            // of the column list.
            case 1103:

                printUrl = "getwareinhbyid";
                tablename = "wareinm";
                strfield = "a.id,a.noteno,a.accid,a.notedate,a.totalcost,a.houseid,a.remark,c.housename,a.provid,b.provname,a.handno,a.operant,a.statetag,b.pricetype,b.discount,c.tel,c.address,a.cleartag";

                prtZIP = SunTotalPart.getprintdata(progid, strfield, bean.getNoteid(), printUrl,prtZIP);
                GetPrintSeeting.getParameter(prtZIP, tablename);
                break;
        }
    }

}
