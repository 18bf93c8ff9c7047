package com.calsatro.skydstore.utils;
import com.calsatro.skydstore.domain.Wareoutm;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Builds the goods section of a printed ticket; each call starts a fresh StringBuilder.
 */
public class ZQPrinterUtil {

    // Builds the goods lines of a printout in the layout chosen by hzfs; price and amount are masked
    // when tag is 1 and printing amounts is not permitted.
    public final String printDataList(List<Wareoutm> list, int hzfs, int tag) throws UnsupportedEncodingException {
        // Read once per call, so every row in one printout shares the same masking decision.
        boolean hasPermisson = CommonUtils.judgePrintPermission();// 判断是否有权限打印金额
        StringBuilder print = new StringBuilder();
        DecimalFormat df = new DecimalFormat("#0.00");
        // The separator is appended before the switch, so an hzfs other than 0, 1 or 2 returns
        // only this line and compute is never called.
        print.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d" + '\n');
        switch (hzfs) {
            case 0:// 完整型
                // Header widths must match the row widths below: 20 spans color (15) plus size
                // (5), then quantity 10, price 22 and amount 16. Change both together.
                print.append(nextAddSpace("商品,颜色,尺码", 20) + headAddSpace("数量", 10) + headAddSpace("单价", 22)
                        + headAddSpace("金额", 16)).append('\n');
                print.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d" + '\n');
                for (int i = 0; i < list.size(); i++) {
                    Wareoutm p = list.get(i);
                    // Keeps only the integer text of the quantity, truncating rather than
                    // rounding: "12.00" gives "12", "2.9" gives "2", "-1.5" gives "-1". An empty
                    // amount or ".5" gives "", and a null amount throws NullPointerException.
                    String amount = p.getAmount().split("\\.")[0];
                    // The first row has no previous row to compare with, so it always gets its
                    // wareno,warename heading line.
                    if (i == 0) {
                        // Masking needs both conditions. Any tag other than 1 always prints price
                        // and amount, whatever the permission.
                        if (tag == 1 && !hasPermisson) {
                            print.append(p.getWareno()).append(",").append(p.getWarename()).append('\n');
                            print.append(nextAddSpace(p.getColor(), 15))
                                    .append(nextAddSpace(p.getSize(), 5)).append(headAddSpace(amount, 10))
                                    .append(headAddSpace("****", 22)).append(headAddSpace("****", 16)).append('\n');
                            // compute is called for every row in every branch, masked or not, so
                            // whatever it handles includes rows whose price is hidden.
                            compute(amount);
                        } else {
                            print.append(p.getWareno()).append(",").append(p.getWarename()).append('\n');
                            print.append(nextAddSpace(p.getColor(), 15))
                                    .append(nextAddSpace(p.getSize(), 5)).append(headAddSpace(amount, 10))
                                    .append(headAddSpace(df.format(Double.parseDouble(p.getPrice())), 22))
                                    .append(headAddSpace(df.format(Double.parseDouble(p.getCurr())), 16)).append('\n');
                            compute(amount);
                        }
                    } else if (i > 0) {
                        Wareoutm pbefore = list.get(i - 1);
                        // A heading line is printed only when wareno changes from the previous
                        // row. Rows of the same wareno must be adjacent in the list, or the
                        // heading repeats for each run.
                        if (p.getWareno().equals(pbefore.getWareno())) {
                            if (p.getColor().equals(pbefore.getColor())) {
                                if (tag == 1 && !hasPermisson) {
                                    print.append(nextAddSpace(p.getColor(), 15))
                                            .append(nextAddSpace(p.getSize(), 5)).append(headAddSpace(amount, 10))
                                            .append(headAddSpace("****", 22)).append(headAddSpace("****", 16))
                                            .append('\n');
                                    compute(amount);
                                } else {
                                    print.append(nextAddSpace(p.getColor(), 15))
                                            .append(nextAddSpace(p.getSize(), 5)).append(headAddSpace(amount, 10))
                                            .append(headAddSpace(df.format(Double.parseDouble(p.getPrice())), 22))
                                            .append(headAddSpace(df.format(Double.parseDouble(p.getCurr())), 16))
                                            .append('\n');
                                    compute(amount);
                                }
                            } else if (!p.getColor().equals(pbefore.getColor())) {
                                if (tag == 1 && !hasPermisson) {
                                    print.append(nextAddSpace(p.getColor(), 15))
                                            .append(nextAddSpace(p.getSize(), 5)).append(headAddSpace(amount, 10))
                                            .append(headAddSpace("****", 22)).append(headAddSpace("****", 16))
                                            .append('\n');
                                    compute(amount);
                                } else {
                                    print.append(nextAddSpace(p.getColor(), 15))
                                            .append(nextAddSpace(p.getSize(), 5)).append(headAddSpace(amount, 10))
                                            .append(headAddSpace(df.format(Double.parseDouble(p.getPrice())), 22))
                                            .append(headAddSpace(df.format(Double.parseDouble(p.getCurr())), 16))
                                            .append('\n');
                                    compute(amount);
                                }
                            }
                        } else if (!p.getWareno().equals(pbefore.getWareno())) {
                            if (tag == 1 && !hasPermisson) {
                                print.append(p.getWareno()).append(",").append(p.getWarename()).append('\n');
                                print.append(nextAddSpace(p.getColor(), 15))
                                        .append(nextAddSpace(p.getSize(), 5)).append(headAddSpace(amount, 10))
                                        .append(headAddSpace("****", 22)).append(headAddSpace("****", 16)).append('\n');
                                compute(amount);
                            } else {
                                print.append(p.getWareno()).append(",").append(p.getWarename()).append('\n');
                                print.append(nextAddSpace(p.getColor(), 15))
                                        .append(nextAddSpace(p.getSize(), 5)).append(headAddSpace(amount, 10))
                                        .append(headAddSpace(df.format(Double.parseDouble(p.getPrice())), 22))
                                        .append(headAddSpace(df.format(Double.parseDouble(p.getCurr())), 16))
                                        .append('\n');
                                compute(amount);
                            }
                        }
                    }
                }
                break;
            case 1:// 省略型
                // Four equal 17-wide columns. Color takes the first one, and this layout has no
                // size column.
                print.append(
                        nextAddSpace("商品,颜色", 17) + headAddSpace("数量", 17) + headAddSpace("单价", 17) + 
                                headAddSpace("金额", 17)).append('\n');
                print.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d" + '\n');
                for (int i = 0; i < list.size(); i++) {
                    Wareoutm p = list.get(i);
                    // Same integer-only truncation of the quantity as in the full layout.
                    String amount = p.getAmount().split("\\.")[0];
                    if (i == 0) {
                        if (tag == 1 && !hasPermisson) {
                            print.append(p.getWareno()).append(",").append(p.getWarename()).append('\n');
                            print.append(nextAddSpace(p.getColor(), 17)).append(headAddSpace(amount, 17))
                                    .append(headAddSpace("****", 17)).append(headAddSpace("****", 17)).append('\n');
                            compute(amount);
                        } else {
                            print.append(p.getWareno()).append(",").append(p.getWarename()).append('\n');
                            print.append(nextAddSpace(p.getColor(), 17)).append(headAddSpace(amount, 17))
                                    .append(headAddSpace(df.format(Double.parseDouble(p.getPrice())), 17))
                                    .append(headAddSpace(df.format(Double.parseDouble(p.getCurr())), 17)).append('\n');
                            compute(amount);
                        }
                    }
                    // This is a plain if, not else-if, yet it stays exclusive with the i == 0
                    // branch because i cannot be both.
                    if (i > 0) {
                        Wareoutm pbefore = list.get(i - 1);
                        // The heading again depends only on wareno changing between adjacent rows.
                        if (p.getWareno().equals(pbefore.getWareno())) {
                            if (p.getColor().equals(pbefore.getColor())) {
                                if (tag == 1 && !hasPermisson) {
                                    print.append(nextAddSpace(p.getColor(), 17)).append(headAddSpace(amount, 17))
                                            .append(headAddSpace("****", 17)).append(headAddSpace("****", 17))
                                            .append('\n');
                                    compute(amount);
                                } else {
                                    print.append(nextAddSpace(p.getColor(), 17)).append(headAddSpace(amount, 17))
                                            .append(headAddSpace(df.format(Double.parseDouble(p.getPrice())), 17))
                                            .append(headAddSpace(df.format(Double.parseDouble(p.getCurr())), 17))
                                            .append('\n');
                                    compute(amount);
                                }
                            } else if (!p.getColor().equals(pbefore.getColor())) {
                                if (tag == 1 && !hasPermisson) {
                                    print.append(nextAddSpace(p.getColor(), 17)).append(headAddSpace(amount, 17))
                                            .append(headAddSpace("****", 17)).append(headAddSpace("****", 17))
                                            .append('\n');
                                    compute(amount);
                                } else {
                                    print.append(nextAddSpace(p.getColor(), 17)).append(headAddSpace(amount, 17))
                                            .append(headAddSpace(df.format(Double.parseDouble(p.getPrice())), 17))
                                            .append(headAddSpace(df.format(Double.parseDouble(p.getCurr())), 17))
                                            .append('\n');
                                    compute(amount);
                                }
                            }
                        } else if (!p.getWareno().equals(pbefore.getWareno())) {
                            if (tag == 1 && !hasPermisson) {
                                print.append(p.getWareno()).append(",").append(p.getWarename()).append('\n');
                                print.append(nextAddSpace(p.getColor(), 17)).append(headAddSpace(amount, 17))
                                        .append(headAddSpace("****", 17)).append(headAddSpace("****", 17)).append('\n');
                                compute(amount);
                            } else {
                                print.append(p.getWareno()).append(",").append(p.getWarename()).append('\n');
                                print.append(nextAddSpace(p.getColor(), 17)).append(headAddSpace(amount, 17))
                                        .append(headAddSpace(df.format(Double.parseDouble(p.getPrice())), 17))
                                        .append(headAddSpace(df.format(Double.parseDouble(p.getCurr())), 17))
                                        .append('\n');
                                compute(amount);
                            }
                        }
                    }

                }
                break;
            case 2:// 简洁型
                // Header widths 33, 7, 11 and 17 must match the row widths below.
                print.append(nextAddSpace("商品", 33) + headAddSpace("数量", 7) + headAddSpace("单价", 11)
                        + headAddSpace("金额", 17)).append('\n');
                print.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d" + '\n');
                // One line per row with no comparison to the previous row, so a repeated wareno
                // prints its name on every line.
                for (int i = 0; i < list.size(); i++) {
                    Wareoutm p = list.get(i);
                    String amount = p.getAmount().split("\\.")[0];
                    if (tag == 1 && !hasPermisson) {
                        // Ware number and name share the 33-wide first column, so a long name eats
                        // into the space before the quantity.
                        print.append(nextAddSpace(p.getWareno() + "," + p.getWarename(), 33)).append(headAddSpace(amount, 7))
                                .append(headAddSpace("****", 11)).append(headAddSpace("****", 17)).append('\n');
                        compute(amount);
                    } else {
                        print.append(nextAddSpace(p.getWareno() + "," + p.getWarename(), 33)).append(headAddSpace(amount, 7))
                                .append(headAddSpace(df.format(Double.parseDouble(p.getPrice())), 11))
                                .append(headAddSpace(df.format(Double.parseDouble(p.getCurr())), 17)).append('\n');
                        compute(amount);
                    }
                }
                break;
        }
        return print.toString();
    }
}
