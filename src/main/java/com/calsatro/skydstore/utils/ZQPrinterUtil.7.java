package com.calsatro.skydstore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.domain.Allotouth;
import com.calsatro.skydstore.domain.Custorderh;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.domain.Wareoutm;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds receipts as GBK-encoded text and sends them, together with raw command bytes, through
 * BluetoothService. Each print method repeats the whole receipt printNum times.
 */
public class ZQPrinterUtil {


    private String TOTAL;
    int sellNum, returnNum;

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
            // An empty or short switch string is replaced by all zeros, which turns every optional
            // field off. Only the date, note number, item list, totals and print time remain.
            param = "00000000000000000000";
        }
        // printNum must parse as an int, otherwise NumberFormatException is thrown before anything
        // is sent. It is parsed again on every pass, and zero or a negative value prints nothing.
        for (int j = 0; j < Integer.parseInt(printNum); j++) {
            String printStr = new String();
            // Centering and the title are sent on their own before the body. Alignment is then put
            // back to left so the body prints left-aligned.
            bls.write(hexStringToBytes("1B 61 01"));//居中
            bls.write(hexStringToBytes("1D 21 01"));
            bls.write("调拨出库\n\n".getBytes("GBK"));
            bls.write(hexStringToBytes("1B 61 00"));//回复左对齐
            bls.write(hexStringToBytes("1D 21 00"));

            printStr = "日　　期: " + allotouth.getNotedate() + "\n";
            if(param.charAt(5)=='1'){
                printStr += "调 出 方: " + allotouth.getHousename() + "\n";
            }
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
            }
            if(param.charAt(7)=='1'){
                if(!TextUtils.isEmpty(allotouth.getRemark())){
                    printStr += "摘    要: " + allotouth.getRemark() + "\n";
                }
            }
            printStr += printDataList2(data, hzfs);
            // Short bodies go out in a single write. The 256 threshold is measured with
            // DataTools.length, not String.length.
            if(DataTools.length(printStr)<256){
                bls.write(printStr.getBytes("GBK"));
            }else{
                // 内容较长时分段发送
                String dataStr = "";
                int strLen = 100;
                // substring counts chars, not bytes, so each 100-char slice is encoded whole and a
                // two-byte GBK character is never split between writes. For a 250-char body the
                // slices are 0–99, 100–199 and 200–249.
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
            switch (hzfs) {
                case 0:
                    // In all three layouts the two column widths add up to 59 (24+35, 25+34,
                    // 33+26), so only the split between the columns changes. Any other hzfs leaves
                    // out the totals line but keeps both separator lines. getTotalcurr must be a
                    // numeric string; null or empty makes parseDouble throw partway through a
                    // copy.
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
            // This receipt has no switch string, so the customer, note number, self-assigned
            // number and operator lines are always printed. A null handno prints the label with no
            // value.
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
        DecimalFormat df = new DecimalFormat("#0.00");
        // param 的每一位是一个打印开关，'1' 表示打印对应项
        if (TextUtils.isEmpty(param)||param.length()<16){
            // Same fallback as in printAllotouth: a missing or short switch string turns every
            // optional field off.
            param = "00000000000000000000";
        }
        for (int j = 0; j < Integer.parseInt(printNum); j++) {
            String printStr = new String();

            bls.write(hexStringToBytes("1B 61 01"));//居中
            bls.write(hexStringToBytes("1D 21 01"));
            // Optional header text is written after centering is switched on, so it prints
            // centered above the title.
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
            if(param.charAt(3)=='1'){
                bls.write(hexStringToBytes("1D 21 01"));
                bls.write(("客　　户: " + wareouth.getCustname() + "\n").getBytes("GBK"));
            }
            // This is written whether or not the customer line ran, so the following lines always
            // start from the same setting as the one sent at 216.
            bls.write(hexStringToBytes("1D 21 00"));
            if(param.charAt(4)=='1'){
                String address = wareouth.getCustomAddress();
                String phone = wareouth.getCustmoTel();
                // A missing phone or address prints as an empty value instead of "null".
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
            // Switch 10 chooses printDataListDiscount over printDataList. Both are built with the
            // same hzfs.
            if (param.substring(10,11).equals("1")){
                printStr += printDataListDiscount(data, hzfs,0);
            }else {
                printStr += printDataList(data, hzfs, 0);
            }


            printStr += "\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n";
            bls.write(printStr.getBytes("GBK"));
            bls.write(hexStringToBytes("1D 21 01"));
            bls.write((TOTAL + headAddSpace("销售 :"+sellNum/(j+1), 29) + headAddSpace("退货 :"+returnNum/(j+1), 30) + "\n").getBytes("GBK"));

            // The total map must hold TOTALCURR, FREECURR, CHECKCURR, BALCURR0, QKCURR and BALCURR
            // as numeric strings. A missing key makes parseDouble throw NullPointerException.
            bls.write((("总    额:" + df.format(Double.parseDouble(total.get("TOTALCURR")))) + "\n").getBytes("GBK"));

            double shoukuan = 0;
            List<String> payArray = new ArrayList<>();
            if(payWayList.size() == 0 || payWayList==null){

            }else{
                for (PayWay pay : payWayList) {
                    // 折让 entries are left out of both the collected total and the printed payment
                    // list.
                    if("折让".equals(pay.getPayname()))
                    continue;
                    String paycur = pay.getCurr();
                    String payname = pay.getPayname();
                    shoukuan +=Double.parseDouble(paycur);
                    String str = payname + ":" + df.format(Double.parseDouble(paycur)) + "  ";
                    payArray.add(str);
                }
            }
            // This is the sum of all non-折让 payment amounts, each parsed from its curr string.
            // With no payments it prints 0.00.
            String shoukuancur = df.format(shoukuan);
            // 一行放不下时，把后面的付款方式换行并与收款合计对齐
            int len = 0;
            int shoukuanLen = 0;
            for (int i = 0; i<payArray.size();i++){
                if (i == 0){
                    shoukuanLen = ("收款合计:" + shoukuancur + "  ").getBytes("GBK").length;
                    len = shoukuanLen + payArray.get(i).getBytes("GBK").length;
                }else {
                    len += payArray.get(i).getBytes("GBK").length;
                }

                // Widths are counted in GBK bytes, where a Chinese character takes two bytes and
                // an ASCII one takes one, and a line is allowed 68. For example, with shoukuancur
                // "123.45", shoukuanLen is 9 + 6 + 2 = 17 bytes. Once the running total passes 68,
                // the previous item gets a newline, and this item is passed to headAddSpace with
                // its own byte length plus 17.
                if (len > 68){
                    String s = payArray.get(i - 1);
                    payArray.set(i - 1, payArray.get(i-1) + '\n');
                    String s2 = payArray.get(i);
                    s2 = headAddSpace(payArray.get(i), s2.getBytes("GBK").length+shoukuanLen);
                    len = s2.length();
                    payArray.set(i, s2);
                }
            }

            int size = payArray.size();

            // With no payment items, the 收款合计 line ends here. Otherwise two spaces are left so the
            // first item can follow on the same line.
            if (size == 0){
                bls.write(("收款合计:" + shoukuancur + "\n").getBytes("GBK"));
            }else {
                bls.write(("收款合计:" + shoukuancur + "  ").getBytes("GBK"));
            }

            bls.write(hexStringToBytes("1D 21 00"));
            // Payment items are written only when there are fewer than four of them, and the last
            // one written ends the line.
            for (int i = 0 ;i<payArray.size() && size < 4 ;i++){
                if (i + 1 == size){
                    bls.write((payArray.get(i) + "\n").getBytes("GBK"));
                }else {
                    bls.write(payArray.get(i).getBytes("GBK"));
                }
            }

            bls.write("\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n".getBytes("GBK"));

            bls.write((nextAddSpace("免单金额:" + df.format(Double.parseDouble(total.get("FREECURR"))),34)).getBytes("GBK"));
            bls.write(("应结金额:" + df.format(Double.parseDouble(total.get("CHECKCURR"))) + "\n").getBytes("GBK"));
            bls.write((nextAddSpace("上次欠款:" + df.format(Double.parseDouble(total.get("BALCURR0"))),34)).getBytes("GBK"));
            bls.write(("本次欠款:" + df.format(Double.parseDouble(total.get("QKCURR"))) + "\n").getBytes("GBK"));
            bls.write((nextAddSpace("累计欠款:" + df.format(Double.parseDouble(total.get("BALCURR"))),34)).getBytes("GBK"));
            // Either branch writes exactly one line break, so the layout after this point does not
            // depend on switch 14.
            if(param.charAt(14)=='1') {
                if (wareouth.getSaleman() == null) {
                    bls.write(("销 售 人: "+"\n").getBytes("GBK"));
                } else {
                    bls.write(("销 售 人: " + wareouth.getSaleman() + "\n").getBytes("GBK"));
                }
            }else{
                bls.write(("\n").getBytes("GBK"));
            }
            if(param.charAt(12)=='1') {
                // An empty totalcost prints as 0.00 instead of going to parseDouble. Switch 13 is
                // handled the same way in all three branches.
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
            // With switch 16 and an image name, the print time, image and trailing feed are
            // written later. That happens 1000 ms afterwards, on the thread whose Looper new
            // Handler() picked up, and only once Glide delivers the bitmap. If the load fails,
            // onResourceReady is not called and neither the time nor the image is printed. The
            // loop does not wait, so with printNum above one, later copies' text is sent before
            // this copy's image.
            if (param.charAt(16)=='1') {
                if (!TextUtils.isEmpty(wareouth.getHouseImageUrl())) {
                    // 延时加载店铺图片后打印在小票末尾
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable(){
                        public void run() {
                            Glide.with(context).load("http://files.example/image/"+wareouth.getHouseImageUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                                    try {

                                        bls.write(("打印时间: " + getTime() + " \n").getBytes("GBK"));
                                        // The bitmap is made grayscale before draw2PxPoint, and
                                        // the result of draw2PxPoint is written as raw bytes after
                                        // centering is switched on.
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
                    // Without an image name, the print time and four line feeds close the receipt
                    // right away.
                    bls.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
                }
            }else {
                // The same closing lines are used when switch 16 is off.
                bls.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
            }
        }
    }

}
