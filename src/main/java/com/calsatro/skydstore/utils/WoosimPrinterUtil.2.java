package com.calsatro.skydstore.utils;

import com.calsatro.skydstore.domain.Wareoutm;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class WoosimPrinterUtil {

	// second_printer为1且无打印权限时,单价与金额以****代替
	public final String printDataList(List<Wareoutm> wareoutms, int type, int second_printer) throws UnsupportedEncodingException{
		// Checked once per call, so every row of one printout uses the same masking decision.
		boolean is_privilege = CommonUtils.judgePrintPermission();
		StringBuilder sb = new StringBuilder();
		// "#0.00" always gives two decimals and at least one integer digit: 0.5 prints as "0.50",
		// 12 as "12.00".
		DecimalFormat df = new DecimalFormat("#0.00");
		sb.append("－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n");
		// type selects the layout: 0 prints color and size, 1 prints color only, 2 prints neither.
		switch (type) {
		//部分款号省略显示
		case 0: 
			// The header widths add up to 68 bytes (20+10+12+11+15), and the detail rows below use
			// the same total (15+5+10+12+11+15), so values line up under their headings.
			sb.append(nextAddSpace("商品,颜色,尺码",20)+headAddSpace("数量",10)+headAddSpace("单价", 12)+ headAddSpace("折扣",11)+headAddSpace("金额", 15)).append("\n");
			sb.append("－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n");
			for (int i = 0; i < wareoutms.size(); i++) {
				Wareoutm wareoutm = wareoutms.get(i);
				// Only the part before the decimal point is printed: "12.00" becomes "12" and
				// "-3.5" becomes "-3", with no rounding. A null amount throws
				// NullPointerException.
				String qty = wareoutm.getAmount().split("\\.")[0];
				if (i == 0) {
					// Masked rows never parse price0 or curr, so bad price text only fails in the
					// unmasked branch, where Double.parseDouble throws NumberFormatException on
					// empty or non-numeric text and NullPointerException on null.
					if (second_printer == 1 && !is_privilege) {
						sb.append(wareoutm.getWareno())
								.append(",").append(wareoutm.getWarename()).append("\n");
						sb.append(nextAddSpace(wareoutm.getColor(), 15)).append(nextAddSpace(wareoutm.getSize(), 5)).
						append(headAddSpace(qty,10)).append(headAddSpace("****", 12)).
						append(headAddSpace(wareoutm.getDiscount(),11)).append(headAddSpace("****",15)).append("\n");
						// Every printed row, masked or not, passes its truncated quantity to
						// compute exactly once.
						compute(qty);
					} else {
						// The ware number and name line is neither padded nor truncated and can
						// run wider than the 68-byte layout.
						sb.append(wareoutm.getWareno())
						.append(",").append(wareoutm.getWarename()).append("\n");
						sb.append(nextAddSpace(wareoutm.getColor(), 15)).append(nextAddSpace(wareoutm.getSize(), 5)).
						append(headAddSpace(qty,10)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getPrice0())), 12)).
						append(headAddSpace(wareoutm.getDiscount(),11)).append(headAddSpace(df.format(Double.parseDouble(wareoutm.getCurr())),15)).append("\n");
						compute(qty);
					}
					
				} else if (i > 0){
					Wareoutm wareoutm0 = wareoutms.get(i - 1);
					// The ware number and name line is printed only when the ware number differs
					// from the previous row, so the list must be sorted by ware number to get one
					// heading per item; an unsorted list repeats the heading.
					if (wareoutm.getWareno().equals(wareoutm0.getWareno())) {
						// Both color branches print the same line; the color is repeated on every
						// row, not only when it changes.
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
			// Four 17-byte columns, 68 bytes in total, with no size or discount column.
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
			sb.append(nextAddSpace("商品",33)+headAddSpace("数量",7)+headAddSpace("单价", 11)+headAddSpace("金额", 17)).append("\n");
			sb.append("－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n");
			for (int i = 0; i < wareoutms.size(); i++) {
				Wareoutm wareoutm = wareoutms.get(i);
				String qty = wareoutm.getAmount().split("\\.")[0];
				if (second_printer == 1 && !is_privilege) {
					// Ware number and name share one 33-byte column and are cut to that width, so
					// each item takes a single line.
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
		// Any other type returns only the opening rule line, with no header and no rows.
		default: break;
		}
		return sb.toString();
	}
	
	// 与printDataList相同的排版,但不隐藏价格、不显示折扣、不累计数量
	public final String printDataList2(List<Wareoutm> wareoutms, int type) throws UnsupportedEncodingException{
		StringBuilder sb = new StringBuilder();
		DecimalFormat df = new DecimalFormat("#0.00");
		sb.append("－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－\n");
		switch (type) {
		//部分款号省略显示
		case 0: 
			// Without the discount column the widths are spread differently, 26+7+15+20 in the
			// header and 20+6+7+15+20 in the rows, still 68 bytes.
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
			// 30+12+12+14 = 68 bytes, the same total as the other layouts.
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
	
	private static String getTime() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sf.format(Long.valueOf(System.currentTimeMillis()));
		return time;
	}
	
	// 补全位数（尾部加空格，超长则按GBK字节截断）
	private static String nextAddSpace(String str, int a) throws UnsupportedEncodingException {
		// A null value prints as a blank column of full width instead of throwing.
		if(str==null) {
			str="";
		}
		// Widths are GBK byte counts, not characters: a Chinese character takes 2 bytes and a
		// space 1, so "颜色" in a 15-byte column gets 11 trailing spaces. Text longer than the
		// column is cut instead of pushing later columns right.
		if(str.getBytes("GBK").length > a) {
			str = cutByteByGBK(str, a);
		}else {
			// Each space adds one byte, so the loop stops at exactly a bytes.
			while(str.getBytes("GBK").length < a) {
				str += " ";
			}
		}
		return str;
	}
	// 补全位数（首部向前加空格）
	private static String headAddSpace(String str, int a) throws UnsupportedEncodingException {
		// Unlike nextAddSpace there is no null check and no truncation: a null value throws
		// NullPointerException, and a value wider than a is returned unchanged and shifts the rest
		// of the line. Example: headAddSpace("12", 10) gives 8 spaces followed by "12".
		while(str.getBytes("GBK").length < a) {
			str = " " + str;
		}
		return str;
	}
}
