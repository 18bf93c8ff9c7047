/*
 * Turns business documents into receipts for a Bluetooth printer. Each print method sends ESC/POS
 * alignment and character-size commands through BluetoothService.write, mixed with text encoded as
 * GBK bytes. Titles go out centred and enlarged; the code then switches to left-aligned normal
 * size and either writes one field at a time or builds the body as a single string and sends it in
 * one write. Item tables come from printDataList or printDataList2, and nextAddSpace, headAddSpace
 * and cutByteByGBK pad rows by GBK byte count, so a double-byte character takes two columns and
 * most table and total rows come to 68 bytes. printDataList also adds every item quantity to the
 * sellNum and returnNum fields, which printWareouth reads afterwards, so those counters are state
 * shared by all calls on one instance, and methods with a copy count parse it with
 * Integer.parseInt and repeat the whole output per copy.
 */
package com.calsatro.skydstore.utils;

import android.content.Context;
import android.text.TextUtils;

import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Allotinh;
import com.calsatro.skydstore.domain.Allotorderh;
import com.calsatro.skydstore.domain.Allotouth;
import com.calsatro.skydstore.domain.Custorderh;
import com.calsatro.skydstore.domain.FirstIncome;
import com.calsatro.skydstore.domain.FirstPay;
import com.calsatro.skydstore.domain.Firsthouseh;
import com.calsatro.skydstore.domain.Incomecost;
import com.calsatro.skydstore.domain.Incomecurr;
import com.calsatro.skydstore.domain.Incomedisc;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Paycost;
import com.calsatro.skydstore.domain.Paycurr;
import com.calsatro.skydstore.domain.Paydisc;
import com.calsatro.skydstore.domain.Provorderh;
import com.calsatro.skydstore.domain.Tempcheckh;
import com.calsatro.skydstore.domain.Wareinh;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.domain.Wareoutm;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receipt-printing helper: formats payment, income and first-balance
 * receipts and sends them to a Bluetooth printer as GBK-encoded text
 * mixed with ESC/POS control sequences.
 */
public class WoosimPrinterUtil {
	/**
	 * Sum of the negative quantities passed to compute, so starting from zero it only moves down.
	 * printWareouth prints it divided by the copy number. No method here resets it, so it keeps
	 * accumulating over every printDataList call made on the same instance.
	 */
	int returnNum;
	/**
	 * Sum of the positive quantities passed to compute. It is kept the same way as returnNum and
	 * is also never reset by this class; a zero quantity changes neither counter.
	 */
	int sellNum;
	private final String NOTENO = "单 据 号: ";
	private final String DATE = "日　　期: ";
	private final String HANDNO = "自 编 号: ";
	private final String REMARK = "备　　注: ";
	private final String CUSTOMER = "客　　户: ";
	private final String PAYWAY = "结算方式: ";
	private final String PROVID = "供 应 商: ";
	private final String TECHINALSUPPORT = "";
	private final String PRINTTIME = "打印时间: ";
	/**
	 * TOTAL encodes to 9 GBK bytes and has no trailing space. Most totals rows budget their two
	 * padded columns against it, for example 9 + 21 + 38 = 68 for layout 0 and 9 + 31 + 28 = 68
	 * for layout 2 in printWareinh and printRefoundinh.
	 */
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
		// Writes a purchase-payment slip one piece at a time. Each block is appended to op, sent
		// as GBK bytes, and op is then cleared, so every text block reaches the printer after the
		// ESC/POS command that sets its alignment and size. The title lines use double height,
		// while the supplier and amount block uses double width.
		String op = new String();
		// 默认居中
		service.write(hexStringToBytes("1B 61 01"));
		// 倍高字体
		service.write(hexStringToBytes("1D 21 01"));
		// The house name is the first centred line. A null name prints as the text null, because
		// Java string concatenation renders null that way.
		op += paycurr.getHouseName();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";

		op += "采购付款";
		op += "\n\n";
		service.write(op.getBytes("GBK"));
		op = "";
		// 默认居左
		service.write(hexStringToBytes("1B 61 00"));
		service.write(hexStringToBytes("1D 21 00"));
		// MainActivity.epname is a static field read at print time, so the operator shown is
		// whatever is stored there when this runs. TextUtils.isEmpty treats null and empty the
		// same way, and in both cases only the label is printed.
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
		// A separator of full-width characters, written with no newline while normal size is still
		// active. The command after it switches to double width for the supplier and amount block.
		service.write("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d"
				.getBytes("GBK"));
		// 倍宽字体
		service.write(hexStringToBytes("1D 21 10"));
		// The supplier and the pay-way line go out in one write. The pay name and the amount are
		// separated by five ASCII spaces instead of being padded to a column, so the amount moves
		// left or right with the length of the name.
		op += PROVID + paycurr.getProvname();
		op += "\n\n";
		op += PAYWAY + paycurr.getPayname() + "     "
				+ paycurr.getCurr();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";

		service.write("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n"
				.getBytes("GBK"));
		// Back to normal size for the balance, hand number, remark and print-time lines.
		service.write(hexStringToBytes("1D 21 00"));
		// A null or empty balance prints the label alone instead of the text null.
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
		// The print time comes from getTime when printing happens, not from the document. The five
		// trailing newlines feed blank paper after the last line.
		op += PRINTTIME + getTime();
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

		// Same layout as printPaycurr, except that the title is printed in double width. Both the
		// title and the label in front of the cost name depend on whether getProgname is empty.
		String op = new String();
		// 默认居中
		service.write(hexStringToBytes("1B 61 01"));
		// 倍宽字体
		service.write(hexStringToBytes("1D 21 10"));
		op += paycost.getHouseName();
		op += "\n";
		service.write(op.getBytes("GBK"));
		op = "";
		// A non-empty getProgname replaces the fixed title. The same test further down picks the
		// label for getCgname: 费用名称 when there is a program name, and the pay-way label when there
		// is none.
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
		service.write("\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d"
				.getBytes("GBK"));
		// Unlike printPaycurr there is no accumulated-balance line. After the second separator the
		// slip goes straight to hand number, remark and print time.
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

