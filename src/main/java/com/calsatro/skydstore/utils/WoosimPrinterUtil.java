package com.calsatro.skydstore.utils;

import android.text.TextUtils;

import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.FirstIncome;
import com.calsatro.skydstore.domain.FirstPay;
import com.calsatro.skydstore.domain.Incomecost;
import com.calsatro.skydstore.domain.Incomecurr;
import com.calsatro.skydstore.domain.Incomedisc;
import com.calsatro.skydstore.domain.Paycost;
import com.calsatro.skydstore.domain.Paycurr;
import com.calsatro.skydstore.domain.Paydisc;

import java.io.UnsupportedEncodingException;

/**
 * Receipt-printing helper: formats payment, income and first-balance
 * receipts and sends them to a Bluetooth printer as GBK-encoded text
 * mixed with ESC/POS control sequences.
 */
public class WoosimPrinterUtil {
	int returnNum;
	int sellNum;
	/**
	 * Labels are padded to one width so the values after the colon line up. Three-character labels
	 * put ASCII spaces between their characters, and two-character labels such as DATE use two
	 * ideographic spaces.
	 */
	private final String NOTENO = "单 据 号: ";
	private final String DATE = "日　　期: ";
	private final String HANDNO = "自 编 号: ";
	private final String REMARK = "备　　注: ";
	private final String CUSTOMER = "客　　户: ";
	private final String PAYWAY = "结算方式: ";
	private final String PROVID = "供 应 商: ";
	private final String TECHINALSUPPORT = "";
	private final String PRINTTIME = "打印时间: ";
	private String TOTAL = "总    计:" ;
	private final String HOUSE = "店    铺: ";
	private final String DRHOUSE = "调 入 方: ";
	private final String DCHOUSE = "调 出 方: ";
	private final String CURR = "金    额: ";
	private final String MOSAIC = "****";

	/**
	 * 采购付款
	 *
	 * @param paycurr
	 * @param service
	 * @throws UnsupportedEncodingException
	 */
	public final void printPaycurr(Paycurr paycurr, BluetoothService service)
			throws UnsupportedEncodingException {
		// Each print method writes its receipt in a fixed order: a centered title block, a
		// left-aligned header, an enlarged party-and-amount section, then a normal-size trailer
		// with the print time. op is cleared after every write so that no text is sent twice.
		String op = new String();
		// 默认居中
		service.write(hexStringToBytes("1B 61 01"));
		// 倍高字体
		service.write(hexStringToBytes("1D 21 01"));
		// Alignment and size must be sent before the text they apply to. Here the house name and
		// title print centered at double height, while the other receipts use double width for
		// their titles.
		op += paycurr.getHouseName();
		op += "\n";
		// getBytes("GBK") throws UnsupportedEncodingException if that charset is not available,
		// which is why every print method declares it.
		service.write(op.getBytes("GBK"));
		op = "";

		op += "采购付款";
		op += "\n\n";
		service.write(op.getBytes("GBK"));
		op = "";
		// 默认居左
		service.write(hexStringToBytes("1B 61 00"));
		service.write(hexStringToBytes("1D 21 00"));
		// epname is a static field read at print time; when it is null or empty, only the label is
		// printed.
		if (TextUtils.isEmpty(MainActivity.epname)) {
			op += "制 单 人: ";
		} else {
			op += "制 单 人: " + MainActivity.epname;
		}

		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		op += NOTENO + paycurr.getNoteno();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		op += DATE + paycurr.getNotedate();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		// The separator is 34 full-width hyphens, and each takes two bytes in GBK, so 68 bytes are
		// sent. Unlike the separator after the payment line, it has no trailing newline.
		service.write("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d"
				.getBytes("GBK"));
		// 倍宽字体
		service.write(hexStringToBytes("1D 21 10"));
		op += PROVID + paycurr.getProvname();
		op += "\n\n";
		// Payment method and amount share one line, separated by five spaces.
		op += PAYWAY + paycurr.getPayname() + "     "
				+ paycurr.getCurr();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";

		// This separator goes out while double width is still on, because the size reset comes
		// after it. It therefore prints at twice the width of the first separator.
		service.write("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n"
				.getBytes("GBK"));
		// Character size is a printer mode that lasts across writes. It must be reset here, or the
		// balance, hand number and remark would stay enlarged.
		service.write(hexStringToBytes("1D 21 00"));
		// TextUtils.isEmpty guards the balance, so a null or empty value prints only the label.
		// The other getters are joined directly, and Java string concatenation turns a null there
		// into the text "null".
		if (TextUtils.isEmpty(paycurr.getBalcurr())) {
			op += "累计欠款:";
		} else {
			op += "累计欠款:" + paycurr.getBalcurr();
		}
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";

		op += HANDNO + paycurr.getHandno();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		op += REMARK + paycurr.getRemark();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";

		service.write(op.getBytes("GBK"));
		op = "";
		op += PRINTTIME + getTime();
		// The five trailing line feeds are the only paper advance at the end of the receipt; no
		// cut command is sent.
		op += "\n\n\n\n\n";
		service.write(op.getBytes("GBK"));

	}

