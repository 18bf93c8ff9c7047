package com.calsatro.skydstore.utils;

import android.content.Context;
import android.text.TextUtils;

import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.domain.Firsthouseh;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Wareinh;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.domain.Wareoutm;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds receipt text and sends it to a Bluetooth printer.
 */
public class WoosimPrinterUtil {
    private String TOTAL;

    /**
     * 期初入库的打印
     *
     * @param printcls  打印的数据集合
     * @param list      打印的明细数据
     * @param hzfs      明细的排版方式
     * @param quote     打印的份数
     * @param mcmdBconn 与打印机的连接
     * @throws UnsupportedEncodingException
     */
    public final void printFirsthouseh(Firsthouseh printcls, List<Wareoutm> list,
                                       int hzfs, String quote, BluetoothService mcmdBconn) throws UnsupportedEncodingException {
        // Each pass prints one full copy. quote must be a decimal integer, or parseInt throws. A
        // value of zero or less prints nothing.
        for (int j = 0; j < Integer.parseInt(quote); j++) {
            String h = new String();
            /*********** 第一行 期初入库 ****************/
            mcmdBconn.write(hexStringToBytes("1B 61 01"));
            // The size set here is reset right after the title, so only the title prints enlarged.
            // The command sent before it is sent again after, with a different last byte.
            mcmdBconn.write(hexStringToBytes("1D 21 10")); // 字体大小
            byte[] titlebyte =
                    ("期初入库" + "\n\n").getBytes("GBK");
            mcmdBconn.write(titlebyte);
            mcmdBconn.write(hexStringToBytes("1B 61 00"));
            mcmdBconn.write(hexStringToBytes("1D 21 00")); // 字体大小
            /********** 单号等数据 ********************/
            String i = "日　　期: " + printcls.getNotedate() + "\n";
            i = i + "店    铺: " + printcls.getHousename() + "\n";
            i = i + "单 据 号: " + printcls.getNoteno() + "\n";

            // A null hand number still prints the label. Unlike the remark below, this line is
            // never left out.
            if (printcls.getHandno() == null) {
                //手编
                i += nextAddSpace("自 编 号: ", 24);
            } else {
                i += nextAddSpace("自 编 号: " + printcls.getHandno(), 24);
            }

            if (TextUtils.isEmpty(printcls.getOperant())) {
                i = i + headAddSpace("制单人:", 24) + "\n";
            } else {
                i = i + headAddSpace("制单人:" + printcls.getOperant(), 24) + "\n";
            }


            // The remark line is left out entirely when the remark is null or empty.
            if (printcls.getRemark() != null
                    && !"".equals(printcls.getRemark())) {
                i = i + "摘    要: " + printcls.getRemark() + "\n";
            }
            /***************** 列表单须据 ******************/
            i = i + printDataList2(list, hzfs);

            /*************  合计 **************/
            i = i + "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";

            DecimalFormat df = new DecimalFormat("#0.00");
            // Each layout splits the totals row into widths that add up to 59: 24+35, 25+34 or
            // 33+26, to line up with the detail columns for that hzfs. Any other hzfs prints no
            // totals row.
            switch (hzfs) {
                case 0:
                    i = i + TOTAL
                            + headAddSpace("" + printcls.getTotalamt(), 24)
                            + headAddSpace(df.format(Double
                            .parseDouble(printcls.getTotalcurr())), 35) + "\n";
                    break;
                case 1:
                    i = i + TOTAL
                            + headAddSpace("" + printcls.getTotalamt(), 25)
                            + headAddSpace(df.format(Double
                            .parseDouble(printcls.getTotalcurr())), 34) + "\n";
                    break;
                case 2:

                    i = i + TOTAL
                            + headAddSpace("" + printcls.getTotalamt(), 33)
                            + headAddSpace(df.format(Double
                            .parseDouble(printcls.getTotalcurr())), 26) + "\n";
                    break;
                default:
                    break;
            }

            i = i + "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
            i = h + i; // 获得字符串数据
            // 获得字节数组并打印
            i = i + "打印时间: " + getTime() + " \n\n\n\n";
            byte[] sendi = i.getBytes("GBK");
            mcmdBconn.write(sendi);
        }
    }


