package com.calsatro.skydstore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.domain.Wareoutm;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Prints receipts as GBK text mixed with ESC/POS control bytes, all sent through the given
 * BluetoothService.
 */
public class ZQPrinterUtil {

	private String TOTAL;

	/**
	 * 打印零售小票
	 * @param saleMan 销售人
	 * @param hzfs 小票支持尺寸
	 * @param switchSet 打印项开关, 每位一个开关
	 * @throws UnsupportedEncodingException
	 */
	public final void printShopsale(Wareouth head, List<Wareoutm> list, List<PayWay> payWays, String saleMan, final int hzfs
			,String quote,String footer,String header,final BluetoothService service,String switchSet,final Context context) throws UnsupportedEncodingException {

		// A missing or short switch set becomes twenty '0's, so reads up to index 15 cannot go out
		// of range and every optional section stays off.
		if (TextUtils.isEmpty(switchSet) || switchSet.length() < 16) {
			switchSet = "00000000000000000000";
		}
		String uscent = head.getUsecent();
		String jfcurr = head.getJfcurr();
		// Only sizes 0, 1 and 2 are padded here. Any other value leaves the point fields raw and
		// also prints no total line below.
		switch (hzfs) {
			case 0:
				if (!uscent.equals("")) {
					uscent = headAddSpace(uscent+"分", 14);
					jfcurr = headAddSpace(jfcurr, 25);
				}
				break;
			case 1:
			case 2:
				if (!uscent.equals("")) {
					uscent = headAddSpace(uscent+"分", 17);
					jfcurr = headAddSpace(jfcurr, 22);
				}
				break;
		}
		// quote is the copy count. Each pass prints one full receipt, "0" prints nothing, and a
		// non-numeric value throws NumberFormatException.
		for (int i = 0; i < Integer.parseInt(quote); i ++) {
			String text = new String();
			// ESC a 1 centres the text and GS ! 01 doubles its height for the title. Both are
			// reset to left-aligned, normal size after the title.
			service.write(hexStringToBytes("1B 61 01"));
			service.write(hexStringToBytes("1D 21 01"));
			if (!TextUtils.isEmpty(header)) {
				service.write((header+"\n").getBytes("GBK"));
			}
			service.write("零 售 单\n\n".getBytes("GBK"));
			service.write(hexStringToBytes("1B 61 00"));
			service.write(hexStringToBytes("1D 21 00"));
			text += "单 据 号: " + head.getNoteno() + "\n";
			text += "日　　期: " + head.getNotedate() + "\n";
			if (switchSet.charAt(5) == '1') {
				text += "店    铺: " + head.getHousename() + "\n";
			}
			if (switchSet.charAt(8) == '1') {
				if (!TextUtils.isEmpty(head.getHandno())) {
					text += "自 编 号: " + head.getHandno() + "\n";
				} else {
					text += "自 编 号: " + "\n";
				}
			}
			if (switchSet.charAt(7) == '1') {
				if (!TextUtils.isEmpty(head.getRemark())) {
					text += "摘    要: " + head.getRemark() + "\n";
				} else {
					text += "摘    要: " + "\n";
				}
			}
			if (switchSet.charAt(3) == '1') {
				String vipno = head.getVipno();
				String guestname = head.getGuestname();
				if(!TextUtils.isEmpty(vipno) && !TextUtils.isEmpty(guestname)) {
					String vip = nextAddSpace(vipno + "," + guestname, 18);
					String bal = head.getBalcurr();
					bal = nextAddSpace(bal, 18);
					String balcent = head.getBalcent();
					balcent = nextAddSpace(balcent, 11);
					text += "卡号,名称:" + vip + "移动电话:" + head.getMobile() + "\n";
					text += "储值余额 :" + bal + "积分余额:" + balcent + "\n";
					text += "本次积分 :" + head.getCent() + "\n";
				}
			}

			// 处理订单商品列表
			if (switchSet.substring(10, 11).equals("1")) {
				text += printDataListDiscount(list, hzfs, 0);
			} else {
				text += printDataList(list,hzfs, 0);
			}

			// 34 full-width '＝' take 2 GBK bytes each, so the rule is 68 bytes wide, the same
			// width the payment lines pad to.
			text += "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n";
			DecimalFormat df = new DecimalFormat("#0.00");
			switch (hzfs) {
				case 0:
					// In every branch the two padded widths add up to 59 (21+38, 16+43, 25+34,
					// 31+28). This matches the 59 used for the amount lines below.
					text += TOTAL + headAddSpace(head.getTotalamt() + "", 21) +
							headAddSpace(df.format(Double.parseDouble(head.getTotalcurr())), 38) + "\n";
					break;
				case 1:
					if (switchSet.substring(10, 11).equals("1")) {
						text += TOTAL + headAddSpace(head.getTotalamt() + "", 16) +
								headAddSpace(df.format(Double.parseDouble(head.getTotalcurr())), 43) + "\n";
					} else {
						text += TOTAL + headAddSpace(head.getTotalamt() + "", 25) +
								headAddSpace(df.format(Double.parseDouble(head.getTotalcurr())), 34) + "\n";
					}
					break;
				case 2:
					if (switchSet.substring(10, 11).equals("1")) {
						text += TOTAL + headAddSpace(head.getTotalamt() + "", 21) +
								headAddSpace(df.format(Double.parseDouble(head.getTotalcurr())), 38) + "\n";
					} else {
						text += TOTAL + headAddSpace(head.getTotalamt() + "", 31) +
								headAddSpace(df.format(Double.parseDouble(head.getTotalcurr())), 28) + "\n";
					}
					break;
			}

			String freecurr = ArithUtils.format(0, head.getFreecurr());
			String checkcurr = ArithUtils.format(0, head.getCheckcurr());
			text += "免单金额:" + headAddSpace(freecurr, 59) + "\n";
			// This tests the raw value, not the padded uscent.
			if (!head.getUsecent().equals("0")) {
				text += "积分抵扣:" + uscent + jfcurr + "\n";
			}

			text += "实结金额:" + headAddSpace(checkcurr, 59) + "\n";

			service.write(text.getBytes("GBK"));
			// Payment lines and the received total print at double height. Normal size is restored
			// after the received total.
			service.write(hexStringToBytes("1D 21 01"));
			if (payWays != null && payWays.size() > 0) {
				for (int k = 0; k < payWays.size(); k++) {
					PayWay payway = payWays.get(k);
					String curr = ArithUtils.format(0, payway.getCurr());
					curr = df.format(Double.parseDouble(curr));
					String pay = payway.getPayname() + ":"
							+ headAddSpace(curr, 68 - (payway.getPayname() + ":").getBytes("GBK").length) + "\n";
					service.write(pay.getBytes("GBK"));
				}
			}
			String zpaycurr = ArithUtils.format(0, head.getZpaycurr());
			// Leading spaces are added until the amount takes at least 59 GBK bytes, which
			// right-aligns it.
			while(zpaycurr.getBytes("GBK").length < 59) {
				zpaycurr = " " + zpaycurr;
			}
			service.write(("收款合计:" + zpaycurr).getBytes("GBK"));
			service.write(hexStringToBytes("1D 21 00"));
			String changecurr = ArithUtils.format(0, head.getChangecurr());
			service.write(("找零:" + headAddSpace(changecurr, 63) + "\n").getBytes("GBK"));
			service.write("\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n"
					.getBytes("GBK"));

			if (switchSet.charAt(14) == '1') {
				if(saleMan == null) {
					saleMan = "";
				}
				service.write(("销 售 人: " + saleMan + "\n").getBytes("GBK"));
			}
			if (switchSet.charAt(13) == '1') {
				String dptname = head.getDptname();
				if(dptname == null) {
					dptname = "";
				}
				service.write(("销售部门: " + dptname + "\n").getBytes("GBK"));
			}
			if (switchSet.charAt(4) == '1') {
				String address = head.getHouseaddress();
				String phone = head.getHousephone();
				if(address == null) {
					address = "";
				}
				if(phone == null) {
					phone = "";
				}
				service.write(("电    话: " + phone + "\n").getBytes("GBK"));
				service.write(("地    址: " + address + "\n").getBytes("GBK"));
			}
			if (switchSet.charAt(15) == '1') {
				String openrant = head.getOperant();
				if (openrant == null) {
					service.write("制 单 人: \n".getBytes("GBK"));
				} else {
					service.write(("制 单 人: " + head.getOperant() + "\n").getBytes("GBK"));
				}
			}
			if (!TextUtils.isEmpty(footer)) {
				service.write((footer+"\n").getBytes("GBK"));
			}
			service.write("".getBytes("GBK"));

			// Index 16 exists only when the set is longer than 16. The default set has '0' there.
			if (switchSet.length() > 16 && switchSet.charAt(16) == '1') {
				if (!TextUtils.isEmpty(head.getHouseImageUrl())) {
					// new Handler() binds to the calling thread's Looper, so that thread needs
					// one. The loop does not wait here, so with more than one copy the later
					// copies are written before this image and print time.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Glide.with(context )
									.load("http://dfs.images.example/image/" + head.getHouseImageUrl())
									.asBitmap()
									.into(new SimpleTarget<Bitmap>() {
										@Override
										public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
											try {
												// In this branch the print time goes above the logo.
												// If the load fails, neither the print time nor the
												// logo is printed.
												service.write(("打印时间: " + getTime() + " \n").getBytes("GBK"));
												Bitmap srcBitmapsposter = resource;
												Bitmap grbmp = BluetoothService.toGrayscale(srcBitmapsposter);
												service.write(hexStringToBytes("1B 61 01"));
												byte[] out = BluetoothService.draw2PxPoint(grbmp);   //转换为2值点阵数据
												// ESC 2 restores the default line spacing after the
												// bitmap.
												byte[] s = {0x1b, 0x32};
												service.write(out);
												service.write(s);
                                                service.write("\r\n".getBytes("GBK"));		// 空一行
                                                service.write("\r\n".getBytes("GBK"));		// 空一行
                                                service.write("\r\n".getBytes("GBK"));		// 空一行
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

}
