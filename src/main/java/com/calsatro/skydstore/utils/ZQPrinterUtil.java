package com.calsatro.skydstore.utils;

import android.text.TextUtils;

import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.FirstIncome;
import com.calsatro.skydstore.domain.FirstPay;
import com.calsatro.skydstore.domain.Incomecost;
import com.calsatro.skydstore.domain.Incomecurr;
import com.calsatro.skydstore.domain.Incomedisc;
import com.calsatro.skydstore.domain.Paycost;
import com.calsatro.skydstore.domain.Paycurr;
import com.calsatro.skydstore.domain.Paydisc;

import java.io.UnsupportedEncodingException;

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
    private String TOTAL = "总    计:";
    private final String HOUSE = "店    铺: ";
    private final String DRHOUSE = "调 入 方: ";
    private final String DCHOUSE = "调 出 方: ";
    private final String CURR = "金    额: ";
    private final String MOSAIC = "****";

    int returnNum;
    int sellNum;

    /**
     * Prints a purchase payment receipt. The store and title are centred in double height, then
     * come operator, number and date, then supplier and settlement method with amount in double
     * height between rules. Commands and text go out as separate writes, so the order of writes is
     * the layout. If GBK encoding throws, the lines already written stay printed.
     */
    public final void printPaycurr(Paycurr paycurr, BluetoothService mService)
            throws UnsupportedEncodingException {
        String msg = "";
        // ESC a 1 centres and GS ! 0x01 doubles character height. Both are modes, not one-shot
        // commands, so they apply to every byte sent after them until changed. Every print method
        // sets them again at its start, so the header never depends on how an earlier receipt
        // ended.
        mService.write(ZQPrinterUtil.hexStringToBytes("1B 61 01"));// 居中
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 01"));// 倍高字体
        msg += paycurr.getHouseName() + "\n";
        mService.write(msg.getBytes("GBK"));
        // msg is cleared after every write so the next append does not resend the line just
        // printed.
        msg = "";
        msg += "采购付款" + "\n\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        // ESC a 0 and GS ! 0 return to left-aligned, normal-size text. The header must already be
        // written before this point, because a mode change only affects bytes sent after it.
        mService.write(ZQPrinterUtil.hexStringToBytes("1B 61 00"));// 靠左
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 00"));// 正常字体

        // TextUtils.isEmpty is true for both null and "", so without an operator name the label
        // prints alone. The other fields are concatenated unchecked and print as "null" when their
        // getter returns null.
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
        // 34 full-width dashes take 68 bytes in GBK and two columns each, so the rule is as wide
        // as 68 half-width characters.
        msg += "－－－－－－－－－－" + "－－－－－－－－－－" + "－－－－－－－－－－" + "－－－－";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        // Supplier and the settlement line are emphasised in double height. The size is reset
        // right after the closing rule so the balance, number and remark print at normal size.
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 01"));// 倍高字体

        msg += "供 应 商: " + paycurr.getProvname() + "\n\n";
        msg += "结算方式: " + paycurr.getPayname() + "     " + paycurr.getCurr() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        msg += "－－－－－－－－－－" + "－－－－－－－－－－" + "－－－－－－－－－－" + "－－－－" + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 00"));// 正常字体

        // The accumulated balance prints as a label only when it is null or empty.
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
        // The line feeds after the print time push the end of the receipt out of the printer.
        msg += "打印时间: " + getTime() + "\n\n\n\n\n";
        mService.write(msg.getBytes("GBK"));
    }

    /**
     * Prints a purchase expense receipt. A non-empty program name replaces the fixed title and
     * also switches the amount label to expense name. Both checks read getProgname, so they must
     * change together.
     */
    public final void printPaycost(Paycost paycost, BluetoothService mService)
            throws UnsupportedEncodingException {
        String msg = "";
        mService.write(ZQPrinterUtil.hexStringToBytes("1B 61 01"));// 居中
        mService.write(ZQPrinterUtil.hexStringToBytes("1D 21 01"));// 倍高字体
        msg += paycost.getHouseName() + "\n";
        mService.write(msg.getBytes("GBK"));
        msg = "";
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
            // This uses the same condition as the title check. With a program name the line is
            // labelled as an expense name, otherwise as the settlement method, and getCgname is
            // shown either way.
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
     * Prints a purchase discount receipt. Unlike the payment receipts, no store heading is
     * printed: the store appears as an ordinary field, and only the amount is enlarged.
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

        // Every line from operator to supplier is normal size, so they are gathered into one
        // string and sent in a single write.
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
        // Double height covers the amount line alone, and the size is reset before the number and
        // remark.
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
     * Prints a sales receipt with the same layout as the purchase payment one, with customer in
     * place of supplier.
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
     * Prints a sales expense receipt. The title is always fixed and the amount line always carries
     * the expense name.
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
     * Prints a sales discount receipt, laid out like the purchase discount one with customer in
     * place of supplier.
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
     * Prints an opening payable receipt, laid out like the discount receipts: fixed title, fields
     * sent in one write, only the amount in double height.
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
     * Prints an opening receivable receipt with the same layout as the opening payable one, with
     * customer in place of supplier.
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
}
