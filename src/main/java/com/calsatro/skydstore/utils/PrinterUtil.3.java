package com.calsatro.skydstore.utils;

import com.calsatro.skydstore.domain.Wareoutm;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Builds fixed-width text for printed sales details; each method returns one string of
 * newline-ended lines that starts with a separator row.
 */
public class PrinterUtil {

    /**
     * 带折扣列的明细打印
     *
     * @param list 数据List
     * @param hzfs 汇总分式
     * @param tag  1且无打印权限时隐藏价格
     * @return 格式化后的打印字符串
     * @throws UnsupportedEncodingException
     */
    public final String printDataListDiscount(List<Wareoutm> list, int hzfs, int tag) throws UnsupportedEncodingException {
        // Permission is read once per call. Prices are masked only when tag is 1 and this returns
        // false; any other tag value always prints real prices.
        boolean hasPermisson = CommonUtils.judgePrintPermission();
        StringBuilder sb = new StringBuilder();

        // Always prints two decimals with at least one integer digit: 12.5 becomes "12.50", 0.5
        // becomes "0.50", and 1234.567 becomes "1234.57".
        DecimalFormat df = new DecimalFormat("#0.00");
        // The separator is written before the switch, so an empty list gives only the header and
        // separators, and an unknown hzfs gives this line alone.
        sb.append("－－－－－－－－－－－－－－－－－－－－－－－－\n");
        switch (hzfs) {
            case 0:
                sb.append("商品,颜色,尺码   数量     单价    折扣      金额").append("\n");
                sb.append("－－－－－－－－－－－－－－－－－－－－－－－－\n");
                for (int i = 0; i < list.size(); i++) {
                    Wareoutm data = list.get(i);
                    // Keeps only the text before the first dot, so the quantity is truncated, not
                    // rounded: "12.50" prints as "12" and "3.99" as "3". A null amount throws
                    // here.
                    String number = data.getAmount().split("\\.")[0];
                    if (i == 0) {
                        // The masked branch prints "****" for unit price and amount but still
                        // prints the discount. price0 and curr are never parsed here, so
                        // non-numeric prices cannot throw on this path.
                        if (tag == 1 && !hasPermisson) {  // 隐藏价格
                            sb.append(data.getWareno()).append(",").append(data.getWarename()).append("\n");
                            // The column widths 10+4+7+9+8+10 add up to 48, as they do in every
                            // layout in this class. Keep that total when resizing one column so
                            // the rows stay aligned.
                            sb.append(nextAddSpace(data.getColor(), 10)).append(nextAddSpace(data.getSize(), 4))
                                    .append(headAddSpace(number, 7))
                                    .append(headAddSpace("****", 9)).append(headAddSpace(data.getDiscount(), 8))
                                    .append(headAddSpace("****", 10)).append("\n");
                            // compute gets each printed row exactly once, in every branch and
                            // every hzfs mode, whether or not prices are masked.
                            compute(number);
                        } else {
                            sb.append(data.getWareno()).append(",").append(data.getWarename()).append("\n");
                            // Double.parseDouble throws on a null or non-numeric price0 or curr,
                            // and the exception stops the whole printout.
                            sb.append(nextAddSpace(data.getColor(), 10)).append(nextAddSpace(data.getSize(), 4))
                                    .append(headAddSpace(number, 7))
                                    .append(headAddSpace(df.format(Double.parseDouble(data.getPrice0())), 9))
                                    .append(headAddSpace(data.getDiscount(), 8))
                                    .append(headAddSpace(df.format(Double.parseDouble(data.getCurr())), 10))
                                    .append("\n");
                            compute(number);
                        }
                    } else if (i > 0) {
                        Wareoutm data1 = list.get(i - 1);
                        // Grouping compares each row only with the row before it, so the list must
                        // arrive ordered by wareno. If the same wareno shows up again after a
                        // different one, its header line is printed again.
                        if (data.getWareno().equals(data1.getWareno())) {
                            // Both colour branches print the same row, so a change of colour alone
                            // never adds a header line; only a change of wareno does.
                            if (data.getColor().equals(data1.getColor())) {
                                if (tag == 1 && !hasPermisson) {
                                    sb.append(nextAddSpace(data.getColor(), 10)).append(nextAddSpace(data.getSize(), 4))
                                            .append(headAddSpace(number, 7))
                                            .append(headAddSpace("****", 9)).append(headAddSpace(data.getDiscount(), 8))
                                            .append(headAddSpace("****", 10)).append("\n");
                                    compute(number);
                                } else {
                                    sb.append(nextAddSpace(data.getColor(), 10)).append(nextAddSpace(data.getSize(), 4))
                                            .append(headAddSpace(number, 7))
                                            .append(headAddSpace(df.format(Double.parseDouble(data.getPrice0())), 9))
                                            .append(headAddSpace(data.getDiscount(), 8))
                                            .append(headAddSpace(df.format(Double.parseDouble(data.getCurr())), 10))
                                            .append("\n");
                                    compute(number);
                                }
                            } else if (!data.getColor().equals(data1.getColor())) {
                                if (tag == 1 && !hasPermisson) {
                                    sb.append(nextAddSpace(data.getColor(), 10)).append(nextAddSpace(data.getSize(), 4))
                                            .append(headAddSpace(number, 7))
                                            .append(headAddSpace("****", 9)).append(headAddSpace(data.getDiscount(), 8))
                                            .append(headAddSpace("****", 10)).append("\n");
                                    compute(number);
                                } else {
                                    sb.append(nextAddSpace(data.getColor(), 10)).append(nextAddSpace(data.getSize(), 4))
                                            .append(headAddSpace(number, 7))
                                            .append(headAddSpace(df.format(Double.parseDouble(data.getPrice0())), 9))
                                            .append(headAddSpace(data.getDiscount(), 8))
                                            .append(headAddSpace(df.format(Double.parseDouble(data.getCurr())), 10))
                                            .append("\n");
                                    compute(number);
                                }
                            }
                        } else if (!data.getWareno().equals(data1.getWareno())) {
                            if (tag == 1 && !hasPermisson) {
                                sb.append(data.getWareno()).append(",").append(data.getWarename()).append("\n");
                                sb.append(nextAddSpace(data.getColor(), 10)).append(nextAddSpace(data.getSize(), 4))
                                        .append(headAddSpace(number, 7))
                                        .append(headAddSpace("****", 9)).append(headAddSpace(data.getDiscount(), 8))
                                        .append(headAddSpace("****", 10)).append("\n");
                                compute(number);
                            } else {
                                sb.append(data.getWareno()).append(",").append(data.getWarename()).append("\n");
                                sb.append(nextAddSpace(data.getColor(), 10)).append(nextAddSpace(data.getSize(), 4))
                                        .append(headAddSpace(number, 7))
                                        .append(headAddSpace(df.format(Double.parseDouble(data.getPrice0())), 9))
                                        .append(headAddSpace(data.getDiscount(), 8))
                                        .append(headAddSpace(df.format(Double.parseDouble(data.getCurr())), 10))
                                        .append("\n");
                                compute(number);
                            }
                        }
                    }
                }
                break;
            case 1:
                // This layout drops the size column and widens the colour column. The widths
                // 12+12+9+8+7 also add up to 48.
                sb.append("商品,颜色           数量     单价    折扣   金额").append("\n");
                sb.append("－－－－－－－－－－－－－－－－－－－－－－－－\n");
                for (int i = 0; i < list.size(); i++) {
                    Wareoutm data = list.get(i);
                    String number = data.getAmount().split("\\.")[0];
                    if (i == 0) {
                        if (tag == 1 && !hasPermisson) {  // 隐藏价格
                            sb.append(data.getWareno()).append(",").append(data.getWarename()).append("\n");
                            sb.append(nextAddSpace(data.getColor(), 12)).append(headAddSpace(number, 12))
                                    .append(headAddSpace("****", 9)).append(headAddSpace(data.getDiscount(), 8))
                                    .append(headAddSpace("****", 7)).append("\n");
                            compute(number);
                        } else {
                            sb.append(data.getWareno()).append(",").append(data.getWarename()).append("\n");
                            sb.append(nextAddSpace(data.getColor(), 12)).append(headAddSpace(number, 12))
                                    .append(headAddSpace(df.format(Double.parseDouble(data.getPrice0())), 9))
                                    .append(headAddSpace(data.getDiscount(), 8))
                                    .append(headAddSpace(df.format(Double.parseDouble(data.getCurr())), 7))
                                    .append("\n");
                            compute(number);
                        }
                    }
                    // This is a separate if, not else-if, but it has the same effect, because i ==
                    // 0 and i > 0 never both hold.
                    if (i > 0) {
                        Wareoutm data1 = list.get(i - 1);
                        if (data.getWareno().equals(data1.getWareno())) {
                            if (data.getColor().equals(data1.getColor())) {
                                if (tag == 1 && !hasPermisson) {
                                    sb.append(nextAddSpace(data.getColor(), 12)).append(headAddSpace(number, 12))
                                            .append(headAddSpace("****", 9)).append(headAddSpace(data.getDiscount(), 8))
                                            .append(headAddSpace("****", 7)).append("\n");
                                    compute(number);
                                } else {
                                    sb.append(nextAddSpace(data.getColor(), 12)).append(headAddSpace(number, 12))
                                            .append(headAddSpace(df.format(Double.parseDouble(data.getPrice0())), 9))
                                            .append(headAddSpace(data.getDiscount(), 8))
                                            .append(headAddSpace(df.format(Double.parseDouble(data.getCurr())), 7))
                                            .append("\n");
                                    compute(number);
                                }

                            } else if (!data.getColor().equals(data1.getColor())) {
                                if (tag == 1 && !hasPermisson) {
                                    sb.append(nextAddSpace(data.getColor(), 12)).append(headAddSpace(number, 12))
                                            .append(headAddSpace("****", 9)).append(headAddSpace(data.getDiscount(), 8))
                                            .append(headAddSpace("****", 7)).append("\n");
                                    compute(number);
                                } else {
                                    sb.append(nextAddSpace(data.getColor(), 12)).append(headAddSpace(number, 12))
                                            .append(headAddSpace(df.format(Double.parseDouble(data.getPrice0())), 9))
                                            .append(headAddSpace(data.getDiscount(), 8))
                                            .append(headAddSpace(df.format(Double.parseDouble(data.getCurr())), 7))
                                            .append("\n");
                                    compute(number);
                                }

                            }
                        } else if (!data.getWareno().equals(data1.getWareno())) {
                            if (tag == 1 && !hasPermisson) {
                                sb.append(data.getWareno()).append(",").append(data.getWarename()).append("\n");
                                sb.append(nextAddSpace(data.getColor(), 12)).append(headAddSpace(number, 12))
                                        .append(headAddSpace("****", 9)).append(headAddSpace(data.getDiscount(), 8))
                                        .append(headAddSpace("****", 7)).append("\n");
                                compute(number);
                            } else {
                                sb.append(data.getWareno()).append(",").append(data.getWarename()).append("\n");
                                sb.append(nextAddSpace(data.getColor(), 12)).append(headAddSpace(number, 12))
                                        .append(headAddSpace(df.format(Double.parseDouble(data.getPrice0())), 9))
                                        .append(headAddSpace(data.getDiscount(), 8))
                                        .append(headAddSpace(df.format(Double.parseDouble(data.getCurr())), 7))
                                        .append("\n");
                                compute(number);
                            }

                        }
                    }
                }
                break;
            case 2:
                // In this layout the header is padded with the same widths as the data rows,
                // 15+5+8+8+12 = 48, so the header lines up with the data. The other layouts use
                // literal header text instead.
                sb.append(nextAddSpace("商品", 15) + headAddSpace("数量", 5) + headAddSpace("单价", 8) + headAddSpace("折扣", 8) + headAddSpace("金额", 12)).append("\n");
                sb.append("－－－－－－－－－－－－－－－－－－－－－－－－\n");
                for (int i = 0; i < list.size(); i++) {
                    Wareoutm data = list.get(i);
                    String number = data.getAmount().split("\\.")[0];
                    if (tag == 1 && !hasPermisson) {
                        // This layout does no grouping. Each row is a single line, with wareno and
                        // name joined by a comma and sharing the 15-wide first column; colour and
                        // size are not printed.
                        sb.append(nextAddSpace((data.getWareno() + "," + data.getWarename()), 15)).append(headAddSpace(number, 5)).append(headAddSpace("****", 8))
                                .append(headAddSpace(data.getDiscount(), 8)).append(headAddSpace("****", 12)).append("\n");
                        compute(number);
                    } else {
                        sb.append(nextAddSpace((data.getWareno() + "," + data.getWarename()), 15)).append(headAddSpace(number, 5)).append(headAddSpace(df.format(Double.parseDouble(data.getPrice0())), 8))
                                .append(headAddSpace(data.getDiscount(), 8)).append(headAddSpace(df.format(Double.parseDouble(data.getCurr())), 12)).append("\n");

                        compute(number);
                    }
                }
                break;
            default:
                // Any hzfs other than 0, 1 or 2 prints nothing after the first separator.
                break;
        }
        return sb.toString();
    }

