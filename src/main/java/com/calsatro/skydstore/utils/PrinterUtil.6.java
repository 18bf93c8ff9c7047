package com.calsatro.skydstore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.domain.Allotinh;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Tempcheckh;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.domain.Wareoutm;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds receipts for a Bluetooth printer from ESC/POS command bytes and GBK text. Line wrapping
 * assumes 48 bytes per line, and paired fields use two 24-wide columns.
 */
public class PrinterUtil {

    /**
     * Label placed in front of the total rows in the stocktake and transfer printouts.
     */
    private String TOTAL;

    /**
     * Prints the refund receipt "number" times. printOption is a string of '0'/'1' flags read by
     * index: 3 customer, 4 phone and address, 5 shop, 7 remark, 8 hand number, 10 discount item
     * list, 12 sales cost, 13 department, 14 salesperson, 15 operator, 16 shop image. sumpayway
     * must hold numeric strings for TOTALCURR, FREECURR, CHECKCURR, BALCURR0, QKCURR and BALCURR,
     * or Double.parseDouble throws.
     */
    public final void printRefundouth(Wareouth title, List<Wareoutm> wareout, List<PayWay> paylist, Map<String, String> sumpayway, int tag, String number, String bottom, String remark, BluetoothService service, String printOption, Context context) throws UnsupportedEncodingException {

        // An empty or short option string is replaced by all '0', which turns every optional field
        // off.
        if (TextUtils.isEmpty(printOption) || printOption.length() < 16) {
            printOption = "00000000000000000000";
        }
        BluetoothService mService = service;
        Wareouth wareouth = title;
        // Two fixed decimals with no grouping, e.g. 0.5 -> "0.50" and 1234.567 -> "1234.57".
        DecimalFormat decimalFormat2 = new DecimalFormat("#0.00");
        // A non-numeric copy count throws NumberFormatException, and "0" prints nothing.
        for (int i = 0; i < Integer.parseInt(number); i++) {
            //最终显示的数据
            String data = new String();
            mService.write(hexStringToBytes("1B 61 01"));//居中对齐
            mService.write(hexStringToBytes("1D 21 01"));//字体放大一倍
            if (!TextUtils.isEmpty(remark)) {
                mService.write((remark + "\n").getBytes("GBK"));
            }
            mService.write("批发退库\n\n".getBytes("GBK"));
            mService.write(hexStringToBytes("1B 61 00"));//左对齐
            mService.write(hexStringToBytes("1D 21 00"));//字体恢复正常
            mService.write(("日　　期: " + wareouth.getNotedate() + "\n").getBytes("GBK"));
            if (printOption.charAt(5) == '1') {
                mService.write(("店    铺: " + wareouth.getHousename() + "\n").getBytes("GBK"));
            }
            //客户信息
            if (printOption.charAt(3) == '1') {
                mService.write(hexStringToBytes("1D 21 01"));//字体放大一倍
                mService.write(("客　　户: " + wareouth.getCustname() + "\n").getBytes("GBK"));
            }
            // Always reset here, because flag 3 may have left the font enlarged.
            mService.write(hexStringToBytes("1D 21 00"));//字体恢复正常
            if (printOption.charAt(4) == '1') {
                String address = wareouth.getCustomAddress();
                String tel = wareouth.getCustmoTel();
                if (address == null) {
                    address = "";
                }

                if (tel == null) {
                    tel = "";
                }
                mService.write(("电    话: " + tel + "\n").getBytes("GBK"));
                mService.write(("地    址: " + address + "\n").getBytes("GBK"));
            }
            // The header lines from here are collected in data and sent in a single write,
            // together with the item list.
            data += "单 据 号: " + wareouth.getNoteno() + "\n";
            if (printOption.charAt(8) == '1' && !TextUtils.isEmpty(wareouth.getHandno())) {
                data += "自 编 号: " + wareouth.getHandno() + "\n";
            }

            if (printOption.charAt(7) == '1' && !TextUtils.isEmpty(wareouth.getRemark())) {
                data += "摘    要: " + wareouth.getRemark() + "\n";
            }
            if (printOption.charAt(10) == '1') {
                data += this.printDataListDiscount(wareout, tag, 0);
            } else {
                data += this.printDataList(wareout, tag, 0);
            }//显示数据
            data += "－－－－－－－－－－－－－－－－－－－－－－－－\n";
            mService.write(data.getBytes("GBK"));//蓝牙发送数据
            mService.write(hexStringToBytes("1D 21 01"));//字体放大一倍
            //合计数量
            mService.write(("总计:" + wareouth.getTotalamt() + "    总额:" + decimalFormat2.format(Double.parseDouble(sumpayway.get("TOTALCURR"))) + "\n").getBytes("GBK"));//蓝牙发送数据

            double totalrcv = 0.00;
            List<String> paywayList = new ArrayList<>();
            if ((paylist == null || paylist.size() == 0)) {
            } else {
                for (PayWay pay : paylist) {
                    // Entries named "折让" are left out of both the refund total and the listed pay
                    // ways.
                    if (!"折让".equals(pay.getPayname())) {
                        String arrears = pay.getCurr();
                        String payway = pay.getPayname();
                        String paywaydata;
                        // Each pay amount must be a numeric string.
                        double dArrears = Double.parseDouble(arrears);
                        totalrcv += dArrears;
                        paywaydata = payway + ":" + decimalFormat2.format(dArrears) + "  ";
                        paywayList.add(paywaydata);
                    }
                }
            }
            String TOTALRCV = decimalFormat2.format(totalrcv);
            int count = 0;
            for (int j = 0; j < paywayList.size(); j++) {
                if (j == 0) {
                    // The first pay way shares a line with the "退款合计" label, so the label's width
                    // counts too. For example, a 17-byte label plus a 13-byte entry gives 30, and
                    // a further 20-byte entry makes 50, which is over 48.
                    count = ("退款合计:" + TOTALRCV + "  ").getBytes("GBK").length + paywayList.get(j).getBytes("GBK").length;
                } else {
                    count = count + paywayList.get(j).getBytes("GBK").length;
                }
                // On overflow, the previous entry ends its line. The current entry is padded to
                // its own width plus the label width, so the new line starts under the first pay
                // way.
                if (count > 48) {
                    String PAYWAY = paywayList.get(j - 1);
                    String PAYWAY1 = paywayList.get(j - 1) + "\n";
                    paywayList.set(j - 1, PAYWAY1);
                    String PAYWAY2 = paywayList.get(j);
                    PAYWAY2 = headAddSpace(PAYWAY2, PAYWAY2.getBytes("GBK").length + ("退款合计:" + TOTALRCV + "  ").getBytes("GBK").length);//填充合计长度的空格
                    count = PAYWAY2.length();
                    paywayList.set(j, PAYWAY2);
                }
            }
            // The label ends its own line only when there are no pay ways. Otherwise the first pay
            // way continues on the label's line.
            int codeType = paywayList.size();
            if (codeType == 0) {
                mService.write(("退款合计:" + TOTALRCV + "\n").getBytes("GBK"));//蓝牙发送数据
            } else {
                mService.write(("退款合计:" + TOTALRCV + "  ").getBytes("GBK"));//蓝牙发送数据
            }
            mService.write(hexStringToBytes("1D 21 00"));//字体恢复正常
            // Pay ways are listed only when there are fewer than four of them. The last one closes
            // the line.
            for (int j = 0; j < paywayList.size() && codeType < 4; j++) {
                if (j + 1 == codeType) {
                    mService.write((paywayList.get(j) + "\n").getBytes("GBK"));//蓝牙发送数据
                } else {
                    mService.write(paywayList.get(j).getBytes("GBK"));//蓝牙发送数据
                }
            }
            mService.write("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n".getBytes("GBK"));


            String free = "免单金额:" + decimalFormat2.format(Double.parseDouble(sumpayway.get("FREECURR")));
            // No newline here: the next amount shares the line, with this one padded into the
            // 24-wide left column.
            free = nextAddSpace(free, 24);
            mService.write(free.getBytes("GBK"));//蓝牙发送数据
            mService.write(("应结金额:" + decimalFormat2.format(Double.parseDouble(sumpayway.get("CHECKCURR"))) + "\n").getBytes("GBK"));//蓝牙发送数据
            String BALCURR0 = "上次欠款:" + decimalFormat2.format(Double.parseDouble(sumpayway.get("BALCURR0")));
            BALCURR0 = nextAddSpace(BALCURR0, 24);
            mService.write(BALCURR0.getBytes("GBK"));//蓝牙发送数据
            mService.write(("本次欠款:" + decimalFormat2.format(Double.parseDouble(sumpayway.get("QKCURR"))) + "\n").getBytes("GBK"));//蓝牙发送数据
            String BALCURR = "累计欠款:" + decimalFormat2.format(Double.parseDouble(sumpayway.get("BALCURR")));
            BALCURR = nextAddSpace(BALCURR, 24);
            mService.write(BALCURR.getBytes("GBK"));//蓝牙发送数据
            // Both branches end the line that the padded 累计欠款 column started.
            if (printOption.charAt(14) == '1') {
                String saleman = wareouth.getSaleman();
                if (saleman == null) {
                    saleman = "";
                }
                mService.write(("销 售 人: " + saleman + "\n").getBytes("GBK"));//蓝牙发送数据
            } else {
                mService.write("\n".getBytes("GBK"));
            }

            // Sales cost fills the left column. The department, or a bare newline, ends the line.
            // When flag 12 is off, the department starts its own line.
            if (printOption.charAt(12) == '1') {
                String totalcost = wareouth.getTotalcost();
                if (TextUtils.isEmpty(totalcost)) {
                    totalcost = "0.00";
                }
                mService.write((nextAddSpace("销售费用: " + decimalFormat2.format(Double.parseDouble(totalcost)), 24)).getBytes("GBK"));//蓝牙发送数据
                if (printOption.charAt(13) == '1') {
                    String department = wareouth.getDptname();
                    if (department == null) {
                        department = "";
                    }
                    mService.write(("销售部门: " + department + "\n").getBytes("GBK"));//蓝牙发送数据
                } else {
                    mService.write("\n".getBytes("GBK"));
                }
            } else {
                if (printOption.charAt(13) == '1') {
                    String department = wareouth.getDptname();
                    if (department == null) {
                        department = "";
                    }
                    mService.write(("销售部门: " + department + "\n").getBytes("GBK"));//蓝牙发送数据
                } else {
                    mService.write("\n".getBytes("GBK"));
                }
            }
            mService.write("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n".getBytes("GBK"));
            if (printOption.charAt(15) == '1') {
                String operant = wareouth.getOperant();
                if (operant == null) {
                    mService.write("制 单 人: \n".getBytes("GBK"));//蓝牙发送数据
                } else {
                    mService.write(("制 单 人: " + wareouth.getOperant() + "\n").getBytes("GBK"));//蓝牙发送数据
                }

            }
            if (!TextUtils.isEmpty(bottom)) {
                mService.write((bottom + "\n").getBytes("GBK"));
            }
            mService.write("".getBytes("GBK"));//蓝牙发送数据
            // Flag 16 loads the shop image with a one-second delay, on the thread of the Looper
            // that created the Handler. new Handler() needs that thread to have a Looper. The
            // print time, image and paper feed come only from onResourceReady, so they are written
            // after this loop has sent all copies. If the load fails, none of them are written.
            if (printOption.charAt(16) == '1') {
                if (!TextUtils.isEmpty(wareouth.getHouseImageUrl())) {
                    Handler handler4 = new Handler();
                    handler4.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context).load("http://files.example/image/" + wareouth.getHouseImageUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    try {
                                        mService.write(("打印时间: " + getTime() + " \n").getBytes("GBK"));
                                        mService.printImage(resource);
                                        mService.write("\n\n\n".getBytes("GBK"));

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, 1000);
                } else {
                    // The trailing blank lines feed the paper past the tear-off edge.
                    data = "打印时间: " + getTime() + " \n\n\n\n";
                    mService.write(data.getBytes("GBK"));
                }
            } else {
                data = "打印时间: " + getTime() + " \n\n\n\n";
                mService.write(data.getBytes("GBK"));
            }
        }
    }