	/**
	 * 采购费用付款
	 *
	 * @param paycost
	 * @param service
	 * @throws UnsupportedEncodingException
	 */
	public final void printPaycost(Paycost paycost, BluetoothService service)
			throws UnsupportedEncodingException {

		String op = new String();
		// 默认居中
		service.write(hexStringToBytes("1B 61 01"));
		// 倍宽字体
		service.write(hexStringToBytes("1D 21 10"));
		op += paycost.getHouseName();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		// A non-empty program name replaces the fixed title and also changes the label before the
		// cost name to 费用名称. When it is empty, the cost name prints under the payment-method
		// label.
		if (!TextUtils.isEmpty(paycost.getProgname())) {
			op = paycost.getProgname() + "\n\n";
			service.write(op.getBytes("GBK"));
		} else {
			op = "采购费用";
			op += "\n\n";
			service.write(op.getBytes("GBK"));
		}
		op = "";
		// 默认居左
		service.write(hexStringToBytes("1B 61 00"));
		service.write(hexStringToBytes("1D 21 00"));

		if (TextUtils.isEmpty(MainActivity.epname)) {
			op += "制 单 人: ";
		} else {
			op += "制 单 人: " + MainActivity.epname;
		}

		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		op += NOTENO + paycost.getNoteno();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		op += DATE + paycost.getNotedate();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		service.write("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d"
				.getBytes("GBK"));
		// 倍宽字体
		service.write(hexStringToBytes("1D 21 10"));
		op += PROVID + paycost.getProvname();
		op += "\n\n";
		if (!TextUtils.isEmpty(paycost.getProgname())) {
			op += "费用名称: " + paycost.getCgname() + "     "
					+ paycost.getCurr();
		} else {
			op += PAYWAY + paycost.getCgname() + "     "
					+ paycost.getCurr();
		}
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		// This is sent before the size reset below, so this separator also prints at double width.
		service.write("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d"
				.getBytes("GBK"));
		service.write(hexStringToBytes("1D 21 00"));
		op += HANDNO + paycost.getHandno();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		op += REMARK + paycost.getRemark();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";

		service.write(op.getBytes("GBK"));
		op = "";
		op += PRINTTIME + getTime();
		op += "\n\n\n\n\n";
		service.write(op.getBytes("GBK"));

	}

	/**
	 * 采购折让
	 *
	 * @param paydisc
	 * @param service
	 * @throws UnsupportedEncodingException
	 */
	public final void printPaydisc(Paydisc paydisc, BluetoothService service)
			throws UnsupportedEncodingException {

		String op = new String();
		// 默认居中
		service.write(hexStringToBytes("1B 61 01"));
		// 倍宽字体
		service.write(hexStringToBytes("1D 21 10"));
		op += "采购折让";
		op += "\n\n";
		service.write(op.getBytes("GBK"));
		op = "";
		// 默认居左
		service.write(hexStringToBytes("1B 61 00"));
		service.write(hexStringToBytes("1D 21 00"));
		if (TextUtils.isEmpty(MainActivity.epname)) {
			// The discount and opening-balance receipts use the unspaced creator label and put its
			// newline inside each branch. They then batch several header lines into a single
			// write.
			op += "制单人:\n";
		} else {
			op += "制单人:" + MainActivity.epname + "\n";
		}
		op += NOTENO + paydisc.getNoteno();
		op += "\n";
		op += DATE + paydisc.getDate();
		op += "\n";
		op += HOUSE + paydisc.getHouseName();
		op += "\n";
		op += PROVID + paydisc.getProvname();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		// 倍宽字体
		service.write(hexStringToBytes("1D 21 10"));
		// In these receipts only the amount line prints at double width, and the size reset
		// follows right after it.
		op += CURR + paydisc.getCurr();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		service.write(hexStringToBytes("1D 21 00"));
		op += HANDNO + paydisc.getHandno();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		op += REMARK + paydisc.getRemark();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		service.write(op.getBytes("GBK"));
		op = "";
		op += PRINTTIME + getTime();
		op += "\n\n\n\n\n";
		service.write(op.getBytes("GBK"));

	}

