package com.calsatro.skydstore.utils;
import android.text.TextUtils;

import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Jxchz;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Formats report text for a Bluetooth printer, using ESC/POS commands and GBK-encoded text.
 */
public class WoosimPrinterUtil {

	/*
	 * 打印批发商品对账表，按日期分组，hzfs 决定明细行的格式：
	 * 0 商品，1 商品+颜色，2 商品+颜色+尺码
	 */
	public final void printWareoutCheck(List<Jxchz> loadRecord, int hzfs, BluetoothService printServie) throws UnsupportedEncodingException {
		// The report text is built up in msg and sent once at the end, so a failure while building
		// it prints only the title.
		String msg = new String();
		printServie.write(WoosimPrinterUtil.hexStringToBytes("1B 61 01")); // 居中
		printServie.write(WoosimPrinterUtil.hexStringToBytes("1D 21 10")); // 设置为倍宽
		printServie.write("批发商品对账表 \n\n".getBytes("GBK"));
		printServie.write(WoosimPrinterUtil.hexStringToBytes("1B 61 00")); // 左对齐
		// The body below prints at normal size and left aligned until the next command changes it.
		printServie.write(WoosimPrinterUtil.hexStringToBytes("1D 21 00")); // 设置为正常大小

		// An empty or null operator name prints the label with nothing after it.
		if (TextUtils.isEmpty(MainActivity.epname)) {
			msg += "制单人:" + "\n";
		} else {
			msg += "制单人:" + MainActivity.epname + "\n";
		}
		msg += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		int xiaoji = 0;
		String receivable = null;
		String rebate = null;
		String received = null;
		String today = null;
		switch (hzfs) {
		case 0:// 商品
			for (int j = 0; j < loadRecord.size(); j++) {
				Jxchz jxchz = loadRecord.get(j);
				String riqi = jxchz.getSort5();
				String shangriyue = jxchz.getRetail();
				String spmc = jxchz.getSort2();
				String jxmc = jxchz.getJingxiao();
				String dj = jxchz.getSort1();
				String je = jxchz.getSort4();
				String sl = jxchz.getSort3();
				receivable = jxchz.getChushi();
				rebate = jxchz.getPanying();
				received = jxchz.getDiaoru();
				today = jxchz.getLingshou();
				// The column widths on each row add up to 68: date 34 + opening balance 34, and
				// name 24 + quantity 18 + price 12 + amount 14.
				riqi = nextAddSpace(riqi, 34);
				sl = nextAddSpace(sl, 18);
				dj = nextAddSpace(dj, 12);
				je = headAddSpace(je, 14);
				if (j == 0) {
					shangriyue = headAddSpace("上日余额:" + shangriyue, 34);
					msg += riqi + shangriyue + "\n";
					String smc = nextAddSpace("商品", 24);
					String sbm = nextAddSpace("数量", 18);
					String skc = nextAddSpace("单价", 12);// 单价
					String sje = headAddSpace("金额", 14);
					msg += smc + sbm + skc + sje + "\n";
					smc = nextAddSpace(jxmc + " " + spmc, 24);
					msg += smc + sl + dj + je + "\n";
					String xj = loadRecord.get(j).getSort3();
					// getSort3 is formatted with "#0" and parsed as an int, so a quantity such as
					// 3.6 becomes a whole number first. A value that still will not parse throws
					// NumberFormatException and nothing of the body is printed.
					xiaoji += Integer.parseInt(ArithUtils.format3("#0", xj));
				} else if (loadRecord.get(j).getSort5().equals(loadRecord.get(j - 1).getSort5())) {
					String smc = nextAddSpace(jxmc + " " + spmc, 24);
					msg += smc + sl + dj + je + "\n";
					String xj = loadRecord.get(j).getSort3();
					xiaoji += Integer.parseInt(ArithUtils.format3("#0", xj));
				} else if (!loadRecord.get(j).getSort5().equals(loadRecord.get(j - 1).getSort5())) {
					msg += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
					String xiaoj = nextAddSpace("小计:", 24);
					String huizong = nextAddSpace(xiaoji + "", 18);
					// The group's totals come from record j - 1, the last row of the finished
					// date. The current record already belongs to the next date.
					String totalJe = headAddSpace(loadRecord.get(j - 1).getChushi(), 26);
					msg += xiaoj + huizong + totalJe + "\n";
					msg += "应收金额:" + headAddSpace(loadRecord.get(j - 1).getChushi() + "  ", 25)
							+ "折让金额:" + headAddSpace(loadRecord.get(j - 1).getPanying(), 25) + "\n";
					msg += "已收金额:" + headAddSpace(loadRecord.get(j - 1).getDiaoru() + "  ", 25) + "本日余额:"
							+ headAddSpace(loadRecord.get(j - 1).getLingshou(), 25) + "\n";
					msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
					// The subtotal is reset so the new date sums only its own quantities.
					xiaoji = 0;

					// The opening balance shown for the new date comes from the current record,
					// the first row of that date.
					shangriyue = headAddSpace("上日余额:" + shangriyue, 34);
					msg += riqi + shangriyue + "\n";
					String smc = nextAddSpace("商品", 24);
					String sbm = nextAddSpace("数量", 18);
					String skc = nextAddSpace("单价", 12);// 单价
					String sje = headAddSpace("金额", 14);
					msg += smc + sbm + skc + sje + "\n";
					smc = nextAddSpace(jxmc + " " + spmc, 24);
					msg += smc + sl + dj + je + "\n";
					String xj = loadRecord.get(j).getSort3();
					xiaoji += Integer.parseInt(ArithUtils.format3("#0", xj));
				}
			}
			break;
		case 1:// 商品,颜色
			for (int j = 0; j < loadRecord.size(); j++) {
				Jxchz jxchz = loadRecord.get(j);
				String riqi = jxchz.getSort5();
				String shangriyue = jxchz.getRetail();
				String spmc = jxchz.getSort2();
				String jxmc = jxchz.getJingxiao();
				String dj = jxchz.getSort1();
				String je = jxchz.getSort4();
				String ys = jxchz.getQimo();
				String sl = jxchz.getSort3();
				receivable = jxchz.getChushi();
				rebate = jxchz.getPanying();
				received = jxchz.getDiaoru();
				today = jxchz.getLingshou();
				riqi = nextAddSpace(riqi, 34);
				if (j == 0) {
					shangriyue = headAddSpace("上日余额:" + shangriyue, 34);
					msg += riqi + shangriyue + "\n";
					String smc = nextAddSpace("商品,颜色", 24);
					String sbm = nextAddSpace("数量", 18);
					String skc = nextAddSpace("单价", 12);
					String sje = headAddSpace("金额", 14);
					msg += smc + sbm + skc + sje + "\n";
					// In this format the name line prints on its own line. The detail row that
					// follows starts with the colour in the first column.
					msg += jxmc + " " + spmc + "\n";
					smc = nextAddSpace(ys, 24);
					sbm = nextAddSpace(sl, 18);
					skc = nextAddSpace(dj, 12);// 单价
					sje = headAddSpace(je, 14);
					msg += smc + sbm + skc + sje + "\n";
					String xj = loadRecord.get(j).getSort3();
					xiaoji += Integer.parseInt(ArithUtils.format3("#0", xj));
				}
				if (j > 0) {
					Jxchz prjxchz = loadRecord.get(j - 1);
					if (jxchz.getSort5().equals(prjxchz.getSort5())) {
						msg += jxmc + " " + spmc + "\n";
						String smc = nextAddSpace(ys, 24);
						String sbm = nextAddSpace(sl, 18);
						String skc = nextAddSpace(dj, 12);// 单价
						String sje = headAddSpace(je, 14);
						msg += smc + sbm + skc + sje + "\n";
						String xj = loadRecord.get(j).getSort3();
						xiaoji += Integer.parseInt(ArithUtils.format3("#0", xj));
					} else if (!jxchz.getSort5().equals(prjxchz.getSort5())) {
						msg += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
						String xiaoj = nextAddSpace("小计:", 24);
						String huizong = nextAddSpace(xiaoji + "", 18);
						String totalJe = headAddSpace(loadRecord.get(j - 1).getChushi(), 26);
						msg += xiaoj + huizong + totalJe + "\n";
						msg += "应收金额:" + headAddSpace(loadRecord.get(j - 1).getChushi() + "　　", 25)
								+ "折让金额:" + headAddSpace(loadRecord.get(j - 1).getPanying(), 25) + "\n";
						msg += "已收金额:" + headAddSpace(loadRecord.get(j - 1).getDiaoru() + "　　", 25) + "本日余额:"
								+ headAddSpace(loadRecord.get(j - 1).getLingshou(), 25) + "\n";
						msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
						xiaoji = 0;

						shangriyue = headAddSpace("上日余额:" + shangriyue, 34);
						msg += riqi + shangriyue + "\n";
						String smc = nextAddSpace("商品,颜色", 24);
						String sbm = nextAddSpace("数量", 18);
						String skc = nextAddSpace("单价", 12);// 单价
						String sje = headAddSpace("金额", 14);
						msg += smc + sbm + skc + sje + "\n";
						msg += spmc + " " + jxmc + "\n";
						smc = nextAddSpace(ys, 24);
						sbm = nextAddSpace(sl, 18);
						skc = nextAddSpace(dj, 12);// 单价
						sje = headAddSpace(je, 14);
						msg += smc + sbm + skc + sje + "\n";
						String xj = loadRecord.get(j).getSort3();
						xiaoji += Integer.parseInt(ArithUtils.format3("#0", xj));
					}
				}
			}
			break;
		case 2:// 商品,颜色,尺码
			for (int j = 0; j < loadRecord.size(); j++) {
				Jxchz jxchz = loadRecord.get(j);
				String riqi = jxchz.getSort5();
				String shangriyue = jxchz.getRetail();
				String spmc = jxchz.getSort2();
				String jxmc = jxchz.getJingxiao();
				String dj = jxchz.getSort1();
				String je = jxchz.getSort4();
				String ys = jxchz.getQimo();
				String cg = jxchz.getCaigouth();
				String sl = jxchz.getSort3();
				receivable = jxchz.getChushi();
				rebate = jxchz.getPanying();
				received = jxchz.getDiaoru();
				today = jxchz.getLingshou();
				riqi = nextAddSpace(riqi, 34);
				if (j == 0) {
					shangriyue = headAddSpace("上日余额:" + shangriyue, 34);
					msg += riqi + shangriyue + "\n";
					String smc = nextAddSpace("商品,颜色,尺码", 24);
					String sbm = nextAddSpace("数量", 18);
					String skc = nextAddSpace("单价", 12);// 单价
					String sje = headAddSpace("金额", 14);
					msg += smc + sbm + skc + sje + "\n";
					msg += jxmc + " " + spmc + "\n";
					// At this level the 24-wide name column is split into colour 16 + size 8, so
					// the row still adds up to 68.
					smc = nextAddSpace(ys, 16);
					sbm = nextAddSpace(cg, 8);
					String skl = nextAddSpace(sl, 18);
					skc = nextAddSpace(dj, 12);// 单价
					sje = headAddSpace(je, 14);
					msg += smc + sbm + skl + skc + sje + "\n";
					String xj = loadRecord.get(j).getSort3();
					xiaoji += Integer.parseInt(ArithUtils.format3("#0", xj));
				}
				if (j > 0) {
					Jxchz prjxchz = loadRecord.get(j - 1);
					if (jxchz.getSort5().equals(prjxchz.getSort5())) {
						msg += jxmc + " " + spmc + "\n";
						String smc = nextAddSpace(ys, 16);
						String sbm = nextAddSpace(cg, 8);
						String skl = nextAddSpace(sl, 18);
						String skc = nextAddSpace(dj, 12);// 单价
						String sje = headAddSpace(je, 14);
						msg += smc + sbm + skl + skc + sje + "\n";
						String xj = loadRecord.get(j).getSort3();
						xiaoji += Integer.parseInt(ArithUtils.format3("#0", xj));
					} else if (!jxchz.getSort5().equals(prjxchz.getSort5())) {
						msg += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
						String xiaoj = nextAddSpace("小计:", 24);
						String huizong = nextAddSpace(xiaoji + "", 18);
						String totalJe = headAddSpace(loadRecord.get(j - 1).getChushi(), 26);
						msg += xiaoj + huizong + totalJe + "\n";
						msg += "应收金额:" + headAddSpace(loadRecord.get(j - 1).getChushi() + "  ", 25)
								+ "折让金额:" + headAddSpace(loadRecord.get(j - 1).getPanying(), 25) + "\n";
						msg += "已收金额:" + headAddSpace(loadRecord.get(j - 1).getDiaoru() + "  ", 25) + "本日余额:"
								+ headAddSpace(loadRecord.get(j - 1).getLingshou(), 25) + "\n";
						msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
						xiaoji = 0;

						shangriyue = headAddSpace("上日余额:" + shangriyue, 34);
						msg += riqi + shangriyue + "\n";
						String smc = nextAddSpace("商品,颜色,尺码", 24);
						String sbm = nextAddSpace("数量", 18);
						String skc = nextAddSpace("单价", 12);// 单价
						String sje = headAddSpace("金额", 14);
						msg += smc + sbm + skc + sje + "\n";
						msg += jxmc + " " + spmc + "\n";
						smc = nextAddSpace(ys, 16);
						sbm = nextAddSpace(cg, 8);
						String skl = nextAddSpace(sl, 18);
						skc = nextAddSpace(dj, 12);// 单价
						sje = headAddSpace(je, 14);
						msg += smc + sbm + skl + skc + sje + "\n";
						String xj = loadRecord.get(j).getSort3();
						xiaoji += Integer.parseInt(ArithUtils.format3("#0", xj));
					}
				}
			}
			break;
		}
		// Only values 0 to 2 are handled. For any other hzfs nothing after the title is written,
		// because the body is sent only inside this switch.
		switch (hzfs) {
		case 0:// 商品
			msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
			String xiaoj = nextAddSpace("小计:", 24);
			String huizong = nextAddSpace(xiaoji + "", 18);
			// The last date never meets a break, so its footer is printed here from the values of
			// the final record. With an empty list these values stay null: the title and footer
			// still print, and the amount cells joined with spaces show the text "null".
			String totalJe = headAddSpace(receivable, 26);
			msg += xiaoj + huizong + totalJe + "\n";
			msg += "应收金额:" + headAddSpace(receivable + "  ", 25) + "折让金额:"
					+ headAddSpace(rebate + "", 25) + "\n";
			msg += "已收金额:" + headAddSpace(received + "  ", 25) + "本日余额:"
					+ headAddSpace(today + "", 25) + "\n";
			msg += "";

			msg = msg + "打印时间: " + WoosimPrinterUtil.getTime() + " \n\n\n\n";
			// The whole body is written in one call, after the alignment and size commands above.
			// Encoding it in GBK keeps the Chinese labels readable on the printer.
			printServie.write(msg.getBytes("GBK")); // 打印内容部分
			break;
		case 1:// 商品,颜色
			msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
			xiaoj = nextAddSpace("小计:", 24);
			huizong = nextAddSpace(xiaoji + "", 18);
			totalJe = headAddSpace(receivable, 26);
			msg += xiaoj + huizong + totalJe + "\n";
			msg += "应收金额:" + headAddSpace(receivable + "　　", 25) + "折让金额:" + headAddSpace(rebate + "", 25)
					+ "\n";
			msg += "已收金额:" + headAddSpace(received + "　　", 25) + "本日余额:" + headAddSpace(today + "", 25)
					+ "\n";
			msg += "";

			msg = msg + "打印时间: " + WoosimPrinterUtil.getTime() + " \n\n\n\n";
			printServie.write(msg.getBytes("GBK")); // 打印内容部分
			break;
		case 2:// 商品,颜色,尺码
			msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
			xiaoj = nextAddSpace("小计:", 24);
			huizong = nextAddSpace(xiaoji + "", 18);
			totalJe = headAddSpace(receivable, 26);
			msg += xiaoj + huizong + totalJe + "\n";
			msg += "应收金额:" + headAddSpace(receivable + "  ", 25) + "折让金额:"
					+ headAddSpace(rebate + "", 25) + "\n";
			msg += "已收金额:" + headAddSpace(received + "  ", 25) + "本日余额:"
					+ headAddSpace(today + "", 25) + "\n";
			msg += "";

			msg = msg + "打印时间: " + WoosimPrinterUtil.getTime() + " \n\n\n\n";
			printServie.write(msg.getBytes("GBK")); // 打印内容部分
			break;
		}
	}

}