    /**
     * 采购退货的打印
     *
     * @param printcls  打印的数据集合
     * @param list      打印的明细数据
     * @param hzfs      明细的排版方式
     * @param quote     打印的份数
     * @param foot      打印抬脚
     * @param head      打印抬头
     * @param mcmdBconn 与打印机的连接
     * @throws UnsupportedEncodingException
     */
    public final void printRefoundinh(Wareinh printcls, List<Wareoutm> list,
                                      int hzfs, String quote, String foot, String head, BluetoothService mcmdBconn)
            throws UnsupportedEncodingException {
        for (int j = 0; j < Integer.parseInt(quote); j++) {
            String h = new String();
            /*********** 第一行 采购退货 ****************/
            mcmdBconn.write(hexStringToBytes("1B 61 01"));
            mcmdBconn.write(hexStringToBytes("1D 21 10")); // 字体大小
            if(head != null && !"".equals(head)){
                byte[] headByte = (head + "\n")
                        .getBytes("GBK");
                mcmdBconn.write(headByte);
            }
            byte[] titlebyte = ("采购退货" + "\n\n").getBytes("GBK");
            mcmdBconn.write(titlebyte);
            mcmdBconn.write(hexStringToBytes("1B 61 00"));
            mcmdBconn.write(hexStringToBytes("1D 21 00")); // 字体大小
            /********** 单号等数据 ********************/
            String i = "日　　期: " + printcls.getNotedate() + "\n";
            i = i + "店    铺: " + printcls.getHousename() + "\n";
            i = i + "供 应 商: " + printcls.getProvname() + "\n";
            i = i + "单 据 号: " + printcls.getNoteno() + "\n";

            if (printcls.getHandno() == null) {
                //手编
                i += nextAddSpace("自 编 号: ", 24);
            } else {
                i += nextAddSpace("自 编 号: " + printcls.getHandno(), 24);
            }

            if (TextUtils.isEmpty(printcls.getOperant())) {
                i = i + headAddSpace("制单人:", 24) + "\n";
            } else {
                i = i + headAddSpace("制单人:" + printcls.getOperant(), 24) + "\n";
            }

            if (printcls.getRemark() != null
                    && !"".equals(printcls.getRemark())) {
                i = i + "摘    要: " + printcls.getRemark() + "\n";
            }
            /***************** 列表单须据 ******************/
            i = i + printDataList(list, hzfs, 1);

            /*************  合计 **************/
            i = i + "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
            DecimalFormat df = new DecimalFormat("#0.00");
            // The permission is checked once per copy, before the totals row is built.
            boolean hasPermisson = CommonUtils.judgePrintPermission();

            //是否有打印权限
            switch (hzfs) {
                case 0:
                    if(!hasPermisson){
                        i = i + TOTAL + headAddSpace("" + printcls.getTotalamt(), 21)
                                + headAddSpace("****",38) + "\n";
                    }else {
                        i = i + TOTAL + headAddSpace("" + printcls.getTotalamt(), 21)
                                + headAddSpace(df.format(Double
                                .parseDouble(printcls.getTotalcurr())), 38) + "\n";
                    }
                    break;
                case 1:
                    if(!hasPermisson){
                        i = i + TOTAL + headAddSpace("" + printcls.getTotalamt(), 25)
                                + headAddSpace("****",34) + "\n";
                    }else {
                        i = i + TOTAL + headAddSpace("" + printcls.getTotalamt(), 25)
                                + headAddSpace(df.format(Double
                                .parseDouble(printcls.getTotalcurr())), 34) + "\n";
                    }
                    break;
                case 2:
                    if(!hasPermisson){
                        i = i + TOTAL + headAddSpace("" + printcls.getTotalamt(), 31)
                                + headAddSpace("****",28) + "\n";
                    }else {
                        i = i + TOTAL + headAddSpace("" + printcls.getTotalamt(), 31)
                                + headAddSpace(df.format(Double
                                .parseDouble(printcls.getTotalcurr())), 28) + "\n";
                    }
                    break;
                default:
                    break;
            }
            i = i + "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";

            /******* 打印地址和电话 ******/
            String address = printcls.getHouseAddress();
            String phone = printcls.getHousePhone();

            // A null or empty address or phone leaves out its whole line.
            if(!"".equals(address) && address != null){
                i = i + "地    址: " + address + "\n";
            }
            if(!"".equals(phone) && phone != null){
                i = i + "电    话: " + phone + "\n";
            }

            /****** 打印抬脚 *******/
            i += foot + "\n";
            i = h + i; // 获得字符串数据
            // 获得字节数组并打印
            i = i + "打印时间: " + getTime() + " \n\n\n\n";
            byte[] sendi = i.getBytes("GBK");
            mcmdBconn.write(sendi);
        }
    }


