package com.calsatro.skydstore.utils;
import android.text.TextUtils;
import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.domain.Firsthouseh;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Wareinh;
import com.calsatro.skydstore.domain.Wareoutm;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/*******************************************************************************
 * 蓝牙打印类
 ******************************************************************************/
public class PrinterUtil {
	private String TOTAL;

	// 采购入库打印
	public final void printWareinh(Wareinh type, List<Wareoutm> list,
			List<PayWay> list2, Map<String, String> map, int hzfs,
			String copies, String ds, String sj, String canshu,
			BluetoothService mService) throws UnsupportedEncodingException {
		// canshu is read as one '0'/'1' flag per position, up to index 15. A value shorter than 16
		// chars is replaced by all zeros, which turns every optional line off instead of throwing
		// StringIndexOutOfBoundsException.
		if (TextUtils.isEmpty(canshu) || canshu.length() < 16) {
			canshu = "00000000000000000000";
		}
		BluetoothService bluetoots = mService;
		// "#0.00" always gives two decimals and no grouping, e.g. 1234.5 prints as 1234.50.
		// FREECURR, CHECKCURR, BALCURR0, QKCURR, BALCURR and, with permission, TOTALCURR must be
		// numeric strings in map. A missing key makes Double.parseDouble throw
		// NullPointerException, and a non-numeric value throws NumberFormatException.
		DecimalFormat df = new DecimalFormat("#0.00");
		// copies is parsed on every pass. A non-numeric value throws NumberFormatException before
		// anything prints, and 0 or less prints nothing.
		for (int j = 0; j < Integer.parseInt(copies); j++) {
			// msg starts empty for each copy, so a copy never repeats the text of the one before.
			String msg = new String();
			// 1B 61 01 centres the title block, and 1D 21 01 enlarges its text. Both are reset to
			// left-aligned, normal size before the body.
			bluetoots.write(hexStringToBytes("1B 61 01"));
			bluetoots.write(hexStringToBytes("1D 21 01"));
			if (sj != null && !"".equals(sj)) {
				bluetoots.write((sj + "\n").getBytes("GBK"));
			}
			bluetoots.write(("采购入库" + "\n\n").getBytes("GBK"));
			bluetoots.write(hexStringToBytes("1B 61 00")); // 左对齐
			bluetoots.write(hexStringToBytes("1D 21 00"));
			msg += "日　　期: " + type.getNotedate() + "\n";
			if (canshu.charAt(5) == '1') {
				msg += "店    铺: " + type.getHousename() + "\n";
			}
			if (canshu.charAt(3) == '1') {
				msg += "供 应 商: " + type.getProvname() + "\n";
			}
			msg += "单 据 号: " + type.getNoteno() + "\n";
			// With flags 8 and 15 both set, the handno half and the operator half (24 wide each)
			// share one 48-column line, ended by the newline after the operator.
			if (canshu.charAt(8) == '1') {
				if (type.getHandno() == null) {
					msg += nextAddSpace("自 编 号: " + "", 24);
				} else {
					msg += nextAddSpace("自 编 号: " + type.getHandno(), 24);
				}
			}
			if (canshu.charAt(15) == '1') {
				if (TextUtils.isEmpty(type.getOperant())) {
					msg += headAddSpace("制单人:", 24) + "\n";
				} else {
					msg += headAddSpace("制单人:" + type.getOperant(), 24) + "\n";
				}
			}
			if (canshu.charAt(7) == '1'&&!TextUtils.isEmpty(type.getRemark()) ) {
				msg += "摘    要: " + type.getRemark() + "\n";
			}

			// Flag 10 picks the discount column layout. The same flag also changes the total
			// widths under hzfs 2.
			if (canshu.charAt(10) == '1') {
				msg += printDataListDiscount(list, hzfs, 1);
			} else {
				msg += printDataList(list, hzfs, 1);
			}

			msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
			// Without print permission the amount column shows **** while the quantity still
			// prints.
			boolean hasPermisson = CommonUtils.judgePrintPermission();
			// In every branch the quantity width plus the amount width is 39 (12+27, 15+24, 11+28,
			// 19+20), matching the 39-wide amounts below. Any other hzfs value prints no total
			// line.
			switch (hzfs) {
			case 0:
				if (!hasPermisson) {
					msg += TOTAL + headAddSpace(map.get("TOTALAMT") + "", 12)
							+ headAddSpace("****", 27) + "\n";
				} else {
					msg += TOTAL + headAddSpace(map.get("TOTALAMT") + "", 12)
							+ headAddSpace(
									df.format(Double.parseDouble(map.get("TOTALCURR"))),
									27) + "\n";
				}
				break;
			case 1:
				if (!hasPermisson) {

					msg += TOTAL + headAddSpace(map.get("TOTALAMT") + "", 15)
							+ headAddSpace("****", 24) + "\n";
				} else {

					msg += TOTAL + headAddSpace(map.get("TOTALAMT") + "", 15)
							+ headAddSpace(
									df.format(Double.parseDouble(map.get("TOTALCURR"))),
									24) + "\n";
				}
				break;
			case 2:
				if (canshu.charAt(10) == '1') {
					if (!hasPermisson) {
						msg += TOTAL
								+ headAddSpace(map.get("TOTALAMT") + "", 11)
								+ headAddSpace("****", 28) + "\n";
					} else {
						msg += TOTAL
								+ headAddSpace(map.get("TOTALAMT") + "", 11)
								+ headAddSpace(
										df.format(Double.parseDouble(map.get("TOTALCURR"))),
										28) + "\n";
					}
				} else {
					if (!hasPermisson) {
						msg += TOTAL
								+ headAddSpace(map.get("TOTALAMT") + "", 19)
								+ headAddSpace("****",20) + "\n";
					} else {
						msg += TOTAL
								+ headAddSpace(map.get("TOTALAMT") + "", 19)
								+ headAddSpace(
										df.format(Double.parseDouble(map.get("TOTALCURR"))),
										20) + "\n";
					}
				}
				break;

			default:
				break;
			}
			// 免单金额
			msg += "免单金额:"
					+ headAddSpace(
							df.format(Double.parseDouble(map.get("FREECURR"))),
							39) + "\n";
			bluetoots.write(msg.getBytes("GBK"));

			// 设置文字大小
			bluetoots.write(hexStringToBytes("1D 21 01"));

			if (list2 != null && list2.size() != 0) {
				for (PayWay p : list2) {
					// Entries named 折让 are left out of the payment lines.
					if (!"折让".equals(p.getPayname())) {
						String paycur = p.getCurr(); // 金额
						String payname = p.getPayname();// 付款方式
						double shoukuan2 = Double.parseDouble(paycur);
						// The amount is padded to 48 minus the GBK byte length of "name:", so each
						// Chinese character counts as two columns. For example, "现金:" is 5 bytes
						// and leaves 43.
						String pay = payname
								+ ":"
								+ headAddSpace(
										df.format(shoukuan2),
										48 - (payname + ":").getBytes("GBK").length);
						bluetoots.write(pay.getBytes("GBK"));
					}
				}
			}

			// "付款合计:" is 9 bytes in GBK (four double-byte characters plus the colon), so with the
			// 39-wide amount the line fills 48 columns. The other labelled totals follow the same
			// rule.
			bluetoots.write(("付款合计:"
					+ headAddSpace(
							df.format(Double.parseDouble(map.get("CHECKCURR"))),
							39) + "\n").getBytes("GBK"));

			// The payment lines and the total paid print enlarged. This restores the normal size
			// for the debt lines.
			bluetoots.write(hexStringToBytes("1D 21 00"));

			bluetoots.write(("上次欠款:"
					+ headAddSpace(
							df.format(Double.parseDouble(map.get("BALCURR0"))),
							39) + "\n").getBytes("GBK"));
			bluetoots.write(("本次欠款:"
					+ headAddSpace(
							df.format(Double.parseDouble(map.get("QKCURR"))),
							39) + "\n").getBytes("GBK"));
			bluetoots.write(("累计欠款:"
					+ headAddSpace(
							df.format(Double.parseDouble(map.get("BALCURR"))),
							39) + "\n").getBytes("GBK"));
			bluetoots
					.write("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n"
							.getBytes("GBK"));
			String address = type.getHouseAddress();
			String phone = type.getHousePhone();
			if (address != null && !address.equals("")) {
				bluetoots.write(("地    址: " + address + "\n").getBytes("GBK"));
			}
			if (phone != null && !phone.equals("") ) {
				bluetoots.write(("电    话: " + phone + "\n").getBytes("GBK"));
			}
			if (ds != null && !"".equals(ds)) {
				bluetoots.write((ds + "\n").getBytes("GBK"));
			}
			bluetoots.write("".getBytes("GBK"));
			// The four newlines feed blank paper after the last line.
			bluetoots.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));

		}
	}

	// 期初入库
	public final void printFirsthouseh(Firsthouseh type, List<Wareoutm> list,
			int hzfs, String copies, BluetoothService mService)
			throws UnsupportedEncodingException {

		BluetoothService bluetoots = mService;
		// No canshu here: every header line prints, and amounts print without a permission check.
		for (int j = 0; j < Integer.parseInt(copies); j++) {
			String msg = new String();
			bluetoots.write(hexStringToBytes("1B 61 01"));

			bluetoots.write(hexStringToBytes("1D 21 01"));

			bluetoots.write(("期初入库" + "\n\n").getBytes("GBK"));

			bluetoots.write(hexStringToBytes("1B 61 00")); // 左对齐

			bluetoots.write(hexStringToBytes("1D 21 00"));

			msg += "日　　期: " + type.getNotedate() + "\n";
			
			msg += "店    铺: " + type.getHousename() + "\n";
			
			msg += "单 据 号: " + type.getNoteno() + "\n";

			if (type.getHandno() == null) {
				msg += nextAddSpace("自 编 号: " + "", 24);
			} else {
				msg += nextAddSpace("自 编 号: " + type.getHandno(), 24);
			}
			if (TextUtils.isEmpty(type.getOperant())) {
				msg += headAddSpace("制单人:", 24) + "\n";
			} else {
				msg += headAddSpace("制单人:" + type.getOperant(), 24) + "\n";
			}
			if (!TextUtils.isEmpty(type.getRemark())) {
				msg += "摘    要: " + type.getRemark() + "\n";
			}
			msg += printDataList2(list, hzfs);
			msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
			DecimalFormat df = new DecimalFormat("#0.00");
			// hzfs 0 and 2 share the 19/20 split and 1 uses 15/24. All of them add up to 39.
			switch (hzfs) {
			case 0:
				msg += TOTAL

				+ headAddSpace("" + type.getTotalamt(), 19)

				+ headAddSpace(
						df.format(Double.parseDouble(type.getTotalcurr())), 20)

				+ "\n";

				break;
			case 1:
				msg += TOTAL

				+ headAddSpace("" + type.getTotalamt(), 15)

				+ headAddSpace(
						df.format(Double.parseDouble(type.getTotalcurr())), 24)

				+ "\n";

				break;
			case 2:
				msg += TOTAL

				+ headAddSpace("" + (type.getTotalamt()), 19)

				+ headAddSpace(
						df.format(Double.parseDouble(type.getTotalcurr())), 20)

				+ "\n";
				break;

			default:
				break;
			}
			msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";

			bluetoots.write((msg + "打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));

		}
	}

	// 采购退货
	public final void printRefoundinh(Wareinh type, List<Wareoutm> list,
			int hzfs, String copies, String ds, String sj, String canshu,
			BluetoothService mService) throws UnsupportedEncodingException {

		if (TextUtils.isEmpty(canshu) || canshu.length() < 16) {
			canshu = "00000000000000000000";
		}

		BluetoothService bluetoots = mService;
		for (int j = 0; j < Integer.parseInt(copies); j++) {
			String msg = new String();
			bluetoots.write(hexStringToBytes("1B 61 01"));

			bluetoots.write(hexStringToBytes("1D 21 01"));
			if (sj != null && !"".equals(sj)) {
				bluetoots.write((sj + "\n").getBytes("GBK"));
			}
			bluetoots.write(("采购退货" + "\n\n").getBytes("GBK"));

			bluetoots.write(hexStringToBytes("1B 61 00")); // 左对齐

			bluetoots.write(hexStringToBytes("1D 21 00"));

			msg += "日　　期: " + type.getNotedate() + "\n";

			if (canshu.charAt(5) == '1') {
				msg += "店    铺: " + type.getHousename() + "\n";
			}

			if (canshu.charAt(3) == '1') {

				msg += "供 应 商: " + type.getProvname() + "\n";
			}

			msg += "单 据 号: " + type.getNoteno() + "\n";

			if (canshu.charAt(8) == '1') {

				if (type.getHandno() == null) {
					msg += nextAddSpace("自 编 号: " + "", 24);
				} else {
					msg += nextAddSpace("自 编 号: " + type.getHandno(), 24);
				}

			}
			if (canshu.charAt(15) == '1') {

				if (TextUtils.isEmpty(type.getOperant())) {
					msg += headAddSpace("制单人:", 24) + "\n";
				} else {
					msg += headAddSpace("制单人:" + type.getOperant(), 24) + "\n";
				}

			}
			if (canshu.charAt(7) == '1'&&!TextUtils.isEmpty(type.getRemark())) {
				msg += "摘    要: " + type.getRemark() + "\n";
			}

			if (canshu.charAt(10) == '1') {
				msg += printDataListDiscount(list, hzfs, 1);
			} else {
				msg += printDataList(list, hzfs, 1);
			}
			msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
			DecimalFormat df = new DecimalFormat("#0.00");
			boolean hasPermisson = CommonUtils.judgePrintPermission();
			switch (hzfs) {
			case 0:
				if (!hasPermisson) {

					msg += TOTAL + headAddSpace("" + type.getTotalamt(), 12)
							+ headAddSpace("****", 27) + "\n";
				} else {

					msg += TOTAL
							+ headAddSpace("" + type.getTotalamt(), 12)
							+ headAddSpace(
									df.format(Double.parseDouble(type.getTotalcurr())),
									27) + "\n";
				}
				break;
			case 1:
				if (!hasPermisson) {

					msg += TOTAL + headAddSpace("" + type.getTotalamt(), 15)
							+ headAddSpace("****", 24) + "\n";
				} else {
					msg += TOTAL
							+ headAddSpace("" + type.getTotalamt(), 15)
							+ headAddSpace(
									df.format(Double.parseDouble(type.getTotalcurr())),
									24) + "\n";

				}
				break;

			case 2:
				if (canshu.charAt(10) == '1') {
					// 折让开
					if (!hasPermisson) {
						msg += TOTAL + headAddSpace("" + type.getTotalamt(), 11)
								+ headAddSpace("****", 28)
								+ "\n";
					} else {
						msg += TOTAL
								+ headAddSpace("" + type.getTotalamt(), 11)
								+ headAddSpace(
										df.format(Double.parseDouble(type.getTotalcurr())),
										28) + "\n";
					}
				} else {
					// 折让关
					if (!hasPermisson) {

						msg += TOTAL + headAddSpace("" + type.getTotalamt(), 19)
								+ headAddSpace("****", 20)
								+ "\n";
					} else {

						msg += TOTAL
								+ headAddSpace("" + type.getTotalamt(), 19)
								+ headAddSpace(
										df.format(Double.parseDouble(type.getTotalcurr())),
										20) + "\n";
					}

				}
				break;

			default:
				break;
			}
			msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";

			String address = type.getHouseAddress();
			String phone = type.getHousePhone();

			// Address and phone are appended to msg, so they go out with the body in the final
			// write.
			if (!"".equals(address) && address != null) {
				// 地址
				msg += "地    址: " + address + "\n";
			}
			if (!"".equals(phone) && phone != null) {
				// 电话
				msg += "电    话: " + phone + "\n";
			}
			if (ds != null && !"".equals(ds)) {
				bluetoots.write((ds + "\n").getBytes("GBK"));
			}
			msg += "";
			bluetoots.write((msg + "打印时间: " + getTime() + " \n\n\n\n")
					.getBytes("GBK"));

		}
	}
}
