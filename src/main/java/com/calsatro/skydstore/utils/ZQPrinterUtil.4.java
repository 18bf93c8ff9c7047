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
 * Builds ESC/POS receipts for purchase, transfer and customer orders and writes them to a
 * BluetoothService as GBK bytes. Column widths are counted in GBK bytes, where a Chinese character
 * takes two and an ASCII character one.
 */
public class ZQPrinterUtil {
    /**
     * Running totals that only compute() changes. Nothing here resets them, so they keep adding up
     * across calls on the same instance.
     */
    int returnNum;
    int sellNum;
    private String TOTAL;

    // 获取时间
    private static String getTime() {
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
        // A null value becomes an empty field, so the column is still padded to full width.
        if (str == null) {
            str = "";
        }
        // This compares byte length, not character count, so "制单人" (3 chars) counts as 6 toward
        // length.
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
        // Right-aligns str within length bytes. str must not be null. Strings already at or over
        // length come back unchanged, and the columns after them shift right.
        while (str.getBytes("GBK").length < length) {  //长度不够,则开头加空格
            str = " " + str;
        }
        return str;
    }


    /**
     * 按字符串字节长度截取
     */
    public static String cutByteByGBK(String str, int length) throws UnsupportedEncodingException {
        int k = 0;
        String temp = "";
        // Keeps whole characters while they fit. With "ab中文" and length 5, the bytes run 1, 2, 4,
        // then 6 > 5, so the result is "ab中" (4 bytes) plus one space, giving exactly 5. A
        // two-byte character is never split in half.
        for (int i = 0; i < str.length(); i++) {
            String now = str.charAt(i) + "";
            int len = now.getBytes("GBK").length;
            k = k + len;
            if (k > length) {
                break;
            }
            temp = temp + str.charAt(i);
        }
        // Fills the gap left when a two-byte character did not fit, so the result is always
        // exactly length bytes.
        while (temp.getBytes("GBK").length < length) {  //不够长度,则在末尾加空格
            temp = temp + " ";
        }
        return temp;
    }


