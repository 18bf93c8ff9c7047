package com.calsatro.skydstore.utils;

import com.calsatro.skydstore.activity.BluetoothService;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the cashier shift-handover receipt as ESC/POS commands and GBK text, and writes it to the
 * Bluetooth service.
 */
public class PrinterUtil {

    /**
     * @Title: printMoneyHouse
     * @Description: 收银交班表
     */
    public final void printMoneyHouse(String jbxx, List<Map<String, String>> xshz, String xshzxj,
                                      List<Map<String, String>> fyhz, String fyhzxj, List<Map<String, String>> szhz, String szhzxj, String money, String remark, BluetoothService mService) throws UnsupportedEncodingException {
        // jbxx needs at least four '|'-separated fields, or an ArrayIndexOutOfBoundsException is
        // thrown. split drops trailing empty fields, so "A|t1|t2|" gives only three.
        String[] arrSub = jbxx.split("\\|");
        String msg = new String();

        // 居中打印
        mService.write(hexStringToBytes("1B 61 01"));
        // 设置字体倍高
        mService.write(hexStringToBytes("1D 21 01"));
        msg = "收银交班表\n\n";
        // The title gets its own write so that only it prints centred at double height. The two
        // commands after it restore left alignment and normal size for the body.
        mService.write(msg.getBytes("GBK"));

        // 左对齐
        mService.write(hexStringToBytes("1B 61 00"));
        // 恢复正常字号
        mService.write(hexStringToBytes("1D 21 00"));
        msg = "店　铺  "
                + nextAddSpace(arrSub[0], 19)
                + headAddSpace(arrSub[3], 19) + "\n";
        msg += "开始时间  " + nextAddSpace(arrSub[1], 38) + "\n";
        msg += "结束时间  " + nextAddSpace(arrSub[2], 38) + "\n";
        // 24 full-width dashes take 48 bytes in GBK. That matches the column widths below:
        // 24+12+12, 4×12 and 3×16.
        msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";

        msg += nextAddSpace("销售汇总", 48) + "\n";
        msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";
        msg += nextAddSpace("商品", 24) + nextAddSpace("数量", 12)
                + nextAddSpace("金额", 12) + "\n";
        if (xshz != null && !(xshz.size() == 0)) {
            Map<String, String> xshzMap = new HashMap<String, String>();
            for (int i = 0; i < xshz.size(); i++) {
                xshzMap = xshz.get(i);
                // A missing key is concatenated as the text "null", e.g. "现金null".
                msg += nextAddSpace(xshzMap.get("xspayname")+xshzMap.get("xspaycurr0"), 24) + nextAddSpace(xshzMap.get("xspaycurr1"), 12)
                        + nextAddSpace(xshzMap.get("xspaycurr2"), 12) + "\n";
            }
        }
        // xshzxj needs two fields, fyhzxj and szhzxj need three, and money needs six. Trailing
        // empty fields are dropped here too.
        String[] arrxshzxj = xshzxj.split("\\|");
        System.out.println(Arrays.toString(arrxshzxj));
        msg += nextAddSpace("小计", 24) + nextAddSpace(arrxshzxj[0], 12)
                + nextAddSpace(arrxshzxj[1], 12) + "\n";
        msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";

        msg += nextAddSpace("费用汇总", 48) + "\n";
        msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";
        msg += nextAddSpace("项目名称", 12) + nextAddSpace("支出", 12)
                + nextAddSpace("收入", 12) + nextAddSpace("小计", 12) + "\n";
        if (fyhz != null && !(fyhz.size() == 0)) {
            Map<String, String> fyhzMap = new HashMap<String, String>();
            for (int i = 0; i < fyhz.size(); i++) {
                fyhzMap = fyhz.get(i);
                msg += nextAddSpace(fyhzMap.get("fypayname"), 12)
                        + nextAddSpace(fyhzMap.get("fypaycurr0"), 12)
                        + nextAddSpace(fyhzMap.get("fypaycurr1"), 12)
                        + nextAddSpace(fyhzMap.get("fypaycurr2"), 12) + "\n";
            }
        }
        String[] arrfyhzxj = fyhzxj.split("\\|");
        System.out.println(Arrays.toString(arrfyhzxj));
        msg += nextAddSpace("小计", 12) + nextAddSpace(arrfyhzxj[0], 12)
                + nextAddSpace(arrfyhzxj[1], 12) + nextAddSpace(arrfyhzxj[2], 12) + "\n";
        msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";

        msg += nextAddSpace("收支汇总", 48) + "\n";
        msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";
        msg += nextAddSpace("结算方式", 12) + nextAddSpace("销售收入", 12)
                + nextAddSpace("费用支出", 12) + nextAddSpace("小计", 12) + "\n";
        if (szhz != null && !(szhz.size() == 0)) {
            Map<String, String> szhzMap = new HashMap<String, String>();
            for (int i = 0; i < szhz.size(); i++) {
                szhzMap = szhz.get(i);
                msg += nextAddSpace(szhzMap.get("szpayname"), 12)
                        + nextAddSpace(szhzMap.get("szpaycurr0"), 12)
                        + nextAddSpace(szhzMap.get("szpaycurr1"), 12)
                        + nextAddSpace(szhzMap.get("szpaycurr2"), 12) + "\n";
            }
        }
        String[] arrszhzxj = szhzxj.split("\\|");
        msg += nextAddSpace("小计", 12) + nextAddSpace(arrszhzxj[0], 12)
                + nextAddSpace(arrszhzxj[1], 12) + nextAddSpace(arrszhzxj[2], 12) + "\n";
        String[] arrmoney = money.split("\\|");
        msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";

        msg += nextAddSpace("现金统计", 48) + "\n";
        msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";
        msg += nextAddSpace("上班结存", 16) + nextAddSpace("本班余额", 16) + nextAddSpace("损益余额", 16) + "\n";
        msg += nextAddSpace(arrmoney[0], 16)
                + nextAddSpace(arrmoney[1], 16)
                + nextAddSpace(arrmoney[2], 16) + "\n";
        msg += nextAddSpace("实际余额", 16) + nextAddSpace("银行存款", 16)
                + nextAddSpace("本班结存", 16) + "\n";
        msg += nextAddSpace(arrmoney[3], 16)
                + nextAddSpace(arrmoney[4], 16)
                + nextAddSpace(arrmoney[5], 16) + "\n";
        msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";
        // A null or empty remark adds three blank lines instead. A non-empty remark gets no extra
        // blank lines.
        if (remark != null
                && !"".equals(remark)) {
            msg += nextAddSpace("备注" + remark, 48) + "\n";
        } else {
            msg += "\n\n\n";
        }
        // The body goes out in one write after every field is parsed. A malformed input string
        // therefore stops the receipt after the title.
        mService.write(msg.getBytes("GBK"));
    }

}
