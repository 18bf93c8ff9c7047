/*
 * Turns business documents into lists of PrintItemObj text blocks and sends them to an
 * AidlPrinter. The documents include payments, costs, discounts, opening balances, orders, stock
 * movements, sales, a daily goods reconciliation and a cashier shift summary. Every public method
 * that takes a printer first calls isPrinterPrepared, which shows a toast and stops when the
 * printer state is nonzero. It then adds a centred size-24 title and size-14 body blocks,
 * repeating them once per copy when a copy-count string is given, and passes the whole list to
 * print in a single call. Item rows come from printDataList or printDataList2, which align columns
 * by GBK byte width through headAddSpace, nextAddSpace and cutByteByGBK, most rows adding up to 32
 * bytes. The fields printText, sellNum and returnNum are instance state shared by all calls:
 * printDataList adds to the counters and printWareouth reads them.
 */
package com.calsatro.skydstore.utils;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.printer.AidlPrinterListener;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Allotinh;
import com.calsatro.skydstore.domain.Allotorderh;
import com.calsatro.skydstore.domain.Allotouth;
import com.calsatro.skydstore.domain.Custorderh;
import com.calsatro.skydstore.domain.FirstIncome;
import com.calsatro.skydstore.domain.FirstPay;
import com.calsatro.skydstore.domain.Firsthouseh;
import com.calsatro.skydstore.domain.Incomecost;
import com.calsatro.skydstore.domain.Incomecurr;
import com.calsatro.skydstore.domain.Incomedisc;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Paycost;
import com.calsatro.skydstore.domain.Paycurr;
import com.calsatro.skydstore.domain.Paydisc;
import com.calsatro.skydstore.domain.Provorderh;
import com.calsatro.skydstore.domain.Tempcheckh;
import com.calsatro.skydstore.domain.Wareinh;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.domain.Wareoutm;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拉卡拉打印机方法
 */

public class LklPrinterUtils {

    /**
     * Every label here encodes to 10 GBK bytes, because a Chinese or full-width character counts
     * two bytes and an ASCII space or colon counts one. For example, NOTENO is 2+1+2+1+2+1+1 and
     * DATE is 2+2+2+2+1+1, so values printed after different labels start in the same column.
     */
    private final String NOTENO = "单 据 号: ";//单据编号
    private final String DATE = "日　　期: ";//日期
    private final String HANDNO = "自 编 号: ";//手动单号
    private final String REMARK = "备　　注: ";//备注
    private final String CUSTOMER = "客　　户: ";//客户
    private final String PAYWAY = "结算方式: ";//结算方式
    private final String PROVID = "供 应 商: ";//供应商
    private final String TECHINALSUPPORT = "";//技术支持
    private final String PRINTTIME = "打印时间: ";
    /**
     * TOTAL is 9 GBK bytes with no trailing space. The total rows append 23 more bytes after it,
     * so TOTAL, the quantity and the amount together fill 32 bytes.
     */
    private String TOTAL = "总    计:";//总计名称

    private final String HOUSE = "店    铺: ";//店铺
    private final String DRHOUSE = "调 入 方: ";//调入方
    private final String DCHOUSE = "调 出 方: ";//调出方
    private final String CURR = "金    额: ";//金额

    /**
     * Printed in place of unit price and amount, in both item rows and total rows, whenever the
     * masking rule of the calling method applies.
     */
    private final String MOSAIC = "****";//马赛克

    /**
     * Scratch buffer for the body text. Each print method starts a block with a plain assignment
     * rather than +=, so text left over from an earlier block or call never leaks into the next
     * item.
     */
    private String printText;//打印文本
    /**
     * sellNum sums positive row quantities and returnNum sums negative ones, so returnNum stays at
     * zero or below. Only compute changes them, and their values carry over between calls on the
     * same instance, which printWareouth relies on when it divides by the copy number.
     */
    int sellNum, returnNum;//销售，退货


    /**条码纸热敏纸打印采购付款
     * @param paycurr 采购付款
     * @param printer 打印机
     * @param context context
     * @param quote 打印联数
     * @throws UnsupportedEncodingException
     */
    public final void printPaycurr(Paycurr paycurr,AidlPrinter printer, Context context, String quote) throws
            UnsupportedEncodingException, RemoteException {
        // Returns before quote is parsed, so an unready printer never reaches the
        // NumberFormatException that a non-numeric quote would raise.
        if (!isPrinterPrepared(context,printer)) {return;}
        List<PrintItemObj> listPrint = new ArrayList<>();
        // The loop condition parses quote again on every pass. For example, "2" yields two copies
        // and four items (title plus body each), while "0" or a negative value leaves the list
        // empty and still sends it to print.
        for (int j = 0;j < Integer.parseInt(quote); j++) { //for open
            listPrint.add(new PrintItemObj("采购付款", 24, false, PrintItemObj.ALIGN.CENTER));
            // The preparer is read from the static MainActivity.epname at print time, not from the
            // payment record.
            printText = "制 单 人: " + MainActivity.epname + "\n";
            printText += NOTENO + paycurr.getNoteno() + "\n";//单据号
            printText += DATE + paycurr.getNotedate() + "\n";//日期
            // The 16 full-width dashes are 32 GBK bytes. No newline follows them, so the supplier
            // label comes next in the same string.
            printText += "－－－－－－－－－－－－－－－－";
            printText += PROVID + paycurr.getProvname() + "\n\n";//供应商
            // Payment method and amount share one line, separated by five spaces. The amount is
            // printed exactly as getCurr returns it, without the two-decimal formatting used by
            // the item-based documents.
            printText += PAYWAY + paycurr.getPayname() + "     " + paycurr.getCurr() + "\n";//结算方式-金额
            printText += "－－－－－－－－－－－－－－－－";
            printText += HANDNO + paycurr.getHandno() + "\n";//自编号
            printText += REMARK + paycurr.getRemark() + "\n";//备注
            // Four blank lines after the print time close each copy's body.
            printText += PRINTTIME + getTime() + "\n\n\n\n\n";
            listPrint.add(new PrintItemObj(printText, 14));
        } //for close
        // All copies go to the printer as one list in a single call, after the loop.
        print(listPrint,printer);
    }

    /**条码纸热敏纸打印供应商费用
     * @param paycost 供应商费用
     * @param printer 打印机
     * @param context context
     * @throws UnsupportedEncodingException
     */
    public final void printPaycost(Paycost paycost,AidlPrinter printer, Context context) throws
            UnsupportedEncodingException, RemoteException {
        // Prints one copy only, since there is no copy-count parameter.
        if (!isPrinterPrepared(context,printer)) {return;}

        // The title item holds two lines, house name then cost name. It uses the fixed text 采购费用
        // when progname is null or empty, because TextUtils.isEmpty treats both the same.
        printText = paycost.getHouseName() + "\n" ;
        if(!TextUtils.isEmpty(paycost.getProgname())) printText += paycost.getProgname() ;//费用名称
        else printText += "采购费用";

        List<PrintItemObj> listPrint = new ArrayList<>();
        // The whole two-line title is printed at size 24 and centred as one item.
        listPrint.add(new PrintItemObj(printText, 24, false, PrintItemObj.ALIGN.CENTER));

        printText = "制 单 人: " + MainActivity.epname + "\n";
        printText += NOTENO + paycost.getNoteno() + "\n";//单据编号
        printText += DATE + paycost.getNotedate() + "\n";//日期
        printText += "－－－－－－－－－－－－－－－－";
        printText += PROVID + paycost.getProvname() + "\n\n";//供应商
        // The PAYWAY label is reused here to show the cost item name from getCgname, followed by
        // the amount.
        printText += PAYWAY + paycost.getCgname() + "     " + paycost.getCurr() + "\n";//项目名称-金额
        printText += "－－－－－－－－－－－－－－－－";
        printText += HANDNO + paycost.getHandno() + "\n";//自编号
        printText += REMARK + paycost.getRemark() + "\n";//备注
        printText += PRINTTIME + getTime() + "\n\n\n\n\n";
        listPrint.add(new PrintItemObj(printText, 14));
        print(listPrint,printer);
    }

    /**条码纸热敏纸打印采购折让
     * @param paydisc 供应商折让
     * @param printer 打印机
     * @param context context
     * @throws UnsupportedEncodingException
     */
    public final void printPaydisc(Paydisc paydisc,AidlPrinter printer, Context context) throws
            UnsupportedEncodingException, RemoteException {

        // Unlike printPaycurr, this layout has no copy loop and no dashed separators. Each field
        // sits on its own line, including the amount after CURR.
        if (!isPrinterPrepared(context,printer)) {return;}

        List<PrintItemObj> listPrint = new ArrayList<>();
        listPrint.add(new PrintItemObj("采购折让", 24, false, PrintItemObj.ALIGN.CENTER));

        printText = "制 单 人: " + MainActivity.epname + "\n";
        printText += NOTENO + paydisc.getNoteno() + "\n";//单据编号
        // The date comes from getDate, while the payment layouts read getNotedate.
        printText += DATE + paydisc.getDate() + "\n";//日期
        // The house appears in the body here, whereas printPaycost and printIncomecurr put it in
        // the title.
        printText += HOUSE + paydisc.getHouseName() + "\n";//店铺
        printText += PROVID + paydisc.getProvname() + "\n";//供应商
        printText += CURR + paydisc.getCurr() + "\n";//金额
        printText += HANDNO + paydisc.getHandno() + "\n";//自编号
        printText += REMARK + paydisc.getRemark() + "\n";//备注
        printText += PRINTTIME + getTime() + "\n\n\n\n\n";
        listPrint.add(new PrintItemObj(printText, 14));
        print(listPrint,printer);
    }

    /**条码纸热敏纸打印销售收款
     * @param incomecurr 销售收款
     * @param printer 打印机
     * @param context context
     * @throws UnsupportedEncodingException
     */
    public final void printIncomecurr(Incomecurr incomecurr,AidlPrinter printer, Context context) throws
            UnsupportedEncodingException, RemoteException {
        // Single-copy receipt whose title carries the house name, like printPaycost.
        if (!isPrinterPrepared(context,printer)) {return;}

        // Title item is the house name, a line break, then the fixed document name, printed as one
        // centred size-24 block.
        printText = incomecurr.getHouseName() + "\n";
        printText += TECHINALSUPPORT+"销售收款";//技术支持

        List<PrintItemObj> listPrint = new ArrayList<>();
        listPrint.add(new PrintItemObj(printText, 24, false, PrintItemObj.ALIGN.CENTER));

        printText = "制 单 人: " + MainActivity.epname + "\n";
        printText += NOTENO + incomecurr.getNoteno() + "\n";//单据编号
        printText += DATE + incomecurr.getNotedate() + "\n";//日期
        printText += "－－－－－－－－－－－－－－－－";
        // CUSTOMER replaces the supplier label used on the payment side. Two newlines leave a
        // blank line before the payment-method line.
        printText += CUSTOMER + incomecurr.getCustname() + "\n\n";//客户
        // Settlement method and amount share one line, with the raw getCurr string after five
        // spaces.
        printText += PAYWAY + incomecurr.getPayname() + "     " + incomecurr.getCurr() + "\n";//结算方式-金额
        printText += "－－－－－－－－－－－－－－－－";
        printText += HANDNO + incomecurr.getHandno() + "\n";//自编号
        printText += REMARK + incomecurr.getRemark() + "\n";//备注
        printText += PRINTTIME + getTime() + "\n\n\n\n\n";
        listPrint.add(new PrintItemObj(printText, 14));
        print(listPrint,printer);
    }

    /**条码纸热敏纸打印客户费用
     * @param incomecost 客户费用
     * @param printer 打印机
     * @param context context
     * @throws UnsupportedEncodingException
     */
    public final void printIncomecost(Incomecost incomecost,AidlPrinter printer, Context context) throws
            UnsupportedEncodingException, RemoteException {
        // Customer-side counterpart of printPaycost, with a fixed document name instead of a
        // record-provided one.
        if (!isPrinterPrepared(context,printer)) {return;}

        printText = incomecost.getHouseName() + "\n";
        printText += TECHINALSUPPORT+"销售费用";//技术支持

        List<PrintItemObj> listPrint = new ArrayList<>();
        listPrint.add(new PrintItemObj(printText, 24, false, PrintItemObj.ALIGN.CENTER));

        printText = "制 单 人: " + MainActivity.epname + "\n";
        printText += NOTENO + incomecost.getNoteno() + "\n";//单据编号
        printText += DATE + incomecost.getNotedate() + "\n";//日期
        printText += "－－－－－－－－－－－－－－－－";
        printText += CUSTOMER + incomecost.getCustname() + "\n\n";//客户
        // As in printPaycost, PAYWAY labels the cost item name from getCgname rather than a
        // payment method.
        printText += PAYWAY + incomecost.getCgname() + "     " + incomecost.getCurr() + "\n";//项目名称-金额
        printText += "－－－－－－－－－－－－－－－－";
        printText += HANDNO + incomecost.getHandno() + "\n";//自编号
        printText += REMARK + incomecost.getRemark() + "\n";//备注
        printText += PRINTTIME + getTime() + "\n\n\n\n\n";
        listPrint.add(new PrintItemObj(printText, 14));
        print(listPrint,printer);
    }

