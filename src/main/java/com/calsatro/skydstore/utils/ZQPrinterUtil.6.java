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
 * Formats and sends receipts to a Bluetooth printer. All text is GBK-encoded, and each method
 * repeats the whole receipt once per requested copy.
 */
public class ZQPrinterUtil {
    private String TOTAL;

    public final void printRefundouth(Wareouth type,
                                      List<Wareoutm> WareoutmNote, List<PayWay> paywayMoneyList, Map<String, String> strings,
                                      int hzfs,String quote,String printBottom,String printTop,
                                      BluetoothService service,String xxx,Context context)
            throws UnsupportedEncodingException {
        // Positions 3 to 16 of xxx are used as on/off flags ('1' means print). A null, empty or
        // short string is replaced by all '0's, so only the fixed lines print.
        if (TextUtils.isEmpty(xxx) || xxx.length()<16) {
            xxx = "00000000000000000000";
        }
        BluetoothService mService = service;
        DecimalFormat df = new DecimalFormat("#0.00");
        // quote is the copy count. It must parse as an integer, and "0" prints nothing.
        for (int j = 0; j < Integer.parseInt(quote); j++) {
            String msg = new String();
            // 打印抬头
            mService.write(hexStringToBytes("1B 61 01"));
            // The header is written in the style set here. The "00" writes below return the body
            // to normal style.
            mService.write(hexStringToBytes("1D 21 01"));
            if(!TextUtils.isEmpty(printTop)){
                mService.write((printTop + "\n").getBytes("GBK"));
            }
            mService.write("批发退库\n\n".getBytes("GBK"));
            mService.write(hexStringToBytes("1B 61 00"));
            mService.write(hexStringToBytes("1D 21 00"));
            mService.write(("日　　期: " + type.getNotedate() + "\n").getBytes("GBK"));
            if(xxx.charAt(5) == '1') {
                mService.write(("店    铺: " + type.getHousename() + "\n").getBytes("GBK"));
            }
            if(xxx.charAt(3) == '1') {
                mService.write(hexStringToBytes("1D 21 01"));
                mService.write(("客　　户: " + type.getCustname() + "\n").getBytes("GBK"));
            }
            mService.write(hexStringToBytes("1D 21 00"));
            if(xxx.charAt(4) == '1') {
                // custmoTel holds the address and ddd holds the phone. The labels below follow
                // those values, not the variable names.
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
            // Body lines are collected in msg and sent in one write, before the summary starts.
            msg = msg + ("单 据 号: " + type.getNoteno() + "\n");
            if(xxx.charAt(8) == '1') {
                if (!TextUtils.isEmpty(type.getHandno())) {
                    msg = msg + ("自 编 号: " + type.getHandno() + "\n");
                }
            }
            if(xxx.charAt(7) == '1') {
                if (!TextUtils.isEmpty(type.getRemark())) {
                    msg =msg + ("摘    要: " + type.getRemark() + "\n");
                }
            }
            // Flag 10 chooses the discount item list over the plain one.
            if (xxx.substring(10, 11).equals("1")) {
                msg = msg  + printDataListDiscount(WareoutmNote, hzfs, 0);
            } else {
                msg = msg + printDataList(WareoutmNote, hzfs, 0);

            }
            //汇总
            msg = msg
                    + "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
            mService.write(msg.getBytes("GBK"));
            mService.write(hexStringToBytes("1D 21 01"));
            // strings must hold TOTALCURR, FREECURR, CHECKCURR, BALCURR0, QKCURR and BALCURR as
            // numeric text. A missing key or an unparsable value throws partway through the copy.
            mService.write((nextAddSpace("总计:" + type.getTotalamt(), 34)
                    + nextAddSpace("总额:" + df.format(Double.parseDouble(strings.get("TOTALCURR"))), 34) + "\n")
                    .getBytes("GBK"));
            //退款金额合计
            double shoukuan = 0;
            //退款金额明细
            List<String> payArray = new ArrayList<>();
            // 统计各退款方式金额（折让除外）
            if (paywayMoneyList != null && paywayMoneyList.size() != 0) {
                for (PayWay p : paywayMoneyList) {
                    // 折让 is left out of both the refund total and the per-method list. Every other
                    // getCurr() must parse as a double.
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
            String shoukuancur = df.format(shoukuan);
            int len = 0;
            // 超出一行宽度时在前一项后换行，并在当前项前补齐空格
            for (int i = 0; i < payArray.size(); i++) {
                if (i == 0) {
                    // Widths are GBK byte counts, so a CJK character counts as 2. 68 bytes is the
                    // width of the separator line (34 full-width characters). For example,
                    // "退款合计:12.00  " is 16 bytes and "现金:12.00  " is 12 bytes, so the first item
                    // reaches len 28.
                    len = (("退款合计:" + shoukuancur + "  ").getBytes("GBK").length + payArray.get(i).getBytes("GBK").length);
                } else {
                    len = len + payArray.get(i).getBytes("GBK").length;
                }
                if (len > 68) {
                    String s = payArray.get(i - 1);
                    s += "\n";
                    payArray.set(i - 1, s);
                    String s2 = payArray.get(i);
                    // The wrapped item is padded to its own bytes plus the 退款合计 prefix bytes,
                    // which places it under the first item rather than at the margin.
                    s2 = headAddSpace(
                            payArray.get(i),
                            s2.getBytes("GBK").length
                                    + ("退款合计:" + shoukuancur + "  ")
                                    .getBytes("GBK").length);
                    len = s2.length();
                    payArray.set(i, s2);
                }
            }
            int size = payArray.size();
            // With no methods the total line ends here. Otherwise the method items continue on the
            // same line.
            if (size == 0) {
                mService.write(("退款合计:" + shoukuancur + "\n").getBytes("GBK"));
            } else {
                mService.write(("退款合计:" + shoukuancur + "  ").getBytes("GBK"));
            }
            mService.write(hexStringToBytes("1D 21 00"));
            for (int i = 0; i < payArray.size(); i++) {
                // Method items print only when there are fewer than 4 of them. With 4 or more,
                // only 退款合计 appears.
                if (size < 4) {
                    if (i + 1 == size) {
                        mService.write((payArray.get(i) + "\n").getBytes("GBK"));
                    } else {
                        mService.write(payArray.get(i).getBytes("GBK"));
                    }
                }
            }
            mService.write(
                    "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n".getBytes("GBK"));
            // Amounts print two per line. The left one is padded to 24 and the right one ends the
            // line.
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
            // 累计欠款 leaves the line open. The salesman or a bare newline below closes it.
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

            if(xxx.charAt(12) == '1') {
                String totalcost = type.getTotalcost();
                if (TextUtils.isEmpty(totalcost)) {
                    totalcost = "0.00";
                }
                // The cost is padded and left open for 销售部门 on the same line. When flag 13 is off,
                // a newline closes it.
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
            if (xxx.charAt(16) == '1') {
                if (!TextUtils.isEmpty(type.getHouseImageUrl())) {
                    // new Handler() binds to the calling thread's Looper, so this method must run
                    // on a thread that has one. The image is fetched after 1 s, so for several
                    // copies every copy's text is sent before any image.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context).load("http://dfs.example/image/" + type.getHouseImageUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    try {
                                        // Print time and the trailing feed are written only when
                                        // the bitmap arrives. If loading fails, neither is printed
                                        // for this copy.
                                        mService.write(("打印时间: " + getTime() + " \n").getBytes("GBK"));
                                        // The bitmap is converted to grayscale before draw2PxPoint
                                        // turns it into printer bytes.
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
                    mService.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
                }
            } else {
                mService.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
            }
        }
    }

    public final void printTempcheckh(Tempcheckh type,
                                      List<Wareoutm> WareoutmNote, int hzfs, String string, BluetoothService service)
            throws UnsupportedEncodingException {
        BluetoothService mService = service;
        // string is the copy count and must parse as an integer.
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
            if (type.getHandno() == null) {
                // 自编号 is padded to 24 so that 制单人 shares its line. The newline after 制单人 ends that
                // line.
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
            // hzfs selects the column layout. Each case splits 59 columns between quantity and
            // amount (24+35, 25+34, 33+26). Any other value prints no total line between the
            // separators.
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

    public final void printAllotinh(Allotinh type,
                                    List<Wareoutm> WareoutmNote, int hzfs, String string,String xxx,
                                    BluetoothService service)
            throws UnsupportedEncodingException {
        // Positions 5 to 8 and 15 of xxx are used as flags here. Invalid strings become all '0's,
        // which drops every optional line.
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
            // Flag 5 prints the source store (调出方) and flag 6 prints the destination store (调入方).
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
            }
            if (xxx.charAt(7)=='1') {
                if (!TextUtils.isEmpty(type.getRemark())) {
                    msg = msg  + "摘    要: " + type.getRemark() + "\n";
                }
            }
            msg = msg  + printDataList2(WareoutmNote, hzfs);
            // Long bodies are sent in 100-character pieces. Splitting by characters means a GBK
            // character is never cut across writes. For example, 230 characters go out as 0–100,
            // 100–200 and 200–230.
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
            // The body has already been sent, so msg is reused here for the summary block only.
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

}