    /**
     * 不带折扣列的明细打印
     *
     * @param list 数据List
     * @param hzfs 汇总分式
     * @return 格式化后的打印字符串
     * @throws UnsupportedEncodingException
     */
    public final String printDataList2(List<Wareoutm> list, int hzfs) throws UnsupportedEncodingException {
        // Unlike printDataListDiscount, this method has no permission check and no tag, so prices
        // are always printed. Rows here are not passed to compute.
        StringBuilder sb = new StringBuilder();
        DecimalFormat df = new DecimalFormat("#0.00");
        sb.append("－－－－－－－－－－－－－－－－－－－－－－－－\n");
        switch (hzfs) {
            case 0:
                // The widths 9+9+10+10+10 add up to 48, with no discount column.
                sb.append("商品,颜色,尺码          数量      单价      金额").append("\n");
                sb.append("－－－－－－－－－－－－－－－－－－－－－－－－\n");
                for (int i = 0; i < list.size(); i++) {
                    Wareoutm data = list.get(i);
                    String number = data.getAmount().split("\\.")[0];
                    if (i == 0) {
                            sb.append(data.getWareno()).append(",").append(data.getWarename()).append("\n");
                            sb.append(nextAddSpace(data.getColor(), 9)).append(nextAddSpace(data.getSize(), 9))
                                    .append(headAddSpace(number, 10))
                                .append(headAddSpace(df.format(Double.parseDouble(data.getPrice0())), 10))
                                .append(headAddSpace(df.format(Double.parseDouble(data.getCurr())), 10))
                                    .append("\n");
                    } else if (i > 0) {
                        Wareoutm data1 = list.get(i - 1);
                        // Same adjacent-row rule as above: a header line is printed only when
                        // wareno differs from the previous row, and both colour branches print the
                        // same row.
                        if (data.getWareno().equals(data1.getWareno())) {
                            if (data.getColor().equals(data1.getColor())) {
                                    sb.append(nextAddSpace(data.getColor(), 9)).append(nextAddSpace(data.getSize(), 9))
                                            .append(headAddSpace(number, 10))
                                        .append(headAddSpace(df.format(Double.parseDouble(data.getPrice0())), 10))
                                        .append(headAddSpace(df.format(Double.parseDouble(data.getCurr())), 10))
                                            .append("\n");
                                } else if (!data.getColor().equals(data1.getColor())) {
                                    sb.append(nextAddSpace(data.getColor(), 9)).append(nextAddSpace(data.getSize(), 9))
                                            .append(headAddSpace(number, 10))
                                        .append(headAddSpace(df.format(Double.parseDouble(data.getPrice0())), 10))
                                        .append(headAddSpace(df.format(Double.parseDouble(data.getCurr())), 10))
                                            .append("\n");
                                }
                        } else if (!data.getWareno().equals(data1.getWareno())) {
                                sb.append(data.getWareno()).append(",").append(data.getWarename()).append("\n");
                                sb.append(nextAddSpace(data.getColor(), 9)).append(nextAddSpace(data.getSize(), 9))
                                        .append(headAddSpace(number, 10))
                                    .append(headAddSpace(df.format(Double.parseDouble(data.getPrice0())), 10))
                                    .append(headAddSpace(df.format(Double.parseDouble(data.getCurr())), 10))
                                        .append("\n");
                        }
                    }
                }
                break;
            case 1:
                sb.append("商品,颜色           数量        单价        金额").append("\n");
                sb.append("－－－－－－－－－－－－－－－－－－－－－－－－\n");
                for (int i = 0; i < list.size(); i++) {
                    Wareoutm data = list.get(i);
                    String number = data.getAmount().split("\\.")[0];
                    if (i == 0) {
                            sb.append(data.getWareno()).append(",").append(data.getWarename()).append("\n");
                            sb.append(nextAddSpace(data.getColor(), 12)).append(headAddSpace(number, 12))
                                .append(headAddSpace(df.format(Double.parseDouble(data.getPrice0())), 12))
                                .append(headAddSpace(df.format(Double.parseDouble(data.getCurr())), 12))
                                    .append("\n");
                    }
                    if (i > 0) {
                        Wareoutm data1 = list.get(i - 1);
                        if (data.getWareno().equals(data1.getWareno())) {
                            if (data.getColor().equals(data1.getColor())) {
                                    sb.append(nextAddSpace(data.getColor(), 12)).append(headAddSpace(number, 12))
                                        .append(headAddSpace(df.format(Double.parseDouble(data.getPrice0())), 12))
                                        .append(headAddSpace(df.format(Double.parseDouble(data.getCurr())), 12))
                                            .append("\n");
                                } else if (!data.getColor().equals(data1.getColor())) {
                                        sb.append(nextAddSpace(data.getColor(), 12)).append(headAddSpace(number, 12))
                                        .append(headAddSpace(df.format(Double.parseDouble(data.getPrice0())), 12))
                                        .append(headAddSpace(df.format(Double.parseDouble(data.getCurr())), 12))
                                            .append("\n");
                                }
                        } else if (!data.getWareno().equals(data1.getWareno())) {
                                sb.append(data.getWareno()).append(",").append(data.getWarename()).append("\n");
                            sb.append(nextAddSpace(data.getColor(), 12)).append(headAddSpace(number, 12))
                                .append(headAddSpace(df.format(Double.parseDouble(data.getPrice0())), 12))
                                .append(headAddSpace(df.format(Double.parseDouble(data.getCurr())), 12))
                                    .append("\n");
                        }
                    }
                }
                break;
            case 2:
                // The widths 23+5+8+12 add up to 48. The first column takes the 8 that the
                // discount column uses in the other method.
                sb.append(nextAddSpace("商品", 23) + headAddSpace("数量", 5) + headAddSpace("单价", 8) + headAddSpace("金额", 12)).append("\n");
                sb.append("－－－－－－－－－－－－－－－－－－－－－－－－\n");
                for (int i = 0; i < list.size(); i++) {
                    Wareoutm data = list.get(i);
                    String number = data.getAmount().split("\\.")[0];
                    sb.append(nextAddSpace((data.getWareno() + "," + data.getWarename()), 23)).append(headAddSpace(number, 5))
                            .append(headAddSpace(df.format(Double.parseDouble(data.getPrice0())), 8))
                            .append(headAddSpace(df.format(Double.parseDouble(data.getCurr())), 12))
                            .append("\n");
                }
                break;
            default:
                break;
        }
        return sb.toString();
    }
}
