package com.calsatro.skydstore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calsatro.skydstore.activity.BluetoothService;
import com.calsatro.skydstore.domain.Allotouth;
import com.calsatro.skydstore.domain.Custorderh;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.domain.Wareoutm;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds receipts as GBK text mixed with ESC/POS commands and writes them to a BluetoothService.
 * sellNum, returnNum and TOTAL are instance state shared by every call on the same object.
 */
public class PrinterUtil {
	int returnNum;
	int sellNum;
	private String TOTAL;

	/**
	 * 调拨出库
	 * @throws UnsupportedEncodingException 
	 */
	public final void printAllotouth(Allotouth allotouth,
			List<Wareoutm> list, int extraPriceInt,String printNum, String xxx, BluetoothService service) throws UnsupportedEncodingException {
		// A missing or short flag string becomes all '0', turning every optional field off. Flags
		// read here are index 5 (from), 6 (to), 7 (remark), 8 (hand no), 15 (operator).
		if (TextUtils.isEmpty(xxx) || xxx.length()<16) {
			xxx="00000000000000000000";
		}
		BluetoothService mService = service;
		// printNum is parsed on every pass and must be numeric. Zero or negative prints nothing.
		for (int p = 0; p < Integer.parseInt(printNum); p++) {
			 String title=new String();
			 // ESC a 1 centres and GS ! 1 doubles the height for the heading. The next two
			 // commands restore left alignment and normal size.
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
			}
			 if (xxx.charAt(7)=='1') {
				 if (!TextUtils.isEmpty(allotouth.getRemark())) {
					 title=title+"摘    要: "+allotouth.getRemark()+"\n";
				 }
			}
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
			 // Modes 0 and 2 pad the totals to 19 + 20 columns and mode 1 to 15 + 24. Any other
			 // value prints no totals row, only the two rules.
			 switch (extraPriceInt) {
				case 0:
					// getTotalcurr must be a numeric string; null or text throws from parseDouble.
					// DecimalFormat "#0.00" turns 5 into "5.00" and 0.5 into "0.50".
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
			 // Only a null hand number is treated as absent. This receipt has no flag string, so
			 // every field is always printed.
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

		// As in printAllotouth, a short or empty flag string disables every optional field. This
		// method also reads indexes 3, 4, 10 and 12 to 16.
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
			 // The customer line alone is double height. The reset below runs whether or not it
			 // was printed.
			 if (xxx.charAt(3) =='1') {
				 	mService.write(hexStringToBytes("1D 21 01"));
				 	mService.write(("客　　户: "+wareouth.getCustname()+"\n").getBytes("GBK"));
			 }
			 mService.write(hexStringToBytes("1D 21 00"));
			 if (xxx.charAt(4) =='1') {
				 	String address = wareouth.getCustomAddress();
				 	String te = wareouth.getCustmoTel();
				 	// A null telephone or address prints as empty rather than "null".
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
			if (xxx.charAt(10) =='1') {
				title = title + printDataListDiscount(list, extraPriceInt,0);
			}else {
				title = title + printDataList(list, extraPriceInt,0);
			}
			 title+="－－－－－－－－－－－－－－－－－－－－－－－－\n";
			 mService.write(title.getBytes("GBK"));
			 // Totals are printed double height until the size reset after the received-total
			 // line.
			 mService.write(hexStringToBytes("1D 21 01"));
			 title=TOTAL+"  销售 :"+sellNum/(p+1)+"    退货 :"+returnNum/(p+1)+"\n";
			 mService.write(title.getBytes("GBK"));
			 title="总    额:"+df.format(Double.parseDouble(param.get("TOTALCURR")))+"\n";
			mService.write(title.getBytes("GBK"));
			double calculate = 0;
			title ="";
			 List<String> moneyList = new ArrayList<String>();
				if (payList!=null&&payList.size()!=0) {
					 for (PayWay  pay: payList) {
						 	
							// Discount ("折让") entries are left out of both the summed total and
							// the printed list.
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
					// The first entry is measured together with the "收款合计" prefix, because both
					// share the first row.
					len = ("收款合计:"+money+"  ").getBytes("GBK").length+moneyList.get(j).getBytes("GBK").length;
				}else{
					len+= moneyList.get(j).getBytes("GBK").length;
				}

				// Once the running GBK byte count passes 48, the previous entry gets a newline and
				// the current one starts a new row. After that, len counts characters of the
				// rebuilt entry, not bytes.
				if (len>48) {
					String moneyNow = moneyList.get(j-1);
					moneyNow = moneyNow+"\n";
					moneyList.set(j-1, moneyNow);

					title = moneyList.get(j);
					title = headAddSpace(title,("收款合计:"+money+"  ").getBytes("GBK").length+title.getBytes("GBK").length);
					len = title.length();
					moneyList.set(j,title);
				}
			}
			j=moneyList.size();
			// With no entries, the total ends its own line. Otherwise two trailing spaces let the
			// entries follow on the same row.
			if (j == 0) {
				title="收款合计:"+money+"\n";
				mService.write(title.getBytes("GBK"));
			}else{
				title="收款合计:"+money+"  ";
				mService.write(title.getBytes("GBK"));
			}

			mService.write(hexStringToBytes("1D 21 00"));
			// Payment entries are printed only when there are fewer than four; with four or more,
			// the total line stands alone. The last printed entry ends the line.
			for (int i = 0; i < moneyList.size()&&j<4; i++) {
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
			 if (xxx.charAt(14) =='1') {
				 String salel = wareouth.getSaleman();
				 if (salel==null) {
					salel="";
				}
				 String saleman1= "销 售 人: "+salel+"\n";
				 mService.write(saleman1.getBytes("GBK"));
			 }else{
				 // Without a salesman, this bare newline closes the row begun by the
				 // accumulated-debt item, which has no newline of its own.
				 mService.write("\n".getBytes("GBK"));
			 }
			 if (xxx.charAt(12) =='1') {
				 String cos = wareouth.getTotalcost();
				 // An empty cost becomes "0.00" so parseDouble does not throw.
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
					 // Same role as the newline above: with the department off, the row is still
					 // terminated.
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
			// Index 16 needs its own length check, because a 16-character flag string passes the
			// guard above.
			if (xxx.length() > 16 && xxx.charAt(16) =='1') {
				if (TextUtils.isEmpty(wareouth.getHouseImageUrl())) {
					mService.write(("打印时间: " + getTime() + " \n\n\n\n").getBytes("GBK"));
				}else{
					// load the shop image and print it after the print time
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							Glide.with(context).load("http://dfs.example/image/"+wareouth.getHouseImageUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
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

}