    private void compute(String num) {         // 参数为一个商品的个数  正数累加到销货数sellNum, 负数累加到退货数returnNum
        // Empty or null counts as 0. Any other non-integer text throws NumberFormatException. Zero
        // adds to neither counter, and returnNum only ever decreases.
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
        // Any printchoice shorter than 16 is replaced by all zeros. The charAt calls go up to
        // index 15, and this switches every optional field off.
        if (TextUtils.isEmpty(printchoice) || printchoice.length() < 16) {
            printchoice = "00000000000000000000";
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        // quote is the number of copies. It is parsed again on every pass, and it throws if it is
        // not an integer. Zero or a negative value prints nothing.
        for (int j = 0; j < Integer.parseInt(quote); j++) {
            String printData = "" + new String();
            // ESC a 1 centres the text and GS ! 0x01 doubles its height. Both stay in effect until
            // the reset below.
            service.write(hexStringToBytes("1B 61 01"));// 居中对齐 character alignment
            service.write(hexStringToBytes("1D 21 01"));// 字体放大

            if (header != null && !"".equals(header)) {
                service.write((header + "\n").getBytes("GBK"));
            }
            printData = printData + "采购订单" + "\n\n";
            service.write(printData.getBytes("GBK"));

            // The reset has to go out before the body. Otherwise every following line would print
            // centred and enlarged.
            service.write(hexStringToBytes("1B 61 00"));// 左对齐 character alignment
            service.write(hexStringToBytes("1D 21 00"));// 字体恢复正常

            /***
             * 正文部分
             */
            printData = "日　　期: " + type.getNotedate() + "\n";
            if (printchoice.charAt(3) == '1') {
                printData = printData + "供 应 商: " + type.getProvname() + "\n";
            }
            printData = printData + "单 据 号: " + type.getNoteno() + "\n";
            if (printchoice.charAt(8) == '1') {
                if (type.getHandno() == null) {
                    // No newline here, so the 制单人 column can follow on the same line. 24 + 24
                    // bytes fill one line.
                    printData = printData + nextAddSpace("自 编 号: ", 24);         //占12个汉字宽度
                } else {
                    printData = printData + nextAddSpace("自 编 号: " + type.getHandno(), 24);
                }
            }

            if (printchoice.charAt(15) == '1') {
                if (TextUtils.isEmpty(type.getOperant())) {
                    // Right-aligned in 24 bytes, so the name ends at the right edge of the second
                    // half of the line.
                    printData += headAddSpace("制单人:", 24) + "\n";
                } else {
                    printData += headAddSpace("制单人:" + type.getOperant(), 24) + "\n";
                }
            }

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
            // Without permission the amount is printed as "****" at the same width, so the
            // quantity column stays aligned.
            boolean hasPermisson = CommonUtils.judgePrintPermission();
            if (printchoice.charAt(10) == '1') {
                // In every branch the two widths add up to 59 (21+38, 16+43, 25+34, 31+28). This
                // keeps the amount's right edge fixed while the quantity column moves to match the
                // item layout chosen by hzfs. hzfs values other than 0 to 2 print no total line.
                switch (hzfs) {
                    case 0:     //两个单位
                        if (!hasPermisson) {
                            printData = printData + TOTAL + headAddSpace("" + type.getTotalamt(), 21) + headAddSpace("****", 38) + "\n";
                        } else {
                            // getTotalcurr must hold a number or Double.parseDouble throws.
                            // "#0.00" turns 1234.5 into "1234.50" and 0.5 into "0.50".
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
            if (foot != null && !"".equals(foot)) {
                printData = printData + foot + "\n";
            }
            printData = "" + printData;
            printData = printData + "打印时间: " + getTime() + " \n\n\n\n";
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
            }
            if (printchoice.charAt(7) == '1') {
                if (!TextUtils.isEmpty(type.getRemark())) {
                    printData = printData + "摘    要: " + type.getRemark() + "\n";
                }
            }
            printData = printData + printDataList2(list, hzfs);

            // 内容较长时按每100个字符分段发送
            if (DataTools.length(printData) < 256) {
                service.write(printData.getBytes("GBK"));
            } else {
                String msg;
                // Chunks are cut by character, not byte, so a GBK character is never split. A
                // chunk can be up to 200 bytes when it is all Chinese. A 250-character text goes
                // out as 0–99, 100–199 and 200–249.
                for (int i = 0; i < printData.length(); i += 100) {
                    if (i + 100 <= printData.length()) {
                        msg = printData.substring(i, i + 100);
                    } else {
                        msg = printData.substring(i);
                    }
                    service.write(msg.getBytes("GBK"));
                }
            }
            // The item text has already been sent, so printData is started fresh here for the
            // footer only.
            printData = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
            DecimalFormat df = new DecimalFormat("#0.00");
            // Widths here also add up to 59 (24+35, 25+34, 33+26). This form has no discount
            // layout and no permission check.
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
                    // In modes 1 and 2 the quantity offset follows the discount flag, matching the
                    // item layout chosen above. Mode 0 uses 21/38 either way.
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


            // The footer goes out in separate writes. The closing rule has to be sent before the
            // optional foot so they print in that order.
            service.write((printData + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n").getBytes("GBK"));
            if (foot != null && !"".equals(foot)) {
                service.write((foot + "\n").getBytes("GBK"));
            }
            // This encodes an empty string, so it sends zero bytes.
            service.write("".getBytes("GBK"));
            // The trailing newlines feed the paper past the tear bar after each copy.
            service.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }
    }

    /**
     * 16进制字符串(以空格分隔)到字节数组的转换
     */
    public static byte[] hexStringToBytes(String str) {
        // Tokens must be separated by single spaces and be exactly two hex digits each.
        // Lowercasing lets "1B" and "1b" both work. Two spaces in a row give an empty token, and a
        // one-digit token fails at c[1]. Both throw ArrayIndexOutOfBoundsException. "1B 61 01"
        // gives {0x1B, 0x61, 0x01}.
        String[] sc = str.toLowerCase().split(" ");
        byte[] bHex = new byte[sc.length];
        char[] c;
        for (int i = 0; i < sc.length; i++) {
            c = sc[i].toCharArray();
            // High nibble shifted left four bits, then OR'd with the low nibble. For example
            // 'b','1' gives 0xB1.
            bHex[i] = (byte) ((charToByte(c[0]) << 4) | charToByte(c[1]));
        }
        return bHex;
    }

    private static byte charToByte(char c) {
        // A character that is not a hex digit gives -1, which sets every bit once shifted and OR'd
        // into the byte.
        return (byte) "0123456789abcdef".indexOf(c);
    }
}