		// Builds a purchase-discount slip. Unlike the payment slips, the operator, number, date,
		// house and supplier are gathered into one string and sent in a single write, and the
		// house appears in the body instead of as a centred heading.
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
			// This operator label has no inner spaces, so it is narrower than the 10-byte labels
			// that follow it.
			op += "制单人:\n";
		} else {
			op += "制单人:" + MainActivity.epname + "\n";
		}
		op += NOTENO + paydisc.getNoteno();
		op += "\n";
		// The date comes from getDate here, while the payment slips call getNotedate.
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
		// Only the amount line is enlarged to double width, and normal size is restored
		// immediately after it.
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

		// Sales-receipt version of printPaycurr: the customer takes the place of the supplier, and
		// the title block uses double width instead of double height.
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
		// Customer and pay way go out in one double-width write. The amount follows five spaces
		// instead of sitting in a padded column.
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
		// A null or empty balance prints the bare label.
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

		// Sales-cost slip laid out like printIncomecurr, but without a balance line, and the
		// pay-way value comes from getCgname.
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
		// getCgname is always printed under the pay-way label here. printPaycost switches to a
		// cost-name label only when a program name is present.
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
		// Sales-discount slip with the same structure as printPaydisc, except that the customer
		// line replaces the supplier line.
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
		// Opening-payable slip built like printPaydisc: one write for the header block, a
		// double-width amount line, and then the normal-size hand number, remark and print time.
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
		// Opening-receivable slip. It is identical to printFirstpay except that the customer line
		// replaces the supplier line.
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


	// second_printer为1且无打印权限时,单价与金额以****代替
	public final String printDataList(List<Wareoutm> wareoutms, int type, int second_printer) throws UnsupportedEncodingException{
		// Checked once per call. When second_printer is 1 and permission is missing, every price
		// and amount cell becomes ****, while quantity and discount still print. Callers that pass
		// 0 never get masking.
		boolean is_privilege = CommonUtils.judgePrintPermission();
		StringBuilder sb = new StringBuilder();
		// Two fixed decimals with at least one integer digit: 12.5 becomes 12.50, 3 becomes 3.00
		// and -4.1 becomes -4.10. Price and amount strings go through Double.parseDouble first, so
		// null throws NullPointerException and non-numeric text throws NumberFormatException.
		DecimalFormat df = new DecimalFormat("#0.00");
		sb.append("－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n");
		// type selects the table layout. 0 prints colour and size plus a discount column, 1 drops
		// size and discount, and 2 prints one line per item with no colour or size. Any other
		// value returns only the opening separator.
		switch (type) {
		//部分款号省略显示
		case 0: 
			// The header widths 20 + 10 + 12 + 11 + 15 add up to the 68-byte line. Each detail row
			// splits the first 20 bytes into colour (15) and size (5), so the numbers sit under
			// their headings.
			sb.append(nextAddSpace("商品,颜色,尺码",20)+headAddSpace("数量",10)+headAddSpace("单价", 12)+ headAddSpace("折扣",11)+headAddSpace("金额", 15)).append("\n");
			sb.append("－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n");
			for (int i = 0; i < wareoutms.size(); i++) {
				Wareoutm wareoutm = wareoutms.get(i);
				// Only the integer part of the amount is printed and counted: "3.00" gives "3",
				// "-2.50" gives "-2", and ".5" gives an empty string, which compute treats as
				// zero.
				String qty = wareoutm.getAmount().split("\\.")[0];
				// The first row always opens a group with a wareno,warename line, because there is
				// no earlier row to compare it with.
				if (i == 0) {
					if (second_printer == 1 && !is_privilege) {
						sb.append(wareoutm.getWareno())
								.append(",").append(wareoutm.getWarename()).append("\n");
						sb.append(nextAddSpace(wareoutm.getColor(), 15)).append(nextAddSpace(wareoutm.getSize(), 5)).
						append(headAddSpace(qty,10)).append(headAddSpace("****", 12)).
						append(headAddSpace(wareoutm.getDiscount(),11)).append(headAddSpace("****",15)).append("\n");
						// Every printed row adds its quantity to sellNum or returnNum, in both the
						// masked and the unmasked branch.
						compute(qty);
					} else {
						sb.append(wareoutm.getWareno())
						.append(",").append(wareoutm.getWarename()).append("\n");
						sb.append(nextAddSpace(wareoutm.getColor(), 15)).append(nextAddSpace(wareoutm.getSize(), 5)).
						append(headAddSpace(qty,10)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())), 12)).
						append(headAddSpace(wareoutm.getDiscount(),11)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())),15)).append("\n");
						compute(qty);
					}
					
				} else if (i > 0){
					Wareoutm wareoutm0 = wareoutms.get(i - 1);
					// Each row is compared only with the row just before it, so the list must be
					// ordered by wareno for each item to get a single heading line. The colour
					// test chooses between two branches that append the same row, so a change of
					// colour alone starts no new heading.
					if (wareoutm.getWareno().equals(wareoutm0.getWareno())) {
						if (wareoutm.getColor().equals(wareoutm0.getColor())) {
							if (second_printer == 1 && !is_privilege) {
								sb.append(nextAddSpace(wareoutm.getColor(), 15)).append(nextAddSpace(wareoutm.getSize(), 5)).
								append(headAddSpace(qty,10)).append(headAddSpace("****", 12)).
								append(headAddSpace(wareoutm.getDiscount(),11)).append(headAddSpace("****",15)).append("\n");
								compute(qty);
							}else {
								sb.append(nextAddSpace(wareoutm.getColor(), 15)).append(nextAddSpace(wareoutm.getSize(), 5)).
								append(headAddSpace(qty,10)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())), 12)).
								append(headAddSpace(wareoutm.getDiscount(),11)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())),15)).append("\n");
								compute(qty);
							}
						} else if (!wareoutm.getColor().equals(wareoutm0.getColor())) {
							if (second_printer == 1 && !is_privilege) {
								sb.append(nextAddSpace(wareoutm.getColor(), 15)).append(nextAddSpace(wareoutm.getSize(), 5)).
								append(headAddSpace(qty,10)).append(headAddSpace("****", 12)).
								append(headAddSpace(wareoutm.getDiscount(),11)).append(headAddSpace("****",15)).append("\n");
								compute(qty);
							}else {
								sb.append(nextAddSpace(wareoutm.getColor(), 15)).append(nextAddSpace(wareoutm.getSize(), 5)).
								append(headAddSpace(qty,10)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())), 12)).
								append(headAddSpace(wareoutm.getDiscount(),11)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())),15)).append("\n");
								compute(qty);
							}
						}
					} else if (!wareoutm.getWareno().equals(wareoutm0.getWareno())) {
						if (second_printer == 1 && !is_privilege) {
							sb.append(wareoutm.getWareno())
							.append(",").append(wareoutm.getWarename()).append("\n");
							sb.append(nextAddSpace(wareoutm.getColor(), 15)).append(nextAddSpace(wareoutm.getSize(), 5)).
							append(headAddSpace(qty,10)).append(headAddSpace("****", 12)).
							append(headAddSpace(wareoutm.getDiscount(),11)).append(headAddSpace("****",15)).append("\n");
							compute(qty);
						}else {
							sb.append(wareoutm.getWareno())
							.append(",").append(wareoutm.getWarename()).append("\n");
							sb.append(nextAddSpace(wareoutm.getColor(), 15)).append(nextAddSpace(wareoutm.getSize(), 5)).
							append(headAddSpace(qty,10)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())), 12)).
							append(headAddSpace(wareoutm.getDiscount(),11)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())),15)).append("\n");
							compute(qty);
						}
					}
				}
			}
			break;
		//无尺码
		case 1: 
			// Four 17-byte columns, 17 × 4 = 68. The colour fills the first column, and there is
			// no size or discount.
			sb.append(nextAddSpace("商品,颜色",17)+headAddSpace("数量",17)+headAddSpace("单价", 17)+headAddSpace("金额", 17)).append("\n");
			sb.append("－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n");
			for (int i = 0; i < wareoutms.size(); i++) {
				Wareoutm wareoutm = wareoutms.get(i);
				String qty = wareoutm.getAmount().split("\\.")[0];
				if (i == 0) {
					if (second_printer == 1 && !is_privilege) {
						sb.append(wareoutm.getWareno())
						.append(",").append(wareoutm.getWarename()).append("\n");
						sb.append(nextAddSpace(wareoutm.getColor(), 17)).append(headAddSpace(qty,17)).
						append(headAddSpace("****", 17)).append(headAddSpace("****", 17)).append("\n");
						compute(qty);
					} else {
						sb.append(wareoutm.getWareno())
						.append(",").append(wareoutm.getWarename()).append("\n");
						sb.append(nextAddSpace(wareoutm.getColor(), 17)).append(headAddSpace(qty,17)).
						append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())),17)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())), 17)).append("\n");
						compute(qty);
					}
				}
				// This is a separate if, not an else-if. Because i == 0 and i > 0 are never both
				// true, each row is still handled exactly once.
				if (i > 0) {
					Wareoutm wareoutm0 = wareoutms.get(i - 1);
					if (wareoutm.getWareno().equals(wareoutm0.getWareno())) {
						if (wareoutm.getColor().equals(wareoutm0.getColor())) {
							if (second_printer == 1 && !is_privilege) {
								sb.append(nextAddSpace(wareoutm.getColor(), 17)).append(headAddSpace(qty,17)).
								append(headAddSpace("****", 17)).append(headAddSpace("****", 17)).append("\n");
								compute(qty);
							}else {
								sb.append(nextAddSpace(wareoutm.getColor(), 17)).append(headAddSpace(qty,17)).
								append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())),17)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())), 17)).append("\n");
								compute(qty);
							}
						} else if (!wareoutm.getColor().equals(wareoutm0.getColor())) {
							if (second_printer == 1 && !is_privilege) {
								sb.append(nextAddSpace(wareoutm.getColor(), 17)).append(headAddSpace(qty,17)).
								append(headAddSpace("****", 17)).append(headAddSpace("****", 17)).append("\n");
								compute(qty);
							}else {
								sb.append(nextAddSpace(wareoutm.getColor(), 17)).append(headAddSpace(qty,17)).
								append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())),17)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())), 17)).append("\n");
								compute(qty);
							}
						}
					} else if (!wareoutm.getWareno().equals(wareoutm0.getWareno())) {
						if (second_printer == 1 && !is_privilege) {
							sb.append(wareoutm.getWareno())
							.append(",").append(wareoutm.getWarename()).append("\n");
							sb.append(nextAddSpace(wareoutm.getColor(), 17)).append(headAddSpace(qty,17)).
							append(headAddSpace("****", 17)).append(headAddSpace("****", 17)).append("\n");
							compute(qty);
						}else {
							sb.append(wareoutm.getWareno())
							.append(",").append(wareoutm.getWarename()).append("\n");
							sb.append(nextAddSpace(wareoutm.getColor(), 17)).append(headAddSpace(qty,17)).
							append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())),17)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())), 17)).append("\n");
							compute(qty);
						}
					}
				}
			}
			 break;
		//无颜色尺码
		case 2: 
			// Widths are 33 + 7 + 11 + 17 = 68. wareno and warename share the 33-byte column and
			// nextAddSpace cuts them to it on a whole character. Since there are no heading lines
			// in this layout, rows are not grouped.
			sb.append(nextAddSpace("商品",33)+headAddSpace("数量",7)+headAddSpace("单价", 11)+headAddSpace("金额", 17)).append("\n");
			sb.append("－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n");
			for (int i = 0; i < wareoutms.size(); i++) {
				Wareoutm wareoutm = wareoutms.get(i);
				String qty = wareoutm.getAmount().split("\\.")[0];
				// The same masking rule as the other layouts, applied row by row.
				if (second_printer == 1 && !is_privilege) {
					sb.append(nextAddSpace(wareoutm.getWareno()+","+wareoutm.getWarename(),33)).append(headAddSpace(qty,7)).
				append(headAddSpace("****", 11)).append(headAddSpace("****", 17)).append("\n");
					compute(qty);
				}else {
					sb.append(nextAddSpace(wareoutm.getWareno()+","+wareoutm.getWarename(),33)).append(headAddSpace(qty,7)).
				append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())),11)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())), 17)).append("\n");
					compute(qty);
				}
			}
			 break;
		default: break;
		}
		// Returns text only, with no ESC/POS commands; the caller writes it as part of a larger
		// body.
		return sb.toString();
	}
	
	// 与printDataList相同的排版,但不隐藏价格、不显示折扣、不累计数量
	public final String printDataList2(List<Wareoutm> wareoutms, int type) throws UnsupportedEncodingException{
		// Same grouping and layouts as printDataList, but prices are never masked, there is no
		// discount column, and compute is not called, so sellNum and returnNum stay unchanged.
		StringBuilder sb = new StringBuilder();
		DecimalFormat df = new DecimalFormat("#0.00");
		sb.append("－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n");
		switch (type) {
		//部分款号省略显示
		case 0: 
			// Header widths are 26 + 7 + 15 + 20 = 68. Detail rows split the 26 bytes into colour
			// (20) and size (6).
			sb.append(nextAddSpace("商品,颜色,尺码",26)+headAddSpace("数量",7)+headAddSpace("单价", 15)+headAddSpace("金额", 20)).append("\n");
			sb.append("－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n");
			for (int i = 0; i < wareoutms.size(); i++) {
				Wareoutm wareoutm = wareoutms.get(i);
				String qty = wareoutm.getAmount().split("\\.")[0];
				if (i == 0) {
					sb.append(wareoutm.getWareno())
					.append(",").append(wareoutm.getWarename()).append("\n");
					sb.append(nextAddSpace(wareoutm.getColor(), 20)).append(nextAddSpace(wareoutm.getSize(), 6)).
					append(headAddSpace(qty,7)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())), 15)).
					append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())),20)).append("\n");
				} else if (i > 0){
					Wareoutm wareoutm0 = wareoutms.get(i - 1);
					if (wareoutm.getWareno().equals(wareoutm0.getWareno())) {
						if (wareoutm.getColor().equals(wareoutm0.getColor())) {
							sb.append(nextAddSpace(wareoutm.getColor(), 20)).append(nextAddSpace(wareoutm.getSize(), 6)).
							append(headAddSpace(qty,7)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())), 15)).
							append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())),20)).append("\n");
						} else if (!wareoutm.getColor().equals(wareoutm0.getColor())) {
							sb.append(nextAddSpace(wareoutm.getColor(), 20)).append(nextAddSpace(wareoutm.getSize(), 6)).
							append(headAddSpace(qty,7)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())), 15)).
							append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())),20)).append("\n");
						}
					} else if (!wareoutm.getWareno().equals(wareoutm0.getWareno())) {
						sb.append(wareoutm.getWareno())
						.append(",").append(wareoutm.getWarename()).append("\n");
						sb.append(nextAddSpace(wareoutm.getColor(), 20)).append(nextAddSpace(wareoutm.getSize(), 6)).
						append(headAddSpace(qty,7)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())), 15)).
						append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())),20)).append("\n");
					}
				}
			}
			break;
		//无尺码
		case 1: 
			// Four 17-byte columns, as in printDataList layout 1, with no masking.
			sb.append(nextAddSpace("商品,颜色",17)+headAddSpace("数量",17)+headAddSpace("单价", 17)+headAddSpace("金额", 17)).append("\n");
			sb.append("－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n");
			for (int i = 0; i < wareoutms.size(); i++) {
				Wareoutm wareoutm = wareoutms.get(i);
				String qty = wareoutm.getAmount().split("\\.")[0];
				if (i == 0) {
					sb.append(wareoutm.getWareno())
					.append(",").append(wareoutm.getWarename()).append("\n");
					sb.append(nextAddSpace(wareoutm.getColor(), 17)).append(headAddSpace(qty,17)).
					append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())),17)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())), 17)).append("\n");
				}
				if (i > 0) {
					Wareoutm wareoutm0 = wareoutms.get(i - 1);
					if (wareoutm.getWareno().equals(wareoutm0.getWareno())) {
						if (wareoutm.getColor().equals(wareoutm0.getColor())) {
							sb.append(nextAddSpace(wareoutm.getColor(), 17)).append(headAddSpace(qty,17)).
							append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())),17)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())), 17)).append("\n");
						} else if (!wareoutm.getColor().equals(wareoutm0.getColor())) {
							sb.append(nextAddSpace(wareoutm.getColor(), 17)).append(headAddSpace(qty,17)).
							append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())),17)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())), 17)).append("\n");
						}
					} else if (!wareoutm.getWareno().equals(wareoutm0.getWareno())) {
						sb.append(wareoutm.getWareno())
						.append(",").append(wareoutm.getWarename()).append("\n");
						sb.append(nextAddSpace(wareoutm.getColor(), 17)).append(headAddSpace(qty,17)).
						append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())),17)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())), 17)).append("\n");
					}
				}
			}
			 break;
		//无颜色尺码
		case 2: 
			// Widths are 30 + 12 + 12 + 14 = 68, with one line per item and no grouping.
			sb.append(nextAddSpace("商品",30)+headAddSpace("数量",12)+headAddSpace("单价", 12)+headAddSpace("金额", 14)).append("\n");
			sb.append("－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n");
			for (int i = 0; i < wareoutms.size(); i++) {
				Wareoutm wareoutm = wareoutms.get(i);
				String qty = wareoutm.getAmount().split("\\.")[0];
				sb.append(nextAddSpace(wareoutm.getWareno()+","+wareoutm.getWarename(),30)).append(headAddSpace(qty,12)).
				append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())),12)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())), 14)).append("\n");
			}
			 break;
		default: break;
		}
		return sb.toString();
	}
	
	/**
	 * Formats the device clock as yyyy-MM-dd HH:mm:ss in the default time zone, which gives a
	 * 19-character stamp. A new SimpleDateFormat is created on each call, so no formatter instance
	 * is shared between callers.
	 */
	private static String getTime() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sf.format(Long.valueOf(System.currentTimeMillis()));
		return time;
	}
	
	// 补全位数（尾部加空格，超长则按GBK字节截断）
	private static String nextAddSpace(String str, int allLength) throws UnsupportedEncodingException {
		// A null value is padded the same way as an empty one, so a missing field becomes a blank
		// column instead of the text null.
		if(str==null) {
			str="";
		}
		// Too-long input goes to cutByteByGBK, which keeps whole characters up to allLength and
		// fills any leftover byte with a space. Both branches therefore return exactly allLength
		// GBK bytes.
		if(str.getBytes("GBK").length > allLength) {
			str = cutByteByGBK(str, allLength);
		}else {
			// Each space adds one byte, so the loop stops at exactly allLength bytes.
			while(str.getBytes("GBK").length < allLength) {
				str += " ";
			}
		}
		return str;
	}
	// 补全位数（首部向前加空格）
	private static String headAddSpace(String str, int allLength) throws UnsupportedEncodingException {
		// Unlike nextAddSpace there is no null check and no truncation: a null value throws
		// NullPointerException, and a value wider than allLength is returned unchanged and shifts the rest
		// of the line. Example: headAddSpace("12", 10) gives 8 spaces followed by "12".
		while(str.getBytes("GBK").length < allLength) {
			str = " " + str;
		}
		return str;
	}
