package com.calsatro.skydstore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.domain.Wareoutm;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Builds retail receipts as GBK text and ESC/POS command bytes, and sends them to a Bluetooth
 * printer through BluetoothService.
 */
public class PrinterUtil {

    private String TOTAL;

    /**
     * 打印单据
     */
    public final void printShopsale(final Wareouth wareoutHeader,
                                    List<Wareoutm> wareoutms,
                                    List<PayWay> payways,
                                    String printer,
                                    int printsize,
                                    String area,
                                    String exit,
                                    String head,
                                    final BluetoothService service,
                                    String switchPri,
                                    final Context context)
            throws UnsupportedEncodingException {

        // Each character of switchPri is a print flag, and '1' turns the matching section on.
        // Indexes up to 15 are read without a length check, so a missing or short string becomes
        // all zeros and every optional section is off. The twenty zeros also leave index 16 in
        // range.
        if (TextUtils.isEmpty(switchPri) || switchPri.length() < 16) {
            switchPri = "00000000000000000000";
        }
        String usecent = wareoutHeader.getUsecent();
        String jfcurr = wareoutHeader.getJfcurr();
        // Only printsize 0, 1 and 2 have layouts. For any other value, the points fields stay
        // unpadded and no total line is printed. In each layout the two widths add up to 39.
        switch (printsize) {

            case 0:
                if (!usecent.equals("")) {
                    usecent = headAddSpace(usecent + "分", 14);
                    jfcurr = headAddSpace(jfcurr, 25);
                }
                break;
            case 1:
                if (!usecent.equals("")) {
                    usecent = headAddSpace(usecent + "分", 17);
                    jfcurr = headAddSpace(jfcurr, 22);
                }
                break;
            case 2:
                if (!usecent.equals("")) {
                    usecent = headAddSpace(usecent + "分", 17);
                    jfcurr = headAddSpace(jfcurr, 22);
                }
                break;
        }


        // area is the number of copies. A value of zero or less prints nothing, and text that is
        // not a number throws NumberFormatException.
        for (int i = 0; i < Integer.parseInt(area); i++) {
            String print = new String();
            // ESC a 1 centres the title and GS ! 1 doubles the character height.
            service.write(PrinterUtil.hexStringToBytes("1B 61 01"));
            service.write(PrinterUtil.hexStringToBytes("1D 21 01"));
            if (!TextUtils.isEmpty(head))
                service.write((head + "\n").getBytes("GBK"));
            service.write("零 售 单\n\n".getBytes("GBK"));
            // Turns off the centring and the double height before the body lines.
            service.write(PrinterUtil.hexStringToBytes("1B 61 00"));
            service.write(PrinterUtil.hexStringToBytes("1D 21 00"));
            print += ("单 据 号: " + wareoutHeader.getNoteno() + "\n");
            print += ("日　　期: " + wareoutHeader.getNotedate() + "\n");
            if (switchPri.charAt(5) == '1') {
                print += ("店    铺: " + wareoutHeader.getHousename() + "\n");
            }

            if (switchPri.charAt(8) == '1') {
                if (!TextUtils.isEmpty(wareoutHeader.getHandno())) {
                    print += ("自 编 号: " + wareoutHeader.getHandno() + "\n");
                } else {
                    print += ("自 编 号: " + "\n");
                }
            }
            if (switchPri.charAt(7) == '1') {
                if (!TextUtils.isEmpty(wareoutHeader.getRemark())) {

                    print += ("摘    要: " + wareoutHeader.getRemark() + "\n");
                } else {
                    print += ("摘    要: " + "\n");
                }
            }
            if (switchPri.charAt(3) == '1') {
                String vipno = wareoutHeader.getVipno();
                String guestname = wareoutHeader.getGuestname();
                if (!TextUtils.isEmpty(vipno) && !TextUtils.isEmpty(guestname)) {
                    vipno = nextAddSpace(vipno + "," + guestname, 18);
                    String balcurr = wareoutHeader.getBalcurr();
                    balcurr = nextAddSpace(balcurr, 18);
                    String balcent = wareoutHeader.getBalcent();
                    balcent = nextAddSpace(balcent, 11);
                    print += "卡号,名称:" + vipno + "移动电话:" + wareoutHeader.getMobile() + "\n";
                    print += "储值余额 :" + balcurr + "积分余额:" + balcent + "\n";
                    print += "本次积分 :" + wareoutHeader.getCent() + "\n";
                }
            }
            // Flag 10 picks the item list with the discount column. The size-2 total line below is
            // split differently to match that layout.
            if (switchPri.charAt(10) == '1') {
                print += printDataListDiscount(wareoutms, printsize, 0);
            } else {
                print += printDataList(wareoutms, printsize, 0);
            }


            print += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            DecimalFormat formatBy = new DecimalFormat("#0.00");
            // Every width pair adds up to 39 bytes, the same as the fields padded after 9-byte
            // labels such as "免单金额:". In GBK each Chinese character takes 2 bytes, so a full line
            // is 48 bytes.
            switch (printsize) {
                case 0:
                    print += TOTAL + headAddSpace(wareoutHeader.getTotalamt() + "", 12)
                            + headAddSpace(formatBy.format(Double.parseDouble(wareoutHeader.getTotalcurr())), 27) + "\n";
                    break;
                case 1:
                    print += TOTAL + headAddSpace(wareoutHeader.getTotalamt() + "", 15)
                            + headAddSpace(formatBy.format(Double.parseDouble(wareoutHeader.getTotalcurr())), 24) + "\n";
                    break;
                case 2:
                    if (switchPri.charAt(10) == '1') {
                        print += TOTAL + headAddSpace(wareoutHeader.getTotalamt() + "", 11)
                                + headAddSpace(formatBy.format(Double.parseDouble(wareoutHeader.getTotalcurr())), 28) + "\n";
                    } else {
                        print += TOTAL + headAddSpace(wareoutHeader.getTotalamt() + "", 19)
                                + headAddSpace(formatBy.format(Double.parseDouble(wareoutHeader.getTotalcurr())), 20) + "\n";
                    }
                    break;
            }
            String freecurr = ArithUtils.format(0, wareoutHeader.getFreecurr());
            String checkcurr = ArithUtils.format(0, wareoutHeader.getCheckcurr());
            print += "免单金额:" + headAddSpace(freecurr, 39) + "\n";
            // This checks the raw value against "0", not the padded usecent built above.
            if (!wareoutHeader.getUsecent().equals("0")) {
                print += "积分抵扣:" + usecent + jfcurr + "\n";
            }
            print += "实结金额:" + headAddSpace(checkcurr, 39) + "\n";
            service.write(print.getBytes("GBK"));
            // The payment lines and the received total are printed at double height. The size is
            // reset before the change line.
            service.write(PrinterUtil.hexStringToBytes("1D 21 01"));
            if (payways != null && payways.size() > 0) {
                for (int j = 0; j < payways.size(); j++) {
                    PayWay payWay = payways.get(j);
                    String curr = ArithUtils.format(0, payWay.getCurr());
                    curr = formatBy.format(Double.parseDouble(curr));
                    // The name's width is counted in GBK bytes so amounts end in the same column.
                    // For example, "现金:" is 5 bytes, so the amount is padded to 43.
                    String payPrint = payWay.getPayname() + ":" + headAddSpace(curr, 48 - (payWay.getPayname() + ":").getBytes("GBK").length) + "\n";
                    service.write(payPrint.getBytes("GBK"));
                }
            }
            String zpaycurr = ArithUtils.format(0, wareoutHeader.getZpaycurr());
            // This pads on the left to 39 bytes, which gives 48 with the 9-byte label. The change
            // line below pads to 43 to match its 5-byte label "找零:".
            while (zpaycurr.getBytes("GBK").length < 39) {
                zpaycurr = " " + zpaycurr;
            }
            service.write(("收款合计:" + zpaycurr).getBytes("GBK"));
            service.write(PrinterUtil.hexStringToBytes("1D 21 00"));
            String changecurr = ArithUtils.format(0, wareoutHeader.getChangecurr());
            while (changecurr.getBytes("GBK").length < 43) {
                changecurr = " " + changecurr;
            }
            service.write(("找零:" + changecurr + "\n").getBytes("GBK"));
            service.write("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n".getBytes("GBK"));
            if (switchPri.charAt(14) == '1') {
                // A missing value prints an empty field instead of the text "null". The
                // department, address, phone and operator lines below do the same.
                if (printer == null) {
                    printer = "";
                }
                service.write(("销 售 人: " + printer + "\n").getBytes("GBK"));

            }
            if (switchPri.charAt(13) == '1') {
                String dptname = wareoutHeader.getDptname();
                if (dptname == null) {
                    dptname = "";
                }
                service.write(("销售部门: " + dptname + "\n").getBytes("GBK"));
            }
            if (switchPri.charAt(4) == '1') {
                String address = wareoutHeader.getHouseaddress();
                String phone = wareoutHeader.getHousephone();
                if (address == null) {
                    address = "";
                }
                if (phone == null) {
                    phone = "";
                }
                service.write(("电    话: " + phone + "\n").getBytes("GBK"));
                service.write(("地    址: " + address + "\n").getBytes("GBK"));
            }
            if (switchPri.charAt(15) == '1') {
                String openrant = wareoutHeader.getOperant();
                if (openrant == null) {
                    service.write("制 单 人: \n".getBytes("GBK"));
                } else {
                    service.write(("制 单 人: " + wareoutHeader.getOperant() + "\n").getBytes("GBK"));
                }
            }
            if (!TextUtils.isEmpty(exit)) {
                service.write((exit + "\n").getBytes("GBK"));
            }
            service.write("".getBytes("GBK"));

            // the shop logo flag sits at index 16, past the minimum length checked above
            if (switchPri.length() > 16 && switchPri.charAt(16) == '1') {
                if (!TextUtils.isEmpty(wareoutHeader.getHouseImageUrl())) {
                    // new Handler() binds to the calling thread's Looper, so the caller must run
                    // on a thread that has one. The image loads asynchronously after a 1000 ms
                    // delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context)
                                    .load("http://images.example/image/" + wareoutHeader.getHouseImageUrl())
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            try {
                                                // In this branch the print time and the final feed
                                                // lines are written only from the load callback.
                                                // They come out just before the logo, after the rest
                                                // of the receipt.
                                                service.write(("打印时间: " + getTime() + " \n").getBytes("GBK"));
                                                service.printImage(resource);
                                                service.write("\n\n\n".getBytes("GBK"));
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                        }
                    }, 1000);
                } else {
                    service.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
                }
            } else {
                service.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
            }


        }
    }

}
