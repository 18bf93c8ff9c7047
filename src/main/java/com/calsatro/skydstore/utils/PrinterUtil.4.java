package com.calsatro.skydstore.utils;

import android.text.TextUtils;
import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.domain.Allotorderh;
import com.calsatro.skydstore.domain.Custorderh;
import com.calsatro.skydstore.domain.Provorderh;
import com.calsatro.skydstore.domain.Wareoutm;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Builds order receipts as GBK text and sends them through BluetoothService. Column widths are
 * counted in GBK bytes, and each separator line is 24 full-width characters, which is 48 bytes.
 */
public class PrinterUtil {
    int returnNum;
    int sellNum;
    private String TOTAL;

    private static String getTime() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sf.format(System.currentTimeMillis());
        return time;
    }

    /**
     * 按GBK编码补空格在右方。参数str带补空格的字符串；allLength要填充到的位数
     *
     * @param str
     * @param allLength str + ""补长到的位数
     * @return 补完空格的字符串
     * @throws UnsupportedEncodingException
     */
    private static String nextAddSpace(String str, int allLength) throws UnsupportedEncodingException {
        if (str == null) {
            str = "";
        }
        if (str.getBytes("GBK").length > allLength) {
            str = cutByteByGBK(str, allLength);
        } else {
            for (; str.getBytes("GBK").length < allLength; str = str + " ") {
                ;
            }
        }
        return str;
    }

    /**
     * 按GBK编码补空格在左方。参数str带补空格的字符串；allLength要填充到的位数
     *
     * @param str
     * @param allLength str + ""补长到的位数
     * @return 补完空格的字符串
     * @throws UnsupportedEncodingException
     */
    private static String headAddSpace(String str, int allLength) throws UnsupportedEncodingException {
        String strFill = "";

        for (strFill = str; strFill.getBytes("GBK").length < allLength; strFill = " " + strFill) {
            ;
        }
        return strFill;
    }

    /**
     * Empty or null counts as zero, and non-numeric text throws. Positive values add to sellNum,
     * negative values add to returnNum, and zero changes neither.
     */
    private void compute(String num) {
        int tmp = 0;
        tmp = Integer.parseInt(TextUtils.isEmpty(num) ? "0" : num);
        if (tmp > 0) {
            sellNum = sellNum + tmp;
        } else if (tmp < 0) {
            returnNum = returnNum + tmp;
        }
    }

    /**
     * Expects single-space-separated tokens of exactly two hex digits, in either case because of
     * the lowercasing. A one-character token throws ArrayIndexOutOfBoundsException. "1B 61" gives
     * {27, 97}, since 1<<4 | 11 = 27.
     */
    public static byte[] hexStringToBytes(String hexString) {
        hexString = hexString.toLowerCase();
        String[] hexStrings = hexString.split(" ");
        byte[] bytes = new byte[hexStrings.length];
        for (int i = 0; i < hexStrings.length; i++) {
            char[] hexChars = hexStrings[i].toCharArray();
            bytes[i] = (byte) ((charToByte(hexChars[0]) << 4) | charToByte(hexChars[1]));
        }
        return bytes;
    }

    /**
     * Gives 0 to 15 for a lowercase hex digit and -1 for any other character, so callers must
     * lowercase first.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789abcdef".indexOf(c);
    }

    /**
     * 按GBK编码返回allLength长的字符串，and补空格在右方。参数str原字符串；allLength要截取的位数
     *
     * @param str
     * @param allLength str + ""补长到的位数
     * @return 补完空格的字符串
     * @throws UnsupportedEncodingException
     */
    public static String cutByteByGBK(String str, int allLength) throws UnsupportedEncodingException {
        String temp = "";
        String strFill = "";
        int k = 0;
        for (int i = 0; i < str.length(); ++i) {
            byte[] b = ("" + str.charAt(i)).getBytes("GBK");
            k += b.length;
            if (k > allLength) {
                strFill = temp;
                break;
            }
            temp = strFill + str.charAt(i);
            strFill = temp;
        }
        for (; strFill.getBytes("GBK").length < allLength; strFill = strFill + " ") {
            ;
        }
        return strFill;
    }

    /**
     * 采购订单打印
     *
     * @param type
     * @param list
     * @param hzfs 汇总方式
     * @param quote 打印联数
     * @param title
     * @param foot 备注
     */
    public final void printProver(Provorderh type, List<Wareoutm> list, int hzfs, String quote, String foot, String title, String qx, BluetoothService mService) throws UnsupportedEncodingException {
        // qx is a row of flag characters, and only '1' at an index shows that section. Index 15 is
        // the highest read, so shorter or empty values become all zeros and every optional section
        // is hidden.
        if (TextUtils.isEmpty(qx) || qx.length() < 16){
            qx="00000000000000000000";
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        // quote is the number of copies. A non-numeric value throws NumberFormatException before
        // anything is written, and zero or a negative value prints nothing.
        for (int i = 0; i < Integer.parseInt(quote); i++) {
            String msg = new String();
            // The byte commands before the title apply only to the heading. The pair written after
            // the document name restores the settings for the body.
            mService.write(hexStringToBytes("1B 61 01"));
            mService.write(hexStringToBytes("1D 21 01"));
            if (title != null && !"".equals(title)) {
                mService.write((title + "\n").getBytes("GBK"));
            }
            mService.write("采购订单\n\n".getBytes("GBK"));
            mService.write(hexStringToBytes("1B 61 00")); // 居左
            mService.write(hexStringToBytes("1D 21 00"));
            msg = msg + "日　　期: " + type.getNotedate() + "\n";
            if (qx.charAt(3) == '1'){
            msg = msg + "供 应 商: " + type.getProvname() + "\n";}
            msg = msg + "单 据 号: " + type.getNoteno() + "\n";
            if (qx.charAt(8) =='1') {
                if (type.getHandno() == null) {
                    msg = msg + nextAddSpace("自 编 号: ", 24);
                } else {
                    msg = msg + nextAddSpace("自 编 号: " + type.getHandno(), 24);
                }
            }
            if (qx.charAt(15)=='1') {
                if (TextUtils.isEmpty(type.getOperant())) {
                    msg = msg + headAddSpace("制单人:", 24) + "\n";

                } else {
                    msg = msg + headAddSpace("制单人:" + type.getOperant(), 24) + "\n";

                }
            }
            if (qx.charAt(7)=='1') {
                if (type.getRemark() != null && !"".equals(type.getRemark())) {
                    msg = msg + "摘    要: " + type.getRemark() + "\n";
                }
            }

            if (qx.charAt(10) == '1') {
                msg = msg + printDataListDiscount(list, hzfs, 1);
            }else {
                msg = msg + printDataList(list, hzfs, 1);
            }

            // 合计
            msg = msg + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            boolean hasPermisson = CommonUtils.judgePrintPermission();
            switch (hzfs) {
                case 0:
                    //(用户是否有看采购金额权限)
                    if (!hasPermisson) {
                        // In every layout the quantity and amount widths sum to 39 bytes (12+27,
                        // 15+24, 11+28, 19+20), so the amount always ends in the same column.
                        // Without print permission the amount is replaced by "****", but the
                        // quantity is still shown.
                        msg = msg + TOTAL + headAddSpace(type.getTotalamt() + "", 12)
                                + headAddSpace("****", 27) + "\n";
                    }else{msg = msg + TOTAL + headAddSpace(type.getTotalamt() + "", 12)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 27) + "\n";
                    }
                    break;
                case 1:
                    //(用户是否有看采购金额权限)
                    if (!hasPermisson) {
                        msg = msg + TOTAL + headAddSpace(type.getTotalamt() + "", 15)
                                + headAddSpace("****", 24) + "\n";
                    }else {

                        msg = msg + TOTAL + headAddSpace(type.getTotalamt() + "", 15)
                                + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 24) + "\n";
                    }
                    break;
                case 2:
                    // The total split follows the same qx[10] switch that chose the detail list
                    // above, so the totals line matches the layout actually printed.
                    if (qx.charAt(10) == '1'){
                    //(用户是否有看采购金额权限)
                    if (!hasPermisson) {
                        msg = msg + TOTAL + headAddSpace(type.getTotalamt() + "", 11)
                                + headAddSpace("****", 28) + "\n";
                    }
                    else { msg = msg + TOTAL + headAddSpace(type.getTotalamt() + "", 11)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 28) + "\n";
                    }}else{
                        //(用户是否有看采购金额权限)
                        if (!hasPermisson) {
                            msg = msg
                                    + TOTAL
                                    + headAddSpace(type.getTotalamt() + "", 19)
                                    + headAddSpace("****", 20) + "\n";
                        }
                        else{ msg = msg + TOTAL + headAddSpace(type.getTotalamt() + "", 19)
                                + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 20) + "\n";}
                    }
                    break;
            }

            // 尾部
            msg = msg + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            // 备注
            if (foot != null && !"".equals(foot)) {
                msg = msg + foot + "\n";
            }
            msg = "" + msg;
            mService.write((msg + "打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }
    }

    /**
     * 调拨单打印
     *
     * @param type
     * @param list
     * @param hzfs  汇总方式
     * @param quote 打印联数
     * @param qx
     */
    public final void printAllotorderh(Allotorderh type, List<Wareoutm> list, int hzfs, String quote, String qx, BluetoothService mService) throws UnsupportedEncodingException {
        if (TextUtils.isEmpty(qx) || qx.length() < 16){
            qx="00000000000000000000";
        }
        for (int i = 0; i < Integer.parseInt(quote); i++) {
            mService.write(hexStringToBytes("1B 61 01"));
            mService.write(hexStringToBytes("1D 21 01"));
            mService.write("调拨订单\n\n".getBytes("GBK"));
            mService.write(hexStringToBytes("1B 61 00")); // 居左
            mService.write(hexStringToBytes("1D 21 00"));
            String msg = "日　　期: " + type.getNotedate() + "\n";
            if (qx.charAt(5)=='1') {
                //判断是否有店铺字段
                msg = msg + "店    铺: " + type.getHousename() + "\n";
            }
            msg = msg + "单 据 号: " + type.getNoteno() + "\n";
            if (qx.charAt(8)=='1') {
                if (TextUtils.isEmpty(type.getHandno())) {
                    msg = msg + nextAddSpace("自 编 号: ", 24);
                } else {
                    msg = msg + nextAddSpace("自 编 号: " + type.getHandno(), 24);
                }
            }
            if (qx.charAt(15)=='1') {
                if (TextUtils.isEmpty(type.getOperant())) {
                    msg = msg + headAddSpace("制单人:", 24) + "\n";

                } else {
                    msg = msg + headAddSpace("制单人:" + type.getOperant(), 24) + "\n";
                }
            }
            if (qx.charAt(7)=='1') {
                if (!TextUtils.isEmpty(type.getRemark())) {
                    msg = msg + "摘    要: " + type.getRemark() + "\n";
                }
            }
            msg = msg + printDataList2(list, hzfs);

            // Short messages go out in one write. Longer ones are sent in fixed-size pieces.
            if (DataTools.length(msg) < 256) { // 如果长度<256字节就一次性发送
                mService.write(msg.getBytes("GBK"));
            } else { // 否则蓝牙整批整批发过去
                int size = 100;
                // The message is split by characters, not bytes, so a 100-character piece can be
                // up to 200 GBK bytes, and a two-byte character is never cut across writes. For
                // example, a 250-character message goes out as pieces of 100, 100 and 50.
                for (int j = 0; j < msg.length(); j += size) {
                    String sub;
                    if (j + size <= msg.length()) {
                        sub = msg.substring(j, (j + size));
                    } else {
                        sub = msg.substring(j);
                    }
                    mService.write(sub.getBytes("GBK"));
                }
            }


            // 合计
            msg = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            DecimalFormat df = new DecimalFormat("#0.00");
            // Here the totals do not depend on permission or qx[10]. An hzfs outside 0 to 2 prints
            // only the two separator lines with no totals row.
            switch (hzfs) {
                case 0:
                    msg = msg
                            + TOTAL
                            + headAddSpace(type.getTotalamt() + "", 19)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())),
                            20) + "\n";
                    break;
                case 1:
                    msg = msg
                            + TOTAL
                            + headAddSpace(type.getTotalamt() + "", 15)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())),
                            24) + "\n";
                    break;
                case 2:
                    msg = msg
                            + TOTAL
                            + headAddSpace(type.getTotalamt() + "", 19)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())),
                            20) + "\n";
                    break;
            }
            // 尾部
            msg = msg + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            msg = msg + "";
            mService.write((msg + "打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }
    }

    /**
     * 客户订单打印
     *
     * @param type
     * @param list
     * @param hzfs 汇总方式
     * @param quote 打印联数
     * @param title
     * @param foot 备注
     */
    public final void printCustomerh(Custorderh type, List<Wareoutm> list, int hzfs,String quote, String foot,String title,String qx, BluetoothService mService) throws UnsupportedEncodingException {
        if (TextUtils.isEmpty(qx) || qx.length() < 16){
            qx="00000000000000000000";
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        for (int i = 0; i < Integer.parseInt(quote); i++) {
            String msg = new String();
            mService.write(hexStringToBytes("1B 61 01"));
            mService.write(hexStringToBytes("1D 21 01"));
            if (title != null && !"".equals(title)) {
                mService.write((title + "\n").getBytes("GBK"));
            }
            mService.write("客户订单\n\n".getBytes("GBK"));
            mService.write(hexStringToBytes("1B 61 00")); // 居左
            mService.write(hexStringToBytes("1D 21 00"));
            msg = msg + "日　　期: " + type.getNotedate() + "\n";
            if (qx.charAt(3) == '1') {
                msg = msg + "客　　户: " + type.getCustname() + "\n";
            }
            msg = msg + "单 据 号: " + type.getNoteno() + "\n";
            if (qx.charAt(8) == '1') {
                if (type.getHandno() == null) {
                    msg = msg + nextAddSpace("自 编 号: ", 24);
                } else {
                    msg = msg + nextAddSpace("自 编 号: " + type.getHandno(), 24);
                }
            }
            if (qx.charAt(15) == '1') {
                if (TextUtils.isEmpty(type.getOperant())) {
                    msg = msg + headAddSpace("制单人:", 24) + "\n";

                } else {
                    msg = msg + headAddSpace("制单人:" + type.getOperant(), 24) + "\n";

                }
            }
            if (qx.charAt(7)=='1'){
            if (!TextUtils.isEmpty(type.getRemark())) {
                msg = msg + "摘    要: " + type.getRemark() + "\n";
            }}

            if (qx.charAt(10)=='1') {
                msg = msg + printDataListDiscount(list, hzfs, 1);
            }else {
                msg = msg + printDataList(list, hzfs, 1);
            }

            // 合计
            msg = msg
                    + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";

            // The amount is always printed here, with no permission check. Case 2 still follows
            // the qx[10] layout choice.
            switch (hzfs) {
                case 0:
                    msg = msg + TOTAL + headAddSpace(type.getTotalamt() + "",  12)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 27) + "\n";
                    break;
                case 1:
                    msg = msg + TOTAL + headAddSpace(type.getTotalamt() + "",  15)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())),24) + "\n";
                    break;
                case 2:
                    if (qx.charAt(10)=='1'){
                    msg = msg + TOTAL + headAddSpace(type.getTotalamt() + "", 11)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())),28) + "\n";
                }else {
                        msg = msg + TOTAL + headAddSpace(type.getTotalamt() + "", 19)
                                + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 20) + "\n";
                }
            }
            // 尾部
            msg = msg + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";

            // The footer and the print time are sent as separate writes after the body, so the
            // footer comes after the closing separator.
            mService.write(msg.getBytes("GBK"));
            // 备注
            if (!TextUtils.isEmpty(foot)) {
                mService.write((foot + "\n").getBytes("GBK"));
            }
            mService.write("".getBytes("GBK"));
            mService.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }
    }
}