// 单据退货数量

    /**
     * 计算退货以及销售数量
     *
     * @param quantity
     */
    private void compute(String quantity) {
        // An empty or null quantity counts as 0. Any other text must be a plain integer, otherwise
        // Integer.parseInt throws NumberFormatException; for example "1,000" would fail.
        int quantity_item = Integer.parseInt(TextUtils.isEmpty(quantity) ? "0"
                : quantity);
        // Positive quantities are added to sellNum and negative ones to returnNum, keeping their
        // sign; zero changes neither. Example: quantities 3, -1 and 0 raise sellNum by 3 and lower
        // returnNum by 1.
        if (quantity_item > 0) {
            sellNum += quantity_item;
        } else if (quantity_item < 0) {
            returnNum += quantity_item;
        }
    }

    /**
     * 16进制形式字符转字节数组
     *
     * @param hexString
     * @return
     */
    public static byte[] hexStringToBytes(String hexString) {
        // Parses space-separated two-digit hex tokens into bytes. The strings passed in this class
        // are ESC/POS commands: 1B 61 n sets alignment (0 left, 1 centre) and 1D 21 n sets
        // character size (0x10 double width, 0x01 double height, 0x00 normal). Lower-casing lets
        // upper-case digits match the lookup string.
        hexString = hexString.toLowerCase();
        // Tokens must be separated by exactly one space and have two digits each. A one-character
        // token, or an empty token caused by a double space, throws ArrayIndexOutOfBoundsException
        // when its digits are read.
        String[] hexStrings = hexString.split(" ");
        byte[] bytes = new byte[hexStrings.length];
        for (int i = 0; i < hexStrings.length; i++) {
            char[] hexChars = hexStrings[i].toCharArray();
            // The high digit is shifted left four bits and the low digit is ORed in. For "1d" this
            // gives 1 << 4 | 13 = 29, which is 0x1D.
            bytes[i] = (byte) (charToByte(hexChars[0]) << 4 | charToByte(hexChars[1]));
        }
        return bytes;
    }

    private static byte charToByte(char c) {
        // Returns the digit's position in the lookup string, from 0 to 15. A character not in the
        // string gives -1.
        return (byte) "0123456789abcdef".indexOf(c);
    }

    /**
     * 按GBK字节长度截取字符串，不足时补空格
     *
     * @param str 原字符串
     * @param num 截取长度
     * @return 返回截取后的字符串
     * @throws UnsupportedEncodingException
     */
    public static String cutByteByGBK(String str, int num)
            throws UnsupportedEncodingException {
        // Walks the string one char at a time, adding each char's GBK byte count to n, and keeps
        // chars while the running total stays within num.
        String srcStr = "";
        String tempStr = "";
        int n = 0;
        for (int i = 0; i < str.length(); i++) {
            srcStr = str.charAt(i) + "";
            byte[] bs = srcStr.getBytes("GBK");
            n += bs.length;
            // Stops at the first char that would go past num, so a double-byte character is never
            // split. Example: "AB商品" with num 3 keeps A (total 1) and B (total 2), stops at 商
            // (total 4 > 3), and after padding returns "AB " (3 bytes).
            if (n > num) {
                break;
            }
            tempStr = tempStr + str.charAt(i);
        }
        // Pads with spaces up to exactly num bytes, so input shorter than num comes back padded as
        // well.
        while (tempStr.getBytes("GBK").length < num) {
            tempStr = tempStr + " ";
        }
        return tempStr;
    }

    /**
     * 打印采购订单数据
     *
     * @param type
     * @param list
     * @param hzfs
     * @throws UnsupportedEncodingException
     */
    public final void printProver(Provorderh type, List<Wareoutm> list,
                                  int hzfs, String printNum, BluetoothService mService)
            throws UnsupportedEncodingException {
        // Prints a purchase order printNum times. Each copy rebuilds the whole body, including the
        // item table, and sends it in one write after the centred title.
        DecimalFormat df = new DecimalFormat("#0.00");
        // printNum must be decimal integer text. "0" or a negative value prints nothing, and
        // non-numeric text throws NumberFormatException before anything is written.
        for (int j = 0; j < Integer.parseInt(printNum); j++) {
            String contentStr = new String();
            mService.write(WoosimPrinterUtil.hexStringToBytes("1B 61 01"));
            mService.write(WoosimPrinterUtil.hexStringToBytes("1D 21 10"));
            mService.write("采购订单\n\n".getBytes("GBK"));
            mService.write(WoosimPrinterUtil.hexStringToBytes("1B 61 00"));
            mService.write(WoosimPrinterUtil.hexStringToBytes("1D 21 00"));
            contentStr = contentStr + "日　　期: " + type.getNotedate() + "\n";
            contentStr = contentStr + "供 应 商: " + type.getProvname() + "\n";
            contentStr = contentStr + "单 据 号: " + type.getNoteno() + "\n";
            // Hand number and operator share one line: the hand number is left-aligned in 24 bytes
            // and the operator right-aligned in the next 24. A null hand number still takes up its
            // 24 bytes, as blank space after the label.
            if (type.getHandno() == null) {
                contentStr = contentStr + nextAddSpace("自 编 号: ", 24);
            } else {
                contentStr = contentStr
                        + nextAddSpace("自 编 号: " + type.getHandno(), 24);
            }
            // A null or empty operator prints only the label, right-aligned in its 24 bytes.
            if (TextUtils.isEmpty(type.getOperant())) {
                contentStr = contentStr + headAddSpace("制单人:", 24) + "\n";
            } else {
                contentStr = contentStr
                        + headAddSpace("制单人:" + type.getOperant(), 24) + "\n";
            }
            // The remark line is left out when the remark is null or empty.
            if (type.getRemark() != null && !"".equals(type.getRemark())) {
                contentStr = contentStr + "摘    要: " + type.getRemark() + "\n";
            }
            // Passing 1 lets printDataList mask prices and amounts when print permission is
            // missing. This call also adds the items to sellNum and returnNum, once per copy.
            contentStr = contentStr + printDataList(list, hzfs, 1);//打印明细
            contentStr = contentStr + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            // 打印合计信息
            boolean hasPermisson = CommonUtils.judgePrintPermission();
            // hzfs is the same layout code given to printDataList, so each case pads the total
            // quantity and amount to sit under that layout's columns. Permission is checked again
            // here, so the total amount follows the same masking rule as the rows. Any other hzfs
            // prints no totals line.
            switch (hzfs) {
                case 0:
                    // Layout 0: 9 + 21 + 38 = 68 bytes. getTotalamt is turned into text with "" +,
                    // so a null prints as null, while getTotalcurr must parse as a number.
                    if (!hasPermisson) {
                        // 无采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace("" + type.getTotalamt(), 21)
                                + headAddSpace("****", 38) + "\n";
                    } else {
                        // 有采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace("" + type.getTotalamt(), 21)
                                + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 38)
                                + "\n";
                    }
                    break;
                case 1:
                    if (!hasPermisson) {
                        // 无采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace("" + type.getTotalamt(), 25)
                                + headAddSpace("****", 34) + "\n";
                    } else {
                        // 有采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace("" + type.getTotalamt(), 25)
                                + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 34)
                                + "\n";
                    }
                    break;
                case 2:
                    if (!hasPermisson) {
                        // 无采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace("" + type.getTotalamt(), 25)
                                + headAddSpace("****", 28) + "\n";
                    } else {
                        // 有采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace("" + type.getTotalamt(), 25)
                                + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 28)
                                + "\n";
                    }
                    break;
                default:
                    break;
            }
            contentStr = contentStr + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            contentStr = contentStr + "";
            contentStr = contentStr + "打印时间: " + getTime() + " \n\n\n\n";
            // The body, totals and print time go out as one GBK write, after the title and the
            // commands that restore left alignment and normal size.
            mService.write(contentStr.getBytes("GBK"));
        }
    }

    /**
     * 打印调拔订单数据
     *
     * @param type
     * @param list
     * @param hzfs
     */
    public final void printAllotorderh(Allotorderh type, List<Wareoutm> list,
                                       int hzfs, String printNum, BluetoothService mService)
            throws UnsupportedEncodingException {
        // Transfer order with the same header block as printProver, but with the house in place of
        // the supplier. The table comes from printDataList2, so prices are never masked and the
        // sale and return counters are not touched.
        for (int j = 0; j < Integer.parseInt(printNum); j++) {
            mService.write(WoosimPrinterUtil.hexStringToBytes("1B 61 01"));
            mService.write(WoosimPrinterUtil.hexStringToBytes("1D 21 10"));
            mService.write("调拨订单".getBytes("GBK"));
            mService.write("\n\n".getBytes("GBK"));
            mService.write(WoosimPrinterUtil.hexStringToBytes("1B 61 00"));
            mService.write(WoosimPrinterUtil.hexStringToBytes("1D 21 00"));
            String contentStr = "日　　期: " + type.getNotedate() + "\n";
            contentStr = contentStr + "店    铺: " + type.getHousename() + "\n";
            contentStr = contentStr + "单 据 号: " + type.getNoteno() + "\n";
            if (type.getHandno() == null) {
                contentStr = contentStr + nextAddSpace("自 编 号: ", 24);
            } else {
                contentStr = contentStr
                        + nextAddSpace("自 编 号: " + type.getHandno(), 24);
            }
            if (TextUtils.isEmpty(type.getOperant())) {
                contentStr = contentStr + headAddSpace("制单人:", 24) + "\n";
            } else {
                contentStr = contentStr
                        + headAddSpace("制单人:" + type.getOperant(), 24) + "\n";
            }
            if (type.getRemark() != null && !"".equals(type.getRemark())) {
                contentStr = contentStr + "摘    要: " + type.getRemark() + "\n";
            }
            contentStr = contentStr + printDataList2(list, hzfs);
            contentStr = contentStr + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            DecimalFormat df = new DecimalFormat("#0.00");
            // The column pairs 24/35, 25/34 and 33/26 each add up to 59 bytes, which fills the
            // 68-byte line after the 9-byte TOTAL label.
            switch (hzfs) {
                case 0:
                    contentStr = contentStr
                            + TOTAL
                            + headAddSpace("" + type.getTotalamt(), 24)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())),
                            35) + "\n";
                    break;
                case 1:
                    contentStr = contentStr
                            + TOTAL
                            + headAddSpace("" + type.getTotalamt(), 25)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())),
                            34) + "\n";
                    break;
                case 2:
                    contentStr = contentStr
                            + TOTAL
                            + headAddSpace("" + type.getTotalamt(), 33)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())),
                            26) + "\n";
                    break;
                default:
                    break;
            }
            contentStr = contentStr + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            contentStr = contentStr + "";
            contentStr = contentStr + "打印时间: " + getTime() + " \n\n\n\n";
            mService.write(contentStr.getBytes("GBK"));
        }
    }

    /**
     * 打印客户订单单据中的各个项
     *
     * @param type
     * @param list
     * @param hzfs
     */

    public final void printCustomerh(Custorderh type, List<Wareoutm> list,
                                     int hzfs, String printNum, String prtComment, String header, BluetoothService mService)
            throws UnsupportedEncodingException {
        // Customer order. An optional header line is printed above the title in the same centred,
        // double-width style, and an optional comment line follows the totals.
        for (int j = 0; j < Integer.parseInt(printNum); j++) {
            String contentStr = new String();
            mService.write(WoosimPrinterUtil.hexStringToBytes("1B 61 01"));// 居中
            mService.write(WoosimPrinterUtil.hexStringToBytes("1D 21 10"));
            // header is written only when it is neither null nor empty.
            if ((header != null) && !"".equals(header))
                mService.write((header + "\n").getBytes("GBK"));
            mService.write("客户订单".getBytes("GBK"));
            mService.write("\n\n".getBytes("GBK"));
            mService.write(WoosimPrinterUtil.hexStringToBytes("1B 61 00"));
            mService.write(WoosimPrinterUtil.hexStringToBytes("1D 21 00"));
            contentStr = contentStr + "日　　期: " + type.getNotedate() + "\n";
            contentStr = contentStr + "客　　户: " + type.getCustname() + "\n";
            contentStr = contentStr + "单 据 号: " + type.getNoteno() + "\n";
            if (type.getHandno() == null) {
                contentStr = contentStr + nextAddSpace("自 编 号: ", 24);
            } else {
                contentStr = contentStr
                        + nextAddSpace("自 编 号: " + type.getHandno(), 24);
            }
            if (TextUtils.isEmpty(type.getOperant())) {
                contentStr = contentStr + headAddSpace("制单人:", 24) + "\n";
            } else {
                contentStr = contentStr
                        + headAddSpace("制单人:" + type.getOperant(), 24) + "\n";
            }
            if (!TextUtils.isEmpty(type.getRemark()))
                contentStr = contentStr + "摘    要: " + type.getRemark() + "\n";
            // second_printer 0 means this table is never masked, whatever the permission. The
            // items still add to sellNum and returnNum.
            contentStr = contentStr + printDataList(list, hzfs,0);// 打印明细
            contentStr = contentStr + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            DecimalFormat df = new DecimalFormat("#0.00");
            switch (hzfs) {
                case 0:
                    contentStr = contentStr
                            + TOTAL
                            + headAddSpace("" + type.getTotalamt(), 21)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())),
                            38) + "\n";
                    break;
                case 1:
                    contentStr = contentStr
                            + TOTAL
                            + headAddSpace("" + type.getTotalamt(), 25)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())),
                            34) + "\n";
                    break;
                case 2:
                    contentStr = contentStr
                            + TOTAL
                            + headAddSpace("" + type.getTotalamt(), 31)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())),
                            28) + "\n";
                    break;
                default:
                    break;

            }
            contentStr = contentStr + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            // The body is written before prtComment, so the comment appears under the closing
            // separator and above the print time.
            mService.write(contentStr.getBytes("GBK"));
            if (prtComment != null && !"".equals(prtComment))
                mService.write((prtComment + "\n").getBytes("GBK"));
            mService.write(("").getBytes("GBK"));
            mService.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }
    }



    /**
     * 打印入库单等数据
     *
     * @param type
     * @param list
     * @param hzfs
     * @throws UnsupportedEncodingException
     */
    public final void printWareinh(Wareinh type, List<Wareoutm> list,
                                   List<PayWay> payments, Map<String,String> orderItem,
                                   int hzfs, String printNum, BluetoothService mService) throws UnsupportedEncodingException {

        // Purchase receipt. The header and table follow printProver; then come totals read from
        // orderItem, the payment lines in double width, the balance lines in normal size, and
        // finally the optional house address and phone.
        DecimalFormat df = new DecimalFormat("#0.00");
        for (int j = 0; j < Integer.parseInt(printNum); j++) {
            String contentStr = new String();
            mService.write(WoosimPrinterUtil.hexStringToBytes("1B 61 01"));// 居中
            mService.write(WoosimPrinterUtil.hexStringToBytes("1D 21 10"));
            mService.write("采购入库".getBytes("GBK"));
            mService.write("\n\n".getBytes("GBK"));
            mService.write(WoosimPrinterUtil.hexStringToBytes("1B 61 00"));// 居左
            mService.write(WoosimPrinterUtil.hexStringToBytes("1D 21 00"));
            contentStr = contentStr + "日　　期: " + type.getNotedate() + "\n";
            contentStr = contentStr + "店    铺: " + type.getHousename() + "\n";
            contentStr = contentStr + "供 应 商: " + type.getProvname() + "\n";
            contentStr = contentStr + "单 据 号: " + type.getNoteno() + "\n";
            if (type.getHandno() == null) {
                contentStr = contentStr + nextAddSpace("自 编 号: ", 24);
            } else {
                contentStr = contentStr + nextAddSpace("自 编 号: " + type.getHandno(), 24);
            }
            if (TextUtils.isEmpty(type.getOperant())) {
                contentStr = contentStr + headAddSpace("制单人:", 24) + "\n";
            } else {
                contentStr = contentStr + headAddSpace("制单人:" + type.getOperant(), 24) + "\n";
            }
            if (type.getRemark() != null && !"".equals(type.getRemark())) {
                contentStr = contentStr + "摘    要: " + type.getRemark() + "\n";
            }
            // Item table with masking enabled. The totals below come from orderItem, not from
            // adding up these rows.
            contentStr = contentStr + printDataList(list, hzfs, 1);// 打印明细
            contentStr = contentStr + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            // Permission is read again for the totals. It hides TOTALCURR only; the discount,
            // payment and balance amounts printed later are not affected by it.
            boolean hasPermisson = CommonUtils.judgePrintPermission();
            switch (hzfs) {// 打印合计
                case 0:
                    if (!hasPermisson) {
                        // 无采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace(orderItem.get("TOTALAMT") + "", 21)
                                + headAddSpace("****", 38) + "\n";
                    } else {
                        // 有采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace(orderItem.get("TOTALAMT") + "", 21)
                                + headAddSpace(df.format(Double.parseDouble(orderItem.get("TOTALCURR"))), 38)
                                + "\n";
                    }
                    break;
                case 1:
                    if (!hasPermisson) {
                        // 无采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace(orderItem.get("TOTALAMT") + "", 25)
                                + headAddSpace("****", 34) + "\n";
                    } else {
                        // 有采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace(orderItem.get("TOTALAMT") + "", 25)
                                + headAddSpace(df.format(Double.parseDouble(orderItem.get("TOTALCURR"))), 34)
                                + "\n";
                    }
                    break;
                case 2:
                    if (!hasPermisson) {
                        // 无采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace(orderItem.get("TOTALAMT") + "", 31)
                                + headAddSpace("****", 28) + "\n";
                    } else {
                        // 有采购单打印权限
                        contentStr += TOTAL
                                + headAddSpace(orderItem.get("TOTALAMT") + "", 31)
                                + headAddSpace(df.format(Double.parseDouble(orderItem.get("TOTALCURR"))), 28)
                                + "\n";
                    }
                    break;

                default:
                    break;
            }
            //打印折让金额
            String showFREE = "折让金额:"+ headAddSpace(df.format(Double.parseDouble(orderItem.get("FREECURR"))), 59) + "\n";
            // Discount line: the 9-byte label plus a 59-byte right-aligned amount fills 68 bytes.
            // FREECURR must be present and numeric in orderItem, because Double.parseDouble(null)
            // throws NullPointerException; the same holds for CHECKCURR, BALCURR0, QKCURR and
            // BALCURR below.
            contentStr = contentStr + showFREE;
            // Everything up to the discount line goes out in one write before the font is enlarged
            // for the payments.
            mService.write(contentStr.getBytes("GBK"));

            //以下是放大字体的输出
            mService.write(WoosimPrinterUtil.hexStringToBytes("1D 21 10"));
            //打印支付方式与对应的金额
            if (payments != null && payments.size() != 0) {
                // Entries named 折让 are skipped. Every other payment prints its name and a colon,
                // followed by the amount right-aligned to end at byte 68; the amount text must
                // parse as a number.
                for (PayWay p : payments) {
                    if(!"折让".equals(p.getPayname())){
                        String paycur = p.getCurr();
                        String payname = p.getPayname();
                        double shoukuan2 = Double.parseDouble(paycur);
                        // Example: the pay name 现金 gives "现金:", which is 5 bytes, so the formatted
                        // amount is right-aligned in the remaining 63 bytes.
                        String pay = payname + ":"
                                + headAddSpace(df.format(shoukuan2), 68 - (payname + ":").getBytes("GBK").length);
                        mService.write(pay.getBytes("GBK"));
                    }

                }
            }
            //打印付款合计
            String showCheck ="付款合计:"+headAddSpace(df.format(Double.parseDouble(orderItem.get("CHECKCURR"))), 59) + "\n" ;
            // Payment total taken from CHECKCURR, still in double width; 9 + 59 = 68 bytes.
            mService.write(showCheck.getBytes("GBK"));
            // Normal size resumes for the three balance lines.
            mService.write(WoosimPrinterUtil.hexStringToBytes("1D 21 00"));
            //退出放大的输出

            //打印欠款金额
            String BALCURR0 = "上次欠款:" + headAddSpace(df.format(Double.parseDouble(orderItem.get("BALCURR0"))), 59) + "\n";
            // Each balance line is the 9-byte label followed by the amount right-aligned in 59
            // bytes.
            mService.write(BALCURR0.getBytes("GBK"));
            String QKCURR = "本次欠款:" + headAddSpace(df.format(Double.parseDouble(orderItem.get("QKCURR"))), 59) + "\n";
            mService.write(QKCURR.getBytes("GBK"));
            String BALCURR = "累计欠款:" + headAddSpace(df.format(Double.parseDouble(orderItem.get("BALCURR"))), 59) + "\n";
            mService.write(BALCURR.getBytes("GBK"));
            String split = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            mService.write(split.getBytes("GBK"));
            String address = type.getHouseAddress();
            String phone = type.getHousePhone();
            // A null or empty address or phone omits that line.
            if (!TextUtils.isEmpty(address)) {
                String addressStr = "地    址: " + address + "\n";
                mService.write(addressStr.getBytes("GBK"));
            }
            if (!TextUtils.isEmpty(phone)) {
                String phoneStr = "电    话: " + phone + "\n";
                mService.write(phoneStr.getBytes("GBK"));
            }
            mService.write(("").getBytes("GBK"));
            mService.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }
    }


    /**
     * 期初入库的打印
     *
     * @param printcls  打印的数据集合
     * @param list      打印的明细数据
     * @param hzfs      明细的排版方式
     * @param quote     打印的份数
     * @param mcmdBconn 与打印机的连接
     * @throws UnsupportedEncodingException
     */
    public final void printFirsthouseh(Firsthouseh printcls, List<Wareoutm> list,
                                       int hzfs, String quote, BluetoothService mcmdBconn) throws UnsupportedEncodingException {
        // Opening stock-in. Each copy sends, in one write, the header block, the printDataList2
        // table (no masking, counters untouched) and the totals in the 24/35, 25/34 or 33/26
        // column pairs.
        for (int j = 0; j < Integer.parseInt(quote); j++) {
            String h = new String();
            /*********** 第一行 期初入库 ****************/
            mcmdBconn.write(hexStringToBytes("1B 61 01"));
            mcmdBconn.write(hexStringToBytes("1D 21 10")); // 字体大小
            byte[] titlebyte =
                    ("期初入库" + "\n\n").getBytes("GBK");
            mcmdBconn.write(titlebyte);
            mcmdBconn.write(hexStringToBytes("1B 61 00"));
            mcmdBconn.write(hexStringToBytes("1D 21 00")); // 字体大小
            /********** 单号等数据 ********************/
            String i = "日　　期: " + printcls.getNotedate() + "\n";
            i = i + "店    铺: " + printcls.getHousename() + "\n";
            i = i + "单 据 号: " + printcls.getNoteno() + "\n";

            if (printcls.getHandno() == null) {
                //手编
                i += nextAddSpace("自 编 号: ", 24);
            } else {
                i += nextAddSpace("自 编 号: " + printcls.getHandno(), 24);
            }

            if (TextUtils.isEmpty(printcls.getOperant())) {
                i = i + headAddSpace("制单人:", 24) + "\n";
            } else {
                i = i + headAddSpace("制单人:" + printcls.getOperant(), 24) + "\n";
            }


            if (printcls.getRemark() != null
                    && !"".equals(printcls.getRemark())) {
                i = i + "摘    要: " + printcls.getRemark() + "\n";
            }
            /***************** 列表单须据 ******************/
            i = i + printDataList2(list, hzfs);

            /*************  合计 **************/
            i = i + "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";

            DecimalFormat df = new DecimalFormat("#0.00");
            switch (hzfs) {
                case 0:
                    i = i + TOTAL
                            + headAddSpace("" + printcls.getTotalamt(), 24)
                            + headAddSpace(df.format(Double
                            .parseDouble(printcls.getTotalcurr())), 35) + "\n";
                    break;
                case 1:
                    i = i + TOTAL
                            + headAddSpace("" + printcls.getTotalamt(), 25)
                            + headAddSpace(df.format(Double
                            .parseDouble(printcls.getTotalcurr())), 34) + "\n";
                    break;
                case 2:

                    i = i + TOTAL
                            + headAddSpace("" + printcls.getTotalamt(), 33)
                            + headAddSpace(df.format(Double
                            .parseDouble(printcls.getTotalcurr())), 26) + "\n";
                    break;
                default:
                    break;
            }

            i = i + "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
            // h is still empty at this point, so putting it in front leaves the body unchanged.
            i = h + i; // 获得字符串数据
            // 获得字节数组并打印
            i = i + "打印时间: " + getTime() + " \n\n\n\n";
            byte[] sendi = i.getBytes("GBK");
            mcmdBconn.write(sendi);
        }
    }


    /**
     * 采购退货的打印
     *
     * @param printcls  打印的数据集合
     * @param list      打印的明细数据
     * @param hzfs      明细的排版方式
     * @param quote     打印的份数
     * @param foot      打印抬脚
     * @param head      打印抬头
     * @param mcmdBconn 与打印机的连接
     * @throws UnsupportedEncodingException
     */
    public final void printRefoundinh(Wareinh printcls, List<Wareoutm> list,
                                      int hzfs, String quote, String foot, String head, BluetoothService mcmdBconn)
            throws UnsupportedEncodingException {
        // Purchase return. The header is built like printWareinh's and may be preceded by head;
        // then come the masked printDataList table and masked total, the house address and phone,
        // the foot text and the print time, all built as one string per copy.
        for (int j = 0; j < Integer.parseInt(quote); j++) {
            String h = new String();
            /*********** 第一行 采购退货 ****************/
            mcmdBconn.write(hexStringToBytes("1B 61 01"));
            mcmdBconn.write(hexStringToBytes("1D 21 10")); // 字体大小
            // head is printed only when it is neither null nor empty, in the same centred,
            // double-width style as the title.
            if(head != null && !"".equals(head)){
                byte[] headByte = (head + "\n")
                        .getBytes("GBK");
                mcmdBconn.write(headByte);
            }
            byte[] titlebyte = ("采购退货" + "\n\n").getBytes("GBK");
            mcmdBconn.write(titlebyte);
            mcmdBconn.write(hexStringToBytes("1B 61 00"));
            mcmdBconn.write(hexStringToBytes("1D 21 00")); // 字体大小
            /********** 单号等数据 ********************/
            String i = "日　　期: " + printcls.getNotedate() + "\n";
            i = i + "店    铺: " + printcls.getHousename() + "\n";
            i = i + "供 应 商: " + printcls.getProvname() + "\n";
            i = i + "单 据 号: " + printcls.getNoteno() + "\n";

            if (printcls.getHandno() == null) {
                //手编
                i += nextAddSpace("自 编 号: ", 24);
            } else {
                i += nextAddSpace("自 编 号: " + printcls.getHandno(), 24);
            }

            if (TextUtils.isEmpty(printcls.getOperant())) {
                i = i + headAddSpace("制单人:", 24) + "\n";
            } else {
                i = i + headAddSpace("制单人:" + printcls.getOperant(), 24) + "\n";
            }

            if (printcls.getRemark() != null
                    && !"".equals(printcls.getRemark())) {
                i = i + "摘    要: " + printcls.getRemark() + "\n";
            }
            /***************** 列表单须据 ******************/
            i = i + printDataList(list, hzfs, 1);

            /*************  合计 **************/
            i = i + "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
            DecimalFormat df = new DecimalFormat("#0.00");
            // Permission decides whether TOTALCURR prints or is replaced by ****, the same rule
            // printDataList applies to the rows.
            boolean hasPermisson = CommonUtils.judgePrintPermission();

            //是否有打印权限
            switch (hzfs) {
                case 0:
                    if(!hasPermisson){
                        i = i + TOTAL + headAddSpace("" + printcls.getTotalamt(), 21)
                                + headAddSpace("****",38) + "\n";
                    }else {
                        i = i + TOTAL + headAddSpace("" + printcls.getTotalamt(), 21)
                                + headAddSpace(df.format(Double
                                .parseDouble(printcls.getTotalcurr())), 38) + "\n";
                    }
                    break;
                case 1:
                    if(!hasPermisson){
                        i = i + TOTAL + headAddSpace("" + printcls.getTotalamt(), 25)
                                + headAddSpace("****",34) + "\n";
                    }else {
                        i = i + TOTAL + headAddSpace("" + printcls.getTotalamt(), 25)
                                + headAddSpace(df.format(Double
                                .parseDouble(printcls.getTotalcurr())), 34) + "\n";
                    }
                    break;
                case 2:
                    if(!hasPermisson){
                        i = i + TOTAL + headAddSpace("" + printcls.getTotalamt(), 31)
                                + headAddSpace("****",28) + "\n";
                    }else {
                        i = i + TOTAL + headAddSpace("" + printcls.getTotalamt(), 31)
                                + headAddSpace(df.format(Double
                                .parseDouble(printcls.getTotalcurr())), 28) + "\n";
                    }
                    break;
                default:
                    break;
            }
            i = i + "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";

            /******* 打印地址和电话 ******/
            String address = printcls.getHouseAddress();
            String phone = printcls.getHousePhone();

            // A null or empty address or phone leaves that line out. The equals check runs first,
            // and "".equals(null) simply returns false, so the null case does not throw.
            if(!"".equals(address) && address != null){
                i = i + "地    址: " + address + "\n";
            }
            if(!"".equals(phone) && phone != null){
                i = i + "电    话: " + phone + "\n";
            }

            /****** 打印抬脚 *******/
            i += foot + "\n";
            // foot was appended without a check, so a null foot prints as the text null. h is
            // empty, so putting it in front changes nothing.
            i = h + i; // 获得字符串数据
            // 获得字节数组并打印
            i = i + "打印时间: " + getTime() + " \n\n\n\n";
            byte[] sendi = i.getBytes("GBK");
            mcmdBconn.write(sendi);
        }
    }


    /**
     * 批发退货的打印
     *
     * @param printcls  打印的数据集合
     * @param list      打印的明细数据
     * @param payway    付款方式
     * @param map       合计与欠款数据
     * @param hzfs      明细的排版方式
     * @param quote     打印的份数
     * @param footer    打印抬脚
     * @param head      打印抬头
     * @param mcmdBconn 与打印机的连接
     * @param setCode   打印的控制数据
     * @throws UnsupportedEncodingException
     */
    public final void printRefundouth(Wareouth printcls, List<Wareoutm> list,
                                      List<PayWay> payway, Map<String, String> map, int hzfs,
                                      String quote, String footer, String head, BluetoothService mcmdBconn,
                                      String setCode, Context context) throws UnsupportedEncodingException {
        // 控制数据不全时全部按不打印处理
        if(TextUtils.isEmpty(setCode) || setCode.length() < 16){
            // A missing or short control string is replaced by twenty '0' characters. The method
            // reads positions 3, 4, 5, 7, 8 and 12 to 15, where '1' means print that item.
            setCode = "00000000000000000000";
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        // Each copy writes its lines one at a time; quote must parse as an integer.
        for (int j = 0; j < Integer.parseInt(quote); j++) {
            String h = new String();
            /*********** 第一行 批发退库 ****************/
            mcmdBconn.write(hexStringToBytes("1B 61 01"));
            mcmdBconn.write(hexStringToBytes("1D 21 10")); // 字体大小
            if(!TextUtils.isEmpty(head)){
                byte[] headByte = (head + "\n")
                        .getBytes("GBK");
                mcmdBconn.write(headByte);
            }
            h = "批发退库" + "\n\n";
            byte[] titlebyte = h.getBytes("GBK");
            mcmdBconn.write(titlebyte);
            mcmdBconn.write(hexStringToBytes("1B 61 00"));
            mcmdBconn.write(hexStringToBytes("1D 21 00")); // 字体大小
            /********** 单号等数据 ********************/
            h = "日　　期: " + printcls.getNotedate() + "\n";
            mcmdBconn.write(h.getBytes("GBK"));

            // Position 5 controls the house line.
            if (setCode.charAt(5) == '1') {
                h = "店    铺: " + printcls.getHousename() + "\n";
                mcmdBconn.write(h.getBytes("GBK"));
            }

            // Position 3 prints the customer line in double width. Normal size is restored right
            // after it, whether or not it printed.
            if (setCode.charAt(3) == '1') {
                mcmdBconn.write(hexStringToBytes("1D 21 10")); // 字体大小
                h = ("客　　户: " + printcls.getCustname() + "\n");
                mcmdBconn.write(h.getBytes("GBK"));
            }
            mcmdBconn.write(hexStringToBytes("1D 21 00")); // 字体大小
            // Position 4 prints the customer phone and address; null values are shown as empty.
            if (setCode.charAt(4) == '1') {
                String custmoAddress = printcls.getCustomAddress();
                String custmoTel = printcls.getCustmoTel();
                if (custmoAddress == null) {
                    custmoAddress = "";
                }
                if (custmoTel == null) {
                    custmoTel = "";
                }
                h = "电    话: " + custmoTel + "\n";
                mcmdBconn.write(h.getBytes("GBK"));
                h = ("地    址: " + custmoAddress + "\n");
                mcmdBconn.write(h.getBytes("GBK"));
            }

            // The document number always prints. The hand number (position 8) and remark (position
            // 7) are added only when switched on and non-empty.
            String i = "单 据 号: " + printcls.getNoteno() + "\n";
            if (setCode.charAt(8) == '1') {

                if (!TextUtils.isEmpty(printcls.getHandno())) {
                    i = i + "自 编 号: " + printcls.getHandno() + "\n";
                }
            }
            //打印摘要
            if (setCode.charAt(7) == '1') {

                if (!TextUtils.isEmpty(printcls.getRemark())) {
                    i = i + "摘    要: " + printcls.getRemark() + "\n";
                }
            }

            /***************** 列表单须据 ******************/
            i += printDataList(list, hzfs, 0);
            /*************  合计 **************/
            i = i + "\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n";
            // The header block and item table go out together. printDataList gets 0, so nothing is
            // masked, but the quantities still feed sellNum and returnNum.
            mcmdBconn.write(i.getBytes("GBK"));
            mcmdBconn.write(hexStringToBytes("1D 21 10"));
            // Both halves are padded to 34 bytes and printed in double width. TOTALCURR must be
            // present in map and numeric.
            String totalcur = nextAddSpace("总计:" + printcls.getTotalamt(), 34)
                    + nextAddSpace("总额:" + df.format(Double.parseDouble(map.get("TOTALCURR"))), 34) + "\n";
            mcmdBconn.write(totalcur.getBytes("GBK"));

            // 付款金额 合计
            double paysum = 0;
            // Collects one "name:amount  " entry per payment, skipping 折让, and adds the amounts
            // into paysum. Each entry ends with two spaces that separate it from the next.
            List<String> alPaytype = new ArrayList<String>();
            if (payway != null && payway.size() != 0) {
                for (PayWay payway2 : payway) {

                    if("折让".equals(payway2.getPayname())){
                        continue;
                    }
                    String curr = payway2.getCurr();
                    String payname = payway2.getPayname();
                    double currd = Double.parseDouble(curr);
                    paysum += currd;
                    String pay = payname + ":" + df.format(currd) + "  ";
                    alPaytype.add(pay);
                }
            }

            int nL = 0;
            String paysum2 = df.format(paysum);
            // 一行放不下时换行，并在下一行前补齐空格
            for (int z = 0; z < alPaytype.size(); z++) {
                // nL counts the bytes on the current printed line. For the first entry it also
                // includes the "退款合计:" prefix, because the entries follow that prefix on the same
                // line.
                if (z == 0) {
                    nL = alPaytype.get(z).getBytes("GBK").length
                            + ("退款合计:" + paysum2 + "  ").getBytes("GBK").length;
                } else {
                    nL = nL + alPaytype.get(z).getBytes("GBK").length;
                }

                // When an entry would go past 68 bytes, a newline is added to the previous entry
                // and this entry is left-padded by the prefix length, so it starts under the first
                // entry. Example: prefix "退款合计:400.00  " is 17 bytes and each "现金:100.00  " is 13,
                // so nL goes 30, 43, 56, the fourth entry pushes it to 69, the line breaks, and nL
                // restarts at 17 + 13 = 30.
                if (nL > 68) {
                    String a1 = alPaytype.get(z - 1);
                    String a2 = alPaytype.get(z - 1) + "\n";
                    alPaytype.set(z - 1, a2);
                    String a3 = alPaytype.get(z);
                    int n1 = a3.getBytes("GBK").length;
                    int nn = ("退款合计:" + paysum2 + "  ").getBytes("GBK").length;
                    a3 = headAddSpace(a3, n1 + nn);
                    nL = a3.getBytes("GBK").length;
                    alPaytype.set(z, a3);
                }

            }
            // With no payments the total line ends here. Otherwise two spaces separate the total
            // from the entries written next.
            int length = alPaytype.size();
            if (length == 0) {
                mcmdBconn.write(("退款合计:" + paysum2 + "\n").getBytes("GBK"));
            } else {
                mcmdBconn.write(("退款合计:" + paysum2 + "  ").getBytes("GBK"));
            }
            // The refund total is written in double width, but the entries after it are written in
            // normal size.
            mcmdBconn.write(hexStringToBytes("1D 21 00"));
            for (int a = 0; a < alPaytype.size(); a++) {
                // Every entry is printed after the total, wrapping as laid out above, and the
                // last one ends the line.
                if (a + 1 == length) {
                    mcmdBconn.write((alPaytype.get(a) + "\n")
                            .getBytes("GBK"));
                } else {
                    mcmdBconn.write((alPaytype.get(a))
                            .getBytes("GBK"));
                }
            }


            /*************  合计 **************/
            String str7 = "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
            mcmdBconn.write(str7.getBytes("GBK"));
            // Discount and due amount share one line: the discount is padded to 24 bytes and the
            // due amount follows with the newline. The three balance lines below pair up the same
            // way.
            String f = nextAddSpace(("折让金额:" + df.format(Double
                    .parseDouble(map.get("FREECURR")))), 24);
            str7 = f;
            mcmdBconn.write(str7.getBytes("GBK"));

            String f2;

            f2 = "应结金额:" + df.format(Double.parseDouble(map.get("CHECKCURR")))
                    + "\n";

            mcmdBconn.write(f2.getBytes("GBK"));

            //打印上次欠款/本次欠款/累计欠款
            f = nextAddSpace(("上次欠款:" + df.format(Double.parseDouble(map.get("BALCURR0")))), 24);
            str7 = f;
            mcmdBconn.write(str7.getBytes("GBK"));

            f2 = "本次欠款:" + df.format(Double.parseDouble(map.get("QKCURR")))
                    + "\n";
            mcmdBconn.write(f2.getBytes("GBK"));

            f = nextAddSpace(("累计欠款:" + df.format(Double.parseDouble(map.get("BALCURR")))), 24);
            str7 = f;
            mcmdBconn.write(str7.getBytes("GBK"));

            /**
             * 打印销售人、销售费用/部门
             */
            if (setCode.charAt(14) == '1') {
                // Position 14 prints the salesman. When it is off, a bare newline ends the line
                // begun by the padded accumulated balance.
                String saleMan = printcls.getSaleman();
                if(saleMan==null){
                    saleMan = "";
                }
                h = "销 售 人: " + saleMan + "\n";
                mcmdBconn.write(h.getBytes("GBK"));
            } else {
                h = "\n";
                mcmdBconn.write(h.getBytes("GBK"));
            }

            // Position 12 prints the sales cost padded to 24 bytes, with an empty cost shown as
            // 0.00; position 13 then finishes that line with the department or a bare newline.
            // Position 13 is handled the same way when the cost is off.
            if (setCode.charAt(12) == '1') {
                String xsfy = printcls.getTotalcost();
                if (TextUtils.isEmpty(xsfy)) {
                    xsfy = "0.00";
                }
                h = nextAddSpace("销售费用: " + df.format(Double.parseDouble(xsfy)), 24);
                mcmdBconn.write(h.getBytes("GBK"));


                if (setCode.charAt(13) == '1') {
                    String xsbm = printcls.getDptname();
                    if (xsbm == null) {
                        xsbm = "";
                    }
                    h = "销售部门: " + xsbm +"\n";
                    mcmdBconn.write(h.getBytes("GBK"));
                } else {
                    h = "\n";
                    mcmdBconn.write(h.getBytes("GBK"));
                }
            } else {
                if (setCode.charAt(13) == '1') {
                    String xsbm = printcls.getDptname();
                    if (xsbm == null) {
                        xsbm = "";
                    }
                    h = "销售部门: " + xsbm +"\n";
                    mcmdBconn.write(h.getBytes("GBK"));
                } else {
                    h = "\n";
                    mcmdBconn.write(h.getBytes("GBK"));
                }
            }


            String str6 = "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
            mcmdBconn.write(str6.getBytes("GBK"));
            String f3;
            // Position 15 prints the operator, with only the label when the operator is null.
            if (setCode.charAt(15) == '1') {
                String openrant = printcls.getOperant();
                if (openrant == null) {
                    mcmdBconn.write(("制 单 人: " + "\n")
                            .getBytes("GBK"));
                } else {
                    f3 = "制 单 人: " + printcls.getOperant() + "\n";
                    mcmdBconn.write(f3.getBytes("GBK"));
                }
            }
            if (!TextUtils.isEmpty(footer)) {
                mcmdBconn.write((footer + "\n")
                        .getBytes("GBK"));
            }
            mcmdBconn.write("".getBytes("GBK"));
            String i2;
            i2 = "打印时间: " + getTime() + " \n";
            byte[] bytes = (i2 + "\n\n\n").getBytes("GBK");
            mcmdBconn.write(bytes);
        }
    }


	/**
	 * Prints a temporary stock count param times. The house goes under the transfer-out label, the
	 * table comes from printDataList2, and the totals use the 24/35, 25/34 or 33/26 pairs. This
	 * switch has no default, so any other priceHeadSymbol leaves out the totals line, and the
	 * table then contains only its separator.
	 */
	public final void printTempcheckh(Tempcheckh tempcheckh,List<Wareoutm> printList,int priceHeadSymbol,String param,BluetoothService bluetoothService) throws UnsupportedEncodingException {
		for (int i = 0; i < Integer.parseInt(param); i ++) {
			String printData = new String();
			bluetoothService.write(hexStringToBytes("1B 61 01")); // align center
			bluetoothService.write(hexStringToBytes("1D 21 10")); // font size
			bluetoothService.write(("临时盘点单" + "\n\n").getBytes("GBK"));

			bluetoothService.write(hexStringToBytes("1B 61 00")); // align left
			bluetoothService.write(hexStringToBytes("1D 21 00")); // font size
			printData += "日　　期: " + tempcheckh.getNotedate() + "\n";
			printData += "调 出 方: " + tempcheckh.getHousename() + "\n";
			printData += "单 据 号: " +tempcheckh.getNoteno() + "\n";
			if(tempcheckh.getHandno() == null){
				printData += nextAddSpace("自 编 号: ",24);
			}else{
				printData += nextAddSpace("自 编 号: " + tempcheckh.getHandno(), 24);
			}
			if(TextUtils.isEmpty(tempcheckh.getOperant())){
				printData += (headAddSpace("制单人:" , 24)) + "\n";
			}else{
				printData += (headAddSpace("制单人:" + tempcheckh.getOperant(), 24)) + "\n";
			}
			if(tempcheckh.getRemark() != null && !"".equals(tempcheckh.getRemark())){
				printData += "摘    要: " + tempcheckh.getRemark() + "\n";
			}
			printData += printDataList2(printList,priceHeadSymbol);
			printData += "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
			DecimalFormat decimalFormat = new DecimalFormat("#0.00");
			switch (priceHeadSymbol){
				case 0 :
					printData += TOTAL + headAddSpace(""+tempcheckh.getTotalamt(),24) + headAddSpace(decimalFormat.format((Double.parseDouble(tempcheckh.getTotalcurr()))),35) + "\n";
					break;
				case 1 :
					printData += TOTAL + headAddSpace(""+tempcheckh.getTotalamt(),25) + headAddSpace(decimalFormat.format((Double.parseDouble(tempcheckh.getTotalcurr()))),34) + "\n";
					break;
				case 2 :
					printData += TOTAL + headAddSpace(""+tempcheckh.getTotalamt(),33) + headAddSpace(decimalFormat.format((Double.parseDouble(tempcheckh.getTotalcurr()))),26) + "\n";
					break;
			}
			printData += "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
			printData = printData + "打印时间: " + getTime() + " \n\n\n\n";
			bluetoothService.write(printData.getBytes("GBK"));
		}
	}

	/**
	 * Transfer-in slip. getFromhousename fills the transfer-out line and getHousename the
	 * transfer-in line; otherwise it is built exactly like printTempcheckh.
	 */
	public final void printAllotinh(Allotinh allotinh,List<Wareoutm> printList,int priceHeadSymbol,String param,BluetoothService bluetoothService) throws UnsupportedEncodingException {
		for (int i = 0; i < Integer.parseInt(param); i ++) {
			bluetoothService.write(hexStringToBytes("1B 61 01")); // align center
			bluetoothService.write(hexStringToBytes("1D 21 10")); // font size
			bluetoothService.write(("调拨入库" + "\n\n").getBytes("GBK"));

			bluetoothService.write(hexStringToBytes("1B 61 00")); // align left
			bluetoothService.write(hexStringToBytes("1D 21 00")); // font size
			String printData = "日　　期: " + allotinh.getNotedate() + "\n";
			printData += "调 出 方: " + allotinh.getFromhousename() + "\n";
			printData += "调 入 方: " + allotinh.getHousename() + "\n";
			printData += "单 据 号: " +allotinh.getNoteno() + "\n";
			if(allotinh.getHandno() == null){
				printData += nextAddSpace("自 编 号: ",24);
			}else{
				printData += nextAddSpace("自 编 号: " + allotinh.getHandno(), 24);
			}
			if(TextUtils.isEmpty(allotinh.getOperant())){
				printData += (headAddSpace("制单人:" , 24)) + "\n";
			}else{
				printData += (headAddSpace("制单人:" + allotinh.getOperant(), 24)) + "\n";
			}
			if(allotinh.getRemark() != null && !"".equals(allotinh.getRemark())){
				printData += "摘    要: " + allotinh.getRemark() + "\n";
			}
			printData += printDataList2(printList,priceHeadSymbol);
			printData += "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
			DecimalFormat decimalFormat = new DecimalFormat("#0.00");
			switch (priceHeadSymbol){
				case 0 :
					printData += TOTAL + headAddSpace(""+allotinh.getTotalamt(),24) + headAddSpace(decimalFormat.format((Double.parseDouble(allotinh.getTotalcurr()))),35) + "\n";
					break;
				case 1 :
					printData += TOTAL + headAddSpace(""+allotinh.getTotalamt(),25) + headAddSpace(decimalFormat.format((Double.parseDouble(allotinh.getTotalcurr()))),34) + "\n";
					break;
				case 2 :
					printData += TOTAL + headAddSpace(""+allotinh.getTotalamt(),33) + headAddSpace(decimalFormat.format((Double.parseDouble(allotinh.getTotalcurr()))),26) + "\n";
					break;
			}
			printData += "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
			printData = printData + "打印时间: " + getTime() + " \n\n\n\n";
			bluetoothService.write(printData.getBytes("GBK"));
		}
	}

	/**
	 * Transfer-out slip. The houses are the other way round from printAllotinh: getHousename goes
	 * on the transfer-out line and getTohousename on the transfer-in line.
	 */
	public final void printAllotouth(Allotouth allotouth,List<Wareoutm> printList,int priceHeadSymbol,String param,BluetoothService bluetoothService) throws UnsupportedEncodingException {
		for (int i = 0; i < Integer.parseInt(param); i ++) {
			String printData = new String();
			bluetoothService.write(hexStringToBytes("1B 61 01")); // align center
			bluetoothService.write(hexStringToBytes("1D 21 10")); // font size
			bluetoothService.write(("调拨出库" + "\n\n").getBytes("GBK"));

			bluetoothService.write(hexStringToBytes("1B 61 00")); // align left
			bluetoothService.write(hexStringToBytes("1D 21 00")); // font size
			printData += "日　　期: " + allotouth.getNotedate() + "\n";
			printData += "调 出 方: " + allotouth.getHousename() + "\n";
			printData += "调 入 方: " + allotouth.getTohousename() + "\n";
			printData += "单 据 号: " +allotouth.getNoteno() + "\n";
			if(allotouth.getHandno() == null){
				printData += nextAddSpace("自 编 号: ",24);
			}else{
				printData += nextAddSpace("自 编 号: " + allotouth.getHandno(), 24);
			}
			if(TextUtils.isEmpty(allotouth.getOperant())){
				printData += (headAddSpace("制单人:" , 24)) + "\n";
			}else{
				printData += (headAddSpace("制单人:" + allotouth.getOperant(), 24)) + "\n";
			}
			if(allotouth.getRemark() != null && !"".equals(allotouth.getRemark())){
				printData += "摘    要: " + allotouth.getRemark() + "\n";
			}
			printData += printDataList2(printList,priceHeadSymbol);
			printData += "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
			DecimalFormat decimalFormat = new DecimalFormat("#0.00");
			switch (priceHeadSymbol){
				case 0 :
					printData += TOTAL + headAddSpace(""+allotouth.getTotalamt(),24) + headAddSpace(decimalFormat.format((Double.parseDouble(allotouth.getTotalcurr()))),35) + "\n";
					break;
				case 1 :
					printData += TOTAL + headAddSpace(""+allotouth.getTotalamt(),25) + headAddSpace(decimalFormat.format((Double.parseDouble(allotouth.getTotalcurr()))),34) + "\n";
					break;
				case 2 :
					printData += TOTAL + headAddSpace(""+allotouth.getTotalamt(),33) + headAddSpace(decimalFormat.format((Double.parseDouble(allotouth.getTotalcurr()))),26) + "\n";
					break;
			}
			printData += "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
			printData = printData + "打印时间: " + getTime() + " \n\n\n\n";
			bluetoothService.write(printData.getBytes("GBK"));
		}
	}

	/**
	 * Customer return request built from a Custorderh like printCustomerh, but with printDataList2
	 * rows and no header or comment options. The print time goes out in separate writes after the
	 * body.
	 */
	public final void printApplyOfReturn(Custorderh custorderh, List<Wareoutm> printList, int priceHeadSymbol, String param, BluetoothService bluetoothService) throws UnsupportedEncodingException {
		for (int i = 0; i < Integer.parseInt(param); i ++) {
			String printData = new String();
			bluetoothService.write(hexStringToBytes("1B 61 01")); // align center
			bluetoothService.write(hexStringToBytes("1D 21 10")); // font size
			bluetoothService.write(("客户退货申请单" + "\n\n").getBytes("GBK"));

			bluetoothService.write(hexStringToBytes("1B 61 00")); // align left
			bluetoothService.write(hexStringToBytes("1D 21 00")); // font size
			printData += "日　　期: " + custorderh.getNotedate() + "\n";
			printData += "客　　户: " + custorderh.getCustname() + "\n";
			printData += "单 据 号: " +custorderh.getNoteno() + "\n";
			if(custorderh.getHandno() == null){
				printData += nextAddSpace("自 编 号: ",24);
			}else{
				printData += nextAddSpace("自 编 号: " + custorderh.getHandno(), 24);
			}
			if(TextUtils.isEmpty(custorderh.getOperant())){
				printData += (headAddSpace("制单人:" , 24)) + "\n";
			}else{
				printData += (headAddSpace("制单人:" + custorderh.getOperant(), 24)) + "\n";
			}
			if(!TextUtils.isEmpty(custorderh.getRemark())){
				printData += "摘    要: " + custorderh.getRemark() + "\n";
			}
			printData += printDataList2(printList,priceHeadSymbol);
			printData += "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
			DecimalFormat decimalFormat = new DecimalFormat("#0.00");
			switch (priceHeadSymbol){
				case 0 :
					printData += TOTAL + headAddSpace(""+custorderh.getTotalamt(),24) + headAddSpace(decimalFormat.format((Double.parseDouble(custorderh.getTotalcurr()))),35) + "\n";
					break;
				case 1 :
					printData += TOTAL + headAddSpace(""+custorderh.getTotalamt(),25) + headAddSpace(decimalFormat.format((Double.parseDouble(custorderh.getTotalcurr()))),34) + "\n";
					break;
				case 2 :
					printData += TOTAL + headAddSpace(""+custorderh.getTotalamt(),33) + headAddSpace(decimalFormat.format((Double.parseDouble(custorderh.getTotalcurr()))),26) + "\n";
					break;
			}
			printData += "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
			bluetoothService.write(printData.getBytes("GBK"));
			bluetoothService.write(("").getBytes("GBK"));
			bluetoothService.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
		}
	}

	/**
	 * 打印批发销售单据
	 * @param wareouth wareouth对象
	 * @param list 订单集合
	 * @param listpay 支付集合
	 * @param paytotal 金额汇总
	 * @param hzfs 明细排版方式 0/1/2
	 * @param copy 打印份数
	 * @param footer 打印人信息之下
	 * @param header 抬头
	 * @param mService 蓝牙打印服务
	 * @param authori 打印开关，每位为 '1' 时打印对应项，不足16位时全部关闭
	 */
	public final void printWareouth(Wareouth wareouth,List<Wareoutm> list, List<PayWay> listpay, Map<String,String> paytotal, int hzfs, String copy, String footer, String header,
			BluetoothService mService, String authori, Context context) throws UnsupportedEncodingException {
		// A null, empty or shorter-than-16 switch string becomes twenty zeros, which turns every
		// optional item off. The positions used are 3, 4, 5, 7, 8 and 12 to 15.
		if(TextUtils.isEmpty(authori) ||authori.length() < 16){
			authori = "00000000000000000000";
		}
		BluetoothService service = mService;
		DecimalFormat df = new DecimalFormat("#0.00");
		// Each copy calls printDataList again, so sellNum and returnNum grow by the item totals
		// once per copy.
		for (int j = 0; j < Integer.parseInt(copy); j++) {
			String msg = new String();
			// 居中对齐
			service.write(hexStringToBytes("1B 61 01"));
			// 倍宽字体
			service.write(hexStringToBytes("1D 21 10"));

			if (!TextUtils.isEmpty(header)) {
				service.write((header+"\n").getBytes("GBK"));
			}
			service.write(("批发开票"+"\n\n").getBytes("GBK"));
			service.write(hexStringToBytes("1B 61 00"));
			service.write(hexStringToBytes("1D 21 00"));

			service.write("日　　期: ".concat(wareouth.getNotedate() + "\n").getBytes("GBK"));
			if (authori.charAt(5) == '1') {
				service.write("店    铺: ".concat(wareouth.getHousename() + "\n").getBytes("GBK"));
			}
			// Position 3 prints the customer in double width. Normal size is restored after it in
			// either case.
			if (authori.charAt(3) == '1') {
				service.write(hexStringToBytes("1D 21 10"));
				service.write("客　　户: ".concat(wareouth.getCustname() + "\n").getBytes("GBK"));
			}
			service.write(hexStringToBytes("1D 21 00"));
			if (authori.charAt(4) == '1') {
				String address = wareouth.getCustomAddress();
				String tel = wareouth.getCustmoTel();
				if (address == null) {
					address = "";
				}
				if (tel == null) {
					tel = "";
				}
				service.write("电    话: ".concat(tel + "\n").getBytes("GBK"));
				service.write("地    址: ".concat(address + "\n").getBytes("GBK"));
			}
			msg += "单 据 号: ".concat(wareouth.getNoteno() + "\n");
			if (authori.charAt(8) == '1') {
				if (!TextUtils.isEmpty(wareouth.getHandno())) {
					msg += "自 编 号: ".concat(wareouth.getHandno() + "\n");
				}
			}
			if (authori.charAt(7) == '1') {
				if (!TextUtils.isEmpty(wareouth.getRemark())) {
					msg += "摘    要: ".concat(wareouth.getRemark() + "\n");
				}
			}
			// Passing 0 never masks prices, but the quantities still accumulate in sellNum and
			// returnNum.
			msg += printDataList(list,hzfs, 0);

			msg += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
			service.write(msg.getBytes("GBK"));
			service.write(hexStringToBytes("1D 21 10"));
			// Shows the sold and returned quantities as the shared counters divided by j + 1,
			// which gives one copy's totals when both counters are zero as the call begins.
			// Example: with quantities 3 and -1, copy 0 sees 3 and -1, and copy 1 sees 6 and -2
			// divided by 2, printing 3 and -1 again. The division is on ints, and the widths are 9
			// + 29 + 30 = 68.
			String Ps = TOTAL
					+ headAddSpace("销售" + " :" + (sellNum / (j + 1)),
							29)
					+ headAddSpace("退货" + " :" + (returnNum / (j + 1)), 30)
					+ "\n";
			service.write(Ps.getBytes("GBK"));
			String CytolTotal = "总    额";
			// paytotal must hold numeric TOTALCURR, FREECURR, CHECKCURR, BALCURR0, QKCURR and
			// BALCURR entries. A missing key reaches Double.parseDouble as null and throws
			// NullPointerException.
			String TOTALCURR = paytotal.get("TOTALCURR");
			CytolTotal = CytolTotal.concat(":" + df.format(Double.parseDouble(TOTALCURR))+"\n");
			service.write(CytolTotal.getBytes("GBK"));
			String shoukuan = "";
			double total = 0;
			List<String> listCytol = new ArrayList<String>();
			// Builds a "name:amount  " entry for every payment except 折让 and adds the amounts into
			// total, which is printed as the receipt total before the entries.
			if(listpay!=null&&listpay.size()!=0){
				for (PayWay payway:listpay){
					if("折让".equals(payway.getPayname())){
						continue;
					}
					String currcytol = payway.getCurr();
					String cytolname = payway.getPayname();
					shoukuan = cytolname.concat(":"+df.format(Double.parseDouble(currcytol)));
					total +=  Double.parseDouble(currcytol);
					shoukuan = shoukuan.concat("  ");
					listCytol.add(shoukuan);
				}
			}
			String shoukuancur = df.format(total);

			// 一行超过 68 字节时换行，并用空格与"收款合计"对齐
			int patn = 68;
			int length = 0;
			for (int i = 0; i < listCytol.size(); i++) {
				if(i==0){
					length = "收款合计:".concat(shoukuancur+"  ").getBytes("GBK").length + listCytol.get(i).getBytes("GBK").length;
				}else{
					length += listCytol.get(i).getBytes("GBK").length;
				}
				// Wraps the same way as printRefundouth. Past 68 bytes, the previous entry gets a
				// newline and this entry is left-padded by the width of "收款合计:" plus the total and
				// two spaces, so continuation lines start under the first entry; length then
				// restarts from the padded entry.
				if (length > patn) {
					String cut = listCytol.get(i-1);
					cut += "\n";
					listCytol.set(i-1, cut);
					String diao = listCytol.get(i);
					diao = headAddSpace(diao, "收款合计:".concat(shoukuancur+"  ").getBytes("GBK").length + diao.getBytes("GBK").length);
					length = diao.getBytes("GBK").length;
					listCytol.set(i,diao);
				}
			}
			int number = listCytol.size();
			if(number==0){
				service.write(("收款合计:".concat(shoukuancur)+"\n").getBytes("GBK"));
			}else{
				service.write(("收款合计:".concat(shoukuancur)+"  ").getBytes("GBK"));
			}
			// The entries print in normal size after the double-width total.
			service.write(hexStringToBytes("1D 21 00"));
			for (int i = 0; i < listCytol.size(); i++) {
				// Every entry prints, and the last one closes the line.
				if(i+1==number){
					service.write((listCytol.get(i)+"\n").getBytes("GBK"));
				}else{
					service.write(listCytol.get(i).getBytes("GBK"));
				}
			}
			service.write("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n".getBytes("GBK"));
			String Deduction = "折让金额:";
			String freecurr = paytotal.get("FREECURR");
			// The discount, padded to 34 bytes, shares a line with the due amount; the previous
			// and current balances pair the same way. The padded accumulated balance waits for the
			// salesman line or a bare newline to end it.
			Deduction = nextAddSpace(Deduction.concat(df.format(Double.parseDouble(freecurr))),
					34);
			service.write(Deduction.getBytes("GBK"));

			String unpaid = "应结金额:";
			String checkcurr = paytotal.get("CHECKCURR");
			Deduction = unpaid.concat(df.format(Double.parseDouble(checkcurr)));
			service.write((Deduction+"\n").getBytes("GBK"));

			String unpaid2 = "上次欠款:";
			String balCurr0 = paytotal.get("BALCURR0");
			Deduction = nextAddSpace(
					unpaid2.concat(df.format(Double.parseDouble(balCurr0))), 34);
			service.write(Deduction.getBytes("GBK"));

			String unpaid3 = "本次欠款:";
			String qkcurr = paytotal.get("QKCURR");
			Deduction = unpaid3.concat(df.format(Double.parseDouble(qkcurr)));
			service.write((Deduction+"\n").getBytes("GBK"));

			String unpaid4 = "累计欠款:";
			String all = paytotal.get("BALCURR");
			Deduction = nextAddSpace(
					unpaid4.concat(df.format(Double.parseDouble(all))), 34);
			service.write(Deduction.getBytes("GBK"));
			// Position 14 prints the salesman, or a bare newline to finish the balance line.
			if (authori.charAt(14) == '1') {
				String saleman = wareouth.getSaleman();
				if (saleman == null) {
					saleman = "";
				}
				service.write(("销 售 人: " + saleman + "\n").getBytes("GBK"));
			} else {
				service.write("\n".getBytes("GBK"));
			}
			// Position 12 prints the sales cost padded to 34 bytes, with an empty cost shown as
			// 0.00. In both branches, position 13 then adds the department or a newline.
			if (authori.charAt(12) == '1') {
				String totalcost = wareouth.getTotalcost();
				if(TextUtils.isEmpty(totalcost)){
					totalcost ="0.00";
				}
				Deduction = nextAddSpace("销售费用:"
						+ df.format(Double.parseDouble(totalcost)),
						34);
				service.write(Deduction.getBytes("GBK"));
				if (authori.charAt(13) == '1') {
					String dptname = wareouth.getDptname();
					if (dptname == null) {
						dptname = "";
					}
					service.write(("销售部门: " + dptname + "\n")
							.getBytes("GBK"));
				} else {
					service.write("\n".getBytes("GBK"));
				}
			} else {
				if (authori.charAt(13) == '1') {
					String dptname = wareouth.getDptname();
					if (dptname == null) {
						dptname = "";
					}
					service.write(("销售部门: " + dptname + "\n")
							.getBytes("GBK"));
				} else {
					service.write("\n".getBytes("GBK"));
				}
			}
			service.write("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n".getBytes("GBK"));
			// Position 15 prints the operator; when it is null only the label is printed.
			if (authori.charAt(15) == '1') {
				String operant = wareouth.getOperant();
				if (operant == null) {
					service.write("制 单 人: \n".getBytes("GBK"));
				} else {
					service.write(("制 单 人: " + wareouth.getOperant() + "\n")
							.getBytes("GBK"));
				}
			}
			if (!TextUtils.isEmpty(footer)) {
				service.write((footer + "\n").getBytes("GBK"));
			}
			service.write("".getBytes("GBK"));
			service.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
		}
	}
	/**
	 * 打印零售销售单据
	 * @param wareouth wareouth对象
	 * @param list 订单集合
	 * @param listpay 支付集合
	 * @param saleMan 销售人
	 * @param hzfs 明细排版方式 0/1/2
	 * @param copy 打印份数
	 * @param footer 打印人信息之下
	 * @param header 抬头
	 * @param mService 蓝牙打印服务
	 * @param authori 打印开关，每位为 '1' 时打印对应项，不足16位时全部关闭
	 */
	public final void printShopsale(Wareouth wareouth,
								List<Wareoutm> list, List<PayWay> listpay, String saleMan,
								int hzfs, String copy, String footer, String header,
								BluetoothService mService, String authori, Context context)
			throws UnsupportedEncodingException {
		// Same switch-string rule as printWareouth, but here position 3 controls the member-card
		// block and position 4 the house phone and address.
		if(TextUtils.isEmpty(authori) ||authori.length() < 16){
			authori = "00000000000000000000";
		}
		BluetoothService service = mService;
		// 使用过积分
		String jfUseCent = wareouth.getUsecent();
		// The points used and their value are padded once, before the copies loop, with widths
		// chosen by hzfs. getUsecent must not be null; when it is empty, both strings stay
		// unpadded.
		String jfCurr = wareouth.getJfcurr();
		switch (hzfs) {
			case 0:
				if (!jfUseCent.equals("")) {
					jfUseCent = headAddSpace(jfUseCent + "分", 14);
					jfCurr = headAddSpace(jfCurr, 25);
				}
				break;
			case 1:
				if (!jfUseCent.equals("")) {
					jfUseCent = headAddSpace(jfUseCent + "分", 17);
					jfCurr = headAddSpace(jfCurr, 22);
				}
				break;
			case 2:
				if (!jfUseCent.equals("")) {
					jfUseCent = headAddSpace(jfUseCent + "分", 17);
					jfCurr = headAddSpace(jfCurr, 22);
				}
				break;
		}
		// Each copy writes the title and commands, assembles header, table and totals into msg for
		// one write, and then writes the payments and footer lines one by one.
		for (int j = 0; j < Integer.parseInt(copy); j++) {
			String msg = new String();
			// 居中对齐
			service.write(hexStringToBytes("1B 61 01"));
			// 倍宽字体
			service.write(hexStringToBytes("1D 21 10"));
			if (!TextUtils.isEmpty(header)) {
				service.write((header+"\n").getBytes("GBK"));
			}
			service.write(("零 售 单"+"\n\n").getBytes("GBK"));

			service.write(hexStringToBytes("1B 61 00"));

			service.write(hexStringToBytes("1D 21 00"));
			msg += "单 据 号: ".concat(wareouth.getNoteno() + "\n");
			msg += "日　　期: ".concat(wareouth.getNotedate() + "\n");

			if (authori.charAt(5) == '1') {
				msg += "店    铺: ".concat(wareouth.getHousename() + "\n");
			}
			// Unlike printWareouth, a hand-number or remark line that is switched on prints its
			// label even when the value is empty.
			if (authori.charAt(8) == '1') {
				if (!TextUtils.isEmpty(wareouth.getHandno())) {
					msg += "自 编 号: ".concat(wareouth.getHandno() + "\n");
				} else {
					msg += "自 编 号: ".concat("\n");
				}
			}
			if (authori.charAt(7) == '1') {
				if (!TextUtils.isEmpty(wareouth.getRemark())) {
					msg += "摘    要: ".concat(wareouth.getRemark() + "\n");
				} else {
					msg += "摘    要: ".concat("\n");
				}
			}
			if (authori.charAt(3) == '1') {
				String cardno = wareouth.getVipno();
				String cardname = wareouth.getGuestname();
				// The card block prints only when both the card number and the guest name are
				// non-empty. Card and name are padded to 18 bytes before the mobile number, the
				// stored-value balance to 18 and the points balance to 11.
				if(!TextUtils.isEmpty(cardno)&&!TextUtils.isEmpty(cardname)){
					String cardname2 = cardno + "," + cardname;
					cardname2 = nextAddSpace(cardname2, 18);
					String cctcurr = wareouth.getBalcurr();
					cctcurr = nextAddSpace(cctcurr, 18);
					String integral = wareouth.getBalcent();
					integral = nextAddSpace(integral, 11);
					msg += "卡号,名称:" + cardname2
							+ "移动电话:" + wareouth.getMobile() + "\n";
					msg += "储值余额 :" + cctcurr
							+ "积分余额:" + integral + "\n";
					msg += "本次积分 :" + wareouth.getCent() + "\n";
				}

			}
			// Passing 0 never masks. The quantities still accumulate in sellNum and returnNum,
			// although this method does not print them.
			msg += printDataList(list, hzfs, 0);
			msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
			DecimalFormat df = new DecimalFormat("#0.00");
			// The totals use the 21/38, 25/34 and 31/28 pairs, which with the 9-byte TOTAL label
			// make 68-byte lines. Any other hzfs leaves the line out.
			switch (hzfs) {
				case 0:
					msg += TOTAL
							+ headAddSpace(wareouth.getTotalamt()+"", 21)
							+ headAddSpace(
							df.format(Double.parseDouble((wareouth
									.getTotalcurr()))), 38) + "\n";
					break;
				case 1:
					msg += TOTAL
							+ headAddSpace(wareouth.getTotalamt()+"", 25)
							+ headAddSpace(
							df.format(Double.parseDouble((wareouth
									.getTotalcurr()))), 34) + "\n";
					break;
				case 2:
					msg += TOTAL
							+ headAddSpace(wareouth.getTotalamt()+"", 31)
							+ headAddSpace(
							df.format(Double.parseDouble((wareouth
									.getTotalcurr()))), 28) + "\n";
					break;
			}

			// The ArithUtils.format result is printed as returned, right-aligned in 59 bytes after
			// the 9-byte label.
			String discCur = ArithUtils.format(0, wareouth.getFreecurr());
			msg += "免单金额:"+headAddSpace(discCur, 59) + "\n";

			// The points line is skipped only when getUsecent is exactly "0". It joins the points
			// and value strings padded before the loop.
			if(!wareouth.getUsecent().equals("0")){
				msg += "积分抵扣:" + jfUseCent + jfCurr + "\n";
			}

			String sjCUrr = ArithUtils.format(0, wareouth.getCheckcurr());
			msg += "实结金额:"+headAddSpace(sjCUrr, 59) + "\n";
			service.write(msg.getBytes("GBK"));
			// Payments print in double height, one line each. This loop skips none of them,
			// including any 折让 entry.
			service.write(hexStringToBytes("1D 21 01"));
			if (listpay != null && listpay.size() > 0) {
				for (int i = 0; i < listpay.size(); i++) {
					PayWay payway = listpay.get(i);
					// The ArithUtils.format result is parsed again with Double.parseDouble, so it
					// must be numeric text; it is then reformatted to two decimals.
					String paycur = ArithUtils.format(0, payway.getCurr());
					paycur = df.format(Double.parseDouble(paycur));
					String payStr = payway.getPayname()+":";
					// The amount is right-aligned to end at byte 68. For "现金:" (5 bytes) it is
					// padded to 63.
					payStr = payStr + headAddSpace(paycur, 68-(payStr.getBytes("GBK").length))+"\n";
					service.write((payStr).getBytes("GBK"));
				}
			}
			String zpaycurr = ArithUtils.format(0, wareouth.getZpaycurr()) ;
			// The same padding headAddSpace would give for 59 bytes, so label plus total comes to
			// 68. No newline follows, and the size goes back to normal before the change line.
			while(zpaycurr.getBytes("GBK").length<59){
				zpaycurr = " " + zpaycurr;
			}
			service.write(("收款合计:".concat(zpaycurr)).getBytes("GBK"));
			service.write(hexStringToBytes("1D 21 00"));
			String changeCurr = ArithUtils.format(0, wareouth.getChangecurr());
			// "找零:" is 5 bytes; with the amount right-aligned in 63 the line is 68.
			service.write(("找零:"+headAddSpace(changeCurr, 63)+"\n").getBytes("GBK"));
			service.write("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n".getBytes("GBK"));
			// Position 14 prints the saleMan argument, not a field of wareouth. Unlike
			// printWareouth, nothing is written when it is off.
			if (authori.charAt(14) == '1') {
				String saleman = saleMan;
				if (saleman == null) {
					saleman = "";
				}
				service.write(("销 售 人: " + saleman + "\n").getBytes("GBK"));
			}
			if (authori.charAt(13) == '1') {
				String dptname = wareouth.getDptname();
				if (dptname == null) {
					dptname = "";
				}
				service.write(("销售部门: " + dptname + "\n").getBytes("GBK"));
			}
			// Position 4 prints the house phone and address here, while printWareouth uses the
			// same position for the customer's.
			if (authori.charAt(4) == '1') {
				String address = wareouth.getHouseaddress();
				String tel =wareouth.getHousephone();
				if (address == null) {
					address = "";
				}
				if(tel==null){
					tel = "";
				}
				service.write(("电    话: " + tel + "\n").getBytes("GBK"));
				service.write(("地    址: " + address + "\n").getBytes("GBK"));
			}

			if (authori.charAt(15) == '1') {
				String operant = wareouth.getOperant();
				if (operant == null) {
					service.write("制 单 人: \n".getBytes("GBK"));
				} else {
					service.write(("制 单 人: " + wareouth.getOperant() + "\n")
							.getBytes("GBK"));
				}
			}
			if (!TextUtils.isEmpty(footer)) {
				service.write((footer+"\n").getBytes("GBK"));
			}
			service.write("".getBytes("GBK"));
			service.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
		}
	}


	/*
	 * 打印批发商品对账表，按日期分组，hzfs 决定明细行的格式：
	 * 0 商品，1 商品+颜色，2 商品+颜色+尺码
	 */
	public final void printWareoutCheck(List<Jxchz> loadRecord, int hzfs, BluetoothService printServie) throws UnsupportedEncodingException {
		// Builds the whole report into msg and writes it once at the end, and only inside the
		// second switch. An hzfs other than 0, 1 or 2 therefore sends nothing after the title.
		String msg = new String();
		printServie.write(WoosimPrinterUtil.hexStringToBytes("1B 61 01")); // 居中
		printServie.write(WoosimPrinterUtil.hexStringToBytes("1D 21 10")); // 设置为倍宽
		printServie.write("批发商品对账表 \n\n".getBytes("GBK"));
		printServie.write(WoosimPrinterUtil.hexStringToBytes("1B 61 00")); // 左对齐
		printServie.write(WoosimPrinterUtil.hexStringToBytes("1D 21 00")); // 设置为正常大小

		if (TextUtils.isEmpty(MainActivity.epname)) {
			msg += "制单人:" + "\n";
		} else {
			msg += "制单人:" + MainActivity.epname + "\n";
		}
		msg += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		// xiaoji is the integer sum of getSort3 for the current group and is reset when a new
		// getSort5 value starts. The four strings keep the last row's getChushi, getPanying,
		// getDiaoru and getLingshou for the closing footer; on an empty list they stay null and
		// print as null.
		int xiaoji = 0;
		String receivable = null;
		String rebate = null;
		String received = null;
		String today = null;
		// Rows are grouped by getSort5, and each row is compared only with the one before it, so a
		// group's rows must be next to each other and getSort5 must not be null. Each group starts
		// with its getSort5 value and "上日余额:" with getRetail, then a column heading, then its
		// rows. When the value changes, the previous group's subtotal and its last row's amounts
		// are printed first.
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
				// In layout 0 the padding is done before branching: getSort5 to 34 bytes, quantity
				// to 18 and price to 12 (all left-aligned), and the amount right-aligned in 14.
				// This makes 34 + 34 and 24 + 18 + 12 + 14, both 68.
				riqi = nextAddSpace(riqi, 34);
				sl = nextAddSpace(sl, 18);
				dj = nextAddSpace(dj, 12);
				je = headAddSpace(je, 14);
				// The first row always opens the first group.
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
					xiaoji += Integer.parseInt(ArithUtils.format3("#0", xj));
				} else if (loadRecord.get(j).getSort5().equals(loadRecord.get(j - 1).getSort5())) {
					String smc = nextAddSpace(jxmc + " " + spmc, 24);
					msg += smc + sl + dj + je + "\n";
					String xj = loadRecord.get(j).getSort3();
					xiaoji += Integer.parseInt(ArithUtils.format3("#0", xj));
				} else if (!loadRecord.get(j).getSort5().equals(loadRecord.get(j - 1).getSort5())) {
					// Closes the previous group with a subtotal row (24 + 18 + 26 = 68) and two
					// label pairs of 9 + 25 bytes each, all taken from row j - 1.
					msg += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
					String xiaoj = nextAddSpace("小计:", 24);
					String huizong = nextAddSpace(xiaoji + "", 18);
					String totalJe = headAddSpace(loadRecord.get(j - 1).getChushi(), 26);
					msg += xiaoj + huizong + totalJe + "\n";
					// Two ASCII spaces are added before right-aligning, so the first amount stops
					// 2 bytes short of the end of its 25-byte slot.
					msg += "应收金额:" + headAddSpace(loadRecord.get(j - 1).getChushi() + "  ", 25)
							+ "折让金额:" + headAddSpace(loadRecord.get(j - 1).getPanying(), 25) + "\n";
					msg += "已收金额:" + headAddSpace(loadRecord.get(j - 1).getDiaoru() + "  ", 25) + "本日余额:"
							+ headAddSpace(loadRecord.get(j - 1).getLingshou(), 25) + "\n";
					msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
					// The subtotal restarts at zero before the new group's first row is added.
					xiaoji = 0;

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
			// Layout 1 gives each row two lines: getJingxiao and getSort2, unpadded, on the first;
			// then getQimo in the first 24-byte column, followed by quantity, price and amount.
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
						// Here the added padding is two full-width spaces, which is 4 GBK bytes,
						// instead of the two ASCII spaces used by the other layouts.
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
						msg += jxmc + " " + spmc + "\n";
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
			// Layout 2 adds getCaigouth. The first column is split into getQimo (16) and
			// getCaigouth (8), so 16 + 8 + 18 + 12 + 14 = 68.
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
		// Closes the last group with the values kept from the final row. These footers repeat the
		// group footer used mid-report, and layout 1 again uses the full-width padding.
		switch (hzfs) {
		case 0:// 商品
			msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
			String xiaoj = nextAddSpace("小计:", 24);
			String huizong = nextAddSpace(xiaoji + "", 18);
			String totalJe = headAddSpace(receivable + "", 26);
			msg += xiaoj + huizong + totalJe + "\n";
			msg += "应收金额:" + headAddSpace(receivable + "  ", 25) + "折让金额:"
					+ headAddSpace(rebate + "", 25) + "\n";
			msg += "已收金额:" + headAddSpace(received + "  ", 25) + "本日余额:"
					+ headAddSpace(today + "", 25) + "\n";
			msg += "";

			msg = msg + "打印时间: " + WoosimPrinterUtil.getTime() + " \n\n\n\n";
			printServie.write(msg.getBytes("GBK")); // 打印内容部分
			break;
		case 1:// 商品,颜色
			msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
			xiaoj = nextAddSpace("小计:", 24);
			huizong = nextAddSpace(xiaoji + "", 18);
			totalJe = headAddSpace(receivable + "", 26);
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
			totalJe = headAddSpace(receivable + "", 26);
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


	/* 收银交班表打印 */
	public final void printMoneyHouse(String basicInfo,List<Map<String, String>> xshz,String xshzxj,
							 List<Map<String, String>> fyhz,String fyhzxj,List<Map<String, String>> szhz,String szhzxj,String money, String remark,
							 BluetoothService bluetoothService ) throws UnsupportedEncodingException {
		// basicInfo is split on '|' and needs at least four parts: [0] the shop, [1] and [2] the
		// start and end lines, and [3] right-aligned on the shop line. String.split drops trailing
		// empty parts, so "a|b|c|" gives only three, and reading [3] throws
		// ArrayIndexOutOfBoundsException.
		String[] arrayInfo = basicInfo.split("\\|");
		String temp = new String();
		BluetoothService mService =bluetoothService;
		mService.write(hexStringToBytes("1B 61 01"));// esc + a + n--在一行内靠左(0),居中(1)或正确地对齐(取决于n=0-2)所有数据;
		mService.write(hexStringToBytes("1D 21 10"));

		mService.write(("收银交班表\n\n").getBytes("GBK"));

		mService.write(hexStringToBytes("1B 61 00"));// esc+ a + n--在一行内靠左(0),居中(1)或正确地对齐(取决于n=0-2)所有数据;
		mService.write(hexStringToBytes("1D 21 00"));
		// 9-byte label + 30 + 29 = 68 bytes.
		temp = "店    铺:"+nextAddSpace(arrayInfo[0],30)+headAddSpace(arrayInfo[3],29)+"\n";
		temp += "开始时间:"+nextAddSpace(arrayInfo[1],38)+"\n";
		temp += "结束时间:"+nextAddSpace(arrayInfo[2],38)+"\n";
		temp += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		temp += nextAddSpace("销售汇总",68)+"\n";
		temp += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		// Sales headings use 32 + 12 + 24 = 68. Each row joins xspayname and xspaycurr0 into the
		// first column, so a null there prints as null; a null in the other columns is blanked by
		// nextAddSpace or throws in headAddSpace.
		temp += nextAddSpace("商品",32)+nextAddSpace("数量",12)+headAddSpace("金额",24)+"\n";

		/*商品汇总*/
		if(xshz!=null&&xshz.size()!=0){
			Map<String, String> xsDate = new HashMap<String, String>();
			for(int i=0;i<xshz.size();i++){
				xsDate = xshz.get(i);
				temp += nextAddSpace(xsDate.get("xspayname")+xsDate.get("xspaycurr0"),32)+nextAddSpace(xsDate.get("xspaycurr1"),12)+headAddSpace(xsDate.get("xspaycurr2"),24)+"\n";
			}
		}

		/*销售汇总小计*/
		String[] xshzxjArray = xshzxj.split("\\|");
		System.out.println(Arrays.toString(xshzxjArray));
		// xshzxj needs two '|'-separated parts, quantity and amount; fyhzxj and szhzxj below need
		// three each.
		temp += nextAddSpace("小计",32)+nextAddSpace(xshzxjArray[0],12)+headAddSpace(xshzxjArray[1],24)+"\n";
		temp += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		temp += nextAddSpace("费用汇总",68)+"\n";
		temp += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		// The cost and income-expense tables both use 20 + 17 + 17 + 14 = 68.
		temp += nextAddSpace("费用名称",20)+nextAddSpace("支出",17)+nextAddSpace("收入",17)+headAddSpace("金额",14)+"\n";
		/*费用汇总*/
		if(fyhz!=null&&fyhz.size()!=0){
			Map<String, String> fylDate = new HashMap<String, String>();
			for(int i=0;i<fyhz.size();i++){
				fylDate = fyhz.get(i);
				temp += nextAddSpace(fylDate.get("fypayname"),20)+nextAddSpace(fylDate.get("fypaycurr0"),17)+nextAddSpace(fylDate.get("fypaycurr1"),17)+headAddSpace(fylDate.get("fypaycurr2"),14)+"\n";
			}
		}
		/*费用汇总小计*/
		String[] fyhzxjArray = fyhzxj.split("\\|");
		System.out.println(Arrays.toString(fyhzxjArray));
		temp += nextAddSpace("小计",20)+nextAddSpace(fyhzxjArray[0],17)+nextAddSpace(fyhzxjArray[1],17)+headAddSpace(fyhzxjArray[2],14)+"\n";
		temp += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		temp += nextAddSpace("收支汇总",68)+"\n";
		temp += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";

		temp += nextAddSpace("结算方式",20)+nextAddSpace("销售收入",17)+nextAddSpace("费用支出",17)+headAddSpace("小计",14)+"\n";
		/*收支汇总*/
		if(szhz!=null&&szhz.size()!=0){
			Map<String, String> szDate = new HashMap<String, String>();
			for(int i=0;i<szhz.size();i++){
				szDate = szhz.get(i);
				temp += nextAddSpace(szDate.get("szpayname"),20)+nextAddSpace(szDate.get("szpaycurr0"),17)+nextAddSpace(szDate.get("szpaycurr1"),17)+headAddSpace(szDate.get("szpaycurr2"),14)+"\n";
			}
		}
		/*收支汇总小计*/
		String[] szhzxjArray = szhzxj.split("\\|");
		temp += nextAddSpace("小计",20)+nextAddSpace(szhzxjArray[0],17)+nextAddSpace(szhzxjArray[1],17)+headAddSpace(szhzxjArray[2],14)+"\n";

		/*现金统计*/
		String[] moneyArray = money.split("\\|");
		temp += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		temp += nextAddSpace("现金统计",68)+"\n";
		temp += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		temp += nextAddSpace("上班结存",28)+nextAddSpace("本班余额",18)+headAddSpace("损益余额",22)+"\n";
		// money needs six '|'-separated parts, printed as two rows of three under the matching
		// headings in 28 + 18 + 22 = 68 columns.
		temp += nextAddSpace(moneyArray[0],28)+nextAddSpace(moneyArray[1],18)+headAddSpace(moneyArray[2],22)+"\n";
		temp += nextAddSpace("实际余额",28)+nextAddSpace("银行存款",18)+headAddSpace("本班结存",22)+"\n";
		temp += nextAddSpace(moneyArray[3],28)+nextAddSpace(moneyArray[4],18)+headAddSpace(moneyArray[5],22)+"\n";
		temp += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
		/*备注*/
		if(!TextUtils.isEmpty(remark)){
			// A remark is prefixed with 备注 and cut to one 68-byte line. Without a remark, three
			// blank lines are fed instead.
			temp += nextAddSpace("备注"+remark,68)+"\n";
		}else{
			temp += "\n\n\n";
		}


		// Everything after the title goes out in one write, once. This report has no copy count
		// and no print-time line.
		mService.write(temp.getBytes("GBK"));
	}

}
