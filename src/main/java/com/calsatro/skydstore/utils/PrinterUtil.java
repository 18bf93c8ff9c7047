package com.calsatro.skydstore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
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

/*
 * Prints pay and income documents to a Bluetooth receipt printer with ESC/POS commands.
 */
public class PrinterUtil {
	/**
	 * Running total of negative row quantities added by compute, so it stays at zero or below. It
	 * keeps growing across every detail-table pass on this instance, including each extra copy.
	 * printWareouth reads it divided by the copy number.
	 */
	int returnNum;
	/**
	 * Running total of positive row quantities added by compute. Like returnNum, it keeps growing
	 * across every pass of printDataList or printDataListDiscount on this instance, and
	 * printWareouth prints it divided by the copy number.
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
	 * Unlike the other labels it has no trailing space. Its 9 GBK bytes (two characters, four
	 * spaces and a colon) form the first column of every totals row, so the two padded widths that
	 * follow it always add up to 39 and the row fills 48 bytes.
	 */
	private String TOTAL = "总    计:";
	private final String HOUSE = "店    铺: ";
	private final String DRHOUSE = "调 入 方: ";
	private final String DCHOUSE = "调 出 方: ";
	private final String CURR = "金    额: ";
	private final String MOSAIC = "****";

/**
 * Prints a supplier payment slip in a single pass with no copy loop. The house name and a fixed
 * title come first in double height. Then follow the maker, note number and date, a double-height
 * block with the supplier and the pay method plus amount between rule lines, and finally the
 * balance, hand number, remark and print time. Blank lines after the time feed paper past the last
 * line.
 */
public final void printPaycurr(Paycurr paycurr, BluetoothService service)
		throws UnsupportedEncodingException {

	String msg = new String();
	service.write(hexStringToBytes("1B 61 01")); // 居中打印
	service.write(hexStringToBytes("1D 21 01")); // 设置为倍高
	service.write((paycurr.getHouseName()+"\n").getBytes("GBK"));
	service.write("采购付款\n\n".getBytes("GBK"));
	// Both alignment and size have to be switched back before the body, because the printer keeps
	// the last ESC a and GS ! settings for all text that follows.
	service.write(hexStringToBytes("1B 61 00")); // 居左打印
	service.write(hexStringToBytes("1D 21 00"));

	// The maker comes from the static MainActivity.epname, not from the slip. TextUtils.isEmpty
	// treats null and "" alike, so either one prints the bare label instead of the word "null".
	if(TextUtils.isEmpty(MainActivity.epname)){
		service.write("制 单 人: \n".getBytes("GBK"));
	}else{
		service.write(("制 单 人: "+ MainActivity.epname+"\n").getBytes("GBK"));
	}
	service.write((NOTENO + paycurr.getNoteno()+"\n").getBytes("GBK"));
	service.write((DATE + paycurr.getNotedate()+"\n").getBytes("GBK"));

	// The rule is 24 full-width dashes, 48 GBK bytes, which is the same width that every padded
	// column layout in this class adds up to. This first rule carries no newline of its own.
	service.write("－－－－－－－－－－－－－－－－－－－－－－－－".getBytes("GBK"));
	// Double height applies to the supplier and pay rows collected in msg and stays on until the
	// GS ! 00 after the closing rule.
	service.write(hexStringToBytes("1D 21 01")); // 设置为倍高
	msg += (PROVID + paycurr.getProvname() + "\n\n");
	// The pay method and the amount share one line, separated by five literal spaces instead of
	// padded columns, so a longer pay name pushes the amount further right.
	msg += (PAYWAY + paycurr.getPayname() + "     " + paycurr.getCurr() + "\n");

	service.write(msg.getBytes("GBK"));
	service.write("－－－－－－－－－－－－－－－－－－－－－－－－\n".getBytes("GBK"));
	service.write(hexStringToBytes("1D 21 00"));
	// A missing balance prints only the label. The hand number and remark below are concatenated
	// directly, so when their getters return null they print as "null".
	if(TextUtils.isEmpty(paycurr.getBalcurr())){
		service.write("累计欠款:\n".getBytes("GBK"));
	}else{
		service.write(("累计欠款:" + paycurr.getBalcurr() +"\n").getBytes("GBK"));
	}

	// Hand number and remark follow the closing rule in normal size, each on its own line.
	service.write((HANDNO + paycurr.getHandno()+"\n").getBytes("GBK"));
	service.write((REMARK + paycurr.getRemark()+"\n").getBytes("GBK"));
	service.write((TECHINALSUPPORT).getBytes("GBK"));
	// getTime is called at the moment of printing, so the slip shows when it was sent, not when
	// the document was made. The five newlines feed blank paper after it.
	service.write((PRINTTIME + PrinterUtil.getTime() + "\n\n\n\n\n").getBytes("GBK"));
}

/**
 * Prints a purchase cost slip in the same write order as printPaycurr, but without a balance line.
 * The same getProgname value decides both the title and the label of the amount row, so the two
 * always change together.
 */
public final void printPaycost(Paycost paycost, BluetoothService service)
		throws UnsupportedEncodingException {

	String msg = new String();
	service.write(hexStringToBytes("1B 61 01")); // 居中打印
	service.write(hexStringToBytes("1D 21 01")); // 设置为倍高
	service.write((paycost.getHouseName()+"\n").getBytes("GBK"));
	// A non-empty program name replaces the fixed title. Both branches end with a blank line
	// before the body.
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
	// This branch mirrors the title choice above. With a program name, getCgname is shown under a
	// cost-name label; without one it is shown under the pay-method label. In both cases the
	// amount follows after five spaces.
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
 * Prints a purchase allowance slip. The maker, note number, date, house and supplier are gathered
 * into one string and sent in a single write, and only the amount line is double height. Unlike
 * printPaycurr, the house appears in the body rather than in the title.
 */
public final void printPaydisc(Paydisc paydisc, BluetoothService service)
		throws UnsupportedEncodingException {

	String msg = new String();
	service.write(hexStringToBytes("1B 61 01")); // 居中打印
	service.write(hexStringToBytes("1D 21 01")); // 设置为倍高
	service.write(("采购折让\n\n").getBytes("GBK"));
	service.write(hexStringToBytes("1B 61 00")); // 居左打印
	service.write(hexStringToBytes("1D 21 00"));
	// This maker label has no inner spaces and no space after the colon, so it is narrower than
	// the 10-byte labels that follow it.
	if(TextUtils.isEmpty(MainActivity.epname)){
		msg += "制单人:\n";
	}else{
		msg += ("制单人:" + MainActivity.epname+"\n");
	}

	msg += (NOTENO + paydisc.getNoteno()+"\n");
	msg += (DATE + paydisc.getDate()+"\n");
	msg += (HOUSE + paydisc.getHouseName()+"\n");
	msg += (PROVID + paydisc.getProvname()+"\n");
	// The whole header block goes out in one write. The size command after it then affects only
	// the amount line.
	service.write(msg.getBytes("GBK"));
	service.write(hexStringToBytes("1D 21 01")); // 设置为倍高
	// The amount row is the only double-height line. GS ! 00 straight after it returns the hand
	// number and remark to normal size.
	service.write((CURR + paydisc.getCurr()+"\n").getBytes("GBK"));
	service.write(hexStringToBytes("1D 21 00")); // 恢复正常字号
	service.write((HANDNO + paydisc.getHandno()+"\n").getBytes("GBK"));
	service.write((REMARK + paydisc.getRemark()+"\n").getBytes("GBK"));
	service.write((TECHINALSUPPORT).getBytes("GBK"));
	service.write((PRINTTIME + PrinterUtil.getTime() + "\n\n\n\n\n").getBytes("GBK"));
}

/**
 * Customer-side twin of printPaycurr. It performs the same sequence of writes, with the customer
 * name in place of the supplier and the sales-receipt title in place of the payment title.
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
	// The balance line is chosen the same way as in printPaycurr: an empty value leaves only the
	// label.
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
 * Customer-side twin of printPaycost, but without the program-name choice. The title is fixed, and
 * getCgname always appears under the pay-method label with the amount after five spaces.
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
	// getCgname, not a pay name, fills the pay-method column here.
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
 * Customer-side twin of printPaydisc. The customer replaces the supplier, and the write order and
 * single double-height amount line stay the same.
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
	// The maker, note, date, house and customer go out together in one write, before the size
	// switch for the amount.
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
 * Prints an opening payable slip with exactly the layout of printPaydisc under its own title: one
 * header write, then a double-height amount line, then hand number, remark and time in normal
 * size.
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

	
	/**
	 * Prints an opening receivable slip laid out like printFirstpay, with the customer in place of
	 * the supplier. printService is only another name for the service argument.
	 */
	public final void printFirstIncome(FirstIncome firstincome,
			BluetoothService service) throws UnsupportedEncodingException {

		String msg = new String();
		BluetoothService printService = service;
		printService.write(hexStringToBytes("1B 61 01"));
		printService.write(hexStringToBytes("1D 21 01"));
		printService.write("期初应收款\n\n".getBytes("GBK"));
		printService.write(hexStringToBytes("1B 61 00"));
		printService.write(hexStringToBytes("1D 21 00"));
		if (TextUtils.isEmpty(MainActivity.epname)) {
			msg += "制单人:\n";
		} else {
			msg += "制单人:" + MainActivity.epname + "\n";
		}
		msg += "单 据 号: " + firstincome.getNoteno() + "\n";
		msg += "日\u3000\u3000期: " + firstincome.getDate() + "\n";
		msg += "店    铺: " + firstincome.getHouseName() + "\n";
		msg += "客\u3000\u3000户: " + firstincome.getCustname() + "\n";
		printService.write(msg.getBytes("GBK"));
		printService.write(hexStringToBytes("1D 21 01"));
		printService.write(("金    额: " + firstincome.getCurr() + "\n").getBytes("GBK"));
		printService.write(hexStringToBytes("1D 21 00"));
		printService.write(("自 编 号: " + firstincome.getHandno() + "\n").getBytes("GBK"));
		printService.write(("备\u3000\u3000注: " + firstincome.getRemark() + "\n").getBytes("GBK"));
		printService.write("".getBytes("GBK"));

		printService.write(("打印时间: " + getTime() + "\n\n\n\n\n").getBytes("GBK"));
		
	}
	/**
	 * Builds a document's item table and returns it as text without writing anything. hzfs picks
	 * the layout: 0 gives a product line followed by colour, size, quantity, price and amount
	 * rows; 1 drops the size column; 2 puts the product and its figures on one row; any other
	 * value returns only the opening rule. Price and amount are replaced by "****" when tag is 1
	 * and judgePrintPermission returns false. Every row's quantity goes to compute, so each call
	 * changes sellNum and returnNum.
	 */
	public final String printDataList(List<Wareoutm> list, int hzfs, int tag) throws UnsupportedEncodingException {
	    //判断是否有打印权限
	    boolean bool = CommonUtils.judgePrintPermission();
		StringBuilder mStringBuilder = new StringBuilder();
		// 金额保留两位小数
		DecimalFormat df = new DecimalFormat("#0.00");
		// 多个商品列表逻辑
		String line = "\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n";
		// The table starts with a rule but does not end with one; callers add their own rule
		// before the totals.
		mStringBuilder.append(line);
		switch (hzfs) {
			// Layout 0 uses column widths of 10, 4, 7, 9 and 18 GBK bytes, which add up to 48. The
			// header pads only its last title, so the literal spacing before "金额" has to keep
			// matching those widths.
			case 0: {
				// 格式--Size
				mStringBuilder.append("商品,颜色,尺码   数量     单价" + headAddSpace("金额", 18)).append("\n");
				mStringBuilder.append(line);
				for (int j = 0; j < list.size(); j++) {
					Wareoutm info = list.get(j);
					// Only the integer part of the quantity text is kept: "12.00" becomes "12" and
					// "-3.0" becomes "-3". A text starting with a dot gives an empty string, which
					// pads to blanks and counts as zero in compute.
					String Amount = info.getAmount().split("\\.")[0];
					// The first row always opens a product group, because there is no previous row
					// to compare it with.
					if (j == 0) {
					    //是否隐藏金额
						if(tag == 1 && !bool){
						    // Masking needs both tag 1 and a missing permission. Even then the
						    // quantity is still printed and still passed to compute, so the
						    // counters do not depend on masking.
						    mStringBuilder.append(info.getWareno()).append(",")
								    .append(info.getWarename()).append("\n");
						    mStringBuilder.append(nextAddSpace(info.getColor(), 10))
								    .append(nextAddSpace(info.getSize(), 4))
								    .append(headAddSpace(Amount, 7))
								    .append(headAddSpace("****", 9))
								    .append(headAddSpace("****", 18)).append("\n");
                            compute(Amount);
						}else {
                            mStringBuilder.append(info.getWareno()).append(",")
                                    .append(info.getWarename()).append("\n");
                            // Price and amount are parsed as doubles and reformatted with two
                            // decimals. For example, "8" prints as "8.00" right-aligned in 9
                            // bytes, and "96.5" prints as "96.50" in 18. Text that is not a number
                            // throws NumberFormatException, which propagates out of this method.
                            mStringBuilder.append(nextAddSpace(info.getColor(), 10))
                                    .append(nextAddSpace(info.getSize(), 4))
                                    .append(headAddSpace(Amount, 7))
                                    .append(headAddSpace(df.format(Double.parseDouble(info.getPrice())), 9))
                                    .append(headAddSpace(df.format(Double.parseDouble(info.getCurr())), 18)).append("\n");
                            compute(Amount);
                        }
					} else if (j > 0) {
						Wareoutm front = list.get(j - 1);
						// Same product number as the row before: only the detail row is written,
						// without repeating the product line.
						if (info.getWareno().equals(front.getWareno())) {
							// The same-colour branch and the new-colour branch below write
							// identical rows and both end with continue. Only a change of
							// getWareno adds a product line, so rows of one product must be
							// adjacent to share a heading.
							if (info.getColor().equals(front.getColor())) {
								//是否隐藏金额
								if(tag == 1 && !bool){
								    mStringBuilder.append(nextAddSpace(info.getColor(), 10))
										    .append(nextAddSpace(info.getSize(), 4))
											.append(headAddSpace(Amount, 7))
											.append(headAddSpace("****", 9))
											.append(headAddSpace("****", 18)).append("\n");
                                    compute(Amount);
								}else {
									mStringBuilder.append(nextAddSpace(info.getColor(), 10))
											.append(nextAddSpace(info.getSize(), 4))
											.append(headAddSpace(Amount, 7))
											.append(headAddSpace(df.format(Double.parseDouble(info.getPrice())), 9))
											.append(headAddSpace(df.format(Double.parseDouble(info.getCurr())), 18)).append("\n");
                                    compute(Amount);
								}
								continue;
							}
							if (!info.getColor().equals(front.getColor())) {
							    //是否隐藏金额
								if(tag == 1 && !bool){
								    mStringBuilder.append(nextAddSpace(info.getColor(), 10))
										    .append(nextAddSpace(info.getSize(), 4))
											.append(headAddSpace(Amount, 7))
											.append(headAddSpace("****", 9))
											.append(headAddSpace("****", 18)).append("\n");
                                    compute(Amount);
								}else {
									mStringBuilder.append(nextAddSpace(info.getColor(), 10))
											.append(nextAddSpace(info.getSize(), 4))
											.append(headAddSpace(Amount, 7))
											.append(headAddSpace(df.format(Double.parseDouble(info.getPrice())), 9))
											.append(headAddSpace(df.format(Double.parseDouble(info.getCurr())), 18)).append("\n");
                                    compute(Amount);
								}
								continue;
							}
						}
						// A new product number: the product line is written before its first
						// detail row. Non-adjacent rows of one product therefore get the heading
						// again.
						if (!info.getWareno().equals(front.getWareno())) {
							//是否隐藏金额
							if(tag == 1 && !bool){
							    mStringBuilder.append(info.getWareno()).append(",")
									    .append(info.getWarename()).append("\n");
							    mStringBuilder.append(nextAddSpace(info.getColor(), 10))
										.append(nextAddSpace(info.getSize(), 4))
										.append(headAddSpace(Amount, 7))
										.append(headAddSpace("****", 9))
										.append(headAddSpace("****", 18)).append("\n");
                                compute(Amount);
							}else {
                                mStringBuilder.append(info.getWareno()).append(",")
                                        .append(info.getWarename()).append("\n");
                                mStringBuilder.append(nextAddSpace(info.getColor(), 10))
                                        .append(nextAddSpace(info.getSize(), 4))
                                        .append(headAddSpace(Amount, 7))
                                        .append(headAddSpace(df.format(Double.parseDouble(info.getPrice())), 9))
                                        .append(headAddSpace(df.format(Double.parseDouble(info.getCurr())), 18)).append("\n");
                                compute(Amount);
                            }
						}
					}
				}
				break;
			}
			case 1:{
				// Layout 1 uses four 12-byte columns: the colour is left-aligned, and quantity,
				// price and amount are right-aligned. 4 × 12 = 48.
				mStringBuilder.append("商品,颜色           数量        单价        金额").append("\n");
				mStringBuilder.append(line);
				// Same grouping rule as layout 0: a product line appears at the first row and at
				// each change of product number.
				for (int j = 0; j < list.size(); j++) {
					Wareoutm info = list.get(j);
					// Same integer-part extraction as in layout 0, so "5.00" prints and counts as
					// 5.
					String Amount = info.getAmount().split("\\.")[0];
					if (j == 0) {
						//是否隐藏金额
						if(tag == 1 && !bool){
						    mStringBuilder.append(info.getWareno()).append(",")
								    .append(info.getWarename()).append("\n");
						    mStringBuilder.append(nextAddSpace(info.getColor(), 12))
								    .append(headAddSpace(Amount, 12))
								    .append(headAddSpace("****", 12))
								    .append(headAddSpace("****", 12)).append("\n");
                            compute(Amount);
						}else {
                            mStringBuilder.append(info.getWareno()).append(",")
                                    .append(info.getWarename()).append("\n");
                            mStringBuilder.append(nextAddSpace(info.getColor(), 12))
                                    .append(headAddSpace(Amount, 12))
                                    .append(headAddSpace(df.format(Double.parseDouble(info.getPrice())), 12))
                                    .append(headAddSpace(df.format(Double.parseDouble(info.getCurr())), 12)).append("\n");
                            compute(Amount);
                        }
					}
					// This is a plain if, not else if, which is harmless: j == 0 has already
					// handled the first row and j > 0 excludes it, so no row is written twice.
					if (j > 0) {
						Wareoutm front = list.get(j - 1);
						if (info.getWareno().equals(front.getWareno())) {
							if (info.getColor().equals(front.getColor())) {
								//是否隐藏金额
								if(tag == 1 && !bool){
								    mStringBuilder.append(nextAddSpace(info.getColor(), 12))
										    .append(headAddSpace(Amount, 12))
											.append(headAddSpace("****", 12))
											.append(headAddSpace("****", 12)).append("\n");
                                    compute(Amount);
								}else {
									mStringBuilder.append(nextAddSpace(info.getColor(), 12))
											.append(headAddSpace(Amount, 12))
											.append(headAddSpace(df.format(Double.parseDouble(info.getPrice())), 12))
											.append(headAddSpace(df.format(Double.parseDouble(info.getCurr())), 12)).append("\n");
                                    compute(Amount);
								}
								continue;
							}
							if (!info.getColor().equals(front.getColor())) {
								//是否隐藏金额
								if(tag == 1 && !bool){
								    mStringBuilder.append(nextAddSpace(info.getColor(), 12))
										    .append(headAddSpace(Amount, 12))
											.append(headAddSpace("****", 12))
											.append(headAddSpace("****", 12)).append("\n");
                                    compute(Amount);
								}else {
									mStringBuilder.append(nextAddSpace(info.getColor(), 12))
											.append(headAddSpace(Amount, 12))
											.append(headAddSpace(df.format(Double.parseDouble(info.getPrice())), 12))
											.append(headAddSpace(df.format(Double.parseDouble(info.getCurr())), 12)).append("\n");
                                    compute(Amount);
								}
								continue;
							}
						}
						if (!info.getWareno().equals(front.getWareno())) {
							//是否隐藏金额
							if(tag == 1 && !bool){
							    mStringBuilder.append(info.getWareno()).append(",")
									    .append(info.getWarename()).append("\n");
							    mStringBuilder.append(nextAddSpace(info.getColor(), 12))
										.append( headAddSpace(Amount, 12))
										.append(headAddSpace("****", 12))
										.append(headAddSpace("****", 12)).append("\n");
                                compute(Amount);
							}else {
                                mStringBuilder.append(info.getWareno()).append(",")
                                        .append(info.getWarename()).append("\n");
                                mStringBuilder.append(nextAddSpace(info.getColor(), 12))
                                        .append(headAddSpace(Amount, 12))
                                        .append(headAddSpace(df.format(Double.parseDouble(info.getPrice())), 12))
                                        .append(headAddSpace(df.format(Double.parseDouble(info.getCurr())), 12)).append("\n");
                                compute(Amount);
                            }
						}
					}
				}
				break;
			}
			case 2: {
    			// Layout 2 has no grouping. Product number and name share one 23-byte column and
    			// are cut by cutByteByGBK when longer; quantity 5, price 8 and amount 12 follow,
    			// for 23 + 5 + 8 + 12 = 48 bytes.
    			mStringBuilder.append(nextAddSpace("商品", 23) + headAddSpace("数量", 5) + headAddSpace("单价", 8)
    						+ headAddSpace("金额", 12)).append("\n");
    				mStringBuilder.append(line);
    				for (int j = 0; j < list.size(); j++) {
    					Wareoutm info = list.get(j);
    					String Amount = info.getAmount().split("\\.")[0];
    					//是否隐藏金额
						if(tag == 1 && !bool){
						    mStringBuilder.append(nextAddSpace(info.getWareno()+","+info.getWarename(), 23))
								    .append(headAddSpace(Amount, 5)).append(headAddSpace("****", 8))
                                    .append(headAddSpace("****", 12)).append("\n");
                            compute(Amount);
						}else {
                            mStringBuilder.append(nextAddSpace(info.getWareno()+","+info.getWarename(), 23))
                                    .append(headAddSpace(Amount, 5))
                                    .append(headAddSpace(df.format(Double.parseDouble(info.getPrice())), 8))
                                    .append(headAddSpace(df.format(Double.parseDouble(info.getCurr())), 12)).append("\n");
                            compute(Amount);
                        }
    				}
    			break;
		}
		}
		// The returned text ends with the last row's newline, ready for the caller to append a
		// totals rule.
		return mStringBuilder.toString();
	}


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
        // Uses the same grouping, masking and counting as printDataList, with two differences: the
        // price comes from getPrice0, and the getDiscount text is added as a column. That text is
        // printed as given and is never masked or reformatted. Permission is read once per call
        // and applies to every row.
        boolean hasPermisson = CommonUtils.judgePrintPermission();
        StringBuilder sb = new StringBuilder();

        DecimalFormat df = new DecimalFormat("#0.00");
        sb.append("－－－－－－－－－－－－－－－－－－－－－－－－\n");
        switch (hzfs) {
            case 0:
                // Layout 0 widths are 10, 4, 7, 9, 8 and 10, which add up to 48. The discount
                // column takes 8 bytes away from the 18-byte amount column of the plain layout.
                sb.append("商品,颜色,尺码   数量     单价    折扣      金额").append("\n");
                sb.append("－－－－－－－－－－－－－－－－－－－－－－－－\n");
                for (int i = 0; i < list.size(); i++) {
                    Wareoutm data = list.get(i);
                    // Integer part of the quantity, used both for printing and for compute; for
                    // example, "2.0" becomes "2".
                    String number = data.getAmount().split("\\.")[0];
                    if (i == 0) {
                        // When masked, the discount still shows, because only price and amount are
                        // treated as sensitive here.
                        if (tag == 1 && !hasPermisson) {  // 隐藏价格
                            sb.append(data.getWareno()).append(",").append(data.getWarename()).append("\n");
                            sb.append(nextAddSpace(data.getColor(), 10)).append(nextAddSpace(data.getSize(), 4))
                                    .append(headAddSpace(number, 7))
                                    .append(headAddSpace("****", 9)).append(headAddSpace(data.getDiscount(), 8))
                                    .append(headAddSpace("****", 10)).append("\n");
                            compute(number);
                        } else {
                            sb.append(data.getWareno()).append(",").append(data.getWarename()).append("\n");
                            // getPrice0 and getCurr must hold numeric text; each is printed with
                            // two decimals.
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
                        // An else-if chain takes the place of printDataList's continue statements.
                        // The two colour branches again write the same row, so only a product
                        // change adds a heading.
                        if (data.getWareno().equals(data1.getWareno())) {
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
                // Layout 1 widths are 12, 12, 9, 8 and 7 bytes. The header literal spaces its
                // titles to match these widths instead of padding them.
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
                // The product column narrows to 15 bytes to make room for the discount: 15 + 5 + 8
                // + 8 + 12 = 48.
                sb.append(nextAddSpace("商品", 15) + headAddSpace("数量", 5) + headAddSpace("单价", 8) + headAddSpace("折扣", 8) + headAddSpace("金额", 12)).append("\n");
                sb.append("－－－－－－－－－－－－－－－－－－－－－－－－\n");
                for (int i = 0; i < list.size(); i++) {
                    Wareoutm data = list.get(i);
                    String number = data.getAmount().split("\\.")[0];
                    if (tag == 1 && !hasPermisson) {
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
            // An unknown mode returns only the opening rule, without a header row.
            default:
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
        // Builds the same three layouts as printDataList, but never masks prices and never calls
        // compute, so it leaves sellNum and returnNum untouched. The price comes from getPrice0.
        // The transfer, opening-stock, stock-check and return-request prints use this builder.
        StringBuilder sb = new StringBuilder();
        DecimalFormat df = new DecimalFormat("#0.00");
        sb.append("－－－－－－－－－－－－－－－－－－－－－－－－\n");
        switch (hzfs) {
            case 0:
                // Layout 0 widths are 9, 9, 10, 10 and 10 bytes, so quantity ends at byte 28. That
                // is why the callers' totals use 19 after the 9-byte label.
                sb.append("商品,颜色,尺码          数量      单价      金额").append("\n");
                sb.append("－－－－－－－－－－－－－－－－－－－－－－－－\n");
                for (int i = 0; i < list.size(); i++) {
                    Wareoutm data = list.get(i);
                    String number = data.getAmount().split("\\.")[0];
                    // A heading is written for the first row, then at each change of product
                    // number; within a product, both colour cases write the same row.
                    if (i == 0) {
                            sb.append(data.getWareno()).append(",").append(data.getWarename()).append("\n");
                            sb.append(nextAddSpace(data.getColor(), 9)).append(nextAddSpace(data.getSize(), 9))
                                    .append(headAddSpace(number, 10))
                                .append(headAddSpace(df.format(Double.parseDouble(data.getPrice0())), 10))
                                .append(headAddSpace(df.format(Double.parseDouble(data.getCurr())), 10))
                                    .append("\n");
                    } else if (i > 0) {
                        Wareoutm data1 = list.get(i - 1);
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
            // Layout 2: a 23-byte product column, then 5, 8 and 12, the same widths as the
            // unmasked one-line layout of printDataList.
            case 2:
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


    /**
     * Formats the current time as year-month-day hour:minute:second, 19 characters long. A new
     * SimpleDateFormat is made on every call, so the Glide callbacks that also call this method
     * never share an instance with other threads.
     */
    private static String getTime() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sf.format(System.currentTimeMillis());
        return time;
    }

    /**
     * 按GBK编码补空格在右方。参数str带补空格的字符串；allLength要填充到的位数
     *
     * @param str
     * @param allLength str + ""补长到的位数
     * @return 补完空格的字符串
     * @throws UnsupportedEncodingException
     */
    private static String nextAddSpace(String str, int allLength) throws UnsupportedEncodingException {
        // A null value becomes a run of spaces of the full width instead of the text "null".
        if (str == null) {
            str = "";
        }
        // Width is counted in GBK bytes. For example, "颜色" fills 4 bytes of a 10-byte column and
        // gets six spaces. Text longer than the width goes to cutByteByGBK, which cuts it and pads
        // any byte left over from a two-byte character that did not fit.
        if (str.getBytes("GBK").length > allLength) {
            str = cutByteByGBK(str, allLength);
        } else {
            // Each pass adds one space, which is one byte, and re-encodes the whole string to test
            // the length.
            for (; str.getBytes("GBK").length < allLength; str = str + " ") {
                ;
            }
        }
        return str;
    }

    /**
     * 按GBK编码补空格在左方。参数str带补空格的字符串；allLength要填充到的位数
     *
     * @param str
     * @param allLength str + ""补长到的位数
     * @return 补完空格的字符串
     * @throws UnsupportedEncodingException
     */
    private static String headAddSpace(String str, int allLength) throws UnsupportedEncodingException {
        // Left-pads with spaces until the GBK length reaches allLength and never shortens. "12" in
        // 7 bytes gives five spaces before "12", while a 9-byte value in a 7-byte column comes
        // back unchanged and widens its row. A null str throws NullPointerException at getBytes,
        // unlike nextAddSpace.
        String strFill = "";

        // The loop condition is checked before the first space is added, so a string that is
        // already long enough is returned as it is.
        for (strFill = str; strFill.getBytes("GBK").length < allLength; strFill = " " + strFill) {
            ;
        }
        return strFill;
    }

    /**
     * Adds one row's quantity to the shared counters. Callers pass the integer part produced by
     * splitting on ".".
     */
    private void compute(String num) {
        int tmp = 0;
        // Empty or null text counts as 0. Non-numeric text, or a value outside int range, throws
        // NumberFormatException out of the table builder.
        tmp = Integer.parseInt(TextUtils.isEmpty(num) ? "0" : num);
        // Positive quantities add to sellNum and negative ones to returnNum, so returnNum builds
        // up a negative total; zero changes neither counter.
        if (tmp > 0) {
            sellNum = sellNum + tmp;
        } else if (tmp < 0) {
            returnNum = returnNum + tmp;
        }
    }

    /**
     * Converts space-separated two-digit hex tokens to bytes; for example, "1B 61 01" becomes
     * 0x1B, 0x61 and 0x01. Every ESC/POS command in this class is written through it.
     */
    public static byte[] hexStringToBytes(String hexString) {
        hexString = hexString.toLowerCase();
        // Tokens must be separated by exactly one space, because two spaces in a row produce an
        // empty token that fails at hexChars[1].
        String[] hexStrings = hexString.split(" ");
        byte[] bytes = new byte[hexStrings.length];
        for (int i = 0; i < hexStrings.length; i++) {
            char[] hexChars = hexStrings[i].toCharArray();
            // The high digit is shifted four bits and ORed with the low one: '6' and '1' give 6 <<
            // 4 | 1 = 0x61. Only the first two characters of each token are read.
            bytes[i] = (byte) ((charToByte(hexChars[0]) << 4) | charToByte(hexChars[1]));
        }
        return bytes;
    }

    private static byte charToByte(char c) {
        // A character's index in the lower-case digit string is its value, so 'b' gives 11. This
        // is why the input is lower-cased first.
        return (byte) "0123456789abcdef".indexOf(c);
    }

    /**
     * 按GBK编码返回allLength长的字符串，and补空格在右方。参数str原字符串；allLength要截取的位数
     *
     * @param str
     * @param allLength str + ""补长到的位数
     * @return 补完空格的字符串
     * @throws UnsupportedEncodingException
     */
    public static String cutByteByGBK(String str, int allLength) throws UnsupportedEncodingException {
        // Cuts a string to at most allLength GBK bytes without splitting a character, then pads it
        // with spaces to exactly allLength. nextAddSpace calls it for text that is too long, and
        // it can also serve as a combined cut-and-pad.
        String temp = "";
        String strFill = "";
        int k = 0;
        // The loop adds each character's GBK length to k and stops before the first character that
        // would take k past allLength. For example, "商品名称" with allLength 5 keeps "商品" (4 bytes),
        // because 名 would make 6.
        for (int i = 0; i < str.length(); ++i) {
            byte[] b = ("" + str.charAt(i)).getBytes("GBK");
            k += b.length;
            // On overflow, strFill already holds every character that fit, so the assignment from
            // temp keeps that prefix unchanged.
            if (k > allLength) {
                strFill = temp;
                break;
            }
            temp = strFill + str.charAt(i);
            strFill = temp;
        }
        // Padding fills any byte left over from a skipped two-byte character, and also lengthens
        // inputs that were short from the start. In the example above, one space brings "商品" to 5
        // bytes.
        for (; strFill.getBytes("GBK").length < allLength; strFill = strFill + " ") {
            ;
        }
        return strFill;
    }

    /**
     * 采购订单打印
     *
     * @param type
     * @param list
     * @param hzfs 汇总方式
     * @param quote 打印联数
     * @param title
     * @param foot 备注
     */
    public final void printProver(Provorderh type, List<Wareoutm> list, int hzfs, String quote, String foot, String title, String qx, BluetoothService mService) throws UnsupportedEncodingException {
        // Purchase order print. A flag string that is empty or shorter than 16 characters is
        // replaced by 20 zeros, which turns every optional field off and keeps the charAt calls up
        // to index 15 in range. Flags read here: 3 supplier, 8 hand number, 15 operator, 7
        // summary, 10 discount columns.
        if (TextUtils.isEmpty(qx) || qx.length() < 16){
            qx="00000000000000000000";
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        // One pass per copy. quote must parse as an int, and "0" prints nothing. Every pass calls
        // the table builder again, so compute adds the quantities once more for each copy.
        for (int i = 0; i < Integer.parseInt(quote); i++) {
            String msg = new String();
            mService.write(hexStringToBytes("1B 61 01"));
            mService.write(hexStringToBytes("1D 21 01"));
            if (title != null && !"".equals(title)) {
                mService.write((title + "\n").getBytes("GBK"));
            }
            mService.write("采购订单\n\n".getBytes("GBK"));
            mService.write(hexStringToBytes("1B 61 00")); // 居左
            mService.write(hexStringToBytes("1D 21 00"));
            msg = msg + "日　　期: " + type.getNotedate() + "\n";
            // A field prints only when its flag character is exactly '1'; any other character
            // hides it.
            if (qx.charAt(3) == '1'){
            msg = msg + "供 应 商: " + type.getProvname() + "\n";}
            msg = msg + "单 据 号: " + type.getNoteno() + "\n";
            // The hand number fills the left 24 bytes without a newline. The right-aligned
            // operator in the other 24 bytes ends that row, or a bare newline does when the
            // operator is hidden. "自 编 号: " takes 10 bytes, so a hand number of up to 14 bytes
            // fits, and longer ones are cut.
            if (qx.charAt(8) =='1') {
                if (type.getHandno() == null) {
                    msg = msg + nextAddSpace("自 编 号: ", 24);
                } else {
                    msg = msg + nextAddSpace("自 编 号: " + type.getHandno(), 24);
                }
            }
            // With flag 15 off and flag 8 on, the else-if branch supplies the newline the
            // hand-number column lacks; with both off, nothing is added.
            if (qx.charAt(15)=='1') {
                if (TextUtils.isEmpty(type.getOperant())) {
                    msg = msg + headAddSpace("制单人:", 24) + "\n";

                } else {
                    msg = msg + headAddSpace("制单人:" + type.getOperant(), 24) + "\n";

                }
            } else if (qx.charAt(8) == '1') {
                msg = msg + "\n";
            }
            if (qx.charAt(7)=='1') {
                if (type.getRemark() != null && !"".equals(type.getRemark())) {
                    msg = msg + "摘    要: " + type.getRemark() + "\n";
                }
            }

            // The discount flag chooses the table builder here and, further down, the widths of
            // the mode-2 totals row, so both have to change together. tag 1 allows prices to be
            // masked.
            if (qx.charAt(10) == '1') {
                msg = msg + printDataListDiscount(list, hzfs, 1);
            }else {
                msg = msg + printDataList(list, hzfs, 1);
            }

            // 合计
            msg = msg + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            // Permission is read again for the totals, so a price hidden in the rows is also
            // hidden in the total, with "****" in the amount column.
            boolean hasPermisson = CommonUtils.judgePrintPermission();
            switch (hzfs) {
                case 0:
                    //(用户是否有看采购金额权限)
                    if (!hasPermisson) {
                        // The widths follow the table columns. The 9-byte label plus 12 ends the
                        // total quantity at byte 21, where the mode-0 quantity column ends (10 + 4
                        // + 7), and 27 more bytes reach byte 48 under the amount.
                        msg = msg + TOTAL + headAddSpace(type.getTotalamt() + "", 12)
                                + headAddSpace("****", 27) + "\n";
                    }else{msg = msg + TOTAL + headAddSpace(type.getTotalamt() + "", 12)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 27) + "\n";
                    }
                    break;
                // In mode 1, 9 + 15 = 24 matches colour 12 plus quantity 12, and 24 more bytes end
                // under the amount column.
                case 1:
                    //(用户是否有看采购金额权限)
                    if (!hasPermisson) {
                        msg = msg + TOTAL + headAddSpace(type.getTotalamt() + "", 15)
                                + headAddSpace("****", 24) + "\n";
                    }else {

                        msg = msg + TOTAL + headAddSpace(type.getTotalamt() + "", 15)
                                + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 24) + "\n";
                    }
                    break;
                case 2:
                    // Mode 2 with discount columns uses 9 + 11 = 20, matching product 15 plus
                    // quantity 5. Without them it uses 9 + 19 = 28, matching product 23 plus
                    // quantity 5. In both cases the remainder ends at byte 48.
                    if (qx.charAt(10) == '1'){
                    //(用户是否有看采购金额权限)
                    if (!hasPermisson) {
                        msg = msg + TOTAL + headAddSpace(type.getTotalamt() + "", 11)
                                + headAddSpace("****", 28) + "\n";
                    }
                    else { msg = msg + TOTAL + headAddSpace(type.getTotalamt() + "", 11)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 28) + "\n";
                    }}else{
                        //(用户是否有看采购金额权限)
                        if (!hasPermisson) {
                            msg = msg
                                    + TOTAL
                                    + headAddSpace(type.getTotalamt() + "", 19)
                                    + headAddSpace("****", 20) + "\n";
                        }
                        else{ msg = msg + TOTAL + headAddSpace(type.getTotalamt() + "", 19)
                                + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 20) + "\n";}
                    }
                    break;
            }

            // 尾部
            msg = msg + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            // 备注
            if (foot != null && !"".equals(foot)) {
                msg = msg + foot + "\n";
            }
            msg = "" + msg;
            // Everything after the title, including the totals, the foot and the print time, goes
            // out in one write that ends with four feed lines.
            mService.write((msg + "打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }
    }

    /**
     * 调拨单打印
     *
     * @param type
     * @param list
     * @param hzfs  汇总方式
     * @param quote 打印联数
     * @param qx
     */
    public final void printAllotorderh(Allotorderh type, List<Wareoutm> list, int hzfs, String quote, String qx, BluetoothService mService) throws UnsupportedEncodingException {
        // Transfer order print. Flags used: 5 house, 8 hand number, 15 operator, 7 summary. There
        // is no discount choice and no masking, because the table comes from printDataList2.
        if (TextUtils.isEmpty(qx) || qx.length() < 16){
            qx="00000000000000000000";
        }
        // The header and table are rebuilt for every copy; printDataList2 does not touch the sell
        // and return counters.
        for (int i = 0; i < Integer.parseInt(quote); i++) {
            mService.write(hexStringToBytes("1B 61 01"));
            mService.write(hexStringToBytes("1D 21 01"));
            mService.write("调拨订单\n\n".getBytes("GBK"));
            mService.write(hexStringToBytes("1B 61 00")); // 居左
            mService.write(hexStringToBytes("1D 21 00"));
            String msg = "日　　期: " + type.getNotedate() + "\n";
            if (qx.charAt(5)=='1') {
                //判断是否有店铺字段
                msg = msg + "店    铺: " + type.getHousename() + "\n";
            }
            msg = msg + "单 据 号: " + type.getNoteno() + "\n";
            if (qx.charAt(8)=='1') {
                if (TextUtils.isEmpty(type.getHandno())) {
                    msg = msg + nextAddSpace("自 编 号: ", 24);
                } else {
                    msg = msg + nextAddSpace("自 编 号: " + type.getHandno(), 24);
                }
            }
            if (qx.charAt(15)=='1') {
                if (TextUtils.isEmpty(type.getOperant())) {
                    msg = msg + headAddSpace("制单人:", 24) + "\n";

                } else {
                    msg = msg + headAddSpace("制单人:" + type.getOperant(), 24) + "\n";
                }
            } else if (qx.charAt(8)=='1') {
                msg = msg + "\n";
            }
            if (qx.charAt(7)=='1') {
                if (!TextUtils.isEmpty(type.getRemark())) {
                    msg = msg + "摘    要: " + type.getRemark() + "\n";
                }
            }
            msg = msg + printDataList2(list, hzfs);

            // When DataTools.length reports less than 256, the header and table go out in one
            // write. Otherwise the text is cut into 100-character substrings, each encoded
            // separately, so a two-byte character is never split between two writes.
            if (DataTools.length(msg) < 256) { // 如果长度<256字节就一次性发送
                mService.write(msg.getBytes("GBK"));
            } else { // 否则蓝牙整批整批发过去
                int size = 100;
                // The loop steps through the character count, not the byte count. A 250-character
                // text is sent as 100, 100 and 50 characters, whatever their GBK sizes.
                for (int j = 0; j < msg.length(); j += size) {
                    String sub;
                    if (j + size <= msg.length()) {
                        sub = msg.substring(j, (j + size));
                    } else {
                        sub = msg.substring(j);
                    }
                    mService.write(sub.getBytes("GBK"));
                }
            }


            // 合计
            msg = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            // Modes 0 and 2 use 19 and 20 because printDataList2 ends the quantity column at byte
            // 28 in both layouts (9 + 9 + 10 and 23 + 5). Mode 1 ends it at byte 24, matching 9 +
            // 15.
            DecimalFormat df = new DecimalFormat("#0.00");
            switch (hzfs) {
                case 0:
                    msg = msg
                            + TOTAL
                            + headAddSpace(type.getTotalamt() + "", 19)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())),
                            20) + "\n";
                    break;
                case 1:
                    msg = msg
                            + TOTAL
                            + headAddSpace(type.getTotalamt() + "", 15)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())),
                            24) + "\n";
                    break;
                case 2:
                    msg = msg
                            + TOTAL
                            + headAddSpace(type.getTotalamt() + "", 19)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())),
                            20) + "\n";
                    break;
            }
            // 尾部
            msg = msg + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            msg = msg + "";
            mService.write((msg + "打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }
    }

    /**
     * 客户订单打印
     *
     * @param type
     * @param list
     * @param hzfs 汇总方式
     * @param quote 打印联数
     * @param title
     * @param foot 备注
     */
    public final void printCustomerh(Custorderh type, List<Wareoutm> list, int hzfs,String quote, String foot,String title,String qx, BluetoothService mService) throws UnsupportedEncodingException {
        // Customer order print with the same flag positions as printProver, where 3 controls the
        // customer here. The rows pass tag 1 to the table builder, but this totals row does not
        // consult print permission.
        if (TextUtils.isEmpty(qx) || qx.length() < 16){
            qx="00000000000000000000";
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        for (int i = 0; i < Integer.parseInt(quote); i++) {
            String msg = new String();
            mService.write(hexStringToBytes("1B 61 01"));
            mService.write(hexStringToBytes("1D 21 01"));
            if (title != null && !"".equals(title)) {
                mService.write((title + "\n").getBytes("GBK"));
            }
            mService.write("客户订单\n\n".getBytes("GBK"));
            mService.write(hexStringToBytes("1B 61 00")); // 居左
            mService.write(hexStringToBytes("1D 21 00"));
            msg = msg + "日　　期: " + type.getNotedate() + "\n";
            if (qx.charAt(3) == '1') {
                msg = msg + "客　　户: " + type.getCustname() + "\n";
            }
            msg = msg + "单 据 号: " + type.getNoteno() + "\n";
            if (qx.charAt(8) == '1') {
                if (type.getHandno() == null) {
                    msg = msg + nextAddSpace("自 编 号: ", 24);
                } else {
                    msg = msg + nextAddSpace("自 编 号: " + type.getHandno(), 24);
                }
            }
            if (qx.charAt(15) == '1') {
                if (TextUtils.isEmpty(type.getOperant())) {
                    msg = msg + headAddSpace("制单人:", 24) + "\n";

                } else {
                    msg = msg + headAddSpace("制单人:" + type.getOperant(), 24) + "\n";

                }
            } else if (qx.charAt(8) == '1') {
                msg = msg + "\n";
            }
            if (qx.charAt(7)=='1'){
            if (!TextUtils.isEmpty(type.getRemark())) {
                msg = msg + "摘    要: " + type.getRemark() + "\n";
            }}

            if (qx.charAt(10)=='1') {
                msg = msg + printDataListDiscount(list, hzfs, 1);
            }else {
                msg = msg + printDataList(list, hzfs, 1);
            }

            // 合计
            msg = msg
                    + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";

            // The totals widths are chosen as in printProver: 12/27, 15/24, and 11/28 or 19/20 in
            // mode 2 depending on the discount flag.
            switch (hzfs) {
                case 0:
                    msg = msg + TOTAL + headAddSpace(type.getTotalamt() + "",  12)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 27) + "\n";
                    break;
                case 1:
                    msg = msg + TOTAL + headAddSpace(type.getTotalamt() + "",  15)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())),24) + "\n";
                    break;
                case 2:
                    if (qx.charAt(10)=='1'){
                    msg = msg + TOTAL + headAddSpace(type.getTotalamt() + "", 11)
                            + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())),28) + "\n";
                }else {
                        msg = msg + TOTAL + headAddSpace(type.getTotalamt() + "", 19)
                                + headAddSpace(df.format(Double.parseDouble(type.getTotalcurr())), 20) + "\n";
                }
            }
            // 尾部
            msg = msg + "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";