    /**
     * Prints a temporary stocktake "number" times. Everything after the title is built into one
     * string and sent in a single write.
     */
    public final void printTempcheckh(Tempcheckh title, List<Wareoutm> wareout, int tag, String number, BluetoothService service) throws UnsupportedEncodingException {

        BluetoothService mService = service;
        for (int i = 0; i < Integer.parseInt(number); i++) {
            //最终显示的数据
            String data = new String();
            mService.write(hexStringToBytes("1B 61 01"));//居中对齐
            mService.write(hexStringToBytes("1D 21 01"));//字体放大一倍
            mService.write("临时盘点单\n\n".getBytes("GBK"));
            mService.write(hexStringToBytes("1B 61 00"));//左对齐
            mService.write(hexStringToBytes("1D 21 00"));//字体恢复正常
            data += "日　　期: " + title.getNotedate() + "\n";
            data += "调 出 方: " + title.getHousename() + "\n";
            data += "单 据 号: " + title.getNoteno() + "\n";
            // A null hand number still prints the label. The padded column leaves the line open
            // for the operator, whose newline ends it.
            if (title.getHandno() == null) {
                data += nextAddSpace("自 编 号: ", 24);
            } else {
                data += nextAddSpace("自 编 号: " + title.getHandno(), 24);
            }


            //制单人还是操作员显示哪个好？？？？？

            if (TextUtils.isEmpty(title.getOperant())) {
                data += headAddSpace("制单人:", 24) + "\n";

            } else {
                data += headAddSpace("制单人:" + title.getOperant(), 24) + "\n";
            }

            if (!TextUtils.isEmpty(title.getRemark())) {
                data += "摘    要: " + title.getRemark() + "\n";
            }
            data += this.printDataList2(wareout, tag);//显示数据
            data += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            DecimalFormat decimalFormat2 = new DecimalFormat("#0.00");
            // tag picks the widths of the total row: 15/24 for tag 1, 19/20 for tags 0 and 2. Any
            // other tag prints no total row.
            switch (tag) {
                case 0:
                    data += TOTAL + headAddSpace("" + title.getTotalamt(), 19) + headAddSpace(decimalFormat2.format(Double.parseDouble(title.getTotalcurr())), 20) + "\n";
                    break;
                case 1:
                    data += TOTAL + headAddSpace("" + title.getTotalamt(), 15) + headAddSpace(decimalFormat2.format(Double.parseDouble(title.getTotalcurr())), 24) + "\n";
                    break;
                case 2:
                    data += TOTAL + headAddSpace("" + title.getTotalamt(), 19) + headAddSpace(decimalFormat2.format(Double.parseDouble(title.getTotalcurr())), 20) + "\n";
                    break;
                default:
                    break;
            }
            data += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";

            data += "";
            data += "打印时间: " + getTime() + " \n\n\n\n";
            mService.write(data.getBytes("GBK"));//蓝牙发送数据
        }
    }

