package com.calsatro.skydstore.utils;

import android.text.TextUtils;
import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Jxchz;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class PrinterUtil {

	/**
	 * 打印批发商品对账单
	 * 
	 * @block[in] list
	 *              对账信息
	 * @block[in] printServie
	 * @block[in] quote
	 *              打印份数
	 * @exception UnsupportedEncodingException
	 */
	public final void printWareoutCheck(List<Jxchz> list, int hzfs,
			BluetoothService printServie, String quote)
			throws UnsupportedEncodingException {
		String msg = "";
		String date = null;
		String number = null;
		String price = null;
		String curr = null;
		String wareNo = null;
		String wareName = null;
		String receivableCurr = null;// 应收金额
		String rebateCurr = null;// 免单金额
		String receivedCurr = null;// 已收金额
		String todayCurr = null;// 本日欠款
		String retail = null;// 上日余额
		String param = null;
		String color = null;
		String size = null;
		int xiaoji = 0;

		// A non-numeric copy count throws NumberFormatException before anything is printed. Zero
		// or a negative count prints nothing.
		int quote_num = Integer.parseInt(quote);
		// Each pass rebuilds and sends the whole statement, so every copy is printed
		// independently.
		for (int j = 0; j < quote_num; j++) {
			msg = "";
			// These are cleared per copy, so the closing totals of one copy never come from an
			// earlier copy. With an empty list they stay null into the closing totals.
			receivableCurr = null;
			rebateCurr = null;
			receivedCurr = null;
			todayCurr = null;
			xiaoji = 0;
			printServie.write(hexStringToBytes("1B 61 01"));// 居中
			printServie.write(hexStringToBytes("1D 21 01"));// 放大一倍
			// GBK is the byte encoding sent to the printer; getBytes throws
			// UnsupportedEncodingException if the platform lacks it, which is why the method
			// declares it.
			printServie.write("批发商品对账表 \n\n".getBytes("GBK"));
			// Alignment and size go back to left and normal after the title, so the body is not
			// centred or enlarged.
			printServie.write(hexStringToBytes("1B 61 00"));
			printServie.write(hexStringToBytes("1D 21 00"));

			// With no operator name, the label still prints with an empty value.
			if (TextUtils.isEmpty(MainActivity.epname)) {
				msg += "制单人:" + "\n";
			} else {
				msg += "制单人:" + MainActivity.epname + "\n";
			}
			// The 24 full-width dashes are 48 columns in GBK, and the row widths below are chosen
			// to add up to that.
			msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";

			// hzfs picks the layout: 0 one line per ware, 1 adds a colour line, 2 adds colour and
			// size. For any other value only the title is written.
			switch (hzfs) {
			case 0:
				// Rows are grouped by getSort5 by comparing each row with the one before it. Rows
				// must arrive ordered so equal values are adjacent: dates A, A, B give one block
				// for A and a break before B.
				for (int i = 0; i < list.size(); i++) {
					date = list.get(i).getSort5();
					retail = list.get(i).getRetail();
					wareName = list.get(i).getSort2();
					wareNo = list.get(i).getJingxiao();
					price = list.get(i).getSort1();
					curr = list.get(i).getSort4();
					number = list.get(i).getSort3();

					receivableCurr = list.get(i).getChushi();
					rebateCurr = list.get(i).getPanying();
					receivedCurr = list.get(i).getDiaoru();
					todayCurr = list.get(i).getLingshou();

					date = nextAddSpace(date, 24);
					// Column widths 21 + 5 + 10 + 12 make the 48-column line.
					number = headAddSpace(number, 5);
					price = headAddSpace(price, 10);
					curr = headAddSpace(curr, 12);

					if (i == 0) {
						msg += date
								+ headAddSpace("上日欠款:" + retail, 24)
								+ "\n";
						msg += "商品                  数量      单价        金额\n";
						param = wareNo + " " + wareName;
						msg += nextAddSpace(param, 21) + number + price + curr
								+ "\n";
						// The quantity goes through ArithUtils.format3 with "#0" and is parsed as
						// int. A result that is not a plain integer throws NumberFormatException.
						xiaoji += Integer
								.parseInt(ArithUtils.format3("#0",
										list.get(i).getSort3()));

					} else if (list.get(i).getSort5()
							.equals(list.get(i - 1).getSort5())) {
						param = wareNo + " " + wareName;
						msg += nextAddSpace(param, 21) + number + price + curr
								+ "\n";
						xiaoji += Integer
								.parseInt(ArithUtils.format3("#0",
										list.get(i).getSort3()));
					} else if (!list.get(i).getSort5()
							.equals(list.get(i - 1).getSort5())) {
						// On a date change the block just finished is closed with the previous
						// row's amounts, and only then is the current row opened as a new block.
						msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";
						// "小计:" takes 5 columns, and 5 + 21 + 22 = 48.
						msg += "小计:"
								+ headAddSpace(xiaoji + "", 21)
								+ headAddSpace(list.get(i - 1).getChushi(), 22)
								+ "\n";
						// Each label is 9 columns, so 9 + 15 + 9 + 15 = 48.
						msg += "应收金额:"
								+ headAddSpace(list.get(i - 1).getChushi()
										+ "  ", 15)
								+ "免单金额:"
								+ headAddSpace(list.get(i - 1).getPanying(), 15)
								+ "\n";
						msg += "已收金额:"
								+ headAddSpace(list.get(i - 1).getDiaoru()
										+ "  ", 15)
								+ "本日欠款:"
								+ headAddSpace(list.get(i - 1).getLingshou(), 15)
								+ "\n";
						msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";

						msg += date
								+ headAddSpace("上日余额:" + retail, 24)
								+ "\n";
						msg += "商品                  数量      单价        金额\n";

						param = wareNo + " " + wareName;
						msg += nextAddSpace(param, 21) + number + price + curr
								+ "\n";
						xiaoji += Integer
								.parseInt(ArithUtils.format3("#0",
										list.get(i).getSort3()));
					}
				}
				break;
			case 1:
				for (int i = 0; i < list.size(); i++) {

					date = list.get(i).getSort5();
					retail = list.get(i).getRetail();
					wareName = list.get(i).getSort2();
					wareNo = list.get(i).getJingxiao();
					price = list.get(i).getSort1();
					curr = list.get(i).getSort4();
					color = list.get(i).getQimo();
					number = list.get(i).getSort3();

					receivableCurr = list.get(i).getChushi();
					rebateCurr = list.get(i).getPanying();
					receivedCurr = list.get(i).getDiaoru();
					todayCurr = list.get(i).getLingshou();

					date = nextAddSpace(date, 24);
					if (i == 0) {
						msg += date
								+ headAddSpace("上日余额:" + retail, 24)
								+ "\n";
						msg += "商品,颜色           数量        单价        金额\n";
						msg += wareNo + " " + wareName + "\n";
						// Four 12-column fields give 48 columns.
						msg += nextAddSpace(color, 12)
								+ headAddSpace(number, 12)
								+ headAddSpace(price, 12)
								+ headAddSpace(curr, 12) + "\n";
						xiaoji += Integer
								.parseInt(ArithUtils.format3("#0",
										list.get(i).getSort3()));
					}
					if (i > 0) {
						// 上一条记录
						Jxchz record = list.get(i - 1);
						if (list.get(i).getSort5()
								.equals(record.getSort5())) {
							msg += wareNo + " " + wareName + "\n";
							msg += nextAddSpace(color, 12)
									+ headAddSpace(number, 12)
									+ headAddSpace(price, 12)
									+ headAddSpace(curr, 12) + "\n";
							xiaoji += Integer.parseInt(ArithUtils.format3(
									"#0", list.get(i).getSort3()));
						} else if (!list.get(i).getSort5()
								.equals(record.getSort5())) {
							msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";
							msg += "小计:"
									+ headAddSpace(xiaoji + "", 19)
									+ headAddSpace(list.get(i - 1).getChushi(),
											24) + "\n";
							// This layout pads with full-width spaces, which take 2 columns each
							// in GBK.
							msg += "应收金额:"
									+ headAddSpace(list.get(i - 1).getChushi()
											+ "　　", 15)
									+ "免单金额:"
									+ headAddSpace(list.get(i - 1).getPanying(),
											15) + "\n";
							msg += "已收金额:"
									+ headAddSpace(list.get(i - 1).getDiaoru()
											+ "　　", 15)
									+ "本日余额:"
									+ headAddSpace(list.get(i - 1).getLingshou(),
											15) + "\n";
							msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";

							msg += date
									+ headAddSpace("上日余额:" + retail, 24)
									+ "\n";
							msg += "商品,颜色           数量        单价        金额\n";
							msg += wareName + " " + wareNo + "\n";
							msg += nextAddSpace(color, 12)
									+ headAddSpace(number, 12)
									+ headAddSpace(price, 12)
									+ headAddSpace(curr, 12) + "\n";
							xiaoji += Integer.parseInt(ArithUtils.format3(
									"#0", list.get(i).getSort3()));
						}
					}
				}
				break;
			case 2:
				for (int i = 0; i < list.size(); i++) {
					date = list.get(i).getSort5();
					retail = list.get(i).getRetail();
					wareName = list.get(i).getSort2();
					wareNo = list.get(i).getJingxiao();
					price = list.get(i).getSort1();
					curr = list.get(i).getSort4();
					color = list.get(i).getQimo();
					size = list.get(i).getCaigouth();
					number = list.get(i).getSort3();

					receivableCurr = list.get(i).getChushi();
					rebateCurr = list.get(i).getPanying();
					receivedCurr = list.get(i).getDiaoru();
					todayCurr = list.get(i).getLingshou();

					date = nextAddSpace(date, 19);
					if (i == 0) {
						msg += date
								+ headAddSpace("上日余额:" + retail, 24)
								+ "\n";
						msg += "商品,颜色,尺码         数量     单价     金额\n";
						msg += wareNo + " " + wareName + "\n";
						// Widths 9 + 9 + 9 + 9 + 12 give 48 columns.
						msg += nextAddSpace(color, 9) + nextAddSpace(size, 9)
								+ headAddSpace(number, 9)
								+ headAddSpace(price, 9)
								+ headAddSpace(curr, 12) + "\n";
						xiaoji += Integer
								.parseInt(ArithUtils.format3("#0",
										list.get(i).getSort3()));
					}
					if (i > 0) {
						// 上一条记录
						Jxchz record = list.get(i - 1);
						if (list.get(i).getSort5()
								.equals(record.getSort5())) {
							msg += wareNo + " " + wareName + "\n";
							msg += nextAddSpace(color, 9)
									+ nextAddSpace(size, 9)
									+ headAddSpace(number, 9)
									+ headAddSpace(price, 9)
									+ headAddSpace(curr, 12) + "\n";
							xiaoji += Integer.parseInt(ArithUtils.format3(
									"#0", list.get(i).getSort3()));
						} else if (!list.get(i).getSort5()
								.equals(record.getSort5())) {
							msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";
							msg += "小计:"
									+ headAddSpace(xiaoji + "", 21)
									+ headAddSpace(list.get(i - 1).getChushi(),
											22) + "\n";
							msg += "应收金额:"
									+ headAddSpace(list.get(i - 1).getChushi()
											+ "  ", 15)
									+ "免单金额:"
									+ headAddSpace(list.get(i - 1).getPanying(),
											15) + "\n";
							msg += "已收金额:"
									+ headAddSpace(list.get(i - 1).getDiaoru()
											+ "  ", 15)
									+ "本日余额:"
									+ headAddSpace(list.get(i - 1).getLingshou(),
											15) + "\n";
							msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";

							msg += date
									+ headAddSpace("上日余额:" + retail, 24)
									+ "\n";
							msg += "商品,颜色,尺码         数量     单价     金额\n";
							msg += wareNo + " " + wareName + "\n";
							msg += nextAddSpace(color, 9)
									+ nextAddSpace(size, 9)
									+ headAddSpace(number, 9)
									+ headAddSpace(price, 9)
									+ headAddSpace(curr, 12) + "\n";

							xiaoji += Integer.parseInt(ArithUtils.format3(
									"#0", list.get(i).getSort3()));
						}
					}
				}
				break;
			default:
				break;
			}

			// The last block has no following date change, so it is closed here with the amounts
			// held from the last row.
			switch (hzfs) {
			case 0:
				msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
				msg += "小计:" + headAddSpace(xiaoji + "", 21)
						+ headAddSpace(receivableCurr, 22) + "\n";
				msg += "应收金额:"
						+ headAddSpace(receivableCurr + "  ", 15)
						+ "免单金额:"
						+ headAddSpace(rebateCurr + "  ", 15)
						+ "\n";
				msg += "已收金额:"
						+ headAddSpace(receivedCurr + "  ", 15)
						+ "本日余额:"
						+ headAddSpace(todayCurr + "  ", 15) + "\n";
				msg += "";
				// The trailing blank lines feed the paper past the tear bar.
				msg += "打印时间: " + getTime() + " \n\n\n\n";

				printServie.write(msg.getBytes("GBK"));
				break;
			case 1:
				msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
				msg += "小计:" + headAddSpace(xiaoji + "", 19)
						+ headAddSpace(receivableCurr, 24) + "\n";
				msg += "应收金额:"
						+ headAddSpace(receivableCurr + "　　", 15)
						+ "免单金额:"
						+ headAddSpace(rebateCurr + "　　", 15)
						+ "\n";
				msg += "已收金额:"
						+ headAddSpace(receivedCurr + "　　", 15)
						+ "本日余额:"
						+ headAddSpace(todayCurr + "　　", 15) + "\n";
				msg += "";
				msg += "打印时间: " + getTime() + " \n\n\n\n";
				printServie.write(msg.getBytes("GBK"));
				break;
			case 2:
				msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
				// 5 + 22 + 21 = 48 columns.
				msg += "小计:" + headAddSpace(xiaoji + "", 22)
						+ headAddSpace(receivableCurr, 21) + "\n";
				msg += "应收金额:" + headAddSpace(receivableCurr + "  ", 15)
						+ "免单金额:"
						+ headAddSpace(rebateCurr + "  ", 15)
						+ "\n";
				msg += "已收金额:"
						+ headAddSpace(receivedCurr + "  ", 15)
						+ "本日余额:"
						+ headAddSpace(todayCurr + "  ", 15) + "\n";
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
