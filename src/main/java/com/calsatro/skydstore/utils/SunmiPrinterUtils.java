/*
 * Turns the app's business documents into GBK-encoded text and streams it, together with fixed
 * control byte sequences, to a BluetoothService for printing. Each public print method writes a
 * title under the 01 forms of the 1B 61 and 1D 21 sequences, switches both back to 00, then writes
 * header fields, item rows from printDataList or printDataList2, totals and a print-time footer.
 * Methods taking quote repeat the whole block that many times. Alignment counts GBK bytes, not
 * characters, on 32-byte rows, or 48 in the last two reports. printDataList feeds the instance
 * counters sellNum and returnNum, which printWareouth reads back.
 */
package com.calsatro.skydstore.utils;

import android.text.TextUtils;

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

public class SunmiPrinterUtils {
    //固定字段
    private final String NOTENO = "单 据 号: ", DATE = "日　　期: ",
            HANDNO = "自 编 号: ", REMARK = "备　　注: ",
            CUSTOMER = "客　　户: ", PAYWAY = "结算方式: ",
            PROVID = "供 应 商: ", TECHINALSUPPORT = "",
            PRINTTIME = "打印时间: ", TOTAL = "总    计:",
            HOUSE = "店    铺: ", DRHOUSE = "调 入 方: ",
            DCHOUSE = "调 出 方: ", CURR = "金    额: ";

    /**
     * Printed in place of a price or amount when masking applies. It is 4 bytes, so headAddSpace
     * pads it to the same column width the real number would have used, and the row keeps its
     * 32-byte layout.
     */
    private final String MOSAIC="****";
    private String msg11;