	/**
	 * 录入收款单
	 *
	 * @param incomecurr
	 * @param service
	 * @throws UnsupportedEncodingException
	 */
	public final void printIncomecurr(Incomecurr incomecurr,
									  BluetoothService service) throws UnsupportedEncodingException {

		String op = new String();
		// 默认居中
		service.write(hexStringToBytes("1B 61 01"));
		// 倍宽字体
		service.write(hexStringToBytes("1D 21 10"));
		op += incomecurr.getHouseName();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		op += "销售收款";
		op += "\n\n";
		service.write(op.getBytes("GBK"));
		op = "";
		// 默认居左
		service.write(hexStringToBytes("1B 61 00"));
		service.write(hexStringToBytes("1D 21 00"));

		if (TextUtils.isEmpty(MainActivity.epname)) {
			op += "制 单 人: ";
		} else {
			op += "制 单 人: " + MainActivity.epname;
		}

		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		op += NOTENO + incomecurr.getNoteno();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		op += DATE + incomecurr.getNotedate();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		service.write("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d"
				.getBytes("GBK"));
		// 倍宽字体
		service.write(hexStringToBytes("1D 21 10"));
		op += CUSTOMER + incomecurr.getCustname();
		op += "\n\n";
		op += PAYWAY + incomecurr.getPayname() + "     "
				+ incomecurr.getCurr();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		service.write("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d"
				.getBytes("GBK"));
		service.write(hexStringToBytes("1D 21 00"));
		if (TextUtils.isEmpty(incomecurr.getBalcurr())) {
			op += "累计欠款:";
		} else {
			op += "累计欠款:" + incomecurr.getBalcurr();
		}
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		op += HANDNO + incomecurr.getHandno();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		op += REMARK + incomecurr.getRemark();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";

		service.write(op.getBytes("GBK"));
		op = "";
		op += PRINTTIME + getTime();
		op += "\n\n\n\n\n";
		service.write(op.getBytes("GBK"));

	}

	/**
	 * 录入收费用单
	 *
	 * @param incomecost
	 * @param service
	 * @throws UnsupportedEncodingException
	 */
	public final void printIncomecost(Incomecost incomecost,
									  BluetoothService service) throws UnsupportedEncodingException {

		String op = new String();
		// 默认居中
		service.write(hexStringToBytes("1B 61 01"));
		// 倍宽字体
		service.write(hexStringToBytes("1D 21 10"));
		op += incomecost.getHouseName();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		op += "销售费用";
		op += "\n\n";
		service.write(op.getBytes("GBK"));
		op = "";
		// 默认居左
		service.write(hexStringToBytes("1B 61 00"));
		service.write(hexStringToBytes("1D 21 00"));

		if (TextUtils.isEmpty(MainActivity.epname)) {
			op += "制 单 人: ";
		} else {
			op += "制 单 人: " + MainActivity.epname;
		}

		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		op += NOTENO + incomecost.getNoteno();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		op += DATE + incomecost.getNotedate();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		service.write("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d"
				.getBytes("GBK"));
		// 倍宽字体
		service.write(hexStringToBytes("1D 21 10"));
		op += CUSTOMER + incomecost.getCustname();
		op += "\n\n";
		op += PAYWAY + incomecost.getCgname() + "     "
				+ incomecost.getCurr();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		service.write("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d"
				.getBytes("GBK"));
		service.write(hexStringToBytes("1D 21 00"));
		op += HANDNO + incomecost.getHandno();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		op += REMARK + incomecost.getRemark();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";

		service.write(op.getBytes("GBK"));
		op = "";
		op += PRINTTIME + getTime();
		op += "\n\n\n\n\n";
		service.write(op.getBytes("GBK"));

	}

