package com.calsatro.skydstore.utils;
import android.util.Log;
import com.calsatro.skydstore.domain.Wareoutm;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Builds the goods section of a printed receipt as plain text, one line per row, with columns
 * aligned by the width argument given to nextAddSpace and headAddSpace.
 */
public class ZQPrinterUtil {

    /**
     * hzfs picks the layout: 0 prints color and size per row, 1 prints color only, 2 prints one
     * line per entry with no grouping. Any other hzfs returns only the opening rule line, and an
     * empty list returns the rule and header lines only.
     */
    public final String printDataListDiscount(List<Wareoutm> goodsList, int hzfs, int tag) throws UnsupportedEncodingException {
        // Without print permission, tag 1 masks prices and amounts with "****"
        boolean hasPrintPermisson = CommonUtils.judgePrintPermission();
        StringBuilder sbValue = new StringBuilder();

        // "#0.00" always keeps a leading zero and two decimals, so "12.5" prints as "12.50" and
        // ".5" as "0.50". A price or amount that Double.parseDouble rejects throws and aborts the
        // whole receipt, not just that row.
        DecimalFormat df = new DecimalFormat("#0.00");

        // Every receipt opens with this rule of fullwidth hyphens, even when hzfs matches no case.
        sbValue.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n");
        switch (hzfs) {

            case 0:
                // The switch body is one scope, so cases 1 and 2 reuse this declaration. Each case
                // assigns d before reading it, so moving this line into braces would stop the
                // other cases compiling.
                String d;
                // Header widths must match the row widths below or the columns drift. The 20 here
                // covers color (15) plus size (5), then quantity 10, price 12, discount 11, amount
                // 15.
                sbValue.append(nextAddSpace("商品,颜色,尺码", 20) + headAddSpace("数量", 10) + headAddSpace("单价", 12) + headAddSpace("折扣", 11) + headAddSpace("金额", 15)).append("\n");
                sbValue.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n");
                for (int i = 0; i < goodsList.size(); i++) {
                    Wareoutm warehouse = goodsList.get(i);

                    // Logs every row at error level, and only in this layout.
                    Log.e("info", warehouse.toString());
                    String amount = warehouse.getAmount();
                    // The 数量 column shows the integer part of getAmount, cut off at the first dot
                    // without rounding: "12.00" gives "12" and "-3.50" gives "-3". The 金额 column
                    // comes from getCurr, not from this field. A null amount throws here.
                    d = amount.split("\\.")[0];
                    // The first row has no predecessor, so it always opens with its
                    // "wareno,warename" line.
                    if (i == 0) {
                        if (tag == 1 && !hasPrintPermisson) {

                            sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");
                            // Only price and amount are hidden. Quantity and discount still print
                            // in the clear.
                            sbValue.append(nextAddSpace(warehouse.getColor(), 15)).append(nextAddSpace(warehouse.getSize(), 5)).append(headAddSpace(d, 10)).append(headAddSpace("****", 12)).append(headAddSpace(warehouse.getDiscount(), 11)).append(headAddSpace("****", 15)).append("\n");
                            // compute receives the integer quantity text once for every printed
                            // row, masked or not. Every branch below keeps that rule.
                            compute(d);
                        } else {
                            sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");
                            sbValue.append(nextAddSpace(warehouse.getColor(), 15)).append(nextAddSpace(warehouse.getSize(), 5)).append(headAddSpace(d, 10)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 12)).append(headAddSpace(warehouse.getDiscount(), 11)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 15)).append("\n");
                            compute(d);
                        }

                    } else if (i > 0) {

                        Wareoutm preWarehouse = goodsList.get(i - 1);
                        // A "wareno,warename" line is printed only when wareno changes from the
                        // previous row. The list must keep rows of one item next to each other, or
                        // that item gets a second heading further down.
                        if (warehouse.getWareno().equals(preWarehouse.getWareno())) {

                            // Both color branches print the same row, so a change of color alone
                            // never starts a new heading.
                            if (warehouse.getColor().equals(preWarehouse.getColor())) {
                                if (tag == 1 && !hasPrintPermisson) {
                                    sbValue.append(nextAddSpace(warehouse.getColor(), 15)).append(nextAddSpace(warehouse.getSize(), 5)).append(headAddSpace(d, 10)).append(headAddSpace("****", 12)).append(headAddSpace(warehouse.getDiscount(), 11)).append(headAddSpace("****", 15)).append("\n");
                                    compute(d);
                                } else {
                                    sbValue.append(nextAddSpace(warehouse.getColor(), 15)).append(nextAddSpace(warehouse.getSize(), 5)).append(headAddSpace(d, 10)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 12)).append(headAddSpace(warehouse.getDiscount(), 11)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 15)).append("\n");
                                    compute(d);
                                }

                            } else if (!warehouse.getColor().equals(preWarehouse.getColor())) {
                                if (tag == 1 && !hasPrintPermisson) {
                                    sbValue.append(nextAddSpace(warehouse.getColor(), 15)).append(nextAddSpace(warehouse.getSize(), 5)).append(headAddSpace(d, 10)).append(headAddSpace("****", 12)).append(headAddSpace(warehouse.getDiscount(), 11)).append(headAddSpace("****", 15)).append("\n");
                                    compute(d);
                                } else {
                                    sbValue.append(nextAddSpace(warehouse.getColor(), 15)).append(nextAddSpace(warehouse.getSize(), 5)).append(headAddSpace(d, 10)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 12)).append(headAddSpace(warehouse.getDiscount(), 11)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 15)).append("\n");
                                    compute(d);
                                }

                            }

                        } else if (!warehouse.getWareno().equals(preWarehouse.getWareno())) {
                            if (tag == 1 && !hasPrintPermisson) {
                                sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");
                                sbValue.append(nextAddSpace(warehouse.getColor(), 15)).append(nextAddSpace(warehouse.getSize(), 5)).append(headAddSpace(d, 10)).append(headAddSpace("****", 12)).append(headAddSpace(warehouse.getDiscount(), 11)).append(headAddSpace("****", 15)).append("\n");
                                compute(d);
                            } else {
                                sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");
                                sbValue.append(nextAddSpace(warehouse.getColor(), 15)).append(nextAddSpace(warehouse.getSize(), 5)).append(headAddSpace(d, 10)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 12)).append(headAddSpace(warehouse.getDiscount(), 11)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 15)).append("\n");
                                compute(d);
                            }

                        }
                    }
                }


                break;
            case 1:

                // There is no size column in this layout. Widths are color 10, quantity 15, price
                // 15, discount 13, amount 15, and the rows below use the same widths.
                sbValue.append(nextAddSpace("商品,颜色", 10) + headAddSpace("数量", 15) + headAddSpace("单价", 15) + headAddSpace("折扣", 13) + headAddSpace("金额", 15)).append("\n");
                sbValue.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n");
                for (int i = 0; i < goodsList.size(); i++) {
                    Wareoutm warehouse = goodsList.get(i);
                    String amount = warehouse.getAmount();
                    d = amount.split("\\.")[0];

                    if (i == 0) {
                        if (tag == 1 && !hasPrintPermisson) {

                            sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");
                            sbValue.append(nextAddSpace(warehouse.getColor(), 10)).append(headAddSpace(d, 15)).append(headAddSpace("****", 15)).append(headAddSpace(warehouse.getDiscount(), 13)).append(headAddSpace("****", 15)).append("\n");
                            compute(d);
                        } else {
                            sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");

                            sbValue.append(nextAddSpace(warehouse.getColor(), 10)).append(headAddSpace(d, 15)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 15)).append(headAddSpace(warehouse.getDiscount(), 13)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 15)).append("\n");
                            compute(d);
                        }

                    }
                    if (i > 0) {
                        Wareoutm preWarehouse = goodsList.get(i - 1);
                        if (warehouse.getWareno().equals(preWarehouse.getWareno())) {
                            if (warehouse.getColor().equals(preWarehouse.getColor())) {
                                if (tag == 1 && !hasPrintPermisson) {
                                    sbValue.append(nextAddSpace(warehouse.getColor(), 10)).append(headAddSpace(d, 15)).append(headAddSpace("****", 15)).append(headAddSpace(warehouse.getDiscount(), 13)).append(headAddSpace("****", 15)).append("\n");
                                    compute(d);
                                } else {
                                    sbValue.append(nextAddSpace(warehouse.getColor(), 10)).append(headAddSpace(d, 15)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 15)).append(headAddSpace(warehouse.getDiscount(), 13)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 15)).append("\n");
                                    compute(d);
                                }

                            } else if (!warehouse.getColor().equals(preWarehouse.getColor())) {
                                if (tag == 1 && !hasPrintPermisson) {

                                    sbValue.append(nextAddSpace(warehouse.getColor(), 10)).append(headAddSpace(d, 15)).append(headAddSpace("****", 15)).append(headAddSpace(warehouse.getDiscount(), 13)).append(headAddSpace("****", 15)).append("\n");
                                    compute(d);
                                } else {
                                    sbValue.append(nextAddSpace(warehouse.getColor(), 10)).append(headAddSpace(d, 15)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 15)).append(headAddSpace(warehouse.getDiscount(), 13)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 15)).append("\n");
                                    compute(d);
                                }

                            }
                        } else if (!warehouse.getWareno().equals(preWarehouse.getWareno())) {
                            if (tag == 1 && !hasPrintPermisson) {

                                sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");
                                sbValue.append(nextAddSpace(warehouse.getColor(), 10)).append(headAddSpace(d, 15)).append(headAddSpace("****", 15)).append(headAddSpace(warehouse.getDiscount(), 13)).append(headAddSpace("****", 15)).append("\n");
                                compute(d);
                            } else {
                                sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");

                                sbValue.append(nextAddSpace(warehouse.getColor(), 10)).append(headAddSpace(d, 15)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 15)).append(headAddSpace(warehouse.getDiscount(), 13)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 15)).append("\n");
                                compute(d);
                            }

                        }
                    }
                }

                break;
            case 2:
                // One line per entry, with "wareno,warename" padded into the 20-wide first column.
                // No heading lines and no comparison with the previous row, so repeated items
                // print as separate lines.
                sbValue.append(nextAddSpace("商品", 20) + headAddSpace("数量", 10) + headAddSpace("单价", 11) + headAddSpace("折扣", 10) + headAddSpace("金额", 17)).append("\n");
                sbValue.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n");
                for (int i = 0; i < goodsList.size(); i++) {
                    Wareoutm warehouse = goodsList.get(i);
                    String amount = warehouse.getAmount();
                    d = amount.split("\\.")[0];
                    // Masking and the per-row compute call apply here just as in the grouped
                    // layouts.
                    if (tag == 1 && !hasPrintPermisson) {

                        sbValue.append(nextAddSpace(warehouse.getWareno() + "," + warehouse.getWarename(), 20)).append(headAddSpace(d, 10)).append(headAddSpace("****", 11)).append(headAddSpace(warehouse.getDiscount(), 10)).append(headAddSpace("****", 17)).append("\n");
                        compute(d);
                    } else {
                        sbValue.append(nextAddSpace(warehouse.getWareno() + "," + warehouse.getWarename(), 20)).append(headAddSpace(d, 10)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 11)).append(headAddSpace(warehouse.getDiscount(), 10)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 17)).append("\n");
                        compute(d);
                    }
                }

                break;
        }

        return sbValue.toString();
    }

    /**
     * Same three layouts as printDataListDiscount, minus the discount column. Prices are never
     * masked and compute is never called, so this path skips the print-permission check and
     * whatever compute records.
     */
    public final String printDataList2(List<Wareoutm> goodsList, int hzfs) throws UnsupportedEncodingException {
        StringBuilder sbValue = new StringBuilder();

        DecimalFormat df = new DecimalFormat("#0.00");

        sbValue.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n");
        switch (hzfs) {

            case 0:
                String d;
                // 26 covers color (20) plus size (6), then quantity 7, price 15, amount 20,
                // matching the row lines below.
                sbValue.append(nextAddSpace("商品,颜色,尺码", 26) + headAddSpace("数量", 7)  + headAddSpace("单价", 15) + headAddSpace("金额", 20)).append("\n");
                sbValue.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n");
                for (int i = 0; i < goodsList.size(); i++) {
                    Wareoutm warehouse = goodsList.get(i);

                    String amount = warehouse.getAmount();
                    // Same integer-part rule for quantity: "5.00" prints as "5".
                    d = amount.split("\\.")[0];
                    if (i == 0) {
                            sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");
                            sbValue.append(nextAddSpace(warehouse.getColor(), 20)).append(nextAddSpace(warehouse.getSize(), 6)).append(headAddSpace(d, 7)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 15)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 20)).append("\n");

                    } else if (i > 0) {

                        Wareoutm preWarehouse = goodsList.get(i - 1);
                        // Headings follow wareno changes only. Rows must arrive grouped by wareno
                        // for each item to get a single heading.
                        if (warehouse.getWareno().equals(preWarehouse.getWareno())) {
                            // Both color branches print identical rows, so color does not affect
                            // grouping.
                            if (warehouse.getColor().equals(preWarehouse.getColor())) {
                                sbValue.append(nextAddSpace(warehouse.getColor(), 20)).append(nextAddSpace(warehouse.getSize(), 6)).append(headAddSpace(d, 7)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 15)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 20)).append("\n");
                            } else if (!warehouse.getColor().equals(preWarehouse.getColor())) {
                                sbValue.append(nextAddSpace(warehouse.getColor(), 20)).append(nextAddSpace(warehouse.getSize(), 6)).append(headAddSpace(d, 7)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 15)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 20)).append("\n");

                            }
                        } else if (!warehouse.getWareno().equals(preWarehouse.getWareno())) {
                                sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");
                                sbValue.append(nextAddSpace(warehouse.getColor(), 20)).append(nextAddSpace(warehouse.getSize(), 6)).append(headAddSpace(d, 7)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 15)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 20)).append("\n");
                        }
                    }
                }


                break;
            case 1:

                // All four columns are 17 wide, in both the header and the rows.
                sbValue.append(nextAddSpace("商品,颜色", 17) + headAddSpace("数量", 17) + headAddSpace("单价", 17) + headAddSpace("金额", 17)).append("\n");
                sbValue.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n");
                for (int i = 0; i < goodsList.size(); i++) {
                    Wareoutm warehouse = goodsList.get(i);
                    String amount = warehouse.getAmount();
                    d = amount.split("\\.")[0];

                    if (i == 0) {
                        sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");
                        sbValue.append(nextAddSpace(warehouse.getColor(), 17)).append(headAddSpace(d, 17)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 17)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 17)).append("\n");
                    }
                    if (i > 0) {
                        Wareoutm preWarehouse = goodsList.get(i - 1);
                        if (warehouse.getWareno().equals(preWarehouse.getWareno())) {
                            if (warehouse.getColor().equals(preWarehouse.getColor())) {
                                sbValue.append(nextAddSpace(warehouse.getColor(), 17)).append(headAddSpace(d, 17)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 17)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 17)).append("\n");
                            } else if (!warehouse.getColor().equals(preWarehouse.getColor())) {
                                sbValue.append(nextAddSpace(warehouse.getColor(), 17)).append(headAddSpace(d, 17)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 17)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 17)).append("\n");
                            }
                        } else if (!warehouse.getWareno().equals(preWarehouse.getWareno())) {
                                sbValue.append(warehouse.getWareno() + "," + warehouse.getWarename()).append("\n");
                                sbValue.append(nextAddSpace(warehouse.getColor(), 17)).append(headAddSpace(d, 17)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 17)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 17)).append("\n");
                        }
                    }
                }

                break;
            case 2:
                // Widths 30, 12, 12 and 14 match the single row line below. The long first column
                // holds "wareno,warename".
                sbValue.append(nextAddSpace("商品", 30) + headAddSpace("数量", 12)+ headAddSpace("单价", 12) + headAddSpace("金额", 14)).append("\n");
                sbValue.append("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n");
                for (int i = 0; i < goodsList.size(); i++) {
                    Wareoutm warehouse = goodsList.get(i);
                    String amount = warehouse.getAmount();
                    d = amount.split("\\.")[0];
                            // Each entry prints on its own line with no heading logic. An
                            // unparsable price or amount throws and ends the receipt.
                            sbValue.append(nextAddSpace(warehouse.getWareno() + "," + warehouse.getWarename(), 30)).append(headAddSpace(d, 12)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getPrice0())), 12)).append(headAddSpace(df.format(Double.parseDouble(warehouse.getCurr())), 14)).append("\n");
                }

                break;
        }

        return sbValue.toString();
    }

}
