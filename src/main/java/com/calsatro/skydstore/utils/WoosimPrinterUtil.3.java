package com.calsatro.skydstore.utils;

import android.text.TextUtils;

import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.domain.Allotorderh;
import com.calsatro.skydstore.domain.Custorderh;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Provorderh;
import com.calsatro.skydstore.domain.Wareinh;
import com.calsatro.skydstore.domain.Wareoutm;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class WoosimPrinterUtil {

    private String TOTAL;
    /**
     * Nothing shown here resets sellNum or returnNum, so they keep accumulating across calls on
     * the same instance.
     */
    int sellNum;// 销售的数量
    int returnNum;// 单据退货数量

    /**
     * 计算退货以及销售数量
     *
     * @param quantity
     */
    private void compute(String quantity) {
        // Null or empty counts as 0 and changes neither counter. A non-numeric value throws
        // NumberFormatException.
        int quantity_item = Integer.parseInt(TextUtils.isEmpty(quantity) ? "0"
                : quantity);
        if (quantity_item > 0) {
            sellNum += quantity_item;
        } else if (quantity_item < 0) {
            // Returns are added as negative numbers, so returnNum only moves downward from where
            // it starts.
            returnNum += quantity_item;
        }
    }

    /**
     * 16进制形式字符转字节数组
     *
     * @param hexString
     * @return
     */
    public static byte[] hexStringToBytes(String hexString) {
        // The input is lowercased first because charToByte only searches lowercase digits, so "1b"
        // and "1B" give the same byte.
        hexString = hexString.toLowerCase();
        String[] hexStrings = hexString.split(" ");
        byte[] bytes = new byte[hexStrings.length];
        for (int i = 0; i < hexStrings.length; i++) {
            char[] hexChars = hexStrings[i].toCharArray();
            // Each token must be exactly two hex digits, and tokens must be separated by single
            // spaces. For example, "1B 61 01" becomes {0x1B, 0x61, 0x01}. A shorter token throws
            // ArrayIndexOutOfBoundsException, and extra characters in a token are ignored.
            bytes[i] = (byte) (charToByte(hexChars[0]) << 4 | charToByte(hexChars[1]));
        }
        return bytes;
    }

    private static byte charToByte(char c) {
        // Returns 0–15 for a hex digit, for example 'b' gives 11. Any other character gives -1
        // from indexOf.
        return (byte) "0123456789abcdef".indexOf(c);
    }

    /**
     * 按GBK字节长度截取字符串，不足时补空格
     *
     * @param str 原字符串
     * @param num 截取长度
     * @return 返回截取后的字符串
     * @throws UnsupportedEncodingException
     */
    public static String cutByteByGBK(String str, int num)
            throws UnsupportedEncodingException {
        String srcStr = "";
        String tempStr = "";
        int n = 0;
        // Counts GBK bytes per character. CJK characters take 2 bytes and ASCII takes 1, so the
        // printer's byte columns are measured, not character count.
        for (int i = 0; i < str.length(); i++) {
            srcStr = str.charAt(i) + "";
            byte[] bs = srcStr.getBytes("GBK");
            n += bs.length;
            // Stops before the character that would overflow. With "采购A" and num 4, the result is
            // "采购" (2 + 2 bytes), and 'A' would make 5.
            if (n > num) {
                break;
            }
            tempStr = tempStr + str.charAt(i);
        }
        // Pads with 1-byte spaces, so the result is always exactly num bytes when num is positive.
        // With "采购" and num 5, one space is added. A null str throws NullPointerException at
        // str.length().
        while (tempStr.getBytes("GBK").length < num) {
            tempStr = tempStr + " ";
        }
        return tempStr;
    }

    /**
     * 打印采购订单数据
     *
     * @param type
     * @param list
     * @param hzfs
     * @throws UnsupportedEncodingException
     */
    public final void printProver(Provorderh type, List<Wareoutm> list,
                                  int hzfs, String printNum, BluetoothService mService)
            throws UnsupportedEncodingException {
        // "#0.00" always gives two decimals and at least one integer digit, for example 1234.5
        // becomes "1234.50" and .5 becomes "0.50".
        DecimalFormat df = new DecimalFormat("#0.00");
        // printNum is the number of copies. "0" or a negative number prints nothing, and a
        // non-numeric value throws NumberFormatException before anything is sent.
        for (int j = 0; j < Integer.parseInt(printNum); j++) {
            String contentStr = new String();
            // Alignment and size commands are re-sent for every copy, because the previous copy
            // ends in left-aligned normal size. The title is written on its own while centered and
            // enlarged.
            mService.write(WoosimPrinterUtil.hexStringToBytes("1B 61 01"));
            mService.write(WoosimPrinterUtil.hexStringToBytes("1D 21 10"));
            mService.write("采购订单\n\n".getBytes("GBK"));
            // Switches back to left alignment and normal size before the body. The body is built
            // as one string and sent in a single GBK write.
            mService.write(WoosimPrinterUtil.hexStringToBytes("1B 61 00"));
            mService.write(WoosimPrinterUtil.hexStringToBytes("1D 21 00"));
            contentStr = contentStr + "日　　期: " + type.getNotedate() + "\n";
            contentStr = contentStr + "供 应 商: " + type.getProvname() + "\n";
            contentStr = contentStr + "单 据 号: " + type.getNoteno() + "\n";
            // A null handno prints only the label. Unlike operant, an empty string is still
            // appended.
            if (type.getHandno() == null) {
                contentStr = contentStr + nextAddSpace("自 编 号: ", 24);
            } else {
                contentStr = contentStr
                        + nextAddSpace("自 编 号: " + type.getHandno(), 24);
            }
            if (TextUtils.isEmpty(type.getOperant())) {
                contentStr = contentStr + headAddSpace("制单人:", 24) + "\n";
            } else {
                contentStr = contentStr
                        + headAddSpace("制单人:" + type.getOperant(), 24) + "\n";
            }
            if (type.getRemark() != null && !"".equals(type.getRemark())) {
                contentStr = contentStr + "摘    要: " + type.getRemark() + "\n";
            }
            contentStr = contentStr + printDataList(list, hzfs, 1);//打印明细
            contentStr = contentStr + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            // 打印合计信息
            boolean hasPermisson = CommonUtils.judgePrintPermission();
            // The two widths in each case line the totals up under the detail columns printed for
            // that hzfs. Any other hzfs prints no totals row between the separators.
            switch (hzfs) {
                case 0:
                    // Without print permission the amount is masked as "****" and getTotalcurr is
                    // never parsed. With permission a null or non-numeric total throws.
                    if (!hasPermisson) {
                        // 无采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace("" + type.getTotalamt(), 21)
                                + headAddSpace("****", 38) + "\n";
                    } else {
                        // 有采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace("" + type.getTotalamt(), 21)
                                + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 38)
                                + "\n";
                    }
                    break;
                case 1:
                    if (!hasPermisson) {
                        // 无采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace("" + type.getTotalamt(), 25)
                                + headAddSpace("****", 34) + "\n";
                    } else {
                        // 有采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace("" + type.getTotalamt(), 25)
                                + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 34)
                                + "\n";
                    }
                    break;
                case 2:
                    if (!hasPermisson) {
                        // 无采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace("" + type.getTotalamt(), 25)
                                + headAddSpace("****", 28) + "\n";
                    } else {
                        // 有采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace("" + type.getTotalamt(), 25)
                                + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 28)
                                + "\n";
                    }
                    break;
                default:
                    break;
            }
            contentStr = contentStr + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            contentStr = contentStr + "";
            contentStr = contentStr + "打印时间: " + getTime() + " \n\n\n\n";
            mService.write(contentStr.getBytes("GBK"));
        }
    }

    /**
     * 打印调拔订单数据
     *
     * @param type
     * @param list
     * @param hzfs
     */
    public final void printAllotorderh(Allotorderh type, List<Wareoutm> list,
                                       int hzfs, String printNum, BluetoothService mService)
            throws UnsupportedEncodingException {
        // Same copy loop and header sequence as printProver, but the totals are printed without a
        // permission check.
        for (int j = 0; j < Integer.parseInt(printNum); j++) {
            mService.write(WoosimPrinterUtil.hexStringToBytes("1B 61 01"));
            mService.write(WoosimPrinterUtil.hexStringToBytes("1D 21 10"));
            mService.write("调拨订单".getBytes("GBK"));
            mService.write("\n\n".getBytes("GBK"));
            mService.write(WoosimPrinterUtil.hexStringToBytes("1B 61 00"));
            mService.write(WoosimPrinterUtil.hexStringToBytes("1D 21 00"));
            String contentStr = "日　　期: " + type.getNotedate() + "\n";
            contentStr = contentStr + "店    铺: " + type.getHousename() + "\n";
            contentStr = contentStr + "单 据 号: " + type.getNoteno() + "\n";
            if (type.getHandno() == null) {
                contentStr = contentStr + nextAddSpace("自 编 号: ", 24);
            } else {
                contentStr = contentStr
                        + nextAddSpace("自 编 号: " + type.getHandno(), 24);
            }
            if (TextUtils.isEmpty(type.getOperant())) {
                contentStr = contentStr + headAddSpace("制单人:", 24) + "\n";
            } else {
                contentStr = contentStr
                        + headAddSpace("制单人:" + type.getOperant(), 24) + "\n";
            }
            if (type.getRemark() != null && !"".equals(type.getRemark())) {
                contentStr = contentStr + "摘    要: " + type.getRemark() + "\n";
            }
            contentStr = contentStr + printDataList2(list, hzfs);
            contentStr = contentStr + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            DecimalFormat df = new DecimalFormat("#0.00");
            switch (hzfs) {
                case 0:
                    contentStr = contentStr
                            + TOTAL
                            + headAddSpace("" + type.getTotalamt(), 24)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())),
                            35) + "\n";
                    break;
                case 1:
                    contentStr = contentStr
                            + TOTAL
                            + headAddSpace("" + type.getTotalamt(), 25)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())),
                            34) + "\n";
                    break;
                case 2:
                    contentStr = contentStr
                            + TOTAL
                            + headAddSpace("" + type.getTotalamt(), 33)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())),
                            26) + "\n";
                    break;
                default:
                    break;
            }
            contentStr = contentStr + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            contentStr = contentStr + "";
            contentStr = contentStr + "打印时间: " + getTime() + " \n\n\n\n";
            mService.write(contentStr.getBytes("GBK"));
        }
    }

    /**
     * 打印客户订单单据中的各个项
     *
     * @param type
     * @param list
     * @param hzfs
     */

    public final void printCustomerh(Custorderh type, List<Wareoutm> list,
                                     int hzfs, String printNum, String prtComment, String header, BluetoothService mService)
            throws UnsupportedEncodingException {
        for (int j = 0; j < Integer.parseInt(printNum); j++) {
            String contentStr = new String();
            mService.write(WoosimPrinterUtil.hexStringToBytes("1B 61 01"));// 居中
            mService.write(WoosimPrinterUtil.hexStringToBytes("1D 21 10"));
            // The optional header prints above the title in the same centered enlarged style. Null
            // or empty skips it.
            if ((header != null) && !"".equals(header))
                mService.write((header + "\n").getBytes("GBK"));
            mService.write("客户订单".getBytes("GBK"));
            mService.write("\n\n".getBytes("GBK"));
            mService.write(WoosimPrinterUtil.hexStringToBytes("1B 61 00"));
            mService.write(WoosimPrinterUtil.hexStringToBytes("1D 21 00"));
            contentStr = contentStr + "日　　期: " + type.getNotedate() + "\n";
            contentStr = contentStr + "客　　户: " + type.getCustname() + "\n";
            contentStr = contentStr + "单 据 号: " + type.getNoteno() + "\n";
            if (type.getHandno() == null) {
                contentStr = contentStr + nextAddSpace("自 编 号: ", 24);
            } else {
                contentStr = contentStr
                        + nextAddSpace("自 编 号: " + type.getHandno(), 24);
            }
            if (TextUtils.isEmpty(type.getOperant())) {
                contentStr = contentStr + headAddSpace("制单人:", 24) + "\n";
            } else {
                contentStr = contentStr
                        + headAddSpace("制单人:" + type.getOperant(), 24) + "\n";
            }
            if (!TextUtils.isEmpty(type.getRemark()))
                contentStr = contentStr + "摘    要: " + type.getRemark() + "\n";
            contentStr = contentStr + printDataList(list, hzfs,0);// 打印明细
            contentStr = contentStr + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            DecimalFormat df = new DecimalFormat("#0.00");
            switch (hzfs) {
                case 0:
                    contentStr = contentStr
                            + TOTAL
                            + headAddSpace("" + type.getTotalamt(), 21)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())),
                            38) + "\n";
                    break;
                case 1:
                    contentStr = contentStr
                            + TOTAL
                            + headAddSpace("" + type.getTotalamt(), 25)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())),
                            34) + "\n";
                    break;
                case 2:
                    contentStr = contentStr
                            + TOTAL
                            + headAddSpace("" + type.getTotalamt(), 31)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())),
                            28) + "\n";
                    break;
                default:
                    break;

            }
            contentStr = contentStr + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            mService.write(contentStr.getBytes("GBK"));
            // The order comment is written after the closing separator and before the print time,
            // as a separate write.
            if (prtComment != null && !"".equals(prtComment))
                mService.write((prtComment + "\n").getBytes("GBK"));
            mService.write(("").getBytes("GBK"));
            mService.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }
    }



    /**
     * 打印入库单等数据
     *
     * @param type
     * @param list
     * @param hzfs
     * @throws UnsupportedEncodingException
     */
    public final void printWareinh(Wareinh type, List<Wareoutm> list,
                                   List<PayWay> payments, Map<String,String> orderItem,
                                   int hzfs, String printNum, BluetoothService mService) throws UnsupportedEncodingException {

        DecimalFormat df = new DecimalFormat("#0.00");
        for (int j = 0; j < Integer.parseInt(printNum); j++) {
            String contentStr = new String();
            mService.write(WoosimPrinterUtil.hexStringToBytes("1B 61 01"));// 居中
            mService.write(WoosimPrinterUtil.hexStringToBytes("1D 21 10"));
            mService.write("采购入库".getBytes("GBK"));
            mService.write("\n\n".getBytes("GBK"));
            mService.write(WoosimPrinterUtil.hexStringToBytes("1B 61 00"));// 居左
            mService.write(WoosimPrinterUtil.hexStringToBytes("1D 21 00"));
            contentStr = contentStr + "日　　期: " + type.getNotedate() + "\n";
            contentStr = contentStr + "店    铺: " + type.getHousename() + "\n";
            contentStr = contentStr + "供 应 商: " + type.getProvname() + "\n";
            contentStr = contentStr + "单 据 号: " + type.getNoteno() + "\n";
            if (type.getHandno() == null) {
                contentStr = contentStr + nextAddSpace("自 编 号: ", 24);
            } else {
                contentStr = contentStr + nextAddSpace("自 编 号: " + type.getHandno(), 24);
            }
            if (TextUtils.isEmpty(type.getOperant())) {
                contentStr = contentStr + headAddSpace("制单人:", 24) + "\n";
            } else {
                contentStr = contentStr + headAddSpace("制单人:" + type.getOperant(), 24) + "\n";
            }
            if (type.getRemark() != null && !"".equals(type.getRemark())) {
                contentStr = contentStr + "摘    要: " + type.getRemark() + "\n";
            }
            contentStr = contentStr + printDataList(list, hzfs, 1);// 打印明细
            contentStr = contentStr + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            boolean hasPermisson = CommonUtils.judgePrintPermission();
            // Unlike the order printers, the totals come from orderItem rather than from the
            // Wareinh fields.
            switch (hzfs) {// 打印合计
                case 0:
                    if (!hasPermisson) {
                        // 无采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace(orderItem.get("TOTALAMT") + "", 21)
                                + headAddSpace("****", 38) + "\n";
                    } else {
                        // 有采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace(orderItem.get("TOTALAMT") + "", 21)
                                + headAddSpace(df.format(Double.parseDouble(orderItem.get("TOTALCURR"))), 38)
                                + "\n";
                    }
                    break;
                case 1:
                    if (!hasPermisson) {
                        // 无采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace(orderItem.get("TOTALAMT") + "", 25)
                                + headAddSpace("****", 34) + "\n";
                    } else {
                        // 有采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace(orderItem.get("TOTALAMT") + "", 25)
                                + headAddSpace(df.format(Double.parseDouble(orderItem.get("TOTALCURR"))), 34)
                                + "\n";
                    }
                    break;
                case 2:
                    if (!hasPermisson) {
                        // 无采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace(orderItem.get("TOTALAMT") + "", 31)
                                + headAddSpace("****", 28) + "\n";
                    } else {
                        // 有采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace(orderItem.get("TOTALAMT") + "", 31)
                                + headAddSpace(df.format(Double.parseDouble(orderItem.get("TOTALCURR"))), 28)
                                + "\n";
                    }
                    break;

                default:
                    break;
            }
            //打印折让金额
            String showFREE = "折让金额:"+ headAddSpace(df.format(Double.parseDouble(orderItem.get("FREECURR"))), 59) + "\n";
            // Label "折让金额:" is 9 GBK bytes, and the amount is padded to 59, giving the 68-byte
            // line width used by every footer line below.
            contentStr = contentStr + showFREE;
            mService.write(contentStr.getBytes("GBK"));

            //以下是放大字体的输出
            mService.write(WoosimPrinterUtil.hexStringToBytes("1D 21 10"));
            //打印支付方式与对应的金额
            if (payments != null && payments.size() != 0) {
                for (PayWay p : payments) {
                    // Discount entries are skipped here because the discount is already printed
                    // once as the 折让金额 line from FREECURR.
                    if(!"折让".equals(p.getPayname())){
                        String paycur = p.getCurr();
                        String payname = p.getPayname();
                        double shoukuan2 = Double.parseDouble(paycur);
                        String pay = payname + ":"
                                + headAddSpace(df.format(shoukuan2), 68 - (payname + ":").getBytes("GBK").length);
                        mService.write(pay.getBytes("GBK"));
                    }

                }
            }
            //打印付款合计
            String showCheck ="付款合计:"+headAddSpace(df.format(Double.parseDouble(orderItem.get("CHECKCURR"))), 59) + "\n" ;
            // Printed while the enlarged font is still on. The next write must restore normal
            // size, or the debt lines would also print enlarged.
            mService.write(showCheck.getBytes("GBK"));
            mService.write(WoosimPrinterUtil.hexStringToBytes("1D 21 00"));
            //退出放大的输出

            //打印欠款金额
            String BALCURR0 = "上次欠款:" + headAddSpace(df.format(Double.parseDouble(orderItem.get("BALCURR0"))), 59) + "\n";
            // orderItem must hold BALCURR0, QKCURR and BALCURR, as well as TOTALCURR, FREECURR and
            // CHECKCURR, as numeric strings. A missing key makes Double.parseDouble(null) throw
            // NullPointerException and stops the copy part-way. A missing TOTALAMT only prints
            // "null".
            mService.write(BALCURR0.getBytes("GBK"));
            String QKCURR = "本次欠款:" + headAddSpace(df.format(Double.parseDouble(orderItem.get("QKCURR"))), 59) + "\n";
            mService.write(QKCURR.getBytes("GBK"));
            String BALCURR = "累计欠款:" + headAddSpace(df.format(Double.parseDouble(orderItem.get("BALCURR"))), 59) + "\n";
            mService.write(BALCURR.getBytes("GBK"));
            String split = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            mService.write(split.getBytes("GBK"));
            String address = type.getHouseAddress();
            String phone = type.getHousePhone();
            // Address and phone must be non-null. An empty value just omits that line.
            if (!address.equals("")) {
                String addressStr = "地    址: " + address + "\n";
                mService.write(addressStr.getBytes("GBK"));
            }
            if (!phone.equals("")) {
                String phoneStr = "电    话: " + phone + "\n";
                mService.write(phoneStr.getBytes("GBK"));
            }
            mService.write(("").getBytes("GBK"));
            mService.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }
    }


}
