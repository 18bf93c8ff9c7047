package com.calsatro.skydstore.utils;

import android.text.TextUtils;
import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.FirstPay;
import com.calsatro.skydstore.domain.Incomecost;
import com.calsatro.skydstore.domain.Incomecurr;
import com.calsatro.skydstore.domain.Incomedisc;
import com.calsatro.skydstore.domain.Paycost;
import com.calsatro.skydstore.domain.Paycurr;
import com.calsatro.skydstore.domain.Paydisc;

import java.io.UnsupportedEncodingException;

/*
 * Prints pay and income documents to a Bluetooth receipt printer with ESC/POS commands.
 */
public class PrinterUtil {
	int returnNum;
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
	private String TOTAL = "总    计:";
	private final String HOUSE = "店    铺: ";
	private final String DRHOUSE = "调 入 方: ";
	private final String DCHOUSE = "调 出 方: ";
	private final String CURR = "金    额: ";
	private final String MOSAIC = "****";

/**
 * Prints a purchase payment receipt. A centred double-height house name and title come first, then
 * the operator, note number and date. The supplier and payment amount follow in double height,
 * then the balance and footer at normal size.
 */
public final void printPaycurr(Paycurr paycurr, BluetoothService service)
		throws UnsupportedEncodingException {

	String msg = new String();
	// ESC a 1 centres the title. The printer keeps each alignment and size mode until the next
	// command changes it, so every mode change here also governs the lines that follow it.
	service.write(hexStringToBytes("1B 61 01")); // 居中打印
	service.write(hexStringToBytes("1D 21 01")); // 设置为倍高
	// Chinese text is sent as GBK bytes. Naming the charset as a string is why each method
	// declares UnsupportedEncodingException, and callers must handle it.
	service.write((paycurr.getHouseName()+"\n").getBytes("GBK"));
	service.write("采购付款\n\n".getBytes("GBK"));
	service.write(hexStringToBytes("1B 61 00")); // 居左打印
	// GS ! 0 returns to normal size. Every print method in this class ends left-aligned at normal
	// size, so the next receipt starts from that state.
	service.write(hexStringToBytes("1D 21 00"));

	// Same guard for the operator name, read from a static field on MainActivity, so a missing
	// name leaves the label blank rather than printing "null".
	if(TextUtils.isEmpty(MainActivity.epname)){
		service.write("制 单 人: \n".getBytes("GBK"));
	}else{
		service.write(("制 单 人: "+ MainActivity.epname+"\n").getBytes("GBK"));
	}
	// The remaining fields are concatenated without checks, so any null value prints as the text
	// "null".
	service.write((NOTENO + paycurr.getNoteno()+"\n").getBytes("GBK"));
	service.write((DATE + paycurr.getNotedate()+"\n").getBytes("GBK"));

	service.write("－－－－－－－－－－－－－－－－－－－－－－－－".getBytes("GBK"));
	// Double height stays on for the supplier and payment lines until the reset after the closing
	// rule.
	service.write(hexStringToBytes("1D 21 01")); // 设置为倍高
	msg += (PROVID + paycurr.getProvname() + "\n\n");
	msg += (PAYWAY + paycurr.getPayname() + "     " + paycurr.getCurr() + "\n");

	service.write(msg.getBytes("GBK"));
	service.write("－－－－－－－－－－－－－－－－－－－－－－－－\n".getBytes("GBK"));
	service.write(hexStringToBytes("1D 21 00"));
	// Checked because concatenating a null balance would print the word "null" after the label. An
	// empty or null value prints the bare label instead.
	if(TextUtils.isEmpty(paycurr.getBalcurr())){
		service.write("累计欠款:\n".getBytes("GBK"));
	}else{
		service.write(("累计欠款:" + paycurr.getBalcurr() +"\n").getBytes("GBK"));
	}

	service.write((HANDNO + paycurr.getHandno()+"\n").getBytes("GBK"));
	service.write((REMARK + paycurr.getRemark()+"\n").getBytes("GBK"));
	service.write((TECHINALSUPPORT).getBytes("GBK"));
	// The trailing blank lines advance the paper past the last printed line.
	service.write((PRINTTIME + PrinterUtil.getTime() + "\n\n\n\n\n").getBytes("GBK"));
}

/**
 * Prints a purchase cost receipt. It uses the same layout as printPaycurr but has no balance line,
 * and its title depends on the program name.
 */
public final void printPaycost(Paycost paycost, BluetoothService service)
		throws UnsupportedEncodingException {

	String msg = new String();
	service.write(hexStringToBytes("1B 61 01")); // 居中打印
	service.write(hexStringToBytes("1D 21 01")); // 设置为倍高
	service.write((paycost.getHouseName()+"\n").getBytes("GBK"));
	// A non-empty program name replaces the fixed title here and also switches the amount label
	// below from 结算方式 to 费用名称.
	if(!TextUtils.isEmpty(paycost.getProgname())){
		service.write((paycost.getProgname() + "\n\n").getBytes("GBK"));
	}else{
		service.write("采购费用\n\n".getBytes("GBK"));
	}

	service.write(hexStringToBytes("1B 61 00")); // 居左打印
	service.write(hexStringToBytes("1D 21 00"));

	if(TextUtils.isEmpty(MainActivity.epname)){
		service.write("制 单 人: \n".getBytes("GBK"));
	}else{
		service.write(("制 单 人: "+ MainActivity.epname+"\n").getBytes("GBK"));
	}

	service.write((NOTENO + paycost.getNoteno()+"\n").getBytes("GBK"));
	service.write((DATE + paycost.getNotedate()+"\n").getBytes("GBK"));

	service.write("－－－－－－－－－－－－－－－－－－－－－－－－".getBytes("GBK"));
	service.write(hexStringToBytes("1D 21 01")); // 设置为倍高
	msg += (PROVID + paycost.getProvname() + "\n\n");
	if(!TextUtils.isEmpty(paycost.getProgname())){
		msg += ("费用名称: " + paycost.getCgname() + "     " + paycost.getCurr() + "\n");
	}else{
		msg += (PAYWAY + paycost.getCgname() + "     " + paycost.getCurr() + "\n");
	}

	service.write(msg.getBytes("GBK"));
	service.write("－－－－－－－－－－－－－－－－－－－－－－－－".getBytes("GBK"));
	service.write(hexStringToBytes("1D 21 00"));
	service.write((HANDNO + paycost.getHandno()+"\n").getBytes("GBK"));
	service.write((REMARK + paycost.getRemark()+"\n").getBytes("GBK"));
	service.write((TECHINALSUPPORT).getBytes("GBK"));
	service.write((PRINTTIME + PrinterUtil.getTime() + "\n\n\n\n\n").getBytes("GBK"));
}

/**
 * Prints a purchase discount. The header has no house line, so the house goes into the body
 * instead, and only the amount line is double height.
 */
public final void printPaydisc(Paydisc paydisc, BluetoothService service)
		throws UnsupportedEncodingException {

	// The operator, note and party lines are gathered into msg and written in one call while the
	// size is still normal.
	String msg = new String();
	service.write(hexStringToBytes("1B 61 01")); // 居中打印
	service.write(hexStringToBytes("1D 21 01")); // 设置为倍高
	service.write(("采购折让\n\n").getBytes("GBK"));
	service.write(hexStringToBytes("1B 61 00")); // 居左打印
	service.write(hexStringToBytes("1D 21 00"));
	if(TextUtils.isEmpty(MainActivity.epname)){
		msg += "制单人:\n";
	}else{
		msg += ("制单人:" + MainActivity.epname+"\n");
	}

	msg += (NOTENO + paydisc.getNoteno()+"\n");
	msg += (DATE + paydisc.getDate()+"\n");
	msg += (HOUSE + paydisc.getHouseName()+"\n");
	msg += (PROVID + paydisc.getProvname()+"\n");
	service.write(msg.getBytes("GBK"));
	service.write(hexStringToBytes("1D 21 01")); // 设置为倍高
	service.write((CURR + paydisc.getCurr()+"\n").getBytes("GBK"));
	service.write(hexStringToBytes("1D 21 00")); // 恢复正常字号
	service.write((HANDNO + paydisc.getHandno()+"\n").getBytes("GBK"));
	service.write((REMARK + paydisc.getRemark()+"\n").getBytes("GBK"));
	service.write((TECHINALSUPPORT).getBytes("GBK"));
	service.write((PRINTTIME + PrinterUtil.getTime() + "\n\n\n\n\n").getBytes("GBK"));
}

/**
 * Sales counterpart of printPaycurr, with the customer in place of the supplier.
 */
public final void printIncomecurr(Incomecurr incomecurr, BluetoothService service)
		throws UnsupportedEncodingException {

	String msg = new String();
	service.write(hexStringToBytes("1B 61 01")); // 居中打印
	service.write(hexStringToBytes("1D 21 01")); // 设置为倍高
	service.write((incomecurr.getHouseName()+"\n").getBytes("GBK"));
	service.write("销售收款\n\n".getBytes("GBK"));
	service.write(hexStringToBytes("1B 61 00")); // 居左打印
	service.write(hexStringToBytes("1D 21 00"));

	if(TextUtils.isEmpty(MainActivity.epname)){
		service.write("制 单 人: \n".getBytes("GBK"));
	}else{
		service.write(("制 单 人: "+ MainActivity.epname+"\n").getBytes("GBK"));
	}
	service.write((NOTENO + incomecurr.getNoteno()+"\n").getBytes("GBK"));
	service.write((DATE + incomecurr.getNotedate()+"\n").getBytes("GBK"));

	service.write("－－－－－－－－－－－－－－－－－－－－－－－－".getBytes("GBK"));
	service.write(hexStringToBytes("1D 21 01")); // 设置为倍高
	msg += (CUSTOMER + incomecurr.getCustname() + "\n\n");
	msg += (PAYWAY + incomecurr.getPayname() + "     " + incomecurr.getCurr() + "\n");

	service.write(msg.getBytes("GBK"));
	service.write("－－－－－－－－－－－－－－－－－－－－－－－－".getBytes("GBK"));
	service.write(hexStringToBytes("1D 21 00"));
	if(TextUtils.isEmpty(incomecurr.getBalcurr())){
		service.write("累计欠款:\n".getBytes("GBK"));
	}else{
		service.write(("累计欠款:" + incomecurr.getBalcurr() +"\n").getBytes("GBK"));
	}

	service.write((HANDNO + incomecurr.getHandno()+"\n").getBytes("GBK"));
	service.write((REMARK + incomecurr.getRemark()+"\n").getBytes("GBK"));
	service.write((TECHINALSUPPORT).getBytes("GBK"));
	service.write((PRINTTIME + PrinterUtil.getTime() + "\n\n\n\n\n").getBytes("GBK"));
}

/**
 * Sales counterpart of printPaycost. It is always titled 销售费用 and always uses the 结算方式 label.
 */
public final void printIncomecost(Incomecost incomecost, BluetoothService service)
		throws UnsupportedEncodingException {

	String msg = new String();
	service.write(hexStringToBytes("1B 61 01")); // 居中打印
	service.write(hexStringToBytes("1D 21 01")); // 设置为倍高
	service.write((incomecost.getHouseName()+"\n").getBytes("GBK"));
	service.write("销售费用\n\n".getBytes("GBK"));
	service.write(hexStringToBytes("1B 61 00")); // 居左打印
	service.write(hexStringToBytes("1D 21 00"));

	if(TextUtils.isEmpty(MainActivity.epname)){
		service.write("制 单 人: \n".getBytes("GBK"));
	}else{
		service.write(("制 单 人: "+ MainActivity.epname+"\n").getBytes("GBK"));
	}
	service.write((NOTENO + incomecost.getNoteno()+"\n").getBytes("GBK"));
	service.write((DATE + incomecost.getNotedate()+"\n").getBytes("GBK"));

	service.write("－－－－－－－－－－－－－－－－－－－－－－－－".getBytes("GBK"));
	service.write(hexStringToBytes("1D 21 01")); // 设置为倍高
	msg += (CUSTOMER + incomecost.getCustname() + "\n\n");
	msg += (PAYWAY + incomecost.getCgname() + "     " + incomecost.getCurr() + "\n");

	service.write(msg.getBytes("GBK"));
	service.write("－－－－－－－－－－－－－－－－－－－－－－－－".getBytes("GBK"));
	service.write(hexStringToBytes("1D 21 00"));
	service.write((HANDNO + incomecost.getHandno()+"\n").getBytes("GBK"));
	service.write((REMARK + incomecost.getRemark()+"\n").getBytes("GBK"));
	service.write((TECHINALSUPPORT).getBytes("GBK"));
	service.write((PRINTTIME + PrinterUtil.getTime() + "\n\n\n\n\n").getBytes("GBK"));
}

/**
 * Sales counterpart of printPaydisc, with the customer in place of the supplier.
 */
public final void printIncomedisc(Incomedisc incomedisc, BluetoothService service)
		throws UnsupportedEncodingException {

	String msg = new String();
	service.write(hexStringToBytes("1B 61 01")); // 居中打印
	service.write(hexStringToBytes("1D 21 01")); // 设置为倍高
	service.write(("销售折让\n\n").getBytes("GBK"));
	service.write(hexStringToBytes("1B 61 00")); // 居左打印
	service.write(hexStringToBytes("1D 21 00"));
	if(TextUtils.isEmpty(MainActivity.epname)){
		msg += "制单人:\n";
	}else{
		msg += ("制单人:" + MainActivity.epname+"\n");
	}

	msg += (NOTENO + incomedisc.getNoteno()+"\n");
	msg += (DATE + incomedisc.getDate()+"\n");
	msg += (HOUSE + incomedisc.getHouseName()+"\n");
	msg += (CUSTOMER + incomedisc.getCustname()+"\n");
	service.write(msg.getBytes("GBK"));
	service.write(hexStringToBytes("1D 21 01")); // 设置为倍高
	service.write((CURR + incomedisc.getCurr()+"\n").getBytes("GBK"));
	service.write(hexStringToBytes("1D 21 00")); // 恢复正常字号
	service.write((HANDNO + incomedisc.getHandno()+"\n").getBytes("GBK"));
	service.write((REMARK + incomedisc.getRemark()+"\n").getBytes("GBK"));
	service.write((TECHINALSUPPORT).getBytes("GBK"));
	service.write((PRINTTIME + PrinterUtil.getTime() + "\n\n\n\n\n").getBytes("GBK"));
}

/**
 * Prints an opening payable note using the same layout as printPaydisc.
 */
public final void printFirstpay(FirstPay firstpay, BluetoothService service)
		throws UnsupportedEncodingException {

	String msg = new String();
	service.write(hexStringToBytes("1B 61 01")); // 居中打印
	service.write(hexStringToBytes("1D 21 01")); // 设置为倍高
	service.write(("期初应付款\n\n").getBytes("GBK"));
	service.write(hexStringToBytes("1B 61 00")); // 居左打印
	service.write(hexStringToBytes("1D 21 00"));
	if(TextUtils.isEmpty(MainActivity.epname)){
		msg += "制单人:\n";
	}else{
		msg += ("制单人:" + MainActivity.epname+"\n");
	}

	msg += (NOTENO + firstpay.getNoteno()+"\n");
	msg += (DATE + firstpay.getDate()+"\n");
	msg += (HOUSE + firstpay.getHouseName()+"\n");
	msg += (PROVID + firstpay.getProvname()+"\n");
	service.write(msg.getBytes("GBK"));
	service.write(hexStringToBytes("1D 21 01")); // 设置为倍高
	service.write((CURR + firstpay.getCurr()+"\n").getBytes("GBK"));
	service.write(hexStringToBytes("1D 21 00")); // 恢复正常字号
	service.write((HANDNO + firstpay.getHandno()+"\n").getBytes("GBK"));
	service.write((REMARK + firstpay.getRemark()+"\n").getBytes("GBK"));
	service.write((TECHINALSUPPORT).getBytes("GBK"));
	service.write((PRINTTIME + PrinterUtil.getTime() + "\n\n\n\n\n").getBytes("GBK"));
}

}
