package com.calsatro.skydstore.utils;

import android.content.Context;
import android.text.TextUtils;

import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.domain.Wareoutm;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds receipt text and sends it to a Woosim Bluetooth printer.
 */
public class WoosimPrinterUtil {
	/**
	 * Shared by both print methods through the instance, so two prints running at once on one
	 * instance see the same values.
	 */
	private String TOTAL;
	int sellNum;
	int returnNum;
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
		// Flags read: 3 customer or member, 4 phone and address, 5 shop, 7 remark, 8 hand number,
		// 12 sales cost, 13 department, 14 salesman, 15 operator. The length check makes
		// charAt(15) always valid, and the fallback turns every flag off.
		if(TextUtils.isEmpty(authori) ||authori.length() < 16){
			authori = "00000000000000000000";
		}
		BluetoothService service = mService;
		DecimalFormat df = new DecimalFormat("#0.00");
		// copy is parsed on every pass. A non-numeric value throws NumberFormatException, and zero
		// or a negative number prints nothing.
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
			msg += printDataList(list,hzfs, 0);

			msg += "－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n";
			service.write(msg.getBytes("GBK"));
			service.write(hexStringToBytes("1D 21 10"));
			// Counts are divided by the copy number j+1. On the third copy a stored 30 prints as
			// 10, so a value that grew by the same amount on each pass prints the same on every
			// copy.
			String Ps = TOTAL
					+ headAddSpace("销售" + " :" + (sellNum / (j + 1)),
							29)
					+ headAddSpace("退货" + " :" + (returnNum / (j + 1)), 30)
					+ "\n";
			service.write(Ps.getBytes("GBK"));
			String CytolTotal = "总    额";
			String TOTALCURR = paytotal.get("TOTALCURR");
			// A missing map key gives null, and Double.parseDouble(null) throws
			// NullPointerException. The same holds for FREECURR, CHECKCURR, BALCURR0, QKCURR and
			// BALCURR below.
			CytolTotal = CytolTotal.concat(":" + df.format(Double.parseDouble(TOTALCURR))+"\n");
			service.write(CytolTotal.getBytes("GBK"));
			String shoukuan = "";
			double total = 0;
			List<String> listCytol = new ArrayList<String>();
			if(listpay!=null&&listpay.size()!=0){
				for (PayWay payway:listpay){
					// Discount entries stay out of both the payment list and its total, because
					// they print separately as 折让金额 from FREECURR.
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
			// Widths are counted in GBK bytes, so a Chinese character counts 2 and ASCII counts 1.
			// The first entry also counts the "收款合计:<total>  " prefix it shares a line with.
			int length = 0;
			for (int i = 0; i < listCytol.size(); i++) {
				if(i==0){
					length = "收款合计:".concat(shoukuancur+"  ").getBytes("GBK").length + listCytol.get(i).getBytes("GBK").length;
				}else{
					length += listCytol.get(i).getBytes("GBK").length;
				}
				// On overflow, the previous entry ends its line and the current one is padded to
				// prefix width plus its own width, so it starts under the first entry.
				if (length > patn) {
					String cut = listCytol.get(i-1);
					cut += "\n";
					listCytol.set(i-1, cut);
					String diao = listCytol.get(i);
					diao = headAddSpace(diao, "收款合计:".concat(shoukuancur+"  ").getBytes("GBK").length + diao.getBytes("GBK").length);
					length = diao.length();
					listCytol.set(i,diao);
				}
			}
			int number = listCytol.size();
			// With no payments the total line ends here. Otherwise two spaces keep it open for the
			// entries that follow.
			if(number==0){
				service.write(("收款合计:".concat(shoukuancur)+"\n").getBytes("GBK"));
			}else{
				service.write(("收款合计:".concat(shoukuancur)+"  ").getBytes("GBK"));
			}
			service.write(hexStringToBytes("1D 21 00"));
			for (int i = 0; i < listCytol.size(); i++) {
				// Entries print only when there are fewer than 4, and the last one closes the
				// line.
				if(number<4){
					if(i+1==number){
						service.write((listCytol.get(i)+"\n").getBytes("GBK"));
					}else{
						service.write(listCytol.get(i).getBytes("GBK"));
					}

				}
			}
			service.write("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n".getBytes("GBK"));
			String Deduction = "折让金额:";
			String freecurr = paytotal.get("FREECURR");
			// Left column padded to 34 bytes, with the next label filling the right half of a
			// 68-byte line.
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
			// The salesman fills the right half after 累计欠款. Without the flag, a bare newline still
			// ends that line.
			if (authori.charAt(14) == '1') {
				String saleman = wareouth.getSaleman();
				if (saleman == null) {
					saleman = "";
				}
				service.write(("销 售 人: " + saleman + "\n").getBytes("GBK"));
			} else {
				service.write("\n".getBytes("GBK"));
			}
			// Every branch ends with a newline, so the 34-byte cost column is never left open.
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
		// Same 16-flag rule as printWareouth, with the same indices for shop, remark, hand number,
		// member, salesman, department, address and operator.
		if(TextUtils.isEmpty(authori) ||authori.length() < 16){
			authori = "00000000000000000000";
		}
		BluetoothService service = mService;
		// 使用过积分
		String jfUseCent = wareouth.getUsecent();
		String jfCurr = wareouth.getJfcurr();
		// Points used plus points amount always take 39 bytes (14+25 or 17+22), matching the
		// column split of each layout.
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
			msg += printDataList(list, hzfs, 0);
			msg += "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n";
			DecimalFormat df = new DecimalFormat("#0.00");
			// Quantity and amount widths add to 59 in every layout (21+38, 25+34, 31+28). Only the
			// split moves, to follow the detail columns of each hzfs.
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

			String discCur = ArithUtils.format(0, wareouth.getFreecurr());
			// "免单金额:" is 9 GBK bytes, and 9+59 fills the 68-byte line. "实结金额:" and "收款合计:" below
			// use the same split.
			msg += "免单金额:"+headAddSpace(discCur, 59) + "\n";

			// A usecent of "0" means no points were used, so the points line is left out.
			if(!wareouth.getUsecent().equals("0")){
				msg += "积分抵扣:" + jfUseCent + jfCurr + "\n";
			}

			String sjCUrr = ArithUtils.format(0, wareouth.getCheckcurr());
			msg += "实结金额:"+headAddSpace(sjCUrr, 59) + "\n";
			service.write(msg.getBytes("GBK"));
			service.write(hexStringToBytes("1D 21 01"));
			if (listpay != null && listpay.size() > 0) {
				for (int i = 0; i < listpay.size(); i++) {
					PayWay payway = listpay.get(i);
					String paycur = ArithUtils.format(0, payway.getCurr());
					paycur = df.format(Double.parseDouble(paycur));
					String payStr = payway.getPayname()+":";
					// Each label's GBK width is subtracted from 68, so amounts right-align
					// whatever the payment name length.
					payStr = payStr + headAddSpace(paycur, 68-(payStr.getBytes("GBK").length))+"\n";
					service.write((payStr).getBytes("GBK"));
				}
			}
			String zpaycurr = ArithUtils.format(0, wareouth.getZpaycurr()) ;
			// Left-pads in GBK bytes rather than characters, so the total ends at byte 68 after
			// the 9-byte label.
			while(zpaycurr.getBytes("GBK").length<59){
				zpaycurr = " " + zpaycurr;
			}
			service.write(("收款合计:".concat(zpaycurr)).getBytes("GBK"));
			service.write(hexStringToBytes("1D 21 00"));
			String changeCurr = ArithUtils.format(0, wareouth.getChangecurr());
			// "找零:" is 5 GBK bytes, and 5+63 fills the 68-byte line.
			service.write(("找零:"+headAddSpace(changeCurr, 63)+"\n").getBytes("GBK"));
			service.write("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝\n".getBytes("GBK"));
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
}