	/**
	 * 销售折让
	 *
	 * @param incomedisc
	 * @param service
	 * @throws UnsupportedEncodingException
	 */
	public final void printIncomedisc(Incomedisc incomedisc,
									  BluetoothService service) throws UnsupportedEncodingException {
		String op = new String();
		// 默认居中
		service.write(hexStringToBytes("1B 61 01"));
		// 倍宽字体
		service.write(hexStringToBytes("1D 21 10"));
		op += "销售折让";
		op += "\n\n";
		service.write(op.getBytes("GBK"));
		op = "";
		// 默认居左
		service.write(hexStringToBytes("1B 61 00"));
		service.write(hexStringToBytes("1D 21 00"));
		if (TextUtils.isEmpty(MainActivity.epname)) {
			op += "制单人:\n";
		} else {
			op += "制单人:" + MainActivity.epname + "\n";
		}
		op += NOTENO + incomedisc.getNoteno();
		op += "\n";
		op += DATE + incomedisc.getDate();
		op += "\n";
		op += HOUSE + incomedisc.getHouseName();
		op += "\n";
		op += CUSTOMER + incomedisc.getCustname();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		// 倍宽字体
		service.write(hexStringToBytes("1D 21 10"));
		op += CURR + incomedisc.getCurr();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		// 正常字体
		service.write(hexStringToBytes("1D 21 00"));

		op += HANDNO + incomedisc.getHandno();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		op += REMARK + incomedisc.getRemark();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		service.write(op.getBytes("GBK"));
		op = "";
		op += PRINTTIME + getTime();
		op += "\n\n\n\n\n";
		service.write(op.getBytes("GBK"));


	}

	/**
	 * 期初应付款录入
	 *
	 */
	public final void printFirstpay(FirstPay firstpay,
									BluetoothService service) throws UnsupportedEncodingException {
		String op = new String();
		// 默认居中
		service.write(hexStringToBytes("1B 61 01"));
		// 倍宽字体
		service.write(hexStringToBytes("1D 21 10"));
		op += "期初应付款";
		op += "\n\n";
		service.write(op.getBytes("GBK"));
		op = "";
		// 默认居左
		service.write(hexStringToBytes("1B 61 00"));
		service.write(hexStringToBytes("1D 21 00"));
		if (TextUtils.isEmpty(MainActivity.epname)) {
			op += "制单人:\n";
		} else {
			op += "制单人:" + MainActivity.epname + "\n";
		}
		op += NOTENO + firstpay.getNoteno();
		op += "\n";
		op += DATE + firstpay.getDate();
		op += "\n";
		op += HOUSE + firstpay.getHouseName();
		op += "\n";
		op += PROVID + firstpay.getProvname();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		// 倍宽字体
		service.write(hexStringToBytes("1D 21 10"));
		op += CURR + firstpay.getCurr();

		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		// Reset to normal size here; without it the hand number, remark and print time would also
		// print at double width.
		service.write(hexStringToBytes("1D 21 00"));
		op += HANDNO + firstpay.getHandno();

		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		op += REMARK + firstpay.getRemark();

		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		service.write(op.getBytes("GBK"));
		op = "";
		op += PRINTTIME + getTime();
		op += "\n\n\n\n\n";
		service.write(op.getBytes("GBK"));

	}

	/**
	 * 销售期初应收款录入
	 *
	 * @param firstincome
	 * @param service
	 * @throws UnsupportedEncodingException
	 */
	public final void printFirstIncome(FirstIncome firstincome,
									   BluetoothService service) throws UnsupportedEncodingException {
		String op = new String();
		// 默认居中
		service.write(hexStringToBytes("1B 61 01"));
		// 倍宽字体
		service.write(hexStringToBytes("1D 21 10"));
		op += "期初应收款";
		op += "\n\n";
		service.write(op.getBytes("GBK"));
		op = "";
		// 默认居左
		service.write(hexStringToBytes("1B 61 00"));
		service.write(hexStringToBytes("1D 21 00"));
		if (TextUtils.isEmpty(MainActivity.epname)) {
			op += "制单人:\n";
		} else {
			op += "制单人:" + MainActivity.epname + "\n";
		}

		op += NOTENO + firstincome.getNoteno();
		op += "\n";
		op += DATE + firstincome.getDate();
		op += "\n";
		op += HOUSE + firstincome.getHouseName();
		op += "\n";
		op += CUSTOMER + firstincome.getCustname();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		// 倍宽字体
		service.write(hexStringToBytes("1D 21 10"));
		op += CURR + firstincome.getCurr();

		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		service.write(hexStringToBytes("1D 21 00"));
		op += HANDNO + firstincome.getHandno();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		op += REMARK + firstincome.getRemark();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		service.write(op.getBytes("GBK"));
		op = "";
		op += PRINTTIME + getTime();
		op += "\n\n\n\n\n";
		service.write(op.getBytes("GBK"));

	}


}