    /**条码纸热敏纸打印销售折让
     * @param incomedisc 客户折让
     * @param printer 打印机
     * @param context context
     * @throws UnsupportedEncodingException
     */
    public final void printIncomedisc(Incomedisc incomedisc,AidlPrinter printer, Context context) throws
            UnsupportedEncodingException, RemoteException {

        // Customer-side counterpart of printPaydisc, with the same one-field-per-line layout and
        // no separators.
        if (!isPrinterPrepared(context,printer)) {return;}

        List<PrintItemObj> listPrint = new ArrayList<>();
        listPrint.add(new PrintItemObj("销售折让", 24, false, PrintItemObj.ALIGN.CENTER));

        printText = "制 单 人: " + MainActivity.epname + "\n";
        printText += NOTENO + incomedisc.getNoteno() + "\n";//单据编号
        printText += DATE + incomedisc.getDate() + "\n";//日期
        printText += HOUSE + incomedisc.getHouseName() + "\n";//店铺
        printText += CUSTOMER + incomedisc.getCustname() + "\n";//客户
        printText += CURR + incomedisc.getCurr() + "\n";//金额
        printText += HANDNO + incomedisc.getHandno() + "\n";//自编号
        printText += REMARK + incomedisc.getRemark() + "\n";//备注
        printText += PRINTTIME + getTime() + "\n\n\n\n\n";
        listPrint.add(new PrintItemObj(printText, 14));
        print(listPrint,printer);
    }

    /**条码纸热敏纸打印期初应付款
     * @param firstpay 期初应付款
     * @param printer 打印机
     * @param context context
     * @throws UnsupportedEncodingException
     */
    public final void printFirstpay(FirstPay firstpay,AidlPrinter printer, Context context) throws
            UnsupportedEncodingException, RemoteException {

        // Opening-payable slip. It has the same field order as printPaydisc, with the supplier
        // label and getDate as the date source.
        if (!isPrinterPrepared(context,printer)) {return;}

        List<PrintItemObj> listPrint = new ArrayList<>();
        listPrint.add(new PrintItemObj("期初应付款", 24, false, PrintItemObj.ALIGN.CENTER));

        printText = "制 单 人: " + MainActivity.epname + "\n";
        printText += NOTENO + firstpay.getNoteno() + "\n";//单据编号
        printText += DATE + firstpay.getDate() + "\n";//日期
        printText += HOUSE + firstpay.getHouseName() + "\n";//店铺
        printText += PROVID + firstpay.getProvname() + "\n";//供应商
        printText += CURR + firstpay.getCurr() + "\n";//金额
        printText += HANDNO + firstpay.getHandno() + "\n";//自编号
        printText += REMARK + firstpay.getRemark() + "\n";//备注
        printText += PRINTTIME + getTime() + "\n\n\n\n\n";
        listPrint.add(new PrintItemObj(printText, 14));
        print(listPrint,printer);
    }

    /**条码纸热敏纸打印期初应收款
     * @param firstincome 期初应收款
     * @param printer 打印机
     * @param context context
     * @throws UnsupportedEncodingException
     */
    public final void printFirstIncome(FirstIncome firstincome,AidlPrinter printer, Context context) throws
            UnsupportedEncodingException, RemoteException {

        // Opening-receivable slip, the customer-side twin of printFirstpay.
        if (!isPrinterPrepared(context,printer)) {return;}

        List<PrintItemObj> listPrint = new ArrayList<>();
        listPrint.add(new PrintItemObj("期初应收款", 24, false, PrintItemObj.ALIGN.CENTER));

        printText = "制 单 人: " + MainActivity.epname + "\n";
        printText += NOTENO + firstincome.getNoteno() + "\n";//单据编号
        printText += DATE + firstincome.getDate() + "\n";//日期
        printText += HOUSE + firstincome.getHouseName() + "\n";//店铺
        printText += CUSTOMER + firstincome.getCustname() + "\n";//客户
        printText += CURR + firstincome.getCurr() + "\n";//金额
        printText += HANDNO + firstincome.getHandno() + "\n";//自编号
        printText += REMARK + firstincome.getRemark() + "\n";//备注
        printText += PRINTTIME + getTime() + "\n\n\n\n\n";
        listPrint.add(new PrintItemObj(printText, 14));
        print(listPrint,printer);
    }


