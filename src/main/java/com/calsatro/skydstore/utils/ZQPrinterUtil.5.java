package com.calsatro.skydstore.utils;

import android.text.TextUtils;

import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.domain.Firsthouseh;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Wareinh;
import com.calsatro.skydstore.domain.Wareoutm;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * Builds purchase tickets as GBK-encoded text mixed with ESC/POS control bytes and writes them to
 * a BluetoothService, one copy per loop pass.
 */
public class ZQPrinterUtil {

    private String TOTAL;

    /**
     * Prints num copies of a purchase-in ticket. p must hold numeric strings under FREECURR,
     * CHECKCURR, BALCURR0, QKCURR and BALCURR, and under TOTALCURR when print permission is
     * granted. A missing or non-numeric value throws from Double.parseDouble partway through a
     * copy, after earlier lines have already been sent.
     */
    public final void printWareinh(Wareinh pt, List<Wareoutm> list,
                                   List<PayWay> payWay, Map<String, String> p,
                                   int hzfs, String num, String footer,
                                   String header, String bbb,
                                   BluetoothService patList)
            throws UnsupportedEncodingException {
        // bbb is a flag string read at indexes 3, 5, 7, 8, 10 and 15, so it needs at least 16
        // characters. A shorter or empty value becomes all '0', which fails every flag check, so
        // only the fixed lines print.
        if (TextUtils.isEmpty(bbb) || bbb.length() < 16) {
            bbb = "00000000000000000000";
        }
        // A non-numeric num throws NumberFormatException before anything is sent. Zero or a
        // negative count prints nothing.
        int count = Integer.parseInt(num);
        BluetoothService pl = patList;
        DecimalFormat df = new DecimalFormat("#0.00");
        for (int j = 0; j < count; j++) {
            new String();
            String msg;
            // Centre and enlarge before the title, then reset both before the body. Without the
            // reset the body would print centred and enlarged too.
            byte[] cmd = ZQPrinterUtil.hexStringToBytes("1B 61 01");// 居中打印
            pl.write(cmd);
            cmd = ZQPrinterUtil.hexStringToBytes("1D 21 01");// 字体变大为标准2倍
            pl.write(cmd);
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
            if (bbb.charAt(5) == '1') {
                msg += "店    铺: " + pt.getHousename() + "\n";
            }
            if (bbb.charAt(3) == '1') {
                msg += "供 应 商: " + pt.getProvname() + "\n";
            }
            msg += "单 据 号: " + pt.getNoteno() + "\n";
            if (bbb.charAt(8) == '1') {
                if (pt.getHandno() == null) {
                    // No newline is added here, so the operator field, when printed, shares this
                    // row.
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
            }
            if (bbb.charAt(7) == '1') {
                if (!TextUtils.isEmpty(pt.getRemark())) {
                    msg += "摘    要: " + pt.getRemark() + "\n";
                }
            }
            // Flag 10 picks the discount layout. It also picks which column widths the total row
            // uses below, so the two must stay in step.
            if (bbb.charAt(10) == '1') {
                msg += printDataListDiscount(list, hzfs, 1);
            } else {
                msg += printDataList(list, hzfs, 1);
            }

            msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
            if (bbb.charAt(10) == '1') {
                // Without print permission the amount column shows "****", while the quantity
                // still prints.
                boolean hasPermisson = CommonUtils.judgePrintPermission();
                // Only hzfs 0, 1 and 2 produce a total row. Any other value skips it silently.
                switch (hzfs) {
                    case 0:
                        if (!hasPermisson) {
                            // In every branch the two width arguments add up to 59, the same width
                            // used for the amount lines below, so change them as a pair.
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

            msg += "免单金额:" + headAddSpace(df
                    .format(Double.parseDouble(p.get("FREECURR"))), 59)
                    + "\n";
            // The body goes out before the size change. The payment block is printed enlarged and
            // must sit between its own size commands.
            pl.write(msg.getBytes("GBK"));
            cmd = ZQPrinterUtil.hexStringToBytes("1D 21 01");
            pl.write(cmd);
            //付款方式打印
            if (payWay != null && payWay.size() != 0) {
                for (final PayWay p1 : payWay) {
                    // Entries named 折让 are not listed as payment lines. Each other entry's getCurr
                    // must parse as a number.
                    if (!"折让".equals(p1.getPayname())) {
                        String fukuan = p1.getCurr();
                        String fksj = p1.getPayname();
                        String pay = "";
                        double shoukuan2 = Double.parseDouble(fukuan);
                        // The amount width is 68 minus the label's GBK byte length, and each
                        // Chinese character counts as two bytes. A two-character name plus ":" is
                        // 5 bytes, which leaves 63, so every payment line totals 68 bytes.
                        pay = fksj + ":" + headAddSpace(df.format(shoukuan2), 68 - (fksj + ":").getBytes("GBK").length);
                        pl.write(pay.getBytes("GBK"));
                    }
                }
            }
            msg = "付款合计:" + headAddSpace(df
                    .format(Double.parseDouble(p.get("CHECKCURR"))), 59)
                    + "\n";
            pl.write(msg.getBytes("GBK"));
            // Back to normal size for the balance lines. Without this, the rest of the ticket
            // would stay enlarged.
            cmd = ZQPrinterUtil.hexStringToBytes("1D 21 00");
            pl.write(cmd);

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
            // Address and phone must be non-null here, because calling equals on null throws.
            if (!adress.equals("")) {
                msg = "地    址: " + adress + "\n";
                pl.write(msg.getBytes("GBK"));
            }
            if (!linkphone.equals("")) {
                msg = "电    话: " + linkphone + "\n";
                pl.write(msg.getBytes("GBK"));
            }
            if (footer != null && !"".equals(footer)) {
                msg = footer + "\n";
                pl.write(msg.getBytes("GBK"));
            }
            String py = "";
            pl.write(py.getBytes("GBK"));
            // The trailing blank lines keep consecutive copies apart on the paper.
            py = "打印时间: " + getTime() + " " + "\n" + "\n" + "\n" + "\n";
            pl.write(py.getBytes("GBK"));
        }
    }


    /**
     * Prints num copies of an opening-stock ticket. It takes no flag string, so store, doc number,
     * handno and operator always print. Totals come from pt, and getTotalcurr must parse as a
     * number. Size commands stay fixed after the header, so the body and time go out in one write.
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
            msg += printDataList2(list, hzfs);

            msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
            // The widths again sum to 59 for each hzfs. Values other than 0, 1 and 2 leave the
            // total row out.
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
     * Prints num copies of a purchase-return ticket, with the same flag rules and layout as
     * printWareinh. Totals come from pt rather than a map, and there is no payment or balance
     * section. With no size change after the header, the whole body goes out in a single write.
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
            // Always two decimals with at least one integer digit. For example, 1234.5 becomes
            // "1234.50" and 0.5 becomes "0.50".
            DecimalFormat df = new DecimalFormat("#0.00");
            boolean hasPermisson = CommonUtils.judgePrintPermission();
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
            // Unlike printWareinh, this tolerates a null address or phone and simply omits the
            // line.
            if (!"".equals(adress) && adress != null) {
                msg += "地    址: " + adress + "\n";
            }
            if (!"".equals(linkphone) && linkphone != null) {
                msg += "电    话: " + linkphone + "\n";
            }
            msg += footer + "\n";
            String py = "";
            py += msg;
            py += "打印时间: " + getTime() + " " + "\n" + "\n" + "\n" + "\n";
            pl.write(py.getBytes("GBK"));
        }
    }


}