    /**
     * Prints a transfer-in note "number" times, using the same printOption indices as the refund
     * receipt.
     */
    public final void printAllotinh(Allotinh title, List<Wareoutm> wareout, int tag, String number, String printOption, BluetoothService service) throws UnsupportedEncodingException {
        if (TextUtils.isEmpty(printOption) || printOption.length() < 16) {
            printOption = "00000000000000000000";
        }
        BluetoothService mService = service;
        for (int i = 0; i < Integer.parseInt(number); i++) {
            //最终显示的数据
            String data = new String();
            mService.write(hexStringToBytes("1B 61 01"));//居中对齐
            mService.write(hexStringToBytes("1D 21 01"));//字体放大一倍
            mService.write("调拨入库\n\n".getBytes("GBK"));
            mService.write(hexStringToBytes("1B 61 00"));//左对齐
            mService.write(hexStringToBytes("1D 21 00"));//字体恢复正常
            data += "日　　期: " + title.getNotedate() + "\n";
            if (printOption.charAt(5) == '1') {
                data += "调 出 方: " + title.getFromhousename() + "\n";
            }
            if (printOption.charAt(6) == '1') {
                data += "调 入 方: " + title.getHousename() + "\n";
            }
            data += "单 据 号: " + title.getNoteno() + "\n";
            // The hand-number column has no newline of its own; when it is printed, the operator
            // line completes it.
            if (printOption.charAt(8) == '1') {
                if (title.getHandno() == null) {
                    data += nextAddSpace("自 编 号: ", 24);
                } else {
                    data += nextAddSpace("自 编 号: " + title.getHandno(), 24);
                }
            }

            //制单人还是操作员显示哪个好？？？？？

            if (printOption.charAt(15) == '1') {
                if (TextUtils.isEmpty(title.getOperant())) {
                    data += headAddSpace("制单人:", 24) + "\n";

                } else {
                    data += headAddSpace("制单人:" + title.getOperant(), 24) + "\n";
                }
            }

            if (printOption.charAt(7) == '1' && !TextUtils.isEmpty(title.getRemark())) {
                data += "摘    要: " + title.getRemark() + "\n";
            }

            data += this.printDataList2(wareout, tag);//显示数据
            // 数据过长时分段发送
            if (DataTools.length(data) < 256) {
                mService.write(data.getBytes("GBK"));//蓝牙发送数据
            } else {
                for (int k = 0; k < data.length(); k += 100) {
                    String splitData;
                    if (k + 100 <= data.length()) {
                        splitData = data.substring(k, k + 100);
                    } else {
                        splitData = data.substring(k);
                    }
                    mService.write(splitData.getBytes("GBK"));//蓝牙发送数据
                }
            }
            // Assigned rather than appended, because the header and list have already been sent.
            data = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            DecimalFormat decimalFormat2 = new DecimalFormat("#0.00");
            switch (tag) {
                case 0:
                    data += TOTAL + headAddSpace("" + title.getTotalamt(), 19) + headAddSpace(decimalFormat2.format(Double.parseDouble(title.getTotalcurr())), 20) + "\n";
                    break;
                case 1:
                    data += TOTAL + headAddSpace("" + title.getTotalamt(), 15) + headAddSpace(decimalFormat2.format(Double.parseDouble(title.getTotalcurr())), 24) + "\n";
                    break;
                case 2:
                    data += TOTAL + headAddSpace("" + title.getTotalamt(), 19) + headAddSpace(decimalFormat2.format(Double.parseDouble(title.getTotalcurr())), 20) + "\n";
                    break;
                default:
                    break;
            }
            data += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";

            data += "";
            data += "打印时间: " + getTime() + " \n\n\n\n";
            mService.write(data.getBytes("GBK"));//蓝牙发送数据
        }
    }

}
