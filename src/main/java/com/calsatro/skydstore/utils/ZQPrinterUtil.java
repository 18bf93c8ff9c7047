/*
 * Formats business documents as receipt text and streams it to a BluetoothService as GBK bytes,
 * mixed with ESC/POS mode commands. The documents are payments, expenses, allowances, opening
 * balances, purchase and transfer orders, stock-ins, returns, wholesale and retail sales, a
 * reconciliation sheet and a cashier shift report. Most print methods follow one pattern: a
 * centred double-height title, a left-aligned normal-size header block, a goods table from
 * printDataList, printDataListDiscount or printDataList2, a totals block and the print time,
 * repeated once per requested copy. Layout is counted in GBK bytes: nextAddSpace, headAddSpace and
 * cutByteByGBK pad or cut fields so each row fills a 68-byte line, the same width as the 34
 * full-width rule characters. Optional lines are switched by a flag string whose characters are
 * compared with '1', and the quantity-counting table builders feed the shared sellNum and
 * returnNum fields through compute, which printWareouth reads back.
 */
package com.calsatro.skydstore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calsatro.skydstore.activity.BluetoothService;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通过蓝牙打印机以 ESC/POS 指令打印收付款、费用、折让及期初单据小票(GBK 编码)。
 */
public class ZQPrinterUtil {
    private final String NOTENO = "单 据 号: ";
    private final String DATE = "日　　期: ";
    private final String HANDNO = "自 编 号: ";
    private final String REMARK = "备　　注: ";
    private final String CUSTOMER = "客　　户: ";
    private final String PAYWAY = "结算方式: ";
    private final String PROVID = "供 应 商: ";
    private final String TECHINALSUPPORT = "";
    private final String PRINTTIME = "打印时间: ";
    /**
     * TOTAL is 9 GBK bytes (总 2, four spaces, 计 2, colon 1). Every totals line therefore pads its
     * two values to widths that add up to 59, such as 21 + 38 or 25 + 34, which fills the 68-byte
     * line.
     */
    private String TOTAL = "总    计:";
    private final String HOUSE = "店    铺: ";
    private final String DRHOUSE = "调 入 方: ";
    private final String DCHOUSE = "调 出 方: ";
    private final String CURR = "金    额: ";
    private final String MOSAIC = "****";

    /**
     * Instance counters fed by compute, which printDataList and printDataListDiscount call once
     * per goods row: positive quantities go to sellNum and negative ones to returnNum. Nothing in
     * this class resets them, so they keep growing across copies and across calls on the same
     * instance.
     */
    int returnNum;
    int sellNum;

    /**
     * Prints a purchase payment slip. The shop name and title are centred in double height, then
     * the 制单人, number and date in normal size, then the supplier and settlement line in double
     * height between rules, then the accumulated balance, handno, remark and print time. msg is
     * cleared after each write, so every segment goes out as its own write with the mode commands
     * between them.
     */
    public final void printPaycurr(Paycurr paycurr, BluetoothService mService)
            throws UnsupportedEncodingException {
        String msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1B 61 01"));// 居中
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 01"));// 倍高字体
        msg += paycurr.getHouseName() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "采购付款" + "\n\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        // Alignment and size set by ESC/POS commands stay in effect until changed. They must be
        // reset here before the header fields, or the whole body would print centred and double
        // height.
        mService.write(ZQPrinterUtil.hexStringToBytes("1B 61 00"));// 靠左
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 00"));// 正常字体

        // MainActivity.epname is static shared state read at print time. When it is null or empty
        // only the label is printed, so the line still appears.
        if (TextUtils.isEmpty(MainActivity.epname)) {
            msg += "制 单 人: " + "\n";
            mService.write(msg.getBytes("GBK"));
            msg = "";
        } else {
            msg += "制 单 人: " + MainActivity.epname + "\n";
            mService.write(msg.getBytes("GBK"));
            msg = "";
        }
        msg += "单 据 号: " + paycurr.getNoteno() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "日　　期: " + paycurr.getNotedate() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        // Thirty-four full-width dashes encode to 68 GBK bytes, one full line. No newline is
        // appended after this rule.
        msg += "－－－－－－－－－－" + "－－－－－－－－－－" + "－－－－－－－－－－" + "－－－－";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        // Only the supplier and settlement lines between the two rules are enlarged; normal size
        // is restored right after the second rule.
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 01"));// 倍高字体

        msg += "供 应 商: " + paycurr.getProvname() + "\n\n";
        // The settlement name and amount are separated by five fixed spaces rather than padded to
        // columns, so the amount's position moves with the length of the name.
        msg += "结算方式: " + paycurr.getPayname() + "     " + paycurr.getCurr() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "－－－－－－－－－－" + "－－－－－－－－－－" + "－－－－－－－－－－" + "－－－－" + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 00"));// 正常字体

        // TextUtils.isEmpty is true for both null and the empty string, so a missing balance
        // prints the bare label instead of the text null.
        if (TextUtils.isEmpty(paycurr.getBalcurr())) {
            msg += "累计欠款:" + "\n";
            mService.write(msg.getBytes("GBK"));
            msg = "";
        } else {
            msg += "累计欠款:" + paycurr.getBalcurr() + "\n";
            mService.write(msg.getBytes("GBK"));
            msg = "";
        }
        msg += "自 编 号: " + paycurr.getHandno() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "备　　注: " + paycurr.getRemark() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write("".getBytes("GBK"));
        // The print time closes the slip; the extra newlines feed four blank lines below it.
        msg += "打印时间: " + getTime() + "\n\n\n\n\n";
        mService.write(msg.getBytes("GBK"));
    }

    /**
     * Prints a purchase expense slip in the same order as printPaycurr, but without a balance
     * line; the title and the amount caption depend on getProgname.
     */
    public final void printPaycost(Paycost paycost, BluetoothService mService)
            throws UnsupportedEncodingException {
        String msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1B 61 01"));// 居中
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 01"));// 倍高字体
        msg += paycost.getHouseName() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        // A non-empty program name replaces the fixed title 采购费用. The same test at the amount line
        // switches its caption from 结算方式 to 费用名称; both captions are followed by getCgname.
        if (!TextUtils.isEmpty(paycost.getProgname())) {
            msg += paycost.getProgname() + "\n\n";
            mService.write(msg.getBytes("GBK"));
            msg = "";
        } else {
            msg += "采购费用" + "\n\n";
            mService.write(msg.getBytes("GBK"));
            msg = "";
        }
        mService.write(ZQPrinterUtil.hexStringToBytes("1B 61 00"));// 靠左
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 00"));// 正常字体

        if (TextUtils.isEmpty(MainActivity.epname)) {
            msg += "制 单 人: " + "\n";
            mService.write(msg.getBytes("GBK"));
            msg = "";
        } else {
            msg += "制 单 人: " + MainActivity.epname + "\n";
            mService.write(msg.getBytes("GBK"));
            msg = "";
        }
        msg += "单 据 号: " + paycost.getNoteno() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "日　　期: " + paycost.getNotedate() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "－－－－－－－－－－" + "－－－－－－－－－－" + "－－－－－－－－－－" + "－－－－";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 01"));// 倍高字体

        msg += "供 应 商: " + paycost.getProvname() + "\n\n";
        if (!TextUtils.isEmpty(paycost.getProgname())) {
            msg += "费用名称: " + paycost.getCgname() + "     " + paycost.getCurr() + "\n";
        } else {
            msg += "结算方式: " + paycost.getCgname() + "     " + paycost.getCurr() + "\n";
        }
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "－－－－－－－－－－" + "－－－－－－－－－－" + "－－－－－－－－－－" + "－－－－";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 00"));// 正常字体

        msg += "自 编 号: " + paycost.getHandno() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "备　　注: " + paycost.getRemark() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write("".getBytes("GBK"));
        msg += "打印时间: " + getTime() + "\n\n\n\n\n";
        mService.write(msg.getBytes("GBK"));
    }

    /**
     * Prints a purchase allowance slip. No shop name precedes the title; the shop appears in the
     * header block instead. The 制单人 line uses the unpadded label 制单人:, and the 制单人, number, date,
     * shop and supplier lines are gathered in msg and sent in one write.
     */
    public final void printPaydisc(Paydisc paydisc, BluetoothService mService)
            throws UnsupportedEncodingException {
        String msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1B 61 01"));// 居中
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 01"));// 倍高字体
        msg += "采购折让" + "\n\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";

        mService.write(ZQPrinterUtil.hexStringToBytes("1B 61 00"));// 靠左
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 00"));// 正常字体

        if (TextUtils.isEmpty(MainActivity.epname)) {
            msg += "制单人:" + "\n";
        } else {
            msg += "制单人:" + MainActivity.epname + "\n";
        }
        msg += "单 据 号: " + paydisc.getNoteno() + "\n";
        msg += "日　　期: " + paydisc.getDate() + "\n";
        msg += "店    铺: " + paydisc.getHouseName() + "\n";
        msg += "供 应 商: " + paydisc.getProvname() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        // Only the amount line is enlarged; normal size returns straight after it so handno,
        // remark and time print small.
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 01"));// 倍高字体

        msg += "金    额: " + paydisc.getCurr() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 00"));// 正常字体

        msg += "自 编 号: " + paydisc.getHandno() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "备　　注: " + paydisc.getRemark() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write("".getBytes("GBK"));
        msg += "打印时间: " + getTime() + "\n\n\n\n\n";
        mService.write(msg.getBytes("GBK"));
    }