    /**
     * 批发退货的打印
     *
     * @param printcls  打印的数据集合
     * @param list      打印的明细数据
     * @param payway    付款方式
     * @param map       合计与欠款数据
     * @param hzfs      明细的排版方式
     * @param quote     打印的份数
     * @param footer    打印抬脚
     * @param head      打印抬头
     * @param mcmdBconn 与打印机的连接
     * @param setCode   打印的控制数据
     * @throws UnsupportedEncodingException
     */
    public final void printRefundouth(Wareouth printcls, List<Wareoutm> list,
                                      List<PayWay> payway, Map<String, String> map, int hzfs,
                                      String quote, String footer, String head, BluetoothService mcmdBconn,
                                      String setCode, Context context) throws UnsupportedEncodingException {
        // 控制数据不全时全部按不打印处理
        if(TextUtils.isEmpty(setCode) || setCode.length() < 16){
            // Flags are read by position up to index 15, so a shorter code would throw. An empty
            // or short code is replaced by all zeros, which turns every optional line off. Used
            // positions: 3 customer, 4 phone and address, 5 store, 7 remark, 8 hand number, 12
            // sales cost, 13 department, 14 salesman, 15 operator. Only '1' enables a line.
            setCode = "00000000000000000000";
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        for (int j = 0; j < Integer.parseInt(quote); j++) {
            String h = new String();
            /*********** 第一行 批发退库 ****************/
            mcmdBconn.write(hexStringToBytes("1B 61 01"));
            mcmdBconn.write(hexStringToBytes("1D 21 10")); // 字体大小
            if(!TextUtils.isEmpty(head)){
                byte[] headByte = (head + "\n")
                        .getBytes("GBK");
                mcmdBconn.write(headByte);
            }
            h = "批发退库" + "\n\n";
            byte[] titlebyte = h.getBytes("GBK");
            mcmdBconn.write(titlebyte);
            mcmdBconn.write(hexStringToBytes("1B 61 00"));
            mcmdBconn.write(hexStringToBytes("1D 21 00")); // 字体大小
            /********** 单号等数据 ********************/
            h = "日　　期: " + printcls.getNotedate() + "\n";
            mcmdBconn.write(h.getBytes("GBK"));

            if (setCode.charAt(5) == '1') {
                h = "店    铺: " + printcls.getHousename() + "\n";
                mcmdBconn.write(h.getBytes("GBK"));
            }

            // Only the customer line is enlarged. The reset below runs whether or not the customer
            // line was printed.
            if (setCode.charAt(3) == '1') {
                mcmdBconn.write(hexStringToBytes("1D 21 10")); // 字体大小
                h = ("客　　户: " + printcls.getCustname() + "\n");
                mcmdBconn.write(h.getBytes("GBK"));
            }
            mcmdBconn.write(hexStringToBytes("1D 21 00")); // 字体大小
            if (setCode.charAt(4) == '1') {
                String custmoAddress = printcls.getCustomAddress();
                String custmoTel = printcls.getCustmoTel();
                // Null address and phone are replaced by empty text, so both labels print without
                // the word null.
                if (custmoAddress == null) {
                    custmoAddress = "";
                }
                if (custmoTel == null) {
                    custmoTel = "";
                }
                h = "电    话: " + custmoTel + "\n";
                mcmdBconn.write(h.getBytes("GBK"));
                h = ("地    址: " + custmoAddress + "\n");
                mcmdBconn.write(h.getBytes("GBK"));
            }

            String i = "单 据 号: " + printcls.getNoteno() + "\n";
            if (setCode.charAt(8) == '1') {

                if (!TextUtils.isEmpty(printcls.getHandno())) {
                    i = i + "自 编 号: " + printcls.getHandno() + "\n";
                }
            }
            //打印摘要
            if (setCode.charAt(7) == '1') {

                if (!TextUtils.isEmpty(printcls.getRemark())) {
                    i = i + "摘    要: " + printcls.getRemark() + "\n";
                }
            }

            /***************** 列表单须据 ******************/
            i += printDataList(list, hzfs, 0);
            /*************  合计 **************/
            i = i + "\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n";
            // Header and detail lines go out before the totals because the totals row is printed
            // at the enlarged size. Size commands must be written between text writes, so the text
            // cannot be joined into one string.
            mcmdBconn.write(i.getBytes("GBK"));
            mcmdBconn.write(hexStringToBytes("1D 21 10"));
            // The map must hold TOTALCURR, FREECURR, CHECKCURR, BALCURR0, QKCURR and BALCURR as
            // numeric strings. A missing key or a non-numeric value makes Double.parseDouble
            // throw, and the receipt stops partway.
            String totalcur = nextAddSpace("总计:" + printcls.getTotalamt(), 34)
                    + nextAddSpace("总额:" + df.format(Double.parseDouble(map.get("TOTALCURR"))), 34) + "\n";
            mcmdBconn.write(totalcur.getBytes("GBK"));

            // 付款金额 合计
            double paysum = 0;
            List<String> alPaytype = new ArrayList<String>();
            if (payway != null && payway.size() != 0) {
                for (PayWay payway2 : payway) {

                    // Entries named 折让 are left out of both the refund sum and the payment list.
                    // The discount printed below comes from FREECURR instead.
                    if("折让".equals(payway2.getPayname())){
                        continue;
                    }
                    String curr = payway2.getCurr();
                    String payname = payway2.getPayname();
                    // Each payment amount must parse as a number, or the whole print throws.
                    double currd = Double.parseDouble(curr);
                    paysum += currd;
                    String pay = payname + ":" + df.format(currd) + "  ";
                    alPaytype.add(pay);
                }
            }

            int nL = 0;
            String paysum2 = df.format(paysum);
            // 一行放不下时换行，并在下一行前补齐空格
            for (int z = 0; z < alPaytype.size(); z++) {
                if (z == 0) {
                    nL = alPaytype.get(z).getBytes("GBK").length
                            + ("退款合计:" + paysum2 + "  ").getBytes("GBK").length;
                } else {
                    nL = nL + alPaytype.get(z).getBytes("GBK").length;
                }

                // The limit of 68 GBK bytes equals the width of the separator lines: 34 full-width
                // characters at two bytes each. When the running width passes it, the previous
                // entry is ended with a newline and the current one is padded so the wrapped row
                // starts below the first entry, not under the total label.
                if (nL > 68) {
                    String a1 = alPaytype.get(z - 1);
                    String a2 = alPaytype.get(z - 1) + "\n";
                    alPaytype.set(z - 1, a2);
                    String a3 = alPaytype.get(z);
                    int n1 = a3.getBytes("GBK").length;
                    int nn = ("退款合计:" + paysum2 + "  ").getBytes("GBK").length;
                    a3 = headAddSpace(a3, n1 + nn);
                    nL = a3.length();
                    alPaytype.set(z, a3);
                }

            }
            int length = alPaytype.size();
            // With no payment entries, the total line must end itself; otherwise the entries
            // printed below supply the newline.
            if (length == 0) {
                mcmdBconn.write(("退款合计:" + paysum2 + "\n").getBytes("GBK"));
            } else {
                mcmdBconn.write(("退款合计:" + paysum2 + "  ").getBytes("GBK"));
            }
            // The size is reset only after the refund-total label, so that label is enlarged and
            // the payment entries are normal size.
            mcmdBconn.write(hexStringToBytes("1D 21 00"));
            for (int a = 0; a < alPaytype.size(); a++) {
                // Entries are printed only when there are fewer than four. With four or more, only
                // the refund total is printed, and its line ends with two spaces and no newline.
                // With one to three, they follow the total on the same row and the last one ends
                // the line.
                if (a + 1 == length && length < 4) {
                    mcmdBconn.write((alPaytype.get(a) + "\n")
                            .getBytes("GBK"));
                } else if(length < 4){
                    mcmdBconn.write((alPaytype.get(a))
                            .getBytes("GBK"));
                }
            }


            /*************  合计 **************/
            String str7 = "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
            mcmdBconn.write(str7.getBytes("GBK"));
            // Totals print in pairs. The left item is laid out with width 24 and no newline, and
            // the right item ends the row.
            String f = nextAddSpace(("折让金额:" + df.format(Double
                    .parseDouble(map.get("FREECURR")))), 24);
            str7 = f;
            mcmdBconn.write(str7.getBytes("GBK"));

            String f2;

            f2 = "应结金额:" + df.format(Double.parseDouble(map.get("CHECKCURR")))
                    + "\n";

            mcmdBconn.write(f2.getBytes("GBK"));

            //打印上次欠款/本次欠款/累计欠款
            f = nextAddSpace(("上次欠款:" + df.format(Double.parseDouble(map.get("BALCURR0")))), 24);
            str7 = f;
            mcmdBconn.write(str7.getBytes("GBK"));

            f2 = "本次欠款:" + df.format(Double.parseDouble(map.get("QKCURR")))
                    + "\n";
            mcmdBconn.write(f2.getBytes("GBK"));

            f = nextAddSpace(("累计欠款:" + df.format(Double.parseDouble(map.get("BALCURR")))), 24);
            str7 = f;
            mcmdBconn.write(str7.getBytes("GBK"));

            /**
             * 打印销售人、销售费用/部门
             */
            if (setCode.charAt(14) == '1') {
                String saleMan = printcls.getSaleman();
                if(saleMan==null){
                    saleMan = "";
                }
                h = "销 售 人: " + saleMan + "\n";
                mcmdBconn.write(h.getBytes("GBK"));
            } else {
                h = "\n";
                mcmdBconn.write(h.getBytes("GBK"));
            }

            // The department check is repeated in both branches, so it prints whether or not the
            // sales cost is shown. When the cost is shown, the department or a bare newline
            // completes the cost's row.
            if (setCode.charAt(12) == '1') {
                String xsfy = printcls.getTotalcost();
                if (TextUtils.isEmpty(xsfy)) {
                    xsfy = "0.00";
                }
                h = nextAddSpace("销售费用: " + df.format(Double.parseDouble(xsfy)), 24);
                mcmdBconn.write(h.getBytes("GBK"));


                if (setCode.charAt(13) == '1') {
                    String xsbm = printcls.getDptname();
                    if (xsbm == null) {
                        xsbm = "";
                    }
                    h = "销售部门: " + xsbm +"\n";
                    mcmdBconn.write(h.getBytes("GBK"));
                } else {
                    h = "\n";
                    mcmdBconn.write(h.getBytes("GBK"));
                }
            } else {
                if (setCode.charAt(13) == '1') {
                    String xsbm = printcls.getDptname();
                    if (xsbm == null) {
                        xsbm = "";
                    }
                    h = "销售部门: " + xsbm +"\n";
                    mcmdBconn.write(h.getBytes("GBK"));
                } else {
                    h = "\n";
                    mcmdBconn.write(h.getBytes("GBK"));
                }
            }


            String str6 = "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
            mcmdBconn.write(str6.getBytes("GBK"));
            String f3;
            // The operator line depends on flag 15. A null operator prints the label alone.
            if (setCode.charAt(15) == '1') {
                String openrant = printcls.getOperant();
                if (openrant == null) {
                    mcmdBconn.write(("制 单 人: " + "\n")
                            .getBytes("GBK"));
                } else {
                    f3 = "制 单 人: " + printcls.getOperant() + "\n";
                    mcmdBconn.write(f3.getBytes("GBK"));
                }
            }
            if (!TextUtils.isEmpty(footer)) {
                mcmdBconn.write((footer + "\n")
                        .getBytes("GBK"));
            }
            mcmdBconn.write("".getBytes("GBK"));
            String i2;
            i2 = "打印时间: " + getTime() + " \n";
            // The trailing blank lines leave space after the print time before the next copy.
            byte[] bytes = (i2 + "\n\n\n").getBytes("GBK");
            mcmdBconn.write(bytes);
        }
    }
}
