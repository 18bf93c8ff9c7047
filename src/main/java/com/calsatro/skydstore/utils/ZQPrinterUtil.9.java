package com.calsatro.skydstore.utils;

import android.text.TextUtils;

import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Jxchz;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Builds plain-text reconciliation sheets and sends them, GBK-encoded, to a Bluetooth printer.
 */
public class ZQPrinterUtil {

	/**
	 * Prints the wholesale goods reconciliation sheet, grouped by date, as many times as printNumber says.
	 * hzfs selects the layout: 0 goods only, 1 goods and colour, 2 goods, colour and size.
	 */
	public final void printWareoutCheck(List<Jxchz> list, int hzfs,BluetoothService            printServie, String printNumber) throws UnsupportedEncodingException {
		// printNumber is parsed again on every pass. Text that is not a decimal int throws
		// NumberFormatException before anything prints, and zero or a negative count prints
		// nothing.
		for (int i2 = 0; i2 < Integer.parseInt(printNumber); i2++) {
			String msg = new String();
			String retail = null;
			String sort2 = null;
			String jingxiao = null;
			String sort1 = null;
			String sort4 = null;
			String color = null;
			String size = null;
			String sort3 = null;
			String chushi = null;
			String panying = null;
			String diaoru = null;
			String lingshou = null;
			String sort5 = null;
			Jxchz jxchz;
			String adddate = null;
			int xiaoji = 0;
			// These formatting bytes go out before the title. The next two writes reset them, so
			// the formatting applies to the title alone.
			printServie.write(hexStringToBytes("1B 61 01"));
			printServie.write(hexStringToBytes("1D 21 01"));
			printServie.write("批发商品对账表 \n\n".getBytes("GBK"));
			printServie.write(hexStringToBytes("1B 61 00"));
			printServie.write(hexStringToBytes("1D 21 00"));
			// An empty or null operator name still prints the label, with nothing after it.
			if (TextUtils.isEmpty(MainActivity.epname)) {
				msg += "制单人:" + "\n";
			} else {
				msg += "制单人:" + MainActivity.epname + "\n";
			}
			msg += "－－－－－－－－－－－－－－－－－－－－－－－－" + "\n";
			// Grouping compares each row's sort5 only with the row before it. The list must
			// therefore keep each date's rows adjacent, or one date prints as several groups. A
			// null sort5 on any row throws NullPointerException when rows are compared.
			switch (hzfs) {
			case 0:

				for (int i = 0; i < list.size(); i++) {
					jxchz = list.get(i);
					sort5 = jxchz.getSort5();
					retail = jxchz.getRetail();
					sort2 = jxchz.getSort2();
					jingxiao = jxchz.getJingxiao();
					sort1 = jxchz.getSort1();
					sort4 = jxchz.getSort4();
					sort3 = jxchz.getSort3();
					chushi = jxchz.getChushi();
					panying = jxchz.getPanying();
					diaoru = jxchz.getDiaoru();
					lingshou = jxchz.getLingshou();
					adddate = sort5;
					// Line widths add up to 68 columns. The date line is 34 + 34, and item rows
					// are 24 + 18 + 12 + 14.
					adddate = nextAddSpace(adddate, 34);
					
					sort3 = nextAddSpace(sort3, 18);
					sort1 = nextAddSpace(sort1, 12);
					sort4 = headAddSpace(sort4, 14);
					
					if (i == 0) {
						msg += adddate + headAddSpace("上日欠款:" + retail, 34) + "\n";//上日欠款
						msg += nextAddSpace("商品", 24) + nextAddSpace("数量", 18) + nextAddSpace("单价", 12) + headAddSpace("金额", 14) 
								+ "\n";
						msg += nextAddSpace(jingxiao + " " + sort2, 24) + sort3 + sort1 + sort4 + "\n";
						// The quantity in sort3 goes through format3 with "#0" and then
						// Integer.parseInt. Anything parseInt rejects throws and aborts this copy
						// partway, after the title has already been sent.
						xiaoji += Integer.parseInt(ArithUtils.format3("#0", (list.get(i).getSort3())));
					} else if (list.get(i).getSort5().equals(list.get(i - 1).getSort5())) {
						msg += nextAddSpace(jingxiao + " " + sort2, 24) + sort3 + sort1 + sort4 + "\n";
						xiaoji += Integer.parseInt(ArithUtils.format3("#0", (list.get(i).getSort3())));
					} else if (!list.get(i).getSort5().equals(list.get(i - 1).getSort5())) {
						msg += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－" + "\n";
						// A date change closes the finished group. Its amounts come from row i -
						// 1, the last row of that date.
						msg += nextAddSpace("小计:", 24) + nextAddSpace(xiaoji + "", 18) + headAddSpace(list.get(i - 1).getChushi(), 26) + "\n";
						msg += "应收金额:" + headAddSpace(list.get(i - 1).getChushi() + "  ", 25)  + "免单金额:" + headAddSpace(list.get(i - 1).getPanying(), 25) + "\n";
						msg += "已收金额:" + headAddSpace(list.get(i - 1).getDiaoru() + "  ", 25)  + "本日欠款:" + headAddSpace(list.get(i - 1).getLingshou(), 25) + "\n";
						msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n"; 
						msg += adddate + headAddSpace("上日余额:" + retail, 34) + "\n";
						msg += nextAddSpace("商品", 24) + nextAddSpace("数量", 18) + nextAddSpace("单价", 12) + headAddSpace("金额", 14) 
								+ "\n";
						msg += nextAddSpace(jingxiao + " " + sort2, 24) + sort3 + sort1 + sort4 + "\n";
						xiaoji += Integer.parseInt(ArithUtils.format3("#0", (list.get(i).getSort3())));
					}
				}
				break;

			case 1:
				for (int i = 0; i < list.size(); i++) {
					jxchz = list.get(i);
					sort5 = jxchz.getSort5();
					retail = jxchz.getRetail();
					sort2 = jxchz.getSort2();
					jingxiao = jxchz.getJingxiao();
					sort1 = jxchz.getSort1();
					sort4 = jxchz.getSort4();
					color = jxchz.getQimo();
					sort3 = jxchz.getSort3();
					chushi = jxchz.getChushi();
					panying = jxchz.getPanying();
					diaoru = jxchz.getDiaoru();
					lingshou = jxchz.getLingshou();
					adddate = sort5;
					adddate = nextAddSpace(adddate, 34);

					if (i == 0) {
						msg += adddate + headAddSpace("上日余额:" + retail, 34) + "\n";
						msg += nextAddSpace("商品,颜色", 24) + nextAddSpace("数量", 18) + nextAddSpace("单价", 12) + headAddSpace("金额", 14) 
								+ "\n";
						msg += jingxiao + " " + sort2 + "\n";
						msg += nextAddSpace(color, 24)  + nextAddSpace(sort3, 18)  + nextAddSpace(sort1, 12)+ headAddSpace(sort4, 14) + "\n";
						xiaoji += Integer.parseInt(ArithUtils.format3("#0", (list.get(i).getSort3())));
					}
					if (i > 0) {
						Jxchz record = list.get(i - 1);
						if (jxchz.getSort5().equals(record.getSort5())) {
							msg += jingxiao + " " + sort2 + "\n";
							msg += nextAddSpace(color, 24)  + nextAddSpace(sort3, 18)   + nextAddSpace(sort1, 12) + headAddSpace(sort4, 14) + "\n";
							xiaoji += Integer.parseInt(ArithUtils.format3("#0", (list.get(i).getSort3())));
						} else if (!jxchz.getSort5().equals(record.getSort5())) {
							msg += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－" + "\n";
							msg += nextAddSpace("小计:", 24) + nextAddSpace(xiaoji + "", 18) + headAddSpace(list.get(i - 1).getChushi(), 26) + "\n";
							msg += "应收金额:"
									+ headAddSpace(list.get(i - 1).getChushi() + "　　", 25)
									+ "免单金额:"
									+ headAddSpace(list.get(i - 1).getPanying(), 25) + "\n";
							msg += "已收金额:"
									+ headAddSpace(list.get(i - 1).getDiaoru() + "　　", 25)
									+ "本日余额:"
									+ headAddSpace(list.get(i - 1).getLingshou(), 25) + "\n";
							msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
							msg += adddate + headAddSpace("上日余额:" + retail, 34) + "\n";
							msg += nextAddSpace("商品,颜色", 24) + nextAddSpace("数量", 18) + nextAddSpace("单价", 12) + headAddSpace("金额", 14) 
									+ "\n";
							msg += jingxiao + " " + sort2 + "\n";
							msg += nextAddSpace(color, 24)  + nextAddSpace(sort3, 18)  + nextAddSpace(sort1, 12) + headAddSpace(sort4, 14) + "\n";
							xiaoji += Integer.parseInt(ArithUtils.format3("#0", (list.get(i).getSort3())));
						}
					}
				}
				break;
			case 2:

				for (int i = 0; i < list.size(); i++) {
					jxchz = list.get(i);
					sort5 = jxchz.getSort5();
					retail = jxchz.getRetail();
					sort2 = jxchz.getSort2();
					jingxiao = jxchz.getJingxiao();
					sort1 = jxchz.getSort1();
					sort4 = jxchz.getSort4();
					color = jxchz.getQimo();
					size = jxchz.getCaigouth();
					sort3 = jxchz.getSort3();
					chushi = jxchz.getChushi();
					panying = jxchz.getPanying();
					diaoru = jxchz.getDiaoru();
					lingshou = jxchz.getLingshou();
					adddate = sort5;
					adddate = nextAddSpace(adddate, 34);

					if (i == 0) {
						msg += adddate + headAddSpace("上日余额:" + retail, 34)+ "\n";
						msg += nextAddSpace("商品,颜色,尺码", 24) + nextAddSpace("数量", 18)+ nextAddSpace("单价", 12) + headAddSpace("金额", 14) + "\n";
						msg += jingxiao + " " + sort2 + "\n" ;
						// The colour (16) and size (8) columns together match the 24-column goods
						// heading.
						msg += nextAddSpace(color, 16)  + nextAddSpace(size, 8)  + nextAddSpace(sort3, 18)   + nextAddSpace(sort1, 12) + headAddSpace(sort4, 14) + "\n";
						xiaoji += Integer.parseInt(ArithUtils.format3("#0", (list.get(i).getSort3())));
					}
					if (i > 0) {
						Jxchz record = list.get(i - 1);
						if (jxchz.getSort5().equals(record.getSort5())) {
							msg += jingxiao + " " + sort2 + "\n";
							msg += nextAddSpace(color, 16)  + nextAddSpace(size, 8) + nextAddSpace(sort3, 18)  + nextAddSpace(sort1, 12) + headAddSpace(sort4, 14) + "\n";
							xiaoji += Integer.parseInt(ArithUtils.format3("#0", (list.get(i).getSort3())));
						} else if (!jxchz.getSort5().equals(record.getSort5())) {
							msg += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－" + "\n";
							msg += nextAddSpace("小计:", 24) + nextAddSpace(xiaoji + "", 18) + headAddSpace(list.get(i - 1).getChushi(), 26) + "\n";
							msg += "应收金额:"
									+ headAddSpace(list.get(i - 1).getChushi() + "  ", 25)
									+ "免单金额:"
									+ headAddSpace(list.get(i - 1).getPanying(), 25) + "\n";
							msg += "已收金额:"
									+ headAddSpace(list.get(i - 1).getDiaoru() + "  ", 25)
									+ "本日余额:"
									+ headAddSpace(list.get(i - 1).getLingshou(), 25) + "\n";
							msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
							msg += adddate + headAddSpace("上日余额:" + retail, 34) + "\n";
							msg += nextAddSpace("商品,颜色,尺码", 24) + nextAddSpace("数量", 18) + nextAddSpace("单价", 12) + headAddSpace("金额", 14) 
									+ "\n";
							msg += jingxiao + " " + sort2 + "\n";
							msg += nextAddSpace(color, 16)  + nextAddSpace(size, 8) + nextAddSpace(sort3, 18)   + nextAddSpace(sort1, 12) + headAddSpace(sort4, 14) + "\n";
							xiaoji += Integer.parseInt(ArithUtils.format3("#0", (list.get(i).getSort3())));
						}
					}
				}
				break;

			default:
				break;
			}
			// The last group has no following date change, so it is closed here. Its amounts come
			// from the values read from the final row. With an empty list these are still null,
			// and the concatenated amounts print as "null". For an hzfs other than 0, 1 or 2, only
			// the title is sent, because msg is never written.
			switch (hzfs) {
			case 0:
				msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
				// The 24 + 18 + 26 widths keep the subtotal line at the same 68 columns as the
				// rows.
				msg += nextAddSpace("小计:", 24) + nextAddSpace(xiaoji + "", 18) + headAddSpace(chushi, 26) + "\n";
						
				// Each amount line is a label, a 25-column amount, a second label and a second
				// 25-column amount.
				msg += "应收金额:" + headAddSpace(chushi + "  ", 25) + "免单金额:" + headAddSpace(panying + "", 25) + "\n" ;
				msg += "已收金额:" + headAddSpace(diaoru + "  ", 25) + "本日余额:" + headAddSpace(lingshou + "", 25) + "\n" ;
				msg += "";
				// The trailing blank lines feed paper past the printed text.
				msg += "打印时间: " + getTime() + " \n\n\n\n";
				// The whole body is written once per copy, after the title, so nothing below the
				// title prints until every row has been read.
				printServie.write(msg.getBytes("GBK"));
				break;
			case 1:
				msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
				msg += nextAddSpace("小计:", 24) + nextAddSpace(xiaoji + "", 18) + headAddSpace(chushi, 26) + "\n";
						
				msg += "应收金额:" + headAddSpace(chushi + "　　", 25) + "免单金额:" + headAddSpace(panying + "", 25) + "\n" ;
				msg += "已收金额:" + headAddSpace(diaoru + "　　", 25) + "本日余额:" + headAddSpace(lingshou + "", 25) + "\n" ;
				msg += "";
				msg += "打印时间: " + getTime() + " \n\n\n\n";
				printServie.write(msg.getBytes("GBK"));
				break;
			case 2:
				msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝" + "\n";
				msg += nextAddSpace("小计:", 24) + nextAddSpace(xiaoji + "", 18) + headAddSpace(chushi, 26) + "\n";
						
				msg += "应收金额:" + headAddSpace(chushi + "  ", 25) + "免单金额:" + headAddSpace(panying + "", 25) + "\n" ;
				msg += "已收金额:" + headAddSpace(diaoru + "  ", 25) + "本日余额:" + headAddSpace(lingshou + "", 25) + "\n" ;
				msg += "";
				msg += "打印时间: " + getTime() + " \n\n\n\n";
				printServie.write(msg.getBytes("GBK"));
				break;

			default:
				break;
			}
			
		}
	}
}