    /**
     * Prints a sales receipt in the same sequence as printPaycurr, with the customer in place of
     * the supplier and the title 销售收款.
     */
    public final void printIncomecurr(Incomecurr incomecurr, BluetoothService mService)
            throws UnsupportedEncodingException {
        String msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1B 61 01"));// 居中
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 01"));// 倍高字体
        msg += incomecurr.getHouseName() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "销售收款" + "\n\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1B 61 00"));// 靠左
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 00"));// 正常字体

        if (TextUtils.isEmpty(MainActivity.epname)) {
            msg += "制 单 人: " + "\n";
            mService.write(msg.getBytes("GBK"));
            msg = "";
        } else {
            msg += "制 单 人: " + MainActivity.epname + "\n";
            mService.write(msg.getBytes("GBK"));
            msg = "";
        }
        msg += "单 据 号: " + incomecurr.getNoteno() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "日　　期: " + incomecurr.getNotedate() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "－－－－－－－－－－" + "－－－－－－－－－－" + "－－－－－－－－－－" + "－－－－";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 01"));// 倍高字体

        msg += "客　　户: " + incomecurr.getCustname() + "\n\n";
        msg += "结算方式: " + incomecurr.getPayname() + "     " + incomecurr.getCurr() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "－－－－－－－－－－" + "－－－－－－－－－－" + "－－－－－－－－－－" + "－－－－";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 00"));// 正常字体

        if (TextUtils.isEmpty(incomecurr.getBalcurr())) {
            msg += "累计欠款:" + "\n";
            mService.write(msg.getBytes("GBK"));
            msg = "";
        } else {
            msg += "累计欠款:" + incomecurr.getBalcurr() + "\n";
            mService.write(msg.getBytes("GBK"));
            msg = "";
        }
        msg += "自 编 号: " + incomecurr.getHandno() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "备　　注: " + incomecurr.getRemark() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write("".getBytes("GBK"));
        msg += "打印时间: " + getTime() + "\n\n\n\n\n";
        mService.write(msg.getBytes("GBK"));
    }

    /**
     * Prints a sales expense slip in the sequence printPaycost uses when there is no program name,
     * with the customer instead of the supplier and the fixed title 销售费用.
     */
    public final void printIncomecost(Incomecost incomecost, BluetoothService mService)
            throws UnsupportedEncodingException {
        String msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1B 61 01"));// 居中
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 01"));// 倍高字体
        msg += incomecost.getHouseName() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "销售费用" + "\n\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1B 61 00"));// 靠左
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 00"));// 正常字体

        if (TextUtils.isEmpty(MainActivity.epname)) {
            msg += "制 单 人: " + "\n";
            mService.write(msg.getBytes("GBK"));
            msg = "";
        } else {
            msg += "制 单 人: " + MainActivity.epname + "\n";
            mService.write(msg.getBytes("GBK"));
            msg = "";
        }
        msg += "单 据 号: " + incomecost.getNoteno() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "日　　期: " + incomecost.getNotedate() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "－－－－－－－－－－" + "－－－－－－－－－－" + "－－－－－－－－－－" + "－－－－";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 01"));// 倍高字体

        msg += "客　　户: " + incomecost.getCustname() + "\n\n";
        msg += "费用名称" + incomecost.getCgname() + "     " + incomecost.getCurr() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "－－－－－－－－－－" + "－－－－－－－－－－" + "－－－－－－－－－－" + "－－－－";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 00"));// 正常字体

        msg += "自 编 号: " + incomecost.getHandno() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "备　　注: " + incomecost.getRemark() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write("".getBytes("GBK"));
        msg += "打印时间: " + getTime() + "\n\n\n\n\n";
        mService.write(msg.getBytes("GBK"));
    }

    /**
     * Prints a sales allowance slip, built like printPaydisc but showing the customer instead of
     * the supplier.
     */
    public final void printIncomedisc(Incomedisc incomedisc, BluetoothService mService)
            throws UnsupportedEncodingException {
        String msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1B 61 01"));// 居中
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 01"));// 倍高字体
        msg += "销售折让" + "\n\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";

        mService.write(ZQPrinterUtil.hexStringToBytes("1B 61 00"));// 靠左
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 00"));// 正常字体

        if (TextUtils.isEmpty(MainActivity.epname)) {
            msg += "制单人:" + "\n";
        } else {
            msg += "制单人:" + MainActivity.epname + "\n";
        }
        msg += "单 据 号: " + incomedisc.getNoteno() + "\n";
        msg += "日　　期: " + incomedisc.getDate() + "\n";
        msg += "店    铺: " + incomedisc.getHouseName() + "\n";
        msg += "客　　户: " + incomedisc.getCustname() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 01"));// 倍高字体

        msg += "金    额: " + incomedisc.getCurr() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 00"));// 正常字体

        msg += "自 编 号: " + incomedisc.getHandno() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "备　　注: " + incomedisc.getRemark() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write("".getBytes("GBK"));
        msg += "打印时间: " + getTime() + "\n\n\n\n\n";
        mService.write(msg.getBytes("GBK"));
    }

    /**
     * Prints an opening payable slip, laid out like printPaydisc under the title 期初应付款.
     */
    public final void printFirstpay(FirstPay firstpay, BluetoothService mService)
            throws UnsupportedEncodingException {
        String msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1B 61 01"));// 居中
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 01"));// 倍高字体
        msg += "期初应付款" + "\n\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";

        mService.write(ZQPrinterUtil.hexStringToBytes("1B 61 00"));// 靠左
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 00"));// 正常字体

        if (TextUtils.isEmpty(MainActivity.epname)) {
            msg += "制单人:" + "\n";
        } else {
            msg += "制单人:" + MainActivity.epname + "\n";
        }
        msg += "单 据 号: " + firstpay.getNoteno() + "\n";
        msg += "日　　期: " + firstpay.getDate() + "\n";
        msg += "店    铺: " + firstpay.getHouseName() + "\n";
        msg += "供 应 商: " + firstpay.getProvname() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 01"));// 倍高字体

        msg += "金    额: " + firstpay.getCurr() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 00"));// 正常字体

        msg += "自 编 号: " + firstpay.getHandno() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "备　　注: " + firstpay.getRemark() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write("".getBytes("GBK"));
        msg += "打印时间: " + getTime() + "\n\n\n\n\n";
        mService.write(msg.getBytes("GBK"));
    }

    /**
     * Prints an opening receivable slip, laid out like printIncomedisc under the title 期初应收款.
     */
    public final void printFirstIncome(FirstIncome firstincome, BluetoothService mService)
            throws UnsupportedEncodingException {
        String msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1B 61 01"));// 居中
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 01"));// 倍高字体
        msg += "期初应收款" + "\n\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";

        mService.write(ZQPrinterUtil.hexStringToBytes("1B 61 00"));// 靠左
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 00"));// 正常字体

        if (TextUtils.isEmpty(MainActivity.epname)) {
            msg += "制单人:" + "\n";
        } else {
            msg += "制单人:" + MainActivity.epname + "\n";
        }
        msg += "单 据 号: " + firstincome.getNoteno() + "\n";
        msg += "日　　期: " + firstincome.getDate() + "\n";
        msg += "店    铺: " + firstincome.getHouseName() + "\n";
        msg += "客　　户: " + firstincome.getCustname() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 01"));// 倍高字体

        msg += "金    额: " + firstincome.getCurr() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 00"));// 正常字体

        msg += "自 编 号: " + firstincome.getHandno() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "备　　注: " + firstincome.getRemark() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write("".getBytes("GBK"));
        msg += "打印时间: " + getTime() + "\n\n\n\n\n";
        mService.write(msg.getBytes("GBK"));
    }


    // Builds the goods lines of a printout in the layout chosen by hzfs; price and amount are masked
    // when tag is 1 and printing amounts is not permitted.
    public final String printDataList(List<Wareoutm> list, int hzfs, int tag) throws UnsupportedEncodingException {
        // The permission is read once per call, so the rows of one table are either all masked or
        // all shown. Masking applies only when the caller passes tag 1 and this check returns
        // false.
        boolean hasPermisson = CommonUtils.judgePrintPermission();// 判断是否有权限打印金额
        StringBuilder print = new StringBuilder();
        // "#0.00" keeps at least one integer digit and exactly two decimals: 12.5 becomes 12.50
        // and 0.3 becomes 0.30. Prices and amounts go through Double.parseDouble first, so
        // getPrice and getCurr must hold numeric strings whenever they are shown.
        DecimalFormat df = new DecimalFormat("#0.00");
        print.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d" + '\n');
        // hzfs picks the layout: 0 prints goods, colour and size; 1 prints goods and colour; 2
        // prints one line per row. Any other value leaves only the opening rule line in the
        // result.
        switch (hzfs) {
            case 0:// 完整型
                // Header widths 20 + 10 + 22 + 16 add up to 68 bytes. The data rows use 15 + 5 +
                // 10 + 22 + 16, so the quantity column ends at byte 30 in both, which is where
                // callers place the total quantity.
                print.append(nextAddSpace("商品,颜色,尺码", 20) + headAddSpace("数量", 10) + headAddSpace("单价", 22)
                        + headAddSpace("金额", 16)).append('\n');
                print.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d" + '\n');
                for (int i = 0; i < list.size(); i++) {
                    Wareoutm p = list.get(i);
                    // Only the integer part of the quantity is kept: "3.00" gives "3" and "-2.00"
                    // gives "-2". getAmount must not be null. This string is also what compute
                    // adds to sellNum or returnNum.
                    String amount = p.getAmount().split("\\.")[0];
                    // A goods line (wareno, warename) precedes the first row and every row whose
                    // wareno differs from the row before. Rows of the same goods must therefore be
                    // adjacent in the list, or the goods line is printed again.
                    if (i == 0) {
                        if (tag == 1 && !hasPermisson) {
                            print.append(p.getWareno()).append(",").append(p.getWarename()).append('\n');
                            // When masked, the price and amount columns show **** right-aligned in
                            // their 22- and 16-byte fields. The quantity is still printed and
                            // still counted.
                            print.append(nextAddSpace(p.getColor(), 15))
                                    .append(nextAddSpace(p.getSize(), 5)).append(headAddSpace(amount, 10))
                                    .append(headAddSpace("****", 22)).append(headAddSpace("****", 16)).append('\n');
                            compute(amount);
                        } else {
                            print.append(p.getWareno()).append(",").append(p.getWarename()).append('\n');
                            print.append(nextAddSpace(p.getColor(), 15))
                                    .append(nextAddSpace(p.getSize(), 5)).append(headAddSpace(amount, 10))
                                    .append(headAddSpace(df.format(Double.parseDouble(p.getPrice())), 22))
                                    .append(headAddSpace(df.format(Double.parseDouble(p.getCurr())), 16)).append('\n');
                            compute(amount);
                        }
                    } else if (i > 0) {
                        Wareoutm pbefore = list.get(i - 1);
                        // A row with the same wareno as the previous row gets no goods line. Both
                        // colour branches print the same row layout, so a colour change just
                        // starts a new row under the same goods line.
                        if (p.getWareno().equals(pbefore.getWareno())) {
                            if (p.getColor().equals(pbefore.getColor())) {
                                if (tag == 1 && !hasPermisson) {
                                    print.append(nextAddSpace(p.getColor(), 15))
                                            .append(nextAddSpace(p.getSize(), 5)).append(headAddSpace(amount, 10))
                                            .append(headAddSpace("****", 22)).append(headAddSpace("****", 16))
                                            .append('\n');
                                    compute(amount);
                                } else {
                                    print.append(nextAddSpace(p.getColor(), 15))
                                            .append(nextAddSpace(p.getSize(), 5)).append(headAddSpace(amount, 10))
                                            .append(headAddSpace(df.format(Double.parseDouble(p.getPrice())), 22))
                                            .append(headAddSpace(df.format(Double.parseDouble(p.getCurr())), 16))
                                            .append('\n');
                                    compute(amount);
                                }
                            } else if (!p.getColor().equals(pbefore.getColor())) {
                                if (tag == 1 && !hasPermisson) {
                                    print.append(nextAddSpace(p.getColor(), 15))
                                            .append(nextAddSpace(p.getSize(), 5)).append(headAddSpace(amount, 10))
                                            .append(headAddSpace("****", 22)).append(headAddSpace("****", 16))
                                            .append('\n');
                                    compute(amount);
                                } else {
                                    print.append(nextAddSpace(p.getColor(), 15))
                                            .append(nextAddSpace(p.getSize(), 5)).append(headAddSpace(amount, 10))
                                            .append(headAddSpace(df.format(Double.parseDouble(p.getPrice())), 22))
                                            .append(headAddSpace(df.format(Double.parseDouble(p.getCurr())), 16))
                                            .append('\n');
                                    compute(amount);
                                }
                            }
                        } else if (!p.getWareno().equals(pbefore.getWareno())) {
                            if (tag == 1 && !hasPermisson) {
                                print.append(p.getWareno()).append(",").append(p.getWarename()).append('\n');
                                print.append(nextAddSpace(p.getColor(), 15))
                                        .append(nextAddSpace(p.getSize(), 5)).append(headAddSpace(amount, 10))
                                        .append(headAddSpace("****", 22)).append(headAddSpace("****", 16)).append('\n');
                                compute(amount);
                            } else {
                                print.append(p.getWareno()).append(",").append(p.getWarename()).append('\n');
                                print.append(nextAddSpace(p.getColor(), 15))
                                        .append(nextAddSpace(p.getSize(), 5)).append(headAddSpace(amount, 10))
                                        .append(headAddSpace(df.format(Double.parseDouble(p.getPrice())), 22))
                                        .append(headAddSpace(df.format(Double.parseDouble(p.getCurr())), 16))
                                        .append('\n');
                                compute(amount);
                            }
                        }
                    }
                }
                break;
            // The abbreviated layout drops the size column and uses four 17-byte columns (4 × 17 =
            // 68); the colour is cut or padded to 17 bytes.
            case 1:// 省略型
                print.append(
                        nextAddSpace("商品,颜色", 17) + headAddSpace("数量", 17) + headAddSpace("单价", 17) + 
                                headAddSpace("金额", 17)).append('\n');
                print.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d" + '\n');
                for (int i = 0; i < list.size(); i++) {
                    Wareoutm p = list.get(i);
                    String amount = p.getAmount().split("\\.")[0];
                    if (i == 0) {
                        if (tag == 1 && !hasPermisson) {
                            print.append(p.getWareno()).append(",").append(p.getWarename()).append('\n');
                            print.append(nextAddSpace(p.getColor(), 17)).append(headAddSpace(amount, 17))
                                    .append(headAddSpace("****", 17)).append(headAddSpace("****", 17)).append('\n');
                            compute(amount);
                        } else {
                            print.append(p.getWareno()).append(",").append(p.getWarename()).append('\n');
                            print.append(nextAddSpace(p.getColor(), 17)).append(headAddSpace(amount, 17))
                                    .append(headAddSpace(df.format(Double.parseDouble(p.getPrice())), 17))
                                    .append(headAddSpace(df.format(Double.parseDouble(p.getCurr())), 17)).append('\n');
                            compute(amount);
                        }
                    }
                    // This is written as a separate if rather than else-if. Since i == 0 and i > 0
                    // exclude each other, each row still takes exactly one branch.
                    if (i > 0) {
                        Wareoutm pbefore = list.get(i - 1);
                        if (p.getWareno().equals(pbefore.getWareno())) {
                            if (p.getColor().equals(pbefore.getColor())) {
                                if (tag == 1 && !hasPermisson) {
                                    print.append(nextAddSpace(p.getColor(), 17)).append(headAddSpace(amount, 17))
                                            .append(headAddSpace("****", 17)).append(headAddSpace("****", 17))
                                            .append('\n');
                                    compute(amount);
                                } else {
                                    print.append(nextAddSpace(p.getColor(), 17)).append(headAddSpace(amount, 17))
                                            .append(headAddSpace(df.format(Double.parseDouble(p.getPrice())), 17))
                                            .append(headAddSpace(df.format(Double.parseDouble(p.getCurr())), 17))
                                            .append('\n');
                                    compute(amount);
                                }
                            } else if (!p.getColor().equals(pbefore.getColor())) {
                                if (tag == 1 && !hasPermisson) {
                                    print.append(nextAddSpace(p.getColor(), 17)).append(headAddSpace(amount, 17))
                                            .append(headAddSpace("****", 17)).append(headAddSpace("****", 17))
                                            .append('\n');
                                    compute(amount);
                                } else {
                                    print.append(nextAddSpace(p.getColor(), 17)).append(headAddSpace(amount, 17))
                                            .append(headAddSpace(df.format(Double.parseDouble(p.getPrice())), 17))
                                            .append(headAddSpace(df.format(Double.parseDouble(p.getCurr())), 17))
                                            .append('\n');
                                    compute(amount);
                                }
                            }
                        } else if (!p.getWareno().equals(pbefore.getWareno())) {
                            if (tag == 1 && !hasPermisson) {
                                print.append(p.getWareno()).append(",").append(p.getWarename()).append('\n');
                                print.append(nextAddSpace(p.getColor(), 17)).append(headAddSpace(amount, 17))
                                        .append(headAddSpace("****", 17)).append(headAddSpace("****", 17)).append('\n');
                                compute(amount);
                            } else {
                                print.append(p.getWareno()).append(",").append(p.getWarename()).append('\n');
                                print.append(nextAddSpace(p.getColor(), 17)).append(headAddSpace(amount, 17))
                                        .append(headAddSpace(df.format(Double.parseDouble(p.getPrice())), 17))
                                        .append(headAddSpace(df.format(Double.parseDouble(p.getCurr())), 17))
                                        .append('\n');
                                compute(amount);
                            }
                        }
                    }

                }
                break;
            // The compact layout prints one line per row. wareno and warename are joined and
            // fitted into 33 bytes, cutting a long name at a whole character. Quantity takes 7
            // bytes, price 11 and amount 17, 68 in all. No colour or size is printed.
            case 2:// 简洁型
                print.append(nextAddSpace("商品", 33) + headAddSpace("数量", 7) + headAddSpace("单价", 11)
                        + headAddSpace("金额", 17)).append('\n');
                print.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d" + '\n');
                for (int i = 0; i < list.size(); i++) {
                    Wareoutm p = list.get(i);
                    String amount = p.getAmount().split("\\.")[0];
                    if (tag == 1 && !hasPermisson) {
                        print.append(nextAddSpace(p.getWareno() + "," + p.getWarename(), 33)).append(headAddSpace(amount, 7))
                                .append(headAddSpace("****", 11)).append(headAddSpace("****", 17)).append('\n');
                        compute(amount);
                    } else {
                        print.append(nextAddSpace(p.getWareno() + "," + p.getWarename(), 33)).append(headAddSpace(amount, 7))
                                .append(headAddSpace(df.format(Double.parseDouble(p.getPrice())), 11))
                                .append(headAddSpace(df.format(Double.parseDouble(p.getCurr())), 17)).append('\n');
                        compute(amount);
                    }
                }
                break;
        }
        // The returned text carries no ESC/POS commands and no closing rule; callers append their
        // own totals block.
        return print.toString();
    }


    /**
     * Builds the goods table with an extra discount column. It keeps the grouping of
     * printDataList, prints getPrice0 as the price and getDiscount as text, and also feeds every
     * quantity to compute.
     */
    public final String printDataListDiscount(List<Wareoutm> goodsList, int hzfs, int tag) throws UnsupportedEncodingException {
        // Without print permission, tag 1 masks prices and amounts with "****"
        boolean hasPrintPermisson = CommonUtils.judgePrintPermission();
        StringBuilder sbValue = new StringBuilder();

        DecimalFormat df = new DecimalFormat("#0.00");

        sbValue.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n");
        switch (hzfs) {

            case 0:
                // d is declared inside case 0, but the switch body is one block, so cases 1 and 2
                // reuse the same variable. Each case assigns it before use.
                String d;
                // Header widths 20 + 10 + 12 + 11 + 15 make 68 bytes. Rows split the first 20 into
                // colour 15 and size 5, so the quantity column ends at byte 30.
                sbValue.append(nextAddSpace("商品,颜色,尺码", 20) + headAddSpace("数量", 10) + headAddSpace("单价", 12) + headAddSpace("折扣", 11) + headAddSpace("金额", 15)).append("\n");
                sbValue.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n");
                for (int i = 0; i < goodsList.size(); i++) {
                    Wareoutm warehouse = goodsList.get(i);

                    // Every row's toString is sent to the Android log at error level under the tag
                    // info.
                    Log.e("info", warehouse.toString());
                    String amount = warehouse.getAmount();
                    d = amount.split("\\.")[0];
                    if (i == 0) {
                        if (tag == 1 && !hasPrintPermisson) {

                            sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");
                            // The discount is shown even when price and amount are masked.
                            // getDiscount goes straight into headAddSpace, which has no null
                            // check, so rows must carry a non-null discount.
                            sbValue.append(nextAddSpace(warehouse.getColor(), 15)).append(nextAddSpace(warehouse.getSize(), 5)).append(headAddSpace(d, 10)).append(headAddSpace("****", 12)).append(headAddSpace(warehouse.getDiscount(), 11)).append(headAddSpace("****", 15)).append("\n");
                            compute(d);
                        } else {
                            sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");
                            sbValue.append(nextAddSpace(warehouse.getColor(), 15)).append(nextAddSpace(warehouse.getSize(), 5)).append(headAddSpace(d, 10)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 12)).append(headAddSpace(warehouse.getDiscount(), 11)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 15)).append("\n");
                            compute(d);
                        }

                    } else if (i > 0) {

                        Wareoutm preWarehouse = goodsList.get(i - 1);
                        if (warehouse.getWareno().equals(preWarehouse.getWareno())) {

                            if (warehouse.getColor().equals(preWarehouse.getColor())) {
                                if (tag == 1 && !hasPrintPermisson) {
                                    sbValue.append(nextAddSpace(warehouse.getColor(), 15)).append(nextAddSpace(warehouse.getSize(), 5)).append(headAddSpace(d, 10)).append(headAddSpace("****", 12)).append(headAddSpace(warehouse.getDiscount(), 11)).append(headAddSpace("****", 15)).append("\n");
                                    compute(d);
                                } else {
                                    sbValue.append(nextAddSpace(warehouse.getColor(), 15)).append(nextAddSpace(warehouse.getSize(), 5)).append(headAddSpace(d, 10)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 12)).append(headAddSpace(warehouse.getDiscount(), 11)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 15)).append("\n");
                                    compute(d);
                                }

                            } else if (!warehouse.getColor().equals(preWarehouse.getColor())) {
                                if (tag == 1 && !hasPrintPermisson) {
                                    sbValue.append(nextAddSpace(warehouse.getColor(), 15)).append(nextAddSpace(warehouse.getSize(), 5)).append(headAddSpace(d, 10)).append(headAddSpace("****", 12)).append(headAddSpace(warehouse.getDiscount(), 11)).append(headAddSpace("****", 15)).append("\n");
                                    compute(d);
                                } else {
                                    sbValue.append(nextAddSpace(warehouse.getColor(), 15)).append(nextAddSpace(warehouse.getSize(), 5)).append(headAddSpace(d, 10)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 12)).append(headAddSpace(warehouse.getDiscount(), 11)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 15)).append("\n");
                                    compute(d);
                                }

                            }

                        } else if (!warehouse.getWareno().equals(preWarehouse.getWareno())) {
                            if (tag == 1 && !hasPrintPermisson) {
                                sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");
                                sbValue.append(nextAddSpace(warehouse.getColor(), 15)).append(nextAddSpace(warehouse.getSize(), 5)).append(headAddSpace(d, 10)).append(headAddSpace("****", 12)).append(headAddSpace(warehouse.getDiscount(), 11)).append(headAddSpace("****", 15)).append("\n");
                                compute(d);
                            } else {
                                sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");
                                sbValue.append(nextAddSpace(warehouse.getColor(), 15)).append(nextAddSpace(warehouse.getSize(), 5)).append(headAddSpace(d, 10)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 12)).append(headAddSpace(warehouse.getDiscount(), 11)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 15)).append("\n");
                                compute(d);
                            }

                        }
                    }
                }


                break;
            case 1:

                // Case 1 widths are 10 + 15 + 15 + 13 + 15 = 68. The colour is cut to 10 bytes
                // (five Chinese characters), and the quantity column ends at byte 25.
                sbValue.append(nextAddSpace("商品,颜色", 10) + headAddSpace("数量", 15) + headAddSpace("单价", 15) + headAddSpace("折扣", 13) + headAddSpace("金额", 15)).append("\n");
                sbValue.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n");
                for (int i = 0; i < goodsList.size(); i++) {
                    Wareoutm warehouse = goodsList.get(i);
                    String amount = warehouse.getAmount();
                    d = amount.split("\\.")[0];

                    if (i == 0) {
                        if (tag == 1 && !hasPrintPermisson) {

                            sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");
                            sbValue.append(nextAddSpace(warehouse.getColor(), 10)).append(headAddSpace(d, 15)).append(headAddSpace("****", 15)).append(headAddSpace(warehouse.getDiscount(), 13)).append(headAddSpace("****", 15)).append("\n");
                            compute(d);
                        } else {
                            sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");

                            sbValue.append(nextAddSpace(warehouse.getColor(), 10)).append(headAddSpace(d, 15)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 15)).append(headAddSpace(warehouse.getDiscount(), 13)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 15)).append("\n");
                            compute(d);
                        }

                    }
                    if (i > 0) {
                        Wareoutm preWarehouse = goodsList.get(i - 1);
                        if (warehouse.getWareno().equals(preWarehouse.getWareno())) {
                            if (warehouse.getColor().equals(preWarehouse.getColor())) {
                                if (tag == 1 && !hasPrintPermisson) {
                                    sbValue.append(nextAddSpace(warehouse.getColor(), 10)).append(headAddSpace(d, 15)).append(headAddSpace("****", 15)).append(headAddSpace(warehouse.getDiscount(), 13)).append(headAddSpace("****", 15)).append("\n");
                                    compute(d);
                                } else {
                                    sbValue.append(nextAddSpace(warehouse.getColor(), 10)).append(headAddSpace(d, 15)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 15)).append(headAddSpace(warehouse.getDiscount(), 13)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 15)).append("\n");
                                    compute(d);
                                }

                            } else if (!warehouse.getColor().equals(preWarehouse.getColor())) {
                                if (tag == 1 && !hasPrintPermisson) {

                                    sbValue.append(nextAddSpace(warehouse.getColor(), 10)).append(headAddSpace(d, 15)).append(headAddSpace("****", 15)).append(headAddSpace(warehouse.getDiscount(), 13)).append(headAddSpace("****", 15)).append("\n");
                                    compute(d);
                                } else {
                                    sbValue.append(nextAddSpace(warehouse.getColor(), 10)).append(headAddSpace(d, 15)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 15)).append(headAddSpace(warehouse.getDiscount(), 13)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 15)).append("\n");
                                    compute(d);
                                }

                            }
                        } else if (!warehouse.getWareno().equals(preWarehouse.getWareno())) {
                            if (tag == 1 && !hasPrintPermisson) {

                                sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");
                                sbValue.append(nextAddSpace(warehouse.getColor(), 10)).append(headAddSpace(d, 15)).append(headAddSpace("****", 15)).append(headAddSpace(warehouse.getDiscount(), 13)).append(headAddSpace("****", 15)).append("\n");
                                compute(d);
                            } else {
                                sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");

                                sbValue.append(nextAddSpace(warehouse.getColor(), 10)).append(headAddSpace(d, 15)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 15)).append(headAddSpace(warehouse.getDiscount(), 13)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 15)).append("\n");
                                compute(d);
                            }

                        }
                    }
                }

                break;
            case 2:
                // Case 2 fits the joined wareno and warename into 20 bytes, then quantity 10,
                // price 11, discount 10 and amount 17. That is again 68 bytes, with the quantity
                // ending at byte 30.
                sbValue.append(nextAddSpace("商品", 20) + headAddSpace("数量", 10) + headAddSpace("单价", 11) + headAddSpace("折扣", 10) + headAddSpace("金额", 17)).append("\n");
                sbValue.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n");
                for (int i = 0; i < goodsList.size(); i++) {
                    Wareoutm warehouse = goodsList.get(i);
                    String amount = warehouse.getAmount();
                    d = amount.split("\\.")[0];
                    if (tag == 1 && !hasPrintPermisson) {

                        sbValue.append(nextAddSpace(warehouse.getWareno() + "," + warehouse.getWarename(), 20)).append(headAddSpace(d, 10)).append(headAddSpace("****", 11)).append(headAddSpace(warehouse.getDiscount(), 10)).append(headAddSpace("****", 17)).append("\n");
                        compute(d);
                    } else {
                        sbValue.append(nextAddSpace(warehouse.getWareno() + "," + warehouse.getWarename(), 20)).append(headAddSpace(d, 10)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 11)).append(headAddSpace(warehouse.getDiscount(), 10)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 17)).append("\n");
                        compute(d);
                    }
                }

                break;
        }

        return sbValue.toString();
    }

    /**
     * Builds an unmasked goods table. It uses getPrice0 for the price, prints no discount and
     * never calls compute, so it leaves sellNum and returnNum unchanged.
     */
    public final String printDataList2(List<Wareoutm> goodsList, int hzfs) throws UnsupportedEncodingException {
        StringBuilder sbValue = new StringBuilder();

        DecimalFormat df = new DecimalFormat("#0.00");

        sbValue.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n");
        switch (hzfs) {

            case 0:
                String d;
                // Header widths are 26 + 7 + 15 + 20 = 68. Rows use colour 20 and size 6 for the
                // first 26 bytes, so the quantity column ends at byte 33. Callers match this with
                // the 9-byte TOTAL plus a 24-byte total quantity.
                sbValue.append(nextAddSpace("商品,颜色,尺码", 26) + headAddSpace("数量", 7)  + headAddSpace("单价", 15) + headAddSpace("金额", 20)).append("\n");
                sbValue.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n");
                for (int i = 0; i < goodsList.size(); i++) {
                    Wareoutm warehouse = goodsList.get(i);

                    String amount = warehouse.getAmount();
                    d = amount.split("\\.")[0];
                    if (i == 0) {
                            sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");
                            // The first row always starts with its goods line. There is no masking
                            // branch, because this builder takes no tag.
                            sbValue.append(nextAddSpace(warehouse.getColor(), 20)).append(nextAddSpace(warehouse.getSize(), 6)).append(headAddSpace(d, 7)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 15)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 20)).append("\n");

                    } else if (i > 0) {

                        Wareoutm preWarehouse = goodsList.get(i - 1);
                        if (warehouse.getWareno().equals(preWarehouse.getWareno())) {
                            if (warehouse.getColor().equals(preWarehouse.getColor())) {
                                sbValue.append(nextAddSpace(warehouse.getColor(), 20)).append(nextAddSpace(warehouse.getSize(), 6)).append(headAddSpace(d, 7)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 15)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 20)).append("\n");
                            } else if (!warehouse.getColor().equals(preWarehouse.getColor())) {
                                sbValue.append(nextAddSpace(warehouse.getColor(), 20)).append(nextAddSpace(warehouse.getSize(), 6)).append(headAddSpace(d, 7)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 15)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 20)).append("\n");

                            }
                        } else if (!warehouse.getWareno().equals(preWarehouse.getWareno())) {
                                sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");
                                sbValue.append(nextAddSpace(warehouse.getColor(), 20)).append(nextAddSpace(warehouse.getSize(), 6)).append(headAddSpace(d, 7)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 15)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 20)).append("\n");
                        }
                    }
                }


                break;
            case 1:

                // Four 17-byte columns. The quantity column ends at byte 34, where callers place
                // the total after TOTAL padded to 25.
                sbValue.append(nextAddSpace("商品,颜色", 17) + headAddSpace("数量", 17) + headAddSpace("单价", 17) + headAddSpace("金额", 17)).append("\n");
                sbValue.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n");
                for (int i = 0; i < goodsList.size(); i++) {
                    Wareoutm warehouse = goodsList.get(i);
                    String amount = warehouse.getAmount();
                    d = amount.split("\\.")[0];

                    if (i == 0) {
                        sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");
                        sbValue.append(nextAddSpace(warehouse.getColor(), 17)).append(headAddSpace(d, 17)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 17)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 17)).append("\n");
                    }
                    if (i > 0) {
                        Wareoutm preWarehouse = goodsList.get(i - 1);
                        if (warehouse.getWareno().equals(preWarehouse.getWareno())) {
                            if (warehouse.getColor().equals(preWarehouse.getColor())) {
                                sbValue.append(nextAddSpace(warehouse.getColor(), 17)).append(headAddSpace(d, 17)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 17)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 17)).append("\n");
                            } else if (!warehouse.getColor().equals(preWarehouse.getColor())) {
                                sbValue.append(nextAddSpace(warehouse.getColor(), 17)).append(headAddSpace(d, 17)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 17)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 17)).append("\n");
                            }
                        } else if (!warehouse.getWareno().equals(preWarehouse.getWareno())) {
                                sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");
                                sbValue.append(nextAddSpace(warehouse.getColor(), 17)).append(headAddSpace(d, 17)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 17)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 17)).append("\n");
                        }
                    }
                }

                break;
            case 2:
                // Goods text takes 30 bytes, quantity 12, price 12 and amount 14. The quantity
                // column ends at byte 42, so callers pad the total quantity to 33 after the 9-byte
                // TOTAL.
                sbValue.append(nextAddSpace("商品", 30) + headAddSpace("数量", 12)+ headAddSpace("单价", 12) + headAddSpace("金额", 14)).append("\n");
                sbValue.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n");
                for (int i = 0; i < goodsList.size(); i++) {
                    Wareoutm warehouse = goodsList.get(i);
                    String amount = warehouse.getAmount();
                    d = amount.split("\\.")[0];
                            // Every row is a single line whatever its neighbours hold, so this
                            // layout needs no grouping.
                            sbValue.append(nextAddSpace(warehouse.getWareno() + "," + warehouse.getWarename(), 30)).append(headAddSpace(d, 12)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 12)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 14)).append("\n");
                }

                break;
        }

        return sbValue.toString();
    }


    // 获取时间
    private static String getTime() {
        // A new SimpleDateFormat is built per call and formats the current time in the default
        // time zone. HH gives 24-hour time.
        SimpleDateFormat sf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String time = sf.format(System.currentTimeMillis());
        return time;
    }

    /**
     * 作用:长度不足时在末尾补空格,超长时按字节截取
     *
     * @param str    需要打印的字符串
     * @param length 固定长度(GBK字节数)
     * @return
     */
    private static String nextAddSpace(String str, int length) throws UnsupportedEncodingException {
        // A null field becomes a blank column of spaces instead of the text null, so callers can
        // pass optional values.
        if (str == null) {
            str = "";
        }
        // Width is measured in GBK bytes: ASCII takes one byte and a Chinese character two. "红" at
        // width 5 is 2 bytes and gains three spaces. A 7-byte string at width 5 is handed to
        // cutByteByGBK instead.
        if (str.getBytes("GBK").length > length) {  //长度大于规定长度
            str = cutByteByGBK(str, length);
        } else {
            while (str.getBytes("GBK").length < length)  //短字符串加空格直到等于打印字符串的长度
                str += " ";
        }
        return str;
    }

    /**
     * 作用:长度不足时在开头补空格
     *
     * @param str 需要打印的字符串
     * @return
     */
    private static String headAddSpace(String str, int length) throws UnsupportedEncodingException {
        // Pads on the left until the GBK length reaches length, which right-aligns numbers:
        // "12.50" at width 8 becomes three spaces plus 12.50. A string already at or over the
        // width is returned unchanged, so an over-long value pushes the rest of the line to the
        // right. There is no null check, so str must be non-null.
        while (str.getBytes("GBK").length < length) {  //长度不够,则开头加空格
            str = " " + str;
        }
        return str;
    }


    /**
     * 按字符串字节长度截取
     */
    public static String cutByteByGBK(String str, int length) throws UnsupportedEncodingException {
        // k counts the GBK bytes taken so far. Each character's own encoded length is added before
        // deciding whether it still fits.
        int k = 0;
        String temp = "";
        for (int i = 0; i < str.length(); i++) {
            String now = str.charAt(i) + "";
            int len = now.getBytes("GBK").length;
            k = k + len;
            // The loop stops at the first character that would pass the limit, so a two-byte
            // character is never split. For "A商品" with length 4: A brings k to 1, 商 to 3, and 品 to
            // 5, which is over 4. temp is then "A商" (3 bytes), and the padding loop adds one
            // space.
            if (k > length) {
                break;
            }
            temp = temp + str.charAt(i);
        }
        while (temp.getBytes("GBK").length < length) {  //不够长度,则在末尾加空格
            temp = temp + " ";
        }
        return temp;
    }


    private void compute(String num) {         // 参数为一个商品的个数  正数累加到销货数sellNum, 负数累加到退货数returnNum
        // A null or empty count is treated as zero. Anything else must be an integer string, such
        // as the integer part cut by the table builders, or Integer.parseInt throws. A zero
        // changes neither counter.
        int tmp = Integer.parseInt(TextUtils.isEmpty(num) ? "0" : num);
        if (tmp > 0) {
            sellNum += tmp;
        } else if (tmp < 0) {
            returnNum += tmp;
        }
    }

    /**
     * 《采购订单》
     *
     * @param type        Provorderh：采购订单表
     * @param list        商品明细
     * @param hzfs        汇总方式
     * @param quote       打印份数
     * @param foot        页脚
     * @param header      打印时的标题
     * @param printchoice 打印需要的字段(传输形式0101...)
     * @param service
     */
    public final void printProver(Provorderh type, List<Wareoutm> list, int hzfs, String quote, String foot, String header, String printchoice, BluetoothService service) throws UnsupportedEncodingException {
        // A missing or short flag string is replaced by twenty zeros. That turns every optional
        // line off and keeps charAt calls up to index 19 in range.
        if (TextUtils.isEmpty(printchoice) || printchoice.length() < 16) {
            printchoice = "00000000000000000000";
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        // quote is the copy count and is parsed on every loop test. Each pass sends a complete
        // receipt and rebuilds the table, so compute runs once per copy.
        for (int j = 0; j < Integer.parseInt(quote); j++) {
            String printData = "" + new String();
            service.write(hexStringToBytes("1B 61 01"));// 居中对齐 character alignment
            service.write(hexStringToBytes("1D 21 01"));// 字体放大

            // The header is written while centred double height is still on, so it prints above
            // the title in the same style.
            if (header != null && !"".equals(header)) {
                service.write((header + "\n").getBytes("GBK"));
            }
            printData = printData + "采购订单" + "\n\n";
            service.write(printData.getBytes("GBK"));

            service.write(hexStringToBytes("1B 61 00"));// 左对齐 character alignment
            service.write(hexStringToBytes("1D 21 00"));// 字体恢复正常

            /***
             * 正文部分
             */
            printData = "日　　期: " + type.getNotedate() + "\n";
            // Flag 3 adds the supplier line.
            if (printchoice.charAt(3) == '1') {
                printData = printData + "供 应 商: " + type.getProvname() + "\n";
            }
            printData = printData + "单 据 号: " + type.getNoteno() + "\n";
            // Flag 8 prints handno left-aligned in a 24-byte field with no newline, so the 制单人 can
            // share the line. For handno A1 the text is 12 bytes and gets 12 trailing spaces; a
            // value longer than 24 bytes is cut.
            if (printchoice.charAt(8) == '1') {
                if (type.getHandno() == null) {
                    printData = printData + nextAddSpace("自 编 号: ", 24);         //占12个汉字宽度
                } else {
                    printData = printData + nextAddSpace("自 编 号: " + type.getHandno(), 24);
                }
            }

            // Flag 15 right-aligns the 制单人 in the next 24 bytes and ends the line. When flag 15 is
            // off but flag 8 is on, the bare newline below closes the handno line. With both flags
            // off, neither line appears.
            if (printchoice.charAt(15) == '1') {
                if (TextUtils.isEmpty(type.getOperant())) {
                    printData += headAddSpace("制单人:", 24) + "\n";
                } else {
                    printData += headAddSpace("制单人:" + type.getOperant(), 24) + "\n";
                }
            } else if (printchoice.charAt(8) == '1') {
                printData = printData + "\n";
            }

            // Flag 7 adds the remark only when it is neither null nor empty.
            if (printchoice.charAt(7) == '1' && (type.getRemark() != null && !"".equals(type.getRemark()))) {
                printData = printData + "摘    要: " + type.getRemark() + "\n";
            }
            // 第二部分：商品项部分
            if (printchoice.charAt(10) == '1') {
                printData = printData + printDataListDiscount(list, hzfs, 1);        //打印折扣信息
            } else {
                printData = printData + printDataList(list, hzfs, 1);
            }
            /**
             * 第三部分：脚部（合计）
             */
            printData = printData + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
            boolean hasPermisson = CommonUtils.judgePrintPermission();
            // The total quantity must end where the table's quantity column ends. With the
            // discount table that is byte 30 for layouts 0 and 2 and byte 25 for layout 1, so
            // after the 9-byte TOTAL it is padded to 21 or 16. With the plain table the column
            // ends at 30, 34 and 40, hence 21, 25 and 31. The amount fills the rest of the 59
            // bytes.
            if (printchoice.charAt(10) == '1') {
                switch (hzfs) {
                    case 0:     //两个单位
                        // Without permission the total amount is masked in the same way as the row
                        // amounts.
                        if (!hasPermisson) {
                            printData = printData + TOTAL + headAddSpace("" + type.getTotalamt(), 21) + headAddSpace("****", 38) + "\n";
                        } else {
                            printData = printData + TOTAL + headAddSpace("" + type.getTotalamt(), 21) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 38) + "\n";
                        }
                        break;
                    case 1:     //一个单位
                        if (!hasPermisson) {
                            printData = printData + TOTAL + headAddSpace("" + type.getTotalamt(), 16) + headAddSpace("****", 43) + "\n";
                        } else {
                            printData = printData + TOTAL + headAddSpace("" + type.getTotalamt(), 16) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 43) + "\n";
                        }
                        break;
                    case 2:     //原单位
                        if (!hasPermisson) {
                            printData = printData + TOTAL + headAddSpace("" + type.getTotalamt(), 21) + headAddSpace("****", 38) + "\n";
                        } else {
                            printData = printData + TOTAL + headAddSpace("" + type.getTotalamt(), 21) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 38) + "\n";
                        }
                        break;
                    default:
                        break;
                }
            } else {
                switch (hzfs) {
                    case 0:     //两个单位
                        if (!hasPermisson) {
                            printData = printData + TOTAL + headAddSpace("" + type.getTotalamt(), 21) + headAddSpace("****", 38) + "\n";
                        } else {
                            printData = printData + TOTAL + headAddSpace("" + type.getTotalamt(), 21) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 38) + "\n";
                        }
                        break;
                    case 1:     //一个单位
                        if (!hasPermisson) {
                            printData = printData + TOTAL + headAddSpace("" + type.getTotalamt(), 25) + headAddSpace("****", 34) + "\n";
                        } else {
                            printData = printData + TOTAL + headAddSpace("" + type.getTotalamt(), 25) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 34) + "\n";
                        }
                        break;
                    case 2:     //原单位
                        if (!hasPermisson) {
                            printData = printData + TOTAL + headAddSpace("" + type.getTotalamt(), 31) + headAddSpace("****", 28) + "\n";
                        } else {
                            printData = printData + TOTAL + headAddSpace("" + type.getTotalamt(), 31) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 28) + "\n";
                        }
                        break;
                    default:
                        break;
                }
            }

            printData = printData + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
            // The footer goes below the closing rule, and only when it is non-empty.
            if (foot != null && !"".equals(foot)) {
                printData = printData + foot + "\n";
            }
            printData = "" + printData;
            printData = printData + "打印时间: " + getTime() + " \n\n\n\n";
            // Body, table, totals and print time go out in a single write; the transfer receipts
            // slice long text instead.
            service.write(printData.getBytes("GBK"));
        }
    }

    /**
     * 《调拨订单》
     *
     * @param type        Allotorderh：调拨单表
     * @param list        商品明细
     * @param hzfs        汇总方式
     * @param quote       打印份数
     * @param printchoice 打印需要的字段(传输形式0101...)
     * @param service
     */
    public final void printAllotorderh(Allotorderh type, List<Wareoutm> list, int hzfs, String quote, String printchoice, BluetoothService service) throws UnsupportedEncodingException {
        // Prints a transfer order: title, date, optional shop, number, handno and 制单人, optional
        // remark, an unmasked printDataList2 table and totals. There is no header text, no footer
        // and no permission check, and flag 10 is not consulted.
        if (TextUtils.isEmpty(printchoice) || printchoice.length() < 16) {
            printchoice = "00000000000000000000";
        }
        for (int j = 0; j < Integer.parseInt(quote); j++) {
            String printData = "";

            service.write(hexStringToBytes("1B 61 01"));    // 居中对齐 character alignment
            service.write(hexStringToBytes("1D 21 01"));    // 字体放大
            printData = "调拨订单" + "\n\n";
            service.write(printData.getBytes("GBK"));

            service.write(hexStringToBytes("1B 61 00"));    // 左对齐 character alignment
            service.write(hexStringToBytes("1D 21 00"));    // 字体恢复正常

            // 正文部分
            printData = "日　　期: " + type.getNotedate() + "\n";
            // Flag 5 adds the shop line.
            if (printchoice.charAt(5) == '1') {
                printData = printData + "店    铺: " + type.getHousename() + "\n";
            }
            printData = printData + "单 据 号: " + type.getNoteno() + "\n";

            if (printchoice.charAt(8) == '1') {
                if (type.getHandno() == null) {
                    printData = printData + nextAddSpace("自 编 号: ", 24);         //占12个汉字宽度
                } else {
                    printData = printData + nextAddSpace("自 编 号: " + type.getHandno(), 24);
                }
            }
            if (printchoice.charAt(15) == '1') {
                if (TextUtils.isEmpty(type.getOperant())) {
                    printData += headAddSpace("制单人:", 24) + "\n";
                } else {
                    printData += headAddSpace("制单人:" + type.getOperant(), 24) + "\n";
                }
            } else if (printchoice.charAt(8) == '1') {
                printData = printData + "\n";
            }
            if (printchoice.charAt(7) == '1') {
                if (!TextUtils.isEmpty(type.getRemark())) {
                    printData = printData + "摘    要: " + type.getRemark() + "\n";
                }
            }
            // printDataList2 is used whatever flag 10 holds, so a transfer order never shows a
            // discount column.
            printData = printData + printDataList2(list, hzfs);

            // 内容较长时按每100个字符分段发送
            if (DataTools.length(printData) < 256) {
                service.write(printData.getBytes("GBK"));
            } else {
                String msg;
                // Each step takes the next 100 characters, and the last slice takes whatever is
                // left: 250 characters go out as 100, 100 and 50.
                for (int i = 0; i < printData.length(); i += 100) {
                    if (i + 100 <= printData.length()) {
                        msg = printData.substring(i, i + 100);
                    } else {
                        msg = printData.substring(i);
                    }
                    service.write(msg.getBytes("GBK"));
                }
            }
            // The totals block is built after the table has been sent, so it starts a new write.
            // Widths 24, 25 and 33 line up with the printDataList2 quantity columns for layouts 0,
            // 1 and 2.
            printData = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
            DecimalFormat df = new DecimalFormat("#0.00");
            switch (hzfs) {
                case 0:     //两个单位
                    printData = printData + TOTAL + headAddSpace("" + type.getTotalamt(), 24) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 35) + "\n";
                    break;
                case 1:     //一个单位
                    printData = printData + TOTAL + headAddSpace("" + type.getTotalamt(), 25) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 34) + "\n";
                    break;
                case 2:     //原单位
                    printData = printData + TOTAL + headAddSpace("" + type.getTotalamt(), 33) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 26) + "\n";
                    break;
                default:
                    break;
            }
            printData = printData + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
            printData = "" + printData;
            printData = printData + "打印时间: " + getTime() + " \n\n\n\n";
            service.write(printData.getBytes("GBK"));
        }
    }

    /**
     * 《客户订单》
     *
     * @param type        Custorderh：客户订单表
     * @param list        商品明细
     * @param hzfs        汇总方式
     * @param quote       打印份数
     * @param foot        页脚
     * @param header      打印时的标题
     * @param printchoice 打印需要的字段(传输形式0101...)
     * @param service
     */
    public final void printCustomerh(Custorderh type, List<Wareoutm> list, int hzfs, String quote, String foot, String header, String printchoice, BluetoothService service) throws UnsupportedEncodingException {
        // Prints a customer order. It matches printProver with the customer in place of the
        // supplier, but sends the closing rule with the body and then the footer and print time as
        // separate writes.
        if (TextUtils.isEmpty(printchoice) || printchoice.length() < 16) {
            printchoice = "00000000000000000000";
        }
        for (int j = 0; j < Integer.parseInt(quote); j++) {
            String printData = "" + new String();
            service.write(hexStringToBytes("1B 61 01"));// 居中对齐 character alignment
            service.write(hexStringToBytes("1D 21 01"));// 字体放大

            if (header != null && !"".equals(header)) {
                service.write((header + "\n").getBytes("GBK"));
            }
            printData = printData + "客户订单" + "\n\n";
            service.write(printData.getBytes("GBK"));

            service.write(hexStringToBytes("1B 61 00"));// 左对齐 character alignment
            service.write(hexStringToBytes("1D 21 00"));// 字体恢复正常

            /***
             * 正文部分
             */
            printData = "日　　期: " + type.getNotedate() + "\n";
            if (printchoice.charAt(3) == '1') {
                printData = printData + "客　　户: " + type.getCustname() + "\n";
            }
            printData = printData + "单 据 号: " + type.getNoteno() + "\n";

            if (printchoice.charAt(8) == '1') {
                if (type.getHandno() == null) {
                    printData = printData + nextAddSpace("自 编 号: ", 24);
                } else {
                    printData = printData + nextAddSpace("自 编 号: " + type.getHandno(), 24);
                }
            }
            if (printchoice.charAt(15) == '1') {
                if (TextUtils.isEmpty(type.getOperant())) {
                    printData += headAddSpace("制单人:", 24) + "\n";
                } else {
                    printData += headAddSpace("制单人:" + type.getOperant(), 24) + "\n";
                }
            } else if (printchoice.charAt(8) == '1') {
                printData = printData + "\n";
            }
            if (printchoice.charAt(7) == '1') {
                if (!TextUtils.isEmpty(type.getRemark())) {
                    printData = printData + "摘    要: " + type.getRemark() + "\n";
                }
            }

            // 第二部分：商品项部分
            if (printchoice.charAt(10) == '1') {
                printData = printData + printDataListDiscount(list, hzfs, 1);
            } else {
                printData = printData + printDataList(list, hzfs, 1);
            }
            /**
             * 第三部分：脚部（合计）
             */
            printData = printData + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
            DecimalFormat df = new DecimalFormat("#0.00");
            switch (hzfs) {
                case 0:     //两个单位
                    printData = printData + TOTAL + headAddSpace("" + type.getTotalamt(), 21) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 38) + "\n";
                    break;
                case 1:     //一个单位
                    // Layouts 1 and 2 place the total quantity according to the table in use: 16
                    // or 21 bytes for the discount table, 25 or 31 for the plain one. In layout 0
                    // both tables end their quantity column at byte 30, so no test is needed.
                    if (printchoice.charAt(10) == '1') {
                        printData = printData + TOTAL + headAddSpace("" + type.getTotalamt(), 16) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 43) + "\n";
                    } else {
                        printData = printData + TOTAL + headAddSpace("" + type.getTotalamt(), 25) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 34) + "\n";
                    }
                    break;
                case 2:     //原单位
                    if (printchoice.charAt(10) == '1') {        //打印折扣信息
                        printData = printData + TOTAL + headAddSpace("" + type.getTotalamt(), 21) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 38) + "\n";
                    } else {
                        printData = printData + TOTAL + headAddSpace("" + type.getTotalamt(), 31) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 28) + "\n";
                    }
                    break;
                default:
                    break;
            }


            // The closing rule is appended to the body and both go out in one write; footer and
            // print time follow separately.
            service.write((printData + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n").getBytes("GBK"));
            if (foot != null && !"".equals(foot)) {
                service.write((foot + "\n").getBytes("GBK"));
            }
            service.write("".getBytes("GBK"));
            service.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }
    }

    /**
     * 16进制字符串(以空格分隔)到字节数组的转换
     */
    public static byte[] hexStringToBytes(String str) {
        // Each space-separated token must be exactly two hex digits, in either case. "1B 61 01"
        // becomes the three bytes 0x1B, 0x61 and 0x01: the high digit is shifted left four bits
        // and OR-ed with the low digit.
        String[] sc = str.toLowerCase().split(" ");
        byte[] bHex = new byte[sc.length];
        char[] c;
        for (int i = 0; i < sc.length; i++) {
            c = sc[i].toCharArray();
            bHex[i] = (byte) ((charToByte(c[0]) << 4) | charToByte(c[1]));
        }
        return bHex;
    }

    private static byte charToByte(char c) {
        // Returns the digit's position in the lowercase hex alphabet, so 'b' gives 11; a character
        // outside it gives -1.
        return (byte) "0123456789abcdef".indexOf(c);
    }


    public final void printWareinh(Wareinh pt, List<Wareoutm> list,
                                   List<PayWay> payWay, Map<String, String> p,
                                   int hzfs, String num, String footer,
                                   String header, String bbb,
                                   BluetoothService patList)
            throws UnsupportedEncodingException {
        // Prints a purchase stock-in. Besides the flag string bbb, the map p supplies the summary
        // values by key. TOTALCURR, FREECURR, CHECKCURR, BALCURR0, QKCURR and BALCURR are each
        // passed to Double.parseDouble, so they must be present and numeric. TOTALAMT is printed
        // as text.
        if (TextUtils.isEmpty(bbb) || bbb.length() < 16) {
            bbb = "00000000000000000000";
        }
        // num is the copy count; the loop sends a full receipt for each copy.
        int count = Integer.parseInt(num);
        BluetoothService pl = patList;
        DecimalFormat df = new DecimalFormat("#0.00");
        for (int j = 0; j < count; j++) {
            new String();
            String msg;
            byte[] cmd = ZQPrinterUtil.hexStringToBytes("1B 61 01");// 居中打印
            pl.write(cmd);
            cmd = ZQPrinterUtil.hexStringToBytes("1D 21 01");// 字体变大为标准2倍
            pl.write(cmd);
            // The header text prints centred in double height above the fixed title.
            if (header != null && !"".equals(header)) {// 标题
                msg = header + "\n";
                pl.write(msg.getBytes("GBK"));
            }
            msg = "采购入库" + "\n"+"\n";
            pl.write(msg.getBytes("GBK"));
            cmd = ZQPrinterUtil.hexStringToBytes("1B 61 00");// 左对齐
            pl.write(cmd);
            cmd = ZQPrinterUtil.hexStringToBytes("1D 21 00"); // 字体变为正常大小
            pl.write(cmd);
            //打印单据表头内容
            msg = "日　　期: " + pt.getNotedate() + "\n";
            // Flag 5 prints the shop and flag 3 the supplier, in that order.
            if (bbb.charAt(5) == '1') {
                msg += "店    铺: " + pt.getHousename() + "\n";
            }
            if (bbb.charAt(3) == '1') {
                msg += "供 应 商: " + pt.getProvname() + "\n";
            }
            msg += "单 据 号: " + pt.getNoteno() + "\n";
            if (bbb.charAt(8) == '1') {
                if (pt.getHandno() == null) {
                    msg += nextAddSpace("自 编 号: ", 24);
                } else {
                    msg += nextAddSpace("自 编 号: " + pt.getHandno(), 24);
                }
            }
            if (bbb.charAt(15) == '1') {
                if (TextUtils.isEmpty(pt.getOperant())) {
                    msg += headAddSpace("制单人:", 24) + "\n";
                } else {
                    msg += headAddSpace("制单人:" + pt.getOperant(), 24) + "\n";
                }
            } else if (bbb.charAt(8) == '1') {
                msg += "\n";
            }
            if (bbb.charAt(7) == '1') {
                if (!TextUtils.isEmpty(pt.getRemark())) {
                    msg += "摘    要: " + pt.getRemark() + "\n";
                }
            }
            if (bbb.charAt(10) == '1') {
                msg += printDataListDiscount(list, hzfs, 1);
            } else {
                msg += printDataList(list, hzfs, 1);
            }

            msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
            if (bbb.charAt(10) == '1') {
                // Permission here masks only the total amount. Masking of the table rows is
                // decided separately inside the builder, which receives tag 1.
                boolean hasPermisson = CommonUtils.judgePrintPermission();
                switch (hzfs) {
                    case 0:
                        if (!hasPermisson) {
                            msg += TOTAL + headAddSpace(p.get("TOTALAMT") + "", 21) + headAddSpace("****", 38) + "\n";
                        } else {
                            msg += TOTAL + headAddSpace(p.get("TOTALAMT") + "", 21) + headAddSpace(df.format(Double.parseDouble(p.get("TOTALCURR"))), 38) + "\n";
                        }
                        break;
                    case 1:
                        if (!hasPermisson) {
                            msg += TOTAL + headAddSpace(p.get("TOTALAMT") + "", 16) + headAddSpace("****", 43) + "\n";
                        } else {
                            msg += TOTAL + headAddSpace(p.get("TOTALAMT") + "", 16) + headAddSpace(df.format(Double.parseDouble(p.get("TOTALCURR"))), 43) + "\n";
                        }
                        break;
                    case 2:
                        if (!hasPermisson) {
                            msg += TOTAL + headAddSpace(p.get("TOTALAMT") + "", 21) + headAddSpace("****", 38) + "\n";
                        } else {
                            msg += TOTAL + headAddSpace(p.get("TOTALAMT") + "", 21) + headAddSpace(df.format(Double.parseDouble(p.get("TOTALCURR"))), 38) + "\n";
                        }
                        break;
                }
            } else {
                boolean hasPermisson = CommonUtils.judgePrintPermission();
                switch (hzfs) {
                    case 0:
                        if (!hasPermisson) {
                            msg += TOTAL + headAddSpace(p.get("TOTALAMT") + "", 21) + headAddSpace("****", 38) + "\n";
                        } else {
                            msg += TOTAL + headAddSpace(p.get("TOTALAMT") + "", 21) + headAddSpace(df.format(Double.parseDouble(p.get("TOTALCURR"))), 38) + "\n";
                        }
                        break;
                    case 1:
                        if (!hasPermisson) {
                            msg += TOTAL + headAddSpace(p.get("TOTALAMT") + "", 25) + headAddSpace("****", 34) + "\n";
                        } else {
                            msg += TOTAL + headAddSpace(p.get("TOTALAMT") + "", 25) + headAddSpace(df.format(Double.parseDouble(p.get("TOTALCURR"))), 34) + "\n";
                        }
                        break;
                    case 2:
                        if (!hasPermisson) {
                            msg += TOTAL + headAddSpace(p.get("TOTALAMT") + "", 31) + headAddSpace("****", 28) + "\n";
                        } else {
                            msg += TOTAL + headAddSpace(p.get("TOTALAMT") + "", 31) + headAddSpace(df.format(Double.parseDouble(p.get("TOTALCURR"))), 28) + "\n";
                        }
                        break;
                }
            }

            // The free amount is never masked; its 9 label bytes plus 59 fill the 68-byte line.
            // Everything up to this point goes out in the single write below.
            msg += "免单金额:" + headAddSpace(df
                    .format(Double.parseDouble(p.get("FREECURR"))), 59)
                    + "\n";
            pl.write(msg.getBytes("GBK"));
            // The payment lines and their total print in double height.
            cmd = ZQPrinterUtil.hexStringToBytes("1D 21 01");
            pl.write(cmd);
            //付款方式打印
            if (payWay != null && payWay.size() != 0) {
                for (final PayWay p1 : payWay) {
                    // Entries named 折让 are skipped. Every other payment prints the name and a
                    // colon, then the amount right-aligned so the line makes 68 bytes: for 现金 the
                    // label is 5 bytes and the amount is padded to 63. No newline is appended.
                    if (!"折让".equals(p1.getPayname())) {
                        String fukuan = p1.getCurr();
                        String fksj = p1.getPayname();
                        String pay = "";
                        double shoukuan2 = Double.parseDouble(fukuan);
                        pay = fksj + ":" + headAddSpace(df.format(shoukuan2), 68 - (fksj + ":").getBytes("GBK").length);
                        pl.write(pay.getBytes("GBK"));
                    }
                }
            }
            // The payment total comes from CHECKCURR in the map, not from adding up the lines
            // above.
            msg = "付款合计:" + headAddSpace(df
                    .format(Double.parseDouble(p.get("CHECKCURR"))), 59)
                    + "\n";
            pl.write(msg.getBytes("GBK"));
            cmd = ZQPrinterUtil.hexStringToBytes("1D 21 00");
            pl.write(cmd);

            // The previous, current and accumulated balances print in normal size, each as a
            // 9-byte label followed by a 59-byte right-aligned number.
            msg = "上次欠款:" + headAddSpace(df
                    .format(Double.parseDouble(p.get("BALCURR0"))), 59)
                    + "\n";
            pl.write(msg.getBytes("GBK"));
            msg = "本次欠款:" + headAddSpace(df
                    .format(Double.parseDouble(p.get("QKCURR"))), 59)
                    + "\n";
            pl.write(msg.getBytes("GBK"));
            msg = "累计欠款:" + headAddSpace(df
                    .format(Double.parseDouble(p.get("BALCURR"))), 59)
                    + "\n";
            pl.write(msg.getBytes("GBK"));

            msg = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
            pl.write(msg.getBytes("GBK"));

            String adress = pt.getHouseAddress();
            String linkphone = pt.getHousePhone();
            // A null or empty address or phone leaves its line out.
            if (!TextUtils.isEmpty(adress)) {
                msg = "地    址: " + adress + "\n";
                pl.write(msg.getBytes("GBK"));
            }
            if (!TextUtils.isEmpty(linkphone)) {
                msg = "电    话: " + linkphone + "\n";
                pl.write(msg.getBytes("GBK"));
            }
            if (footer != null && !"".equals(footer)) {
                msg = footer + "\n";
                pl.write(msg.getBytes("GBK"));
            }
            String py = "";
            pl.write(py.getBytes("GBK"));
            py = "打印时间: " + getTime() + " " + "\n" + "\n" + "\n" + "\n";
            pl.write(py.getBytes("GBK"));
        }
    }


    /**
     * Prints an opening stock-in. There is no flag string: shop, handno and 制单人 always print and
     * the remark prints when non-empty. The table comes from printDataList2, and the body and
     * print time go out in one write per copy.
     */
    public final void printFirsthouseh(Firsthouseh pt, List<Wareoutm> list,
                                       int hzfs, String num, BluetoothService patList)
            throws UnsupportedEncodingException {
        int count = Integer.parseInt(num);
        BluetoothService pl = patList;
        DecimalFormat df = new DecimalFormat("#0.00");
        for (int j = 0; j < count; j++) {
            new String();
            String msg;
            byte[] cmd = ZQPrinterUtil.hexStringToBytes("1B 61 01"); // 居中打印
            pl.write(cmd);
            cmd = ZQPrinterUtil.hexStringToBytes("1D 21 01"); // 字体变大为标准2倍
            pl.write(cmd);
            msg = "期初入库" + "\n"+"\n";
            pl.write(msg.getBytes("GBK"));
            cmd = ZQPrinterUtil.hexStringToBytes("1B 61 00"); // 左对齐
            pl.write(cmd);
            cmd = ZQPrinterUtil.hexStringToBytes("1D 21 00"); // 字体变为正常大小
            pl.write(cmd);
            //打印单据表头内容
            msg = "日　　期: " + pt.getNotedate() + "\n";
            msg += "店    铺: " + pt.getHousename() + "\n";
            msg += "单 据 号: " + pt.getNoteno() + "\n";
            if (pt.getHandno() == null) {
                msg += nextAddSpace("自 编 号: ", 24);
            } else {
                msg += nextAddSpace("自 编 号: " + pt.getHandno(), 24);
            }
            if (TextUtils.isEmpty(pt.getOperant())) {
                msg += headAddSpace("制单人:", 24) + "\n";
            } else {
                msg += headAddSpace("制单人:" + pt.getOperant(), 24) + "\n";
            }
            if (!TextUtils.isEmpty(pt.getRemark())) {
                msg += "摘    要: " + pt.getRemark() + "\n";
            }
            // Rows come from printDataList2, so opening stock shows prices with no permission
            // check and without touching the counters.
            msg += printDataList2(list, hzfs);

            msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
            switch (hzfs) {
                case 0:
                    msg += TOTAL + headAddSpace(pt.getTotalamt() + "", 24) + headAddSpace(df.format(Double.parseDouble(pt.getTotalcurr())), 35) + "\n";
                    break;
                case 1:
                    msg += TOTAL + headAddSpace(pt.getTotalamt() + "", 25) + headAddSpace(df.format(Double.parseDouble(pt.getTotalcurr())), 34) + "\n";
                    break;
                case 2:
                    msg += TOTAL + headAddSpace(pt.getTotalamt() + "", 33) + headAddSpace(df.format(Double.parseDouble(pt.getTotalcurr())), 26) + "\n";
                    break;
            }
            msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
            String py = "";
            py += msg;
            py += "打印时间: " + getTime() + " " + "\n" + "\n" + "\n" + "\n";
            pl.write(py.getBytes("GBK"));
        }
    }

    /**
     * Prints a purchase return. It follows printWareinh up to the totals but has no free amount,
     * payment or balance block, and sends body, address, phone, footer and print time in one
     * write.
     */
    public final void printRefoundinh(Wareinh pt, List<Wareoutm> list, int hzfs,
                                      String num, String footer, String header, String bbb,
                                      BluetoothService patList) throws UnsupportedEncodingException {
        if (TextUtils.isEmpty(bbb) || bbb.length() < 16) {
            bbb = "00000000000000000000";
        }
        int count = Integer.parseInt(num);
        BluetoothService pl = patList;
        for (int j = 0; j < count; j++) {
            new String();
            String msg;
            byte[] cmd = ZQPrinterUtil.hexStringToBytes("1B 61 01"); // 居中打印
            pl.write(cmd);
            cmd = ZQPrinterUtil.hexStringToBytes("1D 21 01"); // 字体变大为标准2倍
            pl.write(cmd);
            if (header != null && !"".equals(header)) {
                msg = header + "\n";
                pl.write(msg.getBytes("GBK"));
            }
            msg = "采购退货" + "\n"+"\n";
            pl.write(msg.getBytes("GBK"));
            cmd = ZQPrinterUtil.hexStringToBytes("1B 61 00"); // 左对齐
            pl.write(cmd);
            cmd = ZQPrinterUtil.hexStringToBytes("1D 21 00"); // 字体变为正常大小
            pl.write(cmd);
            //打印单据表头内容
            msg = "日　　期: " + pt.getNotedate() + "\n";
            if (bbb.charAt(5) == '1') {
                msg += "店    铺: " + pt.getHousename() + "\n";
            }
            if (bbb.charAt(3) == '1') {
                msg += "供 应 商: " + pt.getProvname() + "\n";
            }
            msg += "单 据 号: " + pt.getNoteno() + "\n";
            if (bbb.charAt(8) == '1') {
                if (pt.getHandno() == null) {
                    msg += nextAddSpace("自 编 号: ", 24);
                } else {
                    msg += nextAddSpace("自 编 号: " + pt.getHandno(), 24);
                }
            }
            if (bbb.charAt(15) == '1') {
                if (TextUtils.isEmpty(pt.getOperant())) {
                    msg += headAddSpace("制单人:", 24) + "\n";
                } else {
                    msg += headAddSpace("制单人:" + pt.getOperant(), 24) + "\n";
                }
            } else if (bbb.charAt(8) == '1') {
                msg += "\n";
            }
            if (bbb.charAt(7) == '1') {
                if (!TextUtils.isEmpty(pt.getRemark())) {
                    msg += "摘    要: " + pt.getRemark() + "\n";
                }
            }
            // Flag 10 chooses the discount table. Both tables are built with tag 1, so prices and
            // amounts are masked when permission is missing.
            if (bbb.charAt(10) == '1') {
                msg += printDataListDiscount(list, hzfs, 1);
            } else {
                msg += printDataList(list, hzfs, 1);
            }
            msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
            DecimalFormat df = new DecimalFormat("#0.00");
            boolean hasPermisson = CommonUtils.judgePrintPermission();
            // The total quantity is aligned to the quantity column of the table chosen above, and
            // the amount is masked when permission is missing.
            if (bbb.charAt(10) == '1') {
                switch (hzfs) {
                    case 0:
                        if (!hasPermisson) {
                            msg += TOTAL + headAddSpace(pt.getTotalamt() + "", 21) + headAddSpace("****", 38) + "\n";
                        } else {
                            msg += TOTAL + headAddSpace(pt.getTotalamt() + "", 21) + headAddSpace(df.format(Double.parseDouble(pt.getTotalcurr())), 38) + "\n";
                        }
                        break;
                    case 1:
                        if (!hasPermisson) {
                            msg += TOTAL + headAddSpace(pt.getTotalamt() + "", 16) + headAddSpace("****", 43) + "\n";
                        } else {
                            msg += TOTAL + headAddSpace(pt.getTotalamt() + "", 16) + headAddSpace(df.format(Double.parseDouble(pt.getTotalcurr())), 43) + "\n";
                        }
                        break;
                    case 2:
                        if (!hasPermisson) {
                            msg += TOTAL + headAddSpace(pt.getTotalamt() + "", 21) + headAddSpace("****", 38) + "\n";
                        } else {
                            msg += TOTAL + headAddSpace(pt.getTotalamt() + "", 21) + headAddSpace(df.format(Double.parseDouble(pt.getTotalcurr())), 38) + "\n";
                        }
                        break;
                }
            } else {
                switch (hzfs) {
                    case 0:
                        if (!hasPermisson) {
                            msg += TOTAL + headAddSpace(pt.getTotalamt() + "", 21) + headAddSpace("****", 38) + "\n";
                        } else {
                            msg += TOTAL + headAddSpace(pt.getTotalamt() + "", 21) + headAddSpace(df.format(Double.parseDouble(pt.getTotalcurr())), 38) + "\n";
                        }
                        break;
                    case 1:
                        if (!hasPermisson) {
                            msg += TOTAL + headAddSpace(pt.getTotalamt() + "", 25) + headAddSpace("****", 34) + "\n";
                        } else {
                            msg += TOTAL + headAddSpace(pt.getTotalamt() + "", 25) + headAddSpace(df.format(Double.parseDouble(pt.getTotalcurr())), 34) + "\n";
                        }
                        break;
                    case 2:
                        if (!hasPermisson) {
                            msg += TOTAL + headAddSpace(pt.getTotalamt() + "", 31) + headAddSpace("****", 28) + "\n";
                        } else {
                            msg += TOTAL + headAddSpace(pt.getTotalamt() + "", 31) + headAddSpace(df.format(Double.parseDouble(pt.getTotalcurr())), 28) + "\n";
                        }
                        break;
                }
            }

            msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
            String adress = pt.getHouseAddress();
            String linkphone = pt.getHousePhone();
            // Like printWareinh, this tolerates a null address or phone and simply omits the
            // line.
            if (!"".equals(adress) && adress != null) {
                msg += "地    址: " + adress + "\n";
            }
            if (!"".equals(linkphone) && linkphone != null) {
                msg += "电    话: " + linkphone + "\n";
            }
            if (footer != null && !"".equals(footer)) {
                msg += footer + "\n";
            }
            String py = "";
            py += msg;
            py += "打印时间: " + getTime() + " " + "\n" + "\n" + "\n" + "\n";
            pl.write(py.getBytes("GBK"));
        }
    }


    /**
     * Prints a wholesale return. Rows are built with tag 0, so prices are never masked. strings
     * supplies TOTALCURR, FREECURR, CHECKCURR, BALCURR0, QKCURR and BALCURR, each parsed as a
     * double. Header fields up to the address are written one at a time; the rest of the header
     * and the table go in one write; the summary block follows in pieces, with open lines closed
     * by the saleman and department lines.
     */
    public final void printRefundouth(Wareouth type,
                                      List<Wareoutm> WareoutmNote, List<PayWay> paywayMoneyList, Map<String, String> strings,
                                      int hzfs,String quote,String printBottom,String printTop,
                                      BluetoothService service,String xxx,Context context)
            throws UnsupportedEncodingException {
        if (TextUtils.isEmpty(xxx) || xxx.length()<16) {
            xxx = "00000000000000000000";
        }
        BluetoothService mService = service;
        DecimalFormat df = new DecimalFormat("#0.00");
        for (int j = 0; j < Integer.parseInt(quote); j++) {
            String msg = new String();
            // 打印抬头
            mService.write(hexStringToBytes("1B 61 01"));
            mService.write(hexStringToBytes("1D 21 01"));
            if(!TextUtils.isEmpty(printTop)){
                mService.write((printTop + "\n").getBytes("GBK"));
            }
            // The title prints centred in double height after the optional top text.
            mService.write("批发退库\n\n".getBytes("GBK"));
            mService.write(hexStringToBytes("1B 61 00"));
            mService.write(hexStringToBytes("1D 21 00"));
            mService.write(("日　　期: " + type.getNotedate() + "\n").getBytes("GBK"));
            if(xxx.charAt(5) == '1') {
                mService.write(("店    铺: " + type.getHousename() + "\n").getBytes("GBK"));
            }
            if(xxx.charAt(3) == '1') {
                // Flag 3 prints the customer in double height. The size is reset on the next line
                // whether or not the flag was set.
                mService.write(hexStringToBytes("1D 21 01"));
                mService.write(("客　　户: " + type.getCustname() + "\n").getBytes("GBK"));
            }
            mService.write(hexStringToBytes("1D 21 00"));
            // Flag 4 prints the customer's phone and then the address, each blank when null.
            if(xxx.charAt(4) == '1') {
                String custmoTel = type.getCustomAddress();
                String ddd = type.getCustmoTel();
                if (custmoTel == null) {
                    custmoTel = "";
                }
                if (ddd == null) {
                    ddd = "";
                }
                mService.write(("电    话: " + ddd + "\n").getBytes("GBK"));
                mService.write(("地    址: " + custmoTel + "\n").getBytes("GBK"));
            }
            // From the number line on, header text collects in msg and is sent together with the
            // table.
            msg = msg + ("单 据 号: " + type.getNoteno() + "\n");
            if(xxx.charAt(8) == '1') {
                // handno prints on its own line, and only when non-empty. Unlike the order
                // receipts, it is not padded to share a line with the 制单人.
                if (!TextUtils.isEmpty(type.getHandno())) {
                    msg = msg + ("自 编 号: " + type.getHandno() + "\n");
                }
            }
            if(xxx.charAt(7) == '1') {
                if (!TextUtils.isEmpty(type.getRemark())) {
                    msg =msg + ("摘    要: " + type.getRemark() + "\n");
                }
            }
            // substring(10, 11) tests the same character as charAt(10).
            if (xxx.substring(10, 11).equals("1")) {
                msg = msg  + printDataListDiscount(WareoutmNote, hzfs, 0);
            } else {
                msg = msg + printDataList(WareoutmNote, hzfs, 0);

            }
            //汇总
            msg = msg
                    + "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
            mService.write(msg.getBytes("GBK"));
            // The totals print in double height as two 34-byte halves, total quantity then total
            // amount, 68 bytes together.
            mService.write(hexStringToBytes("1D 21 01"));
            mService.write((nextAddSpace("总计:" + type.getTotalamt(), 34)
                    + nextAddSpace("总额:" + df.format(Double.parseDouble(strings.get("TOTALCURR"))), 34) + "\n")
                    .getBytes("GBK"));
            //退款金额合计
            double shoukuan = 0;
            //退款金额明细
            List<String> payArray = new ArrayList<>();
            // 统计各退款方式金额（折让除外）
            if (paywayMoneyList != null && paywayMoneyList.size() != 0) {
                // shoukuan sums every refund method except 折让. Each method kept becomes a
                // "name:amount" entry with two trailing spaces.
                for (PayWay p : paywayMoneyList) {
                    if (!"折让".equals(p.getPayname())) {
                        String paycur = p.getCurr();
                        String payname = p.getPayname();
                        double shoukuan2 = Double.parseDouble(paycur);
                        shoukuan = shoukuan + shoukuan2;
                        paycur = df.format(shoukuan2);
                        String pay = payname + ":" + paycur + "  ";
                        payArray.add(pay);
                    }
                }
            }
            // shoukuancur is the formatted sum. Its byte length sets the prefix width that wrapped
            // entries are indented by.
            String shoukuancur = df.format(shoukuan);
            int len = 0;
            // 超出一行宽度时在前一项后换行，并在当前项前补齐空格
            for (int i = 0; i < payArray.size(); i++) {
                // len tracks the bytes on the current printed line, starting at the 退款合计 prefix
                // plus the first entry. When an entry pushes it past 68, the previous entry gets a
                // newline and this one is left-padded by the prefix width. Example: "退款合计:50.00  "
                // is 16 bytes; 13-byte entries give 29, 42, 55, 68, then 81 on the fifth, which
                // wraps, and len restarts at 29.
                if (i == 0) {
                    len = (("退款合计:" + shoukuancur + "  ").getBytes("GBK").length + payArray.get(i).getBytes("GBK").length);
                } else {
                    len = len + payArray.get(i).getBytes("GBK").length;
                }
                if (len > 68) {
                    String s = payArray.get(i - 1);
                    s += "\n";
                    payArray.set(i - 1, s);
                    String s2 = payArray.get(i);
                    s2 = headAddSpace(
                            payArray.get(i),
                            s2.getBytes("GBK").length
                                    + ("退款合计:" + shoukuancur + "  ")
                                    .getBytes("GBK").length);
                    len = s2.getBytes("GBK").length;
                    payArray.set(i, s2);
                }
            }
            int size = payArray.size();
            // With no entries, the total ends its own line. Otherwise two spaces lead into the
            // first entry on the same line.
            if (size == 0) {
                mService.write(("退款合计:" + shoukuancur + "\n").getBytes("GBK"));
            } else {
                mService.write(("退款合计:" + shoukuancur + "  ").getBytes("GBK"));
            }
            // The entries print in normal size, although the total before them was double height.
            mService.write(hexStringToBytes("1D 21 00"));
            for (int i = 0; i < payArray.size(); i++) {
                // Every method item prints, and the last one ends the line.
                if (i + 1 == size) {
                    mService.write((payArray.get(i) + "\n").getBytes("GBK"));
                } else {
                    mService.write(payArray.get(i).getBytes("GBK"));
                }
            }
            mService.write(
                    "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n".getBytes("GBK"));
            // Summary pairs share a line: the left item is padded to 24 bytes with no newline, and
            // the right item ends the line. 累计欠款 is left open and is closed by the saleman line or
            // the bare newline of the else branch.
            mService.write((nextAddSpace("免单金额:"
                            + df.format(Double.parseDouble(strings.get("FREECURR"))), 24))
                    .getBytes("GBK"));
            mService.write(("应结金额:"
                    + df.format(Double.parseDouble(strings.get("CHECKCURR"))) + "\n")
                    .getBytes("GBK"));
            mService.write((nextAddSpace("上次欠款:"
                            + df.format(Double.parseDouble(strings.get("BALCURR0"))), 24))
                    .getBytes("GBK"));
            mService.write(("本次欠款:"
                    + df.format(Double.parseDouble(strings.get("QKCURR"))) + "\n")
                    .getBytes("GBK"));
            mService.write((nextAddSpace("累计欠款:"
                            + df.format(Double.parseDouble(strings.get("BALCURR"))), 24))
                    .getBytes("GBK"));

            if(xxx.charAt(14) == '1') {
                String saleman = type.getSaleman();
                if (saleman == null) {
                    saleman = "";
                }
                mService.write(("销 售 人: " + saleman + "\n").getBytes("GBK"));
            } else {
                mService.write("\n".getBytes("GBK"));
            }

            // Flag 12 adds the sales cost, 0.00 when empty, padded to 24 bytes. Flag 13 then
            // completes the line with the department; otherwise a newline closes it.
            if(xxx.charAt(12) == '1') {
                String totalcost = type.getTotalcost();
                if (TextUtils.isEmpty(totalcost)) {
                    totalcost = "0.00";
                }
                mService.write((nextAddSpace("销售费用: " + df.format(Double.parseDouble(totalcost)), 24))
                        .getBytes("GBK"));

                if(xxx.charAt(13) == '1') {
                    String dptname = type.getDptname();
                    if (dptname == null) {
                        dptname = "";
                    }
                    mService.write(("销售部门: " + dptname + "\n").getBytes("GBK"));
                } else {
                    mService.write("\n".getBytes("GBK"));
                }
            } else {
                if(xxx.charAt(13) == '1') {
                    String dptname = type.getDptname();
                    if (dptname == null) {
                        dptname = "";
                    }
                    mService.write(("销售部门: " + dptname + "\n").getBytes("GBK"));
                } else {
                    mService.write("\n".getBytes("GBK"));
                }
            }
            mService.write(
                    "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n".getBytes("GBK"));
            //打印制单人
            if(xxx.charAt(15) == '1') {
                String operant = type.getOperant();
                if (operant == null) {
                    operant = "";
                    mService.write(("制 单 人: " + operant + "\n").getBytes("GBK"));
                } else {
                    mService.write(("制 单 人: " + type.getOperant() + "\n").getBytes("GBK"));
                }
            }
            //打印底部自定义
            if(!TextUtils.isEmpty(printBottom)){
                mService.write((printBottom + "\n").getBytes("GBK"));
            }
            //打印店铺图片
            mService.write("".getBytes("GBK"));
            // The image flag is character 16, so only a flag string longer than 16 can turn it on;
            // the twenty-zero default leaves it off.
            if (xxx.length() > 16 && xxx.charAt(16) == '1') {
                if (!TextUtils.isEmpty(type.getHouseImageUrl())) {
                    // new Handler() binds to the calling thread's Looper, so this branch must run
                    // on a thread that has one. The load starts one second later and the copy loop
                    // does not wait: with several copies, the images and their print-time lines
                    // are written after text from later copies.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Glide fetches the shop image by URL. Only when the bitmap arrives
                            // are the print time, the image and the final feeds written, so a load
                            // that never completes leaves this receipt without them.
                            Glide.with(context).load(Constants.IMAGE_HOST + type.getHouseImageUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    try {
                                        mService.write(("打印时间: " + getTime() + " \n").getBytes("GBK"));
                                        // The bitmap is turned to grayscale and then to two-level
                                        // dot data by BluetoothService.draw2PxPoint and printed
                                        // centred. ESC 2 then sets the printer's default line
                                        // spacing before three blank lines.
                                        bitmap = BluetoothService.toGrayscale(bitmap);
                                        mService.write(ZQPrinterUtil.hexStringToBytes("1B 61 01"));
                                        mService.write(BluetoothService.draw2PxPoint(bitmap));
                                        mService.write(new byte[]{0x1b, '2'});
                                        mService.write("\r\n".getBytes("GBK"));
                                        mService.write("\r\n".getBytes("GBK"));
                                        mService.write("\r\n".getBytes("GBK"));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, 1000);
                } else {
                    // Without an image URL, the print time and feed are written at once.
                    mService.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
                }
            } else {
                mService.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
            }
        }
    }

    /**
     * Prints a temporary stock count. There is no flag string: shop (under the 调 出 方 label),
     * number, handno and 制单人 always print and the remark prints when non-empty. The table comes
     * from printDataList2, and all text goes in one write per copy.
     */
    public final void printTempcheckh(Tempcheckh type,
                                      List<Wareoutm> WareoutmNote, int hzfs, String string, BluetoothService service)
            throws UnsupportedEncodingException {
        BluetoothService mService = service;
        for (int j = 0; j < Integer.parseInt(string); j++) {
            String msg = new String();
            // 打印抬头
            mService.write(hexStringToBytes("1B 61 01"));
            mService.write(hexStringToBytes("1D 21 01"));
            mService.write("临时盘点单\n\n".getBytes("GBK"));
            mService.write(hexStringToBytes("1B 61 00"));
            mService.write(hexStringToBytes("1D 21 00"));
            msg +=  "日　　期: " + type.getNotedate() + "\n";
            msg += "调 出 方: " + (type.getHousename()) + "\n";
            msg = msg +  "单 据 号: " + (type.getNoteno()) + "\n";
            // handno takes the left 24 bytes and the 制单人 the right 24 bytes of one line, since
            // neither is switched by a flag here.
            if (type.getHandno() == null) {
                msg = msg +  nextAddSpace("自 编 号: ", 24);
            } else {
                msg = msg +  nextAddSpace("自 编 号: " + type.getHandno(), 24);
            }
            if (TextUtils.isEmpty(type.getOperant())) {
                msg = msg  + headAddSpace("制单人:", 24) + "\n";
            } else {
                msg = msg  + headAddSpace("制单人:" + type.getOperant(), 24) + "\n";
            }
            if (!TextUtils.isEmpty(type.getRemark())) {
                msg = msg + "摘    要: " + type.getRemark() + "\n";
            }
            msg = msg + printDataList2(WareoutmNote, hzfs);

            msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            DecimalFormat df = new DecimalFormat("#0.00");
            switch (hzfs) {
                case 0:
                    msg = msg  + TOTAL + headAddSpace(type.getTotalamt() + "", 24) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 35) + "\n";
                    break;
                case 1:
                    msg = msg  + TOTAL + headAddSpace(type.getTotalamt() + "", 25) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 34) + "\n";
                    break;
                case 2:
                    msg = msg  + TOTAL + headAddSpace(type.getTotalamt() + "", 33) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 26) + "\n";
                    break;
                default:
                    break;
            }
            msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            msg = "" + msg;
            mService.write((msg + "打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }

    }

    /**
     * Prints a transfer-in receipt. Flag 5 prints the sending shop and flag 6 the receiving shop;
     * flags 7, 8 and 15 control remark, handno and 制单人 as in the order receipts. The table uses
     * printDataList2, and long text is sent in 100-character slices.
     */
    public final void printAllotinh(Allotinh type,
                                    List<Wareoutm> WareoutmNote, int hzfs, String string,String xxx,
                                    BluetoothService service)
            throws UnsupportedEncodingException {
        if (TextUtils.isEmpty(xxx) || xxx.length()<16) {
            xxx = "00000000000000000000";
        }
        BluetoothService mService = service;
        for (int j = 0; j < Integer.parseInt(string); j++) {
            String msg = new String();
            // 打印抬头
            mService.write(hexStringToBytes("1B 61 01"));
            mService.write(hexStringToBytes("1D 21 01"));
            mService.write("调拨入库\n\n".getBytes("GBK"));
            mService.write(hexStringToBytes("1B 61 00"));
            mService.write(hexStringToBytes("1D 21 00"));
            msg = msg +  "日　　期: " + type.getNotedate() + "\n";
            if (xxx.charAt(5)=='1') {
                msg = msg  + ("调 出 方: " + type.getFromhousename()) + "\n";
            }
            if (xxx.charAt(6)=='1') {
                msg = msg + ("调 入 方: " + type.getHousename()) + "\n";
            }
            msg = msg + ("单 据 号: " + type.getNoteno()) + "\n";
            if (xxx.charAt(8)=='1') {
                if (type.getHandno() == null) {

                    msg =  msg  + nextAddSpace("自 编 号: ", 24);
                } else {
                    msg = msg + nextAddSpace("自 编 号: " + type.getHandno(), 24);
                }
            }
            if (xxx.charAt(15)=='1') {
                if (TextUtils.isEmpty(type.getOperant())) {
                    msg = msg + headAddSpace("制单人:", 24) + "\n";
                } else {
                    msg = msg + headAddSpace("制单人:" + type.getOperant(), 24) + "\n";
                }
            } else if (xxx.charAt(8)=='1') {
                msg = msg + "\n";
            }
            if (xxx.charAt(7)=='1') {
                if (!TextUtils.isEmpty(type.getRemark())) {
                    msg = msg  + "摘    要: " + type.getRemark() + "\n";
                }
            }
            msg = msg  + printDataList2(WareoutmNote, hzfs);
            // Text whose DataTools.length is 256 or more is sliced by characters, so no GBK
            // character is split between writes.
            if (DataTools.length(msg) < 256) {
                mService.write(msg.getBytes("GBK"));
            } else {
                // 内容过长时分段发送
                String smallMsg;
                for (int i = 0; i < msg.length(); i = i + 100) {
                    if (i + 100 <= msg.length()) {
                        smallMsg = msg.substring(i, i + 100);
                    } else {
                        smallMsg = msg.substring(i);
                    }
                    mService.write(smallMsg.getBytes("GBK"));
                }
            }
            // The totals block starts a fresh write after the table. Its widths follow the
            // printDataList2 quantity columns.
            msg = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";

            DecimalFormat df = new DecimalFormat("#0.00");
            switch (hzfs) {
                case 0:
                    msg = msg  + TOTAL + headAddSpace(type.getTotalamt() + "", 24) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 35) + "\n";
                    break;
                case 1:
                    msg = msg  + TOTAL + headAddSpace(type.getTotalamt() + "", 25) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 34) + "\n";
                    break;
                case 2:
                    msg = msg  + TOTAL + headAddSpace(type.getTotalamt() + "", 33) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 26) + "\n";
                    break;
                default:
                    break;
            }
            msg = msg + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            msg = "" + msg;
            mService.write((msg + "打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }

    }


    /**
     * 打印调拨出库
     *
     * @param allotouth  调拨主表
     * @param data       商品list
     * @param hzfs       打印的方式
     * @param printNum   打印次数
     * @param param      需要打印的参数
     * @param bls        蓝牙服务
     * @throws UnsupportedEncodingException
     */
    public final void printAllotouth(Allotouth allotouth, List<Wareoutm> data,
                                     int hzfs, String printNum, String param ,BluetoothService bls) throws UnsupportedEncodingException {
        // param 的每一位是一个打印开关，'1' 表示打印对应项
        if (TextUtils.isEmpty(param)||param.length()<16){
            param = "00000000000000000000";
        }
        // printNum is the copy count; every copy resends title, body and totals.
        for (int j = 0; j < Integer.parseInt(printNum); j++) {
            String printStr = new String();
            bls.write(hexStringToBytes("1B 61 01"));//居中
            bls.write(hexStringToBytes("1D 21 01"));
            bls.write("调拨出库\n\n".getBytes("GBK"));
            bls.write(hexStringToBytes("1B 61 00"));//回复左对齐
            bls.write(hexStringToBytes("1D 21 00"));

            printStr = "日　　期: " + allotouth.getNotedate() + "\n";
            if(param.charAt(5)=='1'){
                printStr += "调 出 方: " + allotouth.getHousename() + "\n";
            }
            // Flag 6 adds the receiving shop from getTohousename.
            if(param.charAt(6)=='1'){
                printStr += "调 入 方: " + allotouth.getTohousename() + "\n";
            }
            printStr += "单 据 号: " + allotouth.getNoteno() + "\n";
            if(param.charAt(8)=='1'){
                if (allotouth.getHandno() == null){
                    printStr += nextAddSpace("自 编 号: ",24);
                }
                else printStr +=  nextAddSpace("自 编 号: " + allotouth.getHandno(),24); //小票自编号
            }

            if(param.charAt(15)=='1'){
                if(TextUtils.isEmpty(allotouth.getOperant())){
                    printStr += headAddSpace("制单人:",24) + "\n";
                }else printStr += headAddSpace("制单人:"+allotouth.getOperant(),24) + "\n";
            }else if(param.charAt(8)=='1'){
                printStr += "\n";
            }
            if(param.charAt(7)=='1'){
                if(!TextUtils.isEmpty(allotouth.getRemark())){
                    printStr += "摘    要: " + allotouth.getRemark() + "\n";
                }
            }
            printStr += printDataList2(data, hzfs);
            // Short text goes in one write. Longer text is cut into 100-character slices by index,
            // which keeps two-byte GBK characters whole.
            if(DataTools.length(printStr)<256){
                bls.write(printStr.getBytes("GBK"));
            }else{
                // 内容较长时分段发送
                String dataStr = "";
                int strLen = 100;
                for(int i=0;i<printStr.length();i+=strLen){
                    if((i+strLen)<=printStr.length()) {
                        dataStr = printStr.substring(i,i+strLen);
                    }else{
                        dataStr = printStr.substring(i);
                    }
                    bls.write(dataStr.getBytes("GBK"));
                }
            }
            printStr = "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
            DecimalFormat df = new DecimalFormat("#0.00");
            // Widths 24, 25 and 33 put the total quantity under the printDataList2 quantity column
            // for each layout.
            switch (hzfs) {
                case 0:
                    printStr = printStr + TOTAL + headAddSpace(""+allotouth.getTotalamt(),24) + headAddSpace(df.format(Double.parseDouble(allotouth.getTotalcurr())), 35) + "\n";
                    break;
                case 1:
                    printStr = printStr + TOTAL + headAddSpace(""+allotouth.getTotalamt(),25) + headAddSpace(df.format(Double.parseDouble(allotouth.getTotalcurr())), 34) + "\n";
                    break;
                case 2:
                    printStr = printStr + TOTAL + headAddSpace(""+allotouth.getTotalamt(),33) + headAddSpace(df.format(Double.parseDouble(allotouth.getTotalcurr())), 26) + "\n";
                    break;
                default:
                    break;
            }
            printStr +="\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
            printStr = printStr +"" + "打印时间: " + getTime() + " \n\n\n\n";

            bls.write(printStr.getBytes("GBK"));
        }
    }

    /**
     * 客户退货申请单
     *
     * @param custorderh
     * @param data
     * @param hzfs       打印的方式
     * @param printNum   打印次数
     * @param bls
     * @throws UnsupportedEncodingException
     */

    public final void printApplyOfReturn(Custorderh custorderh, List<Wareoutm> data,
                                            int hzfs, String printNum,BluetoothService bls) throws UnsupportedEncodingException {
        // Prints a customer return request. There is no flag string: customer, number, handno and
        // 制单人 always print and a non-empty remark follows. The totals follow the printDataList2
        // columns.
        for (int j = 0; j < Integer.parseInt(printNum); j++) {
            String printStr = new String();
            bls.write(hexStringToBytes("1B 61 01"));//居中
            bls.write(hexStringToBytes("1D 21 01"));
            bls.write("客户退货申请单\n\n".getBytes("GBK"));
            bls.write(hexStringToBytes("1B 61 00"));//回复左对齐
            bls.write(hexStringToBytes("1D 21 00"));

            printStr = "日　　期: " + custorderh.getNotedate() + "\n";
            printStr += "客　　户: " + custorderh.getCustname() + "\n";
            printStr += "单 据 号: " + custorderh.getNoteno() + "\n";
            if (custorderh.getHandno() == null)
                printStr +=  nextAddSpace("自 编 号: ",24);
            else printStr +=  nextAddSpace("自 编 号: " + custorderh.getHandno(),24); //小票自编号

            if (TextUtils.isEmpty(custorderh.getOperant())) {
                printStr += headAddSpace("制单人:",24) + "\n";
            }else printStr += headAddSpace("制单人:"+custorderh.getOperant(),24) + "\n";

            if (!TextUtils.isEmpty(custorderh.getRemark())) {
                printStr += "摘    要: " + custorderh.getRemark() + "\n";
            }
            printStr += printDataList2(data, hzfs);

            printStr += "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
            DecimalFormat df = new DecimalFormat("#0.00");
            switch (hzfs) {
                case 0:
                    printStr = printStr + TOTAL + headAddSpace(""+custorderh.getTotalamt(),24) + headAddSpace(df.format(Double.parseDouble(custorderh.getTotalcurr())), 35)
                            + "\n";
                    break;
                case 1:
                    printStr = printStr + TOTAL + headAddSpace(""+custorderh.getTotalamt(),25) + headAddSpace(df.format(Double.parseDouble(custorderh.getTotalcurr())), 34)
                            + "\n";
                    break;
                case 2:
                    printStr = printStr + TOTAL + headAddSpace(""+custorderh.getTotalamt(),33) + headAddSpace(df.format(Double.parseDouble(custorderh.getTotalcurr())), 26)
                            + "\n";
                    break;
                default:
                    break;
            }

            printStr +="\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
            // The closing rule ends the body write; the print time follows as its own write.
            bls.write(printStr.getBytes("GBK"));
            bls.write("".getBytes("GBK"));
            bls.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }
    }

    /**
     * 批发开票
     *
     * @param wareouth
     * @param data
     * @param payWayList
     * @param total
     * @param hzfs        打印的方式
     * @param printNum
     * @param footContent
     * @param headContent
     * @param bls
     * @param param      参数列表
     * @param context
     * @throws UnsupportedEncodingException
     */

    public final void printWareouth(Wareouth wareouth, List<Wareoutm> data, List<PayWay> payWayList, Map<String,String> total,
                                       int hzfs, String printNum, final String footContent, final String headContent, final BluetoothService bls, String param, final Context context) throws UnsupportedEncodingException {
        // Prints a wholesale invoice. Rows use tag 0, so prices show regardless of permission.
        // total must supply TOTALCURR, FREECURR, CHECKCURR, BALCURR0, QKCURR and BALCURR as
        // numeric strings. The layout mirrors printRefundouth except for the sale/return count
        // line and its 34-byte summary columns.
        DecimalFormat df = new DecimalFormat("#0.00");
        // param 的每一位是一个打印开关，'1' 表示打印对应项
        if (TextUtils.isEmpty(param)||param.length()<16){
            param = "00000000000000000000";
        }
        // printNum is the copy count.
        for (int j = 0; j < Integer.parseInt(printNum); j++) {
            String printStr = new String();

            bls.write(hexStringToBytes("1B 61 01"));//居中
            bls.write(hexStringToBytes("1D 21 01"));
            if (!TextUtils.isEmpty(headContent)) {
                bls.write((headContent + "\n").getBytes("GBK"));
            }
            bls.write(("批发开票" + "\n\n").getBytes("GBK"));
            bls.write(hexStringToBytes("1B 61 00"));//回复左对齐
            bls.write(hexStringToBytes("1D 21 00"));
            bls.write(("日　　期: " + wareouth.getNotedate() + "\n").getBytes("GBK"));

            if(param.charAt(5)=='1'){
                bls.write(("店    铺: " + wareouth.getHousename() + "\n").getBytes("GBK"));
            }
            // Flag 3 prints the customer in double height; the size is reset after it either way.
            if(param.charAt(3)=='1'){
                bls.write(hexStringToBytes("1D 21 01"));
                bls.write(("客　　户: " + wareouth.getCustname() + "\n").getBytes("GBK"));
            }
            bls.write(hexStringToBytes("1D 21 00"));
            if(param.charAt(4)=='1'){
                String address = wareouth.getCustomAddress();
                String phone = wareouth.getCustmoTel();
                if(address==null)address="";
                if(phone == null) phone = "";
                bls.write(("电    话: " + phone + "\n").getBytes("GBK"));
                bls.write(("地    址: " + address + "\n").getBytes("GBK"));
            }
            printStr = printStr + "单 据 号: " + wareouth.getNoteno() + "\n";
            if(param.charAt(8)=='1'){
                if(!TextUtils.isEmpty(wareouth.getHandno())){
                    printStr += "自 编 号: " + wareouth.getHandno() + "\n";
                }
            }

            if(param.charAt(7)=='1'){
                if(!TextUtils.isEmpty(wareouth.getRemark())){
                    printStr += "摘    要: " + wareouth.getRemark() + "\n";
                }
            }
            // Flag 10 chooses the discount table. Both builders call compute, so after this line
            // sellNum and returnNum include this copy's quantities.
            if (param.substring(10,11).equals("1")){
                printStr += printDataListDiscount(data, hzfs,0);
            }else {
                printStr += printDataList(data, hzfs, 0);
            }


            printStr += "\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n";
            bls.write(printStr.getBytes("GBK"));
            bls.write(hexStringToBytes("1D 21 01"));
            // The table builder runs once per copy and nothing resets the counters, so after copy
            // j they hold j + 1 times the list's totals. Dividing by j + 1 gives one copy's
            // counts, provided both were zero when the call began. Example: 5 sold and 2 returned;
            // on the second copy sellNum is 10 and returnNum -4, which print as 5 and -2.
            bls.write((TOTAL + headAddSpace("销售 :"+sellNum/(j+1), 29) + headAddSpace("退货 :"+returnNum/(j+1), 30) + "\n").getBytes("GBK"));

            // The total amount comes from TOTALCURR in the map, not from the rows.
            bls.write((("总    额:" + df.format(Double.parseDouble(total.get("TOTALCURR")))) + "\n").getBytes("GBK"));

            double shoukuan = 0;
            List<String> payArray = new ArrayList<>();
            // With no payment list nothing is added, and the received total prints as 0.00.
            if(payWayList==null || payWayList.size() == 0){

            }else{
                // 折让 entries are skipped. The rest are added to shoukuan and become "name:amount"
                // entries with two trailing spaces.
                for (PayWay pay : payWayList) {
                    if("折让".equals(pay.getPayname()))
                    continue;
                    String paycur = pay.getCurr();
                    String payname = pay.getPayname();
                    shoukuan +=Double.parseDouble(paycur);
                    String str = payname + ":" + df.format(Double.parseDouble(paycur)) + "  ";
                    payArray.add(str);
                }
            }
            String shoukuancur = df.format(shoukuan);
            // 一行放不下时，把后面的付款方式换行并与收款合计对齐
            int len = 0;
            // shoukuanLen is the byte width of the 收款合计 prefix. It sets the starting length of the
            // first line and the indent of wrapped entries.
            int shoukuanLen = 0;
            for (int i = 0; i<payArray.size();i++){
                if (i == 0){
                    shoukuanLen = ("收款合计:" + shoukuancur + "  ").getBytes("GBK").length;
                    len = shoukuanLen + payArray.get(i).getBytes("GBK").length;
                }else {
                    len += payArray.get(i).getBytes("GBK").length;
                }

                // Past 68 bytes, the previous entry gets a newline and this one is left-padded by
                // shoukuanLen so it lines up under the first entry; len restarts at the padded
                // width. With a 16-byte prefix and 13-byte entries, the fifth entry wraps and len
                // becomes 29.
                if (len > 68){
                    String s = payArray.get(i - 1);
                    payArray.set(i - 1, payArray.get(i-1) + '\n');
                    String s2 = payArray.get(i);
                    s2 = headAddSpace(payArray.get(i), s2.getBytes("GBK").length+shoukuanLen);
                    len = s2.getBytes("GBK").length;
                    payArray.set(i, s2);
                }
            }

            int size = payArray.size();

            if (size == 0){
                bls.write(("收款合计:" + shoukuancur + "\n").getBytes("GBK"));
            }else {
                bls.write(("收款合计:" + shoukuancur + "  ").getBytes("GBK"));
            }

            bls.write(hexStringToBytes("1D 21 00"));
            // Every payment item is written, and the last one ends the line.
            for (int i = 0 ;i<payArray.size() ;i++){
                if (i + 1 == size){
                    bls.write((payArray.get(i) + "\n").getBytes("GBK"));
                }else {
                    bls.write(payArray.get(i).getBytes("GBK"));
                }
            }

            bls.write("\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n".getBytes("GBK"));

            // Summary pairs here use a 34-byte left half, half of the 68-byte line. 累计欠款 is left
            // open for the saleman line or the newline that follows it.
            bls.write((nextAddSpace("免单金额:" + df.format(Double.parseDouble(total.get("FREECURR"))),34)).getBytes("GBK"));
            bls.write(("应结金额:" + df.format(Double.parseDouble(total.get("CHECKCURR"))) + "\n").getBytes("GBK"));
            bls.write((nextAddSpace("上次欠款:" + df.format(Double.parseDouble(total.get("BALCURR0"))),34)).getBytes("GBK"));
            bls.write(("本次欠款:" + df.format(Double.parseDouble(total.get("QKCURR"))) + "\n").getBytes("GBK"));
            bls.write((nextAddSpace("累计欠款:" + df.format(Double.parseDouble(total.get("BALCURR"))),34)).getBytes("GBK"));
            if(param.charAt(14)=='1') {
                if (wareouth.getSaleman() == null) {
                    bls.write(("销 售 人: "+"\n").getBytes("GBK"));
                } else {
                    bls.write(("销 售 人: " + wareouth.getSaleman() + "\n").getBytes("GBK"));
                }
            }else{
                bls.write(("\n").getBytes("GBK"));
            }
            // Flag 12 adds the sales cost, 0.00 when empty, in the left 34 bytes. Flag 13 puts the
            // department after it; otherwise a newline ends the line.
            if(param.charAt(12)=='1') {
                if (TextUtils.isEmpty(wareouth.getTotalcost())) {
                    bls.write(nextAddSpace("销售费用:0.00",34).getBytes("GBK"));

        /* 打印部门 */
                    if(param.charAt(13)=='1') {
                        if (wareouth.getDptname() == null) {
                            bls.write(("销售部门: " + "\n").getBytes("GBK"));
                        } else {
                            bls.write(("销售部门: " + wareouth.getDptname() + "\n").getBytes("GBK"));
                        }
                    }else{
                        bls.write(("\n").getBytes("GBK"));
                    }
                } else {
                    bls.write(nextAddSpace("销售费用:" + df.format(Double.parseDouble(wareouth.getTotalcost()) ),34).getBytes("GBK"));
                    if(param.charAt(13)=='1') {
                        if (wareouth.getDptname() == null) {
                            bls.write(("销售部门: " + "\n").getBytes("GBK"));
                        } else {
                            bls.write(("销售部门: " + wareouth.getDptname() + "\n").getBytes("GBK"));
                        }
                    }else{
                        bls.write(("\n").getBytes("GBK"));
                    }
                }
            }else{
                if(param.charAt(13)=='1') {
                    if (wareouth.getDptname() == null) {
                        bls.write(("销售部门: " + "\n").getBytes("GBK"));
                    } else {
                        bls.write(("销售部门: " + wareouth.getDptname() + "\n").getBytes("GBK"));
                    }
                }else{
                    bls.write(("\n").getBytes("GBK"));
                }
            }
            bls.write("\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n".getBytes("GBK"));
            if(param.charAt(15)=='1') {
                if (wareouth.getOperant() == null) {
                    bls.write("制 单 人: \n".getBytes("GBK"));
                } else {
                    bls.write(("制 单 人: " + wareouth.getOperant() + "\n").getBytes("GBK"));

                }
            }

            if (!TextUtils.isEmpty(footContent)) {
                bls.write((footContent + "\n").getBytes("GBK"));
            }
            bls.write("".getBytes("GBK"));
            // Character 16 holds the image flag, so only a string longer than 16 can turn it on;
            // the default twenty zeros leave it off.
            if (param.length() > 16 && param.charAt(16)=='1') {
                if (!TextUtils.isEmpty(wareouth.getHouseImageUrl())) {
                    // 延时加载店铺图片后打印在小票末尾
                    Handler handler = new Handler();
                    // After a one-second delay on the calling thread's Looper, Glide loads the
                    // image. The print time, grayscale dot image, ESC 2 line spacing and three
                    // blank lines are written only when the bitmap arrives. The copy loop does not
                    // wait, so with several copies these writes follow text from later copies.
                    handler.postDelayed(new Runnable(){
                        public void run() {
                            Glide.with(context).load(Constants.IMAGE_HOST+wareouth.getHouseImageUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                                    try {

                                        bls.write(("打印时间: " + getTime() + " \n").getBytes("GBK"));
                                        bitmap = BluetoothService.toGrayscale(bitmap);
                                        bls.write(hexStringToBytes("1B 61 01"));//居中
                                        bls.write(BluetoothService.draw2PxPoint(bitmap));
                                        bls.write(new byte[] {0x1B, 0x32});
                                        bls.write("\r\n".getBytes("GBK"));
                                        bls.write("\r\n".getBytes("GBK"));
                                        bls.write("\r\n".getBytes("GBK"));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, 1000);
                }else {
                    bls.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
                }
            }else {
                bls.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
            }
        }
    }


	/**
	 * 打印零售小票
	 * @param saleMan 销售人
	 * @param hzfs 小票支持尺寸
	 * @param switchSet 打印项开关, 每位一个开关
	 * @throws UnsupportedEncodingException
	 */
	public final void printShopsale(Wareouth head, List<Wareoutm> list, List<PayWay> payWays, String saleMan, final int hzfs
			,String quote,String footer,String header,final BluetoothService service,String switchSet,final Context context) throws UnsupportedEncodingException {

		// Prints a retail sale. A missing or short switch string becomes twenty zeros, which keeps
		// every optional line off and indexes up to 19 in range.
		if (TextUtils.isEmpty(switchSet) || switchSet.length() < 16) {
			switchSet = "00000000000000000000";
		}
		// getUsecent must be non-null, since equals is called on it. When non-empty, the points
		// get the unit 分 and are right-aligned along with the deduction amount: layout 0 uses 14
		// and 25 bytes, layouts 1 and 2 use 17 and 22, 39 bytes either way. For 120 points, "120分"
		// is 5 bytes and gains 9 leading spaces in layout 0.
		String uscent = head.getUsecent();
		String jfcurr = head.getJfcurr();
		switch (hzfs) {
			case 0:
				if (!uscent.equals("")) {
					uscent = headAddSpace(uscent+"分", 14);
					jfcurr = headAddSpace(jfcurr, 25);
				}
				break;
			case 1:
			case 2:
				if (!uscent.equals("")) {
					uscent = headAddSpace(uscent+"分", 17);
					jfcurr = headAddSpace(jfcurr, 22);
				}
				break;
		}
		// quote is the copy count. The points padding above is done once and reused by every copy.
		for (int i = 0; i < Integer.parseInt(quote); i ++) {
			String text = new String();
			service.write(hexStringToBytes("1B 61 01"));
			service.write(hexStringToBytes("1D 21 01"));
			if (!TextUtils.isEmpty(header)) {
				service.write((header+"\n").getBytes("GBK"));
			}
			service.write("零 售 单\n\n".getBytes("GBK"));
			service.write(hexStringToBytes("1B 61 00"));
			service.write(hexStringToBytes("1D 21 00"));
			text += "单 据 号: " + head.getNoteno() + "\n";
			text += "日　　期: " + head.getNotedate() + "\n";
			if (switchSet.charAt(5) == '1') {
				text += "店    铺: " + head.getHousename() + "\n";
			}
			// Flags 8 and 7 print handno and remark, printing the label alone when the value is
			// empty.
			if (switchSet.charAt(8) == '1') {
				if (!TextUtils.isEmpty(head.getHandno())) {
					text += "自 编 号: " + head.getHandno() + "\n";
				} else {
					text += "自 编 号: " + "\n";
				}
			}
			if (switchSet.charAt(7) == '1') {
				if (!TextUtils.isEmpty(head.getRemark())) {
					text += "摘    要: " + head.getRemark() + "\n";
				} else {
					text += "摘    要: " + "\n";
				}
			}
			// Flag 3 prints the member block only when both card number and guest name are
			// non-empty. It shows card and name in 18 bytes followed by the mobile, the stored
			// balance in 18 and the point balance in 11, then this sale's points.
			if (switchSet.charAt(3) == '1') {
				String vipno = head.getVipno();
				String guestname = head.getGuestname();
				if(!TextUtils.isEmpty(vipno) && !TextUtils.isEmpty(guestname)) {
					String vip = nextAddSpace(vipno + "," + guestname, 18);
					String bal = head.getBalcurr();
					bal = nextAddSpace(bal, 18);
					String balcent = head.getBalcent();
					balcent = nextAddSpace(balcent, 11);
					text += "卡号,名称:" + vip + "移动电话:" + head.getMobile() + "\n";
					text += "储值余额 :" + bal + "积分余额:" + balcent + "\n";
					text += "本次积分 :" + head.getCent() + "\n";
				}
			}

			// 处理订单商品列表
			if (switchSet.substring(10, 11).equals("1")) {
				text += printDataListDiscount(list, hzfs, 0);
			} else {
				text += printDataList(list,hzfs, 0);
			}

			text += "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
			DecimalFormat df = new DecimalFormat("#0.00");
			// The total quantity width follows the table in use: 21 for layout 0, 16 or 25 for
			// layout 1, and 21 or 31 for layout 2, depending on flag 10. Each ends at that table's
			// quantity column.
			switch (hzfs) {
				case 0:
					text += TOTAL + headAddSpace(head.getTotalamt() + "", 21) +
							headAddSpace(df.format(Double.parseDouble(head.getTotalcurr())), 38) + "\n";
					break;
				case 1:
					if (switchSet.substring(10, 11).equals("1")) {
						text += TOTAL + headAddSpace(head.getTotalamt() + "", 16) +
								headAddSpace(df.format(Double.parseDouble(head.getTotalcurr())), 43) + "\n";
					} else {
						text += TOTAL + headAddSpace(head.getTotalamt() + "", 25) +
								headAddSpace(df.format(Double.parseDouble(head.getTotalcurr())), 34) + "\n";
					}
					break;
				case 2:
					if (switchSet.substring(10, 11).equals("1")) {
						text += TOTAL + headAddSpace(head.getTotalamt() + "", 21) +
								headAddSpace(df.format(Double.parseDouble(head.getTotalcurr())), 38) + "\n";
					} else {
						text += TOTAL + headAddSpace(head.getTotalamt() + "", 31) +
								headAddSpace(df.format(Double.parseDouble(head.getTotalcurr())), 28) + "\n";
					}
					break;
			}

			// The free and settled amounts pass through ArithUtils.format and are then
			// right-aligned in 59 bytes after their 9-byte labels.
			String freecurr = ArithUtils.format(0, head.getFreecurr());
			String checkcurr = ArithUtils.format(0, head.getCheckcurr());
			text += "免单金额:" + headAddSpace(freecurr, 59) + "\n";
			// The points line is skipped only when usecent is exactly "0". An empty usecent still
			// prints it, unpadded.
			if (!head.getUsecent().equals("0")) {
				text += "积分抵扣:" + uscent + jfcurr + "\n";
			}

			text += "实结金额:" + headAddSpace(checkcurr, 59) + "\n";

			// Everything from the number line down to 实结金额 goes out in this one write.
			service.write(text.getBytes("GBK"));
			service.write(hexStringToBytes("1D 21 01"));
			// Every payment line prints in double height, including any named 折让. Each is
			// right-aligned to fill 68 bytes and ends with a newline.
			if (payWays != null && payWays.size() > 0) {
				for (int k = 0; k < payWays.size(); k++) {
					PayWay payway = payWays.get(k);
					String curr = ArithUtils.format(0, payway.getCurr());
					curr = df.format(Double.parseDouble(curr));
					String pay = payway.getPayname() + ":"
							+ headAddSpace(curr, 68 - (payway.getPayname() + ":").getBytes("GBK").length) + "\n";
					service.write(pay.getBytes("GBK"));
				}
			}
			// The received total is left-padded to 59 bytes by hand, as headAddSpace would, and
			// written without a newline. The switch to normal size follows before 找零.
			String zpaycurr = ArithUtils.format(0, head.getZpaycurr());
			while(zpaycurr.getBytes("GBK").length < 59) {
				zpaycurr = " " + zpaycurr;
			}
			service.write(("收款合计:" + zpaycurr).getBytes("GBK"));
			service.write(hexStringToBytes("1D 21 00"));
			String changecurr = ArithUtils.format(0, head.getChangecurr());
			// 找零: is 5 bytes, so the change is padded to 63 for a full 68-byte line.
			service.write(("找零:" + headAddSpace(changecurr, 63) + "\n").getBytes("GBK"));
			service.write("\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n"
					.getBytes("GBK"));

			// The saleman comes from the saleMan parameter rather than the sale head; null prints
			// blank.
			if (switchSet.charAt(14) == '1') {
				if(saleMan == null) {
					saleMan = "";
				}
				service.write(("销 售 人: " + saleMan + "\n").getBytes("GBK"));
			}
			if (switchSet.charAt(13) == '1') {
				String dptname = head.getDptname();
				if(dptname == null) {
					dptname = "";
				}
				service.write(("销售部门: " + dptname + "\n").getBytes("GBK"));
			}
			// Flag 4 prints the shop's phone and address from the sale head, each blank when null.
			if (switchSet.charAt(4) == '1') {
				String address = head.getHouseaddress();
				String phone = head.getHousephone();
				if(address == null) {
					address = "";
				}
				if(phone == null) {
					phone = "";
				}
				service.write(("电    话: " + phone + "\n").getBytes("GBK"));
				service.write(("地    址: " + address + "\n").getBytes("GBK"));
			}
			// The 制单人 line prints only under flag 15; a null operant prints the label alone.
			if (switchSet.charAt(15) == '1') {
				String openrant = head.getOperant();
				if (openrant == null) {
					service.write("制 单 人: \n".getBytes("GBK"));
				} else {
					service.write(("制 单 人: " + head.getOperant() + "\n").getBytes("GBK"));
				}
			}
			if (!TextUtils.isEmpty(footer)) {
				service.write((footer+"\n").getBytes("GBK"));
			}
			service.write("".getBytes("GBK"));

			// The image branch works as in printWareouth. A delayed Glide load writes the print
			// time, dot image, line spacing and feeds when the bitmap arrives; without an image
			// URL or flag, the print time is written at once.
			if (switchSet.length() > 16 && switchSet.charAt(16) == '1') {
				if (!TextUtils.isEmpty(head.getHouseImageUrl())) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Glide.with(context )
									.load(Constants.IMAGE_HOST + head.getHouseImageUrl())
									.asBitmap()
									.into(new SimpleTarget<Bitmap>() {
										@Override
										public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
											try {
												service.write(("打印时间: " + getTime() + " \n").getBytes("GBK"));
												Bitmap srcBitmapsposter = resource;
												Bitmap grbmp = BluetoothService.toGrayscale(srcBitmapsposter);
												service.write(hexStringToBytes("1B 61 01"));
												byte[] out = BluetoothService.draw2PxPoint(grbmp);   //转换为2值点阵数据
												byte[] s = {0x1b, 0x32};
												service.write(out);
												service.write(s);
                                                service.write("\r\n".getBytes("GBK"));		// 空一行
                                                service.write("\r\n".getBytes("GBK"));		// 空一行
                                                service.write("\r\n".getBytes("GBK"));		// 空一行
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
										}
									});
						}
					}, 1000);
				} else {
					service.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
				}
			} else {
				service.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
			}
		}
	}


	/**
	 * Prints the wholesale goods reconciliation sheet, grouped by date, as many times as printNumber says.
	 * hzfs selects the layout: 0 goods only, 1 goods and colour, 2 goods, colour and size.
	 */
	public final void printWareoutCheck(List<Jxchz> list, int hzfs,BluetoothService            printServie, String printNumber) throws UnsupportedEncodingException {
		// printNumber is the copy count; every copy rebuilds the whole text from the list.
		for (int i2 = 0; i2 < Integer.parseInt(printNumber); i2++) {
			String msg = new String();
			String retail = null;
			String sort2 = null;
			String jingxiao = null;
			String sort1 = null;
			String sort4 = null;
			String color = null;
			String size = null;
			String sort3 = null;
			String chushi = null;
			String panying = null;
			String diaoru = null;
			String lingshou = null;
			String sort5 = null;
			Jxchz jxchz;
			String adddate = null;
			// xiaoji sums the quantity column of the current date group and is reset when the
			// group changes.
			int xiaoji = 0;
			printServie.write(hexStringToBytes("1B 61 01"));
			printServie.write(hexStringToBytes("1D 21 01"));
			printServie.write("批发商品对账表 \n\n".getBytes("GBK"));
			printServie.write(hexStringToBytes("1B 61 00"));
			printServie.write(hexStringToBytes("1D 21 00"));
			// An empty MainActivity.epname prints the label alone.
			if (TextUtils.isEmpty(MainActivity.epname)) {
				msg += "制单人:" + "\n";
			} else {
				msg += "制单人:" + MainActivity.epname + "\n";
			}
			msg += "－－－－－－－－－－－－－－－－－－－－－－－－" + "\n";
			switch (hzfs) {
			case 0:

				for (int i = 0; i < list.size(); i++) {
					jxchz = list.get(i);
					sort5 = jxchz.getSort5();
					retail = jxchz.getRetail();
					sort2 = jxchz.getSort2();
					jingxiao = jxchz.getJingxiao();
					sort1 = jxchz.getSort1();
					sort4 = jxchz.getSort4();
					sort3 = jxchz.getSort3();
					chushi = jxchz.getChushi();
					panying = jxchz.getPanying();
					diaoru = jxchz.getDiaoru();
					lingshou = jxchz.getLingshou();
					// sort5 opens each group: padded to 34 bytes, it is the left half of the
					// group's first line. Consecutive rows with equal sort5 form one group, so the
					// list must be ordered by it.
					adddate = sort5;
					adddate = nextAddSpace(adddate, 34);
					
					// Layout 0 pre-pads sort3 to 18 bytes and sort1 to 12, and right-aligns sort4
					// in 14, under the 数量, 单价 and 金额 headings. With the 24-byte goods text that
					// makes 68 bytes. sort3 and sort1 go through nextAddSpace, so null becomes
					// blanks, but sort4 must be non-null.
					sort3 = nextAddSpace(sort3, 18);
					sort1 = nextAddSpace(sort1, 12);
					sort4 = headAddSpace(sort4, 14);
					
					if (i == 0) {
						msg += adddate + headAddSpace("上日欠款:" + retail, 34) + "\n";//上日欠款
						msg += nextAddSpace("商品", 24) + nextAddSpace("数量", 18) + nextAddSpace("单价", 12) + headAddSpace("金额", 14) 
								+ "\n";
						msg += nextAddSpace(jingxiao + " " + sort2, 24) + sort3 + sort1 + sort4 + "\n";
						// The sort3 quantity is formatted by ArithUtils.format3 with pattern #0
						// and parsed as an int before being added. A result that is not an integer
						// string makes parseInt throw.
						xiaoji += Integer.parseInt(ArithUtils.format3("#0", (list.get(i).getSort3())));
					} else if (list.get(i).getSort5().equals(list.get(i - 1).getSort5())) {
						msg += nextAddSpace(jingxiao + " " + sort2, 24) + sort3 + sort1 + sort4 + "\n";
						xiaoji += Integer.parseInt(ArithUtils.format3("#0", (list.get(i).getSort3())));
					} else if (!list.get(i).getSort5().equals(list.get(i - 1).getSort5())) {
						msg += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－" + "\n";
						msg += nextAddSpace("小计:", 24) + nextAddSpace(xiaoji + "", 18) + headAddSpace(list.get(i - 1).getChushi(), 26) + "\n";
						xiaoji = 0;
						msg += "应收金额:" + headAddSpace(list.get(i - 1).getChushi() + "  ", 25)  + "免单金额:" + headAddSpace(list.get(i - 1).getPanying(), 25) + "\n";
						msg += "已收金额:" + headAddSpace(list.get(i - 1).getDiaoru() + "  ", 25)  + "本日欠款:" + headAddSpace(list.get(i - 1).getLingshou(), 25) + "\n";
						msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n"; 
						msg += adddate + headAddSpace("上日余额:" + retail, 34) + "\n";
						msg += nextAddSpace("商品", 24) + nextAddSpace("数量", 18) + nextAddSpace("单价", 12) + headAddSpace("金额", 14) 
								+ "\n";
						msg += nextAddSpace(jingxiao + " " + sort2, 24) + sort3 + sort1 + sort4 + "\n";
						xiaoji += Integer.parseInt(ArithUtils.format3("#0", (list.get(i).getSort3())));
					}
				}
				break;

			case 1:
				for (int i = 0; i < list.size(); i++) {
					jxchz = list.get(i);
					sort5 = jxchz.getSort5();
					retail = jxchz.getRetail();
					sort2 = jxchz.getSort2();
					jingxiao = jxchz.getJingxiao();
					sort1 = jxchz.getSort1();
					sort4 = jxchz.getSort4();
					color = jxchz.getQimo();
					sort3 = jxchz.getSort3();
					chushi = jxchz.getChushi();
					panying = jxchz.getPanying();
					diaoru = jxchz.getDiaoru();
					lingshou = jxchz.getLingshou();
					adddate = sort5;
					adddate = nextAddSpace(adddate, 34);

					if (i == 0) {
						msg += adddate + headAddSpace("上日余额:" + retail, 34) + "\n";
						msg += nextAddSpace("商品,颜色", 24) + nextAddSpace("数量", 18) + nextAddSpace("单价", 12) + headAddSpace("金额", 14) 
								+ "\n";
						// Layouts 1 and 2 give each row two lines: jingxiao and sort2 joined by a
						// space, then the detail line. Layout 1 puts getQimo in the 24-byte colour
						// column.
						msg += jingxiao + " " + sort2 + "\n";
						msg += nextAddSpace(color, 24)  + nextAddSpace(sort3, 18)  + nextAddSpace(sort1, 12)+ headAddSpace(sort4, 14) + "\n";
						xiaoji += Integer.parseInt(ArithUtils.format3("#0", (list.get(i).getSort3())));
					}
					if (i > 0) {
						Jxchz record = list.get(i - 1);
						if (jxchz.getSort5().equals(record.getSort5())) {
							msg += jingxiao + " " + sort2 + "\n";
							msg += nextAddSpace(color, 24)  + nextAddSpace(sort3, 18)   + nextAddSpace(sort1, 12) + headAddSpace(sort4, 14) + "\n";
							xiaoji += Integer.parseInt(ArithUtils.format3("#0", (list.get(i).getSort3())));
						} else if (!jxchz.getSort5().equals(record.getSort5())) {
							msg += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－" + "\n";
							msg += nextAddSpace("小计:", 24) + nextAddSpace(xiaoji + "", 18) + headAddSpace(list.get(i - 1).getChushi(), 26) + "\n";
							xiaoji = 0;
							msg += "应收金额:"
									+ headAddSpace(list.get(i - 1).getChushi() + "　　", 25)
									+ "免单金额:"
									+ headAddSpace(list.get(i - 1).getPanying(), 25) + "\n";
							msg += "已收金额:"
									+ headAddSpace(list.get(i - 1).getDiaoru() + "　　", 25)
									+ "本日余额:"
									+ headAddSpace(list.get(i - 1).getLingshou(), 25) + "\n";
							msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
							msg += adddate + headAddSpace("上日余额:" + retail, 34) + "\n";
							msg += nextAddSpace("商品,颜色", 24) + nextAddSpace("数量", 18) + nextAddSpace("单价", 12) + headAddSpace("金额", 14) 
									+ "\n";
							msg += jingxiao + " " + sort2 + "\n";
							msg += nextAddSpace(color, 24)  + nextAddSpace(sort3, 18)  + nextAddSpace(sort1, 12) + headAddSpace(sort4, 14) + "\n";
							xiaoji += Integer.parseInt(ArithUtils.format3("#0", (list.get(i).getSort3())));
						}
					}
				}
				break;
			case 2:

				for (int i = 0; i < list.size(); i++) {
					jxchz = list.get(i);
					sort5 = jxchz.getSort5();
					retail = jxchz.getRetail();
					sort2 = jxchz.getSort2();
					jingxiao = jxchz.getJingxiao();
					sort1 = jxchz.getSort1();
					sort4 = jxchz.getSort4();
					color = jxchz.getQimo();
					// Layout 2 splits the first 24 bytes into getQimo in 16 and getCaigouth in 8,
					// under the colour and size headings.
					size = jxchz.getCaigouth();
					sort3 = jxchz.getSort3();
					chushi = jxchz.getChushi();
					panying = jxchz.getPanying();
					diaoru = jxchz.getDiaoru();
					lingshou = jxchz.getLingshou();
					adddate = sort5;
					adddate = nextAddSpace(adddate, 34);

					if (i == 0) {
						msg += adddate + headAddSpace("上日余额:" + retail, 34)+ "\n";
						msg += nextAddSpace("商品,颜色,尺码", 24) + nextAddSpace("数量", 18)+ nextAddSpace("单价", 12) + headAddSpace("金额", 14) + "\n";
						msg += jingxiao + " " + sort2 + "\n" ;
						msg += nextAddSpace(color, 16)  + nextAddSpace(size, 8)  + nextAddSpace(sort3, 18)   + nextAddSpace(sort1, 12) + headAddSpace(sort4, 14) + "\n";
						xiaoji += Integer.parseInt(ArithUtils.format3("#0", (list.get(i).getSort3())));
					}
					if (i > 0) {
						Jxchz record = list.get(i - 1);
						if (jxchz.getSort5().equals(record.getSort5())) {
							msg += jingxiao + " " + sort2 + "\n";
							msg += nextAddSpace(color, 16)  + nextAddSpace(size, 8) + nextAddSpace(sort3, 18)  + nextAddSpace(sort1, 12) + headAddSpace(sort4, 14) + "\n";
							xiaoji += Integer.parseInt(ArithUtils.format3("#0", (list.get(i).getSort3())));
						} else if (!jxchz.getSort5().equals(record.getSort5())) {
							msg += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－" + "\n";
							msg += nextAddSpace("小计:", 24) + nextAddSpace(xiaoji + "", 18) + headAddSpace(list.get(i - 1).getChushi(), 26) + "\n";
							xiaoji = 0;
							msg += "应收金额:"
									+ headAddSpace(list.get(i - 1).getChushi() + "  ", 25)
									+ "免单金额:"
									+ headAddSpace(list.get(i - 1).getPanying(), 25) + "\n";
							msg += "已收金额:"
									+ headAddSpace(list.get(i - 1).getDiaoru() + "  ", 25)
									+ "本日余额:"
									+ headAddSpace(list.get(i - 1).getLingshou(), 25) + "\n";
							msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
							msg += adddate + headAddSpace("上日余额:" + retail, 34) + "\n";
							msg += nextAddSpace("商品,颜色,尺码", 24) + nextAddSpace("数量", 18) + nextAddSpace("单价", 12) + headAddSpace("金额", 14) 
									+ "\n";
							msg += jingxiao + " " + sort2 + "\n";
							msg += nextAddSpace(color, 16)  + nextAddSpace(size, 8) + nextAddSpace(sort3, 18)   + nextAddSpace(sort1, 12) + headAddSpace(sort4, 14) + "\n";
							xiaoji += Integer.parseInt(ArithUtils.format3("#0", (list.get(i).getSort3())));
						}
					}
				}
				break;

			default:
				break;
			}
			// After the loop, the last group is closed with values left from the final row. With
			// an empty list, the subtotal is 0 and the four amounts print as the word null.
			switch (hzfs) {
			case 0:
				msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
				msg += nextAddSpace("小计:", 24) + nextAddSpace(xiaoji + "", 18) + headAddSpace(chushi + "", 26) + "\n";
						
				msg += "应收金额:" + headAddSpace(chushi + "  ", 25) + "免单金额:" + headAddSpace(panying + "", 25) + "\n" ;
				msg += "已收金额:" + headAddSpace(diaoru + "  ", 25) + "本日余额:" + headAddSpace(lingshou + "", 25) + "\n" ;
				msg += "";
				msg += "打印时间: " + getTime() + " \n\n\n\n";
				printServie.write(msg.getBytes("GBK"));
				break;
			case 1:
				msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
				msg += nextAddSpace("小计:", 24) + nextAddSpace(xiaoji + "", 18) + headAddSpace(chushi + "", 26) + "\n";
						
				// Layout 1 appends two ideographic spaces (four bytes) inside the 25-byte amount
				// fields, while layouts 0 and 2 append two ASCII spaces. Its numbers therefore end
				// two bytes further left.
				msg += "应收金额:" + headAddSpace(chushi + "　　", 25) + "免单金额:" + headAddSpace(panying + "", 25) + "\n" ;
				msg += "已收金额:" + headAddSpace(diaoru + "　　", 25) + "本日余额:" + headAddSpace(lingshou + "", 25) + "\n" ;
				msg += "";
				msg += "打印时间: " + getTime() + " \n\n\n\n";
				printServie.write(msg.getBytes("GBK"));
				break;
			case 2:
				msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
				msg += nextAddSpace("小计:", 24) + nextAddSpace(xiaoji + "", 18) + headAddSpace(chushi + "", 26) + "\n";
						
				msg += "应收金额:" + headAddSpace(chushi + "  ", 25) + "免单金额:" + headAddSpace(panying + "", 25) + "\n" ;
				msg += "已收金额:" + headAddSpace(diaoru + "  ", 25) + "本日余额:" + headAddSpace(lingshou + "", 25) + "\n" ;
				msg += "";
				msg += "打印时间: " + getTime() + " \n\n\n\n";
				printServie.write(msg.getBytes("GBK"));
				break;

			default:
				break;
			}
			
		}
	}


	/**
	 * 收银交班表
	 */
	//基本信息（店铺 | 开始时间 | 结束时间 | 第四项右对齐打印在店铺行）
	//销售汇总{（商品 | 数量 | 金额）…}
	//   小计（数量 | 金额）
	//费用汇总{（费用名称 | 支出 | 收入 | 金额）…}
	//   小计（支出 | 收入 | 金额）
	//收支汇总{（结算方式 | 销售收入 | 费用支出 | 小计）…}
	//   小计（销售收入 | 费用支出 | 小计）
	//现金统计（上班结存 | 本班余额 | 损益余额 | 实际余额 | 银行存款 | 本班结存）
	//备注
	public final void printMoneyHouse(String datastring,List<Map<String,String>> xshz1,String xshz1xj,List<Map<String,String>> fyhz2,String fyhz2xj,List<Map<String,String>> szhz3,String szhz3xj,String datastring4,String remark,BluetoothService mService) throws UnsupportedEncodingException{
		// datastring is split on | and must yield at least four parts: shop, start time, end time,
		// and a fourth value right-aligned on the shop line. String.split drops trailing empty
		// parts, so an empty fourth value leaves the array too short.
		String daylist[] = datastring.split("\\|");//店铺|开始时间|结束时间|…
		String res = new String();

		//初始化一些属性
		mService.write(hexStringToBytes("1B 61 01"));//居中打印
		mService.write(hexStringToBytes("1D 21 01"));//标题字体，加倍
		mService.write("收银交班表\n\n".getBytes("GBK"));
		mService.write(hexStringToBytes("1B 61 00"));//左对齐
		mService.write(hexStringToBytes("1D 21 00"));//设置为正常字体
		
		// "店    铺:" is 9 bytes; the shop takes 30 and the fourth value 29, making a 68-byte line.
		res += "店    铺:";
		res += nextAddSpace(daylist[0],30);
		res += headAddSpace(daylist[3], 29);
		res+="\n";
		res += "开始时间:";
		res += nextAddSpace(daylist[1],38);
		res+="\n";
		res += "结束时间:";
		res += nextAddSpace(daylist[2],38);
		res+="\n";
		res += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		// Section headings are padded to the full 68 bytes, and a newline then ends them.
		res +=nextAddSpace("销售汇总", 68);
		res+="\n";
		res+="－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		res +=nextAddSpace("商品", 32)+nextAddSpace("数量", 12)+headAddSpace("金额", 24);
		res+="\n";
		// Each sales row joins xspayname and xspaycurr0 in the 32-byte goods column, then puts
		// xspaycurr1 in 12 bytes and xspaycurr2 right-aligned in 24. A null or empty list prints
		// only the headings and the subtotal.
		if(xshz1!=null){
		if(!(xshz1.size()==0)){
		Map<String,String> map=new HashMap<String,String>();
		for(int i=0;i<xshz1.size();i++){
			map=xshz1.get(i);
			res +=nextAddSpace(map.get("xspayname")+map.get("xspaycurr0"), 32)
					+nextAddSpace(map.get("xspaycurr1"), 12)
					+headAddSpace(map.get("xspaycurr2"), 24);
			res+="\n";
		}
		}
		}
		// The sales subtotal string must split into two parts, quantity then amount.
		String xshz1xj1[] = xshz1xj.split("\\|");
		// The split parts are echoed to standard output before use.
		System.out.println(Arrays.toString(xshz1xj1));
		res +=nextAddSpace("小计", 32)+nextAddSpace(xshz1xj1[0], 12)+headAddSpace(xshz1xj1[1], 24);
		res+="\n";
		res+="－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		res +=nextAddSpace("费用汇总", 68);
		res+="\n";
		res+="－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		res +=nextAddSpace("费用名称", 20)+nextAddSpace("支出", 17)+nextAddSpace("收入", 17)+headAddSpace("金额", 14);
		res+="\n";
		// Expense rows fill 20 + 17 + 17 + 14 bytes from fypayname and fypaycurr0 to fypaycurr2.
		// The expense subtotal string must split into three parts.
		if(fyhz2!=null){
		if(!(fyhz2.size()==0)){
		Map<String,String> map=new HashMap<String,String>();
			for(int i=0;i<fyhz2.size();i++){
			map=fyhz2.get(i);
			res +=nextAddSpace(map.get("fypayname"), 20)
					+nextAddSpace(map.get("fypaycurr0"), 17)
					+nextAddSpace(map.get("fypaycurr1"), 17)
					+headAddSpace(map.get("fypaycurr2"), 14);
			res+="\n";
				}
			}
		}
		String fyhz2xj1[] = fyhz2xj.split("\\|");
		System.out.println(Arrays.toString(fyhz2xj1));
		res +=nextAddSpace("小计", 20)+nextAddSpace(fyhz2xj1[0], 17)+nextAddSpace(fyhz2xj1[1], 17)+headAddSpace(fyhz2xj1[2], 14);
		res+="\n";
		res+="－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		res +=nextAddSpace("收支汇总", 68);
		res+="\n";
		res+="－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		res +=nextAddSpace("结算方式", 20)+nextAddSpace("销售收入", 17)+nextAddSpace("费用支出", 17)+headAddSpace("小计", 14);
		res+="\n";
		// Income-and-expense rows use the same widths with the sz keys, and szhz3xj must also
		// split into three parts.
		if(szhz3!=null){
			if(!(szhz3.size()==0)){
				Map<String,String> map=new HashMap<String,String>();
			for(int i=0;i<szhz3.size();i++){
				map=szhz3.get(i);
				res+=nextAddSpace(map.get("szpayname"), 20)
						+nextAddSpace(map.get("szpaycurr0"), 17)
						+nextAddSpace(map.get("szpaycurr1"), 17)
						+headAddSpace(map.get("szpaycurr2"), 14);
				res+="\n";
				}
			}
		}
		
		String szhz3xj1[] = szhz3xj.split("\\|");
		res +=nextAddSpace("小计", 20)+nextAddSpace(szhz3xj1[0], 17)+nextAddSpace(szhz3xj1[1], 17)+headAddSpace(szhz3xj1[2], 14);
		res+="\n";
		// datastring4 must split into six values. They print in two rows of three under the cash
		// headings, in 28, 18 and 22 bytes.
		String datastring4jm[] = datastring4.split("\\|");
		res+="－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		res+=nextAddSpace("现金统计", 68);
		res+="\n";
		res+="－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		res+=nextAddSpace("上班结存", 28)+nextAddSpace("本班余额", 18)+headAddSpace("损益余额", 22);
		res+="\n";
		res+=nextAddSpace(datastring4jm[0], 28)+nextAddSpace(datastring4jm[1], 18)+headAddSpace(datastring4jm[2], 22);
		res+="\n";
		res+=nextAddSpace("实际余额", 28)+nextAddSpace("银行存款", 18)+headAddSpace("本班结存", 22);
		res+="\n";
		res+=nextAddSpace(datastring4jm[3], 28)+nextAddSpace(datastring4jm[4], 18)+headAddSpace(datastring4jm[5], 22);
		res+="\n";
		res+="－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		// A non-empty remark is fitted into one 68-byte line, cutting anything longer. Without a
		// remark, three newlines end the report.
		if(!TextUtils.isEmpty(remark)){
			res+=nextAddSpace("备注"+remark, 68);
			res+="\n";
		}else{
			res+="\n\n\n";
		}
		
		// The whole report after the title goes out in one write. There is no copy count and no
		// print time line.
		mService.write(res.getBytes("GBK"));
	}

}