    /**
     * Prints one supplier-payment slip. There is no copy count, so each call prints exactly one
     * slip. Apart from MainActivity.epname, every value comes from paycurr and is joined into the
     * text by string concatenation, so a null getter result prints as the text "null" rather than
     * failing.
     */
    public final void printPaycurr(Paycurr paycurr, BluetoothService bluetoothService) throws UnsupportedEncodingException {
        String msg = new String();;
        // The title is sent under the 01 forms of both sequences, and the body only after their 00
        // forms. Reordering these four writes changes which text the 01 settings cover.
        bluetoothService.write(hexStringToBytes("1B 61 01"));
        bluetoothService.write(hexStringToBytes("1D 21 01"));
        bluetoothService.write((paycurr.getHouseName() + "\n").getBytes("GBK"));
        bluetoothService.write("采购付款\n\n".getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1B 61 00"));
        bluetoothService.write(hexStringToBytes("1D 21 00"));
        // TextUtils.isEmpty treats both null and "" as empty, so a missing operator name prints
        // the bare label instead of "null".
        if (TextUtils.isEmpty(MainActivity.epname)) {
            bluetoothService.write("制 单 人: \n".getBytes("GBK"));
        } else {
            bluetoothService.write(("制 单 人: " + MainActivity.epname + "\n").getBytes("GBK"));
        }
        bluetoothService.write((NOTENO + paycurr.getNoteno() + "\n").getBytes("GBK"));
        bluetoothService.write((DATE + paycurr.getNotedate() + "\n").getBytes("GBK"));
        // Sixteen full-width dashes make 32 GBK bytes, one row of the 32-byte layout that the
        // padding widths in this class add up to. No newline is appended, so the next text follows
        // directly after those 32 bytes.
        bluetoothService.write("－－－－－－－－－－－－－－－－".getBytes("GBK"));
        // Only the supplier line and the payment-method-plus-amount line are sent under the 1D 21
        // 01 setting. Both are collected in msg so they go out in one write before the setting
        // returns to 00.
        bluetoothService.write(hexStringToBytes("1D 21 01"));
        msg += PROVID + paycurr.getProvname() + "\n\n";
        msg += PAYWAY + paycurr.getPayname() + "     " + paycurr.getCurr() + "\n";
        bluetoothService.write((msg).getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1D 21 00"));
        bluetoothService.write("－－－－－－－－－－－－－－－－".getBytes("GBK"));
        bluetoothService.write((HANDNO + paycurr.getHandno() + "\n").getBytes("GBK"));
        bluetoothService.write((REMARK + paycurr.getRemark() + "\n").getBytes("GBK"));
        bluetoothService.write(("").getBytes("GBK"));
        // getTime reads the clock at this write, not when the method began. The trailing newlines
        // add blank feed after the timestamp.
        bluetoothService.write((PRINTTIME + getTime() + "\n\n\n\n\n").getBytes("GBK"));
    }

    /**
     * Prints a purchase-cost slip in one of two wordings, chosen by whether getProgname() is
     * empty. With a program name, that name becomes the title and the amount line is labelled
     * "费用名称". Without one, the fixed title "采购费用" and the PAYWAY label are used. In both cases
     * getCgname() supplies the text before the amount.
     */
    public final void printPaycost(Paycost paycost, BluetoothService bluetoothService) throws UnsupportedEncodingException {
        String msg = new String();;
        bluetoothService.write(hexStringToBytes("1B 61 01"));
        bluetoothService.write(hexStringToBytes("1D 21 01"));
        bluetoothService.write((paycost.getHouseName() + "\n").getBytes("GBK"));
        // The same emptiness test is repeated when the amount line is built, so title and label
        // always follow the same choice.
        if (!TextUtils.isEmpty(paycost.getProgname())) {
            bluetoothService.write((paycost.getProgname() + "\n\n").getBytes("GBK"));
        } else {
            bluetoothService.write("采购费用\n\n".getBytes("GBK"));
        }
        bluetoothService.write(hexStringToBytes("1B 61 00"));
        bluetoothService.write(hexStringToBytes("1D 21 00"));
        if (TextUtils.isEmpty(MainActivity.epname)) {
            bluetoothService.write("制 单 人: \n".getBytes("GBK"));
        } else {
            bluetoothService.write(("制 单 人: " + MainActivity.epname + "\n").getBytes("GBK"));
        }
        bluetoothService.write((NOTENO + paycost.getNoteno() + "\n").getBytes("GBK"));
        bluetoothService.write((DATE + paycost.getNotedate() + "\n").getBytes("GBK"));
        bluetoothService.write("－－－－－－－－－－－－－－－－".getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1D 21 01"));
        msg += PROVID + paycost.getProvname() + "\n\n";
        if (!TextUtils.isEmpty(paycost.getProgname())) {
            msg += "费用名称: " + paycost.getCgname() + "     " + paycost.getCurr() + "\n";
        } else {
            msg += PAYWAY + paycost.getCgname() + "     " + paycost.getCurr() + "\n";
        }
        bluetoothService.write((msg).getBytes("GBK"));
        // Here the second separator is written while 1D 21 01 is still set, one write earlier than
        // the reset in printPaycurr.
        bluetoothService.write("－－－－－－－－－－－－－－－－".getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1D 21 00"));
        bluetoothService.write((HANDNO + paycost.getHandno() + "\n").getBytes("GBK"));
        bluetoothService.write((REMARK + paycost.getRemark() + "\n").getBytes("GBK"));
        bluetoothService.write(("").getBytes("GBK"));
        bluetoothService.write((PRINTTIME + getTime() + "\n\n\n\n\n").getBytes("GBK"));
    }

    /**
     * Prints a purchase-discount slip. All header lines are collected in msg and written at once,
     * and only the CURR amount line goes out under 1D 21 01. The date comes from getDate() rather
     * than getNotedate().
     */
    public final void printPaydisc(Paydisc paydisc, BluetoothService bluetoothService) throws UnsupportedEncodingException {
        String msg = new String();;
        bluetoothService.write(hexStringToBytes("1B 61 01"));
        bluetoothService.write(hexStringToBytes("1D 21 01"));
        bluetoothService.write("采购折让\n\n".getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1B 61 00"));
        bluetoothService.write(hexStringToBytes("1D 21 00"));
        // This operator label is the unspaced "制单人:" of 7 GBK bytes, not the 10-byte form used
        // elsewhere, so the operator name starts in a different column from the other values.
        if (TextUtils.isEmpty(MainActivity.epname)) {
            msg += "制单人:\n";
        } else {
            msg += "制单人:" + MainActivity.epname + "\n";
        }
        msg += NOTENO + paydisc.getNoteno() + "\n";
        msg += DATE + paydisc.getDate() + "\n";
        msg += HOUSE + paydisc.getHouseName() + "\n";
        msg += PROVID + paydisc.getProvname() + "\n";
        bluetoothService.write(msg.getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1D 21 01"));
        bluetoothService.write((CURR + paydisc.getCurr() + "\n").getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1D 21 00"));
        bluetoothService.write((HANDNO + paydisc.getHandno() + "\n").getBytes("GBK"));
        bluetoothService.write((REMARK + paydisc.getRemark() + "\n").getBytes("GBK"));
        bluetoothService.write(("").getBytes("GBK"));
        bluetoothService.write((PRINTTIME + getTime() + "\n\n\n\n\n").getBytes("GBK"));
    }

    /**
     * The sales-receipt counterpart of printPaycurr: the same sequence of writes, with CUSTOMER
     * and getCustname() in place of the supplier line. Each slip method repeats the full write
     * sequence instead of sharing a helper, so any layout change has to be made in every one of
     * them.
     */
    public final void printIncomecurr(Incomecurr incomecurr, BluetoothService bluetoothService) throws UnsupportedEncodingException {
        String msg = new String();;
        bluetoothService.write(hexStringToBytes("1B 61 01"));
        bluetoothService.write(hexStringToBytes("1D 21 01"));
        bluetoothService.write((incomecurr.getHouseName() + "\n").getBytes("GBK"));
        bluetoothService.write("销售收款\n\n".getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1B 61 00"));
        bluetoothService.write(hexStringToBytes("1D 21 00"));
        if (TextUtils.isEmpty(MainActivity.epname)) {
            bluetoothService.write("制 单 人: \n".getBytes("GBK"));
        } else {
            bluetoothService.write(("制 单 人: " + MainActivity.epname + "\n").getBytes("GBK"));
        }
        bluetoothService.write((NOTENO + incomecurr.getNoteno() + "\n").getBytes("GBK"));
        bluetoothService.write((DATE + incomecurr.getNotedate() + "\n").getBytes("GBK"));
        bluetoothService.write("－－－－－－－－－－－－－－－－".getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1D 21 01"));
        msg += CUSTOMER + incomecurr.getCustname() + "\n\n";
        msg += PAYWAY + incomecurr.getPayname() + "     " + incomecurr.getCurr() + "\n";
        bluetoothService.write((msg).getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1D 21 00"));
        bluetoothService.write("－－－－－－－－－－－－－－－－".getBytes("GBK"));
        bluetoothService.write((HANDNO + incomecurr.getHandno() + "\n").getBytes("GBK"));
        bluetoothService.write((REMARK + incomecurr.getRemark() + "\n").getBytes("GBK"));
        bluetoothService.write(("").getBytes("GBK"));
        bluetoothService.write((PRINTTIME + getTime() + "\n\n\n\n\n").getBytes("GBK"));
    }

    /**
     * Prints a sales-cost slip in the layout of printIncomecurr, except that the amount line shows
     * getCgname() under the PAYWAY label. There is no program-name variant here, unlike
     * printPaycost.
     */
    public final void printIncomecost(Incomecost incomecost, BluetoothService bluetoothService) throws UnsupportedEncodingException {
        String msg = new String();;
        bluetoothService.write(hexStringToBytes("1B 61 01"));
        bluetoothService.write(hexStringToBytes("1D 21 01"));
        bluetoothService.write((incomecost.getHouseName() + "\n").getBytes("GBK"));
        bluetoothService.write("销售费用\n\n".getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1B 61 00"));
        bluetoothService.write(hexStringToBytes("1D 21 00"));
        if (TextUtils.isEmpty(MainActivity.epname)) {
            bluetoothService.write("制 单 人: \n".getBytes("GBK"));
        } else {
            bluetoothService.write(("制 单 人: " + MainActivity.epname + "\n").getBytes("GBK"));
        }
        bluetoothService.write((NOTENO + incomecost.getNoteno() + "\n").getBytes("GBK"));
        bluetoothService.write((DATE + incomecost.getNotedate() + "\n").getBytes("GBK"));
        bluetoothService.write("－－－－－－－－－－－－－－－－".getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1D 21 01"));
        msg += CUSTOMER + incomecost.getCustname() + "\n\n";
        msg += PAYWAY + incomecost.getCgname() + "     " + incomecost.getCurr() + "\n";
        bluetoothService.write((msg).getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1D 21 00"));
        bluetoothService.write("－－－－－－－－－－－－－－－－".getBytes("GBK"));
        bluetoothService.write((HANDNO + incomecost.getHandno() + "\n").getBytes("GBK"));
        bluetoothService.write((REMARK + incomecost.getRemark() + "\n").getBytes("GBK"));
        bluetoothService.write(("").getBytes("GBK"));
        bluetoothService.write((PRINTTIME + getTime() + "\n\n\n\n\n").getBytes("GBK"));
    }

    /**
     * Prints a sales-discount slip laid out like printPaydisc, with the customer in place of the
     * supplier and the spaced 10-byte operator label.
     */
    public final void printIncomedisc(Incomedisc incomedisc, BluetoothService bluetoothService) throws UnsupportedEncodingException {
        String msg = new String();;
        bluetoothService.write(hexStringToBytes("1B 61 01"));
        bluetoothService.write(hexStringToBytes("1D 21 01"));
        bluetoothService.write("销售折让\n\n".getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1B 61 00"));
        bluetoothService.write(hexStringToBytes("1D 21 00"));
        if (TextUtils.isEmpty(MainActivity.epname)) {
            msg += "制 单 人: \n";
        } else {
            msg += "制 单 人: " + MainActivity.epname + "\n";
        }
        msg += NOTENO + incomedisc.getNoteno() + "\n";
        msg += DATE + incomedisc.getDate() + "\n";
        msg += HOUSE + incomedisc.getHouseName() + "\n";
        msg += CUSTOMER + incomedisc.getCustname() + "\n";
        bluetoothService.write(msg.getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1D 21 01"));
        bluetoothService.write((CURR + incomedisc.getCurr() + "\n").getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1D 21 00"));
        bluetoothService.write((HANDNO + incomedisc.getHandno() + "\n").getBytes("GBK"));
        bluetoothService.write((REMARK + incomedisc.getRemark() + "\n").getBytes("GBK"));
        bluetoothService.write(("").getBytes("GBK"));
        bluetoothService.write((PRINTTIME + getTime() + "\n\n\n\n\n").getBytes("GBK"));
    }

    /**
     * Prints an opening-payable slip in the shape of printPaydisc, with the date from getDate()
     * and the spaced operator label. No house-name title line is printed, so the shop appears only
     * in the HOUSE field.
     */
    public final void printFirstpay(FirstPay firstpay, BluetoothService bluetoothService) throws UnsupportedEncodingException {
        String msg = new String();;
        bluetoothService.write(hexStringToBytes("1B 61 01"));
        bluetoothService.write(hexStringToBytes("1D 21 01"));
        bluetoothService.write("期初应付款\n\n".getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1B 61 00"));
        bluetoothService.write(hexStringToBytes("1D 21 00"));
        if (TextUtils.isEmpty(MainActivity.epname)) {
            msg += "制 单 人: \n";
        } else {
            msg += "制 单 人: " + MainActivity.epname + "\n";
        }
        msg += NOTENO + firstpay.getNoteno() + "\n";
        msg += DATE + firstpay.getDate() + "\n";
        msg += HOUSE + firstpay.getHouseName() + "\n";
        msg += PROVID + firstpay.getProvname() + "\n";
        bluetoothService.write(msg.getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1D 21 01"));
        bluetoothService.write((CURR + firstpay.getCurr() + "\n").getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1D 21 00"));
        bluetoothService.write((HANDNO + firstpay.getHandno() + "\n").getBytes("GBK"));
        bluetoothService.write((REMARK + firstpay.getRemark() + "\n").getBytes("GBK"));
        bluetoothService.write(("").getBytes("GBK"));
        bluetoothService.write((PRINTTIME + getTime() + "\n\n\n\n\n").getBytes("GBK"));
    }

    /**
     * Prints an opening-receivable slip, the customer-side twin of printFirstpay; only the title
     * and the CUSTOMER line differ.
     */
    public final void printFirstIncome(FirstIncome firstincome, BluetoothService bluetoothService) throws UnsupportedEncodingException {
        String msg = new String();
        bluetoothService.write(hexStringToBytes("1B 61 01"));
        bluetoothService.write(hexStringToBytes("1D 21 01"));
        bluetoothService.write("期初应收款\n\n".getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1B 61 00"));
        bluetoothService.write(hexStringToBytes("1D 21 00"));
        if (TextUtils.isEmpty(MainActivity.epname)) {
            msg += "制 单 人: \n";
        } else {
            msg += "制 单 人: " + MainActivity.epname + "\n";
        }
        msg += NOTENO + firstincome.getNoteno() + "\n";
        msg += DATE + firstincome.getDate() + "\n";
        msg += HOUSE + firstincome.getHouseName() + "\n";
        msg += CUSTOMER + firstincome.getCustname() + "\n";
        bluetoothService.write(msg.getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1D 21 01"));
        bluetoothService.write((CURR + firstincome.getCurr() + "\n").getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1D 21 00"));
        bluetoothService.write((HANDNO + firstincome.getHandno() + "\n").getBytes("GBK"));
        bluetoothService.write((REMARK + firstincome.getRemark() + "\n").getBytes("GBK"));
        bluetoothService.write(("").getBytes("GBK"));
        bluetoothService.write((PRINTTIME + getTime() + "\n\n\n\n\n").getBytes("GBK"));
    }

    /**
     * Builds the item block for a document without writing anything: a separator, a column header
     * chosen by fs, a second separator and the row lines, returned as one string for the caller to
     * embed. fs 0 groups consecutive rows under ware/colour/size headings, fs 1 prints ware and
     * name with the colour in the row, and fs 2 prints ware and name only. Every row's
     * whole-number quantity is passed to compute, so each call changes sellNum and returnNum.
     */
    public final String printDataList(List<Wareoutm> type, int fs, int jgqx) throws UnsupportedEncodingException {
        // Read once per call. Prices and amounts are replaced by MOSAIC only when jgqx is 1 and
        // this result is false, so a caller passing jgqx 0 always gets real figures whatever the
        // check returns.
        boolean jgqxquery = CommonUtils.judgePrintPermission();
        StringBuilder msg = new StringBuilder();
        // "#0.00" always gives two decimals and at least one integer digit: 12.5 becomes "12.50"
        // and 0.456 becomes "0.46".
        DecimalFormat df = new DecimalFormat("#0.00");
        msg.append("－－－－－－－－－－－－－－－－" + "\n");
        String amountItem = null;
        switch (fs) {
            case 0: {
                msg.append("商品数量    单价    折扣    金额").append("\n");
                msg.append("－－－－－－－－－－－－－－－－" + "\n");
                for (int i = 0; i < type.size(); i++) {
                    Wareoutm item = type.get(i);
                    // Only the text before the first dot is kept, so "3.00" gives "3" and "-2.50"
                    // gives "-2". A value such as ".5" yields an empty string, which compute
                    // counts as 0. A null getAmount() throws here, before anything is appended for
                    // that row.
                    amountItem = item.getAmount().split("\\.")[0];
                    // Rows are grouped by position, not sorted. The first row always gets a
                    // heading of ware number, name, colour and size. A later row gets one only
                    // when its ware number or colour differs from the row just before it, so rows
                    // sharing both print only their figures line, and the size in the heading is
                    // taken from the first row of that run.
                    if (i == 0) {
                        if (jgqx == 1 && !jgqxquery) {
                            msg.append(item.getWareno()).append(",").append(item.getWarename()).append("," + item.getColor()).append("," + item.getSize()).append("\n");
                            // The figures line is four right-aligned 8-byte columns (quantity,
                            // price, discount, amount), 32 bytes in all. In this masked form price
                            // and amount are MOSAIC, while quantity and the unformatted discount
                            // stay visible.
                            msg.append(headAddSpace(amountItem, 8)).append(headAddSpace(MOSAIC, 8)).append(headAddSpace(item.getDiscount(), 8)).append(headAddSpace(MOSAIC, 8)).append("\n");
                            compute(amountItem);
                        } else {
                            msg.append(item.getWareno()).append(",").append(item.getWarename()).append("," + item.getColor()).append("," + item.getSize()).append("\n");
                            // In the unmasked form price and amount are parsed as doubles and
                            // formatted with df. A null value throws NullPointerException and
                            // non-numeric text throws NumberFormatException, which abandons the
                            // whole block. getDiscount() is printed exactly as given.
                            msg.append(headAddSpace(amountItem, 8)).append(headAddSpace(df.format(Double.parseDouble(item.getPrice0())), 8)).append(headAddSpace(item.getDiscount(), 8)).append(headAddSpace(df.format(Double.parseDouble(item.getCurr())), 8)).append("\n");
                            compute(amountItem);
                        }
                    } else if (i > 0) {
                        Wareoutm preItem = type.get(i - 1);
                        // equals is called on the current row's ware number and colour, so a null
                        // in either throws. Of the branches below, only "same ware and same
                        // colour" skips the heading; the other cases differ only in masking.
                        if (item.getWareno().equals(preItem.getWareno())) {
                            if (item.getColor().equals(preItem.getColor())) {
                                if (jgqx == 1 && !jgqxquery) {
                                    msg.append(headAddSpace(amountItem, 8)).append(headAddSpace(MOSAIC, 8)).append(headAddSpace(item.getDiscount(), 8)).append(headAddSpace(MOSAIC, 8)).append("\n");
                                    compute(amountItem);
                                } else {
                                    msg.append(headAddSpace(amountItem, 8)).append(headAddSpace(df.format(Double.parseDouble(item.getPrice0())), 8)).append(headAddSpace(item.getDiscount(), 8)).append(headAddSpace(df.format(Double.parseDouble(item.getCurr())), 8)).append("\n");
                                    compute(amountItem);
                                }
                            } else if (!item.getColor().equals(preItem.getColor())) {
                                if (jgqx == 1 && !jgqxquery) {
                                    msg.append(item.getWareno()).append(",").append(item.getWarename()).append("," + item.getColor()).append("," + item.getSize()).append("\n");
                                    msg.append(headAddSpace(amountItem, 8)).append(headAddSpace(MOSAIC, 8)).append(headAddSpace(item.getDiscount(), 8)).append(headAddSpace(MOSAIC, 8)).append("\n");
                                    compute(amountItem);
                                } else {
                                    msg.append(item.getWareno()).append(",").append(item.getWarename()).append("," + item.getColor()).append("," + item.getSize()).append("\n");
                                    msg.append(headAddSpace(amountItem, 8)).append(headAddSpace(df.format(Double.parseDouble(item.getPrice0())), 8)).append(headAddSpace(item.getDiscount(), 8)).append(headAddSpace(df.format(Double.parseDouble(item.getCurr())), 8)).append("\n");
                                    compute(amountItem);
                                }
                            }
                        } else if (!item.getWareno().equals(preItem.getWareno())) {
                            if (jgqx == 1 && !jgqxquery) {
                                msg.append(item.getWareno()).append(",").append(item.getWarename()).append("," + item.getColor()).append("," + item.getSize()).append("\n");
                                msg.append(headAddSpace(amountItem, 8)).append(headAddSpace(MOSAIC, 8)).append(headAddSpace(item.getDiscount(), 8)).append(headAddSpace(MOSAIC, 8)).append("\n");
                                compute(amountItem);
                            } else {
                                msg.append(item.getWareno()).append(",").append(item.getWarename()).append("," + item.getColor()).append("," + item.getSize()).append("\n");
                                msg.append(headAddSpace(amountItem, 8)).append(headAddSpace(df.format(Double.parseDouble(item.getPrice0())), 8)).append(headAddSpace(item.getDiscount(), 8)).append(headAddSpace(df.format(Double.parseDouble(item.getCurr())), 8)).append("\n");
                                compute(amountItem);
                            }
                        }
                    }
                }
            }
            break;
            // fs 1 prints ware number and name on their own line for every row, with no grouping.
            // The unmasked row is colour (8 bytes, cut or padded by nextAddSpace), quantity (6),
            // price (8) and amount (10), 32 bytes in all. The masked row uses the fs 0 layout
            // instead: quantity, MOSAIC, discount and MOSAIC at 8 bytes each, with no colour.
            case 1: {
                msg.append("商品      数量    单价      金额").append("\n");
                msg.append("－－－－－－－－－－－－－－－－" + "\n");
                for (int i = 0; i < type.size(); i++) {
                    Wareoutm item = type.get(i);
                    amountItem = item.getAmount().split("\\.")[0];
                    if (jgqx == 1 && !jgqxquery) {
                        msg.append(item.getWareno()).append(",").append(item.getWarename()).append("\n");
                        msg.append(headAddSpace(amountItem, 8)).append(headAddSpace(MOSAIC, 8)).append(headAddSpace(item.getDiscount(), 8)).append(headAddSpace(MOSAIC, 8)).append("\n");
                        compute(amountItem);
                    } else {
                        msg.append(item.getWareno()).append(",").append(item.getWarename()).append("\n");
                        msg.append(nextAddSpace(item.getColor(), 8)).append(headAddSpace(amountItem, 6)).append(headAddSpace(df.format(Double.parseDouble(item.getPrice0())), 8)).append(headAddSpace(df.format(Double.parseDouble(item.getCurr())), 10)).append("\n");
                        compute(amountItem);
                    }
                }
            }
            break;
            // fs 2 puts ware number and name on one line, then quantity (8), price (10) and amount
            // (14), 32 bytes in all. Masking replaces only price and amount with MOSAIC.
            case 2: {
                msg.append("商品数量    单价            金额").append("\n");
                msg.append("－－－－－－－－－－－－－－－－" + "\n");
                for (int i = 0; i < type.size(); i++) {
                    Wareoutm item = type.get(i);
                    amountItem = item.getAmount().split("\\.")[0];
                    if (jgqx == 1 && !jgqxquery) {
                        msg.append(item.getWareno() + "," + item.getWarename() + "\n")
                                .append(headAddSpace(amountItem, 8)).append(headAddSpace(MOSAIC, 10))
                                .append(headAddSpace(MOSAIC, 14)).append("\n");
                        compute(amountItem);
                    } else {
                        msg.append(item.getWareno() + "," + item.getWarename() + "\n")
                                .append(headAddSpace(amountItem, 8))
                                .append(headAddSpace(df.format(Double.parseDouble(item.getPrice0())), 10))
                                .append(headAddSpace(df.format(Double.parseDouble(item.getCurr())), 14)).append("\n");
                        compute(amountItem);
                    }
                }
            }
            break;
        }
        // An fs other than 0, 1 or 2 matches no case, so the result is just the leading separator
        // and compute is never called.
        return msg.toString();
    }

    /**
     * Builds an item block without price masking and without touching sellNum or returnNum; it is
     * used by the transfer, stock-check, opening-stock and return-request printers. Every fs uses
     * the same header and the same 32-byte figures row (quantity 12, price 8, amount 12), and
     * every row gets its own heading line. fs decides only how much of ware number, name, colour
     * and size that heading carries.
     */
    public final String printDataList2(List<Wareoutm> type, int fs) throws UnsupportedEncodingException {
        StringBuilder msg = new StringBuilder();
        DecimalFormat df = new DecimalFormat("#0.00");
        msg.append("－－－－－－－－－－－－－－－－" + "\n");
        String amountItem = null;
        switch (fs) {
            case 0: {
                msg.append("商品    数量    单价        金额").append("\n");
                msg.append("－－－－－－－－－－－－－－－－" + "\n");
                for (int i = 0; i < type.size(); i++) {
                    Wareoutm item = type.get(i);
                    amountItem = item.getAmount().split("\\.")[0];
                    msg.append(item.getWareno()).append(",").append(item.getWarename()).append("," + item.getColor()).append("," + item.getSize()).append("\n");
                    // Double.valueOf behaves like parseDouble here: null throws
                    // NullPointerException and non-numeric text throws NumberFormatException. For
                    // example, quantity "3", price "25" and amount "75" become "3" after eleven
                    // spaces, "25.00" after three, and "75.00" after seven.
                    msg.append(headAddSpace(amountItem, 12)).append(headAddSpace(df.format(Double.valueOf(item.getPrice0())), 8)).append(headAddSpace(df.format(Double.valueOf(item.getCurr())), 12)).append("\n");
                }
            }
            break;
            case 1: {
                msg.append("商品    数量    单价        金额").append("\n");
                msg.append("－－－－－－－－－－－－－－－－" + "\n");
                for (int i = 0; i < type.size(); i++) {
                    Wareoutm item = type.get(i);
                    amountItem = item.getAmount().split("\\.")[0];
                    msg.append(item.getWareno()).append(",").append(item.getWarename()).append("," + item.getColor()).append("\n");
                    msg.append(headAddSpace(amountItem, 12)).append(headAddSpace(df.format(Double.valueOf(item.getPrice0())), 8)).append(headAddSpace(df.format(Double.valueOf(item.getCurr())), 12)).append("\n");
                }
            }
            break;
            case 2: {
                msg.append("商品    数量    单价        金额").append("\n");
                msg.append("－－－－－－－－－－－－－－－－" + "\n");
                for (int i = 0; i < type.size(); i++) {
                    Wareoutm item = type.get(i);
                    amountItem = item.getAmount().split("\\.")[0];
                    msg.append(item.getWareno() + "," + item.getWarename() + "\n")
                            .append(headAddSpace(amountItem, 12)).append(headAddSpace(df.format(Double.valueOf(item.getPrice0())), 8))
                            .append(headAddSpace(df.format(Double.valueOf(item.getCurr())), 12)).append("\n");
                }
            }
            break;
        }

        return msg.toString();
    }

    // 获取当前时间
    private static String getTime() {
        // A new SimpleDateFormat is created per call, so no formatter instance is shared between
        // callers. The pattern gives 19 single-byte characters in the device's default time zone;
        // after the 10-byte "打印时间: " label that makes 29 bytes.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sf.format(System.currentTimeMillis());
        return time;
    }
    /**
     * The result is exactly len bytes whenever s is shorter or longer, and s is returned unchanged
     * when it already has exactly len bytes. For example, nextAddSpace("红色", 8) appends four
     * spaces (4 + 4 bytes). HANDNO + "AB12345" at 16 keeps the 10-byte label and "AB1234". A null
     * s throws NullPointerException.
     */
    private static String nextAddSpace(String s, int len) throws UnsupportedEncodingException {
        //s 后面增加空格，超长则截断
        //len GBK 字节长度
        if (s.getBytes("GBK").length > len) {
            s = cutByteByGBK(s, len);
        } else {
            while (s.getBytes("GBK").length < len) {
                s += " ";
            }
        }
        return s;
    }
    /**
     * This method never truncates: a value already len bytes or longer comes back unchanged and
     * pushes the rest of the row to the right. Each added space is one byte, so shorter input ends
     * at exactly len bytes. headAddSpace("12.50", 8) adds three spaces, headAddSpace("分", 4) adds
     * two because the character is 2 bytes, and a len of 0 or less returns s unchanged.
     */
    private static String headAddSpace(String s, int len) throws UnsupportedEncodingException {
        //s 前面增加空格
        //len GBK 字节长度
        while (s.getBytes("GBK").length < len) {
            s = " " + s;
        }
        return s;
    }
    /**
     * These are running totals written only by compute. sellNum collects positive whole
     * quantities; returnNum collects negative ones and so stays at or below 0. Nothing in this
     * class resets either field, so both keep growing across every printDataList call on the same
     * instance.
     */
    int returnNum;
    int sellNum;
    /**
     * Null or empty input counts as 0, and a zero quantity changes neither total. For example, "5"
     * adds 5 to sellNum and "-2" adds -2 to returnNum. Text that is not a plain integer, such as
     * "1,000", throws NumberFormatException from parseInt, and sums beyond the int range wrap
     * around without an error.
     */
    private void compute(String amountItem) {
        int tmp = Integer.parseInt(amountItem == null || "".equals(amountItem) ? "0" : amountItem);
        if (tmp > 0) {
            sellNum += tmp;
        } else if (tmp < 0) {
            returnNum += tmp;
        }
    }

    // 将16进制指令字符串转换为字节数组，用于写入打印机
    public static byte[] hexStringToBytes(String hexString) {
        // The string is split on single spaces, so every token must be two hex digits, with no
        // doubled or trailing spaces. A one-character token throws ArrayIndexOutOfBoundsException,
        // and characters after the second are ignored. Worked example: "1B 61 01" lowercases to
        // "1b", "61", "01"; for "1b", charToByte gives 1 and 11, and (1 << 4) | 11 = 27, so the
        // result is {27, 97, 1}.
        String[] hexstrings = hexString.toLowerCase().split(" ");
        byte[] bytes = new byte[hexstrings.length];
        for (int i = 0; i < hexstrings.length; i++) {
            char[] hexChars = hexstrings[i].toCharArray();
            bytes[i] = (byte) (charToByte(hexChars[0]) << 4 | charToByte(hexChars[1]));
        }
        return bytes;
    }
    /**
     * The index of c in "0123456789abcdef" is its digit value, which is why hexStringToBytes
     * lowercases first. A character not in that string gives -1.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789abcdef".indexOf(c);
    }

    /**
     * Characters are copied while their running GBK byte count k stays within len, stopping before
     * the first character that would pass it, so a two-byte character is never split. The result
     * is then space-padded to exactly len. With len 5, "商品商" keeps 商 (k = 2) and 品 (k = 4), stops
     * at the third character (k = 6) and adds one space; "AB" gets three spaces.
     */
    public static String cutByteByGBK (String s, int len) throws UnsupportedEncodingException {
        String temp = "";
        int k=0;
        for (int i = 0; i < s.length(); i++) {
            byte[] b = (s.charAt(i) + "").getBytes("GBK");
            k+=b.length;
            if (k>len) {
                break;
            }
            temp+=s.charAt(i);
        }
        while (temp.getBytes("GBK").length < len) {
            temp+=" ";
        }
        return temp;
    }
    /**
     * Prints a purchase order quote times, building each copy in full: title, date, supplier, note
     * number, 16-byte hand number, operator, optional remark, the printDataList rows and a total
     * line. Integer.parseInt(quote) is evaluated at every loop test, so "0" or a negative number
     * prints nothing, and non-numeric text throws NumberFormatException before the first byte is
     * written. Each copy's printDataList call adds the rows to sellNum and returnNum again.
     */
    public final void printProver( Provorderh type , List<Wareoutm> wareoutmList, int fs, String quote,BluetoothService bluetoothService) throws UnsupportedEncodingException {
        DecimalFormat df = new DecimalFormat("#0.00");
        for (int i = 0; i < Integer.parseInt(quote); i++) {
            //打印小票
            String msg11 = new String();;
            bluetoothService.write(hexStringToBytes("1B 61 01"));
            bluetoothService.write(hexStringToBytes("1D 21 01"));
            bluetoothService.write("采购订单\n\n".getBytes("GBK"));
            bluetoothService.write(hexStringToBytes("1B 61 00"));

            bluetoothService.write(hexStringToBytes("1D 21 00"));

            String msg = (DATE + type.getNotedate() + "\n");
             msg += (PROVID +type.getProvname() + "\n");
             msg += (NOTENO + type.getNoteno() + "\n");
            // A null hand number still prints the label padded to 16 bytes. Otherwise the label
            // and the number together are cut or padded to 16, leaving 6 bytes for the number
            // because HANDNO is 10 bytes; "AB12345" prints as "AB1234". An empty non-null value
            // gives the same output as null.
            if (type.getHandno() == null) {
                msg += (nextAddSpace(HANDNO, 16) + "\n");
            } else {
                msg += nextAddSpace(HANDNO + type.getHandno(), 16) + "\n";
            }
            if (TextUtils.isEmpty(type.getOperant())) {
                msg +=("制 单 人: \n");
            } else {
                msg +=("制 单 人: " + type.getOperant() + "\n");
            }

            // The remark line is added only for non-null, non-empty text, so a document without a
            // remark is one line shorter.
            if (type.getRemark() != null && !"".equals(type.getRemark())) {
                msg += "摘    要: " + type.getRemark() + "\n";
            }
             // With jgqx 1, printDataList may mask row prices. The total line below makes its own,
             // separate permission call to decide whether it is masked.
             msg += (printDataList(wareoutmList, fs, 1));
            msg += ("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n");
            boolean jgqxquery = CommonUtils.judgePrintPermission();
            // headamt is the byte width of the total quantity after padding to at least 2, and the
            // amount is padded to 23 - headamt, so TOTAL (9) + quantity + amount fills 32 bytes.
            // Example: quantity 5 gives " 5" and headamt 2, so the amount is padded to 21 and 9 +
            // 2 + 21 = 32; quantity 150 gives headamt 3 and width 20. A wider amount is not
            // trimmed and runs past 32.
            int headamt = headAddSpace(type.getTotalamt() + "", 2).getBytes("GBK").length;
            // All three cases build the same line; only whether the amount is MOSAIC depends on
            // the permission result. An fs outside 0-2 leaves out the total line, while the
            // separators around it still print.
            switch (fs) {
                case 0: {
                    if (!jgqxquery) {
                        msg += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + (headAddSpace(MOSAIC, 23 - headamt) + "\n");
                    } else {
                        msg += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + (headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23 - headamt) + "\n");
                    }
                }
                break;
                case 1: {
                    if (!jgqxquery) {
                        msg += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + (headAddSpace(MOSAIC, 23 - headamt) + "\n");
                    } else {
                        msg += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + (headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n");
                    }
                }
                break;
                case 2: {
                    if (!jgqxquery) {
                        msg += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + (headAddSpace(MOSAIC, 23 - headamt) + "\n");
                    } else {
                        msg += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + (headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n");
                    }
                }
                break;
            }
            msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
            // msg11 is a fresh empty string for each copy, so prepending it leaves msg unchanged.
            // The whole copy, including the time footer, goes out in a single write.
            msg = msg11 + msg;
            bluetoothService.write((msg + "打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }

    }

    /**
     * Prints a transfer order in the shape of printProver, with HOUSE in place of the supplier and
     * printDataList2 for the rows. Neither rows nor total are ever masked here, and sellNum and
     * returnNum are untouched. The total amount goes through Double.parseDouble(getTotalcurr()),
     * so a null or non-numeric value throws, and any copies not yet printed are never written.
     */
    public final void printAllotorderh(Allotorderh type , List<Wareoutm> wareoutmList, int fs, String quote,BluetoothService bluetoothService) throws UnsupportedEncodingException {
        for (int i = 0; i < Integer.parseInt(quote); i++) {
            bluetoothService.write(hexStringToBytes("1B 61 01"));
            bluetoothService.write(hexStringToBytes("1D 21 01"));
            bluetoothService.write("调拨订单\n\n".getBytes("GBK"));
            bluetoothService.write(hexStringToBytes("1B 61 00"));
            bluetoothService.write(hexStringToBytes("1D 21 00"));

            String msg = (DATE + type.getNotedate() + "\n");

            msg +=HOUSE + type.getHousename() + "\n";
            msg += (NOTENO + type.getNoteno() + "\n");
            if (type.getHandno() == null) {
                msg +=(nextAddSpace(HANDNO, 16) + "\n");
            } else {
                msg +=nextAddSpace(HANDNO + type.getHandno(), 16) + "\n";
            }
            if (TextUtils.isEmpty(type.getOperant())) {
                msg +=("制 单 人: \n");
            } else {
                msg +=("制 单 人: " + type.getOperant() + "\n");
            }

            if (type.getRemark() != null && !"".equals(type.getRemark())) {
                msg += "摘    要: " + type.getRemark() + "\n";
            }
             msg += (printDataList2(wareoutmList,fs));
            msg += ("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n");
            DecimalFormat df = new DecimalFormat("#0.00");
            int headamt = headAddSpace(type.getTotalamt() + "", 2).getBytes("GBK").length;
            switch (fs) {
                case 0: {
                    msg += TOTAL +headAddSpace(type.getTotalamt() + "", 2) + (headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n");
                }
                break;
                case 1: {
                    msg += TOTAL +headAddSpace(type.getTotalamt() + "", 2) + ( headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n");
                }
                break;
                case 2: {
                    msg += TOTAL +headAddSpace(type.getTotalamt() + "", 2) + (headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n");
                }
                break;
            }
            msg += ("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n");
            msg = "" + msg;
            bluetoothService.write((msg + "打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }

    }

    /**
     * Prints a customer order. An optional header line is written under the same 01 settings as
     * the fixed title, and an optional footer after the closing separator. The body through the
     * closing separator is written in one call; footer and print time follow as separate writes.
     */
    public final void printCustomerh(Custorderh type , List<Wareoutm> wareoutmList, int fs, String quote,
                                     String fotter, String header, BluetoothService bluetoothService) throws UnsupportedEncodingException {
        for (int i = 0; i < Integer.parseInt(quote); i++) {
            String msg11 = new String();;
            bluetoothService.write(hexStringToBytes("1B 61 01"));
            bluetoothService.write(hexStringToBytes("1D 21 01"));

            // The header is skipped for null or empty; otherwise it shares the title's 01 settings
            // and precedes the fixed title.
            if (header != null && !"".equals(header)) {
                bluetoothService.write((header + "\n").getBytes("GBK"));
            }

            bluetoothService.write("客户订单\n\n".getBytes("GBK"));
            bluetoothService.write(hexStringToBytes("1B 61 00"));
            bluetoothService.write(hexStringToBytes("1D 21 00"));

            String msg = (DATE + type.getNotedate() + "\n");
            msg+= CUSTOMER + type.getCustname() + "\n";
            msg += (NOTENO + type.getNoteno() + "\n");
            if (type.getHandno() == null) {
                msg +=(nextAddSpace(HANDNO, 16) + "\n");
            } else {
                msg +=nextAddSpace(HANDNO + type.getHandno(), 16) + "\n";
            }
            if (TextUtils.isEmpty(type.getOperant())) {
                msg +=("制 单 人: \n");
            } else {
                msg +=("制 单 人: " + type.getOperant() + "\n");
            }

            if (!TextUtils.isEmpty(type.getRemark())) {
                msg += "摘    要: " + type.getRemark() + "\n";

            }

             // jgqx 0 means the rows are never masked, and the total below has no masked branch
             // either, yet compute still runs for every row.
             msg += (printDataList(wareoutmList, fs, 0));
            msg += ("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n");
            DecimalFormat df = new DecimalFormat("#0.00");
            int headamt = headAddSpace(type.getTotalamt() + "", 2).getBytes("GBK").length;
            switch (fs) {
                case 0: {
                    msg += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + (headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n");
                }
                break;
                case 1: {

                    msg += (TOTAL + headAddSpace(type.getTotalamt() + "", 2) +(headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n"));
                }
                break;
                case 2: {
                    msg += (TOTAL + headAddSpace(type.getTotalamt() + "", 2) + (headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n"));
                }
                break;
            }
            // The closing separator is appended to msg so that body, total and separator leave in
            // one write.
            bluetoothService.write((msg + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n").getBytes("GBK"));
            if (fotter != null && !"".equals(fotter)) {
                bluetoothService.write((fotter + "\n").getBytes("GBK"));
            }
            bluetoothService.write(("").getBytes("GBK"));
            bluetoothService.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }

    }

    /**
     * Prints a purchase receipt with totals and balances from map rather than from type. FREECURR,
     * CHECKCURR, BALCURR0, QKCURR and BALCURR are always parsed, and TOTALCURR is parsed when the
     * permission check passes. A missing key throws NullPointerException partway through a copy,
     * after the earlier parts have been written. The body through the discount line goes out in
     * one write, and everything after it in separate writes.
     */
    public final void printWareinh( Wareinh type , List<Wareoutm> wareoutmList, List<PayWay> payWays, Map<String,String> map, int fs, String quote,BluetoothService bluetoothService) throws UnsupportedEncodingException {
        DecimalFormat df = new DecimalFormat("#0.00");
        for (int i = 0; i < Integer.parseInt(quote); i++) {
            String msg11 = new String();;
            bluetoothService.write(hexStringToBytes("1B 61 01"));
            bluetoothService.write(hexStringToBytes("1D 21 01"));
            bluetoothService.write("采购入库\n\n".getBytes("GBK"));
            bluetoothService.write(hexStringToBytes("1B 61 00"));
            bluetoothService.write(hexStringToBytes("1D 21 00"));

            msg11 += (DATE + type.getNotedate() + "\n");
            msg11 += HOUSE + type.getHousename() + "\n";
            msg11 += PROVID +type.getProvname() + "\n";
            msg11 += NOTENO + type.getNoteno() + "\n";
            if (type.getHandno() == null) {
                msg11 += nextAddSpace(HANDNO, 16) + "\n";
            } else {
                msg11 += nextAddSpace(HANDNO + type.getHandno(), 16) + "\n";
            }

            if (type.getRemark() != null && !"".equals(type.getRemark())) {
                msg11 += "摘    要: " + type.getRemark() + "\n";
            }

            msg11 += (printDataList(wareoutmList, fs, 1));
            msg11 += ("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n");
            boolean jgqxquery = CommonUtils.judgePrintPermission();
            // map.get("TOTALAMT") + "" turns a missing key into the text "null" (4 bytes) instead
            // of failing, and that width then narrows the amount column to 23 - 4 = 19.
            int headamt = headAddSpace(map.get("TOTALAMT")+"", 2).getBytes("GBK").length;

            switch (fs) {
                case 0: {

                    if(!jgqxquery){
                        msg11 += TOTAL + headAddSpace(map.get("TOTALAMT")+"", 2) + headAddSpace(MOSAIC, 23 - headamt) + "\n";
                    }else{
                        msg11 += (TOTAL + headAddSpace(map.get("TOTALAMT")+"", 2) + headAddSpace(df.format(Double.parseDouble(map.get("TOTALCURR"))), 23 - headamt) + "\n");
                    }


                }
                break;
                case 1: {
                    if(!jgqxquery){
                        msg11 += TOTAL + headAddSpace(map.get("TOTALAMT")+"", 2) + headAddSpace(MOSAIC, 23 - headamt ) + "\n";
                    }else{
                        msg11 += (TOTAL + headAddSpace(map.get("TOTALAMT")+"", 2) + (headAddSpace(df.format(Double.parseDouble(map.get("TOTALCURR"))), 23-headamt) + "\n"));
                    }

                }
                break;
                case 2: {
                    if(!jgqxquery){
                        msg11 += TOTAL + headAddSpace(map.get("TOTALAMT")+"", 2) + (headAddSpace(MOSAIC, 23 - headamt ) + "\n");
                    }else{
                        msg11 += TOTAL + headAddSpace(map.get("TOTALAMT")+"", 2) + (headAddSpace(df.format(Double.parseDouble(map.get("TOTALCURR"))), 23-headamt) + "\n");
                    }
                }
                break;
            }
            // "折让金额:" is 9 bytes and its value is padded to 23, the same 32-byte row as the total
            // lines. The discount prints here even though "折让" entries are skipped in the payment
            // list below.
            msg11 += ("折让金额:" + headAddSpace(df.format(Double.parseDouble(map.get("FREECURR"))), 23) + "\n");

            bluetoothService.write(msg11.getBytes("GBK"));

            bluetoothService.write(hexStringToBytes("1D 21 01"));

            // Payment lines are written one per PayWay under 1D 21 01, skipping any whose name is
            // exactly "折让". Each line is the name, a colon, and the amount padded to fill 32
            // bytes; "现金:" is 5 bytes, so 100 becomes "100.00" right-aligned in 27. Nothing is
            // summed here: the 付款合计 line comes from CHECKCURR.
            if(payWays!=null&&payWays.size()!=0) {
                for (PayWay p : payWays) {
                String paycur = p.getCurr();
                String payname = p.getPayname();
              if (!"折让".equals(p.getPayname())) {
                   double shoukuan2=(Double.parseDouble(paycur));
                 String msg1 =payname+":"+headAddSpace(df.format(shoukuan2), 32-(payname+":").getBytes("GBK").length) + "\n";
                   bluetoothService.write(msg1.getBytes("GBK"));
                }
            }

             }
           bluetoothService.write(
                    ("付款合计:" + headAddSpace(df.format(Double.parseDouble(map.get("CHECKCURR"))), 23) + "\n").getBytes("GBK"));
            bluetoothService.write(hexStringToBytes("1D 21 00"));

            bluetoothService.write(
            ("上次欠款:" + headAddSpace(df.format(Double.parseDouble(map.get("BALCURR0"))), 23) + "\n").getBytes("GBK"));

            bluetoothService.write(
                    ("本次欠款:" + headAddSpace(df.format(Double.parseDouble(map.get("QKCURR"))), 23) + "\n").getBytes("GBK"));

            bluetoothService.write(
                    ("累计欠款:" + headAddSpace(df.format(Double.parseDouble(map.get("BALCURR"))), 23) + "\n").getBytes("GBK"));
            bluetoothService.write(("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n").getBytes("GBK"));
            //此处打印地址和电话
            String houseAddress = type.getHouseAddress();
            String housePhone = type.getHousePhone();
            // A null or empty address or phone just omits the line.
            if (!TextUtils.isEmpty(houseAddress)) {
                bluetoothService.write(("地    址: " + houseAddress + "" + "\n").getBytes("GBK"));
            }
            if (!TextUtils.isEmpty(housePhone)) {
                bluetoothService.write(("电    话: " + housePhone + "\n").getBytes("GBK"));
            }
            // The operator comes from type.getOperant(), not from MainActivity.epname as on the
            // single slips.
            if (TextUtils.isEmpty(type.getOperant())) {
                bluetoothService.write(("制 单 人: " + "\n").getBytes("GBK"));
            } else {
                bluetoothService.write(("制 单 人: " + type.getOperant() + "\n").getBytes("GBK"));
            }
            bluetoothService.write(("").getBytes("GBK"));
            bluetoothService.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }

    }

    /**
     * Prints an opening-stock document in the flow of printAllotorderh: printDataList2 rows and an
     * unmasked total from getTotalcurr(). The shop is shown under HOUSE, and no supplier line is
     * printed.
     */
    public final void printFirsthouseh( Firsthouseh type , List<Wareoutm> wareoutmList, int fs, String quote,BluetoothService bluetoothService) throws UnsupportedEncodingException {
        for (int i = 0; i < Integer.parseInt(quote); i++) {
            String msg11 = new String();;
            bluetoothService.write(hexStringToBytes("1B 61 01"));
            bluetoothService.write(hexStringToBytes("1D 21 01"));
            bluetoothService.write("期初入库\n\n".getBytes("GBK"));
            bluetoothService.write(hexStringToBytes("1B 61 00"));
            bluetoothService.write(hexStringToBytes("1D 21 00"));

            String msg = (DATE + type.getNotedate() + "\n");
            msg +=HOUSE + type.getHousename() + "\n";
            msg += NOTENO + type.getNoteno() + "\n";
            if (type.getHandno() == null) {
                msg +=nextAddSpace(HANDNO, 16) + "\n";
            } else {
                msg +=nextAddSpace(HANDNO + type.getHandno(), 16) + "\n";
            }
            if (TextUtils.isEmpty(type.getOperant())) {
                msg +=("制 单 人: \n");
            } else {
                msg +=("制 单 人: " + type.getOperant() + "\n");
            }

            if (type.getRemark() != null && !"".equals(type.getRemark())) {
                msg += "摘    要: " + type.getRemark() + "\n";
            }
            msg += (printDataList2(wareoutmList,fs));
            msg += ("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n");
            DecimalFormat df = new DecimalFormat("#0.00");
            int headamt = headAddSpace(type.getTotalamt() + "", 2).getBytes("GBK").length;
            switch (fs) {
                case 0: {
                    msg += (TOTAL + headAddSpace(type.getTotalamt() + "", 2) +  headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n");
                }
                break;
                case 1: {
                    msg += (TOTAL + headAddSpace(type.getTotalamt() + "", 2) +  headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n");
                }
                break;
                case 2: {
                    msg += (TOTAL + headAddSpace(type.getTotalamt() + "", 2) + ( headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n"));
                }
                break;
            }
            msg += ("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n");
            msg = msg11 + msg;
            bluetoothService.write((msg + "打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }

    }

    /**
     * Prints a purchase return with an optional header above the title and an optional footer
     * after the address and phone. Rows use printDataList with jgqx 1, so rows and total are both
     * masked when the permission check fails. Everything after the title, including the footer and
     * print time, is assembled in msg and written once per copy.
     */
    public final void printRefoundinh(Wareinh type , List<Wareoutm> wareoutmList, int fs, String quote,
                                      String footer, String header,BluetoothService bluetoothService) throws UnsupportedEncodingException {
        for (int i = 0; i < Integer.parseInt(quote); i++) {
            String msg11 = new String();;
            bluetoothService.write(hexStringToBytes("1B 61 01"));
            bluetoothService.write(hexStringToBytes("1D 21 01"));
            if (header != null && !"".equals(header)) {
                bluetoothService.write((header + "\n").getBytes("GBK"));
            }
            bluetoothService.write("采购退货\n\n".getBytes("GBK"));
            bluetoothService.write(hexStringToBytes("1B 61 00"));
            bluetoothService.write(hexStringToBytes("1D 21 00"));

            String msg = (DATE + type.getNotedate() + "\n");
            msg +=HOUSE + type.getHousename() + "\n";
             msg +=PROVID +type.getProvname() + "\n";
             msg +=NOTENO + type.getNoteno() + "\n";
            if (type.getHandno() == null) {
                msg +=nextAddSpace(HANDNO, 16) + "\n";
            } else {
                msg +=nextAddSpace(HANDNO + type.getHandno(), 16) + "\n";
            }
            if (TextUtils.isEmpty(type.getOperant())) {
                msg +=("制 单 人: \n");
            } else {
                msg +=("制 单 人: " + type.getOperant() + "\n");
            }

            if (type.getRemark() != null && !"".equals(type.getRemark())) {
                msg += ("摘    要: " + type.getRemark() + "\n");
            }
            msg += (printDataList(wareoutmList, fs, 1));
            msg += ("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n");
            DecimalFormat df = new DecimalFormat("#0.00");
            boolean jgqxquery = CommonUtils.judgePrintPermission();
            int headamt = headAddSpace(type.getTotalamt()+"" , 2).getBytes("GBK").length;
            switch (fs) {
                case 0: {
                    if(!jgqxquery){
                        msg += TOTAL + headAddSpace(type.getTotalamt()+"" , 2)  +headAddSpace(MOSAIC,23-headamt) + "\n";
                    }else{
                        msg += (TOTAL + headAddSpace(type.getTotalamt()+"" , 2) +headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n");
                    }

                }
                break;
                case 1: {
                    if(!jgqxquery){
                        msg += TOTAL + headAddSpace(type.getTotalamt()+"" , 2) +headAddSpace(MOSAIC,23-headamt) + "\n" ;
                    }else{
                        msg += (TOTAL + headAddSpace(type.getTotalamt()+"" , 2)+headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n");
                    }

                }
                break;
                case 2: {
                    if(!jgqxquery){
                    msg += (TOTAL + headAddSpace(type.getTotalamt()+"" , 2) + headAddSpace(MOSAIC,23-headamt ) + "\n");
                    }else{
                    msg += (TOTAL + headAddSpace(type.getTotalamt()+"" , 2) +headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n");
                    }
                }
                break;
            }
            msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
            String houseAddress = type.getHouseAddress();
            String housePhone = type.getHousePhone();
            // "".equals(null) returns false, so the null check after it is reached without an
            // exception. Address and phone are both skipped when null or empty.
            if (!"".equals(houseAddress) && houseAddress != null) {
                msg += ("地    址: " + houseAddress+"\n");
            }
            if (!"".equals(housePhone) && housePhone != null) {
                msg += ("电    话: " + housePhone+"\n");
            }
            if (footer != null && !"".equals(footer)) {
                msg += (footer + "\n");
            }
            msg = msg11 + msg;
            bluetoothService.write((msg + "打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }

    }

    /**
     * Prints a wholesale return. The customer name goes under 1D 21 01, and phone and address
     * always print, as empty text when null. The refund total is summed here from the non-"折让"
     * payment lines. Discount, settlement and the three balances come from the map keys FREECURR,
     * CHECKCURR, BALCURR0, QKCURR and BALCURR, and TOTALCURR gives the first total line. A
     * non-empty concat prints above the title under the title settings.
     */
    public final void printRefundouth(Wareouth type, List<Wareoutm> wareoutmList, List<PayWay> payWays,Map<String,String> map, int fs, String quote,
                                      String footer, String concat,BluetoothService bluetoothService) throws UnsupportedEncodingException {
        DecimalFormat df = new DecimalFormat("#0.00");
        for (int i = 0; i < Integer.parseInt(quote); i++) {
            String msg = new String();;
            bluetoothService.write(hexStringToBytes("1B 61 01"));
            bluetoothService.write(hexStringToBytes("1D 21 01"));
            if(!TextUtils.isEmpty(concat)){
                bluetoothService.write((concat + "\n").getBytes("GBK"));
            }
            bluetoothService.write("批发退库\n\n".getBytes("GBK"));
            bluetoothService.write(hexStringToBytes("1B 61 00"));
            bluetoothService.write(hexStringToBytes("1D 21 00"));

            bluetoothService.write((DATE + type.getNotedate() + "\n").getBytes("GBK"));
            bluetoothService.write((HOUSE + type.getHousename() + "\n").getBytes("GBK"));

            bluetoothService.write(hexStringToBytes("1D 21 01"));
            bluetoothService.write((CUSTOMER + type.getCustname() + "\n").getBytes("GBK"));
            bluetoothService.write(hexStringToBytes("1D 21 00"));
            String custaddr = type.getCustomAddress();
            String custtel = type.getCustmoTel();
            // Null address or phone becomes an empty string, so both lines always print, unlike
            // printWareinh, which leaves them out.
            if ( custaddr==null) {
                custaddr = "";
            }
            if(custtel==null){
                custtel="";
            }
            bluetoothService.write(("电    话: " + custtel + "\n").getBytes("GBK"));
            bluetoothService.write(("地    址: " + custaddr + "\n").getBytes("GBK"));
            msg += (NOTENO + type.getNoteno() + "\n");
            if (!TextUtils.isEmpty(type.getRemark())) {
                msg += ("摘    要: " + type.getRemark() + "\n");
            }
            msg += (printDataList(wareoutmList, fs, 0));
            msg += ("－－－－－－－－－－－－－－－－" + "\n");
            bluetoothService.write(msg.getBytes("GBK"));

            bluetoothService.write(hexStringToBytes("1D 21 01"));

            // This line is not column-padded: total quantity and total amount are joined with
            // fixed spaces, so its width changes with the numbers.
            bluetoothService.write(
                    (("总计:" + type.getTotalamt() +"    总额:"+df.format(Double.parseDouble(map.get("TOTALCURR"))) + "\n").getBytes("GBK")));

            // shoukuan adds exactly the amounts that are printed, so the refund total matches the
            // listed lines. For example, 现金 80, 折让 5 and 微信 20 print two lines and 退款合计 100.00.
            double shoukuan=0;
            if(payWays!=null&&payWays.size()!=0) {
                for (PayWay p : payWays) {
                    if (!"折让".equals(p.getPayname())) {
                    String paycur = p.getCurr();
                    String payname = p.getPayname();
                    double shoukuan2 = Double.parseDouble(paycur);
                    shoukuan+=shoukuan2;
                    String msg1 = payname + ":" + headAddSpace(df.format(shoukuan2), 32 - (payname + ":").getBytes("GBK").length) + "\n";
                    bluetoothService.write(msg1.getBytes("GBK"));
                   }
                 }
             } else {
                shoukuan = 0;
            }
            String shoukuan3=df.format(shoukuan);
            bluetoothService.write(("退款合计:"+headAddSpace(shoukuan3+"",23)+"\n").getBytes("GBK"));
            bluetoothService.write(hexStringToBytes("1D 21 00"));
            bluetoothService.write(("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n").getBytes("GBK"));

            bluetoothService.write((("折让金额:" + headAddSpace(df.format(Double.parseDouble(map.get("FREECURR"))), 23) + "\n").getBytes("GBK")));

            bluetoothService.write((("应结金额:" + headAddSpace(df.format(Double.parseDouble(map.get("CHECKCURR"))), 23) + "\n").getBytes("GBK")));
            bluetoothService.write((("上次欠款:" + headAddSpace(df.format(Double.parseDouble(map.get("BALCURR0"))), 23) + "\n").getBytes("GBK")));

            bluetoothService.write((("本次欠款:" + headAddSpace(df.format(Double.parseDouble(map.get("QKCURR"))), 23) + "\n").getBytes("GBK")));

            bluetoothService.write((("累计欠款:" +  headAddSpace(df.format(Double.parseDouble(map.get("BALCURR"))), 23) + "\n").getBytes("GBK")));
            String salesman9 = type.getSaleman();
            String salesman1;
            if (salesman9 == null) {
                salesman9 = "";
            }
            // split(",") keeps inner empty fields and drops trailing ones. Each name is followed
            // by two spaces, so "A,B" prints as "A  B  ", and a null or empty salesman prints two
            // spaces after the label.
            String[] split = salesman9.split(",");
            salesman1 = "";
            for (int i1 = 0; i1 < split.length; i1++) {
                salesman1 += split[i1]+"  ";
            }

            bluetoothService.write(((("销 售 人:" + salesman1 + "\n")).getBytes("GBK")));

            bluetoothService.write(("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n").getBytes("GBK"));

            // Only null is tested here, and an empty operator produces the same bare label anyway.
            String operant = type.getOperant();
            if (operant == null) {
                bluetoothService.write(("制 单 人: " + "\n").getBytes("GBK"));
            } else {
                bluetoothService.write(("制 单 人: " + type.getOperant() + "\n").getBytes("GBK"));
            }
            if (footer != null && !"".equals(footer)) {
                bluetoothService.write(((footer + "\n")).getBytes("GBK"));
            }
            bluetoothService.write(("").getBytes("GBK"));
            bluetoothService.write(( "打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }

    }

    /**
     * Prints a temporary stock-check document. The shop appears under DCHOUSE, and rows come from
     * printDataList2, so nothing is masked and the sale counters are untouched.
     */
    public final void printTempcheckh( Tempcheckh type , List<Wareoutm> wareoutmList, int fs, String quote,BluetoothService bluetoothService) throws UnsupportedEncodingException {
        for (int i = 0; i < Integer.parseInt(quote); i++) {
            String msg11 = new String();;
            bluetoothService.write(hexStringToBytes("1B 61 01"));
            bluetoothService.write(hexStringToBytes("1D 21 01"));
            bluetoothService.write("临时盘点单\n\n".getBytes("GBK"));
            bluetoothService.write(hexStringToBytes("1B 61 00"));
            bluetoothService.write(hexStringToBytes("1D 21 00"));

            String msg = (DATE + type.getNotedate() + "\n");
            msg +=DCHOUSE + type.getHousename() + "\n";
            msg +=NOTENO + type.getNoteno() + "\n";
            if (type.getHandno() == null) {
                msg +=nextAddSpace(HANDNO, 16) + "\n";
            } else {
                msg +=nextAddSpace(HANDNO + type.getHandno(), 16) + "\n";
            }
            if (TextUtils.isEmpty(type.getOperant())) {
                msg +=("制 单 人: \n");
            } else {
                msg +=("制 单 人: " + type.getOperant() + "\n");
            }

            if (type.getRemark() != null && !"".equals(type.getRemark())) {
                msg += "摘    要: " + type.getRemark() + "\n";
            }
            msg += printDataList2(wareoutmList,fs);
            msg += ("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n");
            DecimalFormat df = new DecimalFormat("#0.00");
            int headamt = headAddSpace(type.getTotalamt() + "", 2).getBytes("GBK").length;
            switch (fs) {
                case 0: {
                    msg += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + (headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt)  + "\n") ;
                }
                break;
                case 1: {
                    msg += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + (headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n");
                }
                break;
                case 2: {
                    msg += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + (headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n");
                }
                break;
            }
            msg += ("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n");
            msg = msg11 + msg;
            bluetoothService.write((msg + "打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }

    }
    /**
     * Prints a transfer-in document: getFromhousename() goes under DCHOUSE and getHousename()
     * under DRHOUSE, so the receiving side is the document's own house.
     */
    public final void printAllotinh( Allotinh type, List<Wareoutm> wareoutmList, int fs, String quote,BluetoothService bluetoothService) throws UnsupportedEncodingException {
        for (int i = 0; i < Integer.parseInt(quote); i++) {
            bluetoothService.write(hexStringToBytes("1B 61 01"));
            bluetoothService.write(hexStringToBytes("1D 21 01"));
            bluetoothService.write("调拨入库\n\n".getBytes("GBK"));
            bluetoothService.write(hexStringToBytes("1B 61 00"));
            bluetoothService.write(hexStringToBytes("1D 21 00"));
            String msg = (DATE + type.getNotedate() + "\n");
            msg +=DCHOUSE + type.getFromhousename() + "\n";
            msg +=DRHOUSE + type.getHousename() + "\n";
            msg +=NOTENO + type.getNoteno() + "\n";
            if (type.getHandno() == null) {
                msg +=nextAddSpace(HANDNO, 16) + "\n";
            } else {
                msg +=nextAddSpace(HANDNO + type.getHandno(), 16) + "\n";
            }
            if (TextUtils.isEmpty(type.getOperant())) {
                msg +=("制 单 人: \n");
            } else {
                msg +=("制 单 人: " + type.getOperant() + "\n");
            }

            if (type.getRemark() != null && !"".equals(type.getRemark())) {
                msg += "摘    要: " + type.getRemark() + "\n";
            }
            msg += printDataList2(wareoutmList,fs);
            msg += ("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n");
            DecimalFormat df = new DecimalFormat("#0.00");
            int headamt = headAddSpace(type.getTotalamt() + "", 2).getBytes("GBK").length;
            switch (fs) {
                case 0: {
                    msg += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + ( headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n");
                }
                break;
                case 1: {
                    msg += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + (headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt)  + "\n");
                }
                break;
                case 2: {
                    msg += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + ( headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n");
                }
                break;
            }
            msg += ("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n");
            msg = "" + msg;
            bluetoothService.write((msg + "打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }

    }

    /**
     * Prints a transfer-out document, the mirror of printAllotinh: getHousename() is the sending
     * side under DCHOUSE and getTohousename() the receiving side under DRHOUSE.
     */
    public final void printAllotouth(Allotouth type, List<Wareoutm> wareoutmList, int fs, String quote,BluetoothService bluetoothService) throws UnsupportedEncodingException {
        for (int i = 0; i < Integer.parseInt(quote); i++) {
            String msg11 = new String();;
            bluetoothService.write(hexStringToBytes("1B 61 01"));
            bluetoothService.write(hexStringToBytes("1D 21 01"));
            bluetoothService.write("调拨出库\n\n".getBytes("GBK"));
            bluetoothService.write(hexStringToBytes("1B 61 00"));
            bluetoothService.write(hexStringToBytes("1D 21 00"));
            String msg = (DATE + type.getNotedate() + "\n");
            msg +=DCHOUSE + type.getHousename() + "\n";
            msg +=DRHOUSE + type.getTohousename() + "\n";
            msg +=NOTENO + type.getNoteno() + "\n";
            if (type.getHandno() == null) {
                msg +=nextAddSpace(HANDNO, 16) + "\n";
            } else {
                msg +=nextAddSpace(HANDNO + type.getHandno(), 16) + "\n";
            }
            if (TextUtils.isEmpty(type.getOperant())) {
                msg +=("制 单 人: \n");
            } else {
                msg +=("制 单 人: " + type.getOperant() + "\n");
            }

            if (type.getRemark() != null && !"".equals(type.getRemark())) {
                msg += "摘    要: " + type.getRemark() + "\n";
            }
            msg += printDataList2(wareoutmList,fs);
            msg += ("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n");
            DecimalFormat df = new DecimalFormat("#0.00");
            int headamt = headAddSpace(type.getTotalamt() + "", 2).getBytes("GBK").length;
            switch (fs) {
                case 0: {
                    msg += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + ( headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n");
                }
                break;
                case 1: {
                    msg += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + ( headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n");
                }
                break;
                case 2: {
                    msg += TOTAL + headAddSpace(type.getTotalamt() + "", 2) + ( headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n");
                }
                break;
            }
            msg += ("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n");
            msg = msg11 + msg;
            bluetoothService.write((msg + "打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }
    }

    /**
     * Prints a customer return request from a Custorderh. It is laid out like printCustomerh
     * without header or footer, and uses printDataList2, so rows are never masked and compute is
     * not called.
     */
    public final void printApplyOfReturn( Custorderh type , List<Wareoutm> wareoutmList, int fs, String quote,BluetoothService bluetoothService) throws UnsupportedEncodingException {
        for (int i = 0; i < Integer.parseInt(quote); i++) {
            String msg11 = new String();;
            bluetoothService.write(hexStringToBytes("1B 61 01"));
            bluetoothService.write(hexStringToBytes("1D 21 01"));
            bluetoothService.write("客户退货申请单\n\n".getBytes("GBK"));
            bluetoothService.write(hexStringToBytes("1B 61 00"));
            bluetoothService.write(hexStringToBytes("1D 21 00"));

            String msg = (DATE + type.getNotedate() + "\n");
            msg += (CUSTOMER + type.getCustname() + "\n");
             msg +=(NOTENO + type.getNoteno() + "\n");
            if (type.getHandno() == null) {
                msg += (nextAddSpace(HANDNO, 16) + "\n");
            } else {
               msg +=(nextAddSpace(HANDNO + type.getHandno(), 16) + "\n");
            }
            if (TextUtils.isEmpty(type.getOperant())) {
                msg += ("制 单 人: \n");
            } else {
                msg += ("制 单 人: " + type.getOperant() + "\n");
            }

            if (!TextUtils.isEmpty(type.getRemark())) {
                msg +=  ("摘    要: " + type.getRemark() + "\n");
            }

            msg += printDataList2(wareoutmList,fs);
            msg += ("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n");
            DecimalFormat df = new DecimalFormat("#0.00");
            int headamt = headAddSpace(type.getTotalamt() + "", 2).getBytes("GBK").length;
            switch (fs) {
                case 0: {
                    msg += (TOTAL + headAddSpace(type.getTotalamt() + "", 2) + (headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n"));
                }
                break;
                case 1: {
                    msg += (TOTAL + headAddSpace(type.getTotalamt() + "", 2) + (headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n"));
                }
                break;
                case 2: {
                    msg += (TOTAL + headAddSpace(type.getTotalamt() + "", 2) + (headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 23-headamt) + "\n"));
                }
                break;
            }
            bluetoothService.write((msg+ "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n").getBytes("GBK"));
            bluetoothService.write(("").getBytes("GBK"));
            bluetoothService.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }
    }
    /**
     * Prints a wholesale invoice. Each copy writes title and customer block directly, then note
     * number, optional hand number, remark and printDataList rows in one write. Under 1D 21 01 it
     * then writes the quantity line from sellNum and returnNum, the TOTALCURR amount, every
     * non-"折让" payment and their sum. Map balances, salesmen, operator and the optional footer
     * follow. One df serves all copies.
     */
    public final void printWareouth( Wareouth type , List<Wareoutm> wareoutmList, List<PayWay> payWays,Map<String, String> map, int fs, String quote,
                                     String footer, String concat,BluetoothService bluetoothService) throws UnsupportedEncodingException {
        DecimalFormat df = new DecimalFormat("#0.00");
        for (int i = 0; i < Integer.parseInt(quote); i++) {
            String msg = new String();;
            bluetoothService.write(hexStringToBytes("1B 61 01"));
            bluetoothService.write(hexStringToBytes("1D 21 01"));
            if (concat != null && !"".equals(concat)) {
                bluetoothService.write((concat + "\n").getBytes("GBK"));
            }
            bluetoothService.write("批发开票\n\n".getBytes("GBK"));
            bluetoothService.write(hexStringToBytes("1B 61 00"));
            bluetoothService.write(hexStringToBytes("1D 21 00"));

            // These two lines spell out the DATE and HOUSE texts literally instead of using the
            // constants, so a label change has to be made here as well.
            bluetoothService.write(("日　　期: " + type.getNotedate() + "\n").getBytes("GBK"));
            bluetoothService.write(("店    铺: " + type.getHousename() + "\n").getBytes("GBK"));
            bluetoothService.write(hexStringToBytes("1D 21 01"));
            bluetoothService.write(("客　　户: " + type.getCustname() + "\n").getBytes("GBK"));
            bluetoothService.write(hexStringToBytes("1D 21 00"));
            String custaddr = type.getCustomAddress();
            String custtel = type.getCustmoTel();
            if ( custaddr==null) {
                custaddr = "";
            }
            if(custtel==null){
                custtel="";
            }
            bluetoothService.write(("电    话: " + custtel + "\n").getBytes("GBK"));
            bluetoothService.write(("地    址: " + custaddr + "\n").getBytes("GBK"));
            msg += (NOTENO + type.getNoteno() + "\n");
            // Unlike the other printers, the hand-number line is omitted when empty and is not cut
            // to 16 bytes.
            if (!TextUtils.isEmpty(type.getHandno())) {
                msg += HANDNO + type.getHandno() + "\n";
            }
            if (!TextUtils.isEmpty(type.getRemark())) {
                msg += ("摘    要: " + type.getRemark() + "\n");
            }
            // Every copy calls printDataList again, which adds that copy's quantities to sellNum
            // and returnNum once more; the division by i+1 in the quantity line undoes this.
            msg += printDataList(wareoutmList, fs, 0);
            msg += ("－－－－－－－－－－－－－－－－" + "\n");
            bluetoothService.write(msg.getBytes("GBK"));
            // Worked numbers for the quantity line: with rows of 5 and -2 and quote 2, the first
            // copy leaves sellNum at 5 and returnNum at -2 and prints 5 and -2. The second copy
            // raises them to 10 and -4 and prints 10/2 = 5 and -4/2 = -2. The quotient is one
            // copy's figure only if both counters were 0 when this method began, and integer
            // division drops any remainder.
            bluetoothService.write(hexStringToBytes("1D 21 01"));

            // 每打印一份明细都会累加一次，按份数取平均
            bluetoothService.write(
                    (TOTAL +"  销售 :" + sellNum/(i+1) +"    退货 :"+ returnNum/(i+1)+"\n").getBytes("GBK"));
            bluetoothService.write(
                    ("总    额:" + headAddSpace(df.format(Double.parseDouble(map.get("TOTALCURR"))), 23) + "\n").getBytes("GBK"));

            // shoukuan adds every printed payment and skips "折让", as in printRefundouth. For
            // example, 现金 300 and 微信 200.5 print two lines and 收款合计 500.50.
            double shoukuan=0;
            List<String> strings=new ArrayList<>();
            if(payWays!=null&&payWays.size()!=0){
                for (PayWay p : payWays) {
                if (!"折让".equals(p.getPayname())) {
                    String paycur = p.getCurr();
                    String payname = p.getPayname();
                    double shoukuan2 = (Double.parseDouble(paycur));
                    shoukuan += shoukuan2;
                    String msg1 = payname + ":" + headAddSpace(df.format(shoukuan2), 32 - (payname + ":").getBytes("GBK").length) + "\n";
                    bluetoothService.write(msg1.getBytes("GBK"));
                    strings.add(msg1);
                }
            }
        } else {
                shoukuan = 0;
            }
            String shoukuan3=df.format(shoukuan);
            bluetoothService.write(("收款合计:"+headAddSpace(shoukuan3,23)+"\n").getBytes("GBK"));
            bluetoothService.write(hexStringToBytes("1D 21 00"));
            bluetoothService.write(("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n").getBytes("GBK"));
            bluetoothService.write(("折让金额:" + headAddSpace(df.format(Double.parseDouble(map.get("FREECURR"))), 23) + "\n").getBytes("GBK"));
            bluetoothService.write(("应结金额:" + headAddSpace(df.format(Double.parseDouble(map.get("CHECKCURR"))), 23) + "\n").getBytes("GBK"));
            bluetoothService.write(("上次欠款:" + headAddSpace(df.format(Double.parseDouble(map.get("BALCURR0"))), 23) + "\n").getBytes("GBK"));
            bluetoothService.write(("本次欠款:" + headAddSpace(df.format(Double.parseDouble(map.get("QKCURR"))), 23) + "\n").getBytes("GBK"));
            bluetoothService.write(("累计欠款:" + headAddSpace(df.format(Double.parseDouble(map.get("BALCURR"))), 23) + "\n").getBytes("GBK"));
            String salesman9 = type.getSaleman();
            String salesman1;
            if (salesman9 == null) {
               salesman9 = "";
            }
            String[] split = salesman9.split(",");
            salesman1 = "";
                for (int i1 = 0; i1 < split.length; i1++) {
                    salesman1 += split[i1]+"  ";
                }
          bluetoothService.write(
                     ("销 售 人:" + salesman1+ "\n").getBytes("GBK"));
            bluetoothService.write(("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n").getBytes("GBK"));
            String operant = type.getOperant();
            if (operant == null) {
                bluetoothService.write(("制 单 人: " + "\n").getBytes("GBK"));
            } else {
                bluetoothService.write(("制 单 人: " + type.getOperant() + "\n").getBytes("GBK"));
            }
            if ((footer != null && !"".equals(footer))) {
                bluetoothService.write((footer + "\n").getBytes("GBK"));
            }
            bluetoothService.write(("").getBytes("GBK"));
            bluetoothService.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }

    }
    /**
     * Prints a retail receipt. Points used and their money value are padded once, before the copy
     * loop. Each copy then writes header fields and printDataList rows (jgqx 0) in one write.
     * Under 1D 21 01 it lists every payment way, including any named "折让", and a received total
     * taken from getZpaycurr() rather than summed. Change, an optional member block, salesman as
     * passed, shop address and phone, operator and footer follow.
     */
    public final void printShopsale( Wareouth type , List<Wareoutm> wareoutmList, List<PayWay> payWays, String salesman, int fs, String quote,
                                     String footer, String concat,BluetoothService bluetoothService) throws UnsupportedEncodingException {

        String usecent = type.getUsecent(); // 积分额
        String jfcurr = type.getJfcurr(); // 积分金额
        // The three cases are identical. For an fs outside 0-2, usecent and jfcurr stay unpadded
        // and without the 分 suffix. usecent must not be null, because equals is called on it.
        switch (fs) { // 处理积分抵扣
            case 0:
                if (!usecent.equals("")) {
                    // Example: usecent "100" becomes "100分", 5 bytes because 分 takes 2, which
                    // already meets the 4-byte minimum. jfcurr is then padded to 23 - 5 = 18, so
                    // "积分抵扣:" (9) + 5 + 18 fills 32 bytes.
                    usecent = usecent + "分";
                    usecent = headAddSpace(usecent, 4);
                    int length = 23 - usecent.getBytes("GBK").length;
                    jfcurr = headAddSpace(jfcurr, length);
                }
                break;
            case 1:
                if (!usecent.equals("")) {
                    usecent = usecent + "分";
                    usecent = headAddSpace(usecent, 4);
                    int length = 23 - usecent.getBytes("GBK").length;
                    jfcurr = headAddSpace(jfcurr, length);
                }
                break;
            case 2:
                if (!usecent.equals("")) {
                    usecent = usecent + "分";
                    usecent = headAddSpace(usecent, 4);
                    int length = 23 - usecent.getBytes("GBK").length;
                    jfcurr = headAddSpace(jfcurr, length);
                }
                break;
            default:
                break;
        }
        for (int i = 0; i < Integer.parseInt(quote); i++) {
            String msg = new String();;
            bluetoothService.write(hexStringToBytes("1B 61 01"));
            bluetoothService.write(hexStringToBytes("1D 21 01"));
            if (concat != null && !"".equals(concat)) {
                bluetoothService.write((concat + "\n").getBytes("GBK"));
            }
            bluetoothService.write("零 售 单\n\n".getBytes("GBK"));
            bluetoothService.write(hexStringToBytes("1B 61 00"));
            bluetoothService.write(hexStringToBytes("1D 21 00"));
            msg += (NOTENO + type.getNoteno() + "\n");
            msg += (DATE + type.getNotedate() + "\n");
            msg += (HOUSE + type.getHousename() + "\n");
            if (type.getHandno() == null) {
                msg += (nextAddSpace(HANDNO, 16) + "\n");
            } else {
                msg += (nextAddSpace(HANDNO + type.getHandno(), 16) + "\n");
            }
            if (type.getRemark() != null && !"".equals(type.getRemark())) {
                msg += ("摘    要: " + type.getRemark()+"\n");
            }
            msg += printDataList(wareoutmList, fs, 0);
            msg += ("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n");
            DecimalFormat df = new DecimalFormat("#0.00");

            switch (fs) {
                case 0: {
                    // This total line uses fixed widths 11 and 12 instead of the headamt
                    // arithmetic: 9 + 11 + 12 = 32 bytes while both values fit.
                    msg += (TOTAL + headAddSpace(type.getTotalamt() + "", 11) +  headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 12) + "\n");
                }
                break;
                case 1: {
                    msg += (TOTAL + headAddSpace(type.getTotalamt() + "", 11) +  headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 12) + "\n");
                }
                break;
                case 2: {
                    msg += (TOTAL + headAddSpace(type.getTotalamt() + "", 11) + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 12) + "\n");
                }
                break;
            }
            // The ArithUtils.format results are right-aligned to 23 bytes after 9-byte labels such
            // as "免单金额:", keeping these rows at 32 bytes.
            String freecurr = ArithUtils.format(0, type.getFreecurr());
            String checkcurr = ArithUtils.format(0, type.getCheckcurr());

            freecurr = headAddSpace(freecurr, 23);
            checkcurr = headAddSpace(checkcurr, 23);
            msg += ("免单金额:" + freecurr+"\n");
            // The points line tests the raw getUsecent(), not the padded copy. It is skipped only
            // for exactly "0", so an empty value still prints the line, followed by the unpadded
            // jfcurr.
            if (!type.getUsecent().equals("0")) {
                msg += ("积分抵扣:" + usecent + jfcurr+"\n");
            }
            msg += ("实结金额:" + checkcurr+"\n");
            bluetoothService.write(msg.getBytes("GBK"));
            //收款方式开始
            bluetoothService.write(hexStringToBytes("1D 21 01"));
            // Every payment way is listed, with no "折让" filter. Each amount goes through
            // ArithUtils.format, is reformatted with df to two decimals, and is padded to fill 32
            // bytes after the name and colon.
            if (payWays != null && payWays.size() > 0) {
                for (int j = 0; j < payWays.size(); j++) {
                    PayWay payway = payWays.get(j);
                    String paycurr = payway.getCurr();
                    paycurr = ArithUtils.format(0, paycurr);
                    double c = Double.parseDouble(paycurr);
                    paycurr = df.format(c);
                    String pay = payway.getPayname() + ":" + headAddSpace(paycurr, 32 - (payway.getPayname() + ":").getBytes("GBK").length) + "\n";
                    bluetoothService.write(pay.getBytes("GBK"));
                }
            }
            // The received total comes from getZpaycurr(), so it does not have to equal the sum of
            // the lines above.
            String checkcurr1 = ArithUtils.format(0, type.getZpaycurr());
            bluetoothService.write(("收款合计:" + headAddSpace(checkcurr1, 23) + "\n").getBytes("GBK"));
            //收款方式结束
            bluetoothService.write(hexStringToBytes("1D 21 00"));


            String changecurr = ArithUtils.format(0, type.getChangecurr());
            // "找零:" is 5 bytes, so padding the change to 27 keeps this row at 32.
            bluetoothService.write(("找零:" + headAddSpace(changecurr, 27) + "\n").getBytes("GBK"));
            bluetoothService.write(("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n").getBytes("GBK"));
            String vipno = type.getVipno();
            String guestname = type.getGuestname();
            // The member block needs both vipno and guestname non-empty, and equals is called on
            // each, so a null in either throws. The stored-value balance is right-padded to 18
            // bytes and the points balance to 11; getMobile() and getCent() print as given.
            if (!vipno.equals("") && !guestname.equals("")) {
                String xxx = vipno + "," + guestname;
                String bal = type.getBalcurr();
                bal = nextAddSpace(bal, 18);
                String balcent = type.getBalcent();
                balcent = nextAddSpace(balcent, 11);
                String vipmsg = "卡号,名称:" + xxx + "\n" +
                        "移动电话:" + type.getMobile() + "\n" +
                        "储值余额:" + bal + "\n" +
                        "积分余额:" + balcent + "\n" +
                        "本次积分:" + type.getCent() + "\n";
                bluetoothService.write((vipmsg).getBytes("GBK"));
                bluetoothService.write(("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n").getBytes("GBK"));
            }
            bluetoothService.write(("销 售 人: " + salesman + "\n").getBytes("GBK"));
            String houseaddress = type.getHouseaddress();
            String housephone = type.getHousephone();
            if (!TextUtils.isEmpty(houseaddress)) {
                bluetoothService.write(("地    址: " + houseaddress + "\n").getBytes("GBK"));
            }
            if (!TextUtils.isEmpty(housephone)) {
                bluetoothService.write(("电    话: " + housephone + "\n").getBytes("GBK"));
            }
            // An empty MainActivity.epname forces an empty operator line even when the document
            // has an operator; getOperant() is printed only when epname is set.
            if (TextUtils.isEmpty(MainActivity.epname)) {
                bluetoothService.write(("制 单 人: "  + "\n").getBytes("GBK"));
            } else {
                String operant = type.getOperant();
                if (operant == null) {
                    bluetoothService.write(("制 单 人: " + "\n").getBytes("GBK"));
                } else {
                    bluetoothService.write(("制 单 人: " + type.getOperant() + "\n").getBytes("GBK"));
                }
            }
            if (footer != null && !"".equals(footer)) {
                bluetoothService.write((footer + "\n").getBytes("GBK"));
            }
            bluetoothService.write(("").getBytes("GBK"));
            bluetoothService.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }
    }

    /**
     * A statement grouped by getSort5(), one group per value, printed on 48-byte rows. The list
     * must keep equal getSort5() values next to each other. With no rows the closing amounts print
     * as "null". An fs outside 0-2 prints only the title.
     */
    public final void printWareoutCheck(List<Jxchz> list, int fs,BluetoothService bluetoothService) throws UnsupportedEncodingException {
        // Unlike the copy-based printers, this prints once. Everything after the title is
        // collected in msg and written in a single call at the end, so an exception partway
        // through the rows means none of the body is printed.
        String msg = new String();;
        bluetoothService.write(hexStringToBytes("1B 61 01"));
        bluetoothService.write(hexStringToBytes("1D 21 01"));
        bluetoothService.write("批发商品对账表 \n\n".getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1B 61 00"));
        bluetoothService.write(hexStringToBytes("1D 21 00"));
        if (TextUtils.isEmpty(MainActivity.epname)) {
            msg += "制单人:\n";
        } else {
            msg += "制单人:" + MainActivity.epname + "\n";
        }
        msg += ("－－－－－－－－－－－－－－－－－－－－－－－－" + "\n");
        // These four values are overwritten on every row, so after the loop they hold the last
        // row's values, which the closing block prints.
        String receivableCurr = null, rebateCurr = null, receivedCurr = null, todayCurr = null;
        // xiaoji is the per-group quantity subtotal. Each row adds
        // Integer.parseInt(ArithUtils.format3("#0", getSort3())), and it is reset to 0 as soon as
        // a group's 小计 line has been written.
        int xiaoji = 0;
        switch (fs) {
            case 0:
                for (int i = 0; i < list.size(); i++) {
                    Jxchz jxchz = list.get(i);
                    String date = jxchz.getSort5();
                    String yesterdayBalance = jxchz.getRetail();
                    String wareName = jxchz.getSort2();
                    String wareNo = jxchz.getJingxiao();
                    String price = jxchz.getSort1();
                    String curr = jxchz.getSort4();
                    String number = jxchz.getSort3();
                    receivableCurr = jxchz.getChushi();
                    rebateCurr = jxchz.getPanying();
                    receivedCurr = jxchz.getDiaoru();
                    todayCurr = jxchz.getLingshou();
                    // fs 0 row widths are name part 21, quantity 5, price 10 and amount 12, 48 in
                    // all. The group heading is the date padded to 24 plus "上日余额:" and the
                    // previous balance right-aligned in 24.
                    date = nextAddSpace(date, 24);
                    number = headAddSpace(number, 5);
                    price = headAddSpace(price, 10);
                    curr = headAddSpace(curr, 12);
                    if (i == 0) {
                        msg += date + (headAddSpace("上日余额:" + yesterdayBalance, 24) + "\n");
                        msg += ("商品                  数量      单价        金额" + "\n");
                        msg += (nextAddSpace(wareNo + " " + wareName, 21) + number + price + curr + "\n");
                        String xj = list.get(i).getSort3();
                        xiaoji += Integer.parseInt(ArithUtils.format3("#0", xj));
                    } else if (list.get(i).getSort5().equals(list.get(i - 1).getSort5())) {
                        msg += (nextAddSpace(wareNo + " " + wareName, 21) + number + price + curr + "\n");
                        String xj = list.get(i).getSort3();
                        xiaoji += Integer.parseInt(ArithUtils.format3("#0", xj));
                    } else if (!list.get(i).getSort5().equals(list.get(i - 1).getSort5())) {
                        // When getSort5() changes, the closing lines for the group just ended are
                        // built from row i-1 (getChushi(), getPanying(), getDiaoru(),
                        // getLingshou()), and then the new group's heading and first row follow.
                        // The final group has no such change, so its closing lines come from the
                        // switch after the loop.
                        msg += ("－－－－－－－－－－－－－－－－－－－－－－－－" + "\n");
                        // "小计:" is 5 bytes, and 5 + 21 + 22 = 48. For example, a group whose rows
                        // have quantities 3 and 4 prints 7 right-aligned in 21 bytes, then row
                        // i-1's getChushi() in 22.
                        msg += ("小计:" + headAddSpace(xiaoji + "", 21) + headAddSpace(list.get(i - 1).getChushi(), 22) + "\n");
                        xiaoji = 0;
                        // Two label/value pairs share each row: 9 + 15 + 9 + 15 = 48 bytes. The
                        // two spaces appended to the left value keep it apart from the second
                        // label.
                        msg += ("应收金额:" + headAddSpace(list.get(i - 1).getChushi() + "  ", 15) + "折让金额:" + headAddSpace(list.get(i - 1).getPanying(), 15) + "\n");
                        msg += ("已收金额:" + headAddSpace(list.get(i - 1).getDiaoru() + "  ", 15) + "本日余额:" + headAddSpace(list.get(i - 1).getLingshou(), 15) + "\n");
                        msg += ("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n");
                        msg += (date + (headAddSpace("上日余额:" + yesterdayBalance, 24) + "\n"));
                        msg += ("商品                  数量      单价        金额" + "\n");
                        msg += (nextAddSpace(wareNo + " " + wareName, 21) + number + price + curr + "\n");
                        String xj = list.get(i).getSort3();
                        xiaoji += Integer.parseInt(ArithUtils.format3("#0", xj));
                    }
                }
                break;
            case 1:
                for (int i = 0; i < list.size(); i++) {
                    Jxchz jxchz = list.get(i);
                    String date = jxchz.getSort5();
                    String yesterdayBalance = jxchz.getRetail();
                    String wareName = jxchz.getSort2();
                    String wareNo = jxchz.getJingxiao();
                    String price = jxchz.getSort1();
                    String curr = jxchz.getSort4();
                    String color = jxchz.getQimo();
                    String number = jxchz.getSort3();
                    receivableCurr = jxchz.getChushi();
                    rebateCurr = jxchz.getPanying();
                    receivedCurr = jxchz.getDiaoru();
                    todayCurr = jxchz.getLingshou();
                    // fs 1 puts ware number and name on a line of their own, then colour,
                    // quantity, price and amount at 12 bytes each, 48 in all. Its subtotal widths
                    // are 19 and 24, and its spacers are two full-width spaces (4 GBK bytes)
                    // instead of two ASCII spaces.
                    date = nextAddSpace(date, 24);
                    if (i == 0) {
                        msg += date + (headAddSpace("上日余额:" + yesterdayBalance, 24) + "\n");
                        msg += ("商品,颜色           数量        单价        金额" + "\n");
                        msg += (wareNo + " " + wareName + "\n");
                        msg += (nextAddSpace(color, 12) + headAddSpace(number, 12) + headAddSpace(price, 12) + headAddSpace(curr, 12) + "\n");
                        String xj = list.get(i).getSort3();
                        xiaoji += Integer.parseInt(ArithUtils.format3("#0", xj));
                    }
                    if (i > 0) {
                        Jxchz preItem = list.get(i - 1);
                        if (jxchz.getSort5().equals(preItem.getSort5())) {
                            msg += (wareNo + " " + wareName + "\n");
                            msg += (nextAddSpace(color, 12) + headAddSpace(number, 12) + headAddSpace(price, 12) + headAddSpace(curr, 12) + "\n");
                            String xj = list.get(i).getSort3();
                            xiaoji += Integer.parseInt(ArithUtils.format3("#0", xj));
                        } else if (!jxchz.getSort5().equals(preItem.getSort5())) {
                            msg += ("－－－－－－－－－－－－－－－－－－－－－－－－" + "\n");
                            msg += ("小计:" + headAddSpace(xiaoji + "", 19) + headAddSpace(list.get(i - 1).getChushi(), 24) + "\n");
                            xiaoji = 0;
                            msg += ("应收金额:" + headAddSpace(list.get(i - 1).getChushi() + "　　", 15) + "折让金额:" + headAddSpace(list.get(i - 1).getPanying(), 15) + "\n");
                            msg += ("已收金额:" + headAddSpace(list.get(i - 1).getDiaoru() + "　　", 15) + "本日余额:" + headAddSpace(list.get(i - 1).getLingshou(), 15) + "\n");
                            msg += ("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n");
                            msg += (date + (headAddSpace("上日余额:" + yesterdayBalance, 24) + "\n"));
                            msg += ("商品,颜色           数量        单价        金额" + "\n");
                            msg += (wareNo + " " + wareName + "\n");
                            msg += (nextAddSpace(color, 12) + headAddSpace(number, 12) + headAddSpace(price, 12) + headAddSpace(curr, 12) + "\n");
                            String xj = list.get(i).getSort3();
                            xiaoji += Integer.parseInt(ArithUtils.format3("#0", xj));
                        }
                    }
                }
                break;
            case 2:
                for (int i = 0; i < list.size(); i++) {
                    Jxchz jxchz = list.get(i);
                    String date = jxchz.getSort5();
                    String yesterdayBalance = jxchz.getRetail();
                    String wareName = jxchz.getSort2();
                    String wareNo = jxchz.getJingxiao();
                    String price = jxchz.getSort1();
                    String curr = jxchz.getSort4();
                    String color = jxchz.getQimo();
                    String size = jxchz.getCaigouth();
                    String number = jxchz.getSort3();
                    receivableCurr = jxchz.getChushi();
                    rebateCurr = jxchz.getPanying();
                    receivedCurr = jxchz.getDiaoru();
                    todayCurr = jxchz.getLingshou();
                    // fs 2 pads the date to 19 rather than 24. Its rows are colour and size
                    // left-aligned at 9 bytes each, then quantity 9, price 9 and amount 12, 48 in
                    // all; getCaigouth() supplies the size column.
                    date = nextAddSpace(date, 19);
                    if (i == 0) {
                        msg += date + (headAddSpace("上日余额:" + yesterdayBalance, 24) + "\n");
                        msg += ("商品,颜色,尺码         数量     单价     金额" + "\n");
                        msg += (wareNo + " " + wareName + "\n");
                        msg += (nextAddSpace(color, 9) + nextAddSpace(size, 9) + headAddSpace(number, 9) + headAddSpace(price, 9) + headAddSpace(curr, 12) + "\n");
                        String xj = list.get(i).getSort3();
                        xiaoji += Integer.parseInt(ArithUtils.format3("#0", xj));
                    }

                    if (i > 0) {
                        Jxchz preItem = list.get(i - 1);
                        if (jxchz.getSort5().equals(preItem.getSort5())) {
                            msg += wareNo + " " + wareName + "\n";
                            msg += nextAddSpace(color, 9) + nextAddSpace(size, 9) + headAddSpace(number, 9) + headAddSpace(price, 9) + headAddSpace(curr, 12) + "\n";
                            String xj = list.get(i).getSort3();
                            xiaoji += Integer.parseInt(ArithUtils.format3("#0", xj));
                        } else if (!jxchz.getSort5().equals(preItem.getSort5())) {
                            msg += ("－－－－－－－－－－－－－－－－－－－－－－－－" + "\n");
                            msg += ("小计:" + headAddSpace(xiaoji + "", 21) + headAddSpace(list.get(i - 1).getChushi(), 22) + "\n");
                            xiaoji = 0;
                            msg += ("应收金额:" + headAddSpace(list.get(i - 1).getChushi() + "  ", 15) + "折让金额:" + headAddSpace(list.get(i - 1).getPanying(), 15) + "\n");
                            msg += ("已收金额:" + headAddSpace(list.get(i - 1).getDiaoru() + "  ", 15) + "本日余额:" + headAddSpace(list.get(i - 1).getLingshou(), 15) + "\n");
                            msg += ("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n");
                            msg += (date + (headAddSpace("上日余额:" + yesterdayBalance, 24) + "\n"));
                            msg += ("商品,颜色,尺码         数量     单价     金额" + "\n");
                            msg += (wareNo + " " + wareName + "\n");
                            msg += (nextAddSpace(color, 9) + nextAddSpace(size, 9) + headAddSpace(number, 9) + headAddSpace(price, 9) + headAddSpace(curr, 12) + "\n");
                            String xj = list.get(i).getSort3();
                            xiaoji += Integer.parseInt(ArithUtils.format3("#0", xj));
                        }
                    }
                }
                break;
        }
        // This switch contains the method's only write of msg, together with the print time, after
        // the closing lines for the last group.
        switch (fs) {
            case 0:
                msg += ("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n");
                msg += ("小计:" + headAddSpace(xiaoji + "", 21) + headAddSpace(receivableCurr + "", 22) + "\n");
                msg += ("应收金额:" + headAddSpace(receivableCurr + "  ", 15) + "折让金额:" + headAddSpace(rebateCurr + "  ", 15) + "\n");
                msg += ("已收金额:" + headAddSpace(receivedCurr + "  ", 15) + "本日余额:" + headAddSpace(todayCurr + "  ", 15) + "\n");
                msg += ("");
                msg += ("打印时间: " + getTime() + " \n\n\n\n");
                bluetoothService.write(msg.getBytes("GBK"));
                break;
            case 1:
                msg += ("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n");
                msg += ("小计:" + headAddSpace(xiaoji + "", 19) + headAddSpace(receivableCurr + "", 24) + "\n");
                msg += ("应收金额:" + headAddSpace(receivableCurr + "　　", 15) + "折让金额:" + headAddSpace(rebateCurr + "　　", 15) + "\n");
                msg += ("已收金额:" + headAddSpace(receivedCurr + "　　", 15) + "本日余额:" + headAddSpace(todayCurr + "　　", 15) + "\n");
                msg += ("");
                msg += ("打印时间: " + getTime() + " \n\n\n\n");
                bluetoothService.write(msg.getBytes("GBK"));
                break;
            case 2:
                msg += ("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n");
                msg += ("小计:" + headAddSpace(xiaoji + "", 22) + headAddSpace(receivableCurr + "", 21) + "\n");
                msg += ("应收金额:" + headAddSpace(receivableCurr + "  ", 15) + "折让金额:" + headAddSpace(rebateCurr + "  ", 15) + "\n");
                msg += ("已收金额:" + headAddSpace(receivedCurr + "  ", 15) + "本日余额:" + headAddSpace(todayCurr + "  ", 15) + "\n");
                msg += ("");
                msg += ("打印时间: " + getTime() + " \n\n\n\n");
                bluetoothService.write(msg.getBytes("GBK"));
                break;
        }
    }

    /**
     * Prints a shift-handover report once, on 48-byte rows. Header values and subtotals arrive as
     * "|"-separated strings: constant needs at least 4 parts, xshzxj 2, fyhzxj and szhzxj 3, and
     * currs 6; fewer throws ArrayIndexOutOfBoundsException. The three map lists supply sales,
     * expense and income/expense rows by fixed keys and may be null or empty. Everything after the
     * title is built into msg and written once.
     */
    public final void printMoneyHouse(String constant,List<Map<String,String>> xshz,
                                      String xshzxj ,List<Map<String,String>> fyhz,
                                      String fyhzxj, List<Map<String,String>> szhz,
                                      String szhzxj,String currs,
                                      String remark,BluetoothService bluetoothService) throws UnsupportedEncodingException {
        // split takes a regular expression, hence the escaped bar. It drops trailing empty
        // strings, so "A|B|C|" yields three parts, not four, and reading s[3] then throws.
        String[] s= constant.split("\\|");
        String msg = new String();;
        bluetoothService.write(hexStringToBytes("1B 61 01"));
        bluetoothService.write(hexStringToBytes("1D 21 01"));
        bluetoothService.write("收银交班表\n\n".getBytes("GBK"));
        bluetoothService.write(hexStringToBytes("1B 61 00"));
        bluetoothService.write(hexStringToBytes("1D 21 00"));
        // The shop name is cut or padded to 19 bytes and s[3] is right-aligned in 19. The start
        // and end lines pad to 38 after their 10-byte labels, which makes 48.
        msg = ("店　铺  " + nextAddSpace(s[0], 19) + headAddSpace(s[3], 19) + "\n");
        msg += ("开始时间  " + nextAddSpace(s[1], 38) + "\n");
        msg += ("结束时间  " + nextAddSpace(s[2], 38) + "\n");
        msg += ("－－－－－－－－－－－－－－－－－－－－－－－－" + "\n");
        msg += (nextAddSpace("销售汇总", 48) + "\n");
        msg += ("－－－－－－－－－－－－－－－－－－－－－－－－" + "\n");
        msg += nextAddSpace("商品", 24) +  nextAddSpace("数量", 12) + nextAddSpace("金额", 12) + "\n";
        Map<String, String> xshzMap = new HashMap<>();
        if (xshz != null && xshz.size() != 0) {
            for (int i = 0; i < xshz.size(); i++) {
                 xshzMap = xshz.get(i);
                // The item cell joins xspayname and xspaycurr0 before padding to 24, so a missing
                // key there prints as the text "null". A missing xspaycurr1 or xspaycurr2 reaches
                // nextAddSpace as null and throws.
                msg +=nextAddSpace(xshzMap.get("xspayname") + xshzMap.get("xspaycurr0"), 24) + nextAddSpace(xshzMap.get("xspaycurr1"), 12) + nextAddSpace(xshzMap.get("xspaycurr2"), 12) + "\n";
            }
        }
        String[] s1= xshzxj.split("\\|");
        System.out.println(Arrays.toString(s1));
        msg += nextAddSpace("小计", 24) + nextAddSpace(s1[0], 12)  + nextAddSpace(s1[1], 12) +"\n";
        msg += ("－－－－－－－－－－－－－－－－－－－－－－－－" + "\n");
        msg += nextAddSpace("费用汇总", 48) + "\n";
        msg +=("－－－－－－－－－－－－－－－－－－－－－－－－" + "\n");
        // The expense name and three figures are 12 bytes each. nextAddSpace cuts any longer cell,
        // so an over-long name loses its tail instead of shifting the row.
        msg += nextAddSpace("项目名称", 12) + nextAddSpace("支出", 12)+ nextAddSpace("收入", 12) + nextAddSpace("小计",12) + "\n";
        Map<String, String> fyhzMap = new HashMap<String,String>();
        if (fyhz != null && fyhz.size() != 0) {
            for (int i = 0; i < fyhz.size(); i++) {
                fyhzMap = fyhz.get(i);
                msg += nextAddSpace(fyhzMap.get("fypayname"), 12) + nextAddSpace(fyhzMap.get("fypaycurr0"), 12)+ nextAddSpace(fyhzMap.get("fypaycurr1"), 12) + nextAddSpace(fyhzMap.get("fypaycurr2"), 12) + "\n";
            }
        }
        String[] s2= fyhzxj.split("\\|");
        System.out.println(Arrays.toString(s2));
        msg += nextAddSpace("小计", 12) + nextAddSpace(s2[0], 12) + nextAddSpace(s2[1], 12) + nextAddSpace(s2[2], 12)  +"\n";
        msg += ("－－－－－－－－－－－－－－－－－－－－－－－－" + "\n");
        msg += (nextAddSpace("收支汇总", 48) + "\n");
        msg += ("－－－－－－－－－－－－－－－－－－－－－－－－" + "\n");
        msg += nextAddSpace("结算方式", 12) + nextAddSpace("销售收入", 12) + nextAddSpace("费用支出", 12) + nextAddSpace("小计", 12) + "\n";
        Map<String, String> szhzMap = new HashMap<String,String>();
        if (szhz != null && szhz.size() != 0) {
            for (int i = 0; i < szhz.size(); i++) {
                szhzMap = szhz.get(i);
                msg += nextAddSpace(szhzMap.get("szpayname"), 12) + nextAddSpace(szhzMap.get("szpaycurr0"), 12)+ nextAddSpace(szhzMap.get("szpaycurr1"), 12) + nextAddSpace(szhzMap.get("szpaycurr2"), 12) + "\n";
            }
        }
        String[] s3= szhzxj.split("\\|");
        msg += nextAddSpace("小计", 12) + nextAddSpace(s3[0], 12) + nextAddSpace(s3[1], 12) + nextAddSpace(s3[2], 12) + "\n";
        // currs supplies the six cash figures in the order of the two three-column label rows
        // below it: parts 0-2 under the first row of labels and parts 3-5 under the second, each
        // 16 bytes wide.
        String[] s4= currs.split("\\|");
        msg += ("－－－－－－－－－－－－－－－－－－－－－－－－" + "\n");
        msg += (nextAddSpace("现金统计", 48) + "\n");
        msg += ("－－－－－－－－－－－－－－－－－－－－－－－－" + "\n");
        msg += nextAddSpace("上班结存", 16) + nextAddSpace("本班余额", 16) +nextAddSpace("损益余额", 16) + "\n";
        msg += nextAddSpace(s4[0], 16) + nextAddSpace(s4[1], 16) + nextAddSpace(s4[2], 16) + "\n";
        msg += nextAddSpace("实际余额", 16) + nextAddSpace("银行存款", 16) + nextAddSpace("本班结存", 16) + "\n";
        msg += nextAddSpace(s4[3], 16) + nextAddSpace(s4[4], 16) + nextAddSpace(s4[5], 16) + "\n";
        msg += ("－－－－－－－－－－－－－－－－－－－－－－－－" + "\n");
        // A remark is prefixed with "备注", cut or padded to 48 bytes and ends with one newline.
        // Without a remark, three newlines are sent instead, so the paper feed at the end differs
        // between the two cases.
        if (remark != null && !"".equals(remark)) {
            msg += nextAddSpace("备注" + remark, 48) + "\n";
        }else {
            msg += "\n\n\n";
        }
        bluetoothService.write(msg.getBytes("GBK"));
    }

}