            // The body is written before the foot. The foot and the print time then follow in
            // separate writes.
            mService.write(msg.getBytes("GBK"));
            // 备注
            if (!TextUtils.isEmpty(foot)) {
                mService.write((foot + "\n").getBytes("GBK"));
            }
            mService.write("".getBytes("GBK"));
            mService.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
        }
    }


	// 采购入库打印
	public final void printWareinh(Wareinh type, List<Wareoutm> list,
			List<PayWay> list2, Map<String, String> map, int hzfs,
			String copies, String ds, String sj, String canshu,
			BluetoothService mService) throws UnsupportedEncodingException {
		// Purchase receipt print. Flags: 5 house, 3 supplier, 8 hand number, 15 operator, 7
		// summary, 10 discount columns. Totals and balances come from map under the keys TOTALAMT,
		// TOTALCURR, FREECURR, CHECKCURR, BALCURR0, QKCURR and BALCURR. A missing amount key makes
		// Double.parseDouble throw NullPointerException, while a missing TOTALAMT prints as
		// "null".
		if (TextUtils.isEmpty(canshu) || canshu.length() < 16) {
			canshu = "00000000000000000000";
		}
		BluetoothService bluetoots = mService;
		DecimalFormat df = new DecimalFormat("#0.00");
		// copies must be numeric text; each pass rebuilds everything from the title down.
		for (int j = 0; j < Integer.parseInt(copies); j++) {
			String msg = new String();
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
			} else if (canshu.charAt(8) == '1') {
				msg += "\n";
			}
			// The summary needs both the flag and a non-empty remark, so an enabled flag with no
			// remark adds no empty label.
			if (canshu.charAt(7) == '1'&&!TextUtils.isEmpty(type.getRemark()) ) {
				msg += "摘    要: " + type.getRemark() + "\n";
			}

			if (canshu.charAt(10) == '1') {
				msg += printDataListDiscount(list, hzfs, 1);
			} else {
				msg += printDataList(list, hzfs, 1);
			}

			msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
			// Permission decides whether the total amount is masked. It is independent of the flag
			// string.
			boolean hasPermisson = CommonUtils.judgePrintPermission();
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
			// The free-amount line, 9 label bytes plus 39, closes the header-and-table text. That
			// text goes out in one write before the double-height payment block.
			bluetoots.write(msg.getBytes("GBK"));

			// 设置文字大小
			bluetoots.write(hexStringToBytes("1D 21 01"));

			// Every payment except the one named "折让" gets a row: the name and colon, then the
			// amount right-aligned to fill 48 bytes. "现金:" is 5 bytes, so its amount is padded to
			// 43. These rows have no newline appended.
			if (list2 != null && list2.size() != 0) {
				for (PayWay p : list2) {
					if (!"折让".equals(p.getPayname())) {
						String paycur = p.getCurr(); // 金额
						String payname = p.getPayname();// 付款方式
						double shoukuan2 = Double.parseDouble(paycur);
						String pay = payname
								+ ":"
								+ headAddSpace(
										df.format(shoukuan2),
										48 - (payname + ":").getBytes("GBK").length);
						bluetoots.write(pay.getBytes("GBK"));
					}
				}
			}

			// The payment total uses CHECKCURR with the same 9 + 39 layout and is still in double
			// height. The balances after it are in normal size.
			bluetoots.write(("付款合计:"
					+ headAddSpace(
							df.format(Double.parseDouble(map.get("CHECKCURR"))),
							39) + "\n").getBytes("GBK"));

			// Normal size again before the three balance lines: previous, current and accumulated
			// debt, each 9 + 39 bytes.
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
			// Address and phone print only when they are non-null and non-empty. ds is written as
			// the footer here, and sj was written above the title.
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
			bluetoots.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));

		}
	}

	// 期初入库
	public final void printFirsthouseh(Firsthouseh type, List<Wareoutm> list,
			int hzfs, String copies, BluetoothService mService)
			throws UnsupportedEncodingException {

		// Opening-stock print with no flag string. The house, hand number and operator always
		// print, and the remark prints only when it is non-empty. The table comes from
		// printDataList2, so nothing is masked or counted.
		BluetoothService bluetoots = mService;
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

			// The hand number and operator share one 48-byte line, as in the flagged prints, but
			// here both are unconditional.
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
			// The totals widths match printDataList2: 19/20 for modes 0 and 2, where quantity ends
			// at byte 28, and 15/24 for mode 1.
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

		// Purchase return print with the same flag positions as printWareinh. Totals come from
		// type instead of a map, and no payment or balance block follows. Address, phone, footer
		// and time go out in the same single write as the body.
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

			} else if (canshu.charAt(8) == '1') {
				msg += "\n";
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

			// The equals call runs before the null test, but "".equals(null) returns false, so a
			// null address or phone is still skipped.
			if (!"".equals(address) && address != null) {
				// 地址
				msg += "地    址: " + address + "\n";
			}
			if (!"".equals(phone) && phone != null) {
				// 电话
				msg += "电    话: " + phone + "\n";
			}
			if (ds != null && !"".equals(ds)) {
				msg += ds + "\n";
			}
			msg += "";
			// One write per copy after the title commands, ending with the print time and four
			// feed lines.
			bluetoots.write((msg + "打印时间: " + getTime() + " \n\n\n\n")
					.getBytes("GBK"));

		}
	}


    /**
     * Wholesale return print. Flags: 5 house, 3 customer (double height), 4 customer phone and
     * address, 8 hand number, 7 summary, 10 discount columns, 14 salesperson, 12 sales cost, 13
     * department, 15 operator, 16 shop image. tag is the table layout and 0 is passed as the
     * masking switch, so prices always show. remark is printed above the title and bottom below
     * the operator.
     */
    public final void printRefundouth(Wareouth title, List<Wareoutm> wareout, List<PayWay> paylist, Map<String, String> sumpayway, int tag, String number, String bottom, String remark, BluetoothService service, String printOption, Context context) throws UnsupportedEncodingException {

        if (TextUtils.isEmpty(printOption) || printOption.length() < 16) {
            printOption = "00000000000000000000";
        }
        BluetoothService mService = service;
        Wareouth wareouth = title;
        DecimalFormat decimalFormat2 = new DecimalFormat("#0.00");
        for (int i = 0; i < Integer.parseInt(number); i++) {
            //最终显示的数据
            String data = new String();
            mService.write(hexStringToBytes("1B 61 01"));//居中对齐
            mService.write(hexStringToBytes("1D 21 01"));//字体放大一倍
            // The optional top line shares the centred double-height setting with the fixed title
            // that follows.
            if (!TextUtils.isEmpty(remark)) {
                mService.write((remark + "\n").getBytes("GBK"));
            }
            mService.write("批发退库\n\n".getBytes("GBK"));
            mService.write(hexStringToBytes("1B 61 00"));//左对齐
            mService.write(hexStringToBytes("1D 21 00"));//字体恢复正常
            mService.write(("日　　期: " + wareouth.getNotedate() + "\n").getBytes("GBK"));
            if (printOption.charAt(5) == '1') {
                mService.write(("店    铺: " + wareouth.getHousename() + "\n").getBytes("GBK"));
            }
            //客户信息
            if (printOption.charAt(3) == '1') {
                mService.write(hexStringToBytes("1D 21 01"));//字体放大一倍
                mService.write(("客　　户: " + wareouth.getCustname() + "\n").getBytes("GBK"));
            }
            mService.write(hexStringToBytes("1D 21 00"));//字体恢复正常
            // With flag 4, phone and address print even when empty, since null becomes "" before
            // the label is written.
            if (printOption.charAt(4) == '1') {
                String address = wareouth.getCustomAddress();
                String tel = wareouth.getCustmoTel();
                if (address == null) {
                    address = "";
                }

                if (tel == null) {
                    tel = "";
                }
                mService.write(("电    话: " + tel + "\n").getBytes("GBK"));
                mService.write(("地    址: " + address + "\n").getBytes("GBK"));
            }
            data += "单 据 号: " + wareouth.getNoteno() + "\n";
            if (printOption.charAt(8) == '1' && !TextUtils.isEmpty(wareouth.getHandno())) {
                data += "自 编 号: " + wareouth.getHandno() + "\n";
            }

            if (printOption.charAt(7) == '1' && !TextUtils.isEmpty(wareouth.getRemark())) {
                data += "摘    要: " + wareouth.getRemark() + "\n";
            }
            // The table builders run with masking off. printDataList and printDataListDiscount
            // still call compute, so each copy raises the shared counters.
            if (printOption.charAt(10) == '1') {
                data += this.printDataListDiscount(wareout, tag, 0);
            } else {
                data += this.printDataList(wareout, tag, 0);
            }//显示数据
            data += "－－－－－－－－－－－－－－－－－－－－－－－－\n";
            // Note number, hand number, summary and table go out together. Date, house, customer
            // and contact lines were already written one by one above.
            mService.write(data.getBytes("GBK"));//蓝牙发送数据
            mService.write(hexStringToBytes("1D 21 01"));//字体放大一倍
            //合计数量
            mService.write(("总计:" + wareouth.getTotalamt() + "    总额:" + decimalFormat2.format(Double.parseDouble(sumpayway.get("TOTALCURR"))) + "\n").getBytes("GBK"));//蓝牙发送数据

            // totalrcv sums the parsed amounts of the listed payments, skipping the one named
            // "折让", and is printed as the refund total.
            double totalrcv = 0.00;
            List<String> paywayList = new ArrayList<>();
            if ((paylist == null || paylist.size() == 0)) {
            } else {
                for (PayWay pay : paylist) {
                    if (!"折让".equals(pay.getPayname())) {
                        String arrears = pay.getCurr();
                        String payway = pay.getPayname();
                        String paywaydata;
                        double dArrears = Double.parseDouble(arrears);
                        totalrcv += dArrears;
                        // Each entry ends with two spaces so that entries sharing a row stay
                        // apart.
                        paywaydata = payway + ":" + decimalFormat2.format(dArrears) + "  ";
                        paywayList.add(paywaydata);
                    }
                }
            }
            String TOTALRCV = decimalFormat2.format(totalrcv);
            int count = 0;
            // Worked example with a total of "300.00": the prefix "退款合计:300.00  " is 17 bytes, and
            // entries "现金:100.00  " (13) and "银行卡:100.00  " (15) bring the count to 30 and then
            // 45, still within 48. A third 13-byte entry makes 58, so the second entry gets a
            // newline and the third is left-padded by 17 spaces to start under the first.
            for (int j = 0; j < paywayList.size(); j++) {
                if (j == 0) {
                    count = ("退款合计:" + TOTALRCV + "  ").getBytes("GBK").length + paywayList.get(j).getBytes("GBK").length;
                } else {
                    count = count + paywayList.get(j).getBytes("GBK").length;
                }
                // After a wrap, count restarts at the padded entry's length, 30 in the example
                // above, so the next row is measured from its own start.
                if (count > 48) {
                    String PAYWAY = paywayList.get(j - 1);
                    String PAYWAY1 = paywayList.get(j - 1) + "\n";
                    paywayList.set(j - 1, PAYWAY1);
                    String PAYWAY2 = paywayList.get(j);
                    PAYWAY2 = headAddSpace(PAYWAY2, PAYWAY2.getBytes("GBK").length + ("退款合计:" + TOTALRCV + "  ").getBytes("GBK").length);//填充合计长度的空格
                    count = PAYWAY2.getBytes("GBK").length;
                    paywayList.set(j, PAYWAY2);
                }
            }
            // codeType is the entry count. With no entries, the total line ends itself; otherwise
            // it ends with two spaces and the entries continue on the same row.
            int codeType = paywayList.size();
            if (codeType == 0) {
                mService.write(("退款合计:" + TOTALRCV + "\n").getBytes("GBK"));//蓝牙发送数据
            } else {
                mService.write(("退款合计:" + TOTALRCV + "  ").getBytes("GBK"));//蓝牙发送数据
            }
            mService.write(hexStringToBytes("1D 21 00"));//字体恢复正常
            // Every pay way is listed, and the last one closes the line.
            for (int j = 0; j < paywayList.size(); j++) {
                if (j + 1 == codeType) {
                    mService.write((paywayList.get(j) + "\n").getBytes("GBK"));//蓝牙发送数据
                } else {
                    mService.write(paywayList.get(j).getBytes("GBK"));//蓝牙发送数据
                }
            }
            mService.write("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n".getBytes("GBK"));


            // The free amount and the previous balance are padded to 24 bytes so the next label
            // starts halfway along the line. "免单金额:" plus "12.00" is 14 bytes, so 10 spaces are
            // added.
            String free = "免单金额:" + decimalFormat2.format(Double.parseDouble(sumpayway.get("FREECURR")));
            free = nextAddSpace(free, 24);
            mService.write(free.getBytes("GBK"));//蓝牙发送数据
            mService.write(("应结金额:" + decimalFormat2.format(Double.parseDouble(sumpayway.get("CHECKCURR"))) + "\n").getBytes("GBK"));//蓝牙发送数据
            String BALCURR0 = "上次欠款:" + decimalFormat2.format(Double.parseDouble(sumpayway.get("BALCURR0")));
            BALCURR0 = nextAddSpace(BALCURR0, 24);
            mService.write(BALCURR0.getBytes("GBK"));//蓝牙发送数据
            mService.write(("本次欠款:" + decimalFormat2.format(Double.parseDouble(sumpayway.get("QKCURR"))) + "\n").getBytes("GBK"));//蓝牙发送数据
            String BALCURR = "累计欠款:" + decimalFormat2.format(Double.parseDouble(sumpayway.get("BALCURR")));
            BALCURR = nextAddSpace(BALCURR, 24);
            // The accumulated balance leaves the line open. The salesperson field, or a bare
            // newline when flag 14 is off, completes it.
            mService.write(BALCURR.getBytes("GBK"));//蓝牙发送数据
            if (printOption.charAt(14) == '1') {
                String saleman = wareouth.getSaleman();
                if (saleman == null) {
                    saleman = "";
                }
                mService.write(("销 售 人: " + saleman + "\n").getBytes("GBK"));//蓝牙发送数据
            } else {
                mService.write("\n".getBytes("GBK"));
            }

            // Sales cost and department follow the same two-column pattern. Each of the four flag
            // combinations ends the line exactly once.
            if (printOption.charAt(12) == '1') {
                String totalcost = wareouth.getTotalcost();
                if (TextUtils.isEmpty(totalcost)) {
                    // An empty total cost prints as 0.00 instead of reaching Double.parseDouble.
                    totalcost = "0.00";
                }
                mService.write((nextAddSpace("销售费用: " + decimalFormat2.format(Double.parseDouble(totalcost)), 24)).getBytes("GBK"));//蓝牙发送数据
                if (printOption.charAt(13) == '1') {
                    String department = wareouth.getDptname();
                    if (department == null) {
                        department = "";
                    }
                    mService.write(("销售部门: " + department + "\n").getBytes("GBK"));//蓝牙发送数据
                } else {
                    mService.write("\n".getBytes("GBK"));
                }
            } else {
                if (printOption.charAt(13) == '1') {
                    String department = wareouth.getDptname();
                    if (department == null) {
                        department = "";
                    }
                    mService.write(("销售部门: " + department + "\n").getBytes("GBK"));//蓝牙发送数据
                } else {
                    mService.write("\n".getBytes("GBK"));
                }
            }
            mService.write("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n".getBytes("GBK"));
            if (printOption.charAt(15) == '1') {
                String operant = wareouth.getOperant();
                if (operant == null) {
                    mService.write("制 单 人: \n".getBytes("GBK"));//蓝牙发送数据
                } else {
                    mService.write(("制 单 人: " + wareouth.getOperant() + "\n").getBytes("GBK"));//蓝牙发送数据
                }

            }
            if (!TextUtils.isEmpty(bottom)) {
                mService.write((bottom + "\n").getBytes("GBK"));
            }
            mService.write("".getBytes("GBK"));//蓝牙发送数据
            // The length guard lets a flag string of exactly 16 characters skip the image check.
            // The 20-zero fallback has '0' at index 16.
            if (printOption.length() > 16 && printOption.charAt(16) == '1') {
                if (!TextUtils.isEmpty(wareouth.getHouseImageUrl())) {
                    // new Handler() binds to the calling thread's Looper, so this method must run
                    // on a thread that has one. The runnable fires after 1000 ms and then starts
                    // an asynchronous Glide load.
                    Handler handler4 = new Handler();
                    handler4.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The print time, the image written with printImage, and three feed
                            // lines are sent only when the bitmap arrives; if the load does not
                            // succeed, this copy gets no print time. The copy loop does not wait,
                            // so a later copy's text can reach the printer before this image.
                            Glide.with(context).load(Constants.IMAGE_HOST + wareouth.getHouseImageUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    try {
                                        mService.write(("打印时间: " + getTime() + " \n").getBytes("GBK"));
                                        mService.printImage(resource);
                                        mService.write("\n\n\n".getBytes("GBK"));

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, 1000);
                } else {
                    data = "打印时间: " + getTime() + " \n\n\n\n";
                    mService.write(data.getBytes("GBK"));
                }
            } else {
                data = "打印时间: " + getTime() + " \n\n\n\n";
                mService.write(data.getBytes("GBK"));
            }
        }
    }

    /**
     * Stock-check print with no flags. tag serves both as the printDataList2 layout and as the
     * choice of totals widths. Everything after the title, including the print time, goes out in
     * one write.
     */
    public final void printTempcheckh(Tempcheckh title, List<Wareoutm> wareout, int tag, String number, BluetoothService service) throws UnsupportedEncodingException {

        BluetoothService mService = service;
        for (int i = 0; i < Integer.parseInt(number); i++) {
            //最终显示的数据
            String data = new String();
            mService.write(hexStringToBytes("1B 61 01"));//居中对齐
            mService.write(hexStringToBytes("1D 21 01"));//字体放大一倍
            mService.write("临时盘点单\n\n".getBytes("GBK"));
            mService.write(hexStringToBytes("1B 61 00"));//左对齐
            mService.write(hexStringToBytes("1D 21 00"));//字体恢复正常
            data += "日　　期: " + title.getNotedate() + "\n";
            data += "调 出 方: " + title.getHousename() + "\n";
            data += "单 据 号: " + title.getNoteno() + "\n";
            if (title.getHandno() == null) {
                data += nextAddSpace("自 编 号: ", 24);
            } else {
                data += nextAddSpace("自 编 号: " + title.getHandno(), 24);
            }


            //制单人还是操作员显示哪个好？？？？？

            if (TextUtils.isEmpty(title.getOperant())) {
                data += headAddSpace("制单人:", 24) + "\n";

            } else {
                data += headAddSpace("制单人:" + title.getOperant(), 24) + "\n";
            }

            if (!TextUtils.isEmpty(title.getRemark())) {
                data += "摘    要: " + title.getRemark() + "\n";
            }
            // The table comes from printDataList2, so no quantities reach the sell and return
            // counters.
            data += this.printDataList2(wareout, tag);//显示数据
            data += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            DecimalFormat decimalFormat2 = new DecimalFormat("#0.00");
            // The totals widths are 19/20 for modes 0 and 2 and 15/24 for mode 1, which line up
            // with printDataList2's quantity column.
            switch (tag) {
                case 0:
                    data += TOTAL + headAddSpace("" + title.getTotalamt(), 19) + headAddSpace(decimalFormat2.format(Double.parseDouble(title.getTotalcurr())), 20) + "\n";
                    break;
                case 1:
                    data += TOTAL + headAddSpace("" + title.getTotalamt(), 15) + headAddSpace(decimalFormat2.format(Double.parseDouble(title.getTotalcurr())), 24) + "\n";
                    break;
                case 2:
                    data += TOTAL + headAddSpace("" + title.getTotalamt(), 19) + headAddSpace(decimalFormat2.format(Double.parseDouble(title.getTotalcurr())), 20) + "\n";
                    break;
                default:
                    break;
            }
            data += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";

            data += "";
            data += "打印时间: " + getTime() + " \n\n\n\n";
            mService.write(data.getBytes("GBK"));//蓝牙发送数据
        }
    }

    /**
     * Transfer receipt print. Flags: 5 outgoing house (getFromhousename), 6 receiving house
     * (getHousename), 8 hand number, 15 operator, 7 summary. The body is sent in chunks exactly as
     * in printAllotorderh.
     */
    public final void printAllotinh(Allotinh title, List<Wareoutm> wareout, int tag, String number, String printOption, BluetoothService service) throws UnsupportedEncodingException {
        if (TextUtils.isEmpty(printOption) || printOption.length() < 16) {
            printOption = "00000000000000000000";
        }
        BluetoothService mService = service;
        for (int i = 0; i < Integer.parseInt(number); i++) {
            //最终显示的数据
            String data = new String();
            mService.write(hexStringToBytes("1B 61 01"));//居中对齐
            mService.write(hexStringToBytes("1D 21 01"));//字体放大一倍
            mService.write("调拨入库\n\n".getBytes("GBK"));
            mService.write(hexStringToBytes("1B 61 00"));//左对齐
            mService.write(hexStringToBytes("1D 21 00"));//字体恢复正常
            data += "日　　期: " + title.getNotedate() + "\n";
            if (printOption.charAt(5) == '1') {
                data += "调 出 方: " + title.getFromhousename() + "\n";
            }
            if (printOption.charAt(6) == '1') {
                data += "调 入 方: " + title.getHousename() + "\n";
            }
            data += "单 据 号: " + title.getNoteno() + "\n";
            // The hand-number column has no newline of its own; when it is printed, the operator
            // line completes it, or a bare newline when the operator is hidden.
            if (printOption.charAt(8) == '1') {
                if (title.getHandno() == null) {
                    data += nextAddSpace("自 编 号: ", 24);
                } else {
                    data += nextAddSpace("自 编 号: " + title.getHandno(), 24);
                }
            }

            //制单人还是操作员显示哪个好？？？？？

            if (printOption.charAt(15) == '1') {
                if (TextUtils.isEmpty(title.getOperant())) {
                    data += headAddSpace("制单人:", 24) + "\n";

                } else {
                    data += headAddSpace("制单人:" + title.getOperant(), 24) + "\n";
                }
            } else if (printOption.charAt(8) == '1') {
                data += "\n";
            }

            if (printOption.charAt(7) == '1' && !TextUtils.isEmpty(title.getRemark())) {
                data += "摘    要: " + title.getRemark() + "\n";
            }

            // printDataList2 is used, so nothing is masked and the shared counters do not change.
            data += this.printDataList2(wareout, tag);//显示数据
            // 数据过长时分段发送
            if (DataTools.length(data) < 256) {
                mService.write(data.getBytes("GBK"));//蓝牙发送数据
            } else {
                // The text is cut by character index into 100-character pieces, each encoded on
                // its own, so no GBK character is split across writes.
                for (int k = 0; k < data.length(); k += 100) {
                    String splitData;
                    if (k + 100 <= data.length()) {
                        splitData = data.substring(k, k + 100);
                    } else {
                        splitData = data.substring(k);
                    }
                    mService.write(splitData.getBytes("GBK"));//蓝牙发送数据
                }
            }
            // data is reused for the totals section once the body has been sent, which is why it
            // is reassigned rather than appended to.
            data = "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            DecimalFormat decimalFormat2 = new DecimalFormat("#0.00");
            switch (tag) {
                case 0:
                    data += TOTAL + headAddSpace("" + title.getTotalamt(), 19) + headAddSpace(decimalFormat2.format(Double.parseDouble(title.getTotalcurr())), 20) + "\n";
                    break;
                case 1:
                    data += TOTAL + headAddSpace("" + title.getTotalamt(), 15) + headAddSpace(decimalFormat2.format(Double.parseDouble(title.getTotalcurr())), 24) + "\n";
                    break;
                case 2:
                    data += TOTAL + headAddSpace("" + title.getTotalamt(), 19) + headAddSpace(decimalFormat2.format(Double.parseDouble(title.getTotalcurr())), 20) + "\n";
                    break;
                default:
                    break;
            }
            data += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";

            data += "";
            data += "打印时间: " + getTime() + " \n\n\n\n";
            mService.write(data.getBytes("GBK"));//蓝牙发送数据
        }
    }


	/**
	 * 调拨出库
	 * @throws UnsupportedEncodingException 
	 */
	public final void printAllotouth(Allotouth allotouth,
			List<Wareoutm> list, int extraPriceInt,String printNum, String xxx, BluetoothService service) throws UnsupportedEncodingException {
		// Transfer dispatch print. Here getHousename is the outgoing side and getTohousename the
		// receiving side, under flags 5 and 6. extraPriceInt is only the layout mode for
		// printDataList2 and the totals.
		if (TextUtils.isEmpty(xxx) || xxx.length()<16) {
			xxx="00000000000000000000";
		}
		BluetoothService mService = service;
		for (int p = 0; p < Integer.parseInt(printNum); p++) {
			 String title=new String();
			 mService.write(hexStringToBytes("1B 61 01"));
			 mService.write(hexStringToBytes("1D 21 01"));
			 mService.write("调拨出库\n\n".getBytes("GBK"));
			 mService.write(hexStringToBytes("1B 61 00"));
			 mService.write(hexStringToBytes("1D 21 00"));
			 title="日　　期: "+allotouth.getNotedate()+"\n";
			 if (xxx.charAt(5)=='1') {
				 title=title+"调 出 方: "+allotouth.getHousename()+"\n";
			}
			 if (xxx.charAt(6)=='1') {
				 title=title+"调 入 方: "+allotouth.getTohousename()+"\n";
			}
			 title=title+"单 据 号: "+allotouth.getNoteno()+"\n";
			 if (xxx.charAt(8) =='1') {
					 if (TextUtils.isEmpty(allotouth.getHandno())) {
						 title = title + nextAddSpace("自 编 号: ",24);
					 }else{
						 title=title+ nextAddSpace("自 编 号: "+allotouth.getHandno(),24);
					 }
			 }
			 if (xxx.charAt(15)=='1') {
				 if (TextUtils.isEmpty(allotouth.getOperant())) {
					 title=title + headAddSpace("制单人:",24)+"\n";
				 }else{
					 title=title +headAddSpace("制单人:"+allotouth.getOperant(),24)+"\n";
				 }
			} else if (xxx.charAt(8)=='1') {
				 title=title+"\n";
			}
			 if (xxx.charAt(7)=='1') {
				 if (!TextUtils.isEmpty(allotouth.getRemark())) {
					 title=title+"摘    要: "+allotouth.getRemark()+"\n";
				 }
			}
			// The header and table are built into one string before the size check that decides
			// between a single write and 100-character chunks.
			title = title+ printDataList2(list, extraPriceInt);
			if(DataTools.length(title)<256){
				mService.write(title.getBytes("GBK"));
			}else {
				// long text is sent to the printer in chunks of 100 characters
				for (int i = 0; i < title.length(); i+=100) {
					String tt;
					if ((i+100) <= title.length()) {
						tt = title.substring(i,i+100);
					}else{
						tt = title.substring(i);
					}
					mService.write(tt.getBytes("GBK"));
				}
			}
			title="＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
			DecimalFormat df = new DecimalFormat("#0.00");
			 // The totals widths follow printDataList2: quantity ends at byte 28 in modes 0 and 2,
			 // and at byte 24 in mode 1.
			 switch (extraPriceInt) {
				case 0:
					title=title+TOTAL+
							 headAddSpace(""+allotouth.getTotalamt(),19)
							+headAddSpace(df.format(Double.parseDouble(allotouth.getTotalcurr())),20)+"\n";
					break;
				case 1:
					title=title+TOTAL+
					 		 headAddSpace(""+allotouth.getTotalamt(),15)
					 		+headAddSpace(df.format(Double.parseDouble(allotouth.getTotalcurr())),24)+"\n";
					break;
				case 2:
					title=title+TOTAL+
					 		 headAddSpace(""+allotouth.getTotalamt(),19)
					 		+headAddSpace(df.format(Double.parseDouble(allotouth.getTotalcurr())),20)+"\n";
					break;

				default:
					break;
			}
			 title = title+"＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
			 mService.write((title + "打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
		}
	}
	/**
	 * 退货申请
	 * @throws UnsupportedEncodingException 
	 */
	public final void printApplyOfReturn(Custorderh custorderh,
			List<Wareoutm> list, int extraPriceInt, String printNum, BluetoothService service) throws UnsupportedEncodingException {
		// Customer return request print with no flag string. Customer, hand number and operator
		// always print, and the remark prints only when it is non-empty. The body goes out in one
		// write, followed by the print time.
		BluetoothService mService = service;
		for (int p = 0; p < Integer.parseInt(printNum); p++) {
			 String title=new String();
			 mService.write(hexStringToBytes("1B 61 01"));
			 mService.write(hexStringToBytes("1D 21 01"));
			 mService.write("客户退货申请单\n\n".getBytes("GBK"));
			 mService.write(hexStringToBytes("1B 61 00"));
			 mService.write(hexStringToBytes("1D 21 00"));
			 title="日　　期: "+custorderh.getNotedate()+"\n";
			 title=title+"客　　户: "+custorderh.getCustname()+"\n";
			 title=title+"单 据 号: "+custorderh.getNoteno()+"\n";
			 if (custorderh.getHandno() == null) {
				 title=title+ nextAddSpace("自 编 号: ",24);
			}else{
				 title=title+nextAddSpace("自 编 号: "+custorderh.getHandno(),24);
			}
			 if (TextUtils.isEmpty(custorderh.getOperant())) {
				 title=title + headAddSpace("制单人:",24)+"\n";
			 }else{
				 title=title +headAddSpace("制单人:"+custorderh.getOperant(),24)+"\n";
			 }
			 if (!TextUtils.isEmpty(custorderh.getRemark())) {
				 title=title+"摘    要: "+custorderh.getRemark()+"\n";
			}
			// printDataList2 is used, so prices are shown without a permission check and the
			// counters stay unchanged.
			title = title+ printDataList2(list, extraPriceInt);
			 title=title+"＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
			 DecimalFormat df = new DecimalFormat("#0.00");
			 switch (extraPriceInt) {
				case 0:
					title=title+ TOTAL+
							 headAddSpace(""+custorderh.getTotalamt(),19)
							+headAddSpace(df.format(Double.parseDouble(custorderh.getTotalcurr())),20)+"\n";
					break;
				case 1:
					title=title+ TOTAL+
					 		 headAddSpace(""+custorderh.getTotalamt(),15)
					 		+headAddSpace(df.format(Double.parseDouble(custorderh.getTotalcurr())),24)+"\n";
					break;
				case 2:
					title=title+ TOTAL+
					 		 headAddSpace(""+custorderh.getTotalamt(),19)
					 		+headAddSpace(df.format(Double.parseDouble(custorderh.getTotalcurr())),20)+"\n";
					break;

				default:
					break;
			}

			 title = title+"＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
			 mService.write(title.getBytes("GBK"));
			 mService.write("".getBytes("GBK"));
			 mService.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
		}
	}
	/**
	 * 批发开单
	 * @throws UnsupportedEncodingException 
	 */
	public final void printWareouth(Wareouth wareouth, List<Wareoutm> list,
									List<PayWay> payList, Map<String, String> param, int extraPriceInt, String printNum, String foot, String header,
									BluetoothService service, String xxx, Context context) throws UnsupportedEncodingException {

		// Wholesale sale print. The flag positions match printRefundouth, with header above the
		// title and foot below the operator. extraPriceInt is the table layout and 0 is the
		// masking switch, so prices are never hidden.
		if (TextUtils.isEmpty(xxx) || xxx.length()<16) {
			xxx="00000000000000000000";
		}
		BluetoothService mService = service;
		String title;
		DecimalFormat df = new DecimalFormat("#0.00");
		for (int p = 0; p < Integer.parseInt(printNum); p++) {
			 title=new String();
			 mService.write(hexStringToBytes("1B 61 01"));
			 mService.write(hexStringToBytes("1D 21 01"));

			if (!TextUtils.isEmpty(header)) {
				mService.write((header + "\n").getBytes("GBK"));
			}

			 mService.write("批发开票\n\n".getBytes("GBK"));
			 mService.write(hexStringToBytes("1B 61 00"));
			 mService.write(hexStringToBytes("1D 21 00"));
			mService.write(("日　　期: "+wareouth.getNotedate()+"\n").getBytes("GBK"));
			if (xxx.charAt(5)=='1') {
				mService.write(("店    铺: "+wareouth.getHousename()+"\n").getBytes("GBK"));
			}
			 if (xxx.charAt(3) =='1') {
				 	mService.write(hexStringToBytes("1D 21 01"));
				 	mService.write(("客　　户: "+wareouth.getCustname()+"\n").getBytes("GBK"));
			 }
			 mService.write(hexStringToBytes("1D 21 00"));
			 if (xxx.charAt(4) =='1') {
				 	String address = wareouth.getCustomAddress();
				 	String te = wareouth.getCustmoTel();
				 	if (address==null) {
						address ="";
					}
				 	if (te==null) {
						te="";
					}
				 	mService.write(("电    话: "+te+"\n").getBytes("GBK"));
				 	mService.write(("地    址: "+address+"\n").getBytes("GBK"));
			 }
			 title+="单 据 号: "+wareouth.getNoteno()+"\n";
			 if (xxx.charAt(8) =='1') {
				 if (!TextUtils.isEmpty(wareouth.getHandno())) {
					 title+= "自 编 号: "+wareouth.getHandno()+"\n";
				 }
			 }

			 if (xxx.charAt(7) =='1') {
				 if (!TextUtils.isEmpty(wareouth.getRemark())) {
					 title+= "摘    要: "+wareouth.getRemark()+"\n";
				 }
			 }
			// This call also adds the copy's row quantities to sellNum and returnNum, which the
			// next lines read.
			if (xxx.charAt(10) =='1') {
				title = title + printDataListDiscount(list, extraPriceInt,0);
			}else {
				title = title + printDataList(list, extraPriceInt,0);
			}
			 title+="－－－－－－－－－－－－－－－－－－－－－－－－\n";
			 mService.write(title.getBytes("GBK"));
			 mService.write(hexStringToBytes("1D 21 01"));
			 // compute adds this copy's quantities on top of the earlier ones. If the fields start
			 // at zero, they hold p + 1 passes after copy p, so dividing by p + 1 gives one pass's
			 // totals: 10 sold reads 30 / 3 = 10 on the third copy. This is integer division, and
			 // returnNum is zero or negative.
			 title=TOTAL+"  销售 :"+sellNum/(p+1)+"    退货 :"+returnNum/(p+1)+"\n";
			 mService.write(title.getBytes("GBK"));
			 title="总    额:"+df.format(Double.parseDouble(param.get("TOTALCURR")))+"\n";
			mService.write(title.getBytes("GBK"));
			double calculate = 0;
			title ="";
			 List<String> moneyList = new ArrayList<String>();
				// The payment named "折让" is skipped. The others are summed into calculate and
				// turned into "name:amount  " entries.
				if (payList!=null&&payList.size()!=0) {
					 for (PayWay  pay: payList) {
						 	
							if ("折让".equals(pay.getPayname())) {
								continue;
							}else{
								String money_temp = pay.getCurr();
								String name = pay.getPayname();
								double payCalc = Double.parseDouble(money_temp);
								calculate += payCalc;
								String str =  name+":"+df.format(payCalc)+"  ";
								moneyList.add(str); 
								
							}
					}
				}else {
					calculate=0;
				}
			
			String money = df.format(calculate);
			int len = 0;
			int j;
			// wrap the payment entries onto a new line once the row exceeds 48 bytes
			for (j = 0; j < moneyList.size(); j++) {
				if(j==0){
					len = ("收款合计:"+money+"  ").getBytes("GBK").length+moneyList.get(j).getBytes("GBK").length;
				}else{
					len+= moneyList.get(j).getBytes("GBK").length;
				}

				// Once the running GBK byte count passes 48, the previous entry gets a newline and
				// the current one starts a new row.
				if (len>48) {
					String moneyNow = moneyList.get(j-1);
					moneyNow = moneyNow+"\n";
					moneyList.set(j-1, moneyNow);

					title = moneyList.get(j);
					// The pad length is the prefix length plus the entry length, so exactly as
					// many spaces as "收款合计:" plus the total and two spaces take are added, and the
					// wrapped entry starts under the first one.
					title = headAddSpace(title,("收款合计:"+money+"  ").getBytes("GBK").length+title.getBytes("GBK").length);
					len = title.getBytes("GBK").length;
					moneyList.set(j,title);
				}
			}
			// j is reset to the entry count, which the loop below uses to put a newline after the
			// last entry only.
			j=moneyList.size();
			if (j == 0) {
				title="收款合计:"+money+"\n";
				mService.write(title.getBytes("GBK"));
			}else{
				title="收款合计:"+money+"  ";
				mService.write(title.getBytes("GBK"));
			}

			mService.write(hexStringToBytes("1D 21 00"));
			// Every payment entry is printed, and the last one ends the line.
			for (int i = 0; i < moneyList.size(); i++) {
				if (i+1==j) {
					String moneyNow = moneyList.get(i);
					moneyNow = moneyNow+"\n";
					mService.write(moneyNow.getBytes("GBK"));
				}else{
					mService.write(moneyList.get(i).getBytes("GBK"));
				}
			}
			 title="＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
			 mService.write(title.getBytes("GBK"));
			 // Free amount, previous balance and accumulated balance are left-hand 24-byte
			 // columns. Checkout amount, current debt and the salesperson line complete their
			 // rows.
			 title=nextAddSpace("免单金额:"+df.format(Double.parseDouble(param.get("FREECURR"))),24);
			 mService.write(title.getBytes("GBK"));
			 title="应结金额:"+df.format(Double.parseDouble(param.get("CHECKCURR")))+"\n";
			 mService.write(title.getBytes("GBK"));
			 title=nextAddSpace("上次欠款:"+df.format(Double.parseDouble(param.get("BALCURR0"))),24);
			 mService.write(title.getBytes("GBK"));
			 title="本次欠款:"+df.format(Double.parseDouble(param.get("QKCURR")))+"\n";
			 mService.write(title.getBytes("GBK"));
			 title=nextAddSpace("累计欠款:"+df.format(Double.parseDouble(param.get("BALCURR"))),24);
			 mService.write(title.getBytes("GBK"));
			 // With flag 14 off, a bare newline still ends the row opened by the accumulated
			 // balance.
			 if (xxx.charAt(14) =='1') {
				 String salel = wareouth.getSaleman();
				 if (salel==null) {
					salel="";
				}
				 String saleman1= "销 售 人: "+salel+"\n";
				 mService.write(saleman1.getBytes("GBK"));
			 }else{
				 mService.write("\n".getBytes("GBK"));
			 }
			 if (xxx.charAt(12) =='1') {
				 String cos = wareouth.getTotalcost();
				 if (TextUtils.isEmpty(cos)) {
					 cos="0.00";
				}
				 title=nextAddSpace("销售费用: "+df.format(Double.parseDouble(cos)),24);
				 mService.write(title.getBytes("GBK"));
				 if (xxx.charAt(13) =='1') {
					 String dptname = wareouth.getDptname();
					 if (dptname==null) {
							dptname="";
						}
					 mService.write(("销售部门: "+dptname+"\n").getBytes("GBK"));
				 }else{
					 mService.write("\n".getBytes("GBK"));
				 }
			 }else{
				 if (xxx.charAt(13) =='1') {
					 String dptname = wareouth.getDptname();
					 if (dptname==null) {
							dptname="";
					}
					mService.write(("销售部门: "+dptname+"\n").getBytes("GBK"));
				 }else{
					 mService.write("\n".getBytes("GBK"));
				 }
			 }
			 title="＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
			 mService.write(title.getBytes("GBK"));
			 if (xxx.charAt(15) =='1') {
				 String operant=wareouth.getOperant();
				 if (operant==null) {
						mService.write("制 单 人: \n".getBytes("GBK"));
					}else{
						title="制 单 人: "+wareouth.getOperant()+"\n";
						mService.write(title.getBytes("GBK"));
					}
			}
			if (!TextUtils.isEmpty(foot)) {
				mService.write((foot + "\n").getBytes("GBK"));
			}
			mService.write("".getBytes("GBK"));
			// The image path is taken only when the flag string is longer than 16 characters and
			// index 16 is '1'. Without an image URL, the time is printed at once.
			if (xxx.length() > 16 && xxx.charAt(16) =='1') {
				if (TextUtils.isEmpty(wareouth.getHouseImageUrl())) {
					mService.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
				}else{
					// load the shop image and print it after the print time
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							// The image is fetched from Constants.IMAGE_HOST followed by the house
							// image path. The time, the image and the feed lines are written in
							// the Glide callback, after the copy loop may already have moved on.
							Glide.with(context).load(Constants.IMAGE_HOST+wareouth.getHouseImageUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
								@Override
								public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
									try {
										mService.write(("打印时间: " + getTime() + " \n").getBytes("GBK"));
										mService.printImage(resource);
										mService.write(("\n\n\n").getBytes("GBK"));

									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								}
							});
						}
					},1000);

				}
			}else{
				mService.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
			}
		 }
	}


    /**
     * 打印单据
     */
    public final void printShopsale(final Wareouth wareoutHeader,
                                    List<Wareoutm> wareoutms,
                                    List<PayWay> payways,
                                    String printer,
                                    int printsize,
                                    String area,
                                    String exit,
                                    String head,
                                    final BluetoothService service,
                                    String switchPri,
                                    final Context context)
            throws UnsupportedEncodingException {

        // Retail receipt. Flags: 5 house, 8 hand number, 7 summary, 3 member block, 10 discount
        // columns, 14 salesperson (taken from printer), 13 department, 4 shop phone and address,
        // 15 operator, 16 shop image. printsize is the table layout, area the copy count, head the
        // top line and exit the footer. Masking is off because 0 is passed.
        if (TextUtils.isEmpty(switchPri) || switchPri.length() < 16) {
            switchPri = "00000000000000000000";
        }
        // Points used and their cash value are padded once, before the copy loop, to fill the
        // "积分抵扣:" line: 9 + 14 + 25 = 48 bytes in layout 0 and 9 + 17 + 22 in layouts 1 and 2. For
        // example, "200分" is padded to 14. An empty usecent is left unpadded.
        String usecent = wareoutHeader.getUsecent();
        String jfcurr = wareoutHeader.getJfcurr();
        switch (printsize) {

            case 0:
                if (!usecent.equals("")) {
                    usecent = headAddSpace(usecent + "分", 14);
                    jfcurr = headAddSpace(jfcurr, 25);
                }
                break;
            case 1:
                if (!usecent.equals("")) {
                    usecent = headAddSpace(usecent + "分", 17);
                    jfcurr = headAddSpace(jfcurr, 22);
                }
                break;
            case 2:
                if (!usecent.equals("")) {
                    usecent = headAddSpace(usecent + "分", 17);
                    jfcurr = headAddSpace(jfcurr, 22);
                }
                break;
        }


        // area must parse as an int. Each copy rebuilds the body and calls the table builder
        // again.
        for (int i = 0; i < Integer.parseInt(area); i++) {
            String print = new String();
            service.write(PrinterUtil.hexStringToBytes("1B 61 01"));
            service.write(PrinterUtil.hexStringToBytes("1D 21 01"));
            if (!TextUtils.isEmpty(head))
                service.write((head + "\n").getBytes("GBK"));
            service.write("零 售 单\n\n".getBytes("GBK"));
            service.write(PrinterUtil.hexStringToBytes("1B 61 00"));
            service.write(PrinterUtil.hexStringToBytes("1D 21 00"));
            print += ("单 据 号: " + wareoutHeader.getNoteno() + "\n");
            print += ("日　　期: " + wareoutHeader.getNotedate() + "\n");
            if (switchPri.charAt(5) == '1') {
                print += ("店    铺: " + wareoutHeader.getHousename() + "\n");
            }

            // Unlike the wholesale prints, the hand-number and summary labels appear even when
            // their values are empty.
            if (switchPri.charAt(8) == '1') {
                if (!TextUtils.isEmpty(wareoutHeader.getHandno())) {
                    print += ("自 编 号: " + wareoutHeader.getHandno() + "\n");
                } else {
                    print += ("自 编 号: " + "\n");
                }
            }
            if (switchPri.charAt(7) == '1') {
                if (!TextUtils.isEmpty(wareoutHeader.getRemark())) {

                    print += ("摘    要: " + wareoutHeader.getRemark() + "\n");
                } else {
                    print += ("摘    要: " + "\n");
                }
            }
            if (switchPri.charAt(3) == '1') {
                String vipno = wareoutHeader.getVipno();
                String guestname = wareoutHeader.getGuestname();
                // The member block needs both the card number and the guest name. "卡号,名称:" is 10
                // bytes, and the joined pair is padded or cut to 18, which puts the mobile label
                // at byte 28. The balance line is 10 + 18 + 9 + 11 = 48 bytes.
                if (!TextUtils.isEmpty(vipno) && !TextUtils.isEmpty(guestname)) {
                    vipno = nextAddSpace(vipno + "," + guestname, 18);
                    String balcurr = wareoutHeader.getBalcurr();
                    balcurr = nextAddSpace(balcurr, 18);
                    String balcent = wareoutHeader.getBalcent();
                    balcent = nextAddSpace(balcent, 11);
                    print += "卡号,名称:" + vipno + "移动电话:" + wareoutHeader.getMobile() + "\n";
                    print += "储值余额 :" + balcurr + "积分余额:" + balcent + "\n";
                    print += "本次积分 :" + wareoutHeader.getCent() + "\n";
                }
            }
            // The discount flag changes both the table builder and the mode-2 totals widths below.
            if (switchPri.charAt(10) == '1') {
                print += printDataListDiscount(wareoutms, printsize, 0);
            } else {
                print += printDataList(wareoutms, printsize, 0);
            }


            print += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
            DecimalFormat formatBy = new DecimalFormat("#0.00");
            // The totals widths match the quantity column of the chosen table, as in printProver:
            // 12/27, 15/24, and 11/28 or 19/20.
            switch (printsize) {
                case 0:
                    print += TOTAL + headAddSpace(wareoutHeader.getTotalamt() + "", 12)
                            + headAddSpace(formatBy.format(Double.parseDouble(wareoutHeader.getTotalcurr())), 27) + "\n";
                    break;
                case 1:
                    print += TOTAL + headAddSpace(wareoutHeader.getTotalamt() + "", 15)
                            + headAddSpace(formatBy.format(Double.parseDouble(wareoutHeader.getTotalcurr())), 24) + "\n";
                    break;
                case 2:
                    if (switchPri.charAt(10) == '1') {
                        print += TOTAL + headAddSpace(wareoutHeader.getTotalamt() + "", 11)
                                + headAddSpace(formatBy.format(Double.parseDouble(wareoutHeader.getTotalcurr())), 28) + "\n";
                    } else {
                        print += TOTAL + headAddSpace(wareoutHeader.getTotalamt() + "", 19)
                                + headAddSpace(formatBy.format(Double.parseDouble(wareoutHeader.getTotalcurr())), 20) + "\n";
                    }
                    break;
            }
            String freecurr = ArithUtils.format(0, wareoutHeader.getFreecurr());
            String checkcurr = ArithUtils.format(0, wareoutHeader.getCheckcurr());
            print += "免单金额:" + headAddSpace(freecurr, 39) + "\n";
            // The points line appears unless getUsecent is exactly "0". usecent and jfcurr are the
            // copies padded before the loop.
            if (!wareoutHeader.getUsecent().equals("0")) {
                print += "积分抵扣:" + usecent + jfcurr + "\n";
            }
            print += "实结金额:" + headAddSpace(checkcurr, 39) + "\n";
            service.write(print.getBytes("GBK"));
            service.write(PrinterUtil.hexStringToBytes("1D 21 01"));
            // Unlike printWareinh, every payment is listed here, including the one named "折让", and
            // each row ends with a newline. The rows are in double height.
            if (payways != null && payways.size() > 0) {
                for (int j = 0; j < payways.size(); j++) {
                    PayWay payWay = payways.get(j);
                    String curr = ArithUtils.format(0, payWay.getCurr());
                    curr = formatBy.format(Double.parseDouble(curr));
                    // The amount is right-aligned to fill 48 bytes after the name. "现金:" is 5
                    // bytes, so its amount is padded to 43.
                    String payPrint = payWay.getPayname() + ":" + headAddSpace(curr, 48 - (payWay.getPayname() + ":").getBytes("GBK").length) + "\n";
                    service.write(payPrint.getBytes("GBK"));
                }
            }
            String zpaycurr = ArithUtils.format(0, wareoutHeader.getZpaycurr());
            // A manual left-pad to 39 bytes after the 9-byte label. This total row has no newline
            // of its own.
            while (zpaycurr.getBytes("GBK").length < 39) {
                zpaycurr = " " + zpaycurr;
            }
            service.write(("收款合计:" + zpaycurr).getBytes("GBK"));
            service.write(PrinterUtil.hexStringToBytes("1D 21 00"));
            String changecurr = ArithUtils.format(0, wareoutHeader.getChangecurr());
            // The change amount is padded to 43 bytes after the 5-byte "找零:" label, which makes
            // 48, and the line ends with its own newline.
            while (changecurr.getBytes("GBK").length < 43) {
                changecurr = " " + changecurr;
            }
            service.write(("找零:" + changecurr + "\n").getBytes("GBK"));
            service.write("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n".getBytes("GBK"));
            if (switchPri.charAt(14) == '1') {
                // The salesperson comes from the printer argument, not from the sale header.
                if (printer == null) {
                    printer = "";
                }
                service.write(("销 售 人: " + printer + "\n").getBytes("GBK"));

            }
            if (switchPri.charAt(13) == '1') {
                String dptname = wareoutHeader.getDptname();
                if (dptname == null) {
                    dptname = "";
                }
                service.write(("销售部门: " + dptname + "\n").getBytes("GBK"));
            }
            if (switchPri.charAt(4) == '1') {
                String address = wareoutHeader.getHouseaddress();
                String phone = wareoutHeader.getHousephone();
                if (address == null) {
                    address = "";
                }
                if (phone == null) {
                    phone = "";
                }
                service.write(("电    话: " + phone + "\n").getBytes("GBK"));
                service.write(("地    址: " + address + "\n").getBytes("GBK"));
            }
            if (switchPri.charAt(15) == '1') {
                String openrant = wareoutHeader.getOperant();
                if (openrant == null) {
                    service.write("制 单 人: \n".getBytes("GBK"));
                } else {
                    service.write(("制 单 人: " + wareoutHeader.getOperant() + "\n").getBytes("GBK"));
                }
            }
            if (!TextUtils.isEmpty(exit)) {
                service.write((exit + "\n").getBytes("GBK"));
            }
            service.write("".getBytes("GBK"));

            // the shop logo flag sits at index 16, past the minimum length checked above
            if (switchPri.length() > 16 && switchPri.charAt(16) == '1') {
                // Without an image URL, the print time is written at once. With one, it waits for
                // the delayed Glide load, as in printWareouth.
                if (!TextUtils.isEmpty(wareoutHeader.getHouseImageUrl())) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // new Handler() above needs a Looper on the calling thread. The print
                            // time, image and feed lines for this copy are written only in the
                            // load callback.
                            Glide.with(context)
                                    .load(Constants.IMAGE_HOST + wareoutHeader.getHouseImageUrl())
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            try {
                                                service.write(("打印时间: " + getTime() + " \n").getBytes("GBK"));
                                                service.printImage(resource);
                                                service.write("\n\n\n".getBytes("GBK"));
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                        }
                    }, 1000);
                } else {
                    service.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
                }
            } else {
                service.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
            }


        }
    }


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
		// Reconciliation print. Rows are grouped by consecutive equal getSort5 values. Each group
		// opens with that value and the getRetail balance, lists its rows, and when getSort5
		// changes closes with a quantity subtotal and the previous row's getChushi, getPanying,
		// getDiaoru and getLingshou amounts. The last group is closed after the loop with the
		// final row's amounts.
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
		// Integer quantity subtotal of the current group. It is reset whenever a group closes and
		// at the start of each copy.
		int xiaoji = 0;

		// quote must be numeric text. Each copy is built into msg and written in one go at the
		// end.
		int quote_num = Integer.parseInt(quote);
		for (int j = 0; j < quote_num; j++) {
			msg = "";
			// The carried amounts are cleared for every copy. With an empty list they stay null,
			// and the closing block prints the text "null" in their place.
			receivableCurr = null;
			rebateCurr = null;
			receivedCurr = null;
			todayCurr = null;
			xiaoji = 0;
			printServie.write(hexStringToBytes("1B 61 01"));// 居中
			printServie.write(hexStringToBytes("1D 21 01"));// 放大一倍
			printServie.write("批发商品对账表 \n\n".getBytes("GBK"));
			printServie.write(hexStringToBytes("1B 61 00"));
			printServie.write(hexStringToBytes("1D 21 00"));

			if (TextUtils.isEmpty(MainActivity.epname)) {
				msg += "制单人:" + "\n";
			} else {
				msg += "制单人:" + MainActivity.epname + "\n";
			}
			msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";

			switch (hzfs) {
			case 0:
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

					// In layout 0, getSort5 is padded to 24 bytes with the balance right-aligned
					// in the other 24. Rows use product 21, quantity 5, price 10 and amount 12,
					// which make 48.
					date = nextAddSpace(date, 24);
					number = headAddSpace(number, 5);
					price = headAddSpace(price, 10);
					curr = headAddSpace(curr, 12);

					// The first row opens the first group with its heading and column titles.
					// Later rows either continue the group or close it and open a new one.
					if (i == 0) {
						msg += date
								+ headAddSpace("上日欠款:" + retail, 24)
								+ "\n";
						msg += "商品                  数量      单价        金额\n";
						param = wareNo + " " + wareName;
						msg += nextAddSpace(param, 21) + number + price + curr
								+ "\n";
						// The quantity goes through ArithUtils.format3 with the pattern "#0" and
						// then Integer.parseInt, so that result has to be integer text.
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
						// The closing block reads row i - 1, whose amounts belong to the group
						// that just ended. Then xiaoji restarts and the current row opens the next
						// group.
						msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";
						msg += "小计:"
								+ headAddSpace(xiaoji + "", 21)
								+ headAddSpace(list.get(i - 1).getChushi(), 22)
								+ "\n";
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
						xiaoji = 0;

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
							xiaoji = 0;

							msg += date
									+ headAddSpace("上日余额:" + retail, 24)
									+ "\n";
							msg += "商品,颜色           数量        单价        金额\n";
							msg += wareNo + " " + wareName + "\n";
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

					// Layout 2 pads getSort5 to 19 bytes, and its rows use 9 + 9 + 9 + 9 + 12 = 48
					// for colour, size, quantity, price and amount.
					date = nextAddSpace(date, 19);
					if (i == 0) {
						msg += date
								+ headAddSpace("上日余额:" + retail, 24)
								+ "\n";
						msg += "商品,颜色,尺码         数量     单价     金额\n";
						msg += wareNo + " " + wareName + "\n";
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
							xiaoji = 0;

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

			// The final block repeats the chosen mode's closing layout for the last group, then
			// adds the print time and writes the whole copy. For an hzfs outside 0 to 2, only the
			// title is written.
			switch (hzfs) {
			case 0:
				msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
				msg += "小计:" + headAddSpace(xiaoji + "", 21)
						+ headAddSpace(receivableCurr + "", 22) + "\n";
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
				msg += "打印时间: " + getTime() + " \n\n\n\n";

				// This is the only write of the body for mode 0. Cases 1 and 2 below each have
				// their own.
				printServie.write(msg.getBytes("GBK"));
				break;
			case 1:
				msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
				msg += "小计:" + headAddSpace(xiaoji + "", 19)
						+ headAddSpace(receivableCurr + "", 24) + "\n";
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
				msg += "小计:" + headAddSpace(xiaoji + "", 22)
						+ headAddSpace(receivableCurr + "", 21) + "\n";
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


    /**
     * @Title: printMoneyHouse
     * @Description: 收银交班表
     */
    public final void printMoneyHouse(String jbxx, List<Map<String, String>> xshz, String xshzxj,
                                      List<Map<String, String>> fyhz, String fyhzxj, List<Map<String, String>> szhz, String szhzxj, String money, String remark, BluetoothService mService) throws UnsupportedEncodingException {
        // Shift handover report, sent in one write with no copy loop. jbxx is split on "|" into
        // shop, start time, end time and a fourth value shown right-aligned on the first line.
        // String.split drops trailing empty parts, so a value ending in "|" yields fewer elements
        // and an index past the end throws.
        String[] arrSub = jbxx.split("\\|");
        String msg = new String();

        // 居中打印
        mService.write(hexStringToBytes("1B 61 01"));
        // 设置字体倍高
        mService.write(hexStringToBytes("1D 21 01"));
        msg = "收银交班表\n\n";
        mService.write(msg.getBytes("GBK"));

        // 左对齐
        mService.write(hexStringToBytes("1B 61 00"));
        // 恢复正常字号
        mService.write(hexStringToBytes("1D 21 00"));
        msg = "店　铺  "
                + nextAddSpace(arrSub[0], 19)
                + headAddSpace(arrSub[3], 19) + "\n";
        msg += "开始时间  " + nextAddSpace(arrSub[1], 38) + "\n";
        msg += "结束时间  " + nextAddSpace(arrSub[2], 38) + "\n";
        msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";

        msg += nextAddSpace("销售汇总", 48) + "\n";
        msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";
        msg += nextAddSpace("商品", 24) + nextAddSpace("数量", 12)
                + nextAddSpace("金额", 12) + "\n";
        if (xshz != null && !(xshz.size() == 0)) {
            Map<String, String> xshzMap = new HashMap<String, String>();
            for (int i = 0; i < xshz.size(); i++) {
                xshzMap = xshz.get(i);
                // The first column joins xspayname and xspaycurr0 into one 24-byte cell, where a
                // missing key appears as "null". A missing xspaycurr1 or xspaycurr2 passes null to
                // nextAddSpace, which prints blanks.
                msg += nextAddSpace(xshzMap.get("xspayname")+xshzMap.get("xspaycurr0"), 24) + nextAddSpace(xshzMap.get("xspaycurr1"), 12)
                        + nextAddSpace(xshzMap.get("xspaycurr2"), 12) + "\n";
            }
        }
        // xshzxj must split into at least two parts; fyhzxj and szhzxj below need three, and money
        // needs six.
        String[] arrxshzxj = xshzxj.split("\\|");
        System.out.println(Arrays.toString(arrxshzxj));
        msg += nextAddSpace("小计", 24) + nextAddSpace(arrxshzxj[0], 12)
                + nextAddSpace(arrxshzxj[1], 12) + "\n";
        msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";

        msg += nextAddSpace("费用汇总", 48) + "\n";
        msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";
        msg += nextAddSpace("项目名称", 12) + nextAddSpace("支出", 12)
                + nextAddSpace("收入", 12) + nextAddSpace("小计", 12) + "\n";
        if (fyhz != null && !(fyhz.size() == 0)) {
            Map<String, String> fyhzMap = new HashMap<String, String>();
            for (int i = 0; i < fyhz.size(); i++) {
                fyhzMap = fyhz.get(i);
                msg += nextAddSpace(fyhzMap.get("fypayname"), 12)
                        + nextAddSpace(fyhzMap.get("fypaycurr0"), 12)
                        + nextAddSpace(fyhzMap.get("fypaycurr1"), 12)
                        + nextAddSpace(fyhzMap.get("fypaycurr2"), 12) + "\n";
            }
        }
        String[] arrfyhzxj = fyhzxj.split("\\|");
        System.out.println(Arrays.toString(arrfyhzxj));
        msg += nextAddSpace("小计", 12) + nextAddSpace(arrfyhzxj[0], 12)
                + nextAddSpace(arrfyhzxj[1], 12) + nextAddSpace(arrfyhzxj[2], 12) + "\n";
        msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";

        msg += nextAddSpace("收支汇总", 48) + "\n";
        msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";
        msg += nextAddSpace("结算方式", 12) + nextAddSpace("销售收入", 12)
                + nextAddSpace("费用支出", 12) + nextAddSpace("小计", 12) + "\n";
        if (szhz != null && !(szhz.size() == 0)) {
            Map<String, String> szhzMap = new HashMap<String, String>();
            for (int i = 0; i < szhz.size(); i++) {
                szhzMap = szhz.get(i);
                msg += nextAddSpace(szhzMap.get("szpayname"), 12)
                        + nextAddSpace(szhzMap.get("szpaycurr0"), 12)
                        + nextAddSpace(szhzMap.get("szpaycurr1"), 12)
                        + nextAddSpace(szhzMap.get("szpaycurr2"), 12) + "\n";
            }
        }
        String[] arrszhzxj = szhzxj.split("\\|");
        msg += nextAddSpace("小计", 12) + nextAddSpace(arrszhzxj[0], 12)
                + nextAddSpace(arrszhzxj[1], 12) + nextAddSpace(arrszhzxj[2], 12) + "\n";
        // money holds six cash figures in order, printed in two rows of three below their titles.
        String[] arrmoney = money.split("\\|");
        msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";

        msg += nextAddSpace("现金统计", 48) + "\n";
        msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";
        // Each cash row uses three 16-byte columns, so titles and values line up at 48 bytes.
        msg += nextAddSpace("上班结存", 16) + nextAddSpace("本班余额", 16) + nextAddSpace("损益余额", 16) + "\n";
        msg += nextAddSpace(arrmoney[0], 16)
                + nextAddSpace(arrmoney[1], 16)
                + nextAddSpace(arrmoney[2], 16) + "\n";
        msg += nextAddSpace("实际余额", 16) + nextAddSpace("银行存款", 16)
                + nextAddSpace("本班结存", 16) + "\n";
        msg += nextAddSpace(arrmoney[3], 16)
                + nextAddSpace(arrmoney[4], 16)
                + nextAddSpace(arrmoney[5], 16) + "\n";
        msg += "－－－－－－－－－－－－－－－－－－－－－－－－\n";
        // A remark is prefixed with "备注" and cut to 48 bytes; without one, three blank lines feed
        // the paper instead. No print time is added to this report.
        if (remark != null
                && !"".equals(remark)) {
            msg += nextAddSpace("备注" + remark, 48) + "\n";
        } else {
            msg += "\n\n\n";
        }
        mService.write(msg.getBytes("GBK"));
    }

}
