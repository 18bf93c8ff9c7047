package com.calsatro.skydstore.utils;

import android.text.TextUtils;

import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.FirstIncome;
import com.calsatro.skydstore.domain.Wareoutm;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Builds receipt text and sends it to a Bluetooth printer.
 */
public class PrinterUtil {
	
	public final void printFirstIncome(FirstIncome firstincome,
			BluetoothService service) throws UnsupportedEncodingException {

		String msg = new String();
		BluetoothService printService = service;
		// The two command pairs before the title are repeated with a final byte of 00 once the
		// title is written. Body text must follow that second pair to print without the title's
		// setting.
		printService.write(hexStringToBytes("1B 61 01"));
		printService.write(hexStringToBytes("1D 21 01"));
		// All text is encoded as GBK. Every write must use the same charset, or the Chinese
		// characters garble.
		printService.write("期初应收款\n\n".getBytes("GBK"));
		printService.write(hexStringToBytes("1B 61 00"));
		printService.write(hexStringToBytes("1D 21 00"));
		// isEmpty covers both null and "", so the label prints alone rather than printing "null".
		if (TextUtils.isEmpty(MainActivity.epname)) {
			msg += "制单人:\n";
		} else {
			msg += "制单人:" + MainActivity.epname + "\n";
		}
		// Plain concatenation prints "null" for any getter that returns null.
		msg += "单 据 号: " + firstincome.getNoteno() + "\n";
		// Two ideographic spaces make a two-character label as wide as "单 据 号". In half-width
		// cells, 2 × 2 + 2 × 2 = 8, and 3 × 2 + 2 = 8.
		msg += "日\u3000\u3000期: " + firstincome.getDate() + "\n";
		msg += "店    铺: " + firstincome.getHouseName() + "\n";
		msg += "客\u3000\u3000户: " + firstincome.getCustname() + "\n";
		printService.write(msg.getBytes("GBK"));
		// The amount line is wrapped in the same command the title uses. The reset after it is
		// needed so the lines that follow print normally.
		printService.write(hexStringToBytes("1D 21 01"));
		printService.write(("金    额: " + firstincome.getCurr() + "\n").getBytes("GBK"));
		printService.write(hexStringToBytes("1D 21 00"));
		printService.write(("自 编 号: " + firstincome.getHandno() + "\n").getBytes("GBK"));
		printService.write(("备\u3000\u3000注: " + firstincome.getRemark() + "\n").getBytes("GBK"));
		printService.write("".getBytes("GBK"));

		// The trailing newlines advance the paper past the last printed line.
		printService.write(("打印时间: " + getTime() + "\n\n\n\n\n").getBytes("GBK"));
		
	}
	public final String printDataList(List<Wareoutm> list, int hzfs, int tag) throws UnsupportedEncodingException {
	    //判断是否有打印权限
	    boolean bool = CommonUtils.judgePrintPermission();
		StringBuilder mStringBuilder = new StringBuilder();
		// 金额保留两位小数
		DecimalFormat df = new DecimalFormat("#0.00");
		// 多个商品列表逻辑
		String line = "\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\n";
		mStringBuilder.append(line);
		// Any hzfs other than 0, 1 or 2 returns just the separator line. An empty list returns the
		// separator and the column header with no rows.
		switch (hzfs) {
			case 0: {
				// 格式--Size
				mStringBuilder.append("商品,颜色,尺码   数量     单价" + headAddSpace("金额", 18)).append("\n");
				mStringBuilder.append(line);
				for (int j = 0; j < list.size(); j++) {
					Wareoutm info = list.get(j);
					// Keeps only the text before the first dot, so "3.00" becomes "3" and "-2.5"
					// becomes "-2". This truncates the text rather than rounding it. ".5" and ""
					// give an empty quantity, and a null amount throws.
					String Amount = info.getAmount().split("\\.")[0];
					if (j == 0) {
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
					} else if (j > 0) {
						Wareoutm front = list.get(j - 1);
						// The product header is written only when the wareno differs from the
						// previous row. The list must be sorted by wareno, or one product appears
						// under several headers. A null wareno throws here.
						if (info.getWareno().equals(front.getWareno())) {
							// A same-color row and a changed-color row print the same line. Only a
							// wareno change adds a header.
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
				// Layout 1 has no size column. The color, quantity, price and amount columns each
				// take width 12, matching this header.
				mStringBuilder.append("商品,颜色           数量        单价        金额").append("\n");
				mStringBuilder.append(line);
				for (int j = 0; j < list.size(); j++) {
					Wareoutm info = list.get(j);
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
			// Layout 2 has no grouping. Each row is a single line with "wareno,warename" padded to
			// 23, so the column widths here must match the header.
			case 2: {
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
		return mStringBuilder.toString();
	}
}