    /**条码纸热敏纸票据商品明细打印
     * @param list 私有货号，商品货号，商品名称，颜色，尺码，商品条码，数量
     * @param hzfs 0 填充 1 填充规格 2 单列
     * @param fillNum 为 1 且无打印权限时隐藏单价和金额
     *  @return
     * @throws UnsupportedEncodingException
     */
    public final String printDataList(List<Wareoutm> list, int hzfs, int fillNum,List<PrintItemObj> listPrint) throws UnsupportedEncodingException, RemoteException {
        // Permission is read once per call. Masking applies only when fillNum is 1 and the check
        // returns false, so callers that pass 0 always print prices.
        boolean hasPermisson = CommonUtils.judgePrintPermission();
        // The first item built below holds the dashed separator, the column header and a second
        // separator. Each row after it becomes its own size-14 item.
        StringBuilder builder = new StringBuilder();
        // "#0.00" keeps two decimals and at least one integer digit, so 5 becomes "5.00" and 0.5
        // becomes "0.50".
        DecimalFormat df = new DecimalFormat("#0.00");
        builder.append("－－－－－－－－－－－－－－－－\n");
        // Selects among three layouts. Any other hzfs adds no item at all to listPrint and returns
        // just the opening separator.
        switch (hzfs) {
            case 0://填充
                // Rows under this header use four right-aligned 8-byte columns (quantity, price,
                // discount, amount), which add up to 32 bytes.
                builder.append("商品数量    单价    折扣    金额").append("\n");
                builder.append("－－－－－－－－－－－－－－－－");
                listPrint.add(new PrintItemObj(builder.toString(),14));
                // Rows are grouped against the row before them. A label line (ware number, name,
                // colour, size) is printed for the first row and whenever the ware number or
                // colour changes; otherwise only the numbers line is printed. For example,
                // A/red/S, A/red/M, A/blue/S prints labels for the first and third rows only, so
                // the second row's size is not shown.
                for (int i = 0; i < list.size(); i++) {
                    Wareoutm wareoutm = list.get(i);
                    // Keeps only the text before the first dot, without rounding: "3.00" gives
                    // "3", "-2.00" gives "-2" and "2.9" gives "2". An empty amount gives an empty
                    // string, which compute counts as zero.
                    String number = wareoutm.getAmount().split("\\.")[0];
                    if (i == 0) {
                        builder = new StringBuilder();
                        // Masked row: quantity and discount stay visible, while price and amount
                        // are replaced with MOSAIC.
                        if(fillNum == 1 && !hasPermisson) {
                            builder.append(wareoutm.getWareno()).append(",").append(wareoutm.getWarename()).append("," + wareoutm.getColor()).append("," + wareoutm.getSize()).append("\n");
                            builder.append(headAddSpace(number, 8)).append(headAddSpace(MOSAIC, 8))
                                    .append(headAddSpace(wareoutm.getDiscount(), 8))
                                    .append((headAddSpace(MOSAIC, 8)));
                            // compute runs in every branch, masked or not, so the sale and return
                            // counters include every row.
                            compute(number);
                        } else {
                            builder.append(wareoutm.getWareno()).append(",").append(wareoutm.getWarename()).append("," + wareoutm.getColor()).append("," + wareoutm.getSize()).append("\n");
                            // Price and amount strings are parsed as double before formatting, so
                            // a non-numeric value throws NumberFormatException partway through
                            // building the list.
                            builder.append(headAddSpace(number, 8)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())), 8))
                                    .append(headAddSpace(wareoutm.getDiscount(), 8))
                                    .append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())), 8));
                            compute(number);
                        }
                        listPrint.add(new PrintItemObj(builder.toString(),14));
                    } else if (i > 0) {
                        Wareoutm wareoutm2 = list.get(i - 1);
                        // Ware numbers are compared with equals on the current row, so a null ware
                        // number throws NullPointerException here.
                        if(wareoutm.getWareno().equals(wareoutm2.getWareno())) {//货号相同
                            builder = new StringBuilder();
                            // Same ware number and same colour as the previous row: only the
                            // numbers line is printed, under the previous row's label.
                            if (wareoutm.getColor().equals(wareoutm2.getColor())) {
                                if(fillNum == 1 && !hasPermisson) {
                                    builder.append(headAddSpace(number, 8)).append(headAddSpace(MOSAIC, 8))
                                            .append(headAddSpace(wareoutm.getDiscount(), 8))
                                            .append((headAddSpace(MOSAIC, 8)));
                                    compute(number);
                                } else {
                                    builder.append(headAddSpace(number, 8))
                                            .append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())), 8))
                                            .append(headAddSpace(wareoutm.getDiscount(), 8))
                                            .append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())), 8));
                                    compute(number);
                                }
                                listPrint.add(new PrintItemObj(builder.toString(),14));
                            } else if (!wareoutm.getColor().equals(wareoutm2.getColor())) {
                                if(fillNum == 1 && !hasPermisson) {
                                    builder.append(wareoutm.getWareno()).append(",").append(wareoutm.getWarename()).append("," + wareoutm.getColor()).append("," + wareoutm.getSize()).append("\n");
                                    builder.append(headAddSpace(number, 8)).append(headAddSpace(MOSAIC, 8))
                                            .append(headAddSpace(wareoutm.getDiscount(), 8))
                                            .append(headAddSpace(MOSAIC, 8));
                                    compute(number);
                                } else {
                                    builder.append(wareoutm.getWareno()).append(",").append(wareoutm.getWarename()).append("," + wareoutm.getColor()).append("," + wareoutm.getSize()).append("\n");
                                    builder.append(headAddSpace(number, 8)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())), 8))
                                            .append(headAddSpace(wareoutm.getDiscount(), 8))
                                            .append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())), 8));
                                    compute(number);
                                }
                                listPrint.add(new PrintItemObj(builder.toString(),14));
                            }
                        } else if(!wareoutm.getWareno().equals(wareoutm2.getWareno())) {//货号不同
                            builder = new StringBuilder();
                            if(fillNum == 1 && !hasPermisson) {
                                builder.append(wareoutm.getWareno()).append(",").append(wareoutm.getWarename()).append("," + wareoutm.getColor()).append("," + wareoutm.getSize()).append("\n");
                                builder.append(headAddSpace(number, 8)).append(headAddSpace(MOSAIC, 8))
                                        .append(headAddSpace(wareoutm.getDiscount(), 8))
                                        .append(headAddSpace(MOSAIC, 8));
                                compute(number);
                            } else {
                                builder.append(wareoutm.getWareno()).append(",").append(wareoutm.getWarename()).append("," + wareoutm.getColor()).append("," + wareoutm.getSize()).append("\n");
                                builder.append(headAddSpace(number, 8)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())), 8))
                                        .append(headAddSpace(wareoutm.getDiscount(), 8))
                                        .append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())), 8));
                                compute(number);
                            }
                            listPrint.add(new PrintItemObj(builder.toString(),14));
                        }
                    }
                }
                break;
            // Unmasked rows have a name line and then colour left-aligned in 8 bytes, quantity 6,
            // price 8 and amount 10, which is 32 bytes. Masked rows instead show quantity, MOSAIC,
            // discount and MOSAIC in four 8-byte columns, with no colour.
            case 1://不填充规格
                builder.append("商品      数量    单价      金额").append("\n");
                builder.append("－－－－－－－－－－－－－－－－");
                listPrint.add(new PrintItemObj(builder.toString(),14));
                for (int i = 0; i < list.size(); i++) {
                    builder = new StringBuilder();
                    Wareoutm wareoutm = list.get(i);
                    // Quantity is truncated to its integer part, as in the first layout.
                    String number = wareoutm.getAmount().split("\\.")[0];
                    if(fillNum == 1 && !hasPermisson) {
                        builder.append(wareoutm.getWareno()).append(",").append(wareoutm.getWarename()).append("\n");
                        builder.append(headAddSpace(number, 8))
                                .append(headAddSpace(MOSAIC, 8))
                                .append(headAddSpace(wareoutm.getDiscount(), 8))
                                .append(headAddSpace(MOSAIC, 8));
                        compute(number);
                    } else {
                        builder.append(wareoutm.getWareno()).append(",").append(wareoutm.getWarename()).append("\n");
                        builder.append(nextAddSpace(wareoutm.getColor(), 8)).append(headAddSpace(number, 6))
                                .append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())), 8))
                                .append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())), 10));
                        compute(number);
                    }
                    listPrint.add(new PrintItemObj(builder.toString(),14));
                }
                break;
            // Name line only, with no colour or size. The numbers line is quantity 8 + price 10 +
            // amount 14 = 32 bytes.
            case 2://单列（既不填充规格又不填充颜色）
                builder.append("商品数量    单价            金额").append("\n");
                builder.append("－－－－－－－－－－－－－－－－");
                listPrint.add(new PrintItemObj(builder.toString(),14));
                for (int i = 0; i < list.size(); i++) {
                    builder = new StringBuilder();
                    Wareoutm wareoutm = list.get(i);
                    String number = wareoutm.getAmount().split("\\.")[0];
                    if(fillNum == 1 && !hasPermisson) {
                        // Masked variant of the single-column row: the quantity stays, and both
                        // money columns show MOSAIC at the same widths.
                        builder.append(wareoutm.getWareno() + "," + wareoutm.getWarename() + "\n").append(headAddSpace(number, 8)).append(headAddSpace(MOSAIC, 10))
                                .append(headAddSpace(MOSAIC, 14));
                        compute(number);
                    } else {
                        builder.append(wareoutm.getWareno() + "," + wareoutm.getWarename() + "\n").append(headAddSpace(number, 8)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())), 10))
                                .append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())), 14));
                        compute(number);
                    }
                    listPrint.add(new PrintItemObj(builder.toString(),14));
                }
                break;
        }
        // Returns the text of the last row built, or the header block if the list was empty. The
        // rows themselves have already been added to listPrint, which is the real output for
        // callers.
        return builder.toString();
    }


    /**条码纸热敏纸票据商品明细打印
     * @param list 私有货号，商品货号，商品名称，颜色，尺码，商品条码，数量
     * @param hzfs 0 填充 1 填充规格 2 单列
     * *  @return
     * @throws UnsupportedEncodingException
     */
    public final String printDataList2(List<Wareoutm> list, int hzfs,List<PrintItemObj> listPrint) throws UnsupportedEncodingException, RemoteException {
        // Unlike printDataList, this variant never masks prices and never calls compute, so
        // sellNum and returnNum are left unchanged.
        StringBuilder builder = new StringBuilder();
        DecimalFormat df = new DecimalFormat("#0.00");
        builder.append("－－－－－－－－－－－－－－－－\n");
        switch (hzfs) {
            case 0://填充
                // All three layouts share this header. Each numbers line is quantity 12 + price 8
                // + amount 12 = 32 bytes.
                builder.append("商品    数量    单价        金额").append("\n");
                builder.append("－－－－－－－－－－－－－－－－");
                listPrint.add(new PrintItemObj(builder.toString(),14));
                for (int i = 0; i < list.size(); i++) {
                    builder = new StringBuilder();
                    Wareoutm wareoutm = list.get(i);
                    String number = wareoutm.getAmount().split("\\.")[0];
                    // The label line carries ware number, name, colour and size for every row.
                    // There is no grouping against the previous row.
                    builder.append(wareoutm.getWareno()).append(",").append(wareoutm.getWarename()).append("," + wareoutm.getColor()).append("," + wareoutm.getSize()).append("\n");
                    builder.append(headAddSpace(number, 12)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())), 8)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())), 12));
                    listPrint.add(new PrintItemObj(builder.toString(),14));
                }
                break;
            case 1://不填充规格
                builder.append("商品    数量    单价        金额").append("\n");
                builder.append("－－－－－－－－－－－－－－－－");
                listPrint.add(new PrintItemObj(builder.toString(),14));
                for (int i = 0; i < list.size(); i++) {
                    builder = new StringBuilder();
                    Wareoutm wareoutm = list.get(i);
                    String number = wareoutm.getAmount().split("\\.")[0];
                    // Same as the first layout but without the size.
                    builder.append(wareoutm.getWareno()).append(",").append(wareoutm.getWarename()).append("," + wareoutm.getColor()).append("\n");
                    builder.append(headAddSpace(number, 12)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())), 8)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())), 12));
                    listPrint.add(new PrintItemObj(builder.toString(),14));
                }
                break;
            case 2://单列（既不填充规格又不填充颜色）
                builder.append("商品    数量    单价        金额").append("\n");
                builder.append("－－－－－－－－－－－－－－－－");
                listPrint.add(new PrintItemObj(builder.toString(),14));
                for (int i = 0; i < list.size(); i++) {
                    builder = new StringBuilder();
                    Wareoutm wareoutm = list.get(i);
                    String number = wareoutm.getAmount().split("\\.")[0];
                    // Only ware number and name on the label line, followed by the same 12/8/12
                    // numbers line.
                    builder.append(wareoutm.getWareno()+","+wareoutm.getWarename()+"\n").append(headAddSpace(number, 12)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())), 8)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())), 12));
                    listPrint.add(new PrintItemObj(builder.toString(),14));
                }
                break;
        }
        // Returns the last row's text. Callers use listPrint instead.
        return builder.toString();
    }

    /**
     * 补齐位数（后补）
     *
     * @param text   源字符串
     * @param length 指定长度
     * @return
     * @throws UnsupportedEncodingException
     */
    private static String nextAddSpace(String text, int length) throws UnsupportedEncodingException, RemoteException {
        // Measured in GBK bytes, not characters. Longer text is cut by cutByteByGBK, which also
        // pads; shorter text is padded on the right. For example, "商品" at length 8 is 4 bytes and
        // gains four spaces, while "商品颜色" at 8 bytes is returned unchanged.
        if (text.getBytes("GBK").length > length) {
            //字符串截取
            text = cutByteByGBK(text, length);
        } else {
            //补齐位数
            while (text.getBytes("GBK").length < length) {
                text = text + " ";
            }
        }
        return text;
    }

    /**
     * 补齐位数（前补）
     *
     * @param text   源字符串
     * @param length 指定长度
     * @return
     * @throws UnsupportedEncodingException
     */
    private static String headAddSpace(String text, int length) throws UnsupportedEncodingException, RemoteException {
        // Pads on the left until the GBK byte length reaches length, and never shortens. For
        // example, "12.50" at 8 becomes three spaces plus "12.50", while a 10-byte value at 8
        // stays 10 bytes and widens its row. A null text throws NullPointerException.
        while (text.getBytes("GBK").length < length) {
            text = " " + text;
        }
        return text;
    }

    /**
     * 累计销售数量和退货数量
     *
     * @param num
     */
    private void compute(String num) {
        // Empty or null text counts as zero. A value that is not a plain integer, such as "1.5",
        // throws NumberFormatException. Callers pass the integer part of the amount, so "3" adds 3
        // to sellNum, "-2" adds -2 to returnNum and "0" changes neither.
        int tmp = Integer.parseInt(TextUtils.isEmpty(num) ? "0" : num);
        if (tmp > 0) {
            sellNum += tmp;
        } else if (tmp < 0) {
            returnNum += tmp;
        }
    }

    /**
     * Formats the current instant in 24-hour time with the device's default time zone. A new
     * SimpleDateFormat is built on every call.
     */
    private static String getTime() { //获取当前时间
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sf.format(System.currentTimeMillis());
        return time;
    }


    /**
     * Splits on single spaces and reads the first two characters of each token as the high and low
     * nibble. For example, "0a ff" gives {10, -1}. Characters after the second in a token are
     * ignored, and a token shorter than two characters, such as the empty one produced by a double
     * space, throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] hexStringToBytes(String hexString) {
        String[] hexStrings = hexString.toLowerCase().split(" ");
        byte[] bytes = new byte[hexStrings.length];
        for (int i = 0; i < hexStrings.length; i++) {
            char[] hexChars = hexStrings[i].toCharArray();
            bytes[i] = (byte) (charToByte(hexChars[0]) << 4 | charToByte(hexChars[1]));
        }
        return bytes;
    }

    private static byte charToByte(char ch) {

        // The result is the character's position in the lowercase hex digit string, which is why
        // hexStringToBytes lowercases its input first. Any other character gives -1.
        return (byte) "0123456789abcdef".indexOf(ch);
    }

    /**
     * Adds characters while the running GBK byte count stays within length, then pads with spaces
     * to exactly length bytes. For example, "ABC中文" at 4 keeps "ABC" (3 bytes), since 中 would make
     * 5, then adds one space. A two-byte character that does not fit is dropped whole rather than
     * split.
     */
    public static String cutByteByGBK(String text, int length) throws
            UnsupportedEncodingException, RemoteException {
        //字符串截取
        String temp = "";
        int k = 0;
        for (int i = 0; i < text.length(); i++) {
            byte[] b = (text.charAt(i) + "").getBytes("GBK");
            k += b.length;
            if (k > length) {
                break;
            } else {
                temp += text.charAt(i);
            }
        }
        while (temp.getBytes("GBK").length < length) {
            temp = temp + " ";
        }
        text = temp;
        return text;
    }



    /**采购订单
     * @param type 采购订单表头
     * @param list 采购订单商品明细
     * @param hzfs 0 填充 1 填充规格 2 单列
     * @param quote 打印联数
     * @param printer 打印机
     * @param context context
     * @throws UnsupportedEncodingException
     */
    public final void printProver(Provorderh type, List<Wareoutm> list, int hzfs, String quote ,AidlPrinter printer, Context context) throws
            UnsupportedEncodingException, RemoteException {

        if (!isPrinterPrepared(context,printer)) {return;}

        List<PrintItemObj> listPrint = new ArrayList<>();
        DecimalFormat df = new DecimalFormat("#0.00");
        // Each copy adds, in order: the title, the header fields, the item rows from
        // printDataList, and a total block. The rows for copy two are built again from scratch, so
        // compute counts the same rows once per copy.
        for (int j = 0; j < Integer.parseInt(quote); j++) { //for open
            listPrint.add(new PrintItemObj("采购订单", 24, false, PrintItemObj.ALIGN.CENTER));
            printText = DATE + type.getNotedate() + "\n" ;//日期
            printText += PROVID + type.getProvname() + "\n";//供应商
            printText += NOTENO + type.getNoteno() + "\n";//单据号
            // Handno is always printed on a line fixed at 16 bytes. The 10-byte label alone gets
            // six trailing spaces, and a long value is cut, so "ABCDEFGH" prints as "自 编 号:
            // ABCDEF" because G would reach 17 bytes.
            if(TextUtils.isEmpty(type.getHandno())){
                printText += nextAddSpace(HANDNO,16) + "\n";//自编号
            }else{
                printText += nextAddSpace(HANDNO + type.getHandno(),16) + "\n";//自编号
            }
            if(TextUtils.isEmpty(type.getOperant())){
                printText += "制 单 人: " + "\n";//制单人
            }else{
                printText += "制 单 人: " + type.getOperant() + "\n";//制单人
            }
            // The remark uses the 摘    要 label rather than REMARK, and its line is left out when
            // the remark is empty.
            if(!TextUtils.isEmpty(type.getRemark())) {//备注
                printText += "摘    要: " + type.getRemark() + "\n";
            }

            listPrint.add(new PrintItemObj(printText, 14));
            // fillNum 1 lets rows hide price and amount when the permission check fails.
            printDataList(list, hzfs,1,listPrint);

            printText = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            // Permission is checked again so the total amount is masked by the same check as the
            // rows.
            boolean hasPermisson = CommonUtils.judgePrintPermission();
            // Width of the quantity after padding to at least 2 bytes. For example, a total
            // quantity of 5 gives " 5", which is 2 bytes, and 128 gives 3 bytes. The amount column
            // then takes the rest of the 23 bytes after TOTAL.
            int totalamtLength = headAddSpace(type.getTotalamt() + "", 2).getBytes("GBK").length;
            // The three cases print the same total line. An hzfs outside 0 to 2 leaves the total
            // line out while keeping both separators.
            switch (hzfs) {
                case 0://填充
                    if (!hasPermisson) {
                        // With quantity "15" the amount is padded to 21 bytes, so the line is 9 +
                        // 2 + 21 = 32 bytes.
                        printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(MOSAIC, 23 - totalamtLength) + "\n";
                    } else {
                        //总计
                        printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    }
                    break;
                case 1://不填充规格
                    if (!hasPermisson) {
                        printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(MOSAIC, 23 - totalamtLength) + "\n";
                    } else {
                        //总计
                        printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    }
                    break;
                case 2://单列（既不填充规格又不填充颜色）
                    if (!hasPermisson) {
                        printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(MOSAIC, 23 - totalamtLength) + "\n";
                    } else {
                        //总计
                        printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    }
                    break;
            }
            // Closing separator and print time, then three blank lines to end the copy.
            printText += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n" + PRINTTIME +getTime() + " \n\n\n\n" ;
            listPrint.add(new PrintItemObj(printText, 14));
        }
        print(listPrint,printer);
    }

    /**调拨订单打印，表头
     * @param type 调拨订单表头
     * @param list 调拨订单明细
     * @param hzfs 填充方式 0 填充 1 填充规格 2 单列（既不填充规格又不填充颜色）
     * @param quote 打印联数
     * @param printer 打印机
     * @param context context
     * @throws UnsupportedEncodingException
     */
    public final void printAllotorderh(Allotorderh type, List<Wareoutm> list, int hzfs, String quote ,AidlPrinter printer, Context context) throws
            UnsupportedEncodingException, RemoteException {

        if (!isPrinterPrepared(context,printer)) {return;}

        List<PrintItemObj> listPrint = new ArrayList<>();
        // Same copy structure as printProver, with the house in place of the supplier.
        for (int j = 0; j < Integer.parseInt(quote); j++) { //for open
            listPrint.add(new PrintItemObj("调拨订单", 24, false, PrintItemObj.ALIGN.CENTER));
            printText = DATE + type.getNotedate() + "\n" ;//日期
            printText += HOUSE + type.getHousename() + "\n";//店铺
            printText += NOTENO + type.getNoteno() + "\n";//单据号
            if(TextUtils.isEmpty(type.getHandno())){
                printText += nextAddSpace(HANDNO,16) + "\n";//自编号
            }else{
                printText += nextAddSpace(HANDNO + type.getHandno(),16) + "\n";//自编号
            }
            if(TextUtils.isEmpty(type.getOperant())){
                printText += "制 单 人: " + "\n";//制单人
            }else{
                printText += "制 单 人: " + type.getOperant() + "\n";//制单人
            }
            if(!TextUtils.isEmpty(type.getRemark())) {//备注
                printText += "摘    要: " + type.getRemark() + "\n";
            }

            listPrint.add(new PrintItemObj(printText, 14));
            // printDataList2 never masks, and the totals below are never masked either, so this
            // document always shows prices.
            printDataList2(list, hzfs,listPrint);

            printText = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            DecimalFormat df = new DecimalFormat("#0.00");
            // Same 23-byte split of the total line as in printProver, with no permission check.
            int totalamtLength = headAddSpace(type.getTotalamt() + "", 2).getBytes("GBK").length;
            switch (hzfs) {
                case 0:
                    //总计
                    printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    break;
                case 1:
                    //总计
                    printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    break;
                case 2:
                    //总计
                    printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    break;

            }
            printText += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n" +  PRINTTIME + getTime() + " \n\n\n\n" ;
            listPrint.add(new PrintItemObj(printText, 14));
        }
        print(listPrint,printer);
    }


    /**客户订单
     * @param type 客户订单表头
     * @param list 客户订单商品明细
     * @param hzfs 0 填充 1 填充规格 2 单列
     * @param quote 打印联数
     * @param foot 打印尾部
     * @param printer 打印机
     * @param context context
     * @throws UnsupportedEncodingException
     */
    public final void printCustomerh(Custorderh type, List<Wareoutm> list, int hzfs, String quote,String foot,String header ,AidlPrinter printer, Context context) throws
            UnsupportedEncodingException, RemoteException {

        if (!isPrinterPrepared(context,printer)) {return;}

        List<PrintItemObj> listPrint = new ArrayList<>();
        for (int j = 0; j < Integer.parseInt(quote); j++) { //for open
            // An optional caller-supplied header is printed as an extra centred title above the
            // document name in every copy.
            if(!TextUtils.isEmpty(header)) {
                listPrint.add(new PrintItemObj(header, 24, false, PrintItemObj.ALIGN.CENTER));
            }
            listPrint.add(new PrintItemObj("客户订单", 24, false, PrintItemObj.ALIGN.CENTER));
            printText = DATE + type.getNotedate() + "\n" ;//日期
            printText += CUSTOMER + type.getCustname() + "\n";//客户名称
            printText += NOTENO + type.getNoteno() + "\n";//单据号
            if(TextUtils.isEmpty(type.getHandno())){
                printText += nextAddSpace(HANDNO,16) + "\n";//自编号
            }else{
                printText += nextAddSpace(HANDNO + type.getHandno(),16) + "\n";//自编号
            }
            if(TextUtils.isEmpty(type.getOperant())){
                printText += "制 单 人: " + "\n";//制单人
            }else{
                printText += "制 单 人: " + type.getOperant() + "\n";//制单人
            }
            if(!TextUtils.isEmpty(type.getRemark())) {//备注
                printText += "摘    要: " + type.getRemark() + "\n";
            }

            listPrint.add(new PrintItemObj(printText, 14));
            // fillNum 0 turns masking off for the rows, and the totals here skip the permission
            // check, so prices always print.
            printDataList(list, hzfs,0,listPrint);

            printText ="＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            DecimalFormat df = new DecimalFormat("#0.00");
            int totalamtLength = headAddSpace(type.getTotalamt() + "", 2).getBytes("GBK").length;
            switch (hzfs) {
                case 0:
                    //总计
                    printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    break;
                case 1:
                    //总计
                    printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    break;
                case 2:
                    //总计
                    printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    break;

            }

            printText += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            // Optional footer text, added only when it is non-empty.
            if(!TextUtils.isEmpty(foot)) {
                printText += foot + "\n";
            }
            printText += PRINTTIME + getTime() + " \n\n\n\n" ;
            listPrint.add(new PrintItemObj(printText, 14));
        }
        print(listPrint,printer);
    }

    /**采购入库
     *@param type 采购入库表头
     *@param list 采购入库商品明细
     *@param list2 采购入库付款方式
     *@param map 金额，折让，销售款，欠款
     *@param hzfs 0 填充 1 填充规格 2 单列
     *@param quote 打印联数
     */
    public final void printWareinh(Wareinh type, List<Wareoutm> list,List<PayWay> list2, Map<String,String> map, int hzfs, String quote, AidlPrinter printer, Context context) throws
            UnsupportedEncodingException, RemoteException {
        // Uses an enclosing if instead of the early return used elsewhere; the effect is the same,
        // and nothing is printed when the printer is not ready.
        if (isPrinterPrepared(context,printer)) {
            List<PrintItemObj> listPrint = new ArrayList<>();
            DecimalFormat df = new DecimalFormat("#0.00");

            for(int j = 0; j < Integer.parseInt(quote); j++) { //for open
                listPrint.add(new PrintItemObj("采购入库", 24, false, PrintItemObj.ALIGN.CENTER));
                printText = DATE + type.getNotedate() + "\n" ;//日期
	            printText += HOUSE + type.getHousename() + "\n";//店铺
	            printText += PROVID + type.getProvname() + "\n";//供应商
	            printText += NOTENO + type.getNoteno() + "\n";//单据号
                // Only null gets the bare padded label. An empty handno goes to the else branch,
                // which adds nothing to the label and so prints the same padded line.
                if(type.getHandno() == null){
                    printText += nextAddSpace(HANDNO,16) + "\n";//自编号
                }else{
                    printText += nextAddSpace(HANDNO + type.getHandno(),16) + "\n";//自编号
                }
                if(!TextUtils.isEmpty(type.getRemark())) {//备注
                    printText += "摘    要: " + type.getRemark() + "\n";
                }

	            listPrint.add(new PrintItemObj(printText, 14));
                printDataList(list, hzfs,1,listPrint);
                printText = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
                boolean hasPermisson = CommonUtils.judgePrintPermission();
                // Totals come from the map rather than the header record. A missing TOTALAMT key
                // prints as the text null, and a missing money key makes Double.parseDouble throw
                // NullPointerException.
                int totalamtLength = headAddSpace(map.get("TOTALAMT") + "", 2).getBytes("GBK").length;
	            switch (hzfs) {
		            case 0://填充
                        if (!hasPermisson) {
                            // Masked when the permission check fails, even though the rows use the
                            // fillNum 1 rule with the same check.
                            printText += TOTAL + headAddSpace(map.get("TOTALAMT") + "", 2) + headAddSpace(MOSAIC, 23 - totalamtLength) + "\n";
                        } else {
                            //总计
                            printText += TOTAL + headAddSpace(map.get("TOTALAMT") + "", 2) + headAddSpace(df.format(Double.parseDouble(map.get("TOTALCURR"))), 23 - totalamtLength) + "\n";
                        }
			            break;
		            case 1://不填充规格
                        if (!hasPermisson) {
                            printText += TOTAL + headAddSpace(map.get("TOTALAMT") + "", 2) + headAddSpace(MOSAIC, 23 - totalamtLength) + "\n";
                        } else {
                            //总计
                            printText += TOTAL + headAddSpace(map.get("TOTALAMT") + "", 2) + headAddSpace(df.format(Double.parseDouble(map.get("TOTALCURR"))), 23 - totalamtLength) + "\n";
                        }
			            break;
		            case 2://单列（既不填充规格又不填充颜色）
                        if (!hasPermisson) {
                            printText += TOTAL + headAddSpace(map.get("TOTALAMT") + "", 2) + headAddSpace(MOSAIC, 23 - totalamtLength) + "\n";
                        } else {
                            //总计
                            printText += TOTAL + headAddSpace(map.get("TOTALAMT") + "", 2) + headAddSpace(df.format(Double.parseDouble(map.get("TOTALCURR"))), 23 - totalamtLength) + "\n";
                        }
			            break;
		            default:
			            break;
	            }
                // Discount total from FREECURR: the 9-byte label plus a 23-byte amount makes 32
                // bytes.
                printText +=  "折让金额:" + headAddSpace(df.format(Double.parseDouble(map.get("FREECURR"))),23) + "\n";
                listPrint.add(new PrintItemObj(printText, 14));
                // One line per payment method, all joined into a single item. A null or empty list
                // adds no item.
                if (list2 != null && list2.size() != 0) {
                    String pay = "";
                    for (PayWay p : list2) {
                        // Entries named 折让 are skipped, because the discount is already printed
                        // from FREECURR above.
                        if(!"折让".equals(p.getPayname())){
                            String paycur = p.getCurr();
                            String payname = p.getPayname();
                            double shoukuan2 = Double.parseDouble(paycur);
                            // The amount is right-aligned so the line reaches 32 bytes. For
                            // example, a 2-character name gives a 5-byte prefix, so the amount is
                            // padded to 27.
                            pay = pay + payname + ":" + headAddSpace(df.format(shoukuan2),32-(payname + ":").getBytes("GBK").length) + "\n" ;
                        }
                    }
                    listPrint.add(new PrintItemObj(pay, 14));
                }
                // The paid total is CHECKCURR from the map, not a sum of the payment lines printed
                // above.
                printText =  "付款合计:" + headAddSpace(df.format(Double.parseDouble(map.get("CHECKCURR"))),23) + "\n";
                printText +=  "上次欠款:" + headAddSpace(df.format(Double.parseDouble(map.get("BALCURR0"))),23) + "\n";
                printText +=  "本次欠款:" + headAddSpace(df.format(Double.parseDouble(map.get("QKCURR"))),23) + "\n";
                printText +=  "累计欠款:" + headAddSpace(df.format(Double.parseDouble(map.get("BALCURR"))),23) + "\n";

                printText += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
                // House address and phone come from the document header.
                String address  = type.getHouseAddress();
                String phone =  type.getHousePhone();
                // A null or empty address or phone just skips the line.
                if(!TextUtils.isEmpty(address)){
                    printText += "地    址: " + address + "\n";
                }
                if(!TextUtils.isEmpty(phone)){
                    printText += "电    话: " + phone + "\n";
                }
                if(TextUtils.isEmpty(type.getOperant())){
                    printText += "制 单 人: " + "\n";//制单人
                }else{
                    printText +=  "制 单 人: " + type.getOperant() + "\n";//制单人
                }
	            printText += "\n打印时间: " + getTime() + " \n\n\n\n" ;
                listPrint.add(new PrintItemObj(printText, 14));
            }
            print(listPrint,printer);
        }
    }


    /**期初入库
     * @param type 店铺
     * @param list 期初入库商品明细
     * @param hzfs 0 填充 1 填充规格 2 单列
     * @param quote 打印联数
     * @param printer 打印机
     * @param context context
     * @throws UnsupportedEncodingException
     */
    public final void printFirsthouseh(Firsthouseh type, List<Wareoutm> list, int hzfs, String quote, AidlPrinter printer, Context context) throws
            UnsupportedEncodingException, RemoteException {

        if (!isPrinterPrepared(context,printer)) {return;}

        List<PrintItemObj> listPrint = new ArrayList<>();
        // Opening stock document. It has no supplier line and lists rows through printDataList2,
        // so nothing is masked.
        for (int j = 0; j < Integer.parseInt(quote); j++) { //for open
            listPrint.add(new PrintItemObj("期初入库", 24, false, PrintItemObj.ALIGN.CENTER));
            printText = DATE + type.getNotedate() + "\n" ;//日期
            printText += HOUSE + type.getHousename() + "\n";//店铺
            printText += NOTENO + type.getNoteno() + "\n";//单据号
            if(type.getHandno() == null){
                printText += nextAddSpace(HANDNO,16) + "\n";//自编号
            }else{
                printText += nextAddSpace(HANDNO + type.getHandno(),16) + "\n";//自编号
            }
            if(TextUtils.isEmpty(type.getOperant())){
                printText += "制 单 人: " + "\n";//制单人
            }else{
                printText += "制 单 人: " + type.getOperant() + "\n";//制单人
            }
            if(!TextUtils.isEmpty(type.getRemark())) {//备注
                printText += "摘    要: " + type.getRemark() + "\n";
            }

            listPrint.add(new PrintItemObj(printText, 14));
            printDataList2(list, hzfs,listPrint);

            printText = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            DecimalFormat df = new DecimalFormat("#0.00");
            // Total quantity and amount are taken from the header record, not summed from the
            // rows.
            int totalamtLength = headAddSpace(type.getTotalamt() + "", 2).getBytes("GBK").length;
            switch (hzfs) {
                case 0:
                    //总计
                    printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    break;
                case 1:
                    //总计
                    printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    break;
                case 2:
                    //总计
                    printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    break;

            }
            printText += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n" +  PRINTTIME + getTime() + " \n\n\n\n" ;
            listPrint.add(new PrintItemObj(printText, 14));
        }
        print(listPrint,printer);
    }

    /**采购退货
     * @param type 采购退货表头
     * @param list 采购退货商品明细
     * @param hzfs 0 填充 1 填充规格 2 单列
     * @param quote 打印联数
     * @param printer 打印机
     * @param context context
     * @throws UnsupportedEncodingException
     */
    public final void printRefoundinh(Wareinh type, List<Wareoutm> list, int hzfs, String quote, String foot, String header, AidlPrinter printer, Context context) throws
            UnsupportedEncodingException, RemoteException {

        if (!isPrinterPrepared(context,printer)) {return;}

        List<PrintItemObj> listPrint = new ArrayList<>();
        for (int j = 0; j < Integer.parseInt(quote); j++) { //for open
            // Supplier return with optional header and footer, and the same masking rules as
            // printProver.
            if(!TextUtils.isEmpty(header)) {
                listPrint.add(new PrintItemObj(header, 24, false, PrintItemObj.ALIGN.CENTER));
            }
            listPrint.add(new PrintItemObj("采购退货", 24, false, PrintItemObj.ALIGN.CENTER));
            printText = DATE + type.getNotedate() + "\n" ;//日期
            printText += HOUSE + type.getHousename() + "\n";//店铺
            printText += PROVID + type.getProvname() + "\n";//供应商
            printText += NOTENO + type.getNoteno() + "\n";//单据号
            if(type.getHandno() == null){
                printText += nextAddSpace(HANDNO,16) + "\n";//自编号
            }else{
                printText += nextAddSpace(HANDNO + type.getHandno(),16) + "\n";//自编号
            }
            if(TextUtils.isEmpty(type.getOperant())){
                printText += "制 单 人: " + "\n";//制单人
            }else{
                printText += "制 单 人: " + type.getOperant() + "\n";//制单人
            }
            if(!TextUtils.isEmpty(type.getRemark())) {//备注
                printText += "摘    要: " + type.getRemark() + "\n";
            }

            listPrint.add(new PrintItemObj(printText, 14));
            // fillNum 1 masks the row prices when the permission check fails, matching the masked
            // total below.
            printDataList(list, hzfs, 1, listPrint);

            printText = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            DecimalFormat df = new DecimalFormat("#0.00");
            boolean hasPermisson = CommonUtils.judgePrintPermission();
            int totalamtLength = headAddSpace(type.getTotalamt() + "", 2).getBytes("GBK").length;
            switch (hzfs) {
                case 0:
                    if (!hasPermisson) {
                        printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(MOSAIC, 23 - totalamtLength) + "\n";
                    } else {
                        //总计
                        printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    }
                    break;
                case 1:
                    if (!hasPermisson) {
                        printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(MOSAIC, 23 - totalamtLength) + "\n";
                    } else {
                        //总计
                        printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    }
                    break;
                case 2:
                    if (!hasPermisson) {
                        printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(MOSAIC, 23 - totalamtLength) + "\n";
                    } else {
                        //总计
                        printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    }
                    break;
            }
            printText += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            String address = type.getHouseAddress();
            String phone = type.getHousePhone();
            if (!TextUtils.isEmpty(address)) {
                printText += "地    址: " + address + "\n";
            }

            if (!TextUtils.isEmpty(phone)) {
                printText += "电    话: " + phone + "\n";
            }
            // foot is added with no emptiness check, so a null foot prints as the text null and an
            // empty one leaves a blank line.
            printText += foot + "\n" ;
            printText += "打印时间: " + getTime() + " \n\n\n\n";
            listPrint.add(new PrintItemObj(printText, 14));
        }
        print(listPrint,printer);
    }

    /**批发退库
     * @param type 批发退库表头
     * @param list 批发退库商品明细
     * @param list2 批发退库付款方式
     * @param map 金额，折让，销售款，欠款
     * @param hzfs 0 填充 1 填充规格 2 单列
     * @param quote 打印联数
     * @param printer 打印机
     * @param context context
     * @throws UnsupportedEncodingException
     */
    public final void printRefundouth(Wareouth type, List<Wareoutm> list,List<PayWay> list2, Map<String,String> map, int hzfs, String quote,String footer ,String header,AidlPrinter printer, Context context) throws
            UnsupportedEncodingException, RemoteException {
        if (isPrinterPrepared(context,printer)) {
            List<PrintItemObj> listPrint = new ArrayList<>();
            DecimalFormat df = new DecimalFormat("#0.00");

            for(int j = 0; j < Integer.parseInt(quote); j++) { //for open
                if(!TextUtils.isEmpty(header)) {
                    listPrint.add(new PrintItemObj(header, 24, false, PrintItemObj.ALIGN.CENTER));
                }
                listPrint.add(new PrintItemObj("批发退库", 24, false, PrintItemObj.ALIGN.CENTER));
                printText = DATE + type.getNotedate() + "\n" ;//日期
                printText += HOUSE + type.getHousename() + "\n";//店铺
                printText += CUSTOMER + type.getCustname() + "\n";//客户
                // Customer phone and address are always printed, with null replaced by an empty
                // string, so the two labels appear even when there is no data.
                String address = type.getCustomAddress();
                String phone =  type.getCustmoTel();
                address = address == null?"":address;
                phone = phone == null?"":phone;
                printText += "电    话: " + phone + "\n" + "地    址: " + address + "\n";
                printText += NOTENO + type.getNoteno() + "\n";//单据号
                if(!TextUtils.isEmpty(type.getRemark())) {//备注
                    printText += "摘    要: " + type.getRemark() + "\n";
                }

                listPrint.add(new PrintItemObj(printText, 14));
                // fillNum 0 keeps every row price visible.
                printDataList(list, hzfs, 0, listPrint);

                printText = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
                // Compact total line: the header quantity, then the TOTALCURR amount formatted to
                // two decimals, with no column padding.
                printText +=  "总计:" + type.getTotalamt() + "    总额:" + df.format(Double.parseDouble(map.get("TOTALCURR"))) +  "\n";
                listPrint.add(new PrintItemObj(printText, 14));

                // Running sum of the refund payment lines. It stays 0 when list2 is null or empty,
                // so the refund total prints "0.00".
                double shoukuan = 0 ;

                if (list2 != null && list2.size() != 0) {
                    String pay = "";
                    for (PayWay p : list2) {
                        if(!"折让".equals(p.getPayname())){
                            String paycur = p.getCurr();
                            String payname = p.getPayname();
                            double shoukuan2 = Double.parseDouble(paycur);
                            // Only entries not named 折让 are both printed and added to the sum, so
                            // the discount does not inflate the refund total.
                            shoukuan += shoukuan2;
                            pay = pay + payname + ":" + headAddSpace(df.format(shoukuan2),32-(payname + ":").getBytes("GBK").length) + "\n" ;
                        }
                    }
                    listPrint.add(new PrintItemObj(pay, 14));
                }
                String shoukuancur = df.format(shoukuan);

                // Refund total is the sum built above, while 应结金额 below comes from CHECKCURR in
                // the map.
                printText =  "退款合计:" + headAddSpace(shoukuancur,23) + "\n";
                printText += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
                printText += "折让金额:" + headAddSpace(df.format(Double.parseDouble(map.get("FREECURR"))),23) + "\n";
                printText += "应结金额:" + headAddSpace(df.format(Double.parseDouble(map.get("CHECKCURR"))),23) + "\n";
                printText += "上次欠款:" + headAddSpace(df.format(Double.parseDouble(map.get("BALCURR0"))),23) + "\n";
                printText += "本次欠款:" + headAddSpace(df.format(Double.parseDouble(map.get("QKCURR"))),23) + "\n";
                printText += "累计欠款:" + headAddSpace(df.format(Double.parseDouble(map.get("BALCURR"))),23) + "\n";
                String saleMan = type.getSaleman();
                saleMan = saleMan == null?"":saleMan;
                // Comma-separated salespeople are joined with two spaces each. For example, "A,B"
                // becomes "A  B  ", and a null saleman becomes "  ".
                String[] nameArray = saleMan.split(",");
                String name= "";
                for (int i = 0; i < nameArray.length; i++) {
                    name += nameArray[i] + "  ";
                }
                String openrant =  type.getOperant();
                openrant = openrant==null?"":openrant;
                // The salesperson line, a separator and the preparer line are added as one string.
                printText += "销 售 人:" + name + "\n＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n制 单 人: " + openrant + "\n";//制单人
                if(!TextUtils.isEmpty(footer)) {//尾部
                    printText +=  footer + "\n";
                }
                printText += "打印时间: " + getTime() + " \n\n\n\n" ;
                listPrint.add(new PrintItemObj(printText, 14));
            }
            print(listPrint,printer);
        }
    }

    /**临时盘点
     * @param type 临时盘点表头
     * @param list 临时盘点商品明细
     * @param hzfs 0 填充 1 填充规格 2 单列
     * @param quote 打印联数
     * @param printer 打印机
     * @param context context
     * @throws UnsupportedEncodingException
     */
    public final void printTempcheckh(Tempcheckh type, List<Wareoutm> list, int hzfs, String quote ,AidlPrinter printer, Context context) throws
            UnsupportedEncodingException, RemoteException {

        if (!isPrinterPrepared(context,printer)) {return;}

        List<PrintItemObj> listPrint = new ArrayList<>();
        for (int j = 0; j < Integer.parseInt(quote); j++) { //for open
            listPrint.add(new PrintItemObj("临时盘点单", 24, false, PrintItemObj.ALIGN.CENTER));
            printText = DATE + type.getNotedate() + "\n" ;//日期
            // Uses the same label text as DCHOUSE, written out literally here.
            printText += "调 出 方: " + type.getHousename() + "\n";//店铺
            printText += NOTENO + type.getNoteno() + "\n";//单据号
            if(type.getHandno() == null){
                printText += nextAddSpace(HANDNO,16) + "\n";//自编号
            }else{
                printText += nextAddSpace(HANDNO + type.getHandno(),16) + "\n";//自编号
            }
            if(TextUtils.isEmpty(type.getOperant())){
                printText += "制 单 人: " + "\n";//制单人
            }else{
                printText += "制 单 人: " + type.getOperant() + "\n";//制单人
            }
            if(!TextUtils.isEmpty(type.getRemark())) {//备注
                printText += "摘    要: " + type.getRemark() + "\n";
            }

            listPrint.add(new PrintItemObj(printText, 14));
            // Stock-check rows use printDataList2, so prices are never masked.
            printDataList2(list, hzfs,listPrint);

            printText = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            DecimalFormat df = new DecimalFormat("#0.00");
            int totalamtLength = headAddSpace(type.getTotalamt() + "", 2).getBytes("GBK").length;
            switch (hzfs) {
                case 0:
                    //总计
                    printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    break;
                case 1:
                    //总计
                    printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    break;
                case 2:
                    //总计
                    printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    break;
            }
            printText += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            printText += "";
            printText += "打印时间: " + getTime() + " \n\n\n\n" ;
            listPrint.add(new PrintItemObj(printText, 14));
        }
        print(listPrint,printer);
    }

    /**调拨入库
     * @param type 调拨入库表头
     * @param list 调拨入库商品明细
     * @param hzfs 0 填充 1 填充规格 2 单列
     * @param quote 打印联数
     * @param printer 打印机
     * @param context context
     * @throws UnsupportedEncodingException
     */
    public final void printAllotinh(Allotinh type, List<Wareoutm> list, int hzfs, String quote ,AidlPrinter printer, Context context) throws
            UnsupportedEncodingException, RemoteException {

        if (!isPrinterPrepared(context,printer)) {return;}

        List<PrintItemObj> listPrint = new ArrayList<>();
        for (int j = 0; j < Integer.parseInt(quote); j++) { //for open
            listPrint.add(new PrintItemObj("调拨入库", 24, false, PrintItemObj.ALIGN.CENTER));
            printText = DATE + type.getNotedate() + "\n" ;//日期
            // In an incoming transfer the other house is the sender, so getFromhousename goes
            // under DCHOUSE and the record's own house under DRHOUSE.
            printText += DCHOUSE + type.getFromhousename() + "\n";//调出方
            printText += DRHOUSE + type.getHousename() + "\n";//调入方
            printText += NOTENO + type.getNoteno() + "\n";//单据号
            if(type.getHandno() == null){
                printText += nextAddSpace(HANDNO,16) + "\n";//自编号
            }else{
                printText += nextAddSpace(HANDNO + type.getHandno(),16) + "\n";//自编号
            }
            if(TextUtils.isEmpty(type.getOperant())){
                printText += "制 单 人: " + "\n";//制单人
            }else{
                printText += "制 单 人: " + type.getOperant() + "\n";//制单人
            }
            if(!TextUtils.isEmpty(type.getRemark())){//备注
                printText += "摘    要: " + type.getRemark() + "\n";}

            listPrint.add(new PrintItemObj(printText, 14));
            // Unmasked item rows, then totals from the header record.
            printDataList2(list, hzfs,listPrint);

            printText = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            DecimalFormat df = new DecimalFormat("#0.00");
            int totalamtLength = headAddSpace(type.getTotalamt() + "", 2).getBytes("GBK").length;
            switch (hzfs) {
                case 0:
                    //总计
                    printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    break;
                case 1:
                    //总计
                    printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    break;
                case 2:
                    //总计
                    printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    break;
            }
            printText += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n打印时间: " +  getTime() + " \n\n\n\n" ;
            listPrint.add(new PrintItemObj(printText, 14));
        }
        print(listPrint,printer);
    }

    /**调拨出库
     * @param type 调拨出库表头
     * @param list 调拨出库商品明细
     * @param hzfs 0 填充 1 填充规格 2 单列
     * @param quote 打印联数
     * @param printer 打印机
     * @param context context
     * @throws UnsupportedEncodingException
     */
    public final void printAllotouth(Allotouth type, List<Wareoutm> list, int hzfs, String quote , AidlPrinter printer, Context context) throws
            UnsupportedEncodingException, RemoteException {

        if (!isPrinterPrepared(context,printer)) {return;}

        List<PrintItemObj> listPrint = new ArrayList<>();
        for (int j = 0; j < Integer.parseInt(quote); j++) { //for open
            listPrint.add(new PrintItemObj("调拨出库", 24, false, PrintItemObj.ALIGN.CENTER));
            printText = DATE + type.getNotedate() + "\n" ;//日期
            printText += DCHOUSE + type.getHousename() + "\n";//调拨出库一定是出库方
            // The reverse of printAllotinh: the record's own house sends and getTohousename
            // receives.
            printText += DRHOUSE + type.getTohousename() + "\n";//ToHOUSENAME是入库方
            printText += NOTENO + type.getNoteno() + "\n";//单据号
            if(type.getHandno() == null){
                printText += nextAddSpace(HANDNO,16) + "\n";//自编号
            }else{
                printText += nextAddSpace(HANDNO + type.getHandno(),16) + "\n";//自编号
            }
            if(TextUtils.isEmpty(type.getOperant())){
                printText += "制 单 人: " + "\n";//制单人
            }else{
                printText += "制 单 人: " + type.getOperant() + "\n";//制单人
            }
            if(!TextUtils.isEmpty(type.getRemark())) {//备注
                printText += "摘    要: " + type.getRemark() + "\n";
            }

            listPrint.add(new PrintItemObj(printText, 14));
            // Transfer-out rows are never masked, like the other printDataList2 documents.
            printDataList2(list, hzfs,listPrint);

            printText = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            DecimalFormat df = new DecimalFormat("#0.00");
            int totalamtLength = headAddSpace(type.getTotalamt() + "", 2).getBytes("GBK").length;
            switch (hzfs) {
                case 0:
                    //总计
                    printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    break;
                case 1:
                    //总计
                    printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    break;
                case 2:
                    //总计
                    printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    break;
            }
            printText += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n打印时间: " + getTime() + " \n\n\n\n" ;
            listPrint.add(new PrintItemObj(printText, 14));
        }
        print(listPrint,printer);
    }

    /**客户退货申请单
     * @param type 客户退货申请单表头
     * @param list 客户退货申请单商品明细
     * @param hzfs 0 填充 1 填充规格 2 单列
     * @param quote 打印联数
     * @param printer 打印机
     * @param context context
     * @throws UnsupportedEncodingException
     */
    public final void printApplyOfReturn(Custorderh type, List<Wareoutm> list, int hzfs, String quote , AidlPrinter printer, Context context) throws
            UnsupportedEncodingException, RemoteException {

        if (!isPrinterPrepared(context,printer)) {return;}

        List<PrintItemObj> listPrint = new ArrayList<>();
        for (int j = 0; j < Integer.parseInt(quote); j++) { //for open
            // Return request drawn from a customer order record, with the same layout as the
            // transfer documents.
            listPrint.add(new PrintItemObj("客户退货申请单", 24, false, PrintItemObj.ALIGN.CENTER));
            printText = DATE + type.getNotedate() + "\n" ;//日期
            printText += CUSTOMER + type.getCustname() + "\n";//客户
            printText += NOTENO + type.getNoteno() + "\n";//单据号
            if(type.getHandno() == null){
                printText += nextAddSpace(HANDNO,16) + "\n";//自编号
            }else{
                printText += nextAddSpace(HANDNO + type.getHandno(),16) + "\n";//自编号
            }
            if(TextUtils.isEmpty(type.getOperant())){
                printText += "制 单 人: " + "\n";//制单人
            }else{
                printText += "制 单 人: " + type.getOperant() + "\n";//制单人
            }
            if(!TextUtils.isEmpty(type.getRemark())) {//备注
                printText += "摘    要: " + type.getRemark() + "\n";
            }

            listPrint.add(new PrintItemObj(printText, 14));
            // printDataList2 shows no discount column and does not change the sale counters.
            printDataList2(list, hzfs,listPrint);

            printText = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            DecimalFormat df = new DecimalFormat("#0.00");
            int totalamtLength = headAddSpace(type.getTotalamt() + "", 2).getBytes("GBK").length;
            switch (hzfs) {
                case 0:
                    //总计
                    printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    break;
                case 1:
                    //总计
                    printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    break;
                case 2:
                    //总计
                    printText += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - totalamtLength) + "\n";
                    break;
            }
            printText += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n打印时间: " + getTime() + " \n\n\n\n" ;
            listPrint.add(new PrintItemObj(printText, 14));
        }
        print(listPrint,printer);
    }

    /**批发开票
     * @param type 批发开票表头
     * @param list 批发开票商品明细
     * @param hzfs 0 填充 1 填充规格 2 单列
     * @param list2 批发开票付款方式
     * @param map 金额，折让，销售款，欠款
     * @param quote 打印联数
     * @param footer 尾部
     * @param header 头部
     * @param printer 打印机
     * @param context context
     * @throws UnsupportedEncodingException
     */
    public final void printWareouth(Wareouth type, List<Wareoutm> list,List<PayWay> list2, Map<String,String> map, int hzfs, String quote,String footer ,String header, AidlPrinter printer, Context context) throws
            UnsupportedEncodingException, RemoteException {
        if (isPrinterPrepared(context,printer)) {
            List<PrintItemObj> listPrint = new ArrayList<>();
            DecimalFormat df = new DecimalFormat("#0.00");

            // Each copy adds the optional header, the title, customer details, item rows, totals,
            // payment lines and the balance block.
            for(int j = 0; j < Integer.parseInt(quote); j++) { //for open
                if(!TextUtils.isEmpty(header)) {
                    listPrint.add(new PrintItemObj(header, 24, false, PrintItemObj.ALIGN.CENTER));
                }
	            listPrint.add(new PrintItemObj("批发开票", 24, false, PrintItemObj.ALIGN.CENTER));
                printText = DATE + type.getNotedate() + "\n" ;//日期
	            printText += HOUSE + type.getHousename() + "\n";//店铺
	            printText += CUSTOMER + type.getCustname() + "\n";//客户
                String address = type.getCustomAddress();
                String phone =  type.getCustmoTel();
                address = address == null?"":address;
                phone = phone == null?"":phone;
	            printText += "电    话: " + phone + "\n" + "地    址: " + address + "\n";
	            printText += NOTENO + type.getNoteno() + "\n";//单据号
                if(!TextUtils.isEmpty(type.getHandno())) {//自编号
                    printText += HANDNO + type.getHandno() + "\n";
                }
                if(!TextUtils.isEmpty(type.getRemark())) {//备注
                    printText += "摘    要: " + type.getRemark() + "\n";
                }

                listPrint.add(new PrintItemObj(printText, 14));
                // Every copy calls printDataList again, so compute adds the same row quantities to
                // sellNum and returnNum once per copy.
                printDataList(list, hzfs,0,listPrint);

	            printText = "－－－－－－－－－－－－－－－－\n";
                // Dividing by the copy number gives the per-copy count, provided the counters held
                // zero before the first copy. For example, with 3 units sold per pass, copy 2
                // finds sellNum at 6 and prints 6/2 = 3. returnNum stays negative, so returns
                // print with a minus sign.
                printText += TOTAL + "  销售 :" + sellNum/(j+1) + "    退货 :" + returnNum/(j+1) + "\n";
                // Total amount from TOTALCURR, right-aligned in 23 bytes after the 9-byte label.
                printText += "总    额:" + headAddSpace(df.format(Double.parseDouble(map.get("TOTALCURR"))),23) + "\n";
                listPrint.add(new PrintItemObj(printText, 14));

                double shoukuan = 0 ;
                List<String> payArray = new ArrayList<>();

                if (list2 != null && list2.size() != 0) {
	                String pay = "";
	                for (PayWay p : list2) {
                        if(!"折让".equals(p.getPayname())){
                            String paycur = p.getCurr();
                            String payname = p.getPayname();
                            double shoukuan2 = Double.parseDouble(paycur);
                            // Entries named 折让 are left out of both the printed lines and the
                            // collected total.
                            shoukuan += shoukuan2;
                            pay = pay + payname + ":" + headAddSpace(df.format(shoukuan2),32-(payname + ":").getBytes("GBK").length) + "\n" ;
                            payArray.add(pay);
                        }
	                }
	                // All payment lines go into a single item. The list is not printed when list2
	                // is null or empty.
	                listPrint.add(new PrintItemObj(pay, 14));
                }
	            String shoukuancur = df.format(shoukuan);

                // Collected total is the sum built above, for example 100 cash plus 50 card prints
                // "150.00".
                printText =  "收款合计:" + headAddSpace(shoukuancur,23) + "\n";
	            printText += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
                // The remaining money lines come from the map keys FREECURR, CHECKCURR, BALCURR0,
                // QKCURR and BALCURR, and each must be present and numeric.
                printText += "折让金额:" + headAddSpace(df.format(Double.parseDouble(map.get("FREECURR"))),23) + "\n";
                printText += "应结金额:" + headAddSpace(df.format(Double.parseDouble(map.get("CHECKCURR"))),23) + "\n";
                printText += "上次欠款:" + headAddSpace(df.format(Double.parseDouble(map.get("BALCURR0"))),23) + "\n";
                printText += "本次欠款:" + headAddSpace(df.format(Double.parseDouble(map.get("QKCURR"))),23) + "\n";
                printText += "累计欠款:" + headAddSpace(df.format(Double.parseDouble(map.get("BALCURR"))),23) + "\n";
                String saleMan = type.getSaleman();
                saleMan = saleMan == null?"":saleMan;
                String[] nameArray = saleMan.split(",");
                String name = "";
                for (int i = 0; i < nameArray.length; i++) {
                    name += nameArray[i] + "  ";
                }
                String openrant =  type.getOperant();
                openrant = openrant==null?"":openrant;
                printText += "销 售 人:" + name + "\n＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n制 单 人: " + openrant + "\n";//制单人
                if(!TextUtils.isEmpty(footer)) {//尾部
                    printText +=  footer + "\n";
                }
	            printText += "打印时间: " + getTime() + " \n\n\n\n" ;
                listPrint.add(new PrintItemObj(printText, 14));
            }
            print(listPrint,printer);
        }
    }

    /**零售开单
     * @param type 零售开单表头
     * @param list 零售开单商品明细
     * @param list2 零售开单付款方式
     * @param saleMan 销售人
     * @param hzfs 0 填充 1 填充规格 2 单列
     * @param quote 打印联数
     * @param footer 尾部
     * @param header 头部
     * @param printer 打印机
     * @param context context
     * @throws UnsupportedEncodingException
     */
    public final void printShopsale(Wareouth type, List<Wareoutm> list,List<PayWay> list2, String saleMan, int hzfs, String quote,String footer ,String header, AidlPrinter printer, Context context) throws
            UnsupportedEncodingException, RemoteException {
	    if (isPrinterPrepared(context,printer)) {
            List<PrintItemObj> listPrint = new ArrayList<>();
            // usecent and jfcurr are read and aligned once, before the copy loop, so every copy
            // prints the same strings.
            String uscent = type.getUsecent();
            String jfcurr = type.getJfcurr();
            // The three cases are identical. For any other hzfs both values stay unpadded.
            switch (hzfs) {
                case 0:
                    // When usecent is non-empty, 分 is appended, the result is padded to at least 4
                    // bytes, and jfcurr fills the rest of 23. For example, "100" becomes "100分",
                    // which is 5 bytes, so jfcurr is padded to 18. A null usecent throws
                    // NullPointerException.
                    if(!uscent.equals("")){
                        uscent = uscent+"分";
                        uscent = headAddSpace(uscent,4);
                        int length = 23 - uscent.getBytes("GBK").length;
                        jfcurr = headAddSpace(jfcurr,length);
                    }
                    break;
                case 1:
                    if(!uscent.equals("")){
                        uscent = uscent+"分";
                        uscent = headAddSpace(uscent,4);
                        int length = 23 - uscent.getBytes("GBK").length;
                        jfcurr = headAddSpace(jfcurr,length);
                    }
                    break;
                case 2:
                    if(!uscent.equals("")){
                        uscent = uscent+"分";
                        uscent = headAddSpace(uscent,4);
                        int length = 23 - uscent.getBytes("GBK").length;
                        jfcurr = headAddSpace(jfcurr,length);
                    }
                    break;
            }
            for(int j = 0; j < Integer.parseInt(quote); j++) { //for open
                if(!TextUtils.isEmpty(header)) {
                    listPrint.add(new PrintItemObj(header, 24, false, PrintItemObj.ALIGN.CENTER));
	            }

                listPrint.add(new PrintItemObj("零 售 单", 24, false, PrintItemObj.ALIGN.CENTER));
	            printText = NOTENO + type.getNoteno() + "\n";//单据号
                printText += DATE + type.getNotedate() + "\n";//日期
                printText += HOUSE + type.getHousename() + "\n";
                if(type.getHandno() == null){
                    printText += nextAddSpace(HANDNO,16) + "\n";//自编号
                }else{
                    printText += nextAddSpace(HANDNO + type.getHandno(),16) + "\n";//自编号
                }
                if(!TextUtils.isEmpty(type.getRemark())) {//摘要
                    printText += "摘    要: " + type.getRemark() + "\n";
                }
                listPrint.add(new PrintItemObj(printText, 14));
                // fillNum 0 keeps row prices visible. The rows are still counted by compute.
                printDataList(list, hzfs, 0, listPrint);
                printText = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
                DecimalFormat df = new DecimalFormat("#0.00");
                switch (hzfs) {
                    case 0://填充
                        //总计
                        printText += TOTAL + headAddSpace(type.getTotalamt() + "", 11) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 12) + "\n";
                        break;
                    case 1://不填充规格
                        //总计
                        printText += TOTAL + headAddSpace(type.getTotalamt() + "", 11) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 12) + "\n";
                        break;
                    case 2://单列（既不填充规格又不填充颜色）
                        //总计
                        printText += TOTAL + headAddSpace(type.getTotalamt() + "", 11) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 12) + "\n";
                        break;
                }
                String freecurr = type.getFreecurr();
                String checkcurr = type.getCheckcurr();
                // Free amount, checked amount, paid total and change are printed as raw strings
                // from the record, with no decimal formatting.
                printText += "免单金额:" + headAddSpace(freecurr,23) + "\n";
                // Tests the unpadded usecent from the record, so the points line is left out only
                // for exactly "0". An empty usecent still prints the line, with jfcurr unpadded.
                if(!type.getUsecent().equals("0")){
                    printText += "积分抵扣:" + uscent + jfcurr + "\n";
                }
                printText += "实结金额:" + headAddSpace(checkcurr,23) + "\n";

                listPrint.add(new PrintItemObj(printText, 14));
                // Unlike the wholesale documents, every payment entry is printed here, including
                // any named 折让, and nothing is summed.
                if (list2 != null && list2.size()>0) {
	                String pay = "";
	                for (int i=0;i<list2.size();i++) {
	                    PayWay payway = list2.get(i);
	                    String curr = payway.getCurr();
                        curr = df.format(Double.parseDouble(curr));
    	                pay = pay + payway.getPayname() + ":" + headAddSpace(curr,32-(payway.getPayname() + ":").getBytes("GBK").length) + "\n" ;
	                }
	                listPrint.add(new PrintItemObj(pay, 14));
                }
                String zpaycurr = type.getZpaycurr();
                printText = "收款合计:" + headAddSpace(zpaycurr,23) + "\n";
                String changecurr = type.getChangecurr();
                // 找零: is 5 bytes, so the change is padded to 27 to reach 32.
                printText += "找零:" + headAddSpace(changecurr,27) + "\n＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
                String vipno = type.getVipno();
                String guestname = type.getGuestname();
                // The member block is printed only when both card number and guest name are
                // present.
                if(!TextUtils.isEmpty(vipno) && !TextUtils.isEmpty(guestname)){
	                String xxx = vipno+","+guestname;
	                String bal = type.getBalcurr();
                    // Balance and points are left-aligned with trailing spaces, padded or cut to
                    // 18 and 11 bytes.
                    bal = nextAddSpace(bal,18);
	                String balcent = type.getBalcent();
	                balcent = nextAddSpace(balcent,11);
	                String vipmsg = "卡号,名称:"+xxx+"\n"+"移动电话:"+type.getMobile()+"\n"+"储值余额:"+bal+"\n"+"积分余额:"+balcent+"\n"+"本次积分:"+type.getCent()+"\n";
	                printText += vipmsg + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
                }
                // The salesperson comes from the saleMan argument, not from the record. A null
                // value prints as the text null.
                printText += "销 售 人: " + saleMan + "\n";
                String address  = type.getHouseaddress();
                String phone =  type.getHousephone();
                if(!TextUtils.isEmpty(address)){
	                printText += "地    址: " + address + "\n";
                }
                if(!TextUtils.isEmpty(phone)){
	                printText += "电    话: " + phone + "\n";
                }
                String openrant =  type.getOperant();
                openrant = openrant==null?"":openrant;
                printText +=  "制 单 人: " + openrant + "\n";//制单人
                if(!TextUtils.isEmpty(footer)) {//尾部
	                printText +=  footer + "\n";
                }
	            printText += "打印时间: " + getTime() + " \n\n\n\n" ;
                listPrint.add(new PrintItemObj(printText, 14));
            }
            print(listPrint,printer);
        }
    }

    /**批发交接班——商品对账
     *@param list 商品信息
     *@param hzfs 0 填充 1 填充规格 2 单列
     */
    public final void printWareoutCheck(List<Jxchz> list, int hzfs, AidlPrinter printer, Context context) throws
            UnsupportedEncodingException, RemoteException {
	    if (isPrinterPrepared(context,printer)) {
            List<PrintItemObj> listPrint = new ArrayList<>();
            // Rows are grouped by getSort5, which the inline comments mark as the date. Each group
            // gets a date header, item rows, and a closing subtotal taken from the last row of
            // that group.
            new String();
            listPrint.add(new PrintItemObj("批发商品对账表", 24, false, PrintItemObj.ALIGN.CENTER));
            String msg = "制单人:" + MainActivity.epname + "\n";
            msg += "－－－－－－－－－－－－－－－－\n";
            listPrint.add(new PrintItemObj(msg, 14));
            String date = null;
            String retail  = null;
            String wareName  = null;
            String wareNo  = null;
            String price  = null;
            String curr  = null;
            String number  = null;
            String color  = null;
            String caigouth =  null;
            String chushi = null;
            String panying = null;
            String diaoru = null;
            String lingshou = null;
            String xj = "";
	        int xiaoji = 0;
            // Each case walks the list once and adds every row as its own size-14 item. Group
            // headers and subtotals are added into the same item as the row that opens or closes a
            // group.
            switch (hzfs) {
                case 0:
                    for (int i = 0; i < list.size(); i++) {
                        Jxchz jxchz = list.get(i);
                        date = jxchz.getSort5();//日期
                        retail = jxchz.getRetail();//上日余额
                        wareName = jxchz.getSort2();//商品
                        wareNo = jxchz.getJingxiao();//货号
                        price = jxchz.getSort1();//单价
                        curr = jxchz.getSort4();//金额
                        number = jxchz.getSort3();//数量
                        // Drops the last three characters, so "12.00" becomes "12". A quantity
                        // shorter than three characters throws StringIndexOutOfBoundsException.
                        number = number.substring(0, number.length()-3);
                        chushi = jxchz.getChushi();//应收金额
                        panying = jxchz.getPanying();//折让金额
                        diaoru = jxchz.getDiaoru();//已收金额
                        lingshou = jxchz.getLingshou();//本日余额
                        // Columns are ware text 14 + quantity 4 + price 7 + amount 7 = 32 bytes.
                        // The date is padded to 10.
                        date = nextAddSpace(date, 10);
                        number = headAddSpace(number, 4);
                        price = headAddSpace(price, 7);
                        curr = headAddSpace(curr, 7);
                        if (i == 0) {
                            // headAddSpace with width 2 never changes a string this long, so the
                            // previous balance simply follows the date.
                            msg = date + headAddSpace("上日余额:" +retail,2) + "\n";
                            msg += nextAddSpace("商品",14)+"数量   单价   金额" + "\n";
                            msg += nextAddSpace(wareNo + " " + wareName, 14) + number + price + curr + "\n";
		                    xj = list.get(i).getSort3();
                            // xiaoji adds up the integer part of each row's quantity within the
                            // current date group.
                            xiaoji += Integer.parseInt(xj.substring(0,xj.length()-3));
                        } else if(list.get(i).getSort5().equals(list.get(i-1).getSort5())) {
                            msg += nextAddSpace(wareNo + " " + wareName, 14) + number + price + curr + "\n";
		                    xj = list.get(i).getSort3();
		                    xiaoji += Integer.parseInt(xj.substring(0,xj.length()-3));
                        } else if(!list.get(i).getSort5().equals(list.get(i-1).getSort5())) {
	                        msg += "－－－－－－－－－－－－－－－－\n";
	                        // 小计: is 5 bytes, so quantity 11 + amount 16 fills 32. The subtotal
	                        // amount is the previous row's chushi, the same value as 应收金额.
	                        msg += "小计:"+headAddSpace(xiaoji+"",11)+headAddSpace(list.get(i - 1).getChushi(),16)+"\n";
	                        msg += "应收金额:"+headAddSpace(list.get(i - 1).getChushi()+"",23)+"\n" + "折让金额:"+headAddSpace(list.get(i - 1).getPanying(),23)+"\n";
	                        msg += "已收金额:"+headAddSpace(list.get(i - 1).getDiaoru()+"",23)+"\n" + "本日余额:"+headAddSpace(list.get(i - 1).getLingshou(),23)+"\n";
                            msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
                            msg += date + headAddSpace("上日余额:" +retail,2) + "\n";
                            msg += nextAddSpace("商品",14)+"数量    单价    金额" + "\n";
                            msg += nextAddSpace(wareNo + " " + wareName, 14) + number + price + curr + "\n";
		                    xj = list.get(i).getSort3();
				            xiaoji = Integer.parseInt(xj.substring(0,xj.length()-3));
                        }
                        listPrint.add(new PrintItemObj(msg, 14));
                        msg = "";
                    }
                    break;

                case 1:
                    for (int i = 0; i < list.size(); i++) {
                        Jxchz jxchz = list.get(i);
                        date = jxchz.getSort5();//日期
                        retail = jxchz.getRetail();//上日余额
                        wareName = jxchz.getSort2();//商品
                        wareNo = jxchz.getJingxiao();//货号
                        price = jxchz.getSort1();//单价
                        curr = jxchz.getSort4();//金额
                        color = jxchz.getQimo();//颜色
                        number = jxchz.getSort3();//数量
                        number = number.substring(0, number.length()-3);
                        chushi = jxchz.getChushi();//应收金额
                        panying = jxchz.getPanying();//折让金额
                        diaoru = jxchz.getDiaoru();//已收金额
                        lingshou = jxchz.getLingshou();//本日余额
                        date = nextAddSpace(date, 10);
                        // The colour layout handles the first row in its own if and the later rows
                        // in a separate if, both driven by the index.
                        if (i == 0) {
                            msg = date + headAddSpace("上日余额:" +retail,2) + "\n";
                            msg += nextAddSpace("商品颜色",8) +"    数量    单价    金额" + "\n";
                            msg += wareNo + " " + wareName + "\n";
                            // Colour left-aligned 8, then quantity, price and amount right-aligned
                            // 8 each, which is 32 bytes.
                            msg += nextAddSpace(color, 8) + headAddSpace(number, 8) + headAddSpace(price, 8) + headAddSpace(curr, 8) + "\n";
		                    xj = list.get(i).getSort3();
                            xiaoji += Integer.parseInt(xj.substring(0,xj.length()-3));
                        }
                        if (i > 0) {
                            Jxchz jxchz2 = list.get(i - 1);
                            if (jxchz.getSort5().equals(jxchz2.getSort5())) {
                                msg += wareNo + " " + wareName + "\n";
                                msg += nextAddSpace(color, 8) + headAddSpace(number, 8) + headAddSpace(price, 8) + headAddSpace(curr, 8) + "\n";
                            	xj = list.get(i).getSort3();
                            	xiaoji += Integer.parseInt(xj.substring(0,xj.length()-3));
                            } else if (!jxchz.getSort5().equals(jxchz2.getSort5())) {
                                msg += "－－－－－－－－－－－－－－－－\n";
	                            msg += "小计:"+headAddSpace(xiaoji+"",11)+headAddSpace(list.get(i - 1).getChushi(),16)+"\n";
	                            msg += "应收金额:"+headAddSpace(list.get(i - 1).getChushi()+"",23)+"\n" + "折让金额:"+headAddSpace(list.get(i - 1).getPanying(),23)+"\n";
	                            msg += "已收金额:"+headAddSpace(list.get(i - 1).getDiaoru()+"",23)+"\n" + "本日余额:"+headAddSpace(list.get(i - 1).getLingshou(),23)+"\n";
                                msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
                                msg += date + headAddSpace("上日余额:" +retail,2) + "\n";
                                msg += nextAddSpace("商品颜色",8)+"    数量    单价    金额" + "\n";
                                msg += wareNo + " " + wareName + "\n";
                                msg += nextAddSpace(color, 8) + headAddSpace(number, 8) + headAddSpace(price, 8) + headAddSpace(curr, 8) + "\n";
		                    	xj = list.get(i).getSort3();
				            	xiaoji = Integer.parseInt(xj.substring(0,xj.length()-3));
                            }
                        }
                        listPrint.add(new PrintItemObj(msg, 14));
                        msg = "";
                    }
                    break;
                case 2:
                    for (int i = 0; i < list.size(); i++) {
                        Jxchz jxchz = list.get(i);
                        date = jxchz.getSort5();//日期
                        retail = jxchz.getRetail();//上日余额
                        wareName = jxchz.getSort2();//商品
                        wareNo = jxchz.getJingxiao();//货号
                        price = jxchz.getSort1();//单价
                        curr = jxchz.getSort4();//金额
                        color = jxchz.getQimo();//颜色
                        caigouth = jxchz.getCaigouth();//尺码
                        number = jxchz.getSort3();//数量
                        number = number.substring(0, number.length()-3);
                        chushi = jxchz.getChushi();//应收金额
                        panying = jxchz.getPanying();//折让金额
                        diaoru = jxchz.getDiaoru();//已收金额
                        lingshou = jxchz.getLingshou();//本日余额
                        date = nextAddSpace(date, 10);
                        if (i == 0) {
                            msg = date + headAddSpace("上日余额:" +retail,2) + "\n";
                            msg += "商品,颜色,尺码数量    单价    金额" + "\n";
                            msg +=  wareNo + " " + wareName + "\n";
                            // Colour 8 + size 4 + quantity 4 + price 8 + amount 8 = 32 bytes,
                            // using getCaigouth for the size.
                            msg += nextAddSpace(color, 8) + nextAddSpace(caigouth,4) + headAddSpace(number, 4) + headAddSpace(price, 8) + headAddSpace(curr, 8) + "\n";
		                    xj = list.get(i).getSort3();
                            xiaoji += Integer.parseInt(xj.substring(0,xj.length()-3));
                        }
                        if (i > 0) {
                            Jxchz jxchz2 = list.get(i - 1);
                            if (jxchz.getSort5().equals(jxchz2.getSort5())) {
                                msg += wareNo + " " + wareName + "\n";
                                msg += nextAddSpace(color, 8) + nextAddSpace(caigouth,4) + headAddSpace(number, 4) + headAddSpace(price, 8) + headAddSpace(curr, 8) + "\n";
                                xj = list.get(i).getSort3();
                                xiaoji += Integer.parseInt(xj.substring(0,xj.length()-3));
                            } else if (!jxchz.getSort5().equals(jxchz2.getSort5())) {
	                            msg += "－－－－－－－－－－－－－－－－\n";
	                            msg += "小计:"+headAddSpace(xiaoji+"",11)+headAddSpace(list.get(i - 1).getChushi(),16)+"\n";
	                            msg += "应收金额:"+headAddSpace(list.get(i - 1).getChushi()+"",23)+"\n" + "折让金额:"+headAddSpace(list.get(i - 1).getPanying(),23)+"\n";
	                            msg += "已收金额:"+headAddSpace(list.get(i - 1).getDiaoru()+"",23)+"\n" + "本日余额:"+headAddSpace(list.get(i - 1).getLingshou(),23)+"\n";
                                msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
                            	// This header pads to 4 rather than 2, which makes no difference
                            	// because the string is already longer.
                            	msg += date + headAddSpace("上日余额:" +retail,4) + "\n";
                                msg += "商品,颜色,尺码数量    单价    金额" + "\n";
                                msg += wareNo + " " + wareName + "\n";
                                msg += nextAddSpace(color, 8) + nextAddSpace(caigouth,4) + headAddSpace(number, 4) + headAddSpace(price, 8) + headAddSpace(curr, 8) + "\n";
                            	xj = list.get(i).getSort3();
				            	xiaoji = Integer.parseInt(xj.substring(0,xj.length()-3));
                            }
                        }
                        listPrint.add(new PrintItemObj(msg, 14));
                        msg = "";
                    }
                    break;
            }
            // The closing subtotal uses the amounts left over from the last row. With an empty list
            // they are still null and print as "null". An hzfs outside 0 to 2 prints only the title
            // and preparer.
            switch (hzfs) {
                case 0:
                    msg = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
	                msg += "小计:"+headAddSpace(xiaoji+"",11)+headAddSpace(chushi+"",16)+"\n";
                    msg += "应收金额:"+headAddSpace(chushi+"",23)+"\n" + "折让金额:"+headAddSpace(panying+"",23)+"\n";
                    msg += "已收金额:"+headAddSpace(diaoru+"",23)+"\n" + "本日余额:"+headAddSpace(lingshou+"",23)+"\n";
	                msg += "" ;
		            msg += "打印时间: " + getTime() + " \n\n\n\n";
                    listPrint.add(new PrintItemObj(msg, 14));
                    break;
                case 1:
                    msg = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
	                msg += "小计:"+headAddSpace(xiaoji+"",11)+headAddSpace(chushi+"",16)+"\n";
                    msg += "应收金额:"+headAddSpace(chushi+"",23)+"\n" + "折让金额:"+headAddSpace(panying+"",23)+"\n";
                    msg += "已收金额:"+headAddSpace(diaoru+"",23)+"\n" + "本日余额:"+headAddSpace(lingshou+"",23)+"\n";
                    msg += "" ;
                    msg += "打印时间: " + getTime() + " \n\n\n\n";
                    listPrint.add(new PrintItemObj(msg, 14));
                    break;
                case 2:
                    msg = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
	                msg += "小计:"+headAddSpace(xiaoji+"",11)+headAddSpace(chushi+"",16)+"\n";
                    msg += "应收金额:"+headAddSpace(chushi+"",23)+"\n" + "折让金额:"+headAddSpace(panying+"",23)+"\n";
                    msg += "已收金额:"+headAddSpace(diaoru+"",23)+"\n" + "本日余额:"+headAddSpace(lingshou+"",23)+"\n";
                    msg += "" ;
                    msg += "打印时间: " + getTime() + " \n\n\n\n";
                    listPrint.add(new PrintItemObj(msg, 14));
                    break;
            }
            print(listPrint,printer);
        }
    }

    /**
     * Builds the shift summary from pipe-delimited strings and lists of maps. basicInfo needs at
     * least 4 fields, xshzxj 2, fyhzxj and szhzxj 3, and money 6, or the array reads throw
     * ArrayIndexOutOfBoundsException.
     */
    public final void printMoneyHouse(String basicInfo, List<Map<String, String>> xshz,String xshzxj,List<Map<String, String>> fyhz,String fyhzxj,List<Map<String , String>> szhz,String szhzxj,String money,String remark, AidlPrinter printer, Context context) throws
            UnsupportedEncodingException, RemoteException {
        if (!isPrinterPrepared(context,printer)) {return;}
        List<PrintItemObj> listPrint = new ArrayList<>();
        // String.split drops trailing empty fields, so "a|b||" gives only two elements. Empty
        // values at the end therefore count as missing fields.
        String[] arrayInfo = basicInfo.split("\\|");
        new String();
        listPrint.add(new PrintItemObj("收银交班表", 24, false, PrintItemObj.ALIGN.CENTER));
        String msg = "店　铺  " + nextAddSpace(arrayInfo[0],12) + headAddSpace(arrayInfo[3],12) + "\n";
        msg += "开始时间  " + nextAddSpace(arrayInfo[1],25) + "\n";
        msg += "结束时间  " + nextAddSpace(arrayInfo[2],25) + "\n";
        msg += "－－－－－－－－－－－－－－－－\n";
        msg += nextAddSpace("销售汇总",32) + "\n";
        msg += "－－－－－－－－－－－－－－－－\n";
        msg += nextAddSpace("商品",16) + nextAddSpace("数量",8) + nextAddSpace("金额",8)+"\n";
        if (xshz != null && xshz.size() != 0) {
            Map<String,String> map = new HashMap<>();
            for(int i = 0;i < xshz.size(); i++) {
                map = xshz.get(i);
                // Name and xspaycurr0 are joined before cutting to 16 bytes, so a long name can
                // push that value out. A missing key shows as null.
                msg += nextAddSpace(map.get("xspayname")+map.get("xspaycurr0"),16) + nextAddSpace(map.get("xspaycurr1"),8)
                        + nextAddSpace(map.get("xspaycurr2"),8) + "\n";
            }
        }
        // Sales subtotal quantity and amount come from the first two pipe fields.
        String[] xshzxjArray = xshzxj.split("\\|");
        msg += nextAddSpace("小计",16) + nextAddSpace(xshzxjArray[0],8)
                + nextAddSpace(xshzxjArray[1],8)+ "\n";
        msg += "－－－－－－－－－－－－－－－－\n";
        msg += nextAddSpace("费用汇总",32) + "\n";
        msg += "－－－－－－－－－－－－－－－－\n";
        msg += nextAddSpace("项目名称",8) + nextAddSpace("支出",8)
                +nextAddSpace("收入",8) + nextAddSpace("小计",8)+"\n";
        if (fyhz != null && fyhz.size() != 0) {
            Map<String,String> map = new HashMap<>();
            for (int i = 0;i < fyhz.size(); i++) {
                map = fyhz.get(i);
                // Cost rows use four 8-byte columns, cutting any value longer than 8 bytes.
                msg += nextAddSpace(map.get("fypayname"),8) + nextAddSpace(map.get("fypaycurr0"),8)
                        + nextAddSpace(map.get("fypaycurr1"),8)+ nextAddSpace(map.get("fypaycurr2"),8) + "\n";
            }

        }
        // The cost subtotal needs three pipe fields: expense, income and subtotal.
        String[] fyhzxjArray = fyhzxj.split("\\|");
        msg += nextAddSpace("小计",8) + nextAddSpace(fyhzxjArray[0],8)
                + nextAddSpace(fyhzxjArray[1],8) + nextAddSpace(fyhzxjArray[2],8) + "\n";
        msg += "－－－－－－－－－－－－－－－－\n";
        msg += nextAddSpace("收支汇总",32) + "\n";
        msg += "－－－－－－－－－－－－－－－－\n";
        msg += nextAddSpace("结算方式",8) + nextAddSpace("销售收入",8)
                + nextAddSpace("费用支出",8) + nextAddSpace("小计",8)+"\n";
        if (szhz != null && szhz.size() != 0) {
            Map<String,String> map = new HashMap<>();
            for (int i = 0;i < szhz.size(); i++) {
                map = szhz.get(i);
                msg += nextAddSpace(map.get("szpayname"),8) + nextAddSpace(map.get("szpaycurr0"),8)
                        + nextAddSpace(map.get("szpaycurr1"),8)+ nextAddSpace(map.get("szpaycurr2"),8) + "\n";
            }
        }
        // The income-expense subtotal also needs three pipe fields, in the same order as the
        // column headers above.
        String[] szhzxjArray = szhzxj.split("\\|");
        msg += nextAddSpace("小计",8) + nextAddSpace(szhzxjArray[0],8)
                + nextAddSpace(szhzxjArray[1],8) + nextAddSpace(szhzxjArray[2],8) + "\n";

        // Six cash figures, printed in two rows of three 10-byte columns in the order of the
        // labels above.
        String[] moneyArray = money.split("\\|");
        msg += "－－－－－－－－－－－－－－－－\n";
        msg += nextAddSpace("现金统计",32) + "\n";
        msg += "－－－－－－－－－－－－－－－－\n";
        msg += nextAddSpace("上班结存",10) + nextAddSpace("本班余额",10)
                + nextAddSpace("损益余额",10) + "\n";
        msg += nextAddSpace(moneyArray[0],10) + nextAddSpace(moneyArray[1],10)
                + nextAddSpace(moneyArray[2],10) + "\n";
        msg += nextAddSpace("实际余额",10) + nextAddSpace("银行存款",10)
                + nextAddSpace("本班结存",10)  + "\n";
        msg += nextAddSpace(moneyArray[3],10) + nextAddSpace(moneyArray[4],10)
                + nextAddSpace(moneyArray[5],10) + "\n";
        msg += "－－－－－－－－－－－－－－－－\n";
        // The remark line is cut or padded to 32 bytes, so a longer remark loses its tail. With no
        // remark, three blank lines end the slip instead.
        if (!TextUtils.isEmpty(remark)) {
            msg += nextAddSpace("备注" + remark, 32) + "\n";
        } else {
            msg += "\n\n\n" ;
        }
        listPrint.add(new PrintItemObj(msg, 14));
        print(listPrint,printer);
    }


    /**
     * Hands the whole list to the printer in one call. The listener only logs success or the error
     * code under the tag aaa, so the caller gets no failure result.
     */
    private void print(List<PrintItemObj> list, AidlPrinter printer) throws RemoteException {
        printer.printText(list, new AidlPrinterListener.Stub() {
            @Override
            public void onError(int error) throws RemoteException {
                Log.i("aaa", "打印失败" + error);
            }

            @Override
            public void onPrintFinish() throws RemoteException {
                Log.i("aaa", "打印成功");
            }
        });

    }

    /**
     * 打印机是否初始化完成
     */
    private boolean isPrinterPrepared(Context context, AidlPrinter printer) throws RemoteException {
        // Any state other than 0 counts as not ready. The toast needs a thread with a Looper,
        // normally the main thread.
        if (printer.getPrinterState() != 0) {
            Toast.makeText(context, "打印机初始化失败", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;

    }
}
